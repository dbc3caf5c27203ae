/*
 * Extends BaseResult with a data field holding a UserTaskInfo.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class UserTaskInfoResult extends BaseResult{
    public UserTaskInfo data;
}
