/*
 * Extends BaseResult with a data field holding a TaskStart.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class TaskStartResult extends BaseResult {
    public TaskStart data;
}
