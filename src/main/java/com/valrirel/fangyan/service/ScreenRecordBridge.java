/*
 * A process-wide singleton holds the parameters of a live screen recording, set through its
 * setters, and starts FloatViewService with them as Intent extras. Only values set before
 * startRecordService are sent. Its connection field keeps the service's IScreenRecordService proxy
 * while bound and clears it on disconnect.
 */
package com.valrirel.fangyan.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrirel.fangyan.FangYanApplication;

public class ScreenRecordBridge {

	private IScreenRecordService service;
	private static ScreenRecordBridge instance;
	private static final String TAG=ScreenRecordBridge.class.getSimpleName();

	private boolean landscape;
	private String liveUrl;
	private String groupId;
	private Intent recordData;

	/**
	 * These extra names must match the keys FloatViewService reads in onStart.
	 */
	public String liveUrlKey="live_url";
	public String groupIdKey="group_id";
	public String landscapeKey="landscape";
	public String recordDataKey="record_data";
	private ServiceConnection connection= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IScreenRecordService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private ScreenRecordBridge() {
	}

	/**
	 * Creates the instance lazily. The second null check inside the lock stops two callers that
	 * both saw null from each creating one.
	 */
	public static ScreenRecordBridge getInstance() {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new ScreenRecordBridge();
				}
			}
		}
		return instance;
	}

	/**
	 * Starts FloatViewService with the application context. recordData must be the screen-capture
	 * result Intent, because the service turns it into a MediaProjection. Calling this again
	 * re-delivers the extras to the running service's onStart.
	 */
	public void startRecordService() {
		Context context=FangYanApplication.getContext();
		Intent serviceIntent = new Intent(context, FloatViewService.class);
		serviceIntent.putExtra(liveUrlKey,liveUrl);
		serviceIntent.putExtra(groupIdKey,groupId);
		serviceIntent.putExtra(landscapeKey,landscape);
		serviceIntent.putExtra(recordDataKey,recordData);
		context.startService(serviceIntent);
	}

	public void setLiveUrl(String url) {
		this.liveUrl = url;
	}

	public void setGroupId(String id) {
		this.groupId = id;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public void setRecordData(Intent data) {
		recordData = data;
	}
}
