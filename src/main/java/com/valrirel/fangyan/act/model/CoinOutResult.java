package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * coin out result data
 */
public class CoinOutResult extends BaseResult {
	/**
	 * This payload's toString prints income, expend, balance and freeze.
	 */
	public CoinOut data;
}
