/*
 * Puts the floating toolbar back on screen when the notification posted by
 * FloatViewService.hideToNotification is tapped. It works directly on that service's static window
 * manager, view and layout params.
 */
package com.valrirel.fangyan.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrirel.fangyan.service.FloatViewService;

public class ShowFloatBarReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Works only while the static fields still hold the toolbar from a running service.
		// Setting viewAdded tells stopRecording and setHidden that the view is attached again.
		FloatViewService.windowManager.addView(FloatViewService.floatView, FloatViewService.layoutParams);
		FloatViewService.viewAdded = true;
	}
}
