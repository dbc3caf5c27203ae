/*
 * Starts a WeChat payment. It asks the server for a signed prepay order through
 * OtherApi.createPayOrder, parses the reply into a WxPayDataResult, copies the order fields into a
 * PayReq and hands that to the WeChat SDK. For a positive amount the attempt opens with
 * handlerPayBegin and ends with handlerPayFinish carrying a result code. An error thrown by the
 * network, parse or SDK steps becomes a toast and code 1001. The IWXAPI instance is created on the
 * first payment and kept for later ones.
 */
package com.valrirel.fangyan.core.pay.channel.weixin;

import android.app.Activity;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.JsonParser;
import com.valrirel.fangyan.core.pay.ResultCodeHelper;
import com.valrirel.fangyan.core.pay.channel.IOnHandlerPay;
import com.valrirel.fangyan.core.pay.channel.PayChannel;
import com.valrirel.fangyan.core.paymodel.WxPayDataResult;
import com.valrirel.fangyan.http.OtherApi;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayChannel extends PayChannel {

    /**
     * Created lazily from the first paying activity and reused by every later pay call on this
     * channel instance.
     */
    private IWXAPI mIWXApi = null;

    /**
     * Passes the pay type and the result handler to PayChannel, which owns the begin and finish
     * callbacks used below.
     */
    public WxPayChannel(int payType, IOnHandlerPay IOnHandlerPay) {
        super(payType, IOnHandlerPay);
    }

    /**
     * The order request and parsing run on the calling thread. The only result reported here is
     * whether the request reached WeChat; for example, sendReq returning true finishes with 1000.
     */
    @Override
    public void pay(final Activity activity, String productid, final int order_type, double total_amount) {
        if (total_amount <= 0.0) {
            handlerPayBegin(activity, order_type);
        } else {
            // Begin is signalled before the network call, so the handler sees the start even when
            // order creation then throws.
            handlerPayBegin(activity, order_type);
            try {
                Log.v("IPayChannel", "开始支付");
                String data = OtherApi.createPayOrder(productid, order_type, total_amount);
                JsonParser parser = new JsonParser(WxPayDataResult.class);

                WxPayDataResult result = (WxPayDataResult) parser.parseData(data);
                // The reply must hold data and a sign before anything is sent. A null result, a
                // null data object or a null sign all finish with 1304.
                if (result == null || result.data == null || result.data.sign == null) {
                    handlerPayFinish(activity, order_type, 1304);// 获取订单信息出错
                    return;
                } else {
                    // A server-side failure that comes with a reason is mapped to a result code by
                    // ResultCodeHelper.getErrorCode, and the method stops there.
                    if (!result.ok) {
                        if (result.reason != null) {
                            handlerPayFinish(activity, order_type,
                                    ResultCodeHelper.getErrorCode(result.reason));
                            return;
                        }
                    }
                }
                PayReq payReq = new PayReq();
                // registerApp runs here with the appid of the first order that creates the API
                // object.
                if (mIWXApi == null) {
                    mIWXApi = WXAPIFactory.createWXAPI(activity, null);
                    mIWXApi.registerApp(result.data.appid);
                }
                // Each order field is copied into the SDK request one to one; packageValue fills
                // the request's package field.
                payReq.appId = result.data.appid;
                payReq.partnerId = result.data.partnerid;
                payReq.prepayId = result.data.prepayid;
                payReq.nonceStr = result.data.noncestr;
                payReq.timeStamp = result.data.timestamp;
                payReq.packageValue = result.data.packageValue;
                payReq.sign = result.data.sign;

                // Registers the appid of this order before sending, so the request is always sent
                // under the id the current order carries.
                mIWXApi.registerApp(payReq.appId);
                // The boolean only says whether the SDK accepted the request for handing to
                // WeChat, not how the payment ended.
                boolean sendReq = mIWXApi.sendReq(payReq);
                Log.v("IPayChannel", " WxPay- result:" + sendReq);
                handlerPayFinish(activity, order_type, sendReq ? 1000 : 1001);// 跳转支付界面
            } catch (Exception e) {
                // Toast must be shown on the UI thread, and pay may be running on any thread, so
                // it is posted through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "支付未成功，无法调启微信服务", Toast.LENGTH_SHORT).show();
                    }
                });
                handlerPayFinish(activity, order_type, 1001);
            }
        }
    }



    /**
     * Maps an Alipay status number to this app's result code through a fixed table. For example
     * 6001 gives 1010 and 9000 gives 1000. Any number not listed, such as 0, gives 1001.
     */
    private int convertAlipayCode(int code) {

        int finalCode = 0;
        switch (code) {
            case 9000:
                finalCode = 1000;
                break;
            case 4001:
                finalCode = 1003;
                break;
            case 4003:
                finalCode = 1004;
                break;
            case 4004:
                finalCode = 1005;
                break;
            case 4005:
                finalCode = 1006;
                break;
            case 4006:
                finalCode = 1007;
                break;
            case 4010:
                finalCode = 1008;
                break;
            case 6000:
                finalCode = 1009;
                break;
            case 6001:
                finalCode = 1010;
                break;
            case 6002:
                finalCode = 1011;
                break;
            default:
                finalCode = 1001;
                break;
        }
        return finalCode;
    }
}
