package com.obroria.dzb.untils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The storage folders set at start, and zip unpacking.
 */
public class FileUntils {
    /**
     * Download root, ending in a separator; set when the app starts.
     */
    public static String downloadFile;

    /**
     * Folder a queued course is downloaded into when no folder is given; set when the app starts.
     */
    public static String downloadCacheFile;

    /**
     * 解压zip到指定文件夹，成功返回true
     */
    public static boolean unZipFolder(String zipFileString, String outPathString) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are taken relative to outPathString; a file already there with the
                // same name is overwritten.
                File file = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not list a file's folders before the file, so they are made here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole zip.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
