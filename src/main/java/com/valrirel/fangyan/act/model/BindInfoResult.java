/*
 * Response wrapper whose data field holds one BindInfo in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class BindInfoResult extends BaseResult {
	public BindInfo data;
}
