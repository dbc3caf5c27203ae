/*
 * Response wrapper whose data field holds one AttestationURL in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 申请认证url结果
 */
public class AttestationURLResult extends BaseResult {
	public AttestationURL data;
}
