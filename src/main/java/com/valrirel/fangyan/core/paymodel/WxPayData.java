/*
 * Signed prepay order returned by the server. WxPayChannel copies every field except mch_id into a
 * WeChat PayReq and rejects the order when sign is null.
 */
package com.valrirel.fangyan.core.paymodel;

public class WxPayData {

    public String appid;                //应用ID
    public String partnerid;            //商户号
    public String prepayid;             //预支付交易会话ID
    public String packageValue;             //扩展字段
    public String noncestr;             //随机字符串
    public String timestamp;            //时间戳
    public String sign;                 //签名
    public String mch_id;               //商户ID

}
