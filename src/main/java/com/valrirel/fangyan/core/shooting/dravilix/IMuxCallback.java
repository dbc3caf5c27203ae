/*
 * Callbacks a muxer uses to report start, finish, errors, upload speed and blocked uploads.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

public interface IMuxCallback {
    void onMuxStarted(String url);

    void onMuxFinished(String url);

    void onMuxError(int err, String msg);

    void onMuxUploadSpeed(int speed);

    void onMuxUploadBlock(String url);
}
