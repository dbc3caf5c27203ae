/*
 * Runs the launch screen. It shows a loading background and fragment and asks the server for the
 * account tied to this device's UUID. When loading ends, it shows the user guide on first launch
 * or moves on. The local login check and the server reply both set loggedIn, and whatever value it
 * holds when onFinish2 runs picks MainActivity or the phone check screen. onFinish2 navigates only
 * while the activity is resumed; otherwise pendingNavigate defers it to the next onResume.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.igexin.sdk.PushManager;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.LoadingFragment;
import com.valrirel.fangyan.act.frag.UserGuideFragment;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatsApi;
import com.valrirel.fangyan.setting.AppSetting;
import com.dravilix.mediaplayer.util.Log;

import java.util.Map;

public class WelcomActivity extends BaseActivity implements OnRequestListener,
        LoadingFragment.OnFinshListener, UserGuideFragment.OnFinishGuideListener {

    private boolean loggedIn = false;
    private boolean resumed = false;
    private boolean pendingNavigate;
    private Bitmap backgroundBitmap;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle keeps the framework from restoring an earlier
        // instance's fragments, so each start begins with a fresh loading fragment.
        super.onCreate(null);
        setContentView(R.layout.act_welcome);
        contentView = findViewById(R.id.frame_content);
        backgroundBitmap = BitmapUtils.loadBitmapFromAssets(this, "assets://bg_main_loading.jpg");
        contentView.setBackground(new BitmapDrawable(backgroundBitmap));
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setFinishListener(this);
        CommonUtil.replaceFragment(this, R.id.frame_content, loadingFragment);
        // The reply may arrive before or after loading ends; only the loggedIn value set by the
        // time onFinish2 navigates decides the route.
        loadUserInfo(getDeviceUuid());
        AppGlobalInfor.sUserAccount.get(this);
        loggedIn = FilterUtil.isLogin();
        Log.d("welcom", "isbind---------------------------" + FilterUtil.isBind());
        PushManager.getInstance().initialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // The background is detached before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        contentView.setBackground(null);
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingNavigate) {
            onFinish2();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
    }

    private void loadUserInfo(String deviceid) {
        AccountApi.getUserInfo(this, this, deviceid);
    }

    @Override
    public void onResponse(String command, int code, Object obj, int id, Request request,
            Map<String, String> header) {
        // Only a successful reply (code 1) carrying a UserInforResult changes loggedIn; any other
        // reply leaves the local login check in place.
        if (code == 1 && obj != null && obj instanceof UserInforResult) {
            UserInforResult userInfor = (UserInforResult) obj;

            if (TextUtils.isEmpty(userInfor.data.mobile) && TextUtils.isEmpty(userInfor.data.auth_id)) {
                loggedIn = false;
            } else {
                // The server knows an account but the local check says not logged in: the device
                // is bound to it and the user still goes to the phone check screen.
                if (!FilterUtil.isLogin()) {
                    bindMobile(userInfor.data.mobile, userInfor.data.auth_id);
                    loggedIn = false;
                } else {
                    // Logged in both locally and on the server: the server's data replaces the
                    // stored account and is saved before the route is chosen.
                    AppGlobalInfor.sUserAccount.copy(userInfor.data);
                    AppGlobalInfor.sUserAccount.save(this);
                    loggedIn = true;
                }
            }
        }
    }

    private void bindMobile(String mobile, String auth_id) {
        AppGlobalInfor.sUserAccount.mobile = null;
        // The listener ignores the reply, so the bind result never changes loggedIn or the route.
        AccountApi.bindMobile(new OnRequestListener() {

            @Override
            public void onResponse(String command, int code, Object obj, int id, Request request,
                    Map<String, String> header) {
            }
        }, this, getDeviceUuid(), mobile, auth_id);
    }

    private String getDeviceUuid() {
        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(this);
        return uuidFactory.getDeviceUuid();
    }

    @Override
    public void onFinished(boolean fromTimeout) {
        // The first-launch flag is cleared before the guide is shown, so the guide appears once
        // even if the app closes during it.
        if (AppSetting.isFirstLaunch(this)) {
            AppSetting.markFirstLaunchDone(this);
            UserGuideFragment userGuideFragment = new UserGuideFragment();
            userGuideFragment.setFinishListener(this);
            CommonUtil.replaceFragment(this, R.id.frame_content, userGuideFragment);
        } else {
            onFinish2();
        }
    }

    @Override
    public void onFinish2() {
        if (!resumed) {
            pendingNavigate = true;
        } else {
            if (loggedIn) {
                StatsApi.getInstance(this).reportLogin(null,
                        AppGlobalInfor.sUserAccount.user_id, "1");
                startActivity(new Intent(this, MainActivity.class));
            } else {
                PhoneCheckActivity.start(this);
            }

            // Finishing in both branches removes the launch screen from the back stack.
            finish();
        }
    }

}
