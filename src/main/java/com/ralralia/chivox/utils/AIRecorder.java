/*
 * start sets the shared recording flag and starts a new thread. That thread opens the microphone,
 * writes each buffer it reads to a .pcm file named by the current time, and passes the same buffer
 * to the callback. stop clears the flag, and the loop ends after its current read. The callback
 * gets onStarted once recording begins, onData for each non-empty read, and onStopped from the
 * finally block after the file is closed, including when the file can't be opened.
 */
package com.ralralia.chivox.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread into a file, handing each
 * buffer to the callback.
 */
public class AIRecorder {
    public interface Callback {
        void onStarted();

        void onData(byte[] data, int size);

        void onStopped();
    }

    private static final int SAMPLE_RATE = 16000;
    private static AIRecorder instance;
    /**
     * volatile, so the write made by stop on the caller's thread is seen by the recording loop.
     */
    private volatile boolean recording;

    public static synchronized AIRecorder getInstance() {
        if (instance == null) {
            instance = new AIRecorder();
        }
        return instance;
    }

    public void start(final String folder, final Callback callback) {
        // Set before the thread starts, so a stop that comes at once still wins; the loop then
        // never runs and onStopped follows.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(new File(folder, System.currentTimeMillis() + ".pcm"), callback);
            }
        }).start();
    }

    public void stop() {
        recording = false;
    }

    private void record(File file, Callback callback) {
        // The minimum buffer size also caps how many bytes each read, and so each onData call, can
        // carry.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        try (FileOutputStream out = new FileOutputStream(file)) {
            audioRecord.startRecording();
            callback.onStarted();
            while (recording) {
                int size = audioRecord.read(buffer, 0, buffer.length);
                if (size > 0) {
                    out.write(buffer, 0, size);
                    // The same array is passed every time and overwritten by the next read, so a
                    // callback that keeps the data must copy the first size bytes.
                    callback.onData(buffer, size);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            audioRecord.stop();
            audioRecord.release();
            callback.onStopped();
        }
    }
}
