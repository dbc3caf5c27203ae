/*
 * Runs the settings screen: a ViewSwitcher holds the main list and a do-not-disturb page, and row
 * clicks open other screens, clear caches, check for updates or log out. Do-not-disturb state
 * lives in the "setting" SPUtils store as strings: an on/off flag plus start and end times kept as
 * hour and minute joined by a dash. onCreate must find the views, then load the stored settings
 * into them, then attach listeners. The cache size is summed on a thread pool and posted back to
 * the UI thread through showCacheSize.
 */
package com.valrirel.fangyan.activity.me;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.CheckNetworkActivity;
import com.valrirel.fangyan.act.dialog.SetDisturbTimeDialog;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.setting.AppFileConfig;
import com.dravilix.net.ClearYfnetCacheTask;

import java.io.File;

/**
 * 设置主页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in initData; setDisturbEnabled writes through it, so it must exist before
	 * loadDisturbSettings runs.
	 */
	SPUtils prefs;

	private TextView cacheSizeText;
	private ViewSwitcher switcher;
	private ImageView firstLine, secondLine;
	private View startTimeRow, endTimeRow;
	private ToggleButton disturbToggle;
	private TextView startTimeText, endTimeText;
	/**
	 * Child indices of switcher: 0 is the main list and 1 is the do-not-disturb page.
	 */
	private final int pageMain = 0;
	private final int pageDisturb = 1;
	/**
	 * Mirror of the toggle state, read by checkDisturbTimeSet.
	 */
	private boolean disturbEnabled = false;
	/**
	 * Preference keys; all three values are stored as strings.
	 */
	public final static String DISTURB_OPEN = "disturb_open";
	public final static String DISTURB_START_TIME = "disturb_startTime";
	public final static String DISTURB_END_TIME = "disturb_endTime";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.setting_activity);
		initViews();
		initData();
		// Listeners are attached after initData, so setting the toggle from stored prefs does not
		// fire onCheckedChanged; the flag is applied by an explicit setDisturbEnabled call
		// instead.
		bindListeners();
	}

	private void initViews() {
		cacheSizeText = (TextView) findViewById(R.id.tv_cache);
		TextView titleText = (TextView) findViewById(R.id.common_title_text);
		titleText.setText(R.string.setting_title);
		View newVersionflag = findViewById(R.id.iv_new_version);
		newVersionflag.setVisibility(UpdateDialogFragment
				.hasNewVersion(this) ? View.VISIBLE : View.GONE);
		TextView version = (TextView) findViewById(R.id.tv_version);
		version.setText(PhoneUtils.getVersion(this));

		switcher = (ViewSwitcher) findViewById(R.id.setting_Switcher);
		switcher.setDisplayedChild(0);
		firstLine = (ImageView) findViewById(R.id.line_first);
		secondLine = (ImageView) findViewById(R.id.line_second);
		startTimeRow = findViewById(R.id.dont_starttime);
		endTimeRow = findViewById(R.id.dont_endtime);
		disturbToggle = (ToggleButton) findViewById(R.id.tb_offDisturb);
		startTimeText = (TextView) findViewById(R.id.tv_startTime);
		endTimeText = (TextView) findViewById(R.id.tv_endTime);

		if (!FilterUtil.isLogin()) {// 未登录
			findViewById(R.id.id_infor_logout_btn).setVisibility(View.GONE);
		}
	}

	private void initData() {
		prefs = new SPUtils("setting", this);
		loadDisturbSettings();
		calculateCacheSize();
	}

	private void bindListeners() {
		findViewById(R.id.common_title_back).setOnClickListener(this);
		findViewById(R.id.ry_clear_cache).setOnClickListener(this);
		findViewById(R.id.ry_not_disturb).setOnClickListener(this);
		findViewById(R.id.ry_checkNetwork).setOnClickListener(this);
		findViewById(R.id.ry_talk_to_pm).setOnClickListener(this);
		findViewById(R.id.ry_check_update).setOnClickListener(this);
		findViewById(R.id.ry_give_high_praise).setOnClickListener(this);
		findViewById(R.id.ry_about).setOnClickListener(this);
		findViewById(R.id.id_infor_logout_btn).setOnClickListener(this);
		startTimeRow.setOnClickListener(this);
		endTimeRow.setOnClickListener(this);
		disturbToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("SettingActivity", "onCheckedChanged   "
								+ isChecked);
						setDisturbEnabled(isChecked);
					}
				});
	}

	/**
	 * 读取免打扰
	 */
	private void loadDisturbSettings() {
		// 打扰设置
		boolean isEnableDisturb = Boolean.parseBoolean((String) prefs.get(
				DISTURB_OPEN, "false"));
		// The stored string parses to true only for "true", ignoring case; a missing key gives
		// "false".
		disturbToggle.setChecked(isEnableDisturb);
		setDisturbEnabled(isEnableDisturb);
		String stringArayy[];
		// 打扰开始时间
		String disturbTimeStart = (String) prefs.get(DISTURB_START_TIME, "");
		// A missing key yields an empty string, which splits into one element, so the default 23-0
		// is written and shown as 23:00. A stored value such as 7-5 is padded and shown as 07:05.
		stringArayy = disturbTimeStart.split("-");
		if (stringArayy == null || stringArayy.length != 2) {
			prefs.put(DISTURB_START_TIME, "23-0");
			startTimeText.setText("23:00");
		} else {
			String hour = stringArayy[0];
			if (hour.trim().length() == 1) {
				hour = "0" + hour;
			}
			String minute = stringArayy[1];
			if (minute.trim().length() == 1) {
				minute = "0" + minute;
			}
			startTimeText.setText(hour + ":" + minute);
		}

		// 打扰结束时间
		String disturbTimeEnd = (String) prefs.get(DISTURB_END_TIME, "");
		// Same parsing as the start time, with 8-0 (shown as 08:00) as the default.
		stringArayy = disturbTimeEnd.split("-");
		if (stringArayy == null || stringArayy.length != 2) {
			prefs.put(DISTURB_END_TIME, "8-0");
			endTimeText.setText("08:00");
		} else {
			String hour = stringArayy[0];
			if (hour.trim().length() == 1) {
				hour = "0" + hour;
			}
			String minute = stringArayy[1];
			if (minute.trim().length() == 1) {
				minute = "0" + minute;
			}
			endTimeText.setText(hour + ":" + minute);
		}
	}

	/**
	 * Persists the flag and shows or hides both divider lines and both time rows together; called
	 * both while loading and from the toggle listener.
	 */
	private void setDisturbEnabled(boolean enabled) {
		disturbEnabled = enabled;
		if (enabled) {
			firstLine.setVisibility(View.VISIBLE);
			secondLine.setVisibility(View.VISIBLE);
			startTimeRow.setVisibility(View.VISIBLE);
			endTimeRow.setVisibility(View.VISIBLE);
			prefs.put(DISTURB_OPEN, "true");
		} else {
			prefs.put(DISTURB_OPEN, "false");
			firstLine.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
			startTimeRow.setVisibility(View.GONE);
			endTimeRow.setVisibility(View.GONE);
		}
	}

	private void calculateCacheSize() {
		ThreadPoolProxy.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				// Sums the sizes in bytes of each cache location that exists and is readable;
				// absent folders add nothing.
				long total = 0;
				String picsCachePath = AppFileConfig.getPicsCachePath();
				File file = new File(picsCachePath);
				if (file != null && file.exists() && file.canRead()) {
					total += FileUtil.getFileSize(file);
				}
				String videoCachePath = AppFileConfig.getVideoCachePath();
				file = new File(videoCachePath);
				if (file != null && file.exists() && file.canRead()) {
					total += FileUtil.getFileSize(file);
				}
				String albumCoverPath = AppFileConfig.getAlbumCoverPath();
				file = new File(albumCoverPath);
				if (file != null && file.exists() && file.canRead()) {
					total += FileUtil.getFileSize(file);
				}
				// getExternalCacheDir is available only from API 8, hence the version check here
				// and in clearCache.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					total += getExternalCacheSize();
				}
				File yfnetCache = new File(AppFileConfig.getYfnetCacheDir());
				if (yfnetCache != null && yfnetCache.exists()
						&& yfnetCache.canRead()) {
					total += FileUtil.getFileSize(yfnetCache);
				}
				String size = FileUtil.parseFileSize(total, true);
				// Totals of 1000 bytes or less are shown as 0M rather than as a formatted size.
				if (total > 1000) {
					showCacheSize(size);
				} else {
					showCacheSize(null);
				}
			}
		});
	}

	/**
	 * Callable from any thread: the update is posted to the UI thread and dropped if the activity
	 * is finishing, since the background sum may complete after the user has left.
	 */
	private void showCacheSize(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (TextUtils.isEmpty(text)) {
						cacheSizeText.setText("0M");
					} else {
						cacheSizeText.setText(text);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.common_title_back:
			// Blocks leaving while do-not-disturb is on but a time text is empty; a toast names
			// the missing time.
			if (checkDisturbTimeSet())
				return;
			// From the disturb page the title back button returns to the main list; from the main
			// list it closes the screen.
			if (switcher.getDisplayedChild() == pageDisturb) {
				switcher.setDisplayedChild(pageMain);
			} else {
				finish();
			}
			break;
		case R.id.ry_clear_cache:
			clearCache();
			break;
		case R.id.ry_not_disturb:
			switcher.setDisplayedChild(1);
			break;
		case R.id.ry_checkNetwork:
			CheckNetworkActivity.startActivity(this);
			break;
		case R.id.ry_talk_to_pm:
			// The feedback screen opens only when the camera permission is already granted;
			// otherwise this branch opens nothing.
			if (PermissionUtils.hasCameraPermission(this)) {
				FeedbackAPI.openFeedbackActivity();
			}
			break;
		case R.id.ry_check_update:
			UpdateDialogFragment.checkAndShow(this, true);
			break;
		case R.id.ry_give_high_praise:
			// If no app can handle the market link, startActivity throws, and the catch shows a
			// toast asking the user to install an app store.
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.show(this, "请先安装应用市场");
			}
			break;
		case R.id.ry_about:
			SettingAboutActivity.launch(this);
			break;
		case R.id.id_infor_logout_btn:
			// After the logout request, all of this app's notifications are cleared and the
			// settings screen closes.
			AppGlobalInfor.requestLogout(this);
			NotificationManager manager = (NotificationManager) getSystemService("notification");
			manager.cancelAll();
			finish();
			break;
		case R.id.dont_starttime:
			// Passes true for the start row and false for the end row; the listener here only
			// updates the shown text as hour:minute.
			SetDisturbTimeDialog setStartDialog = new SetDisturbTimeDialog(this,
					true);
			setStartDialog.setSetResultListener(new SetDisturbTimeDialog.SetResultListener() {

				@Override
				public void setTime(String hour, String mintue) {
					startTimeText.setText(hour + ":" + mintue);
				}
			});
			setStartDialog.show();
			break;
		case R.id.dont_endtime:
			SetDisturbTimeDialog setEndDialog = new SetDisturbTimeDialog(this,
					false);
			setEndDialog.setSetResultListener(new SetDisturbTimeDialog.SetResultListener() {

				@Override
				public void setTime(String hour, String mintue) {
					endTimeText.setText(hour + ":" + mintue);
				}
			});
			setEndDialog.show();
			break;
		}
	}

	/**
	 * Deletes the external, video, album cover, extra, picture and internal cache folders and
	 * clears the yfnet cache, all on the calling thread. It then shows 0M directly instead of
	 * summing the sizes again.
	 */
	private void clearCache() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			clearExternalCache();
		}
		FileUtil.deleteFolder(AppFileConfig.getVideoCachePath());
		FileUtil.deleteFolder(AppFileConfig.getAlbumCoverPath());
		String picsCachePath = AppFileConfig.getPicsCachePath();
		FileUtil.deleteFolder(AppFileConfig.getExtraCachePath());
		FileUtil.deleteFolder(picsCachePath);
		FileUtil.deleteFolder(this.getCacheDir());
		ClearYfnetCacheTask.clear();
		android.widget.Toast.makeText(this, R.string.clear_cache_success,
				android.widget.Toast.LENGTH_SHORT).show();
		showCacheSize(null);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void clearExternalCache() {
		File dir = getExternalCacheDir();
		FileUtil.deleteFolder(dir);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private long getExternalCacheSize() {
		// getExternalCacheDir returns null when external storage is unavailable, and that case
		// counts as 0.
		File dir = getExternalCacheDir();
		if (dir != null && dir.exists() && dir.canRead())
			return FileUtil.getFileSize(dir);
		return 0L;
	}

	public static void launch(Activity activity) {
		CommonUtil.startActivity(activity, new Intent(activity, SettingActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The hardware back key on the disturb page returns to the main list and is consumed;
		// unlike the title back button, it does not check the disturb times. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& switcher.getDisplayedChild() == pageDisturb) {
			switcher.setDisplayedChild(pageMain);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Returns true when leaving should be blocked, meaning do-not-disturb is on and the start or
	 * end text is empty. When it is off, the times are not checked.
	 */
	private boolean checkDisturbTimeSet() {
		if (disturbEnabled) {
			String start = startTimeText.getText().toString().trim();
			if (start.length() == 0) {
				Toast.show(this, "请设置开始时间");
				return true;
			}
			String end = endTimeText.getText().toString().trim();
			if (end.length() == 0) {
				Toast.show(this, "请设置结束时间");
				return true;
			}
		}
		return false;
	}
}
