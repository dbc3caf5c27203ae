/*
 * Keeps one process-wide bridge that starts and binds the background upload service and forwards
 * calls to it through the IUploadService binder. JSON requests are parsed into small parameter
 * classes and routed to a status query or a task operation. Status results have their cover image
 * paths replaced with inline base64 images. Each forwarding method logs, calls the binder and
 * returns false or null if the call throws, including while service is null before connection or
 * after a disconnect. On a mobile network an upload may block a worker thread until the user
 * answers a dialog posted to the main thread.
 */
package com.valrirel.fangyan.core.upload;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Base64;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.core.db.RecordFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 桥接到后台上传服务
 */
public class UploadBridge {
	/**
	 * Also serves as the lock object when the singleton is first created.
	 */
	private static final String tag = UploadBridge.class.getSimpleName();
	/**
	 * Volatile, so the double-checked creation in getInstance never hands out a partly built
	 * bridge.
	 */
	private static volatile UploadBridge instance;

	/**
	 * Shared decode options: inSampleSize 4 decodes covers at a quarter of their width and height,
	 * a sixteenth of the pixels.
	 */
	private static final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
	static {
		sampleOptions.inSampleSize = 4;
	}

	/**
	 * Only the first call uses its context, and it stores the application context so no activity
	 * is retained; later calls ignore the argument.
	 */
	public static final UploadBridge getInstance(Context context) {
		if (instance == null) {
			synchronized (tag) {
				if (instance == null) {
					instance = new UploadBridge(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private Context context;
	private Handler handler;
	/**
	 * Null until onServiceConnected runs and again after a disconnect or binder death; calls made
	 * then throw and are caught by each forwarding method.
	 */
	private IUploadService service;
	/**
	 * When the service process dies, the cached proxy is dropped and the service is started and
	 * bound again.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Log.w(tag, "upload service died, restart it !!!");
			service = null;
			startAndBindService();
		}
	};
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IUploadService.Stub.asInterface(binder);
			try {
				// Registers the death recipient so binderDied fires if the service process dies; a
				// failure here is only printed.
				binder.linkToDeath(deathRecipient, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private UploadBridge(Context context) {
		Log.v(tag, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ upload bridge create");
		this.context = context;
		// Main-looper handler, used to post the upload confirmation dialog from worker threads.
		this.handler = new Handler(context.getMainLooper());
		startAndBindService();
	}

	private void startAndBindService() {
		Context context = this.context;
		// Starting as well as binding keeps the service running independently of this binding.
		context.startService(new Intent(context, UploadService.class));
		context.bindService(new Intent(context, UploadService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * taskVodInfo / taskVodUpload 的参数
	 */
	static class VodTaskParams {
		@JsonProperty("task_id")
		String taskId; // 任务ID

		@JsonProperty("vod_name")
		String vodName; // 任务名

		@JsonProperty("not_finish")
		boolean notFinish;

		@JsonProperty("opt_type")
		String optType;
	}

	/**
	 * taskVodInfo2 的参数
	 */
	static class TaskIdParams {
		@JsonProperty("task_id")
		String taskId; // 任务id

		@JsonProperty("hw_id")
		String hwId;
	}

	/**
	 * 自动根据情况决定调用taskVodInfo时传入的参数
	 */
	public String getTaskVodInfo(String params) {
		Log.i(tag, "taskVodInfo params: " + params);
		VodTaskParams vtp = JacksonUtils.shareJacksonUtils().parseJson2Obj(
				params, VodTaskParams.class);
		if (vtp == null) {
			return null;
		}

		List<UploadStatus> uss = null;
		boolean multi = false;
		if (!StringUtils.isEmpty(vtp.vodName)) {
			params = getStatusByPath(vtp.vodName, vtp.notFinish);
			if (params == null) {
				// A path the service does not report is answered as a finished upload with
				// progress 1.0 and state "done".
				UploadStatus fake = new UploadStatus();
				fake.path = vtp.vodName;
				fake.progress = 1.0f;
				fake.state = "done";
				params = JacksonUtils.shareJacksonUtils().parseObj2Json(fake);
			}
		} else if (!StringUtils.isEmpty(vtp.taskId)) {
			multi = true;
			params = getStatusByTaskId(vtp.taskId, vtp.notFinish);
		} else {
			multi = true;
			params = getAllStatus(AppGlobalInfor.sUserAccount.user_id, vtp.notFinish);
		}

		Log.i(tag, "taskVodInfo result: " + params);
		if (multi) {
			uss = JacksonUtils.shareJacksonUtils().parseJson2List(params,
					UploadStatus.class);
			if (uss != null) {
				// 只处理前5个的封面
				Iterator<UploadStatus> it = uss.iterator();
				// Counts down from 5, so for a list of 8 statuses the first 5 covers are inlined
				// and the other 3 keep their file paths.
				for (int i = 5; i > 0 && it.hasNext(); i--) {
					this.encodeCoverImage(it.next());
				}
			}
			return JacksonUtils.shareJacksonUtils().parseObj2Json(uss);
		} else {
			UploadStatus us = JacksonUtils.shareJacksonUtils().parseJson2Obj(
					params, UploadStatus.class);
			this.encodeCoverImage(us);
			return JacksonUtils.shareJacksonUtils().parseObj2Json(us);
		}
	}

	/**
	 * Returns four elements: all statuses for the task, its unfinished statuses, the task id and
	 * the hw_id. Returns null when the JSON does not parse or task_id is empty.
	 */
	public String[] getTaskVodInfo2(String params2) {
		Log.i(tag, "taskVodInfo2 params: " + params2);
		TaskIdParams tip = JacksonUtils.shareJacksonUtils().parseJson2Obj(
				params2, TaskIdParams.class);
		if (tip == null || StringUtils.isEmpty(tip.taskId)) {
			Log.e(tag, "taskVodInfo2 params error: " + params2);
			return null;
		}

		String[] rel = new String[] { getStatusByTaskId(tip.taskId, false),
				getStatusByTaskId(tip.taskId, true), tip.taskId, tip.hwId };
		Log.i(tag, "taskVodInfo2 result: all=" + rel[0]);
		Log.i(tag, "taskVodInfo2 result: uploading=" + rel[1]);
		return rel;
	}

	/**
	 * Requires vod_name. opt_type "upload", "pause" or "delete" selects the operation, and any
	 * other value returns false.
	 */
	public boolean dispatchTaskOp(String params) {
		VodTaskParams vtp = JacksonUtils.shareJacksonUtils().parseJson2Obj(
				params, VodTaskParams.class);
		Log.i(tag, "taskVodUpload params: " + params);
		if (vtp == null || StringUtils.isEmpty(vtp.vodName)) {
			return false;
		}

		if ("upload".equals(vtp.optType)) {
			// On a mobile network the upload goes through prepareUpload2, which may ask the user
			// first.
			if (NetworkMonitor.isMobileNetwork(context)) {
				return prepareUpload2(vtp.vodName);
			}
			return startTask(vtp.vodName);
		} else if ("pause".equals(vtp.optType)) {
			return stopTask(vtp.vodName);
		} else if ("delete".equals(vtp.optType)) {
			return removeTask(vtp.vodName);
		}
		Log.w(tag, "unknown op: " + params);
		return false;
	}

	public int getStatusCount(String userId, boolean notFinish) {
		List<UploadStatus> uss = getAllStatusList(userId, notFinish);
		// A failed or null listing counts as 0.
		return uss == null ? 0 : uss.size();
	}

	public boolean addCallback(IUploadCallback callback) {
		try {
			Log.v(tag, "addCallback: " + service + " " + callback);
			return service.registerCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean removeCallback(IUploadCallback callback) {
		try {
			Log.v(tag, "removeCallback: " + service + " " + callback);
			return service.unregisterCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean addNewTask(RecordFile f) {
		try {
			Log.v(tag, "addNewTask: " + service + " " + f);
			return service.addRecord(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getAllStatus(String userId, boolean notFinish) {
		try {
			Log.v(tag, "getAllStatus: " + service + " " + userId + " "
					+ notFinish);
			return service.getUploadPath(userId, notFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<UploadStatus> getAllStatusList(String userId, boolean notFinish) {
		try {
			Log.v(tag, "getAllStatus2: " + service + " " + userId + " "
					+ notFinish);
			return service.listUploadStatus(userId, notFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getStatusByTaskId(String taskId, boolean notFinish) {
		try {
			Log.v(tag, "getStatusByTaskId: " + service + " " + taskId + " "
					+ notFinish);
			return service.getUploadKey(taskId, notFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getStatusByPath(String path, boolean notFinish) {
		try {
			Log.v(tag, "getStatusByPath: " + service + " " + path + " "
					+ notFinish);
			return service.getUploadFileId(path, notFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public RecordFile getDetailByPath(String path, boolean notFinish) {
		try {
			Log.v(tag, "getDetailByPath: " + service + " " + path + " "
					+ notFinish);
			return service.getRecordFile(path, notFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean updateFile(RecordFile f) {
		try {
			Log.v(tag, "updateFile: " + service + " " + f);
			return service.deleteRecord(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean startTask(String path) {
		try {
			Log.v(tag, "startTask: " + service + " " + path);
			return service.startUpload(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopTask(String path) {
		try {
			Log.v(tag, "stopTask: " + service + " " + path);
			return service.cancelUpload(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean removeTask(String path) {
		try {
			Log.v(tag, "removeTask: " + service + " " + path);
			return service.isUploading(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a cover's file path with a "data:image/jpg;base64," URI. If decoding returns null,
	 * the resulting exception is caught and the cover keeps its path.
	 */
	private void encodeCoverImage(UploadStatus us) {
		if (us == null || StringUtils.isEmpty(us.cover)) {
			return;
		}

		Bitmap b = null;
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			b = BitmapFactory.decodeFile(us.cover, sampleOptions);
			// Re-encodes at JPEG quality 100, so only the quarter-size sampling shrinks the data.
			b.compress(Bitmap.CompressFormat.JPEG, 100, os);
			byte[] bf = os.toByteArray();
			us.cover = "data:image/jpg;base64," + Base64.encodeToString(bf, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
					os = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (b != null) {
				// The bitmap is needed only for its bytes, so its pixel memory is released right
				// away.
				b.recycle();
				b = null;
			}
		}
	}

	/**
	 * Returns true without starting anything when no unfinished record exists. A record with
	 * uploadAlways set starts at once. Otherwise it blocks until the dialog answers. Calls on the
	 * main thread are refused, because waiting there would keep the handler from ever running the
	 * posted dialog.
	 */
	private boolean prepareUpload2(final String path) {
		final RecordFile f = this.getDetailByPath(path, true);
		if (f == null) {
			return true;
		}
		if (f.uploadAlways != 0) {
			return this.startTask(path);
		}
		if (Thread.currentThread().getId() == this.context.getMainLooper()
				.getThread().getId()) {
			Log.e(tag, "you must not call prepareUpload() in main thread.");
			return false;
		}
		// One-element array that carries the user's answer out of the dialog callbacks and doubles
		// as the monitor.
		final boolean[] flag = { false };
		this.waitForUserConfirm(f, flag); // 阻塞途中必须释放锁
		return flag[0];
	}

	private void waitForUserConfirm(final RecordFile file, final boolean[] flag) {
		// The post happens while the monitor is held, and wait releases it. The main thread
		// therefore cannot notify before this thread is waiting.
		synchronized (flag) {
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showUploadTips(file, flag);
					}
				});
				Log.v(tag, "begin wait for upload: " + file.path);
				// Returns after notify. An interrupt also ends the wait, and flag then stays
				// false.
				flag.wait(); // 将阻塞.
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.v(tag, "end wait for upload: " + file.path);
	}

	/**
	 * Runs on the main thread. Without a top FragmentActivity it answers false at once, so the
	 * waiting thread does not hang.
	 */
	private void showUploadTips(final RecordFile file, final boolean[] flag) {
		Activity top = FangYanApplication.getTopActivity();
		if (top == null || !(top instanceof FragmentActivity)) {
			Log.e(tag, "invalid activity to show upload tips: " + top);
			synchronized (flag) {
				flag[0] = false;
				flag.notify();
			}
			return;
		}

		FragmentActivity activity = (FragmentActivity) top;
		TipsUpload f = new TipsUpload(
				new TastConfirmDialogFragment.ConfirmDialogCallBack() {
					@Override
					public void onRightClick(View view) {
						// 上传并记住
						file.setUploadAlways(true);
						updateFile(file);
						startTask(file.path);
						flag[0] = true;
						synchronized (flag) {
							flag.notify();
							Log.v(tag, "notify end wait: " + file.path);
						}
					}

					@Override
					public void onLeftClick(View view) {
						// 暂不上传
						file.setUploadAlways(false);
						flag[0] = false;
						synchronized (flag) {
							flag.notify();
							Log.v(tag, "notify end wait: " + file.path);
						}
					}

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				}, this.context, file);
		f.show(activity.getSupportFragmentManager(), tag);
	}
}
