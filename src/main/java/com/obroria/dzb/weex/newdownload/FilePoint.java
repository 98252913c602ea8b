package com.obroria.dzb.weex.newdownload;

/**
 * One queued download: where it comes from, where it is written and the course it belongs to.
 */
public class FilePoint {
    private String url;
    private String filePath;
    private String fileName;
    private Integer courseId;

    /**
     * Fixed once made. The folder and file name are kept apart, and courseId ties the download to
     * its course.
     */
    public FilePoint(String url, String filePath, String fileName, Integer courseId) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.courseId = courseId;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getCourseId() {
        return courseId;
    }
}
