/*
 * Drives one Yfnet download task per instance: createYfnetTask normalises the URL, creates the
 * task, keeps its hash in mStrHash, starts it and returns the proxy URL to play from. The start,
 * pause, delete and query methods all act on that stored hash and do nothing until a creation has
 * succeeded. Static methods set Yfnet up with the app's config, cache and log directories and
 * clean or clear it globally.
 */
package com.dravilix.net;

import android.text.TextUtils;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.setting.AppFileConfig;

public class YfnetKitWrapper {

    private final static String TAG = YfnetKitWrapper.class.getSimpleName();
    public String mStrHash = "";
    TaskInfo mTaskInfo = new TaskInfo();

    public static final int InitYfnet(Object browser) {
        String strCbName = new String("CallBackFunction");
        int iRet = Yfnet.Init(AppFileConfig.getYfnetConfigDir(), AppFileConfig.getYfnetCacheDir(), AppFileConfig.getYfnetLogDir(), browser, strCbName);
        Log.i(TAG, "Init Yfnet ret = " + iRet);
        return iRet;
    }

    public String createYfnetTask(String videoPath) {
        videoPath = handleVideoPath(videoPath);
        String proxyUrl = "";
        if (TextUtils.isEmpty(videoPath)) {
            return proxyUrl;
        }
        // Fixed-size out buffers filled by CreateTask; each result is read back only up to its
        // first zero byte.
        byte[] hashBuffer = new byte[41];
        byte[] url = new byte[200];
        int ret = Yfnet.CreateTask(videoPath, videoPath, "", hashBuffer, url);
        Log.e(TAG, "nfnet createHlsTask ret: " + ret);
        if (ret == 0 || 1 == ret) {// 0、1 均表示任务可用
            // The hash must be stored before startYfnetTask, which reads mStrHash.
            mStrHash = bufferToString(hashBuffer);
            Log.e(TAG, "nfnet mStHash: " + mStrHash);
            startYfnetTask();
            proxyUrl = bufferToString(url);
            Log.e(TAG, "nfnet proxyUrl: " + proxyUrl);
        }
        return proxyUrl;
    }

    private String handleVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = "";
        } else {
            if (videoPath.startsWith("https")) {
                videoPath = videoPath.replaceFirst("https", "http");
            } else if (!videoPath.startsWith("http")) {
                videoPath = "";
            }
        }
        return videoPath;
    }

    private static String bufferToString(byte[] buffer) {
        int len = 0;
        while (len < buffer.length && buffer[len] != 0) {
            len++;
        }
        return new String(buffer, 0, len);
    }

    public void startYfnetTask() {
        String strHash = mStrHash;
        if (!TextUtils.isEmpty(strHash)) {
            Yfnet.RunTask(strHash);
        }
    }

    public void paseYfnetTask() {
        String strHash = mStrHash;
        if (!TextUtils.isEmpty(strHash)) {
            Yfnet.PauseTask(strHash);
        }
    }

    public void deleteTask() {
        String strHash = mStrHash;
        if (!TextUtils.isEmpty(strHash)) {
            Yfnet.DeleteTask(strHash);
        }
    }

    public TaskInfo queryTaskInfo() {
        if (!TextUtils.isEmpty(mStrHash)) {
            Yfnet.QueryTaskInfo(mStrHash, mTaskInfo);
        }
        // Both lengths zero is reported as downloadlen -1; with no hash, the previous contents of
        // mTaskInfo are returned unchanged.
        if (mTaskInfo.downloadlen == 0 && mTaskInfo.filelen == 0) {
            mTaskInfo.downloadlen = -1;
        }
        return mTaskInfo;
    }

    public static void cheanCache() {
        Yfnet.CleanCache();
    }

    public static void clear() {
        Yfnet.Clear();
    }

}
