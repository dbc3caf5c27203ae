/*
 * Response wrapper pairing the shared result status with a WatchLivingRPAmount count.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class WatchLivingRPAmountResult extends BaseResult {
    public WatchLivingRPAmount data;
}
