/*
 * Drives one Weex page end to end on Robolectric. It fakes the device's permissions, a sound's
 * length and a microphone, then calls the "audioPlayer" and "chivox" modules by reflection and
 * prints each callback's data as JSON. Every module is taken from WXSDKEngine's registry and bound
 * to the shared page field, so module() only works after page() has set that field. The order
 * matters: the looper is run past the sound's length, the engine handle is awaited before
 * recording starts, and all four answers are awaited before the "wave" component is built.
 */
package com.obroria.dzb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ralralia.chivox.ChivoxManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The README's example, run by `mvn -B test -Dtest=ReadmeExample`: with the app started from its
 * manifest, it does Weex's part for one page and prints what the registered modules and component
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    /**
     * The instance every module made by module() is bound to; it is set first thing in page().
     */
    private WXSDKInstance page;

    private WXModule module(String name) throws Exception {
        WXModule module = WXSDKEngine.getModule(name).newInstance();
        // Fills the public field Weex sets on a module, so the module sees the test's page as its
        // instance.
        module.mWXSDKInstance = page;
        return module;
    }

    // As Weex calls a page's JS method: by name, on a method marked @JSMethod.
    private static void call(WXModule module, String name, Object... args) throws Exception {
        // getMethods includes inherited public methods. The first annotated match in its order is
        // invoked, and arguments that don't fit its parameters make invoke throw.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                method.invoke(module, args);
                return;
            }
        }
        // No public @JSMethod with that name: the test fails here.
        throw new NoSuchMethodException(name);
    }

    /**
     * Each answer is logged as, for example, "chivox.isStart -> {...}" and appended to answers,
     * possibly from a background thread.
     */
    private static JSCallback print(String call, List<Object> answers) {
        return data -> {
            System.out.println(call + " -> " + JSON.toJSONString(data));
            answers.add(data);
        };
    }

    @Test
    public void page() throws Exception {
        page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // What a device gives: the permissions granted, a sound's media info and a microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaInfo(1500, 0) gives the sound a 1500 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/hello.mp3"), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Each read sleeps 20 ms and reports all requested bytes as read, leaving the buffer
        // untouched; an interrupt reports 0 bytes.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Copy-on-write, since callbacks may add to it off the test thread while Idle.until reads
        // its size.
        List<Object> answers = new CopyOnWriteArrayList<>();

        WXModule audioPlayer = module("audioPlayer");
        call(audioPlayer, "play", "/sdcard/hello.mp3", print("audioPlayer.play", answers));
        // Advances the paused main looper by 2 s, past the 1500 ms length, running the tasks that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        WXModule chivox = module("chivox");
        call(chivox, "initEngine", print("chivox.initEngine", answers));
        // Idle.until keeps the looper running while the engine loads; a handle of 0 means not yet
        // loaded.
        Idle.until(() -> ChivoxManager.getInstance().getEngine() != 0);
        call(chivox, "isStart", print("chivox.isStart", answers));
        call(chivox, "start", 1, "How are you", print("chivox.start", answers));
        // Real time for the fake microphone to deliver about 25 reads of 20 ms before stop.
        Thread.sleep(500);
        call(chivox, "stop", print("chivox.stop", answers));
        // Four answers: play, initEngine, isStart and stop, since start answers nothing, as
        // ChivoxTest also shows.
        Idle.until(() -> answers.size() == 4);

        // Builds the component from its registered class with a blank DOM object and no parent,
        // then prints only its host view.
        System.out.println("wave host view -> " + WXSDKEngine.getComponent("wave")
            .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
            .newInstance(page, new WXDomObject(), null).getHostView());
    }
}
