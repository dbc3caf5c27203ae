/*
 * Extends BaseResult with a data field holding a RecordTimeData.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class RecordTimeResult extends BaseResult {
    public RecordTimeData data;
}
