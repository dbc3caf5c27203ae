/*
 * Adds a UserInfoData payload to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.pay;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class UserInfoDataResult extends BaseResult {

    public UserInfoData data;
}
