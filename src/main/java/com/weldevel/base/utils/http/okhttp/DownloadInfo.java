/*
 * Tracks one file download and acts as the OkHttp callback that writes the response body to disk.
 * The body is streamed into the target path plus a .tmp suffix, opened in append mode, and each
 * chunk's length is added to the progress counter. When the stream ends, the temporary file is
 * renamed to the target path. Progress, error and completion are each posted to
 * HttpConnectManager's main-thread handler. The file path must be set before the response arrives,
 * because onResponse builds both file names from it.
 */
package com.weldevel.base.utils.http.okhttp;

import android.support.annotation.Nullable;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.http.DownloadListener;
import com.weldevel.base.utils.http.DownloadManager;
import com.weldevel.base.utils.http.HttpConnectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadInfo implements Callback{
    // 文件下载地址
    private String mUrl;

    // 下载的文件路径
    private String mFilePath;

    // 文件总大小
    private long mTotal;
    // 已下载的文件大小
    private long mProgress;
    // 文件下载状态监听器
    private DownloadListener mListener;

    public DownloadInfo(String url, DownloadListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setTotal(long total) {
        this.mTotal = total;
    }

    public long getTotal() {
        return mTotal;
    }

    /**
     * onResponse adds each chunk's length to this value and never resets it, so whatever is set
     * here is the starting count; the .tmp file is likewise appended to, not truncated.
     */
    public void setProgress(long progress) {
        this.mProgress = progress;
    }

    public long getProgress() {
        return mProgress;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        downloadError(e);
    }

    /**
     * Runs on an OkHttp worker thread; every listener notification from here is posted to the main
     * handler rather than called directly.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // 注：此回调是子线程  需将回调事件回调到UI线程
        if (response == null || !response.isSuccessful()) {
            // An unsuccessful response is closed to release it, and the listener then gets a null
            // exception, the same as when the final rename fails.
            if (response != null) {
                response.close();
            }
            downloadError(null);
            return;
        }
        File file = new File(getFilePath() + ".tmp");
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // Append mode keeps any bytes already in the .tmp file, so the result is that earlier
            // content followed by this body.
            fos = new FileOutputStream(file, true);
            byte[] bytes = new byte[1024*4];
            int len = 0;
            while((len=is.read(bytes))!=-1){
                fos.write(bytes, 0, len);
                // A progress update is posted after each read of up to 4096 bytes, so a 1 MB body
                // (1048576 / 4096) queues at least 256 main-thread updates.
                mProgress+=len;
                updateDownloadProgress();
            }
            fos.flush();

        } catch (Exception e) {
            // On a read or write error the method returns before renaming and leaves the partial
            // .tmp file on disk; the finally block still closes both streams.
            downloadError(e);
            e.printStackTrace();
            return;
        }finally {
            IOUtil.closeAll(is, fos);
        }
        File newFile = new File(getFilePath());
        if (file.renameTo(newFile)) {//Re:tmp改成目标文件
            downloadComplete();
        } else {
            // When the rename fails, any file at the target path is deleted and an error is
            // reported, while the .tmp file is kept.
            newFile.delete();
            downloadError(null);
        }
    }

    /**
     * All three notifiers do nothing when no listener was given; the posted task reads mTotal and
     * mProgress when it runs, so it can show a later count than when it was posted.
     */
    public void updateDownloadProgress() {
        if (mListener != null) {
            HttpConnectManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onProgressChange(mTotal, mProgress);
                }
            });
        }
    }

    public void downloadError(final @Nullable Exception exception) {
        if (mListener != null) {
            HttpConnectManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // DownloadManager's cancel for this URL runs on the main thread before the
                    // listener callback, in both the error and the completion path.
                    DownloadManager.getInstance().cancel(mUrl);
                    mListener.onError(exception, mUrl);
                }
            });
        }
    }

    public void downloadComplete() {
        if (mListener != null) {
            HttpConnectManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().cancel(mUrl);
                    mListener.onSuccess(mUrl, mFilePath);
                }
            });
        }
    }
}
