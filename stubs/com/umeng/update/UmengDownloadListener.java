// Stand-in for the Umeng update SDK (not on Maven Central): hears a download's progress.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int percent);

    /** status 1 done (file is the path), 0 failed. */
    void OnDownloadEnd(int status, String file);
}
