/*
 * Extends BaseResult with a data field holding a RecordTaskList.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class RecordTaskListResult extends BaseResult{
    public RecordTaskList data;
}
