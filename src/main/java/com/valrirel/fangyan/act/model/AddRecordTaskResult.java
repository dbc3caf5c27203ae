/*
 * Response wrapper whose data field holds one RecordTask in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 添加录播招募结果
 */
public class AddRecordTaskResult extends BaseResult {
	
	public RecordTask data;
	
}
