/*
 * Extends BaseResult with a QueryIsBlack payload in data.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class QueryIsBlackResult extends BaseResult {
    public QueryIsBlack data;
}
