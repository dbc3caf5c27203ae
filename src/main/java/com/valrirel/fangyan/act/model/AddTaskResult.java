/*
 * Response wrapper whose data field holds one AddTask in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AddTaskResult extends BaseResult {
	
	public AddTask data;
	
}
