package com.valrirel.fangyan.core.mapping.discover;

import java.util.List;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * data holds one DiscoverMapCountData per entry of the answer.
 */
public class DiscoverMapCountDataResult extends BaseResult {

	public List<DiscoverMapCountData> data;
}
