/*
 * Shows a splash advertisement image with a circular progress bar, then opens the main screen. On
 * creation it reads the target type, data and H5 URL from the "SP_GUIDE" preferences and reports a
 * "StartupLog" action "0". There are three ways out: tapping the image, tapping the bar, or the
 * bar's animEnd callback. Each way stops the bar's animation, starts MainActivity and finishes
 * this activity. Only a tap on the image may also open a task detail or web page above
 * MainActivity, as decided by the stored values.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.CircleProgressBar;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.player.AdClickCount;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.StatisticsApi;

import java.io.Serializable;

public class AdvActivity extends BaseActivity implements View.OnClickListener, CircleProgressBar.CircleProgressListener {
	
	/**
	 * Intent extra key for the value handed to BitmapUtils to load the splash image.
	 */
	public static final String ADV_IMG_URL = "imgUrl";
	private ImageView mIvSplashBg;
	private CircleProgressBar mCircleBar;
	private String mData;
	private String mType;
	private String mUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		setContentView(R.layout.activity_adv);
		initView();
		initData();
		initListener();
	}
	private void initView() {
		mIvSplashBg = (ImageView) findViewById(R.id.iv_splash_bg);
		mCircleBar = (CircleProgressBar) findViewById(R.id.cp_bar);
	}
	private void initData() {
		SPUtils sp = new SPUtils("SP_GUIDE", this);
		// Empty-string defaults make a missing entry fail both target checks in onClick, so a tap
		// then opens only MainActivity.
		mData = (String) sp.get("KEY_WELCOME_DATA_URL", "");
		mType = (String) sp.get("KEY_WELCOME_TYPE_URL", "");
		mUrl = (String) sp.get("KEY_WELCOME_H5_URL", "");
		StatisticsApi.reportAction(null,this,mData,mType,"0","StartupLog");
		String advImgUrl = getIntent().getStringExtra(ADV_IMG_URL);
		// Falls back to the bundled layer-list drawable when BitmapUtils reports the image is not
		// complete.
		if (BitmapUtils.imgIsComplete(advImgUrl)) {
			Bitmap bitmap = BitmapUtils.getBitmap(advImgUrl);
			mIvSplashBg.setImageBitmap(bitmap);
		} else {
			mIvSplashBg.setImageResource(R.drawable.layer_list_splash);
		}
	}

	private void initListener() {
		mIvSplashBg.setOnClickListener(this);
		mCircleBar.setOnClickListener(this);
		mCircleBar.setProgressListener(this);
		// The animation starts from the bar's message queue 100 ms later, not directly inside
		// onCreate.
		mCircleBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCircleBar.animate(3000, null);
			}
		}, 100L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_splash_bg:
			mCircleBar.stopAnimate();
			Intent intent1 = new Intent(AdvActivity.this, MainActivity.class);
			Intent intent2 = null;
			// A type of "task" with numeric data "42" opens the task detail with ACTION_TASKID 42
			// and reports action "1". A type of "rank" with a non-empty H5 URL opens the web view.
			// Anything else opens only MainActivity.
			if ("task".equals(mType)
					&& StringUtils.isNumber(mData)) {
				intent2 = new Intent(this, PrizeTaskDetailsActivity.class);
				intent2.putExtra("ACTION_TASKID",
						Integer.valueOf(mData));
				AdClickCount.welcomeClick(this);
				StatisticsApi.reportAction(null,this,mData,mType,"1","StartupLog");
			} else if ("rank".equals(mType)
					&& !StringUtils.isEmpty(mUrl)) {
				intent2 = new Intent(this, CommonWebViewActivity.class);
				intent2.putExtra("action_title", "");
				intent2.putExtra("action_url", mUrl);
			}
			// startActivities stacks the intents in order, so the detail screen sits on top of
			// MainActivity and Back returns to main.
			startActivities(intent2 != null ? new Intent[] { intent1, intent2 }
					: new Intent[] { intent1 });
			finish();
			break;
		case R.id.cp_bar:
			mCircleBar.stopAnimate();
			enterToMain();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void animEnd() {
		mCircleBar.stopAnimate();
		enterToMain();
	}
	
	/**
	 * Carries NOTIFY_TYPE and notifyData over from the launching intent when it has extras. getInt
	 * yields 0 when that key is absent.
	 */
	private void enterToMain() {
		Intent main = new Intent(this, MainActivity.class);
		if(getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			int notifyType = bundle.getInt("NOTIFY_TYPE");
			Serializable notifyData = bundle.getSerializable("notifyData");
			main.putExtra("NOTIFY_TYPE", notifyType);
			main.putExtra("notifyData", notifyData);
		}
		startActivity(main);
		finish();
	}

}
