/*
 * Adds an AliPayData payload to the ok and reason fields of BasePayDataResult.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class AliPayDataResult extends BasePayDataResult {

	public AliPayData data;
}
