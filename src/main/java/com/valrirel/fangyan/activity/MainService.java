/*
 * Runs as a started, unbound service that watches the BackendBridge message stream for an
 * InUserKick body, which means the account was signed in on another device. When one arrives, the
 * callback clears the shared account's mobile and auth_id and records the kick in static fields
 * and in the "setting" preferences. It then posts a notification that opens MainActivity and
 * broadcasts ACTION_LOGOUT with the reason. The callback is registered in onCreate and removed in
 * onDestroy, so kicks are only seen while the service is alive; start() is how callers create it.
 */
package com.valrirel.fangyan.activity;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.InUserKick;
import com.valrirel.fangyan.service.msg.body.MsgBody;

/**
 * @description: 监听后台消息，处理帐号在其他设备登录
 */
public class MainService extends Service {
	private static final String TAG = MainService.class.getSimpleName();

	public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
	public static final String EXTRA_LOGOUT_MES = "EXTRA_LOGOUT_MES";

	/**
	 * Static so other components can read the last kick without binding; stays null until a kick
	 * arrives.
	 */
	public static String kickReason;
	/**
	 * Set to true on a kick; nothing in this class sets it back to false.
	 */
	public static boolean loggedOutByKick = false;

	private SPUtils prefs;

	/**
	 * Returns true only after handling an InUserKick body and false for every other body,
	 * including null.
	 */
	private BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {

		@Override
		public boolean handleMessageReceived(MessagePacket message, MsgBody body) {
			Log.v(TAG, "receive message: " + body);
			// logout from other device
			if (body != null && body instanceof InUserKick) {
				final InUserKick kick = (InUserKick) body;
				// logout
				AppGlobalInfor.sUserAccount.mobile = null;
				AppGlobalInfor.sUserAccount.auth_id = null;
				loggedOutByKick = true;
				// Persists the logout in the "setting" preferences so it outlives this process,
				// unlike the static flag.
				prefs.put("KEY_LOGOUT", true);
				kickReason = kick.reason;
				showLoginOtherNotification();
				sendLogoutBroadcast(kickReason);
				return true;
			}
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs through startService in
		// start().
		return null;
	}

	@Override
	public void onCreate() {

		Log.v(TAG, "@@@@@@@@@@@@@ onCreate");
		super.onCreate();
		// prefs must exist before the callback is registered, because the callback writes to it.
		prefs=new SPUtils("setting",getApplicationContext());
		BackendBridge.getInstance().addCallback(messageCallback);
	}

	@Override
	public void onDestroy() {

		Log.v(TAG, "@@@@@@@@@@@@@ onDestroy");
		super.onDestroy();
		// Unregistering keeps the bridge from calling into a destroyed service.
		BackendBridge.getInstance().removeCallback(messageCallback);
	}

	public static void start(Context context) {

		Log.v(TAG, "@@@@@@@@@@@@@ startService");
		Intent serviceIntent = new Intent(context, MainService.class);
		context.startService(serviceIntent);
	}

	/**
	 * 在系统通知栏弹出通知：您的帐号在另一个设备登录
	 * 
	 */
	private void showLoginOtherNotification() {

		// Clears every notification from this app first, so the kick notice is the only one left.
		NotifyUtil.cancelAll(this);

		Intent intent = new Intent(this, MainActivity.class);

		int flags = 0;
		int requestCode = 0;

		PendingIntent pend = PendingIntent.getActivity(this, requestCode, intent, flags);
		NotifyUtil.Notify notify = new NotifyUtil.Notify(-1);
		notify.smallIcon = R.drawable.icon_small_logo;
		notify.largeIcon = R.drawable.ic_launcher;
		notify.contentTitle = getString(R.string.notifi_login_other);
		notify.contentText = getString(R.string.notifi_login_other);
		notify.contentIntent = pend;
		NotifyUtil.show(this, notify);
	}

	private void sendLogoutBroadcast(String mes) {

		// Receivers of ACTION_LOGOUT get the reason under EXTRA_LOGOUT_MES; it is null when the
		// kick body carried no reason.
		Intent i = new Intent(ACTION_LOGOUT);
		i.putExtra(EXTRA_LOGOUT_MES, mes);
		sendBroadcast(i);
	}
}
