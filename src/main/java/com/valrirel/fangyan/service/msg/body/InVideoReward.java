/*
 * Carries amount, total and income as floats; check accepts the body only when amount and total
 * are non-negative, so amount 0 with total 5 passes, and income is not tested.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 直播间打赏通知
 * message = 772
 */
public class InVideoReward extends RoomBody {
	
	public float amount;
	public float total;
	public float income;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_VIDEO_REWARD;
	}

	public boolean check() {
		return amount >= 0 && total >= 0;
	}

}
