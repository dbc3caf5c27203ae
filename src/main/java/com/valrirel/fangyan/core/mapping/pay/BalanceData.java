/*
 * Holds a user's balance figures as floats, plus nick, user_id and avatar as Strings.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class BalanceData {

	public float total_amount;
	public float today_income;
	public float freeze_amount;
	public String nick;
	public String user_id;
	public String avatar;

	/**
	 * Lists every field, after the text BalanceDataResult, for readable output.
	 */
	@Override
	public String toString() {
		return "BalanceDataResult total_amount : " + total_amount + " today_income: "
				+ today_income + "  freeze_amount : " + freeze_amount + "  nick : " + nick
				+ " user_id : " + user_id + " avatar : " + avatar;
	}
}
