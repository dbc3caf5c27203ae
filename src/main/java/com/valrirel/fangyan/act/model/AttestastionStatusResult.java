/*
 * Response wrapper whose data field holds one AttestastionStatus in addition to BaseResult's
 * fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 认证状态/申请认证返回数据
 */
public class AttestastionStatusResult extends BaseResult {
	public AttestastionStatus data;

}
