/*
 * Holds an AliPay payment request's parameters as public Strings. The amount is kept as text in
 * total_fee, and sign goes with sign_type.
 */
package com.valrirel.fangyan.core.mapping.pay;

public class AliPayData {

	public String _input_charset_;
	public String notify_url;
	public String partner;
	public String payment_type;
	public String seller_id;
	public String service;
	public String subject;
	public String total_fee;
	public String body;
	public String out_trade_no;
	public String sign;
	public String sign_type;
}
