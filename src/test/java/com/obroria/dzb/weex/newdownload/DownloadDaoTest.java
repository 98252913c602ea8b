/*
 * Tests DownloadDao's reads and writes on the application's database, keyed by course id. One test
 * stores a row, overwrites its base fields from a server result, changes status, percent and path,
 * and reads each back. The other shows that a repeated add is ignored and that a missing course
 * reads as null, 0 or "".
 */
package com.obroria.dzb.weex.newdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {
    private final DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());

    @Test
    public void readsReturnWhatWasStored() {
        DownloadSQLInfo info = new DownloadSQLInfo();
        info.setCourseId(5);
        info.setCourseName("Lesson 5");
        info.setResourceUrl("http://127.0.0.1/5.zip");
        info.setStatus(1);
        dao.addDownloadInfo(info);

        DownloadInfoResult.Result server = new DownloadInfoResult.Result();
        server.setCourseId(5);
        server.setCourseName("Lesson five");
        server.setResourceUrl("http://127.0.0.1/5-v2.zip");
        server.setResourceVersion("2");
        server.setCourseStatus(true);
        server.setResourceSize(2.5f);
        // Overwrites the name, url, version, size (2.5) and course status from the server result.
        dao.updateBaseDownloadInfo(server);
        dao.updateStatus(5, 2, 40);
        // Status becomes 1 while the percent stays 40, as asserted below, so a percent of -1
        // leaves the stored one unchanged.
        dao.updateStatus(5, 1, -1);
        dao.updateFilePath(5, "/courses/5");

        DownloadSQLInfo stored = dao.selectByCourseId(5);
        assertEquals("Lesson five", stored.getCourseName());
        assertEquals("2", stored.getResourceVersion());
        assertEquals(2.5f, stored.getFileSize(), 0f);
        assertEquals(40, (int) stored.getPercent());
        // The file name was never set and reads as "", not null.
        assertEquals("", stored.getFileName());
        assertEquals(1, dao.getStatus(5));
        assertTrue(dao.getCourseStatus(5));
        assertEquals("http://127.0.0.1/5-v2.zip", dao.getURL(5));
        assertEquals("/courses/5", dao.getFilePath(5));
        assertEquals(1, dao.findAll().size());
        assertEquals("Lesson five", dao.findAll().get(0).getCourseName());

        // 0 turns the course status stored as true to false.
        dao.updateCourseStatus(5, 0);
        assertFalse(dao.getCourseStatus(5));
    }

    @Test
    public void aSecondAddKeepsTheFirstRowAndAMissingCourseReadsEmpty() {
        DownloadSQLInfo info = new DownloadSQLInfo();
        info.setCourseId(6);
        info.setCourseName("first");
        dao.addDownloadInfo(info);
        info.setCourseName("second");
        // Same course id again: the stored row keeps "first".
        dao.addDownloadInfo(info);
        assertEquals("first", dao.selectByCourseId(6).getCourseName());

        // A missing course gives null from selectByCourseId, 0 from getStatus and "" from
        // getFilePath.
        assertNull(dao.selectByCourseId(99));
        assertEquals(0, dao.getStatus(99));
        assertEquals("", dao.getFilePath(99));
    }
}
