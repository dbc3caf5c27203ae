/*
 * Runs the launch sequence: a loading fragment over an asset background, then either a one-time
 * user guide or a phone check. onCreateView starts the user-info request for this device, and
 * onResponse sets mHasMobile from the reply, binding a mobile number when needed. When loading or
 * the guide ends, onFinish2 runs; if the fragment is not resumed, mPendingFinish defers it until
 * onResume. It then opens PhoneCheckActivity if no mobile is known.
 */
package com.valrirel.fangyan.act.frag;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppSetting;

import java.util.Map;

public class WelcomeFragment extends BaseFragment implements OnRequestListener, LoadingFragment.OnFinshListener, UserGuideFragment.OnFinishGuideListener {
    private Bitmap mBackground;
    private View mContentFrame;
    private boolean mResumed;
    private boolean mPendingFinish;
    private boolean mHasMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.act_welcome, null);
        mContentFrame = contentView.findViewById(R.id.frame_content);
        mBackground = BitmapUtils.loadBitmapFromAssets(activity, "assets://bg_main_loading.jpg");
        mContentFrame.setBackground(new BitmapDrawable(mBackground));
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setFinishListener(this);
        CommonUtil.replaceFragment(activity, R.id.frame_content, loadingFragment);
        fetchUserInfo(getDeviceUuid3());
        // Starts from the cached global account. If loading finishes before the reply arrives,
        // onFinish2 uses this value.
        mHasMobile = !TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the superclass restores nothing.
        super.onCreate(null);
    }

    @Override
    public void onDestroy() {
        // The background is detached before recycling, so the view never draws a recycled bitmap.
        mContentFrame.setBackground(null);
        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (mPendingFinish) {
            mPendingFinish = false;
            onFinish2();
        }
    }

    @Override
    public void onPause() {
        mResumed = false;
        super.onPause();
    }

    private void fetchUserInfo(String deviceUuid) {
        AccountApi.getUserInfo(this, activity, deviceUuid);
    }

    private String getDeviceUuid3() {
        return new DeviceUuidFactory(activity).getDeviceUuid();
    }

    private void bindMobile(final String mobile, final String authId) {
        // The local mobile is cleared before the request, and the reply is ignored.
        AppGlobalInfor.sUserAccount.mobile = null;
        AccountApi.bindMobile(new OnRequestListener() {
            @Override
            public void onResponse(String command, int retCode, Object data, int id, Request req, Map<String, String> params) {
            }
        }, activity, getDeviceUuid3(), mobile, authId);
    }

    @Override
    public void onFinished(boolean result) {

        // The flag is marked before the guide is shown, so the guide appears only once even if it
        // is left halfway.
        if (AppSetting.isFirstLaunch(activity)) {
            AppSetting.markFirstLaunchDone(activity);

            UserGuideFragment guideFragment = new UserGuideFragment();
            guideFragment.setFinishListener(this);
            CommonUtil.replaceFragment(activity, R.id.frame_content, guideFragment);

        } else {
            onFinish2();
        }
    }

    @Override
    public void onFinish2() {
        if (!mResumed) {
            mPendingFinish = true;
        } else {
            if (!mHasMobile) {
                // start phone number checking activity
                PhoneCheckActivity.start(activity);
            }
        }
    }

    @Override
    public void onResponse(String command, int retCode, Object data, int id, Request req, Map<String, String> params) {
        if (retCode == 1 && data != null) {
            if (data instanceof UserInforResult) {
                UserInforResult result = (UserInforResult) data;
                // No server mobile means a phone check is needed. A server mobile with no local
                // one is bound and still counts as missing. When both exist, the server record is
                // copied into the global account and saved.
                if (TextUtils.isEmpty(result.data.mobile)) {
                    mHasMobile = false;
                } else {
                    if (TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile)) {
                        // 绑定手机
                        bindMobile(result.data.mobile, result.data.auth_id);
                        mHasMobile = false;
                    } else {
                        AppGlobalInfor.sUserAccount.copy(result.data);
                        AppGlobalInfor.sUserAccount.save(activity);
                        mHasMobile = true;
                    }
                }
            }
        }
    }
}
