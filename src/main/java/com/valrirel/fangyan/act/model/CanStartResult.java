/*
 * Response wrapper whose data field holds one LiveStartSwitchData in addition to BaseResult's
 * fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class CanStartResult extends BaseResult {

	public LiveStartSwitchData data;
}
