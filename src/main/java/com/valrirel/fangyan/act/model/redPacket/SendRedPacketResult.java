/*
 * Response wrapper holding a SendRedPacket payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class SendRedPacketResult extends BaseResult {
    public SendRedPacket data;
}
