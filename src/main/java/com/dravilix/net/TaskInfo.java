package com.dravilix.net;

/**
 * Progress of one download task, filled by Yfnet.QueryTaskInfo: bytes loaded so far and the
 * file's whole length.
 */
public class TaskInfo {
    public long downloadlen;
    public long filelen;
}
