/*
 * Gives each manager the owning service and a counted list of remote AIDL callbacks. Register and
 * unregister pass through to that list, and the count changes only when the list reports success.
 * stop kills the list and sets the count to zero. Subclasses can override onCallbackDied2 to react
 * when a client process dies.
 */
package com.valrirel.fangyan.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.weldevel.base.utils.Log;

public abstract class BaseManager<T extends IInterface> {

	private static final String logTag = BaseManager.class.getSimpleName();
	
	protected final BackendService service;
	
	protected final CallbackList<T> callbacks;
	
	public BaseManager(BackendService service) {
		this.service = service;
		callbacks = new CallbackList<T>();
	}
	
	public void start() {
		Log.v(logTag, "@@@@@ onCreate");
	}
	
	public void stop() {
		Log.v(logTag, "@@@@@ onDestroy");
		callbacks.kill();
	}
	
	public boolean registerCallback(T callback) {
		Log.v(logTag, "callback add: " + callback.asBinder());
		return callbacks.register(callback);
	}
	
	public boolean unregisterCallback(T callback) {
		Log.v(logTag, "callback remove: " + callback.asBinder());
		return callbacks.unregister(callback);
	}
	
	/**
	 * Empty hook, run after the count has already been lowered for a dead callback.
	 */
	public void onCallbackDied2(IInterface callback) {
		
	}
	
	final class CallbackList<T extends IInterface> extends RemoteCallbackList {

		/**
		 * Tracks live callbacks: two successful registers followed by one death leave 1.
		 */
		private int count;

		public synchronized int getCount() {
			return count;
		}
		
		@Override
		public void onCallbackDied(IInterface callback) {
			Log.v(logTag, "callback died: " + callback);
			// RemoteCallbackList calls this after dropping a callback whose process died, so
			// lowering the count keeps it in step.
			synchronized (this) { count--; }
			onCallbackDied2(callback);
		}

		@Override
		public boolean register(IInterface callback) {
			boolean r = super.register(callback);
			if (r) {
				synchronized (this) { count++; }
			}
			return r;
		}

		@Override
		public boolean unregister(IInterface callback) {
			boolean r = super.unregister(callback);
			if (r) {
				synchronized (this) { count--; }
			}
			return r;
		}

		@Override
		public void kill() {
			super.kill();
			System.gc();
			// kill unregisters everything without calling unregister, so the count is reset
			// directly.
			synchronized (this) { count = 0; }
		}

	}
	
}
