/*
 * Extends BaseResult with one MultiTaskDescribeData payload in its data field.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class MultiTaskDetailResult extends BaseResult {
    public MultiTaskDescribeData data;
}
