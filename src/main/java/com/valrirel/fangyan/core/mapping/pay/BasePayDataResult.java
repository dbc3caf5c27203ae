/*
 * Base of the payment results, holding a boolean ok and a reason String.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class BasePayDataResult {

	public boolean ok;
	public String reason;
}
