// Stand-in for the Umeng update SDK (not on Maven Central). There is no update server, so
// update() always answers "no new version" (status 1). A version the app got elsewhere can be
// ignored (kept in SharedPreferences "umeng_update"), downloaded from its path into the cache
// folder (named by its md5), and handed to the package installer.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
    private static final String PREFS = "umeng_update";
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static boolean autoPopup = true;

    /**
     * The flag is stored but nothing reads it, so no dialog is ever shown; in the Umeng SDK, true
     * makes update show its own update dialog.
     */
    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(1, null);
                }
            }
        });
    }

    public static void ignoreUpdate(Context context, UpdateResponse response) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("ignore", key(response)).apply();
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        return response != null && key(response).equals(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ignore", null));
    }

    private static String key(UpdateResponse response) {
        return response.version + "/" + response.new_md5;
    }

    private static File target(Context context, UpdateResponse response) {
        return new File(context.getCacheDir(), "update-" + (response.new_md5 == null ? response.version : response.new_md5) + ".apk");
    }

    /** The downloaded file of this version, or null. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File f = target(context, response);
        return f.isFile() ? f : null;
    }

    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Downloads response.path on a worker thread, telling the download listener on the main thread. */
    public static void startDownload(Context context, final UpdateResponse response) {
        final File file = target(context, response);
        final UmengDownloadListener l = downloadListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                tell(l, -1, 0, null);
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(response.path).openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n, lastPercent = 0;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            tell(l, percent, 0, null);
                        }
                    }
                    out.close();
                    in.close();
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("can not keep " + file);
                    }
                    tell(l, -2, 1, file.getPath());
                } catch (Exception e) {
                    part.delete();
                    tell(l, -2, 0, null);
                }
            }
        }).start();
    }

    /** percent -1: started, -2: ended with status. */
    private static void tell(final UmengDownloadListener l, final int percent, final int status, final String path) {
        if (l == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (percent == -1) {
                    l.OnDownloadStart();
                } else if (percent == -2) {
                    l.OnDownloadEnd(status, path);
                } else {
                    l.OnDownloadUpdate(percent);
                }
            }
        });
    }
}
