/*
 * Response model that extends BaseResult; its data holds a list of TradeList entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class TradeListResult extends BaseResult {
    // 视频列表
    public List<TradeList> data;
}
