/*
 * Tracks whether the app has any started activity and relays lifecycle events to registered
 * UTMCAppStatusCallbacks as one shared instance. Each per-activity event is forwarded to every
 * listener while callbackLock is held. onActivityStarted and onActivityStopped keep a
 * started-activity count: the first start while not in the foreground calls c() on each listener,
 * and the count reaching zero passes a BackgroundTask to r.a().a with id 11 and 1000L, which on
 * running clears isForeground and calls b() on each listener. Every start first calls r.a().a(11).
 */
package com.ut.mini.core.appstatus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.mtl.log.e.r;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

@TargetApi(14)
public class UTMCAppStatusMonitor implements Application.ActivityLifecycleCallbacks {
    private static UTMCAppStatusMonitor instance = null;
    private int activityCount = 0;
    private boolean isForeground = false;
    private ScheduledFuture<?> scheduledFuture = null;
    private Object stateLock = new Object();
    /**
     * Guarded by callbackLock for add, remove and each dispatch; a listener that adds or removes
     * from inside a dispatch re-enters the lock on the same thread and breaks the running
     * iteration with ConcurrentModificationException.
     */
    private List<UTMCAppStatusCallbacks> callbacks = new LinkedList();
    private Object callbackLock = new Object();

    public static synchronized UTMCAppStatusMonitor getInstance() {
        synchronized (UTMCAppStatusMonitor.class) {
            if (instance == null) {
                instance = new UTMCAppStatusMonitor();
            }
            return instance;
        }
    }

    private UTMCAppStatusMonitor() {
    }

    /**
     * Null is ignored; the same listener can be added twice and is then notified twice, and remove
     * drops only one occurrence.
     */
    public void addCallbacks(UTMCAppStatusCallbacks callback) {
        if (callback != null) {
            synchronized (this.callbackLock) {
                this.callbacks.add(callback);
            }
        }
    }

    public void removeCallbacks(UTMCAppStatusCallbacks callback) {
        if (callback != null) {
            synchronized (this.callbackLock) {
                this.callbacks.remove(callback);
            }
        }
    }

    private void cancelPendingTask() {
        synchronized (this.stateLock) {
            r.a().a(11);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this.callbackLock) {
            for (UTMCAppStatusCallbacks callback : this.callbacks) {
                callback.a(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this.callbackLock) {
            for (UTMCAppStatusCallbacks callback : this.callbacks) {
                callback.a(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (this.callbackLock) {
            for (UTMCAppStatusCallbacks callback : this.callbacks) {
                callback.b(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this.callbackLock) {
            for (UTMCAppStatusCallbacks callback : this.callbacks) {
                callback.c(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        synchronized (this.callbackLock) {
            for (UTMCAppStatusCallbacks callback : this.callbacks) {
                callback.b(activity, outState);
            }
        }
    }

    /**
     * Example: A starts (count 1, c() sent), B starts (count 2, nothing sent), both stop (count 0,
     * BackgroundTask handed over). If an activity starts before that task runs, isForeground is
     * still true, so no c() is sent.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        cancelPendingTask();
        this.activityCount++;
        if (!this.isForeground) {
            synchronized (this.callbackLock) {
                for (UTMCAppStatusCallbacks callback : this.callbacks) {
                    callback.c();
                }
            }
        }
        this.isForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the transition to zero hands over a BackgroundTask; a stop that leaves other
        // started activities changes only the count.
        this.activityCount--;
        if (this.activityCount == 0) {
            cancelPendingTask();
            // report going to background after a delay, unless another activity starts first
            r.a().a(11, new BackgroundTask(), 1000L);
        }
    }

    private class BackgroundTask implements Runnable {
        private BackgroundTask() {
        }

        @Override
        public void run() {
            UTMCAppStatusMonitor.this.isForeground = false;
            synchronized (UTMCAppStatusMonitor.this.callbackLock) {
                for (UTMCAppStatusCallbacks callback : UTMCAppStatusMonitor.this.callbacks) {
                    callback.b();
                }
            }
        }
    }
}
