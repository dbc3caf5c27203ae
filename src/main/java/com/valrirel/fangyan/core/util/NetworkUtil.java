package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrirel.fangyan.R;

/**
 * 网络状态检查
 */
public class NetworkUtil {

    /**
     * True when a network is connected; otherwise false, and with showTip a toast asks the user to
     * check the network.
     */
    public static boolean checkNetwork(Context context, boolean showTip) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            Toast.show(context, R.string.toast_check_net);
        }
        return connected;
    }
}
