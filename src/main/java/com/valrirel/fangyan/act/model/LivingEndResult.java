/*
 * Extends BaseResult with one LivingEnd payload in its data field.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 直播结束后返回的数据
 * 
 */
public class LivingEndResult extends BaseResult {

    public LivingEnd data;

}
