package com.valrirel.fangyan.service.msg.body;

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
		return 772;
	}

	/**
	 * Only amount and total are checked; income may be negative. NaN fails both comparisons, so a
	 * NaN amount or total returns false.
	 */
	public boolean check() {
		return amount >= 0 && total >= 0;
	}

}
