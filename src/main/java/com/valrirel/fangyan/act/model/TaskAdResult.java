/*
 * Extends BaseResult with a data field holding a list of TaskAd entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class TaskAdResult extends BaseResult {
    public List<TaskAd> data;
}
