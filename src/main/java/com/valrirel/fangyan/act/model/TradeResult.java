/*
 * Response model that extends BaseResult; its data holds a single TradeList.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class TradeResult extends BaseResult {
    public TradeList data;
}
