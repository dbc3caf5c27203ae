/*
 * Listens for connectivity broadcasts and reports a coarse network class to registered callbacks:
 * none, 2G, 3G, 4G, wifi or other. The constructor registers the receiver on the application
 * context right away, so an instance keeps receiving until unregister() is called. On each
 * broadcast, onReceive recomputes the class through getNetworkType, which for mobile links asks
 * the telephony service through getMobileNetworkType and classifyMobileType. The result then goes
 * to a snapshot of the callback list. The static helpers work on their own, without an instance.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valrirel.fangyan.core.util.ravenlog.RavenLog;

import java.util.ArrayList;

/**
 * 移动网络网络变动检测
 */
public class NetworkMonitor extends BroadcastReceiver {

    /**
     * Keeps the application context rather than the caller's context, and the receiver fires on
     * every connectivity change until unregister() is called.
     */
    public NetworkMonitor(Context context) {
        appContext = context.getApplicationContext();
        appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * These are the values passed to Callback.onNetworkChanged and returned by getNetworkType;
     * their order matches the Callback javadoc.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = 4;
    public static final int NETWORK_OTHER = 5;

    private Context appContext;

    public interface Callback {
        /**
         * @param networkType 0--网络不可用,1--移动网络(2g),2--移动网络(3g),3--移动网络（4G）,4--wifi,5---其他
         */
        void onNetworkChanged(int networkType);
    }

    /**
     * Guarded by synchronizing on the list itself; notifyNetworkChanged copies it under that lock,
     * so a callback that adds listeners while being notified does not disturb the loop.
     */
    private ArrayList<Callback> callbacks = new ArrayList<Callback>();

    public void addCallback(Callback callback) {
        synchronized (callbacks) {
            // A callback already present (by equals) is not added again, so adding the same one
            // twice still gives one notification per change.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Same logic as addCallback: it takes the list lock and skips duplicates.
     */
    public void addCallbackSafely(Callback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregister() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so call
        // this once per instance; no further onReceive calls arrive after it.
        appContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent extras are ignored and the state is read fresh from the system, so each
        // callback gets the current class.
        notifyNetworkChanged(getNetworkType(context));
    }

    private void notifyNetworkChanged(int networkType) {
        ArrayList<Callback> clone;
        synchronized (callbacks) {
            // The copy is taken under the lock so callbacks run outside it, against a list that
            // later add calls cannot change.
            clone = (ArrayList<Callback>) callbacks.clone();
        }

        for (Callback callback : clone) {
            callback.onNetworkChanged(networkType);
        }
    }

    /**
     * 获取网络状态
     */
    public static int getNetworkType(Context context) {
        // A null context, a missing connectivity service and no connected active network all map
        // to NETWORK_NONE.
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }

        // Any type other than mobile, wifi, WiMAX or ethernet keeps NETWORK_OTHER.
        int networkType = NETWORK_OTHER;
        switch (networkInfo.getType()) {
            // Mobile links are refined by telephony subtype, with NETWORK_4G as the fallback when
            // the subtype is unrecognised or the telephony service is unavailable.
            case ConnectivityManager.TYPE_MOBILE:
                // 网络类型：移动网络
                networkType = getMobileNetworkType(context, NETWORK_4G);
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_ETHERNET:
                // 网络类型：wifi或wimax或以太网等
                networkType = NETWORK_WIFI;
                break;
            default:
                break;
        }

        return networkType;
    }

    /**
     * 是否为移动网络
     */
    public static final boolean isMobile(Context context) {
        // Re-queries the system on every call; only the three mobile classes count, while wifi and
        // other do not.
        int networkType = getNetworkType(context);
        return networkType == NETWORK_2G || networkType == NETWORK_3G || networkType == NETWORK_4G;
    }

    /**
     * 是否为Wifi
     */
    public static final boolean isWifi(Context context) {
        int networkType = getNetworkType(context);
        return networkType == NETWORK_WIFI;
    }

    /**
     * 是否没有网络
     */
    public static final boolean isNoNetwork(Context context) {
        int networkType = getNetworkType(context);
        return networkType == NETWORK_NONE;
    }

    /**
     * 判断移动网络的类型
     */
    public static int getMobileNetworkType(Context context, int defaultNetworkType) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // A classify result of 0 means the subtype was not recognised and is replaced by the
            // default. For example, an unlisted subtype with default NETWORK_4G returns 3.
            int networkType = classifyMobileType(telephonyManager.getNetworkType());
            return networkType == 0 ? defaultNetworkType : networkType;
        }
        return defaultNetworkType;
    }

    /**
     * 根据不同的网络类型分类
     */
    private static int classifyMobileType(int mobileNetworkType) {
        int classifyType;
        // Only LTE maps to 4G; any subtype not listed below reaches default.
        switch (mobileNetworkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                classifyType = NETWORK_4G;
                break;
            // 2G网络
            case TelephonyManager.NETWORK_TYPE_1xRTT://       = 7
            case TelephonyManager.NETWORK_TYPE_CDMA://        = 4
            case TelephonyManager.NETWORK_TYPE_EDGE://        = 2
            case TelephonyManager.NETWORK_TYPE_GPRS://        = 1
            case TelephonyManager.NETWORK_TYPE_IDEN://        = 11
            case TelephonyManager.NETWORK_TYPE_GSM://         = 16

                classifyType = NETWORK_2G;
                break;

            // 3G网络
            case TelephonyManager.NETWORK_TYPE_EVDO_0://      = 5
            case TelephonyManager.NETWORK_TYPE_EVDO_A://      = 6
            case TelephonyManager.NETWORK_TYPE_EVDO_B://      = 12
            case TelephonyManager.NETWORK_TYPE_HSDPA://       = 8
            case TelephonyManager.NETWORK_TYPE_HSPA://        = 10
            case TelephonyManager.NETWORK_TYPE_HSUPA://       = 9
            case TelephonyManager.NETWORK_TYPE_UMTS://        = 3
            case TelephonyManager.NETWORK_TYPE_EHRPD://       = 14
            case TelephonyManager.NETWORK_TYPE_HSPAP://        = 15
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA://    = 17

                classifyType = NETWORK_3G;
                break;
            default:
                // Sends one report for each unrecognised subtype, and every mobile classification
                // re-runs this.
                RavenLog.upLogToSentry("Network unknow", "NetworkMonitor", "type unknowm");
                // 0 has the same value as NETWORK_NONE, but getMobileNetworkType reads it as
                // "unknown" and substitutes its default.
                classifyType = 0;
                break;

        }
        return classifyType;
    }
}
