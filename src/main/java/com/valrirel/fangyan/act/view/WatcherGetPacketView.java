/*
 * A red-packet opening panel. Tapping the open button hides the button, shows the looping
 * animation panel and sends the open request for redPacket.token. The response callback sets
 * getSuc and stopAni, then showDetail replaces the animation panel with the result panel. The
 * animation loops by re-posting SHOW_ANIMATION after each full cycle until stopAni is set.
 * setRedPacket must be called before the open button is tapped, because the request reads
 * redPacket.token; the lucky-ranking tap only reaches redListener when one has been set.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.GetRedPacketDialog;
import com.valrirel.fangyan.act.model.redPacket.OpenRedPacketResult;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import java.util.Map;

public class WatcherGetPacketView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * 随机红包view
	 */
	ViewGroup layout_random; // 摇钱树
	/**
	 * 红包拆开显示结果的view
	 */
	ViewGroup layout_result; // 红包摇中的钱数显示

	ImageView ivRandom;

	ImageButton btnOpen; // 开红包按钮

	TextView tvMoney;// 数额

	TextView tvSaveAccount; // 存进账户

	TextView tvSeeLucky; // 手气排行榜

	TextView tvYuan;

	AnimationDrawable drawable;
	Context mContext;

	/**
	 * True only when the response is an OpenRedPacketResult whose ok flag is set; showDetail reads
	 * it to choose between the amount and the failure text.
	 */
	boolean getSuc = false; // 抢红包的结果
	/**
	 * Set by the response callback; startAnimation checks it so that no further animation cycle is
	 * scheduled once the result has arrived.
	 */
	boolean stopAni = false;
	/**
	 * Summed once, on the first startAnimation, because drawable is non-null afterwards; for
	 * example 8 frames of 100 ms give 800 ms, the delay before the next cycle.
	 */
	int anmiTime; //动画执行时间，帧数*每帧的时间

	final int SHOW_ANIMATION = 0x2112;

	OpenRedPacketResult openResult;

	GetRedPacketDialog.IRedPacketListener redListener;
	InNewRedPacket redPacket;

	public WatcherGetPacketView(Context context) {
		super(context);
		mContext = context;
	}

	public WatcherGetPacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WatcherGetPacketView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		btnOpen = (ImageButton) findViewById(R.id.ib_openPkt);
		btnOpen.setOnClickListener(this);

		layout_random = (ViewGroup) findViewById(R.id.layout_random);
		ivRandom = (ImageView) findViewById(R.id.iv_radomMoney);

		layout_result = (ViewGroup) findViewById(R.id.layout_result);

		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvSaveAccount = (TextView) findViewById(R.id.tv_saveAccount);
		tvSeeLucky = (TextView) findViewById(R.id.tv_seeLucky);
		tvSeeLucky.setOnClickListener(this);
		tvYuan = (TextView) findViewById(R.id.tv_yuan);
		tvSeeLucky.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_openPkt:
			startRandomAnimation();
			break;
		case R.id.tv_seeLucky: {
			if (redListener != null) {
				redListener.seeLucky();
			}
			break;
		}
		}
	}
	
	/**
	 * Each SHOW_ANIMATION message replays one animation cycle; showDetail removes pending ones to
	 * end the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SHOW_ANIMATION:
				startAnimation();
				break;
			}
		}
	};

	/**
	 * The image's drawable must be an AnimationDrawable or the cast throws. It is called first
	 * from startRandomAnimation, which guarantees drawable is set before showDetail uses it.
	 * stop() comes before start() because AnimationDrawable.start() does nothing while the
	 * animation is already running, so this replays it from the first frame.
	 */
	private void startAnimation() {
		if(drawable==null){
			drawable = (AnimationDrawable) ivRandom.getDrawable();
			int frames = drawable.getNumberOfFrames();
			for(int i=0;i<frames;i++){
				anmiTime+=drawable.getDuration(i);
			}
		}
		Log.i("TAG", "anmiTimeXXXXXXXX:" + anmiTime);
		drawable.stop();
		if (!stopAni) {
			drawable.start();
			handler.sendEmptyMessageDelayed(SHOW_ANIMATION, anmiTime);
		}
	}

	private void startRandomAnimation() {
		stopAni = false;
		btnOpen.setVisibility(GONE);
		layout_random.setVisibility(VISIBLE);

		startAnimation();

		// Reset before the request so that a result from an earlier open cannot count as success
		// for this one.
		getSuc = false; // 刚开始假定为抢的不成功

		RedPacketApi.openRedPacket(new OnRequestListener() {
			@Override
			public void onResponse(String method, int statusCode,
					Object response, int errCode, RequestParams request,
					Map<String, String> header) {
				// 异常时
				if (response == null || !(response instanceof OpenRedPacketResult)) {
					getSuc = false;
				} else {
					// Kept in the field, because showDetail reads the amount from openResult
					// rather than from its parameter.
					openResult = (OpenRedPacketResult) response;
					if (openResult.ok) {
						getSuc = true;
					}
				}

				// Set before showDetail, so that a SHOW_ANIMATION already being handled does not
				// schedule another cycle.
				stopAni = true;
				// The field is passed rather than response, so it is null only when no valid
				// result has ever been stored.
				showDetail(openResult);
			}
		}, mContext, redPacket.token);
	}

	/**
	 * On success it shows the amount and the saved-to-account text. On failure with a result
	 * object it shows that object's reason, for example when ok is false. With no result at all it
	 * shows the open-error text and hides the ranking link.
	 */
	private void showDetail(OpenRedPacketResult result) {
		Log.i("TAG", "showDetailXXXXXXXXXXXx");
		drawable.stop();
		handler.removeMessages(SHOW_ANIMATION);
		layout_random.setVisibility(GONE);
		layout_result.setVisibility(VISIBLE);
		if (getSuc) {
			tvYuan.setVisibility(VISIBLE);
			tvMoney.setText(openResult.data.money); // 显示数额
			tvSaveAccount.setText(mContext.getString(R.string.saved_account)); // 显示已存进账户
		} else {
			tvYuan.setVisibility(GONE);
			tvMoney.setText(mContext.getString(R.string.bad_lucky));
			if (result != null) {
				tvSaveAccount.setText(result.reason);
			} else {
				tvSaveAccount.setText(mContext.getString(R.string.open_error));
				tvSeeLucky.setVisibility(GONE);
			}

		}
	}

	public void setRedPacket(InNewRedPacket redPacket) {
		this.redPacket = redPacket;
	}

	public void setRedListener(GetRedPacketDialog.IRedPacketListener redListener) {
		this.redListener = redListener;
	}
}
