/*
 * Response wrapper holding a MyFreeRP payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class MyFreeRPResult extends BaseResult {
    public MyFreeRP data;
}
