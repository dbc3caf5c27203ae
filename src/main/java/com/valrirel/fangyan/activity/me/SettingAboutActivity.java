/*
 * Settings about screen: onCreate fills the shared title bar with the about title, makes its back
 * button finish the screen, and shows the app name followed by the package's versionName.
 */
package com.valrirel.fangyan.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * "About" page of the settings: the app's name and version, and a back button.
 */
public class SettingAboutActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		TextView titleText = (TextView) findViewById(R.id.common_title_text);
		titleText.setText(R.string.setting_about_title);
		findViewById(R.id.common_title_back).setOnClickListener(this);
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(getString(R.string.app_name) + " " + getVersionName());
	}

	/**
	 * Reads versionName for this app's own package; on NameNotFoundException it returns an empty
	 * string, leaving only the name and a space.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_back) {
			finish();
		}
	}

	/**
	 * Starts the screen from the given activity with no extras.
	 */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, SettingAboutActivity.class));
	}
}
