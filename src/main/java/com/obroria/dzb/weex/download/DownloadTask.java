/*
 * Downloads one file on a background thread into a per-task folder, resuming from the length of
 * any partial file already on disk, and reports the outcome to a listener on the main thread.
 * doInBackground first asks the server for the full size with a plain GET, then requests the
 * remaining byte range and writes it after the saved bytes, publishing percentages that
 * onProgressUpdate forwards only when they rise. The pause and cancel flags are set from other
 * threads and checked before each buffer is written. A success result makes onPostExecute unzip
 * the file into a folder under the base file path.
 */
package com.obroria.dzb.weex.download;

import android.os.AsyncTask;

import com.obroria.dzb.untils.Constant;
import com.obroria.dzb.untils.FileUntils;
import com.obroria.dzb.weex.entity.DownLoadModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
    private DownloadListener listener;
    private DownLoadModel downLoadModel;

    /**
     * Volatile so that a write from the caller's thread is seen by the loop in doInBackground
     * without locking.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean isPaused = false;

    /**
     * Highest percent passed to the listener so far; it starts at 0, so a progress of 0 is never
     * reported.
     */
    public int lastProgress;

    /**
     * Result codes returned by doInBackground and switched on in onPostExecute.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;

    public DownloadTask(DownloadListener listener, DownLoadModel model) {
        this.listener = listener;
        this.downLoadModel = model;
    }

    @Override
    protected Integer doInBackground(String... params) {
        InputStream is = null;
        RandomAccessFile saveFile = null;
        File file = null;
        try {
            long downloadedLength = 0;
            // The URL comes from the first argument to execute and is stored in the model so
            // onPostExecute can derive the same file name.
            downLoadModel.downloadurl = params[0];
            String fileName = downLoadModel.downloadurl.substring(downLoadModel.downloadurl.lastIndexOf("/"));
            String directory = FileUntils.downloadFile + downLoadModel.taskname;
            // Both the task folder and the file must resolve inside the download root; a taskname
            // or file name whose ".." segments climb out of it fails the task before anything is
            // created.
            if (!isInsideFolder(FileUntils.downloadFile, new File(directory))
                    || !isInsideFolder(FileUntils.downloadFile, new File(directory + fileName))) {
                return TYPE_FAILED;
            }
            file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(directory + fileName);
            // An existing file is taken as a partial download, and its length becomes the resume
            // offset.
            if (file.exists()) {
                downloadedLength = file.length();
            }
            long contentLength = getContentLength(downLoadModel.downloadurl);

            // A size of 0 means the size request was not successful; a size equal to the bytes on
            // disk counts as finished without a second request.
            if (contentLength == 0) {
                return TYPE_FAILED;
            } else if (contentLength == downloadedLength) {
                return TYPE_SUCCESS;
            }
            OkHttpClient client = new OkHttpClient();
            // The range starts at the bytes already saved, e.g. 4096 saved bytes asks for
            // "bytes=4096-".
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .url(downLoadModel.downloadurl)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                is = response.body().byteStream();
                if (!response.isSuccessful()) {
                    return TYPE_FAILED;
                } else if (response.code() != 206) {
                    // The server ignored the range and sends the whole file, which then replaces
                    // the partial one from its start.
                    downloadedLength = 0;
                }
                // Mode "rw" opens without truncating, so seeking to the offset writes from there
                // on and keeps the earlier bytes.
                saveFile = new RandomAccessFile(file, "rw");
                saveFile.seek(downloadedLength);
                byte[] b = new byte[1024];
                int total = 0;
                int len;
                while ((len = is.read(b)) != -1) {
                    // Checked before each 1 KB buffer is written, so a stop keeps only the buffers
                    // already saved; returning here still runs the finally block.
                    if (isCanceled || isCancelled()) {
                        return TYPE_CANCELED;
                    } else if (isPaused) {
                        return TYPE_PAUSED;
                    } else {
                        total += len;
                        saveFile.write(b, 0, len);
                        // Progress counts the earlier and new bytes over the full size, e.g. 4096
                        // saved plus 1024 read of 10240 gives 5120 * 100 / 10240 = 50.
                        int progress = (int) ((total + downloadedLength) * 100 / contentLength);
                        publishProgress(progress);
                    }
                }
                response.body().close();
                return TYPE_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (saveFile != null) {
                    saveFile.close();
                }
                // A cancelled task loses its partial file; a paused one keeps it for resuming.
                if ((isCanceled || isCancelled()) && file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when an exception was caught or the response was null.
        return TYPE_FAILED;
    }

    /**
     * Issues a full GET only to read the body's declared length, then closes the response; an
     * unsuccessful response gives 0.
     */
    private long getContentLength(String downloadUrl) throws IOException {/*获取下载文件大小*/
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();
        Response response = client.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.close();
            return contentLength;
        }
        response.close();
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {/*更新进度*/
        int progress = values[0];
        // Drops repeats and decreases, so the listener sees each percent at most once and in
        // rising order.
        if (progress > lastProgress) {
            listener.onProgress(downLoadModel.taskId, progress);
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {/*获取结果，回调更新状态界面*/
        // Runs on the main thread with the value doInBackground returned.
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess(downLoadModel.taskId);
                // Rebuilds the same path doInBackground wrote to, so downloadurl and taskname must
                // not change in between.
                String fileName = downLoadModel.downloadurl.substring(downLoadModel.downloadurl.lastIndexOf("/"));
                String zipPath = FileUntils.downloadFile + downLoadModel.taskname + fileName;
                String unzipPath = Constant.baseFilePath + downLoadModel.taskname + "/";
                // Extraction happens only when both paths resolve inside their roots; otherwise
                // success is still reported but nothing is unzipped.
                if (isInsideFolder(FileUntils.downloadFile, new File(zipPath))
                        && isInsideFolder(Constant.baseFilePath, new File(unzipPath))) {
                    FileUntils.unZipFolder(zipPath, unzipPath);
                }
                break;
            case TYPE_FAILED:
                listener.onFailed(downLoadModel.taskId);
                break;
            case TYPE_PAUSED:
                listener.onPause(downLoadModel.taskId);
                break;
            case TYPE_CANCELED:
                listener.onCanceled(downLoadModel.taskId);
                break;
        }
    }

    /**
     * Only sets a flag; the loop stops at its next buffer and the partial file is kept for a later
     * resume.
     */
    public void pauseDownload() {
        isPaused = true;
    }

    /**
     * Like pause, but the finally block of doInBackground then deletes the partial file.
     */
    public void cancelDownload() {
        isCanceled = true;
    }

    public void isfile() {

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so "/data/dl/../x" is not
     * inside "/data/dl". Adding the separator keeps "/data/dl2" from matching the base "/data/dl".
     * A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(String base, File target) {
        try {
            String basePath = new File(base == null ? "" : base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
