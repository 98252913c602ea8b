/*
 * Tests the "chivox" module and the shared ChivoxManager singleton on Robolectric. setUp destroys
 * any engine left by an earlier test and binds a new module to a fresh activity's instance.
 * initEngine() grants the four permissions, calls the module, then waits for its answer and for a
 * nonzero engine handle. The tests cover the handle answer, recording to a file in
 * ChivoxUtil.getFileDir() with the engine's answer to stop, starting before the engine loads, and
 * denying permissions through the permission library's BridgeActivity.
 */
package com.ralralia.chivox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obroria.dzb.Idle;
import com.ralralia.chivox.module.WXChiVoxModule;
import com.ralralia.chivox.utils.ChivoxUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChivoxTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every callback's data in arrival order; copy-on-write since answers can come from background
     * threads.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final JSCallback callback = answers::add;
    private WXChiVoxModule module;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test, so without this the last test's engine could still have a
        // nonzero handle.
        ChivoxManager.getInstance().destroy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = (WXChiVoxModule) WXSDKEngine.getModule("chivox").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    private void initEngine() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        module.initEngine(callback);
        Idle.until(() -> !answers.isEmpty());
        Idle.until(() -> ChivoxManager.getInstance().getEngine() != 0);
    }

    @Test
    public void initEngineLoadsTheEngineAndIsStartAnswersItsHandle() {
        initEngine();
        // The answer to initEngine is Boolean true.
        assertEquals(true, answers.get(0));
        module.isStart(callback);
        // isStart answers a map whose "istart" is the engine handle as a string.
        assertEquals(ChivoxManager.getInstance().getEngine() + "", ((Map<?, ?>) answers.get(1)).get("istart"));
    }

    @Test
    public void startAndStopRecordAndHandTheEnginesAnswerToStop() throws Exception {
        initEngine();
        // The host's microphone: a byte pattern at about real time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every byte is 7, so the recorded file can be compared against a buffer of 7s.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        File dir = new File(ChivoxUtil.getFileDir());
        module.start(1, "How are you", callback);
        // Waits until exactly one recording file exists and it has bytes, so audio has reached
        // disk before stop.
        Idle.until(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        List<Object> stopAnswers = new CopyOnWriteArrayList<>();
        // stop gets its own list so its answer is kept apart from answers.
        module.stop(stopAnswers::add);
        Idle.until(() -> !stopAnswers.isEmpty());

        // The answer is JSON text: the engine reports that the device is not registered, and
        // audioBytes equals the file's length.
        JSONObject answer = new JSONObject((String) stopAnswers.get(0));
        assertEquals("device not registered: no serial number", answer.getString("error"));
        byte[] recorded = Files.readAllBytes(dir.listFiles()[0].toPath());
        assertEquals(recorded.length, answer.getLong("audioBytes"));
        byte[] expected = new byte[recorded.length];
        Arrays.fill(expected, (byte) 7);
        assertArrayEquals(expected, recorded);
        // Only initEngine's true: start added no answer.
        assertEquals(1, answers.size());
    }

    @Test
    public void startBeforeTheEngineIsLoadedRecordsNothingAndAWrongTypeThrows() {
        module.start(1, "How are you", callback);
        // Before the engine loads, start shows the loading toast and no file is created.
        assertEquals("评测引擎加载中，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(ChivoxUtil.getFileDir()).listFiles().length);

        initEngine();
        // A type of 3 is rejected with IllegalArgumentException, while 1 is accepted.
        assertThrows(IllegalArgumentException.class, () -> module.start(3, "How are you", callback));
    }

    @Test
    public void deniedPermissionsAnswerFalseWithAToast() {
        // No permissions are granted, so initEngine opens the permission library's BridgeActivity.
        // The test builds it from that intent, reads what it asked for and denies every
        // permission.
        module.initEngine(callback);
        Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).getNextStartedActivity();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, request).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Idle.until(() -> !answers.isEmpty());
        // A denial answers false, shows the permission toast and leaves the engine handle at 0.
        assertEquals(false, answers.get(0));
        assertEquals("需开启权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ChivoxManager.getInstance().getEngine());
    }
}
