/*
 * Adds a TaskInfor payload to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.task;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class TaskDataResult extends BaseResult {

	public TaskInfor data ;
}
