/*
 * Builds the PayChannel for a numeric payment type and passes the same number into the channel as
 * its payType.
 */
package com.valrirel.fangyan.core.pay.channel;

import com.valrirel.fangyan.core.pay.channel.alipay.AlipayPayChannel;
import com.valrirel.fangyan.core.pay.channel.weixin.WxPayChannel;

public class PayChannelFactory {


    public static PayChannel getPayChannel(int type,IOnHandlerPay pay)
    {
        PayChannel iPayChannel=null;
        switch (type) {
            case 1:
                iPayChannel = new AlipayPayChannel(1,pay);
                break;
            case 2:
                iPayChannel = new WxPayChannel(2,pay);
                break;
            default:
                break;
        }
        // Type 1 gives AlipayPayChannel and type 2 gives WxPayChannel. Any other type yields null,
        // so callers must check the result before calling pay.
        return iPayChannel;
    }
}
