/*
 * Tests the queue-based DownloadManager that DownLoadService holds. setUp creates the service from
 * the intent the app started, gives its manager the recording listener and opens the DownloadDao.
 * Each course gets a dao row and a served zip, and is then added to the manager by url and course
 * id and downloaded. Tests wait, pumping the main looper, for listener events recorded as
 * "finished id path", "pause id percent" or "cancel id". Results are checked in the dao, the cache
 * file under FileUntils.downloadCacheFile, the unpacked folder under FileUntils.downloadFile and
 * DownloadQueueDao's rows.
 */
package com.obroria.dzb.weex.newdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obroria.dzb.FileServer;
import com.obroria.dzb.Idle;
import com.obroria.dzb.untils.FileUntils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the listener is called from download threads while Idle.until reads
     * these lists.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private FileServer server;
    private DownloadDao dao;

    private final DownloadListener listener = new DownloadListener() {
        public void onFinished(Integer courseId, String filePath) {
            events.add("finished " + courseId + " " + filePath);
        }

        public void onProgress(Integer courseId, Integer percent) {
            progress.add(percent);
        }

        public void onPause(Integer courseId, Integer percent) {
            events.add("pause " + courseId + " " + percent);
        }

        public void onCancel(Integer courseId) {
            events.add("cancel " + courseId);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new FileServer(temp.newFolder());
        // Creates the service from the app's next started service intent; getNewDownLoadManager is
        // used only after this.
        Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create();
        DownLoadService.getNewDownLoadManager().setmListener(listener);
        dao = new DownloadDao(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Stores a dao row with only the course id and serves "<id>.zip" with a b.txt of the given
     * size, as the unpacking test shows. Returns its url.
     */
    private String course(int courseId, int size) throws Exception {
        DownloadSQLInfo info = new DownloadSQLInfo();
        info.setCourseId(courseId);
        dao.addDownloadInfo(info);
        server.zip(courseId + ".zip", size);
        return server.url(courseId + ".zip");
    }

    /**
     * Queues the url with its course id before downloading it.
     */
    private String startDownload(int courseId, int size) throws Exception {
        String url = course(courseId, size);
        DownLoadService.getNewDownLoadManager().add(url, courseId);
        DownLoadService.getNewDownLoadManager().download(url);
        return url;
    }

    @Test
    public void aQueuedCourseDownloadsAndIsUnpacked() throws Exception {
        // 16000000 bytes, large enough for several progress reports.
        startDownload(7, 16000000);
        Idle.until(() -> !events.isEmpty());

        // The finished event carries downloadFile + separator + course id as the path.
        String folder = FileUntils.downloadFile + File.separator + 7;
        assertEquals("finished 7 " + folder, events.get(0));
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // 3 after a finished download, 2 after a pause, and 0 after a cancel or for a course with
        // no row.
        assertEquals(3, dao.getStatus(7));
        assertEquals(100, (int) dao.selectByCourseId(7).getPercent());
        // The path reaches the dao after the finished event, so it is awaited separately.
        Idle.until(() -> !dao.getFilePath(7).isEmpty());
        assertEquals(folder, dao.getFilePath(7));
        assertEquals("lesson", new String(Files.readAllBytes(new File(folder, "a.txt").toPath())));
        assertEquals(16000000, new File(folder, "dir/b.txt").length());
        // A finished course leaves no row in the queue.
        assertTrue(new DownloadQueueDao(app).getAllQueue().isEmpty());
    }

    @Test
    public void aPausedDownloadResumesToTheSameBytes() throws Exception {
        String url = startDownload(8, 16000000);
        DownloadManager manager = DownLoadService.getNewDownLoadManager();
        Idle.until(() -> !progress.isEmpty());
        manager.pause(url);
        Idle.until(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("pause 8 "));
        // "pause 8 " is 8 characters long, so the rest of the event is the percent.
        int percent = Integer.parseInt(events.get(0).substring(8));
        assertTrue(percent > 0 && percent < 100);
        assertEquals(2, dao.getStatus(8));
        assertEquals(percent, (int) dao.selectByCourseId(8).getPercent());
        assertFalse(manager.isDownloading(url));

        manager.download(url);
        Idle.until(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("finished 8 "));
        // The resumed cache file matches the served zip byte for byte, so the pause and resume
        // neither lost nor repeated bytes.
        assertArrayEquals(Files.readAllBytes(new File(server.folder, "8.zip").toPath()),
            Files.readAllBytes(new File(FileUntils.downloadCacheFile, "8.zip").toPath()));
    }

    @Test
    public void aDownloadRunningWhenAnotherFinishesGoesOnAsTheSameTask() throws Exception {
        startDownload(11, 16000000);
        // A 1000-byte course started while course 11 is still running, so it finishes first.
        startDownload(12, 1000);
        Idle.until(() -> events.size() == 2);
        assertTrue(events.get(0), events.get(0).startsWith("finished 12 "));
        assertTrue(events.get(1), events.get(1).startsWith("finished 11 "));
        // One length request each: the running download is not started a second time.
        assertEquals(2, server.requests.stream().filter(request -> request.startsWith("null ")).count());
    }

    @Test
    public void aDownloadWhoseRequestsKeepFailingEndsPaused() throws Exception {
        // With range requests failing, the manager gives up, reports a pause at 0 and stores
        // status 2.
        server.dropRanges = true;
        startDownload(13, 1000);
        Idle.until(() -> !events.isEmpty());
        assertEquals("pause 13 0", events.get(0));
        assertEquals(2, dao.getStatus(13));
    }

    @Test
    public void cancelRemovesTheFileAndTheQueueRow() throws Exception {
        String url = startDownload(9, 16000000);
        DownloadManager manager = DownLoadService.getNewDownLoadManager();
        Idle.until(() -> !progress.isEmpty());
        // After a cancel, the cache file and the queue row are gone and the status is back to 0.
        manager.cancel(url);
        Idle.until(() -> !events.isEmpty());
        assertEquals("cancel 9", events.get(0));
        assertFalse(new File(FileUntils.downloadCacheFile, "9.zip").exists());
        assertFalse(new DownloadQueueDao(app).getAllQueue().containsKey(url));
        assertEquals(0, dao.getStatus(9));
    }

    @Test
    public void aQueuedCourseIsBackInANewManager() throws Exception {
        String url = course(10, 1000);
        DownLoadService.getNewDownLoadManager().add(url, 10);
        // A second manager built on the app can download the url without add, because the queued
        // row is read back from storage.
        DownloadManager restarted = new DownloadManager(app);
        restarted.setmListener(listener);
        restarted.download(url);
        Idle.until(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("finished 10 "));
    }
}
