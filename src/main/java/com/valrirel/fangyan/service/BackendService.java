/*
 * Runs as an Android bound service that builds five managers when created and exposes them to
 * clients through one AIDL stub. Every binder method forwards its arguments to one manager and
 * returns that manager's result unchanged. Four managers are started in onCreate and stopped in
 * onDestroy in the same order. The message manager is also hooked into the system manager as a
 * local monitor while both are running. The data manager is only constructed; gift, praise and
 * refresh calls go to it.
 */
package com.valrirel.fangyan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.upload.UploadStatus;

import java.util.ArrayList;
import java.util.List;

public class BackendService extends Service {

	private static final String logTag = BackendService.class.getSimpleName();

	/**
	 * Unlike the other four managers, this one is never started or stopped here; it is only
	 * created and then called through the binder.
	 */
	private BackendDataManager backendDataManager;
	private SystemManager systemManager;
	private LocationManager locationManager;
	private MessageManager messageManager;
	private UploadTaskManager uploadTaskManager;

	@Override
	public void onCreate() {
		Log.v(logTag, "@@@@@@@@@@@@@ onCreate");
		super.onCreate();
		// Every manager is constructed before any is started, so all fields are set by the time
		// onBind hands out the stub, since Android runs onCreate before onBind.
		systemManager = new SystemManager(this);
		locationManager = new LocationManager(this);
		messageManager = new MessageManager(this);
		uploadTaskManager = new UploadTaskManager(this);
		backendDataManager = new BackendDataManager(this);
		uploadTaskManager.start();
		systemManager.start();
		locationManager.start();
		messageManager.start();
		// Wired only after both managers have started; onDestroy removes it before either is
		// stopped, so the two managers are linked only while both run.
		systemManager.addLocalMonitor(messageManager);
	}

	@Override
	public void onDestroy() {
		Log.v(logTag, "@@@@@@@@@@@@@ onDestroy");
		super.onDestroy();
		systemManager.removeLocalMonitor(messageManager);
		// In BaseManager, stop kills the manager's callback list, so every client callback
		// registered through the binder is dropped here.
		uploadTaskManager.stop();
		systemManager.stop();
		locationManager.stop();
		messageManager.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(logTag, "@@@@@@@@@@@@@ onBind: " + intent);
		// Every client receives this same stub instance.
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Calls from other processes arrive on binder threads rather than the main thread, so the
	 * managers can see concurrent calls.
	 */
	private IBackendService.Stub binder = new IBackendService.Stub() {

		@Override
		public List getGifts() throws RemoteException {
			return getUsableGifts();
		}

		@Override
		public boolean registerSystemCallback(ISystemCallback callback) {
			return systemManager.registerCallback(callback);
		}

		@Override
		public boolean unregisterSystemCallback(ISystemCallback callback) {
			return systemManager.unregisterCallback(callback);
		}

		@Override
		public boolean registerLocationCallback(ILocationCallback callback) {
			return locationManager.registerCallback(callback);
		}

		@Override
		public boolean unregisterLocationCallback(ILocationCallback callback) {
			return locationManager.unregisterCallback(callback);
		}

		@Override
		public boolean registerMessageCallback(IMessageCallback callback) {
			Log.e(logTag, "Add a message to monitor");
			return messageManager.registerCallback(callback);
		}

		@Override
		public boolean unregisterMessageCallback(IMessageCallback callback) {
			Log.e(logTag, "Cancel messages to monitor");
			return messageManager.unregisterCallback(callback);
		}

		@Override
		public boolean registerUploadCallback(IUploadCallback callback) {
			return uploadTaskManager.registerCallback(callback);
		}

		@Override
		public boolean unregisterUploadCallback(IUploadCallback callback) {
			return uploadTaskManager.unregisterCallback(callback);
		}

		@Override
		public boolean requestLocation() {
			return locationManager.requestLocation();
		}

		@Override
		public Location getLocation() {
			return locationManager.getLocation();
		}

		@Override
		public int sendMessage(int messageType, String body) {
			return messageManager.sendMessage(messageType, body);
		}

		@Override
		public void refresh() {
			backendDataManager.refresh();
		}

		@Override
		public boolean addGift(GiftData data) {

			return backendDataManager.addGift(data);
		}

		@Override
		public boolean removeGift(GiftData data) {

			return backendDataManager.removeGift(data);
		}

		// Has no @Override, so remote clients reach it only through getGifts.
		public ArrayList<GiftData> getUsableGifts() {
			Log.e(logTag, "get usable gift data");

			return backendDataManager.getUsableGifts();
		}

		@Override
		public PraiseData getPraiseData() {

			return backendDataManager.getPraiseData();
		}

		@Override
		public boolean clearPraise() {
			return backendDataManager.clearPraise();
		}

		@Override
		public boolean addRecord(RecordFile record) {
			// A record becomes an upload task; the boolean is whatever the upload manager reports.
			return uploadTaskManager.addTask(record);
		}

		@Override
		public boolean startUpload(String id) {
			// Uploads are started by id, while cancel and remove below are keyed by file path.
			return uploadTaskManager.startUpload(id);
		}

		@Override
		public boolean cancelUpload(String filepath) {
			return uploadTaskManager.stopUpload(filepath);
		}

		@Override
		public boolean removeUpload(String filepath) {
			return uploadTaskManager.removeUpload(filepath);
		}

		@Override
		public boolean updateRecord(RecordFile record) {
			return uploadTaskManager.updateRecord(record);
		}

		@Override
		public String getUploadStatusesJson(String userId, boolean notFinish) {
			// notFinish is passed through unchanged; the upload manager decides how it filters the
			// query.
			return uploadTaskManager.queryTasksJson(userId, notFinish);
		}

		@Override
		public List<UploadStatus> getUploadStatuses(String userId,
				boolean notFinish) {
			return uploadTaskManager.queryTasks(userId, notFinish);
		}

		@Override
		public List<UploadStatus> getUploadHistory(String taskid, boolean notFinish) {
			// Looks tasks up by task id instead of by user id as in the two queries above.
			return uploadTaskManager.queryTasksByTaskId(taskid, notFinish);
		}

		@Override
		public String getUploadStatusJson(String filepath, boolean notFinish) {
			return uploadTaskManager.queryStatusJsonByPath(filepath, notFinish);
		}

		@Override
		public RecordFile getRecord(String path, boolean notFinish) {
			// Uses the same path key as cancelUpload and removeUpload.
			return uploadTaskManager.findRecordByPath(path, notFinish);
		}

	};

}
