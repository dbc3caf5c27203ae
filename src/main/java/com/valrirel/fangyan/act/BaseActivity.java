/*
 * Common base for the app's screens. It registers each instance with FangYanApplication on create,
 * resume and destroy, and reports resume and pause to the Umeng analytics agent. It forwards
 * activity results to SnsUtil. While the screen is resumed it listens for the ACTION_LOGOUT
 * broadcast and answers it with a dialog that leads to login. Subclasses that override these
 * lifecycle methods must call super, or the registration and the receiver are skipped.
 */
package com.valrirel.fangyan.act;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.activity.MainService;
import com.valrirel.fangyan.activity.account.LoginActivity;
import com.valrirel.fangyan.activity.sns.SnsUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * True only between onResume and onPause, so subclasses can check whether the screen is in
	 * front.
	 */
	protected boolean mActivityResumed;

	public static final int LAYOUT_ID_ROOT = R.id.frame_root;
	public static final int LAYOUT_ID_CONTENT = R.id.frame_content;

	private SPUtils mSPUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FangYanApplication.addActivity(this);
		// Preferences file "setting"; the logout receiver uses it to reset the KEY_LOGOUT flag.
		mSPUtils = new SPUtils("setting", this);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityResumed = true;
		MobclickAgent.onResume(this);
		FangYanApplication.resumeActivity(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_LOGOUT");
		// The receiver is registered on every resume and unregistered on every pause. Only the
		// screen in front reacts to a logout broadcast, and no screen holds two registrations.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityResumed = false;
		MobclickAgent.onPause(this);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FangYanApplication.removeActivity(this);

	}

	/**
	 * On ACTION_LOGOUT it shows the text from EXTRA_LOGOUT_MES, then sets both
	 * MainService.loggedOutByKick and the stored KEY_LOGOUT flag to false.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_LOGOUT".equals(action)) {
				String showMsg = intent.getStringExtra("EXTRA_LOGOUT_MES");
				showLogoutDialog(showMsg);
				MainService.loggedOutByKick = false;
				mSPUtils.put("KEY_LOGOUT", false);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SnsUtil.activityResult(this, requestCode, resultCode, data);
	}

	/**
	 * A script page asks to go back, handing on its data. The base screen does nothing with it;
	 * screens that keep pages in fragments override it.
	 */
	public void goBack(String data) {
	}

	/**
	 * @return true when a fragment of this screen took the back press; the base screen keeps none.
	 */
	protected boolean onBackFragment() {
		return false;
	}

	protected void showLogoutDialog(String message) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		final Context ctx = this;
		new ConfirmDialog(this, false).setButtonVisible(false, true).setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok).setTitleText(message)
				.setButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener does not check which button was tapped. Any screen other
						// than MainActivity is closed, and then the login screen is started.
						if (!(((Activity) ctx) instanceof MainActivity)) {
							((Activity) ctx).finish();
						}
						LoginActivity.start((Activity) ctx);
					}
				}).show();
	}

}
