/*
 * Response wrapper whose data field holds one VersionInfo in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class CheckUpdateResult extends BaseResult {

	public VersionInfo data;
}
