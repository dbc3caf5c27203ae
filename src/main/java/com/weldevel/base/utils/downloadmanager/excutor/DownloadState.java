/*
 * Mutable data holder describing one download at a moment: id, uri, state code, percent progress,
 * retry count, byte counts and the target it came from. It has no logic beyond accessors and
 * toString. Callers fill it field by field, so any field left unset keeps its Java default of null
 * or zero.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

/**
 * 下载状态快照，随状态变化通知给IDownloadListener。
 * state取值见KeyConstants.DOWNLOAD_STATE_*。
 */
public class DownloadState {
    private String downloadId;
    private String uri;
    private int state;
    private int progress;
    private int retryCount;
    private long downloadLen;
    private long totalLen;
    /**
     * The setter stores the live task object itself, so reading its fields later may show newer
     * values than the snapshot fields of this object.
     */
    private DownloadExecutorTarget downloadExecutorTarget;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return 进度百分比 0-100
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getDownloadLen() {
        return downloadLen;
    }

    public void setDownloadLen(long downloadLen) {
        this.downloadLen = downloadLen;
    }

    public long getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(long totalLen) {
        this.totalLen = totalLen;
    }

    public DownloadExecutorTarget getDownloadExecutorTarget() {
        return downloadExecutorTarget;
    }

    public void setDownloadExecutorTarget(DownloadExecutorTarget downloadExecutorTarget) {
        this.downloadExecutorTarget = downloadExecutorTarget;
    }

    @Override
    public String toString() {
        // Lengths print as downloaded/total, e.g. 512/2048; the uri, retry count and target are
        // left out.
        return "DownloadState{id=" + downloadId + ", state=" + state + ", progress=" + progress
                + ", " + downloadLen + "/" + totalLen + "}";
    }
}
