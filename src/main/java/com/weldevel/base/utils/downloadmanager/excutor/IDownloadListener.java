package com.weldevel.base.utils.downloadmanager.excutor;

/**
 * Receives download state events. Returning true stops delivery to later registered listeners.
 */
public interface IDownloadListener {
    /**
     * 下载状态发生变化
     *
     * @return true 截获该事件
     */
    boolean onDownloadStateChanged(DownloadState state);
}
