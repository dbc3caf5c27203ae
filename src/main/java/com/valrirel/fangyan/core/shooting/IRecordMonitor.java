/*
 * Callback through which a recorder reports errors, state changes, finished fragments, live
 * quality and record time to its owner.
 */
package com.valrirel.fangyan.core.shooting;

public interface IRecordMonitor {
    void handleShutdownCommand();

    void onError(int mode, int cameraId, int type, String msg);

    void onStateChanged(int mode, int cameraId, int oldState, int newState);

    void onFragment(int mode, int fragment, String path);

    void updateLiveQuality(int level);

    void onTimeUpdate(int mode, int recordTime);

}
