/*
 * Response wrapper holding an OpenRedPacket payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class OpenRedPacketResult extends BaseResult {
    public OpenRedPacket data;
}
