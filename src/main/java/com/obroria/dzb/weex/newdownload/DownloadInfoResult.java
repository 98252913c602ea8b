/*
 * Carries, in its nested Result, what the server reports for one course's download: id, name,
 * resource address, version, status and size. The outer class has no members of its own, so all
 * the data sits in Result. Every field is a boxed type or a String, so any value the answer leaves
 * out stays null.
 */
package com.obroria.dzb.weex.newdownload;

/**
 * The server's answer about a course's download resource.
 */
public class DownloadInfoResult {

    /**
     * Static, so a Result can be made without an enclosing DownloadInfoResult.
     */
    public static class Result {
        private Integer courseId;
        private String courseName;
        private String resourceUrl;
        private String resourceVersion;
        private Boolean courseStatus;
        private Float resourceSize;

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

        public Boolean getCourseStatus() {
            return courseStatus;
        }

        public void setCourseStatus(Boolean courseStatus) {
            this.courseStatus = courseStatus;
        }

        public Float getResourceSize() {
            return resourceSize;
        }

        public void setResourceSize(Float resourceSize) {
            this.resourceSize = resourceSize;
        }
    }
}
