package com.valrirel.fangyan.core.shooting;

/**
 * Callbacks from the native muxer. MuxerManager implements this interface and registers itself
 * through jni.start_.
 */
public interface IMuxCallback {
    /**
     * on mux start to record audio/video.
     * @param url mux start with this URL
     */
    void onStarted(final String url);

    /**
     * on mux error.
     * @param type error type
     * @param detail error detail info
     */
    public void onError(final int type, final String detail);

    /**
     * on mux stop record stream.
     * @param url mux stop with this URL
     */
    void onFinished(final String url);

}
