/*
 * Tests the "audioPlayer" module on Robolectric's fake media player. setUp registers two
 * one-second sounds and a path that fails, and time passes only when a test advances the main
 * looper. Each answer's completion flag is recorded in order, and the tests compare that list.
 * tearDown releases the player.
 */
package com.obroria.dzb.weex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obroria.dzb.weex.entity.JsCallBackSource;
import com.obroria.dzb.weex.module.WXAudioPlayerModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final List<Boolean> completions = new ArrayList<>();
    /**
     * Casts every answer to JsCallBackSource, so an answer of another type fails the test.
     */
    private final JSCallback callback = data -> completions.add(((JsCallBackSource) data).isCompletion());
    private WXAudioPlayerModule player;

    @Before
    public void setUp() throws Exception {
        player = (WXAudioPlayerModule) WXSDKEngine.getModule("audioPlayer").newInstance();
        player.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // The host's media: two sounds of one second; a path with no file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Setting this path as a data source throws, so playing it fails as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/none.mp3"), new FileNotFoundException("/sdcard/none.mp3"));
    }

    @After
    public void tearDown() {
        player.release();
    }

    /**
     * Only advances the main looper's clock; the fake player finishes a sound once the clock
     * reaches its registered length.
     */
    private static void play(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void twoSoundsPlayToTheirEnd() {
        player.play("/sdcard/a.mp3", callback);
        // 999 ms into a 1000 ms sound: no answer yet. The next 1 ms reaches 1000 and answers true.
        play(Duration.ofMillis(999));
        assertEquals(Arrays.asList(), completions);
        play(Duration.ofMillis(1));
        player.play("/sdcard/b.mp3", callback);
        play(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(true, true), completions);
    }

    @Test
    public void aMissingFileFailsStopStopsAndReleaseLetsPlayAgain() {
        player.play("/sdcard/none.mp3", callback);
        // The failing path answers false at once, with no looper time needed.
        assertEquals(Arrays.asList(false), completions);

        player.play("/sdcard/a.mp3", callback);
        play(Duration.ofMillis(500));
        // Stopped at 500 ms. Two more seconds bring no answer, so a stopped sound reports no
        // completion.
        player.stop();
        play(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(false), completions);

        // After release the same module plays again, and one second gives a true completion.
        player.release();
        player.play("/sdcard/a.mp3", callback);
        play(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(false, true), completions);
    }
}
