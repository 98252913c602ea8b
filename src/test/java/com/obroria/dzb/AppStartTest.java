/*
 * Runs under Robolectric, which creates the application and calls its onCreate before the test
 * runs. The test checks what that start left behind: the SDK's context, the three Weex
 * registrations and the intent for the started service. It then creates the service from that
 * intent and expects it to expose a download manager.
 */
package com.obroria.dzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obroria.dzb.weex.module.WXAudioPlayerModule;
import com.obroria.dzb.weex.newdownload.DownLoadService;
import com.obroria.dzb.weex.ui.widget.component.WXWaveComponent;
import com.ralralia.chivox.ChivoxSdk;
import com.ralralia.chivox.module.WXChiVoxModule;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startJoinsThePartsAndTheServiceHoldsADownloadManager() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DzbApplication.class, app.getClass());
        assertSame(app, ChivoxSdk.getChivoxSdk().getContext());
        assertEquals(WXAudioPlayerModule.class, WXSDKEngine.getModule("audioPlayer"));
        assertEquals(WXChiVoxModule.class, WXSDKEngine.getModule("chivox"));
        assertEquals(WXWaveComponent.class, WXSDKEngine.getComponent("wave"));

        // Robolectric records intents given to startService without running the service, so the
        // service is built from the recorded intent below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownLoadService.class, started).create();
        assertNotNull(DownLoadService.getNewDownLoadManager());
    }
}
