/*
 * Picks the concrete recorder. Only live mode with ZEGO_SCHEME gets a ZegoRecorder; every other
 * pairing, VOD with ZEGO_SCHEME included, gets an FYRecorder built with the mode and -1.
 */
package com.valrirel.fangyan.core.shooting;

import android.content.Context;

import com.valrirel.fangyan.core.shooting.dravilix.FYRecorder;
import com.valrirel.fangyan.core.shooting.zego.ZegoRecorder;

public class RecorderFactory {

    public static final int FY_SCHEME = 1;
    public static final int ZEGO_SCHEME = 2;

    public static final IRecorder getRecorder(Context context, int mode, int scheme) {
        IRecorder result;
        if (mode == AbsRecorder.MODE_LIVE && scheme == ZEGO_SCHEME) {
            result = new ZegoRecorder(context);
        } else {
            result = new FYRecorder(mode, -1);
        }
        return result;
    }

}
