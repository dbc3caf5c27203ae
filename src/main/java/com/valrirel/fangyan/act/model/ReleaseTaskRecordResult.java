/*
 * Extends BaseResult with a data field holding a ReleaseTaskRecordList.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class ReleaseTaskRecordResult extends BaseResult {
    public ReleaseTaskRecordList data;
}
