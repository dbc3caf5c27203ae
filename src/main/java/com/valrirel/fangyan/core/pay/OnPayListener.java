package com.valrirel.fangyan.core.pay;

/**
 * PayManager calls these from its pay channel's result handler.
 */
public interface OnPayListener {

	/**
	 * 开始支付
	 */
	public void onPayBegin();

	/**
	 * 支付完成
	 * 
	 * @param payChannel
	 * @param msg
	 */
	public void onPayFinish(int payChannel, String msg);

}
