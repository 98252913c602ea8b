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
        server = new FileServer(temp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void download(String taskname, String url) {
        DownLoadModel model = new DownLoadModel();
        model.taskId = "task-" + taskname;
        model.taskname = taskname;
        new DownloadTask(listener, model).execute(url);
        Idle.until(() -> !ends.isEmpty());
    }

    @Test
    public void aZipDownloadsWithRisingProgressAndIsUnpacked() throws Exception {
        File zip = server.zip("lesson.zip", 50000);
        download("lesson1", server.url("lesson.zip"));

        assertEquals(Arrays.asList("success task-lesson1"), ends);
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
        File partial = new File(FileUntils.downloadFile + "lesson2/lesson.zip");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(source, 20000));
        download("lesson2", server.url("lesson.zip"));
        assertEquals(Arrays.asList("success task-lesson2"), ends);
        assertTrue(server.requests.contains("bytes=20000- 206"));
        assertArrayEquals(source, Files.readAllBytes(partial.toPath()));
        assertEquals(50000, new File(Constant.baseFilePath + "lesson2/dir/b.txt").length());

        ends.clear();
        download("lesson3", server.url("missing.zip"));
        assertEquals(Arrays.asList("failed task-lesson3"), ends);

        ends.clear();
        download("../../escape", server.url("lesson.zip"));
        assertEquals(Arrays.asList("failed task-../../escape"), ends);
        assertFalse(new File(FileUntils.downloadFile + "../../escape").exists());
    }
}
