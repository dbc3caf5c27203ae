/*
 * Response wrapper that carries the list of red packets the user sent as a BaseResult2 payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.BaseResult2;

import java.util.List;

public class MySendRPResult extends BaseResult2 {

    public List<MySendRP> data;
}
