/*
 * Registers with LocationUtil as a monitor while the manager is started, keeps the latest fix in
 * one Location object guarded by this object's lock, and passes each fix or failure to every
 * ILocationCallback in the inherited callbacks list. A callback that asks for a location when it
 * registers gets the cached fix at once, if it is valid, and also triggers a fresh request, so it
 * sees a quick value and later the new one. Each callback receives its own new Location built from
 * the fix.
 */
package com.valrirel.fangyan.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.loc.LocationUtil;

/**
 * Keeps the last location from LocationUtil and hands each new one, or a failed fix, to the
 * remote ILocationCallbacks.
 */
public class LocationManager extends BaseManager<ILocationCallback>
        implements LocationUtil.LocalLocationMonitor {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Never replaced, only updated in place; it is read and written only while holding this
     * object's lock.
     */
    private final Location location = new Location();

    public LocationManager(BackendService backend) {
        super(backend);
    }

    @Override
    public void start() {
        super.start();
        // The monitor is added after the base start and removed before the base stop, so fixes
        // arrive only between the two.
        LocationUtil.getInstance(service).addMonitor(this);
    }

    @Override
    public void stop() {
        LocationUtil.getInstance(service).removeMonitor(this);
        super.stop();
    }

    /**
     * A callback that asks for it gets the known location at once, and a new fix is requested.
     */
    @Override
    public boolean registerCallback(ILocationCallback callback) {
        if (super.registerCallback(callback)) {
            try {
                // Reached only when the base class accepted the callback. A RemoteException here
                // is only logged; the callback stays registered and true is still returned.
                if (callback.needLocationWhenRegister()) {
                    Location l = getLocation();
                    // While no fix is known the cached location is invalid and is not sent; the
                    // callback waits for the answer to the request below.
                    if (l.isValid()) {
                        callback.onLocationChanged(l);
                    }
                    LocationUtil.getInstance(service).requestLocationAsync();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean unregisterCallback(ILocationCallback callback) {
        return super.unregisterCallback(callback);
    }

    /**
     * Asks LocationUtil for a new fix; the answer reaches the callbacks.
     */
    boolean requestLocation() {
        LocationUtil.getInstance(service).requestLocationAsync();
        return true;
    }

    /**
     * A copy of the last location, invalid while none is known.
     */
    synchronized Location getLocation() {
        return new Location(location);
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.v(TAG, "location changed: " + loc);
        // Only the cache update holds the lock; the broadcast runs outside it, so slow callbacks
        // do not block getLocation.
        synchronized (this) {
            location.updateFrom(loc);
        }
        RemoteCallbackList<ILocationCallback> list = callbacks;
        // beginBroadcast and finishBroadcast must be paired. A callback that throws is skipped,
        // and the rest still receive the fix.
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                list.getBroadcastItem(i).onLocationChanged(new Location(loc));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        list.finishBroadcast();
    }

    @Override
    public void onInvalidLocation() {
        Log.w(TAG, "location error");
        RemoteCallbackList<ILocationCallback> list = callbacks;
        // A failed fix leaves the cached location as it was, so getLocation still returns the last
        // good one.
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                list.getBroadcastItem(i).requestLocationError();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        list.finishBroadcast();
    }
}
