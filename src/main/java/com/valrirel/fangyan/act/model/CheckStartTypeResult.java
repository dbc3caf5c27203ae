/*
 * Response wrapper whose data field holds one StartType in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class CheckStartTypeResult extends BaseResult {
	
	public StartType data;
	
}
