/*
 * Response wrapper extending BaseResult whose data is the field-less DataBean.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class FocusReportResult extends BaseResult{
    public DataBean data;
}
