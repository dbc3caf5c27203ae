package com.valrirel.fangyan.core.shooting;

/**
 * An audio or video encoder of the recorder: started with the recording's params, fed with raw
 * frames, stopped at the end.
 */
public interface Encoder {
    boolean start(Params params);

    boolean stop();

    void encode(byte[] data, int len, long pts, int flag);
}
