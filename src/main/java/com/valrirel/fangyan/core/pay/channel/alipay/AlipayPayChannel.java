/*
 * Pays an order through the Alipay SDK. pay reports the start and asks OtherApi.createPayOrder for
 * order data, which it parses into AliPayDataResult and hands, serialized, to PayTask. It then
 * reports the finish with one code: 1304 when the reply does not parse, a
 * ResultCodeHelper.getErrorCode code when the backend rejects the order, the converted SDK status
 * otherwise, and 1001 on any exception. getAlipayResultCode extracts the resultStatus number from
 * the SDK reply, and convertAlipayCode maps it onto the codes that ResultCodeHelper.getMsg turns
 * into messages.
 */
package com.valrirel.fangyan.core.pay.channel.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.JsonParser;
import com.alipay.sdk.app.PayTask;
import com.valrirel.fangyan.core.pay.ResultCodeHelper;
import com.valrirel.fangyan.core.pay.channel.IOnHandlerPay;
import com.valrirel.fangyan.core.pay.channel.PayChannel;
import com.valrirel.fangyan.core.paymodel.AliPayDataResult;
import com.valrirel.fangyan.core.util.BeanOjectUtil;
import com.valrirel.fangyan.http.OtherApi;

public class AlipayPayChannel extends PayChannel {

    public AlipayPayChannel(int payType,IOnHandlerPay ipay) {
        super(payType, ipay);
    }


    @Override
    public void pay(final Activity act, String orderNo,int appId,double money) {
        if(money<=0){
            handlerPayBegin(act, appId);
            return;
        }
        handlerPayBegin(act, appId);
        try{
            Log.v(TAG,"开始支付");
            String orderSting= OtherApi.createPayOrder(orderNo,appId,money);
            AliPayDataResult aliPayDataResult=(AliPayDataResult) new JsonParser(AliPayDataResult.class).parseData(orderSting);
            // A null parse result counts as failure to create the order and finishes with 1304,
            // which getMsg shows as pay_err_add_order.
            if(aliPayDataResult==null){
                handlerPayFinish(act, appId, 1304);
                return;
            }
            // A failed response stops here. Its reason goes through getErrorCode, so an
            // unrecognised or missing reason becomes 1001.
            if(!aliPayDataResult.ok){
                handlerPayFinish(act, appId, ResultCodeHelper.getErrorCode(aliPayDataResult.reason));
                return;
            }
            PayTask alipay = new PayTask(act);
            // 调用支付接口，获取支付结果
            String result = alipay.a(BeanOjectUtil.beanObject2String(aliPayDataResult.data));
            // A reply without a parsable resultStatus gives -1, which convertAlipayCode turns into
            // 1001.
            handlerPayFinish(act, appId, convertAlipayCode(getAlipayResultCode(result)));
            Log.v(TAG," aliPay- result:"+result);
        }catch (Exception e){
            // Any exception from the backend call, the parsing or the SDK lands here. The toast is
            // posted through runOnUiThread so it can be shown whichever thread pay runs on. The
            // listener still receives a finish callback, with 1001.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act,"支付未成功，无法调启支付宝服务",Toast.LENGTH_SHORT).show();
                }
            });
            handlerPayFinish(act,appId, 1001);
        }

    }

    /**
     * 获取支付结果代码
     */
    private int getAlipayResultCode(String payResult) {
        // Stays -1 for a null reply and whenever extraction or parsing fails, so convertAlipayCode
        // maps that case to 1001.
        int alipayCode = -1;

        if (payResult != null) {
            try {
                // For "resultStatus={9000};memo={}", start is 0, the marker is 14 characters long,
                // realBegin is 14, and realEnd finds the next "}" at 18, so substring gives
                // "9000", parsed to 9000. Without the marker, start is -1 and the scan begins at
                // 13. A bad substring or non-numeric status then throws and is caught below,
                // leaving -1.
                int start = payResult.indexOf("resultStatus={");
                int startCount = "resultStatus={".length();
                int realBegin = start + startCount;
                int realEnd = payResult.indexOf("}", realBegin);

                String status = payResult.substring(realBegin, realEnd);
                if (status != null) {
                    alipayCode = Integer.parseInt(status);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return alipayCode;
    }

    /**
     * 转换支付结果代码
     */
    private int convertAlipayCode(int alipayCode) {
        // Statuses not listed, including -1, stay 1001 (pay_msg_fail). Only 9000 maps to the
        // success code 1000. For example, 6001 → 1010 → pay_err_user_cancer_operate.
        int code = 1001;

        switch (alipayCode) {
            case 9000:
                code = 1000;
                break;
            case 4000:
                code = 1012;
                break;
            case 4001:
                code = 1003;
                break;
            case 4003:
                code = 1004;
                break;
            case 4004:
                code = 1005;
                break;
            case 4005:
                code = 1006;
                break;
            case 4006:
                code = 1007;
                break;
            case 4010:
                code = 1008;
                break;
            case 6000:
                code = 1009;
                break;
            case 6001:
                code = 1010;
                break;
            case 6002:
                code = 1011;
                break;
        }

        return code;
    }


}
