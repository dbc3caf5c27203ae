/*
 * Response wrapper whose data field holds a list of Category entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class CategoryResult extends BaseResult {
	public List<Category> data;
}
