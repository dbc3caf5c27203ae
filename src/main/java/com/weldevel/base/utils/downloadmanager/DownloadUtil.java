/*
 * Static helpers for download tasks: checking whether a list holds a download id, and computing a
 * percentage clamped to 0..100.
 */
package com.weldevel.base.utils.downloadmanager;

import com.weldevel.base.utils.downloadmanager.excutor.DownloadExecutorTarget;

import java.util.List;

/**
 * 下载辅助方法
 */
public class DownloadUtil {

    /**
     * 列表中是否有该下载id的任务
     */
    public static boolean containsDownloadExecutor(List<DownloadExecutorTarget> targets, String downloadId) {
        if (targets == null || downloadId == null) {
            return false;
        }
        for (DownloadExecutorTarget target : targets) {
            // Targets are compared by downloadId using equals, so a target with a null id never
            // matches.
            if (downloadId.equals(target.downloadId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载进度百分比，总长度未知（&lt;=0）时为0，最多100
     */
    public static int getDownloadProgress(long totalLength, long downloadLength) {
        if (totalLength <= 0 || downloadLength <= 0) {
            return 0;
        }
        if (downloadLength >= totalLength) {
            return 100;
        }
        // Multiplying before dividing keeps precision, and the result is truncated: 150 of 200
        // gives 75, and 199 of 200 gives 99.
        return (int) (downloadLength * 100 / totalLength);
    }
}
