package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.mapping.account.BaseResult;

/**
 * Response wrapper carrying one WatchReward as its data payload.
 */
public class WatchRewardResult extends BaseResult {
    public WatchReward data;


}
