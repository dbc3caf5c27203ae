/*
 * Response wrapper holding a CheckReceiveRP payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class CheckReceiveRPResult extends BaseResult {
    public CheckReceiveRP data;
}
