package com.obroria.dzb.weex.download;

/**
 * Callbacks a single download reports to, keyed by task id.
 */
public interface DownloadListener {
    void onProgress(String taskId, int progress);

    void onSuccess(String taskId);

    void onFailed(String taskId);

    /**
     * Pause and cancel are separate reports, so a listener can tell them apart.
     */
    void onPause(String taskId);

    void onCanceled(String taskId);
}
