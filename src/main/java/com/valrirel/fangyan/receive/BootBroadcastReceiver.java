/*
 * On any broadcast it is registered for, this receiver only calls MessageImp.getInstance() so that
 * singleton gets created. The Intent's action is never checked.
 */
package com.valrirel.fangyan.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrirel.fangyan.core.message.MessageImp;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageImp.getInstance();
	}
}
