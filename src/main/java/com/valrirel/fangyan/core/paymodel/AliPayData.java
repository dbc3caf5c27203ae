package com.valrirel.fangyan.core.paymodel;

/**
 * Alipay order parameters as sent by the server. All values are strings, including total_fee.
 */
public class AliPayData {

    public String partner;          //商户号
    public String seller_id;        //卖家ID
    public String out_trade_no;     //订单ID(商户)
    public String subject;          //订单名称
    public String body;             //订单描述
    public String total_fee;        //总价
    public String notify_url;       //通知URL
    public String service;          //接口类型
    public String payment_type;     //支付类型
    public String _input_charset_;  //编码
    public String sign_type;        //签名方式
    public String sign;             //签名

}
