/*
 * Response wrapper pairing the shared result status with a CheckInfo payload.
 */
package com.valrirel.fangyan.act.model.account;

public class CheckInfoResult extends BaseResult {
    public CheckInfo data;
}
