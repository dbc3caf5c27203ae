/*
 * Response wrapper pairing the shared result status with a UserRichInfo payload.
 */
package com.valrirel.fangyan.act.model.account;

public class UserRichInfoResult extends BaseResult {
    public UserRichInfo data;
}
