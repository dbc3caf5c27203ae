package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.valrirel.fangyan.FangYanApplication;

/**
 * 手机、应用相关的工具方法
 */
public class PhoneUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * True when a package of that name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasAlipay(Context context) {
        return isAppInstalled(context, ALIPAY_PACKAGE);
    }

    /**
     * Opens the store page of Alipay.
     */
    public static void downloadAlipay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ALIPAY_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtil.startActivity(context, intent);
    }

    /**
     * versionName of this app, "" when unknown.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An app cannot switch GPS on by itself, so this only tells whether the GPS provider is on.
     */
    public static boolean openGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Keeps the screen on while shooting.
     */
    public static void setupScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void applyScreenSettings(Activity activity) {
        setupScreen(activity);
    }

    /**
     * Asks WeChat for a sign-in; the answer arrives in the WeChat entry screen.
     */
    public static void sendWXAPI(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "" + System.currentTimeMillis();
        ((FangYanApplication) context.getApplicationContext()).api.sendReq(req);
    }
}
