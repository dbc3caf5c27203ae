/*
 * Player activity that, on finish, runs a JavaScript callback held in static fields, and chooses a
 * live or recorded dialog layout from the video data.
 */
package com.valrirel.fangyan.activity.shooting;

import android.os.Bundle;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.http.StatsApi;

public class NoTaskPlayerActivity extends PlayerActivity {

	public static JSPlugin jsPlugin;
	public static String jsMethod;
	public static String jsArgs;

	private static final String TAG = NoTaskPlayerActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The callback runs only when plugin and method are both set; jsArgs may be null.
		if (jsPlugin != null && jsMethod != null) {
			jsPlugin.callJsMethod(jsMethod, jsArgs);
		}

		// Clearing the shared statics keeps a later finish from repeating the call.
		jsPlugin = null;
		jsMethod = null;
		jsArgs = null;
	}

	@Override
	protected PlayerDialog createDialog() {
		// A play is reported, with "0" for live and "1" for recorded video, before the dialog is
		// built.
		StatsApi.getInstance(this).reportVideoPlay(null,
				videoData.isLiving() ? "0" : "1", "1", videoData.vid);
		return videoData.isLiving() ? new PlayerDialog(this,
				R.layout.player_no_task_live_dialog) : new PlayerDialog(this,
				R.layout.player_no_task_vod_dialog);
	}
}
