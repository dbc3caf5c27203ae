/*
 * Response wrapper that adds an opened red packet as the data payload of a BaseResult.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AnchorOpenRPResult extends BaseResult {
    public AnchorOpenRP data;
}
