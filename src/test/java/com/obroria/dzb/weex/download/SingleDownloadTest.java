/*
 * Tests DownloadTask against a local FileServer that serves generated zips from a temp folder.
 * Each download builds a DownLoadModel, runs the task and waits, pumping the main looper, for the
 * first end event. The listener records every progress value and each end as "<kind> <taskId>".
 * Downloads are written to FileUntils.downloadFile plus the task name and unpacked under
 * Constant.baseFilePath plus the task name. partial() seeds a partial file at that same download
 * path.
 */
package com.obroria.dzb.weex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroria.dzb.FileServer;
import com.obroria.dzb.Idle;
import com.obroria.dzb.untils.Constant;
import com.obroria.dzb.untils.FileUntils;
import com.obroria.dzb.weex.entity.DownLoadModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleDownloadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private FileServer server;
    /**
     * Plain lists, read only after Idle.until has seen an end.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> ends = new ArrayList<>();

    private final DownloadListener listener = new DownloadListener() {
        public void onProgress(String taskId, int value) {
            progress.add(value);
        }

        public void onSuccess(String taskId) {
            ends.add("success " + taskId);
        }

        public void onFailed(String taskId) {
            ends.add("failed " + taskId);
        }

        public void onPause(String taskId) {
            ends.add("pause " + taskId);
        }

        public void onCanceled(String taskId) {
            ends.add("canceled " + taskId);
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh server on a fresh temp folder for each test, stopped in tearDown.
        server = new FileServer(temp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void download(String taskname, String url) {
        download(taskname, url, false);
    }

    /**
     * taskId is "task-" plus the task name, so ends read like "success task-lesson1". Cancel is
     * called right after execute. Only the first end is awaited.
     */
    private void download(String taskname, String url, boolean cancel) {
        DownLoadModel model = new DownLoadModel();
        model.taskId = "task-" + taskname;
        model.taskname = taskname;
        DownloadTask task = new DownloadTask(listener, model);
        task.execute(url);
        if (cancel) {
            task.cancelDownload();
        }
        Idle.until(() -> !ends.isEmpty());
    }

    private File partial(String taskname, byte[] bytes) throws Exception {
        // The path the task writes to, as the assertions on lesson.zip in the first test show.
        File partial = new File(FileUntils.downloadFile + taskname + "/lesson.zip");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), bytes);
        return partial;
    }

    @Test
    public void aZipDownloadsWithRisingProgressAndIsUnpacked() throws Exception {
        // The served zip holds a.txt with "lesson" and dir/b.txt of 50000 bytes, as the unpacked
        // files show.
        File zip = server.zip("lesson.zip", 50000);
        download("lesson1", server.url("lesson.zip"));

        assertEquals(Arrays.asList("success task-lesson1"), ends);
        // More than 10 reports, each strictly greater than the last and ending at 100.
        assertTrue(progress.size() > 10);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(zip.toPath()),
            Files.readAllBytes(new File(FileUntils.downloadFile + "lesson1/lesson.zip").toPath()));
        assertEquals("lesson", new String(Files.readAllBytes(new File(Constant.baseFilePath + "lesson1/a.txt").toPath())));
        assertEquals(50000, new File(Constant.baseFilePath + "lesson1/dir/b.txt").length());
    }

    @Test
    public void aPartialFileIsCompletedWithTheRestAndFailuresEndInOnFailed() throws Exception {
        byte[] source = Files.readAllBytes(server.zip("lesson.zip", 50000).toPath());
        // Keeps only the first 20000 bytes of the zip, as if an earlier download had stopped
        // there.
        File partial = partial("lesson2", Arrays.copyOf(source, 20000));
        download("lesson2", server.url("lesson.zip"));
        assertEquals(Arrays.asList("success task-lesson2"), ends);
        // The server logged a range request from byte 20000 answered with 206, so the task asked
        // only for the rest.
        assertTrue(server.requests.contains("bytes=20000- 206"));
        assertArrayEquals(source, Files.readAllBytes(partial.toPath()));
        assertEquals(50000, new File(Constant.baseFilePath + "lesson2/dir/b.txt").length());

        ends.clear();
        // A name the server does not serve ends in onFailed.
        download("lesson3", server.url("missing.zip"));
        assertEquals(Arrays.asList("failed task-lesson3"), ends);

        // A server that ignores the range sends the whole file, which replaces the partial one.
        ends.clear();
        server.ignoreRanges = true;
        partial = partial("lesson5", Arrays.copyOf(source, 20000));
        download("lesson5", server.url("lesson.zip"));
        assertEquals(Arrays.asList("success task-lesson5"), ends);
        // Equal to the source, not 20000 bytes longer, so the whole response replaced the partial
        // file instead of being appended to it.
        assertArrayEquals(source, Files.readAllBytes(partial.toPath()));

        ends.clear();
        // A task name that climbs out of the download folder fails, and nothing is created at the
        // resolved path.
        download("../../escape", server.url("lesson.zip"));
        assertEquals(Arrays.asList("failed task-../../escape"), ends);
        assertFalse(new File(FileUntils.downloadFile + "../../escape").exists());
    }

    @Test
    public void aCancelledDownloadEndsCanceledAndLosesItsPartialFile() throws Exception {
        File partial = partial("lesson4", Arrays.copyOf(Files.readAllBytes(server.zip("lesson.zip", 50000).toPath()), 20000));
        // Cancelled at once: the end is "canceled" and the seeded partial file is deleted.
        download("lesson4", server.url("lesson.zip"), true);
        assertEquals(Arrays.asList("canceled task-lesson4"), ends);
        assertFalse(partial.exists());
    }
}
