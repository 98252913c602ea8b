/*
 * Carries one course's record between the DAO and the download code. It joins the course's
 * description (id, name, resource address, version, course status, size) with local progress state
 * (status code, percent, target folder and file name, amount fetched). Every field is a boxed type
 * or a String with a plain getter and setter, so unset values stay null and nothing is checked.
 */
package com.obroria.dzb.weex.newdownload;

/**
 * One course's download record, as DownloadDao stores it.
 */
public class DownloadSQLInfo {
    private Integer courseId;
    private String courseName;
    private String resourceUrl;
    private String resourceVersion;
    private Integer status;
    /**
     * A whole number; nothing here keeps it within 0 to 100.
     */
    private Integer percent;
    /**
     * Has the same name and type as the courseStatus of DownloadInfoResult.Result.
     */
    private Boolean courseStatus;
    /**
     * filePath and fileName together say where the download is written, under the same names
     * FilePoint uses.
     */
    private String filePath;
    private String fileName;
    /**
     * fileSize is a Float like Result's resourceSize, while the amount fetched is held as the
     * String downloadSize.
     */
    private Float fileSize;
    private String downloadSize;

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Boolean getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(Boolean courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Float getFileSize() {
        return fileSize;
    }

    public void setFileSize(Float fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }
}
