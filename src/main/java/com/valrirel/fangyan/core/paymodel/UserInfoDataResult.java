/*
 * Response wrapper extending BaseResult whose data payload is a UserInfoData.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class UserInfoDataResult extends BaseResult {
    public UserInfoData data;

}
