/*
 * Response wrapper whose data is a list of FocusUser entries.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.FocusUser;
import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class FansResult extends BaseResult {
    public List<FocusUser> data;
}
