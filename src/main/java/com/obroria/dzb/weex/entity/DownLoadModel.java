/*
 * Serializable record of a download task; DownloadTask reads taskId and taskname and writes
 * downloadurl.
 */
package com.obroria.dzb.weex.entity;

import java.io.Serializable;

public class DownLoadModel implements Serializable{
    public String taskId;
    public String taskname;
    public String downloadurl;
    public String taskProgress;
    public String taskState;
    public String downloadSize;
    public String totalSize;
}
