// Stand-in for the Umeng update SDK (not on Maven Central): hears the result of an update check
// (0 new version, 1 none).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
