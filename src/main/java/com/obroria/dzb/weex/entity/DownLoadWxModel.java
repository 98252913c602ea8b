/*
 * Serializable record of one course download: id, name, size, URL, progress and state, all kept as
 * strings.
 */
package com.obroria.dzb.weex.entity;

import java.io.Serializable;

public class DownLoadWxModel implements Serializable{
    public String courseId;
    public String courseName;
    public String courseSize;
    public String courseUrl;
    public String progress;
    public String state;
}
