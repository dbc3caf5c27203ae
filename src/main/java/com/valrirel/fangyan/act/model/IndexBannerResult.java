/*
 * Response wrapper whose data field holds a list of IndexBanner entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

/**
 * 首页广告栏数据
 */
public class IndexBannerResult extends BaseResult {
    public List<IndexBanner> data;
}
