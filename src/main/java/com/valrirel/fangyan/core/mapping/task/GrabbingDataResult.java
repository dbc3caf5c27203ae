/*
 * Adds a GrabbingInfor payload to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.task;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class GrabbingDataResult extends BaseResult {

	public GrabbingInfor data ;
}
