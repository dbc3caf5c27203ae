/*
 * Response wrapper pairing the shared result status with a UserInfo payload.
 */
package com.valrirel.fangyan.act.model.redPacket;

import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;

public class UserInfoResult extends BaseResult {
    public UserInfo data;
}
