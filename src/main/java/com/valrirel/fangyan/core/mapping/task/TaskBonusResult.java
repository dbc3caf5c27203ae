/*
 * Adds a list of TaskBonus entries to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.task;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class TaskBonusResult extends BaseResult {

	public List<TaskBonus> data ;
}
