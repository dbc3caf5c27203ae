/*
 * Response wrapper pairing the shared result status with a WaitAppointmentAnchorData payload.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class WaitAppointmentAnchorResult extends BaseResult {
    public WaitAppointmentAnchorData data;
}
