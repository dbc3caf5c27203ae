/*
 * Starts the app: it fades in, asks the server for the user's info keyed by the device hardware
 * id, and brings the locally stored login state into line with the reply. The response callback
 * sets hasLogin, which goToOther reads afterwards to decide whether to report a login. goToOther
 * then opens the user guide until the guide flag is set. Otherwise it fetches start-up info and
 * opens either the ad screen or MainActivity, carrying over any notification extras this activity
 * was started with.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.igexin.sdk.PushManager;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.setting.AppFileConfig;

import java.io.Serializable;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    /**
     * Set only inside a successful user-info response and read once in goToOther; it stays false
     * when the request fails or the server reports no binding.
     */
    private boolean hasLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        initData();
    }

    private void initData() {
        // The hardware id is what gets passed on as the account argument of the user-info request.
        String hardwareId = DeviceUtils.getHardwareId(this);
        requestUserInfor(hardwareId);
    }

    private void requestUserInfor(String account) {
        AccountApi.getUserInfo(new OnRequestListener() {

            @Override
            public void onResponse(String type, int result, Object data, int atScreen, RequestParams params, Map<String, String> header) {
                // Only result code 1 leads to login reconciliation; for any other code the
                // callback skips straight to fetching the user info, initialising push and
                // navigating, so the splash still moves on.
                if (result == 1) {
                    if (data != null && data instanceof UserInforResult) {
                        UserInforResult model = (UserInforResult) data;
                        // The server knows neither a mobile number nor an auth id for this device,
                        // so the local account is treated as logged out: its mobile is cleared and
                        // the stored account removed.
                        if (TextUtils.isEmpty(model.data.mobile) && TextUtils.isEmpty(model.data.auth_id)) {
                            hasLogin = false;
                            UserAccount account = AppGlobalInfor.sUserAccount;
                            if (account != null) {
                                account.mobile = null;
                                account.remove(FangYanApplication.getContext());
                            }
                        } else {
                            // The server has a binding but FilterUtil reports no local login, so
                            // the app logs out; when both agree, the current account is saved
                            // again and hasLogin becomes true.
                            if (!FilterUtil.isLogin()) {
                                AppGlobalInfor.requestLogout(FangYanApplication.getContext());
                                hasLogin = false;
                            } else {
                                AppGlobalInfor.saveLoginInfo(getApplicationContext(), AppGlobalInfor.sUserAccount);
                                hasLogin = true;
                            }
                        }
                    }
                }

                // These run after every response, whatever the result code was, so push is
                // initialised before the next screen is chosen.
                AppGlobalInfor.getUserInfo(getApplicationContext());
                PushManager.getInstance().initialize(getApplicationContext());
                goToOther();

            }
        }, this, account);
    }

    private void goToOther() {
        //用户登录的统计请求
        if (hasLogin) {
            // Reads user_id from AppGlobalInfor.sUserAccount, which is only reached after the
            // branch above set hasLogin.
            StatisticsApi.reportLoginUser(null, this, AppGlobalInfor.sUserAccount.user_id, "1");
        }

        final SPUtils spUtils = new SPUtils("SP_GUIDE", getApplicationContext());
        // Defaults to false, so the guide is shown on every launch until KEY_APP_GUIDE in the
        // SP_GUIDE preferences holds true.
        boolean isShowGuide = (Boolean) spUtils.get("KEY_APP_GUIDE", false);
        if (!isShowGuide) {
            UserGuideActivity.startActivity(this);
            // Finishing the splash keeps it off the back stack behind the guide.
            finish();
        } else {
            UserInfoApi.getStartUpInfo(new OnRequestListener() {
                @Override
                public void onResponse(String type, int result, Object data, int atScreen, RequestParams params, Map<String, String> header) {
                    Intent intent = null;
                    if (data != null && data instanceof StartUpResult) {
                        StartUpResult obj = (StartUpResult) data;
                        //启动ad页面查看用户上次保存的数据
                        String oldImgUrl = (String) spUtils.get("KEY_WELCOME_IMG_PATH", "");
                        // An ad is considered only when a saved image path exists and the server
                        // sends an image name. The expected local path is the image directory
                        // followed by the decimal hashCode of that name, so a saved path of dir +
                        // "12345" matches only an image whose name hashes to 12345.
                        if (!TextUtils.isEmpty(oldImgUrl) && !TextUtils.isEmpty(obj.data.img)) {
                            final String newImgUrl = AppFileConfig.getImageDir() + obj.data.img.hashCode();
                            intent = checkAd(oldImgUrl, newImgUrl);
                        } else {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }

                    } else {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }

                    // Notification extras are copied onto whichever intent was chosen. getInt
                    // returns 0 when NOTIFY_TYPE is absent, and notifyData is copied even when it
                    // is null.
                    if (getIntent().getExtras() != null) {
                        Bundle bundleData = getIntent().getExtras();
                        int notifyType = bundleData.getInt("NOTIFY_TYPE");
                        Serializable data2 = bundleData.getSerializable("notifyData");
                        intent.putExtra("NOTIFY_TYPE", notifyType);
                        intent.putExtra("notifyData", data2);
                    }

                    startActivity(intent);
                    finish();
                }
            }, this);
        }
    }

    /**
     * Returns an intent for AdvActivity, with the path as "imgUrl", only when the saved and
     * expected paths are equal, non-empty and BitmapUtils.imgIsComplete accepts the file; every
     * other case returns an intent for MainActivity.
     */
    private Intent checkAd(String oldImgUrl, String newImgUrl) {
        Intent intent = null;
        if (oldImgUrl.equals(newImgUrl)) {
            if (!TextUtils.isEmpty(oldImgUrl) && BitmapUtils.imgIsComplete(oldImgUrl)) {
                intent = new Intent(SplashActivity.this, AdvActivity.class);
                intent.putExtra("imgUrl", oldImgUrl);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        return intent;
    }
}
