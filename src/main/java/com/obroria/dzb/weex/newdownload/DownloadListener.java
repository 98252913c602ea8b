/*
 * Callbacks for course download events, each keyed by the integer course id.
 */
package com.obroria.dzb.weex.newdownload;

public interface DownloadListener {
    void onFinished(Integer courseId, String filePath);

    void onProgress(Integer courseId, Integer percent);

    void onPause(Integer courseId, Integer percent);

    void onCancel(Integer courseId);
}
