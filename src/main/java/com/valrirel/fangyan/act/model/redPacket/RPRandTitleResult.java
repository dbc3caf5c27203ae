/*
 * Response wrapper whose data is a plain array of title strings.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class RPRandTitleResult extends BaseResult {
    public String[] data;
}
