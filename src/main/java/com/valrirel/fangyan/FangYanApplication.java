/*
 * Sets up the process-wide services when the app starts and keeps a registry of open activities
 * that screens add, bring to front and remove, and that lookups and bulk finishes read. Every
 * registry method locks on the class object, so the static synchronized methods and the
 * synchronized blocks exclude each other. The two bulk finishes collect their activities under the
 * lock and call finish only after releasing it. The process name is worked out once and cached,
 * and the version helpers read the package info, falling back to 0 or "" when it is unavailable.
 */
package com.valrirel.fangyan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valrirel.fangyan.core.AppLoading;
import com.valrirel.fangyan.core.util.StatisticsUtil;
import com.valrirel.fangyan.core.util.filter.WordFilter;
import com.valrirel.fangyan.core.videoMap.MapDataUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: holds the app context, the open activities (BaseActivity adds, resumes and
 * removes itself), the shared image loader and the WeChat api that sign-in requests go through.
 */
public class FangYanApplication extends Application {

    private static final String TAG = "FangYanApplication";

    /** Base class of the recording screens, named so hasShootActivity does not load it. */
    private static final String SHOOT_ACTIVITY = "com.valrirel.fangyan.activity.shooting.ShootingActivity";

    /** Screens of the sign-in flow that removeLoginActivity closes. */
    private static final String[] LOGIN_ACTIVITIES = {
            "com.valrirel.fangyan.activity.account.LoginActivity",
            "com.valrirel.fangyan.activity.account.PhoneCheckActivity",
            "com.valrirel.fangyan.activity.account.PhoneCheckActivitySecond"};

    private static Context sContext;

    private static String sProcessName;

    /** Open activities, the one in front last. */
    private static final LinkedList<Activity> sActivities = new LinkedList<Activity>();

    /** WeChat api, used for sign-in requests. */
    public IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because getContext, getProcessName, isMainProcess and getPackageInfo all
        // read it; before this line they see null.
        sContext = getApplicationContext();
        getImageLoader(this);
        api = WXAPIFactory.createWXAPI(this, null);
        StatisticsUtil.initEnv(this);
        // Restores the login saved by the last run.
        AppGlobalInfor.getUserInfo(this);
        MapDataUtils.getInstance(this).initData();
        WordFilter.getInstance(this).initWord();
        AppLoading.getInstance().preloadDirs();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The shared image loader, set up on first use.
     */
    public static ImageLoader getImageLoader(Context context) {
        // Double-checked: isInited is tested again under the class lock, so two threads racing on
        // first use do not both call init.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            synchronized (FangYanApplication.class) {
                if (!loader.isInited()) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                            context.getApplicationContext())
                            .defaultDisplayImageOptions(options).build();
                    loader.init(config);
                }
            }
        }
        return loader;
    }

    public static synchronized void addActivity(Activity activity) {
        // Removing first keeps each activity in the list once and moves it to the end, which is
        // the front: [A, B] with A added again becomes [B, A].
        sActivities.remove(activity);
        sActivities.add(activity);
    }

    /**
     * Moves the resumed activity to the front.
     */
    public static synchronized void resumeActivity(Activity activity) {
        // The nested call takes the same class monitor, which Java locks allow a thread to
        // re-enter.
        addActivity(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static synchronized Activity getTopActivity() {
        return sActivities.isEmpty() ? null : sActivities.getLast();
    }

    public static synchronized boolean hasActivity(Class<?> cls) {
        for (Activity activity : sActivities) {
            // Exact class match only, so subclasses of cls do not count, unlike hasShootActivity.
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a recording screen is open.
     */
    public static synchronized boolean hasShootActivity() {
        for (Activity activity : sActivities) {
            // Walks up the superclass chain, so any subclass of the recording base counts.
            // Comparing by name avoids referring to that class directly.
            for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                if (SHOOT_ACTIVITY.equals(c.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes the open screens of the sign-in flow.
     */
    public static void removeLoginActivity() {
        // Matches are gathered here and finished only after the lock is released, so no activity
        // callback runs while the registry is locked.
        List<Activity> login = new ArrayList<Activity>();
        synchronized (FangYanApplication.class) {
            for (Activity activity : sActivities) {
                for (String name : LOGIN_ACTIVITIES) {
                    if (name.equals(activity.getClass().getName())) {
                        login.add(activity);
                    }
                }
            }
            // Taken out of the registry before finish, so a later removeActivity for these finds
            // nothing and changes nothing.
            sActivities.removeAll(login);
        }
        for (Activity activity : login) {
            activity.finish();
        }
    }

    public void closeAllActivity() {
        List<Activity> all;
        synchronized (FangYanApplication.class) {
            // A snapshot is taken and the registry cleared under the lock, and the finishes run
            // outside it.
            all = new ArrayList<Activity>(sActivities);
            sActivities.clear();
        }
        for (Activity activity : all) {
            activity.finish();
        }
    }

    /**
     * Name of the process this code runs in; the package name in the main process.
     */
    public static String getProcessName() {
        // Only a found name stays cached; if every lookup below fails, null is stored and the next
        // call tries again.
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        // Application.getProcessName exists only from API 28 on; older devices use the
        // running-process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (name == null && sContext != null) {
            ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            // The list or the manager may be null, and the loop picks the entry whose pid is this
            // process's pid.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        // Last fallback: the package name, which is the main process's name by default.
        if (name == null && sContext != null) {
            name = sContext.getPackageName();
        }
        sProcessName = name;
        return name;
    }

    public static boolean isMainProcess() {
        // False before onCreate sets sContext; a secondary process's name differs from the package
        // name.
        return sContext != null && sContext.getPackageName().equals(getProcessName());
    }

    /**
     * Version code of the app, 0 when unknown.
     */
    public static int getAppVersion() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * Added to the web views' user agent so that pages can tell the app and its version.
     */
    public static String getUASuffix() {
        // A version name of "2.1" gives " FangYan/2.1"; the leading space separates it from the
        // agent text it is appended to.
        return " FangYan/" + getAppVersionName();
    }

    /**
     * Gives the same result as getUASuffix.
     */
    public static String getUASurfix() {
        return getUASuffix();
    }

    private static PackageInfo getPackageInfo() {
        if (sContext == null) {
            return null;
        }
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged as a warning; the null return becomes 0 or "" in the version helpers.
            Log.w(TAG, "no package info", e);
            return null;
        }
    }
}
