/*
 * Response wrapper whose data field holds one AmVodTaskDetail in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 录播任务详情返回data
 * 【自动回播】返回数据
 */
public class AmVodTaskDetailResult extends BaseResult {
	public AmVodTaskDetail data;
}
