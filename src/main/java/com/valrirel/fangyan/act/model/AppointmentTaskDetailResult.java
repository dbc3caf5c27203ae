/*
 * Response wrapper whose data field holds one AppointmentTaskDetail in addition to BaseResult's
 * fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AppointmentTaskDetailResult extends BaseResult {
	public AppointmentTaskDetail data;
}
