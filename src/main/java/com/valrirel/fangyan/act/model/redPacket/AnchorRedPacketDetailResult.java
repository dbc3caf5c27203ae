/*
 * Response wrapper holding an AnchorRedPacketDetail payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AnchorRedPacketDetailResult extends BaseResult {
    public AnchorRedPacketDetail data;
}
