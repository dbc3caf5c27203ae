/*
 * Routes video playback and shooting launches to the right activities, and collects small Android
 * helpers for starting activities, swapping support fragments, reading screen size and using
 * reflection. Playback comes either from webStartPlayer, which fetches by vid, or from caller data
 * into handleLunchPlayer. That method gates restricted videos on login, normalises the playback
 * source in checkData, then builds and starts a player intent. Shooting launches check login, then
 * the network for live, then camera permission. The start and reflection helpers print failures
 * and return false or null instead of throwing.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.activity.shooting.LiveActivity;
import com.valrirel.fangyan.activity.shooting.PlayerLiveActivity;
import com.valrirel.fangyan.activity.shooting.PlayerVodActivity;
import com.valrirel.fangyan.activity.shooting.TaskLiveActivity;
import com.valrirel.fangyan.activity.shooting.TaskVodActivity;
import com.valrirel.fangyan.activity.shooting.VodActivity;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.VideoData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtil {
	private static final String TAG = CommonUtil.class.getSimpleName();

	
	/***
	 * web端开始拉流播放
	 */
	public static void webStartPlayer(final Context ctx,String vid){
		VideoData data=new VideoData();
		data.vid = vid;
		// The request is asynchronous, so the player starts from the callback; any response that
		// is not a VideoInfoResult carrying data ends in a toast instead.
		VideoApi.getVideoInfos(new OnRequestListener() {	
			@Override
			public void onResponse(String tag, int what, Object obj, int erron,
					RequestParams requestParams,
					Map<String, String> responseHeaders) {
				if (obj != null && obj instanceof VideoInfoResult) {
					VideoInfoResult infoResult=(VideoInfoResult) obj;
					VideoData videoData = infoResult == null ? null
							: infoResult.data;
					if (videoData != null) {
						CommonUtil.handleLunchPlayer(ctx, videoData);
						return;
					}
				}
				Toast.show(ctx, "播放信息不全");
				
			}
		},ctx,GetVideoParam.create(data));
		
	}
	
	/**
	 * 处理启动播放器。
	 */
	public static void handleLunchPlayer(@NonNull Context context,
			@NonNull CategoryVideo videoInfo) {
		// Guards despite @NonNull, since that annotation is not enforced at runtime; a null item
		// shows a toast instead of throwing.
		if (videoInfo == null) {
			Toast.show(context, "数据异常");
			return;
		}
		// Converts the list item to VideoData and continues in the VideoData overload.
		handleLunchPlayer(context, videoInfo.toVideoData());
	}

	/**
	 * 处理启动播放器。
	 */
	public static void handleLunchPlayer(@NonNull Context context,
			@NonNull VideoData video) {

		if (video == null) {
			Toast.show(context, "数据异常");
			return;
		}

		// Password-protected or pay-gated videos require a logged-in user. When the user is not
		// logged in, filterTouristsMode has already shown a login prompt and nothing is played.
		// For a logged-in user, both playback sources are cleared here before checkData.
		if (needHandleData(video)) {
			if (!FilterUtil.filterTouristsMode()) {
				return;
			}
			video.vurl = "";
			video.player_info = null;
		}
		// Afterwards at most one source remains: a channel/stream pair in player_info, or a vurl.
		checkData(video);
		// Only a video that isLocal or isRemote after the clean-up is launched; otherwise the
		// no-video message is shown.
		if (video.isLocal() || video.isRemote()) {
			lunchPlayer(context, video);
		} else {
			Toast.show(context, context.getString(R.string.err_no_video));
		}
	}

	/**
	 * 是否需要处理。
	 */
	private static boolean needHandleData(@NonNull VideoData video) {
		// && binds tighter than ||, so this is true when need_psw is 1, or when pay_status is
		// present with status 2 or 3. For example, need_psw 0 with status 2 returns true; need_psw
		// 0 with a null pay_status returns false.
		if (video.need_psw == 1 || video.pay_status != null
				&& (video.pay_status.status == 2 || video.pay_status.status == 3)) {
			return true;
		}

		return false;
	}

	/**
	 * 检查。
	 */
	private static void checkData(VideoData video) {

		// player_info wins only when both channel_id and stream_id are set, and then vurl is
		// blanked. A non-empty vurl with incomplete player_info drops player_info. With neither,
		// both are reset.
		if (video.player_info != null
				&& !TextUtils.isEmpty(video.player_info.channel_id)
				&& !TextUtils.isEmpty(video.player_info.stream_id)) {
			video.vurl = "";
		} else if (!TextUtils.isEmpty(video.vurl)) {
			video.player_info = null;
		} else {
			video.vurl = "";
			video.player_info = null;
		}
	}

	/**
	 * 启动播放器。
	 */
	private static void lunchPlayer(Context context, VideoData video) {

		// 构建Intent
		Intent intent = buildPlayerIntent(context, video);

		// 启动
		if (intent != null) {
			startActivity(context, intent);
		}
	}

	public static Intent buildPlayerIntent(Context mContext, VideoData video) {

		Intent inent = null;
		// Returns null for a missing context or video, which lunchPlayer treats as nothing to
		// start.
		if (mContext == null || video == null) {
			return null;
		}

		// 构建Intent
		if (video.isLiving()) {
			inent = new Intent(mContext, PlayerLiveActivity.class);
		} else {
			inent = new Intent(mContext, PlayerVodActivity.class);
		}

		// 设置intent
		inent.addCategory(Intent.CATEGORY_DEFAULT);
		// The whole VideoData travels as a JSON string under the video extra, serialised by
		// JacksonUtils; live videos go to PlayerLiveActivity, all others to PlayerVodActivity.
		inent.putExtra("video",
				JacksonUtils.getInstance().parseObj2Json(video));

		return inent;
	}

	public static void lunchShooting(Activity activity, boolean isLive) {
		// Order matters: the login gate runs first, then for live shooting a shown no-network
		// dialog stops the launch, and only then is camera permission checked; isLive false skips
		// the network check.
		if (!FilterUtil.filterTouristsMode()
				|| (isLive && FilterUtil.isShowNoNetConfirm(activity))) {
			return;
		}
		if (!PermissionUtils.hasCameraPermission(activity))
			return;
		Intent intent = null;
		if (isLive) {
			intent = new Intent(activity, LiveActivity.class);
		} else {
			intent = new Intent(activity, VodActivity.class);
		}
		startActivity(activity, intent);
	}

	public static void lunchShooting(Activity activity, boolean isLive,
			String taskId, String taskName) {
		// -1 is the task type passed on when the caller gives none.
		lunchShooting(activity, isLive, taskId, taskName, -1);
	}

	public static void lunchShooting(Activity activity, boolean isLive,
			String taskId, String taskName, int type) {
		if (!FilterUtil.filterTouristsMode()
				|| (isLive && FilterUtil.isShowNoNetConfirm(activity))) {
			return;
		}
		if (!PermissionUtils.hasCameraPermission(activity))
			return;
		Intent intent = null;
		if (isLive) {
			intent = new Intent(activity, TaskLiveActivity.class);
		} else {
			intent = new Intent(activity, TaskVodActivity.class);
		}
		// The task activities receive these three extras; type is the given value, or -1 from the
		// four-argument overload.
		intent.putExtra("EXTRA_TASKID", taskId);
		intent.putExtra("EXTRA_TASK_NAME", taskName);
		intent.putExtra("EXTRA_TASK_TYPE", type);
		startActivity(activity, intent);
	}

	/**
	 * Any Throwable from startActivity, such as ActivityNotFoundException, is printed and turned
	 * into false, so callers test the result instead of catching.
	 */
	public static final boolean startActivity(Context context, Intent intent) {
		boolean ret;
		try {
			context.startActivity(intent);
			ret = true;
		} catch (Throwable t) {
			t.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Like startActivity, for a result: any failure returns false instead of throwing.
	 */
	public static final boolean startActivityForResult(Activity activity, Intent intent,
			int requestCode) {
		boolean ret;
		try {
			activity.startActivityForResult(intent, requestCode);
			ret = true;
		} catch (Throwable t) {
			t.printStackTrace();
			ret = false;
		}

		return ret;
	}

	public static final boolean openActivity(Context context, Class<?> cls) {
		// Starts cls with a bare explicit intent and returns startActivity's success flag.
		return startActivity(context, new Intent(context, cls));
	}

	public static final void removeFragment(FragmentActivity activity,
			Fragment fragment) {
		// A null activity does nothing.
		if (activity != null) {
			removeFragment(activity.getSupportFragmentManager(), fragment);
		}
	}

	/**
	 * commitAllowingStateLoss, like showFragment.
	 */
	public static final void removeFragment(FragmentManager fragmentManager,
			Fragment fragment) {
		if (fragmentManager != null && fragment != null) {
			fragmentManager.beginTransaction().remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Adds on top of whatever container id already holds, without animation, and records the step
	 * on the back stack so Back undoes it.
	 */
	public static final void addFragment(FragmentActivity activity, int id,
			Fragment fragment) {
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			showFragment(fm, id, fragment, false, false);
		}
	}

	/**
	 * Same as addFragment, but replaces the fragment currently in container id.
	 */
	public static final void replaceFragment(FragmentActivity activity, int id,
			Fragment fragment) {
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			showFragment(fm, id, fragment, true, false);
		}
	}

	public static final void showFragment(FragmentManager fragmentManager,
			int id, Fragment fragment, boolean remove, boolean animate) {
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (animate) {
				// Fade in for the entering fragment, fade out for the leaving one.
				ft.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			if (remove) {
				ft.replace(id, fragment);
			} else {
				ft.add(id, fragment);
			}
			// Each call adds one back stack entry named after the container id, so repeated calls
			// on one container stack up entries with the same name.
			ft.addToBackStack(id + "");
			// commitAllowingStateLoss lets the transaction run even after the activity has saved
			// its state, at the cost of the change being lost if the activity is restored from
			// that state.
			ft.commitAllowingStateLoss();
		}
	}

	public static Point getScreenSize(Context context) {
		return getScreenSize(context, true);
	}

	public static Point getScreenSize(Context context, boolean isPort) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();

		Display display = manager.getDefaultDisplay();
		// getSize reports the display in its current rotation, and the swap below reorders it to
		// the requested orientation: 1920x1080 with isPort true becomes x 1080, y 1920.
		display.getSize(size);
		if (isPort) {
			if (size.x > size.y) {
				int temp = size.x;
				size.x = size.y;
				size.y = temp;
			}
		} else {
			// For a landscape request, x must end up as the larger side.
			if (size.x < size.y) {
				int temp = size.x;
				size.x = size.y;
				size.y = temp;
			}
		}

		return size;
	}

	/***
	 * 是否是本地文件
	 */
	public static final boolean isLocalFile(String url) {
		return !StringUtils.isEmpty(url)
				&& (url.startsWith("/") || url.startsWith("file://"));
	}

	public static final <T> Constructor<T> getConstructor(Class<T> cls,
			Class<?>... parameterTypes) {
		// The reflection lookups share one contract: they find a member declared on cls itself,
		// not an inherited one, make it accessible, and return null after printing the error if
		// the lookup fails or cls is null.
		Constructor<T> con = null;
		try {
			if (cls != null) {
				con = cls.getDeclaredConstructor(parameterTypes);
				con.setAccessible(true);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return con;
	}

	public static final Method getMethod(Class<?> cls, String methodName,
			Class<?>... parameterTypes) {
		Method method = null;
		try {
			if (cls != null) {
				method = cls.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return method;
	}

	public static final Field getField(Class<?> cls, String fieldName) {
		Field field = null;
		try {
			if (cls != null) {
				field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return field;
	}

	/**
	 * Returns null when con is null or construction fails, including when the constructor itself
	 * throws, which arrives as InvocationTargetException.
	 */
	public static final <T> T newInstance(Constructor<T> con, Object... args) {
		T t = null;
		try {
			if (con != null) {
				t = con.newInstance(args);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Throwable t1) {
			t1.printStackTrace();
		}
		return t;
	}

	/**
	 * The method's return value is discarded, and any failure is only printed.
	 */
	public static final void invoke(Method method, Object obj, Object... args) {
		try {
			if (method != null) {
				method.invoke(obj, args);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Throwable t1) {
			t1.printStackTrace();
		}
	}

	/**
	 * Failures, such as a value of the wrong type, are printed and the field is left unchanged.
	 */
	public static final void set(Field field, Object obj, Object value) {
		try {
			if (field != null) {
				field.set(obj, value);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Throwable t1) {
			t1.printStackTrace();
		}
	}
}
