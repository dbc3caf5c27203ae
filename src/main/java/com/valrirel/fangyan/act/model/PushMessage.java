/*
 * Serializable push payload. m is an int model code that stays -1 until set, with named values 0,
 * 1, 2, 4 and 5, and data and imData carry the content. TYPE_TASK_VOD is "2" and TYPE_TASK_LIVE is
 * "1".
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class PushMessage implements Serializable {
    public static final int MODEL_H5_WEB = 0;
    public static final int MODEL_PLAY_LIVE = 1;
    public static final int MODEL_TASK_SCHEDULE = 2;
    public static final int MODEL_MULTI_VOD_TASK_SCHEDULE = 4;
    public static final int MODEL_MULTI_LIVE_TASK_SCHEDULE = 5;
    public static final String TYPE_TASK_VOD = "2";
    public static final String TYPE_TASK_LIVE = "1";

    public int m = -1;
    public PushMessageData data;
    public RongIMData imData;

}
