/*
 * Adds a WxPayData payload to the ok and reason fields of BasePayDataResult.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class WxPayDataResult extends BasePayDataResult {

	public WxPayData data;
}
