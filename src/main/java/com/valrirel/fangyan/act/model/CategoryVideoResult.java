/*
 * Response wrapper whose data field holds a list of CategoryVideo entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class CategoryVideoResult extends BaseResult {
	
	public List<CategoryVideo> data;

}
