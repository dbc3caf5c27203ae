/*
 * Adds a LiveInfor payload to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.task;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class LiveDataResult extends BaseResult {

	public LiveInfor data ;
}
