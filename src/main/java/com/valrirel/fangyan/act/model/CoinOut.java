package com.valrirel.fangyan.act.model;

/**
 * get coin out response
 */
public class CoinOut {
	/**
	 * balance is income minus expend; float values may show rounding.
	 */
	public float balance; // 余额=收入-支出
	public float expend; // 支出总额（包括未提现的）
	public float freeze; // 提现中的金额，未支出成功
	public float income; // 总收入

	@Override
	public String toString() {
		return "CoinOut:{income:" + income + ",expend:" + expend + ",balance:" + balance + ",freeze:" + freeze + "}";
	}
}
