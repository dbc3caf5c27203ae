/*
 * Runs resumable file downloads over OkHttp, one per URL. createDownload records the URL, then
 * either reports an already finished file at once or probes the server for the content length. It
 * then works out the resume offset from a .tmp partial file and starts a ranged request whose
 * callback is the DownloadInfo. The URL list and the map of live calls are guarded by this
 * object's lock, so cancel can stop a download between the probe and the ranged request.
 */
package com.weldevel.base.utils.http;

import com.weldevel.base.utils.http.okhttp.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static volatile DownloadManager sInstance;
    private HashMap<String, Call> downCalls;//用于存放下载call以及url
    /**
     * URLs that are queued or running; createDownload ignores a URL already here, and a download
     * only starts while its URL is still listed.
     */
    private List<String> mDownloadQueue;

    public static final DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }


    public DownloadManager() {
        downCalls = new HashMap<String, Call>();
        mDownloadQueue = new ArrayList<String>();
    }

    public synchronized void createDownload(OkHttpClient client, String tmpPath, String url, DownloadListener downloadListener) {
        if (!mDownloadQueue.contains(url)) {
            mDownloadQueue.add(url);
            createDownInfo(tmpPath, url, client, downloadListener);
        }
    }

    public synchronized void cancel(String url) {
        Call mCall = downCalls.get(url);
        if (mCall != null) {
            mCall.cancel();//取消
        }
        mDownloadQueue.remove(url);
        downCalls.remove(url);
    }

    public synchronized void cancelAll() {
        Iterator<Map.Entry<String, Call>> iterator = downCalls.entrySet().iterator();
        while (iterator.hasNext()) {
            Call call = iterator.next().getValue();
            if (call != null) {
                call.cancel();//取消
            }
            iterator.remove();
        }
        mDownloadQueue.clear();
    }

    private void createDownInfo(String tmpPath, String url, OkHttpClient client,DownloadListener downloadListener) {
        DownloadInfo downloadInfo = new DownloadInfo(url, downloadListener);
        downloadInfo.setFilePath(tmpPath);
        //判断是否存在
        File tmpfile = new File(tmpPath);
        // A readable file already at the final path counts as done: progress equals its length,
        // completion is reported, and cancel removes the URL so it can be requested again.
        if (tmpfile.exists() && tmpfile.canRead()) {
            long length = tmpfile.length();
            downloadInfo.setTotal(length);
            downloadInfo.setProgress(length);
            downloadInfo.updateDownloadProgress();
            downloadInfo.downloadComplete();
            cancel(url);
            return;
        }
        getContentLength(client, downloadInfo);
    }

    //获取下载长度
    private void getContentLength(final OkHttpClient okHttpClient, final DownloadInfo downloadInfo) {
        String url = downloadInfo.getUrl();
        // A full GET is sent only to read the content length; the response is closed without
        // reading the body.
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadInfo.downloadError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || !response.isSuccessful()) {
                    if (response != null) {
                        response.close();
                    }
                    downloadInfo.downloadError(null);
                    return;
                }
                long contentLength = response.body().contentLength();
                response.close();
                // A zero length is stored as -1 and ends in downloadError(null) below instead of a
                // ranged request.
                downloadInfo.setTotal(contentLength == 0 ? -1 : contentLength);
                handleFileInfo(downloadInfo);
                if (contentLength != 0) {
                    try {
                        // Checked under the manager's lock so that a cancel issued while the probe
                        // was in flight stops the download. An exception from executeDownload also
                        // falls through to downloadError(null).
                        synchronized (DownloadManager.this) {
                            if (mDownloadQueue.contains(downloadInfo.getUrl())) {
                                executeDownload(okHttpClient, downloadInfo);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                downloadInfo.downloadError(null);
            }
        });
    }

    private void handleFileInfo(DownloadInfo downloadInfo) {
        long contentLength = downloadInfo.getTotal();
        // Resumes from a partial file at the final path plus ".tmp". With a total of 1000 and a
        // 400-byte partial, progress starts at 400; a partial of 1000 bytes or more is deleted and
        // progress restarts at 0.
        File rFile = new File(downloadInfo.getFilePath() + ".tmp");
        long startPos = 0;
        if (rFile.exists() && rFile.canRead()) {
            startPos = rFile.length();
        }
        downloadInfo.setProgress(startPos);
        // A total of -1 also lands here, since any start position is at least -1, so unknown-size
        // downloads restart from 0.
        if (startPos >= contentLength) {
            rFile.delete();
            downloadInfo.setProgress(0);
        }
    }

    //开始下载
    private void executeDownload(OkHttpClient client, DownloadInfo downloadInfo)  throws Exception {

        String url = downloadInfo.getUrl();
        long downloadLength = downloadInfo.getProgress();//已经下载好的长度
        long contentLength = downloadInfo.getTotal();//文件的总长度
        //初始进度信息
        downloadInfo.updateDownloadProgress();
        // With 400 bytes already saved and a total of 1000, the header reads "bytes=400-1000".
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + downloadLength + "-" + contentLength)
                .url(url)
                .build();
        Call call = client.newCall(request);
        // Registering the call lets cancel and cancelAll abort it; this runs inside the caller's
        // lock on the manager.
        downCalls.put(url, call);
        //开启下载
        call.enqueue(downloadInfo);
    }

}
