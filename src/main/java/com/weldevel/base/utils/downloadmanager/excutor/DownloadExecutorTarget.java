/*
 * Represents one download job identified by its id. The request parameters and URL are fixed when
 * it is built, while the known file length, downloaded length, run state and current executor are
 * mutable fields updated as the job runs. Equality and hashing use only downloadId, so two
 * instances built from different parameters but with the same id count as one task in collections
 * such as TaskQueue.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

import com.weldevel.base.utils.downloadmanager.DownloadTaskParam;

import java.io.File;

/**
 * 一个下载任务：下载参数、已知的文件长度和已下载长度、运行状态，以及正在执行它的DownloadExecutor。
 * 修改state和executor时须持有该对象的锁。
 */
public class DownloadExecutorTarget {

    /**
     * 任务运行状态
     */
    public static class TargetState {
        /** 是否需要运行（排队、下载中或被网络挂起） */
        public boolean isRun;
        /** KeyConstants.DOWNLOAD_STATE_* */
        public int downloadState;
    }

    public final String downloadId;
    public final String url;
    public final DownloadTaskParam param;
    /** 文件总长度，未知时为0 */
    public long fileLength;
    /** 已下载长度 */
    public long downloadLength;
    public final TargetState state = new TargetState();
    /** 正在执行的下载，没有时为null */
    public DownloadExecutor executor;

    /**
     * The url field is copied from param.uri once, here; a later reassignment of param.uri does
     * not change it.
     */
    public DownloadExecutorTarget(String downloadId, DownloadTaskParam param) {
        this.downloadId = downloadId;
        this.param = param;
        this.url = param.uri;
    }

    /**
     * @return 保存文件：saveFolder/fileName
     */
    public File getSaveFile() {
        return new File(param.saveFolder, param.fileName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadExecutorTarget)) {
            return false;
        }
        String id = ((DownloadExecutorTarget) o).downloadId;
        return downloadId == null ? id == null : downloadId.equals(id);
    }

    @Override
    public int hashCode() {
        return downloadId == null ? 0 : downloadId.hashCode();
    }
}
