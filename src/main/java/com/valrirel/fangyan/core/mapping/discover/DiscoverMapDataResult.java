package com.valrirel.fangyan.core.mapping.discover;

import java.util.List;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * data holds one DiscoverMapData per entry of the answer.
 */
public class DiscoverMapDataResult extends BaseResult {

	public List<DiscoverMapData> data;
}
