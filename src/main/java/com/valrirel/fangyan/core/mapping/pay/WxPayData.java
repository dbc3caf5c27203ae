/*
 * Holds the parameters of a WxPay payment request, all as public Strings, with timestamp kept as
 * text.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class WxPayData {

	public String appid;
	public String partnerid;
	public String noncestr;
	public String packageValue;
	public String prepayid;
	public String sign;
	public String timestamp;
	public String mch_id;

}
