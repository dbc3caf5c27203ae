/*
 * Starts one payment at a time. pay rejects a non-positive amount or a payment already running,
 * marks the manager busy, and runs the channel that PayChannelFactory picks for the type on a
 * thread-pool worker. The channel reports back through HandlerPay, which forwards begin and finish
 * to the OnPayListener given to setPayListener. That listener must be in place before the channel
 * reports, or nothing is forwarded.
 */
package com.valrirel.fangyan.core.pay;

import android.app.Activity;
import android.os.Looper;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.valrirel.fangyan.core.pay.channel.IOnHandlerPay;
import com.valrirel.fangyan.core.pay.channel.PayChannel;
import com.valrirel.fangyan.core.pay.channel.PayChannelFactory;

import java.util.Map;

public class PayManager {
	public static final int BUSINESS_TYPE_NORMAL = 0;
	public static final int BUSINESS_TYPE_VIP = 1;

	/**
	 * These match the PayKeyConstants values; HandlerPay compares against PAY_TYPE_WX.
	 */
	public static final int PAY_TYPE_ALIPAY = PayKeyConstants.PAY_TYPE_ALIPAY;
	public static final int PAY_TYPE_WX = PayKeyConstants.PAY_TYPE_WX;

	public static final String TAG = "PayManager";

	private OnPayListener mPayListener;

	public String mCallBackData;

	public void setPayListener(OnPayListener listener) {
		mPayListener = listener;
	}

	/**
	 * Set on the calling thread and cleared on the worker, hence volatile. Together with the
	 * synchronized pay method, it lets no second payment start until the worker has finished.
	 */
	private volatile boolean mIsPaying;

	private PayChannel mCurrentPaychannel;

	public synchronized boolean pay(final Activity activity, final String hwId,
			final int payType, final double payAmount) {
		// Zero is rejected as well as negative amounts, and false is returned without touching the
		// busy flag.
		if (payAmount <= 0.0) {
			Log.e(TAG, "传入的支付金额 为负数 ：" + payAmount);
			return false;
		}
		if (mIsPaying) {
			Log.e(TAG, "mIsPaying -------" + mIsPaying);
			return false;
		}

		Log.v(TAG, "【Pay Start】" + "submitOrder 开始支付");
		mIsPaying = true;
		ThreadPoolProxy.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				// A pool thread may have no Looper, so one is prepared before the channel runs on
				// this thread.
				Looper myLooper = Looper.myLooper();
				if (myLooper == null) {
					Looper.prepare();
				}
				HandlerPay handlerPay = new HandlerPay();
				// The busy flag is cleared only after the channel's pay call returns on this
				// worker.
				PayChannelFactory.getPayChannel(payType, handlerPay)
						.pay(activity, hwId, payType, payAmount);
				// 支付流程完结
				mIsPaying = false;
				Log.v(TAG, "【Pay End】 订单支付结束");
			}
		});

		return true;
	}

	class HandlerPay implements IOnHandlerPay {

		@Override
		public void onHandlerPayFinish(Activity paySource, int payType,
				int resultCode, Object attach, Map<String, String> params) {
			Log.v(TAG, "onHandlerPayFinish payType: " + payType + " - resultCode:" + resultCode);
			if (mPayListener != null) {
				String resultMsg = ResultCodeHelper.getMsg(paySource,
						resultCode, null);
				// A successful PAY_TYPE_WX payment reports an empty message; every other result
				// carries the text that ResultCodeHelper.getMsg returns for the code.
				if (payType == PAY_TYPE_WX
						&& resultCode == PayKeyConstants.PAY_CODE_SUC) {
					resultMsg = "";
				}
				mPayListener.onPayFinish(payType, resultMsg);

			}
		}

		@Override
		public void onHandlerPayBegin(Activity paySource, int payType,
				Object attach) {
			if (mPayListener != null) {
				mPayListener.onPayBegin();
			}
		}

	}
}
