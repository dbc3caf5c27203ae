/*
 * Extends BaseResult with a data field holding a TaskDetails.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class TaskDetailsResult extends BaseResult {
    public TaskDetails data;
}
