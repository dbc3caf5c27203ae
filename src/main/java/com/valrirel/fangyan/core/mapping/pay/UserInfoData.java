/*
 * Holds a user's profile and account figures. Money amounts and rank are floats, fans and focus
 * are int counts, and new_fans is a boolean.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class UserInfoData {

	public float total_amount;
	public String nick;
	public String avatar;
	public String signature;
	public String user_id;

	public float freeze_amount;
	public float today_income;
	public float income;
	public float expend;

	public float rank;
	public int fans;
	public int focus;
	public String auth_status;
	public boolean new_fans;


	/**
	 * Lists the fields in alphabetical order after the text UserInfoDataResult; new_fans is the
	 * one field left out.
	 */
	@Override
	public String toString() {
		return "UserInfoDataResult auth_status : " + auth_status + " avatar: " + avatar
				+ "  expend : " + expend + "  fans : " + fans + " focus : " + focus
				+ " freeze_amount : " + freeze_amount + " income: " + income + "  nick : "
				+ nick
				+ "  rank : " + rank + " signature : " + signature + " today_income : "
				+ today_income
				+ " total_amount : " + total_amount + " user_id : " + user_id;
	}
}
