/*
 * Extends BaseResult with an ErrorInfo err field and a PraiseData payload in data.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.service.PraiseData;

public class PraiseDataInfoResult extends BaseResult {

    public ErrorInfo err;
    public PraiseData data;

}
