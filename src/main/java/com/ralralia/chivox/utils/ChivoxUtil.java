/*
 * Needs ChivoxSdk initialised; returns the recording folder under external files, creating it on
 * every call.
 */
package com.ralralia.chivox.utils;

import com.ralralia.chivox.ChivoxSdk;

import java.io.File;

public class ChivoxUtil {
    /**
     * 录音文件保存的文件夹
     */
    public static String getFileDir() {
        File dir = new File(ChivoxSdk.getChivoxSdk().getContext().getExternalFilesDir(null), "chivox");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
