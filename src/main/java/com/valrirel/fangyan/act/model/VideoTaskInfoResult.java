/*
 * Extends BaseResult with a VideoTaskInfo payload and a set of integer error codes.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class VideoTaskInfoResult extends BaseResult {

    public static final int ERR_PARAMS = 100;
    public static final int ERR_SERVER = 101;
    public static final int ERR_NETWORK = 102;
    public static final int ERR_DB = 104;
    public static final int ERR_EMPTY = 108;
    public static final int NO_ERR = 0;

    public VideoTaskInfo data;

    /**
     * True only when ok is set, code equals NO_ERR (0) and data is present; a response with code
     * 108 (ERR_EMPTY) fails even if data was filled.
     */
    public boolean isValid() {
        return ok && code == NO_ERR && data != null;
    }
}
