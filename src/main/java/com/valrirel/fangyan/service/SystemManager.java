/*
 * Tracks network type and screen on/off for the backend service and reports changes to two
 * audiences: in-process LocalSystemMonitor objects, notified first, and remote ISystemCallback
 * binders. Connectivity broadcasts trigger an immediate check, and a repeating handler re-checks
 * every CHECK_DELAY_MS, while screen broadcasts update the screen flag directly. Listeners hear
 * about a value only when it differs from the stored one, but each newly added callback or monitor
 * is told the current state at once. start registers the receiver and begins polling; stop cancels
 * polling, unregisters and drops all local monitors.
 */
package com.valrirel.fangyan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;

import java.util.ArrayList;
import java.util.Vector;

public class SystemManager extends BaseManager<ISystemCallback> {

    private static final String TAG = SystemManager.class.getSimpleName();
    /**
     * 定时监控网络
     */
    static final int MSG_CHECK_NETWORK = 1;
    public static final int CHECK_DELAY_MS = 3000;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the manager, and all polled checks run there.
     */
    private final Handler handler;
    /**
     * Vector gives synchronized add and remove. Notification loops iterate over a copy, so a
     * monitor may add or remove monitors while being notified.
     */
    private final Vector<LocalSystemMonitor> localMonitors;

    private BroadcastReceiver stateReceiver;

    /**
     * Last observed type; starting at NETWORK_NONE means the first check that sees any network
     * reports a change to connected.
     */
    private int networkState = NetworkMonitor.NETWORK_NONE;
    /**
     * Assumed on until a SCREEN_OFF broadcast arrives.
     */
    private boolean screenOn = true;


    public SystemManager(BackendService backend) {
        super(backend);
        localMonitors = new Vector<>();
        handler = new EventHandler();
    }

    @Override
    public void start() {
        super.start();
        registerReceiver();
        scheduleNetworkCheck();
    }

    @Override
    public void stop() {
        super.stop();
        handler.removeMessages(MSG_CHECK_NETWORK);
        unregisterReceiver();
        localMonitors.clear();
    }

    /**
     * A network check runs on every registration. If the state changed, the broadcast already
     * reached this callback because super registered it first; otherwise the stored state is sent
     * to it directly, so a new callback hears the network state once either way. Screen state is
     * not sent here.
     */
    @Override
    public boolean registerCallback(ISystemCallback callback) {
        if (super.registerCallback(callback)) {
            if (!scheduleNetworkCheck()) {
                notifyNetworkState(callback, networkState != NetworkMonitor.NETWORK_NONE, networkState);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean unregisterCallback(ISystemCallback callback) {
        return super.unregisterCallback(callback);
    }

    /**
     * Duplicates are ignored yet still return true. A new monitor is told the network state, then
     * the screen state, immediately.
     */
    boolean addLocalMonitor(LocalSystemMonitor monitor) {
        if (!localMonitors.contains(monitor)) {
            localMonitors.add(monitor);
            notifyMonitorNetwork(monitor, networkState != NetworkMonitor.NETWORK_NONE, networkState);
            notifyMonitorScreen(monitor, screenOn);
        }
        return true;
    }

    boolean removeLocalMonitor(LocalSystemMonitor monitor) {
        return localMonitors.remove(monitor);
    }

    private void registerReceiver() {
        // The null check keeps a repeated call from registering a second receiver, and
        // unregisterReceiver resets it so a later start registers again.
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ConnectivityManager.CONNECTIVITY_ACTION
                            .equals(action)) {
                        scheduleNetworkCheck();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        setScreenState(false);
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        setScreenState(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            service.registerReceiver(stateReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (stateReceiver != null) {
            service.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Notifies only on a real change, local monitors before remote callbacks, and returns whether
     * it did.
     */
    private boolean setScreenState(boolean on) {
        if (screenOn != on) {
            screenOn = on;
            notifyLocalScreenState(on);
            dispatchScreenState(on);
            return true;
        }
        return false;
    }

    /**
     * Removing the pending message first keeps at most one queued check, so calls from broadcasts
     * or registrations restart the 3000 ms timer rather than adding loops. Returns whether the
     * check saw a change.
     */
    private boolean scheduleNetworkCheck() {
        handler.removeMessages(MSG_CHECK_NETWORK);
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, CHECK_DELAY_MS);
        return checkNetworkState();
    }

    /**
     * Compares only the type. Going from NETWORK_NONE to another type reports connected, and a
     * switch between two other types reports connected again with the new type. A drop to
     * NETWORK_NONE reports disconnected.
     */
    private boolean checkNetworkState() {
        int type = NetworkMonitor.getNetworkType(service);
        Log.v(TAG, "check network state: " + networkState + " " + type);
        if (type != networkState) {
            boolean connected = type != NetworkMonitor.NETWORK_NONE;
            networkState = type;
            notifyLocalNetworkState(connected, type);
            dispatchNetworkState(connected, type);
            return true;
        }
        return false;
    }

    /**
     * A RemoteException from one callback is caught in notifyNetworkState, so the loop continues
     * to the others.
     */
    private void dispatchNetworkState(boolean connected, int type) {
        RemoteCallbackList<ISystemCallback> list = callbacks;
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            notifyNetworkState(list
                    .getBroadcastItem(i), connected, type);

        }
        list.finishBroadcast();
    }

    private void notifyNetworkState(ISystemCallback callback,
                                    boolean connected, int type) {
        try {
            callback.onNetworkStateChanged(connected, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void dispatchScreenState(boolean on) {
        RemoteCallbackList<ISystemCallback> list = callbacks;
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            notifyScreenState(list
                    .getBroadcastItem(i), on);
        }
        list.finishBroadcast();
    }

    private void notifyScreenState(ISystemCallback callback, boolean on) {
        try {
            callback.onScreenStateChanged(on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyLocalNetworkState(boolean connected, int type) {
        for (LocalSystemMonitor monitor : new ArrayList<>(localMonitors)) {
            notifyMonitorNetwork(monitor, connected, type);
        }
    }

    /**
     * Called directly on the current thread; an exception from the monitor is not caught here.
     */
    private void notifyMonitorNetwork(
            LocalSystemMonitor monitor, boolean connected, int type) {
        monitor.onNetworkStateChanged(connected, type);
    }

    private void notifyLocalScreenState(boolean on) {
        for (LocalSystemMonitor monitor : new ArrayList<>(localMonitors)) {
            notifyMonitorScreen(monitor, on);
        }
    }

    private void notifyMonitorScreen(LocalSystemMonitor monitor, boolean on) {
        monitor.onScreenStateChanged(on);
    }


    /**
     * Each MSG_CHECK_NETWORK runs a check that also queues the next one, forming a loop every
     * CHECK_DELAY_MS until stop removes the message.
     */
    final class EventHandler extends Handler {

        EventHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_NETWORK:
                    scheduleNetworkCheck();
                    break;
            }
        }
    }

    /**
     * In-process listeners called synchronously, with no binder; MessageManager implements it to
     * react to network changes.
     */
    public interface LocalSystemMonitor {
        void onScreenStateChanged(boolean on);

        void onNetworkStateChanged(boolean connected, int type);
    }
}
