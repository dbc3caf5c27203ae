/*
 * Response wrapper whose data field holds one PraisedInfo in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 是否点赞结果
 */
public class IsPraisedData extends BaseResult {
    public PraisedInfo data;
}
