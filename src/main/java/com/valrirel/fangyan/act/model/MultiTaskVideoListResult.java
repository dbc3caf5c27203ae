/*
 * Extends BaseResult with a MultiTaskVideoListData payload in data.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class MultiTaskVideoListResult extends BaseResult {
    public MultiTaskVideoListData data;
}
