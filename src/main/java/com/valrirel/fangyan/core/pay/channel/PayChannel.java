/*
 * Base for payment channels. A subclass implements pay and calls handlerPayBegin and then
 * handlerPayFinish around its work. Those two methods forward to the IOnHandlerPay given at
 * construction, together with the current eventTag. eventTag and businessType are plain settable
 * fields, so setEventTag has to be called before pay for the tag to reach the callbacks.
 */
package com.valrirel.fangyan.core.pay.channel;

import android.app.Activity;

import java.util.Map;

/**
 * 统一支付
 */
public abstract class PayChannel {


    protected static final String TAG="IPayChannel";

    /**
     * May be null, in which case both begin and finish reports are skipped silently.
     */
    private IOnHandlerPay mHandlerPay;

    protected Object eventTag;

    private   int businessType;//功能业务类别

    protected  int payType;


    public PayChannel(int payType,IOnHandlerPay ipay)
    {
        this.payType=payType;
        mHandlerPay=ipay;
    }

    /**
     * 支付
     * @param act
     * @param payOrderAmount 订单金额
     */
    public abstract void pay(Activity act,String orderNo,int appId,double payOrderAmount);


    public Object getEventTag() {
        return eventTag;
    }

    public void setEventTag(Object eventTag) {
        this.eventTag = eventTag;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    protected void handlerPayBegin(Activity act,int appId) {
        if(mHandlerPay!=null){
            mHandlerPay.onHandlerPayBegin(act, appId, eventTag);
        }
    }

    /**
     * Finishes without a result map; the listener receives null for result.
     */
    protected void handlerPayFinish(Activity act,int appId,int code) {
        handlerPayFinish(act, appId, code,null);
    }

    protected void handlerPayFinish(Activity act,int appId,int code,Map<String, String> result) {
        if(mHandlerPay!=null){
            mHandlerPay.onHandlerPayFinish(act, appId, code, eventTag,result);
        }
    }



}
