/*
 * Keeps a single, lazily created player and reuses it for every sound. Each audioPlay resets the
 * player, attaches listeners bound to that call's callback, then loads and starts the sound. The
 * page gets true on completion, and false on a player error or on any exception while loading.
 * onStop halts playback but keeps the player, while onDestroy releases it so that the next
 * audioPlay builds a new one.
 */
package com.obroria.dzb.weex.module;

import android.media.MediaPlayer;

import com.obroria.dzb.weex.entity.JsCallBackSource;
import com.taobao.weex.bridge.JSCallback;

/**
 * Plays one sound at a time with MediaPlayer and tells the page's callback whether it played to
 * its end.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private MediaPlayer mediaPlayer;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void audioPlay(String audioName, final JSCallback jsCallback) {
        try {
            // A new sound replaces the one playing, whose callback is then never called.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns a used player to its idle state, which setDataSource requires.
                mediaPlayer.reset();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callBack(jsCallback, true);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    callBack(jsCallback, false);
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called and the page gets only false.
                    return true;
                }
            });
            mediaPlayer.setDataSource(audioName);
            // prepare blocks the calling thread until the source is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            callBack(jsCallback, false);
        }
    }

    public void onStop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Wraps the flag in a JsCallBackSource, so the page receives an object with completion set
     * rather than a bare boolean.
     */
    private void callBack(JSCallback jsCallback, boolean completion) {
        JsCallBackSource source = new JsCallBackSource();
        source.setCompletion(completion);
        jsCallback.invoke(source);
    }
}
