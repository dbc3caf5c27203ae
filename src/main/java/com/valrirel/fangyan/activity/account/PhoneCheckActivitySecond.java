/*
 * Runs phone-number verification: the user types a number, asks for a code, then submits it, and a
 * successful check logs the user in. Both network calls go through AccountApi with the device UUID
 * and share one requestListener, which tells the replies apart by API name. The reply to a
 * successful check fills AppGlobalInfor.sUserAccount, saves it and connects IMMessage. Once
 * connected, the screen either finishes or opens QuickCreateUserActivity, whose return leads to
 * the main screen. An intent extra picks one of two layouts, and tapping the logo five times
 * toggles a stored network-mode flag.
 */
package com.valrirel.fangyan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.me.SettingActivity;
import com.valrirel.fangyan.act.model.account.CheckInfoResult;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.StringUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatsApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick switch dispatches every button by view id.
 */
public class PhoneCheckActivitySecond extends BaseFragmentActivity implements
		View.OnClickListener {
	private final String logTag = MainActivity.class.getSimpleName();
	private EditText phoneEdit;
	private EditText codeEdit;
	private Context context;
	/**
	 * Stays -1 when the intent has no extra; any value other than CHECK_MODEL_VMODEL gets the
	 * normal layout.
	 */
	private int checkModel = -1;
	private Button getCodeButton;
	private Button commitButton;
	private CodeTimer codeTimer;
	private SPUtils spUtils;
	private ImageView logoView;
	/**
	 * Owned by this activity: recycled before a reload in initViews and again in onDestroy.
	 */
	private Bitmap bgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		context = this.getApplicationContext();
		Bundle pramBundle = this.getIntent().getExtras();
		if (pramBundle != null) {
			checkModel = pramBundle.getInt(PhoneCheckActivitySecond.ACTION_CHECK_MODEL,
					-1);
			if (CHECK_MODEL_VMODEL == checkModel) {
			}
		}
		// initViews picks its layout from checkModel, so it must run after the extras are read.
		initViews();
		// Counts down 60 s and ticks each second; onTick shows whole seconds left, e.g. 45500 ms
		// left shows 45.
		codeTimer = new CodeTimer(60000, 1000);
		app = (FangYanApplication) getApplication();
		// refreshLogo reads spUtils, so spUtils must be created before that call.
		spUtils = new SPUtils("setting", this);
		refreshLogo();
	}

	private void initViews() {
		// This layout has back and setting buttons but no logo, so logoView stays null and
		// refreshLogo does nothing.
		if (CHECK_MODEL_VMODEL == checkModel) {
			setContentView(R.layout.user_phone_check_vmodel);
			this.findViewById(R.id.id_phone_check_back_bt).setOnClickListener(
					this);
			this.findViewById(R.id.id_phone_check_setting).setOnClickListener(
					this);
		} else {
			setContentView(R.layout.user_phone_check_fragment);
			if (bgBitmap != null) {
				bgBitmap.recycle();
			}
			bgBitmap = BitmapUtils.loadBitmapFromAssets(this,
					"assets://phone_check_bg.jpg");
			this.findViewById(R.id.root_phone_check).setBackground(
					new BitmapDrawable(bgBitmap));
			logoView = (ImageView) this.findViewById(R.id.im_logo);
			logoView.setOnClickListener(this);
		}
		// These views exist in both layouts and are looked up after either setContentView.
		getCodeButton = (Button) this
				.findViewById(R.id.id_phone_check_get_phone_check_code_bt);
		getCodeButton.setOnClickListener(this);
		this.findViewById(R.id.id_phone_check_phone_check_hint)
				.setOnClickListener(this);
		commitButton = (Button) this
				.findViewById(R.id.id_phone_check_phone_check_bt);
		commitButton.setOnClickListener(this);
		phoneEdit = (EditText) this
				.findViewById(R.id.id_phone_check_phone_number);
		codeEdit = (EditText) this.findViewById(R.id.id_phone_check_code);
		this.findViewById(R.id.id_jump_check).setOnClickListener(this);
	}

	/**
	 * Counts logo taps for toggleNetMode; it is reset after the toggle or by the delayed handler
	 * message.
	 */
	int clickCount = 0;

	private void refreshLogo() {
		// An int stored under KEY_CHANGE_NET, default 0; a value of 1 swaps in the alternate logo.
		int changeMode = (Integer) spUtils.get(
				"KEY_CHANGE_NET", 0);
		if (changeMode == 1 && logoView != null) {
			logoView.setBackgroundResource(R.drawable.phone_check_logo_nw);
		}
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard for both fields, since either one may hold focus when the screen
		// pauses.
		hideKeyboard(codeEdit);
		hideKeyboard(phoneEdit);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish calls from touching the button after destroy.
		codeTimer.cancel();
		// The view drops its drawable before the bitmap is recycled, so it no longer points at
		// recycled pixels.
		View view = this.findViewById(R.id.root_phone_check);
		if (view != null) {
			view.setBackground(null);
		}
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_phone_check_back_bt:
			finish();
			break;
		case R.id.id_phone_check_get_phone_check_code_bt:
			Log.i(logTag, "onClick");
			// An invalid number shows a toast and breaks out, so no request is sent and the timer
			// does not start.
			if (phoneEdit.getText() == null
					|| !StringUtil.isPhone(phoneEdit
							.getText().toString())) {
				Toast.makeText(context,
						getString(R.string.check_toast_not_phone),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Starting the timer first makes onTick set the button unclickable, which blocks
			// repeat requests until onFinish.
			codeTimer.start();
			getCodeButton.setBackgroundResource(R.drawable.btn_chek_code_no);
			requestCheckCode();
			codeEdit.setFocusable(true);
			codeEdit.setFocusableInTouchMode(true);
			codeEdit.requestFocus();
			if (CHECK_MODEL_VMODEL != checkModel) {
				commitButton
						.setBackgroundResource(R.drawable.btn_check_commit_select);
			}
			break;
		case R.id.id_phone_check_phone_check_bt:
			// A code that is blank after trimming is rejected before any network call.
			if ("".equals(codeEdit.getText().toString().trim())) {
				Toast.makeText(context,
						getString(R.string.check_toast_error_nocheck),
						Toast.LENGTH_LONG).show();
				break;
			}
			submitCheckCode();
			break;
		case R.id.id_phone_check_setting:
			SettingActivity.launch(this);
			break;
		case R.id.id_phone_check_phone_check_hint:
			openWebPage(AppNetConfig.AGREEMENT_URL,
					getString(R.string.setting_about_agreement));
			break;
		case R.id.im_logo:
			toggleNetMode();
			break;
		case R.id.id_jump_check:
            // Skipping verification clears the stored mobile and removes the saved account before
            // going to the main screen.
            UserAccount sUserAccount = AppGlobalInfor.sUserAccount;
            if (sUserAccount != null) {
                sUserAccount.mobile = null;
                sUserAccount.remove(this);
            }
			gotoMain();
			break;
		default:
			break;
		}
	}

	/**
	 * The first tap schedules a reset 2 s later, so five taps must land within about 2 s. Taps one
	 * to four return early; the fifth flips the stored value between 0 and 1, shows a restart
	 * toast and zeroes the count.
	 */
	private void toggleNetMode() {
		if (clickCount == 0) {
			handler.sendEmptyMessageDelayed(HANDLER_CLEAR_CLICK_COUNT, 2000);
		}
		clickCount++;
		if (clickCount < 5) {
			return;
		}
		int changeMode = (Integer) spUtils.get(
				"KEY_CHANGE_NET", 0);
		if (changeMode == 0) {
			spUtils.put("KEY_CHANGE_NET", 1);
			Toast.makeText(context, "已切换成内网模式，请重启app", Toast.LENGTH_LONG).show();
		} else {
			spUtils.put("KEY_CHANGE_NET", 0);
			Toast.makeText(context, "已切换成外网模式，请重启app", Toast.LENGTH_LONG).show();
		}
		clickCount = 0;
	}

	public void openWebPage(String strUrl, String strTitle) {
		Intent intent = new Intent(this, CommonWebViewlActivity.class);
		intent.putExtra("url", strUrl);
		intent.putExtra("tittle", strTitle);
		this.startActivity(intent);
	}

	/**
	 * Request code 101 is matched in onActivityResult.
	 */
	private void openCreateUser() {
		Intent intent = new Intent(this, QuickCreateUserActivity.class);
		this.startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for 101, whatever its resultCode, leads to the main screen.
		if (requestCode == 101) {
			gotoMain();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	FangYanApplication app;
	/**
	 * Receives the replies to both requestCheckCode and submitCheckCode, telling them apart by the
	 * api string.
	 */
	OnRequestListener requestListener = new OnRequestListener() {

		@Override
		public void onResponse(String api, int resultCode, Object datas,
				int reqId, Request request, Map<String, String> heads) {
			// Needs resultCode 1 and non-null datas; otherwise a generic network-failure toast is
			// shown.
			if (AppNetConfig.API_GET_CHECK_CODE.equals(api)) {
				if (resultCode == 1
						&& datas != null) {
					CheckInfoResult pr = (CheckInfoResult) datas;
					if (!pr.ok) {
						showToast(pr.reason);
					} else {
						if (datas instanceof String) {
							showToast(datas.toString());
						} else {
							showToast("验证码获取成功 ");
						}
					}
				} else {
					showToast("网络请求失败");
				}
			} else if (AppNetConfig.API_CHECK_PHONE.equals(api)) {
				// null datas means a network error, String datas carries a failure text, and only
				// resultCode 1 goes on to login.
				if (datas == null) {
					showToast(getString(R.string.err_check_net));
				} else if (datas instanceof String) {
					showToast("手机验证失败  ： " + datas);
				} else if (resultCode == 1) {
					// The login steps are posted to handler, so they run on the thread that owns
					// handler rather than in the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							final UserInforResult result = (UserInforResult) datas;
							if (result.ok) {
								final IMMessage m = IMMessage
										.getInstance(PhoneCheckActivitySecond.this);
								// Without user data or a third_token there is nothing to connect
								// with, so IM is disconnected and no toast is shown.
								if (result.data == null
										|| result.data.third_token == null) {
									// 服务器出错
									m.disconnect();
									return;
								}
								// The user id is set and the login announced before the account is
								// copied, given the typed mobile and saved. Then IM connects with
								// the rongyun token.
								AppGlobalInfor.sInfor.userId = result.data.user_id;
								MessageImp.getInstance()
										.notifyUserLogin(AppGlobalInfor.sInfor);
								showToast("验证成功 ");
								AppGlobalInfor.sUserAccount
										.copy(result.data);
								AppGlobalInfor.sUserAccount.mobile = phoneEdit
										.getText().toString();
								AppGlobalInfor.sUserAccount.save(context);
								m.connect(
										result.data.third_token.rongyun,
										m.new OnIMConncetListener() {

											@Override
											public void onConnected(String userId) {
												// 成功
												StatsApi
														.getInstance(
																PhoneCheckActivitySecond.this)
														.reportLogin(
																null,
																AppGlobalInfor.sUserAccount.user_id,
																"1");
												// A result with is_new 0 just closes the screen; any
												// other value opens account creation first.
												if (result.data.is_new == 0) {
													finish();
												} else {
													openCreateUser();
												}
											}
										});
							} else {
								showToast(result.reason);
							}
						}
					});
				} else {
					// For any resultCode other than 1, a toast appears only when the result is not
					// ok.
					UserInforResult result = (UserInforResult) datas;
					if (!result.ok) {
						showToast(result.reason);
					}
				}
			}
		}
	};

	/**
	 * Message codes handled by handler below.
	 */
	private final int HANDLER_CODE_INPUT = 1;
	private final int HANDLER_CLEAR_CLICK_COUNT = 2;
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Puts the code from msg.obj into the field and submits it one second later.
			case HANDLER_CODE_INPUT:
				codeEdit.setText((String) msg.obj);
				this.postDelayed(new Runnable() {

					@Override
					public void run() {
						submitCheckCode();
					}
				}, 1000);
				break;
			case HANDLER_CLEAR_CLICK_COUNT:
				clickCount = 0;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Drives the countdown shown on getCodeButton while the button is disabled.
	 */
	class CodeTimer extends CountDownTimer {
		public CodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button gets back its label, its clickability and its
			// normal background.
			getCodeButton.setText(getString(R.string.user_infor_phone_check_get_code));
			getCodeButton.setClickable(true);
			getCodeButton.setBackgroundResource(R.drawable.btn_check_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * A fresh DeviceUuidFactory is made per call; both requests send this UUID.
	 */
	private String getDeviceUuid4() {
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
		return deviceUuidFactory.getDeviceUuid();
	}

	private String getPhoneNumber() {
		return phoneEdit.getText().toString();
	}

	private void requestCheckCode() {
		AccountApi.requestCheckCode(requestListener, context, getDeviceUuid4(), getPhoneNumber());
	}

	private void submitCheckCode() {
		AccountApi.checkPhone(requestListener, context,
				getDeviceUuid4(), getPhoneNumber(),
				codeEdit.getText().toString());
	}

	/**
	 * A null text is ignored; posting to handler lets network callbacks call this from any thread.
	 */
	private void showToast(final String strContent) {
		if (strContent == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, strContent, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Extra key and values for the layout mode; CHECK_MODEL_VMODEL equals 1.
	 */
	public static final String ACTION_CHECK_MODEL = "ACTION_CHECK_MODEL";
	public static final int CHECK_MODEL_NORMAL = 0;
	public static final int CHECK_MODEL_VMODEL = CHECK_MODEL_NORMAL + 1;

	/**
	 * Starts the MainActivity in the act package, not the imported one, then finishes this screen.
	 */
	private void gotoMain() {
		Intent intent = new Intent(this, com.valrirel.fangyan.act.MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Puts the mode under ACTION_CHECK_MODEL, which onCreate reads back, and launches through
	 * CommonUtil.startActivity.
	 */
	public static final void start(Context context, int model) {
		Log.e("startActivity",
				"startActivity -------------------1" + context.getClassLoader());
		Intent intent = new Intent(context, PhoneCheckActivitySecond.class);
		intent.putExtra(ACTION_CHECK_MODEL, model);
		CommonUtil.startActivity(context, intent);
	}
}
