/*
 * Sets up process-wide state once the application is created. It builds three folders under the
 * app's external files directory and stores them in static fields. It then hands its context to
 * the evaluation SDK, registers Weex names with their classes and starts the download service. The
 * folder fields have no initial value, so they stay null until this onCreate runs.
 */
package com.obroria.dzb;

import android.app.Application;
import android.content.Intent;

import com.obroria.dzb.untils.Constant;
import com.obroria.dzb.untils.FileUntils;
import com.obroria.dzb.weex.module.WXAudioPlayerModule;
import com.obroria.dzb.weex.newdownload.DownLoadService;
import com.obroria.dzb.weex.ui.widget.component.WXWaveComponent;
import com.ralralia.chivox.ChivoxSdk;
import com.ralralia.chivox.module.WXChiVoxModule;
import com.taobao.weex.WXSDKEngine;

import java.io.File;

/**
 * Joins the parts at start: the storage folders, the evaluation SDK's context, the Weex modules
 * and component, and the download service.
 */
public class DzbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Each folder ends in a separator, so callers can append a file name directly.
        String root = getExternalFilesDir(null) + File.separator;
        FileUntils.downloadFile = root + "download" + File.separator;
        FileUntils.downloadCacheFile = root + "downloadCache" + File.separator;
        Constant.baseFilePath = root + "course" + File.separator;

        ChivoxSdk.getChivoxSdk().init(this);

        // Weex pages ask for modules and components by these names, and AppStartTest checks all
        // three mappings.
        WXSDKEngine.registerModule("audioPlayer", WXAudioPlayerModule.class);
        WXSDKEngine.registerModule("chivox", WXChiVoxModule.class);
        WXSDKEngine.registerComponent("wave", WXWaveComponent.class);

        startService(new Intent(this, DownLoadService.class));
    }
}
