/*
 * Payment reply holding ok, reason and the WeChat prepay data that WxPayChannel parses.
 */
package com.valrirel.fangyan.core.paymodel;

public class WxPayDataResult extends BasePayDataResult {
    public WxPayData data;
}
