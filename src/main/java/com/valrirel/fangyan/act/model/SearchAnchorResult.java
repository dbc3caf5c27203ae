/*
 * Extends BaseResult with a data field holding a list of SearchAnchor hits.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class SearchAnchorResult extends BaseResult {
    public List<SearchAnchor> data;
}
