/*
 * Response wrapper holding a VideoStart payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class VideoStartResult extends BaseResult {

    public VideoStart data;
}
