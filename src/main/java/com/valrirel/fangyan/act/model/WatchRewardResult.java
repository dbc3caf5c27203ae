/*
 * Response model that extends BaseResult; its data carries one WatchReward.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class WatchRewardResult extends BaseResult {
    public WatchReward data;


}
