/*
 * Posts, replaces and cancels status-bar notifications through one lazily created
 * NotificationManagerCompat, and turns tapped push payloads back into activity intents. A caller
 * fills a Notify and calls show. build copies its fields into a NotificationCompat builder and may
 * wait for a remote image to add an expanded picture view. notify then sets sound and vibration by
 * quiet hours, posts under the Notify id and, while the main process is in the foreground, repeats
 * the text in a PopupNotify banner over the top activity. Ids come from a wrapping counter whose
 * range depends on whether the caller runs in the main process.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.weldevel.base.utils.imageloader.listener.ImageReadyListener;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AmTaskDetailActivity;
import com.valrirel.fangyan.act.AmVodTaskDetailActivity;
import com.valrirel.fangyan.act.ConversationActivity;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.PushMessage;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.http.data.VideoData;

import java.lang.reflect.Method;
import java.util.List;

/**
 * app notification method
 */
public class NotifyUtil {
	private static final String TAG = NotifyUtil.class.getSimpleName();
	/**
	 * Holds the app package name, read once when the class loads, so the application context must
	 * already exist; it serves as the main process name and as the RemoteViews package.
	 */
	private static final String MAIN_PROC_NAME = getPackageName();
	/**
	 * Created on first use by init; each public entry point calls init before touching it, and
	 * notify relies on show having done so.
	 */
	private static volatile NotificationManagerCompat sNotifyManager;
	/**
	 * Next id to hand out; it starts at 0 and is advanced and wrapped only by getId.
	 */
	private static volatile int sNotifyID = 0;

	/**
	 * Bundle keys read by handleIntent: NOTIFY_TYPE picks the source (FROM_GETUI or FROM_RONGIM)
	 * and EXT_DATA carries the serialized PushMessage.
	 */
	public static final String NOTIFY_TYPE = "NOTIFY_TYPE";
	public static final String EXT_DATA = "notifyData";
	public static final int FROM_GETUI = 1;
	public static final int FROM_RONGIM = 2;


	public static final class Notify {
		public PendingIntent contentIntent;
		public final int id;
		/**
		 * Icon resources are applied only when greater than zero, so setting either to 0 leaves it
		 * off the notification.
		 */
		public int smallIcon = R.drawable.icon_small_logo;
		public int largeIcon = R.drawable.ic_launcher;
		/**
		 * Parsed with Color.parseColor, so a non-empty value must be a valid color string or
		 * building throws; null or empty falls back to the same default.
		 */
		public String color = "#2D3548";
		/**
		 * Loaded asynchronously when non-blank; the notification is then posted from the loader
		 * callback, with an expanded picture view if a bitmap arrives.
		 */
		public String image;
		public String ticker;
		public String contentTitle;
		public String contentText;
		/**
		 * A negative value means now; build writes the current time back here, so posting the same
		 * Notify again keeps the first timestamp.
		 */
		public long when = -1;
		public PendingIntent fullScreenIntent;
		/**
		 * Assigned to Notification.flags as a whole in notify, replacing any flags the builder
		 * set.
		 */
		public int flag = Notification.FLAG_AUTO_CANCEL;

		/**
		 * A non-positive id draws the next value from getId; a positive id lets a caller replace
		 * or cancel a notification it posted earlier under that id.
		 */
		public Notify(int id) {
			if (id <= 0) {
				this.id = getId();
			} else {
				this.id = id;
			}
		}

		@Override
		public String toString() {
			return "Notify{" +
					"contentIntent=" + contentIntent +
					", id=" + id +
					", smallIcon=" + smallIcon +
					", largeIcon=" + largeIcon +
					", image='" + image + '\'' +
					", ticker='" + ticker + '\'' +
					", contentTitle='" + contentTitle + '\'' +
					", contentText='" + contentText + '\'' +
					", when=" + when +
					", fullScreenIntent=" + fullScreenIntent +
					", flag=" + flag +
					'}';
		}
	}

	/**
	 * 清楚所有notification
	 *
	 * @param context
	 */
	public static final void cancelAll(Context context) {
		init(context);
		sNotifyManager.cancelAll();
	}

	/**
	 * 清除特定的notificaiton
	 *
	 * @param context
	 * @param id
	 */
	public static final void cancel(Context context, int id) {
		init(context);
		sNotifyManager.cancel(id);
	}

	/**
	 * 展示特定的notification
	 *
	 * @param context
	 * @param notify
	 */
	public static final void show(Context context, Notify notify) {
		init(context);
		build(context, notify);
	}

	/**
	 * Copies only the non-null, positive fields into the builder. Without an image it posts at
	 * once; otherwise posting happens on the image loader's callback, so show can return before
	 * anything appears.
	 */
	private static final void build(final Context context, final Notify notify) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (notify.smallIcon > 0) {
			builder.setSmallIcon(notify.smallIcon);
		}
		if (!TextUtils.isEmpty(notify.color)) {
			builder.setColor(Color.parseColor(notify.color));
		}else{
			builder.setColor(Color.parseColor("#2D3548"));
		}
		if (notify.largeIcon > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notify.largeIcon));
		}
		if (notify.ticker != null) {
			builder.setTicker(notify.ticker);
		}
		if (notify.contentTitle != null) {
			builder.setContentTitle(notify.contentTitle);
		}
		if (notify.contentText != null) {
			builder.setContentText(notify.contentText);
		}
		if (notify.when < 0) {
			notify.when = System.currentTimeMillis();
		}
		builder.setWhen(notify.when);
		if (notify.contentIntent != null) {
			builder.setContentIntent(notify.contentIntent);
		}
		if (notify.fullScreenIntent != null) {
			builder.setFullScreenIntent(notify.fullScreenIntent, true);
		}

		// A load failure or a null bitmap falls back to the plain notification, so a bad image URL
		// still gets a notification posted.
		if (notify.image != null && notify.image.trim().length() > 0) {
			ImageLoaderProxy.getInstance().loadImageWithPrepareCall(context, notify.image, new ImageReadyListener() {
				@Override
				public void onResourceFail(Exception e, String url) {
					NotifyUtil.notify(context, notify, builder.build());
				}

				@Override
				public void onResourceReady(Bitmap bitmap, int width, int height) {
					if (bitmap == null) {
						NotifyUtil.notify(context, notify, builder.build());
					} else {
						// The expanded layout shows the title and bitmap; it is assigned to
						// bigContentView after build, so it replaces the expanded view that
						// BigPictureStyle would supply.
						RemoteViews big = new RemoteViews(MAIN_PROC_NAME, R.layout.custom_notify_bigvie);
						big.setTextViewText(R.id.tv_bgTitle, notify.contentTitle);
						big.setImageViewBitmap(R.id.iv_bigImg, bitmap);
						builder.setStyle(new NotificationCompat.BigPictureStyle());
						Notification notification = builder.build();
						notification.bigContentView = big;
						NotifyUtil.notify(context, notify, notification);
					}
				}
			});
		} else {
			notify(context, notify, builder.build());
		}
	}

	private static final void notify(Context context, Notify notify, Notification notification) {
		NotificationManagerCompat manager = sNotifyManager;

		// defaults
		if(!TimeTools.isInDisturbTime(context)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}else{
			notification.defaults &= ~Notification.DEFAULT_SOUND;
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
		notification.flags=notify.flag;

		// The id is cancelled before posting, so an earlier notification under the same id is
		// removed rather than updated in place.
		manager.cancel(notify.id);
		manager.notify(notify.id, notification);

		// The status-bar entry is posted either way; the in-app banner is added only when the main
		// process reports foreground importance.
		if (isRunningForeground(context)) {
			popupNotify(context, notify);
		}

	}

	private static final void popupNotify(Context context, Notify notify) {
		// The popup needs a live window to attach to, so nothing is shown when there is no top
		// activity or it is finishing.
		Activity topActivity = FangYanApplication.getTopActivity();
		if (topActivity == null || topActivity.isFinishing()) {
			return;
		}
		PopupNotify.show(topActivity, notify);
	}

	/**
	 * A 50dp non-focusable banner at the top of one activity that hides itself after TIME
	 * milliseconds. At most one instance is tracked in sPopupNotify, and while shown it listens to
	 * app-wide lifecycle callbacks so that a pause dismisses it.
	 */
	static final class PopupNotify extends PopupWindow implements Application.ActivityLifecycleCallbacks {
		private static final int MSG_DISMISS = 1;
		private static final int TIME = 3000;
		/**
		 * Shared handler whose only message is MSG_DISMISS with the popup as obj; it is bound to
		 * the looper of the thread that loads this class.
		 */
		private static final Handler H = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((PopupNotify) msg.obj).dismiss();
			}
		};
		private static volatile PopupNotify sPopupNotify;

		private Activity mActivity;
		private TextView mContent;

		public PopupNotify(final TextView contentView, final Activity activity) {
			super(contentView, ViewGroup.LayoutParams.FILL_PARENT, DeviceUtils.dp2px(activity, 50));
			setFocusable(false);
			setTouchable(true);
			setOutsideTouchable(false);
			setAnimationStyle(android.R.style.Animation_Dialog);
			// When PopupWindow has a setWindowLayoutType method, it is called by reflection to
			// give the window the toast type; otherwise the default type stays.
			Method m = CommonUtil.getMethod(PopupWindow.class, "setWindowLayoutType", int.class);
			if (m != null) {
				CommonUtil.invoke(m, this, android.view.WindowManager.LayoutParams.TYPE_TOAST);
			}
			mActivity = activity;
			mContent = contentView;
		}

		@Override
		public void dismiss() {
			Log.v(TAG, "!!!!!!!!!! dismiss: this=" + this + "  text=" + mContent.getText());
			// If any step throws, clear still runs, so sPopupNotify does not keep pointing at this
			// popup.
			try {
				mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
				super.dismiss();
				clear(this);
			} catch (Exception e) {
				clear(this);
			}
		}

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			Log.v(TAG, "!!!!!!!!!! show: thiz=" + this + "  text=" + mContent.getText());
			// The timer starts and the popup is saved, dismissing any other tracked popup, only
			// after the window is shown; if showing throws, nothing is registered and the static
			// slot is cleared.
			try {
				super.showAtLocation(parent, gravity, x, y);
				delayHide();
				save(this);
				mActivity.getApplication().registerActivityLifecycleCallbacks(this);
			} catch (Exception e) {
				clear(this);
			}
		}

		@Override    //android.app.Application.ActivityLifecycleCallbacks
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Callbacks are registered on the Application, so a pause of any activity, not only
			// mActivity, hides the banner.
			dismiss();
			clear(this);
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		private void show() {
			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		/**
		 * Reuses a visible popup by swapping its text and click handler and restarting the timer;
		 * a popup that is not showing is shown again.
		 */
		private void update(String content, android.view.View.OnClickListener onClickListener) {
			mContent.setText(content);
			mContent.setOnClickListener(onClickListener);
			if (isShowing()) {
				delayHide();
			} else {
				show();
			}
		}

		private final void delayHide() {
			// Removing this popup's pending message first restarts the countdown: a second notice
			// arriving at 2 s keeps the banner up until 5 s.
			H.removeMessages(MSG_DISMISS, this);
			H.sendMessageDelayed(H.obtainMessage(MSG_DISMISS, this), TIME);
		}

		private static final synchronized void save(PopupNotify popup) {
			Log.v(TAG, "!!!!!!!!!! save: " + popup + " " + sPopupNotify);

			// Saving the same popup again changes nothing; a different one first dismisses the
			// previous banner, so only one is on screen.
			if (sPopupNotify != popup) {
				if (sPopupNotify != null) {
					sPopupNotify.dismiss();
				}
				sPopupNotify = popup;
			}
		}

		private static final synchronized void clear(PopupNotify popup) {
			Log.v(TAG, "!!!!!!!!!! clear: " + popup + " " + sPopupNotify);

			// Only the tracked popup clears the slot, so a late dismiss of an older popup cannot
			// drop the newer one.
			if (sPopupNotify == popup) {
				sPopupNotify = null;
			}
		}

		/**
		 * Reuses the tracked popup when it belongs to the same activity; otherwise a new one is
		 * inflated, and its show replaces the old one through save.
		 */
		static final synchronized void show(final Activity activity, final Notify notify) {
			android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the banner fires the same PendingIntent as the status-bar entry and
					// then cancels that entry by id.
					if (notify.contentIntent != null) {
						try {
							notify.contentIntent.send();
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
					cancel(activity, notify.id);
				}
			};

			final PopupNotify popup = sPopupNotify;
			if (popup != null && popup.mActivity == activity) {
				popup.update(notify.contentText, onClickListener);
			} else {
				final TextView content = (TextView) LayoutInflater.from(activity).inflate(R.layout.notify_popup, null);
				content.setText(notify.contentText);
				content.setOnClickListener(onClickListener);
				new PopupNotify(content, activity).show();
			}
		}
	}

	/**
	 * 初始化notification管理器
	 *
	 * @param context
	 */
	private static final void init(Context context) {
		// Double-checked locking on the volatile field; the application context is used so no
		// activity is held by the manager.
		if (sNotifyManager == null) {
			synchronized (TAG) {
				if (sNotifyManager == null) {
					sNotifyManager = NotificationManagerCompat.from(context.getApplicationContext());
				}
			}
		}
	}

	/**
	 * 获取当前应用程序的包名
	 *
	 * @return
	 */
	private static final String getPackageName() {
		return FangYanApplication.getContext().getPackageName();
	}

	/**
	 * 判断当前过程是否是Main进程
	 *
	 * @return
	 */
	private static final boolean isMainProcess() {
		// Compares the current process name with the package name, which is the name Android gives
		// the main process by default.
		return MAIN_PROC_NAME.equals(FangYanApplication.getProcessName());
	}

	/**
	 * 判断当前运行的App是本应用程序还是其他程序
	 *
	 * @param context
	 * @return true  运行 false 未运行
	 */
	public static final boolean isRunningForeground(Context context) {
		// Checks whether our main process is currently marked as foreground.
		List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		// getRunningAppProcesses can return null; that is treated as not in the foreground.
		if (procs == null) {
			return false;
		}
		// Only an entry named like the package and marked IMPORTANCE_FOREGROUND counts; other
		// processes of the app are ignored.
		for (ActivityManager.RunningAppProcessInfo info : procs) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& MAIN_PROC_NAME.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取一个notification id
	 *
	 * @return
	 */
	public static final int getId() {
		// Returns the current value, then advances; once the counter passes the maximum it jumps
		// to the minimum. In the main process, after returning 100100 the counter becomes 100101,
		// exceeds 100100 and resets to 100001, so ids count up from 0 until that first wrap.
		int id = sNotifyID++;
		if (sNotifyID > getMaxId()) {
			sNotifyID = getMinId();
		}
		return id;
	}

	/**
	 * 获取最小的id
	 *
	 * @return
	 */
	private static final int getMinId() {
		// The main process uses 100001 to 100100 and other processes 100101 to 100200, so ids
		// issued after the wrap do not overlap between them.
		return isMainProcess() ? 100001 : 100101;
	}

	/**
	 * 获取最大的id
	 *
	 * @return
	 */
	private static final int getMaxId() {
		return isMainProcess() ? 100100 : 100200;
	}


	/**
	 * 通知行为处理
	 *
	 * @param ctx
	 * @param b
	 * @return
	 */
	public static Intent handleIntent(Context ctx, Bundle b) {
		// A null bundle, or a NOTIFY_TYPE that is missing or matches neither source, yields null.
		if (b == null) {
			return null;
		}
		// The two handlers test different type values, so at most one of them produces an intent.
		Intent intent = handleRongIMMessage(ctx, b);
		if (intent == null) {
			intent = handleGetuiPushMessage(ctx, b);
		}
		return intent;
	}

	private static Intent handleRongIMMessage(Context ctx, Bundle b) {
		Intent intent = null;
		if (b.getInt(NOTIFY_TYPE, -1) == FROM_RONGIM) {
			// 处理rongcloud.im消息
			PushMessage pm = (PushMessage) b.getSerializable(EXT_DATA);
			// Opens the conversation using the title and id from the PushMessage's IM data.
			intent = new Intent(ctx, ConversationActivity.class);
			intent.putExtra("mtitle", pm.imData.title);
			intent.putExtra("mtargetId", pm.imData.id);
		}
		return intent;
	}

	/**
	 * handle 个推消息
	 *
	 * @param b
	 * @return
	 */
	private static Intent handleGetuiPushMessage(Context ctx, Bundle b) {
		Intent intent = null;
		if (b.getInt(NOTIFY_TYPE, -1) == FROM_GETUI) {
			// 处理个推push消息
			PushMessage pm = (PushMessage) b.getSerializable(EXT_DATA);
			intent = actionPushMessage(ctx, pm);
		}
		return intent;
	}

	private static Intent actionPushMessage(Context ctx, PushMessage pm) {
		Intent intent = null;
		// The push is reported with self_id whenever data is present, whatever m is, including
		// values that open no screen.
		if (pm != null && pm.data != null) {
			// m selects the target screen; 5 only shows a toast and any value outside 0, 1, 2, 4
			// leaves the intent null.
			if (pm.m == 0) {
				// web页面
				intent = new Intent(ctx, CommonWebViewActivity.class);
				intent.putExtra("url", pm.data.href_url);
				intent.putExtra("tittle", pm.data.web_title);
			} else if (pm.m == 1) {
				// 播放页面
				VideoData vd = new VideoData();
				vd.vid = pm.data.vid;
				vd.vtype = pm.data.vtype;
				// The single author value fills both auther and owner of the VideoData passed to
				// the player intent.
				vd.auther = pm.data.auther;
				vd.owner = pm.data.auther;
				intent = CommonUtil.buildPlayerIntent(ctx, vd);
			} else if (pm.m == 2) {
				// 拍客任务页面
				boolean ispay = false;
				// task_type "2" opens the on-demand task screen and any other value the regular
				// one; both receive false for EXTRA_IS_PLEASE_MAN.
				if ("2".equals(pm.data.task_type)) {
					// 点播任务
					intent = new Intent(ctx, AmVodTaskDetailActivity.class);
					intent.putExtra("EXTRA_TASKID", pm.data.task_id);
					intent.putExtra("EXTRA_IS_PLEASE_MAN", ispay);
				} else {
					intent = new Intent(ctx, AmTaskDetailActivity.class);
					intent.putExtra("EXTRA_TASKID", pm.data.task_id);
					intent.putExtra("EXTRA_IS_PLEASE_MAN", ispay);
				}
			} else if (pm.m == 4) {
				// 多人直播任务
				intent = new Intent(ctx, MultiTaskDetailActivity.class);
				intent.putExtra("task_id", pm.data.task_id);
			} else if (pm.m == 5) {
				Toast.show(ctx, "此版本不支持多人直播任务哦~");
			}

			OtherApi.reportPush(ctx, pm.data.self_id);
		}
		return intent;
	}
}
