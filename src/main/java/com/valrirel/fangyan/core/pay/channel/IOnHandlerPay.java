/*
 * Callback contract through which a PayChannel reports when a payment starts and when it ends,
 * with a numeric result code and an optional result map.
 */
package com.valrirel.fangyan.core.pay.channel;

import android.app.Activity;

import java.util.Map;

/**
 * 订单接口回调
 */
public interface IOnHandlerPay {

    public void onHandlerPayBegin(Activity activity, int businessType, Object eventTag);

    public void onHandlerPayFinish(Activity activity, int businessType, int code, Object eventTag, Map<String, String> result) ;

}
