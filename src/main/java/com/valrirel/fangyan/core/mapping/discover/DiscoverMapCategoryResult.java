package com.valrirel.fangyan.core.mapping.discover;

import java.util.List;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * data holds one DiscoverMapCategory per entry of the answer.
 */
public class DiscoverMapCategoryResult extends BaseResult {

	public List<DiscoverMapCategory> data;
}
