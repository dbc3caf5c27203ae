/*
 * Response wrapper whose data field holds a list of IOVideoComment entries in addition to
 * BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;

import java.util.List;

public class BarrListResult extends BaseResult {
	public List<IOVideoComment> data;
}
