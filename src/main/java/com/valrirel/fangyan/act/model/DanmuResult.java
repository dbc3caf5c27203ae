/*
 * Response wrapper carrying a string data field and a separate ErrorInfo err field.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class DanmuResult extends BaseResult {
	public String data;
	public ErrorInfo err;

}
