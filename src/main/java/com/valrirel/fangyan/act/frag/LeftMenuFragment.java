/*
 * Drives a side menu that shows either a logged-out panel with login entry points or the signed-in
 * user's profile, counts, balances and verification progress. Each onResume calls setViewContent,
 * which switches visibility and enabled states by FilterUtil.isLogin. When logged in, it also
 * fires three independent requests whose callbacks fill their own views in whatever order they
 * return. Taps all go through the single onClick switch, which opens other screens or web pages.
 * The WX login path is a chain: sendAuth registers WXBroadcastReceiver, the received code goes to
 * loginWX, then requestUserInfor, then LoginIM, whose success saves the login and reruns
 * setViewContent.
 */
package com.valrirel.fangyan.act.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AttestastionNameActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.PersonalVideoActivity;
import com.valrirel.fangyan.act.model.AttestastionStatus;
import com.valrirel.fangyan.act.model.AttestastionStatusResult;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.act.model.account.UserVideosResult;
import com.valrirel.fangyan.act.view.AvatarView;
import com.valrirel.fangyan.activity.account.BindAccountActivity;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.activity.account.UserInforActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.me.FansActivity;
import com.valrirel.fangyan.activity.me.SettingActivity;
import com.valrirel.fangyan.activity.task.PaySeenActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.paymodel.UserInfoDataResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.NoDoubleClickUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.IMApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.setting.AppNetConfig;

import io.rong.imlib.RongIMClient;

import java.util.Map;

/**
 * this is left menu fragment
 *
 */
public class LeftMenuFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Container shown only in the logged-out state; notLoginDispose makes it visible and
     * loginDispose hides it.
     */
    private RelativeLayout mNotLogi;
    private ImageView mWxLogin;
    private ImageView mPhoneLogin;
    private TextView mUserArgument;
    private RelativeLayout mRlUserInfo;
    private AvatarView mAvaUserHead;
    /**
     * Passed with auth_status to InfoHandleUtil.judgeExpert in setUserInfo; unlike most views here
     * it gets no click listener.
     */
    private ImageView mVAccount;
    private TextView mUserName;
    private TextView mUserID;
    private RelativeLayout mRlPrice;
    private RelativeLayout mRlVideo;
    private TextView mPrice;
    private RelativeLayout mRlFocus;

    /**
     * Holds the progress image and the three verification step buttons. notLoginDispose hides it
     * and loginDispose leaves it alone, so only setAttestastionInfo makes it visible again, after
     * the status request succeeds.
     */
    private RelativeLayout mRlAttestastionContainer;
    private TextView mTvAttestastionBind;
    private TextView mTvAttestastionName;
    private TextView mTvAttestastionExpert;
    private TextView mTabUserIncome;
    private TextView mTabUserExpenditure;
    private TextView mFocus;
    private RelativeLayout mRlFans;
    private TextView mFans;
    /**
     * Root view, inflated once and kept for the life of the fragment instance, so every view
     * reference above stays tied to this same tree across onCreateView calls.
     */
    private View mView;
    private ImageView mNewFocus;
    private TextView mUserSpend;
    private TextView mUserIncome;
    private ImageView mGoSetting;
    private TextView mMPaymentRecord;
    private ImageView mImgAttestationProgress;
    /**
     * Broadcast action the receiver filters on and checks again in onReceive; public, so other
     * classes can build the matching intent.
     */
    public static final String ACTION_WX_LOGIN = "com.ACTION_WX_LOGIN";
    /**
     * Extra key under which onReceive reads the login code string.
     */
    public static final String EXTRA_CODE = "EXTRA_CODE";
    /**
     * Created once in onCreateView and reused: sendAuth registers it, loginWX unregisters it when
     * a code arrives, and onDestroy unregisters it in case no code ever came.
     */
    private WXBroadcastReceiver mWXReceiver;
    private TextView mVideoNum;
    private TextView mTvRichLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when mView is null means a later onCreateView returns the same tree, and
        // initView, initListener and the receiver creation run once per fragment instance.
        if(mView == null) {
            mView = inflater.inflate(R.layout.left_menu_fragment, null);
            mWXReceiver = new WXBroadcastReceiver();
            initView();
            initListener();
        }
        return mView;
    }

    @Override
    public void onResume() {
        // Refreshes the whole menu on every resume, so a login or logout made on another screen
        // shows up when the user comes back.
        setViewContent();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only inside sendAuth and unregistered once a code arrives, so
        // at destroy time it may not be registered; unregisterReceiver then throws
        // IllegalArgumentException, which is swallowed here.
        if(mWXReceiver != null && mActivity != null) {
            try {
                mActivity.unregisterReceiver(mWXReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
        super.onDestroy();
    }

    /**
     * Binds each field to its view in mView; must run before initListener and setViewContent,
     * which dereference these fields without null checks.
     */
    private void initView() {
        mNotLogi = (RelativeLayout) mView.findViewById(R.id.rl_notlogin_state);
        mWxLogin = (ImageView) mView.findViewById(R.id.iv_wx_login);
        mPhoneLogin = (ImageView) mView.findViewById(R.id.iv_phone_login);
        mUserArgument = (TextView) mView.findViewById(R.id.tv_user_agreement);
        mRlUserInfo = (RelativeLayout) mView.findViewById(R.id.rl_user_info);
        mAvaUserHead =(AvatarView) mView.findViewById(R.id.ava_user_info_iv_head);
        mVAccount = (ImageView) mView.findViewById(R.id.v_account);
        mUserName = (TextView) mView.findViewById(R.id.tv_user_name);
        mUserID = (TextView) mView.findViewById(R.id.tv_user_id);
        mRlPrice = (RelativeLayout) mView.findViewById(R.id.rl_left_price);
        mRlVideo = (RelativeLayout) mView.findViewById(R.id.rl_left_video);
        mPrice = (TextView) mView.findViewById(R.id.tv_price_num);
        mRlFocus = (RelativeLayout) mView.findViewById(R.id.rl_left_focus);
        mFocus = (TextView) mView.findViewById(R.id.tv_focus_num);
        mNewFocus = (ImageView) mView.findViewById(R.id.point_hint);
        mRlFans = (RelativeLayout) mView.findViewById(R.id.rl_right_fans);
        mFans = (TextView) mView.findViewById(R.id.tv_fans_num);
        mTabUserIncome = (TextView) mView.findViewById(R.id.user_income);
        mUserSpend = (TextView) mView.findViewById(R.id.tv_user_spend);
        mTabUserExpenditure = (TextView) mView.findViewById(R.id.user_expenditure);
        mUserIncome = (TextView) mView.findViewById(R.id.tv_user_income);

        mRlAttestastionContainer = (RelativeLayout) mView.findViewById(R.id.rl_attestation_container);
        mImgAttestationProgress = (ImageView) mView.findViewById(R.id.img_attestation_progress);
        mTvAttestastionBind = (TextView) mView.findViewById(R.id.tv_attestation_bind);
        mTvAttestastionName = (TextView) mView.findViewById(R.id.tv_attestation_name);
        mTvAttestastionExpert = (TextView) mView.findViewById(R.id.tv_attestation_expert);
        mMPaymentRecord = (TextView) mView.findViewById(R.id.tv_payment_record);
        mGoSetting = (ImageView) mView.findViewById(R.id.iv_setting_activity);
        mVideoNum = (TextView) mView.findViewById(R.id.tv_video_num);
        mTvRichLevel = (TextView) mView.findViewById(R.id.tv_rich_level);
    }

    /**
     * Public entry used by onResume and by LoginIM after a successful login. It picks the layout
     * state from FilterUtil.isLogin and, when logged in, also starts the network refresh through
     * loginDispose.
     */
    public void setViewContent() {
        if(!FilterUtil.isLogin()) {
            notLoginDispose();
        } else {
            loginDispose();
        }
    }
    /**
     * Routes every clickable view to onClick below; a new clickable view needs both a line here
     * and a case there.
     */
    private void initListener() {
        mWxLogin.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
        mUserArgument.setOnClickListener(this);
        mRlUserInfo.setOnClickListener(this);
        mAvaUserHead.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mUserID.setOnClickListener(this);
        mUserSpend.setOnClickListener(this);
        mUserIncome.setOnClickListener(this);
        mMPaymentRecord.setOnClickListener(this);
        mGoSetting.setOnClickListener(this);
        mRlPrice.setOnClickListener(this);
        mRlVideo.setOnClickListener(this);
        mRlFocus.setOnClickListener(this);
        mRlFans.setOnClickListener(this);
        mTvAttestastionBind.setOnClickListener(this);
        mTvAttestastionName.setOnClickListener(this);
        mTvAttestastionExpert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Cases are matched on view id; the four ids that show the user's identity share one case
        // and all open UserInforActivity.
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                CommonWebViewActivity.launch(mActivity, "", AppNetConfig.licenseUrl);
                break;
            case R.id.iv_wx_login:
                // The two login buttons and the name and expert steps return early on a rapid
                // second tap, so the flow or screen is not started twice; the other cases have no
                // such guard.
                if(NoDoubleClickUtils.isDoubleClick())
                    return;
                sendAuth();
                break;
            case R.id.iv_phone_login:
                if(NoDoubleClickUtils.isDoubleClick())
                    return;
                PhoneCheckActivity.start(mActivity, 1);
                break;
            case R.id.rl_user_info:
            case R.id.ava_user_info_iv_head:
            case R.id.tv_user_name:
            case R.id.tv_user_id:
                CommonUtil.startActivity(mActivity, new Intent(mActivity, UserInforActivity.class));
                break;
            case R.id.rl_left_price:
                CommonWebViewActivity.launch(mActivity,"",AppNetConfig.priceUrl);
                break;
            case R.id.rl_left_video:
                CommonUtil.startActivity(mActivity, new Intent(mActivity, PersonalVideoActivity.class));
                break;
            case R.id.rl_left_focus:
                // FansActivity is told which list to show by the int extra "type": 0 for this
                // focus entry, 1 for the fans entry below.
                intent = new Intent(mActivity, FansActivity.class);
                intent.putExtra("type", 0);
                CommonUtil.startActivity(mActivity, intent);
                break;
            case R.id.rl_right_fans:
                intent = new Intent(mActivity, FansActivity.class);
                intent.putExtra("type", 1);
                CommonUtil.startActivity(mActivity, intent);
                break;
            case R.id.tv_user_spend:
                CommonWebViewActivity.launch(mActivity, "", AppNetConfig.spendUrl);
                break;
            case R.id.tv_user_income:
                CommonWebViewActivity.launch(mActivity, "", AppNetConfig.incomeUrl);
                break;
            case R.id.tv_attestation_bind:
                BindAccountActivity.start(mActivity);
                break;
            case R.id.tv_attestation_name:
                if(NoDoubleClickUtils.isDoubleClick())
                    return;
                AttestastionNameActivity.startActivity(mActivity);
                break;
            case R.id.tv_attestation_expert:
                if(NoDoubleClickUtils.isDoubleClick())
                    return;
                CommonWebViewActivity.launch(mActivity, "", AppNetConfig.expertUrl);
                break;
            case R.id.tv_payment_record:
                intent = new Intent(mActivity, PaySeenActivity.class);
                CommonUtil.startActivity(mActivity, intent);
                break;
            case R.id.iv_setting_activity:
                CommonUtil.startActivity(mActivity, new Intent(mActivity, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 未登录显示的组件
     */
    private void notLoginDispose() {
        // Hides every logged-in section, including the verification container, the new-fans dot
        // and the rich level, so nothing from a previous session stays visible.
        mNotLogi.setVisibility(View.VISIBLE);
        mRlUserInfo.setVisibility(View.GONE);
        mRlAttestastionContainer.setVisibility(View.GONE);
        mRlPrice.setVisibility(View.GONE);
        mRlVideo.setVisibility(View.GONE);
        mRlFocus.setVisibility(View.GONE);
        mRlFans.setVisibility(View.GONE);
        mNewFocus.setVisibility(View.GONE);
        mTvRichLevel.setVisibility(View.GONE);

        // setCompoundDrawables draws with the drawable's own bounds, so setBounds to its minimum
        // size must come first or the icon would have zero size; the grey icon variant marks the
        // tab as unavailable.
        mTabUserIncome.setEnabled(false);
        Drawable drawableL = getResources().getDrawable(R.drawable.icon_coin_gray2);
        drawableL.setBounds(0,0,drawableL.getMinimumWidth(),drawableL.getMinimumHeight());
        mTabUserIncome.setCompoundDrawables(drawableL, null, null, null);

        // Disabled views do not deliver clicks to onClick, which keeps the balance and payment
        // entries inert while logged out even though their listeners stay attached; the amounts
        // are reset to 0.00.
        mUserSpend.setEnabled(false);
        mUserSpend.setText("0.00");
        mTabUserExpenditure.setEnabled(false);
        Drawable drawableR = getResources().getDrawable(R.drawable.icon_ticket_gray2);
        drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
        mTabUserExpenditure.setCompoundDrawables(drawableR, null, null, null);
        mUserIncome.setEnabled(false);
        mUserIncome.setText("0.00");
        mMPaymentRecord.setEnabled(false);

    }
    /**
     * 已登录显示的组件
     */
    private void loginDispose() {
        // Builds the arrow and the coloured icons; the same arrow drawable goes on the right of
        // both tab labels, and each drawable has bounds set before setCompoundDrawables for the
        // same reason as in notLoginDispose.
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.text_arrows);
        drawable.setBounds(0 ,0 , drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableL = mActivity.getResources().getDrawable(R.drawable.icon_coin_gray);
        drawableL.setBounds(0,0,drawableL.getMinimumWidth(),drawableL.getMinimumHeight());
        Drawable drawableR = mActivity.getResources().getDrawable(R.drawable.icon_ticket_personal);
        drawableR.setBounds(0,0,drawableR.getMinimumWidth() , drawableR.getMinimumHeight());

        // The verification container is not shown here; its visibility waits for
        // setAttestastionInfo, and the new-fans dot and the rich level view are likewise left to
        // the setUserInfo path.
        mNotLogi.setVisibility(View.GONE);
        mRlUserInfo.setVisibility(View.VISIBLE);
        mRlPrice.setVisibility(View.VISIBLE);
        mRlVideo.setVisibility(View.VISIBLE);
        mRlFocus.setVisibility(View.VISIBLE);
        mRlFans.setVisibility(View.VISIBLE);

        // Re-enables everything notLoginDispose disabled, so the spend, income and payment record
        // entries reach onClick again.
        mTabUserIncome.setEnabled(true);
        mTabUserIncome.setCompoundDrawables(drawableL, null, drawable, null);
        mUserSpend.setEnabled(true);
        mTabUserExpenditure.setEnabled(true);
        mTabUserExpenditure.setCompoundDrawables(drawableR, null, drawable, null);
        mUserIncome.setEnabled(true);
        mMPaymentRecord.setEnabled(true);
        // The numbers on screen keep their previous values until the requests started here return.
        getUserInfo();
    }

    private void getUserInfo() {
        // Each request below is sent without waiting for the others; callbacks may arrive in any
        // order and each writes only its own views. This callback falls through to
        // setErrorUserInfo whenever the response is missing, of another type, not ok, or has no
        // data.
        UserInfoApi.getUserInfoData(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response, int clientCode, RequestParams requestParams, Map<String, String> headers) {
                if(response !=null && (response instanceof UserInfoDataResult)) {
                    UserInfoDataResult dataResult = (UserInfoDataResult) response;
                    if (dataResult.ok && dataResult.data != null) {
                        // Only an attached fragment gets the real values; a detached one also
                        // takes the setErrorUserInfo path below.
                        if(dataResult !=null && isAdded()) {
                            setUserInfo(dataResult);
                            return;
                        }
                    }
                }
                setErrorUserInfo();
            }
        }, getActivity(), DeviceUtils.getHardwareId(mActivity));

        // Shows the total number of videos held locally and on the server.
        // AppGlobalInfor.sUserAccount is read both here, for hw_id, and in the callback, for
        // user_id, so it must be set whenever a logged-in refresh runs.
        VideoApi.getUserVideos(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response, int clientCode, RequestParams requestParams, Map<String, String> headers) {

                // The local count is computed first so both branches can use it: with 3 local
                // videos and a server cnt of 5 the text becomes "8", and if the response is
                // unusable it falls back to "3".
                int localVideo = BackendBridge.getInstance().getLocalVideoCount(AppGlobalInfor.sUserAccount.user_id, true);

                if(response !=null && (response instanceof UserVideosResult) ) {
                    UserVideosResult dataResult = (UserVideosResult) response;
                    if (dataResult != null && dataResult.data != null) {
                        // A detached fragment skips the success update, while the fallback line
                        // below runs without this check.
                        if(!isAdded()) {
                            return;
                        }
                        mVideoNum.setText((localVideo + dataResult.data.cnt) + "");
                        return;
                    }
                }
                mVideoNum.setText(localVideo + "");
            }
        },getActivity(), AppGlobalInfor.sUserAccount.hw_id);

        // Started last, after both requests above are already sent; its result controls the
        // verification container.
        checkAttestastionStatus();
    }

    /** 检验认证状态 */
    public void checkAttestastionStatus() {
        // Only an ok AttestastionStatusResult updates the screen; any other response leaves the
        // verification views as they were, which after notLoginDispose means the container stays
        // hidden.
        AccountApi.getAttestationStatus(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response, int clientCode, RequestParams requestParams, Map<String, String> headers) {
                if(response != null && (response instanceof AttestastionStatusResult)) {
                    AttestastionStatusResult attestastionStatusResult = (AttestastionStatusResult) response;
                    if(attestastionStatusResult.ok) {
                        setAttestastionInfo(attestastionStatusResult.data);
                    }
                }
            }
        }, getActivity(), DeviceUtils.getHardwareId(mActivity));
    }

    private void setUserInfo(UserInfoDataResult dataResult) {
        // A null avatar falls back to the default image; the new-fans dot follows the new_fans
        // flag, so it is hidden again once the server clears it.
        if(dataResult.data.avatar !=null)
            mAvaUserHead.setAvatar(dataResult.data.avatar);
        else
            mAvaUserHead.showDefaultAvatar();
        if(dataResult.data.new_fans)
            mNewFocus.setVisibility(View.VISIBLE);
        else
            mNewFocus.setVisibility(View.GONE);
        InfoHandleUtil.judgeExpert(mVAccount,dataResult.data.auth_status);
        // auth_status and rich_level are stored in AppGlobalInfor as well as shown, so the global
        // copies hold the values from the latest successful refresh.
        AppGlobalInfor.setAuthStatu(dataResult.data.auth_status);
        // social_status is formatted with the pattern "#0.00", while spend and income below use
        // the single-argument formartAmout.
        mPrice.setText(StringUtils.formartAmout(dataResult.data.social_status, "#0.00"));
        mFocus.setText(dataResult.data.focus+"");
        mFans.setText(dataResult.data.fans+"");
        // A missing virtualcoin_spend or virtualcoin_income object is shown as 0 instead of
        // failing; the "%1$s" format just inserts the formatted string unchanged.
        float consumptionAmount = dataResult.data.virtualcoin_spend != null ? dataResult.data.virtualcoin_spend.balance : 0;
        mUserSpend.setText(String.format("%1$s", StringUtils.formartAmout(consumptionAmount)));
        float earningAmount = dataResult.data.virtualcoin_income != null ? dataResult.data.virtualcoin_income.balance : 0;
        mUserIncome.setText(String.format("%1$s", StringUtils.formartAmout(earningAmount)));
        mUserName.setText(dataResult.data.nick);
        // The id is shown with an "ID:" prefix, so user_id 1024 becomes "ID:1024".
        mUserID.setText("ID:"+dataResult.data.user_id);
        InfoHandleUtil.setRichLevel(dataResult.data.rich_level, mTvRichLevel);
        AppGlobalInfor.setRich_level(dataResult.data.rich_level);
    }

    /** 根据认证进度设置进度图和各按钮的状态 */
    private void setAttestastionInfo(AttestastionStatus attestastionStatus) {
        // The container disappears once hasAttestastionExpert holds for the status; otherwise it
        // stays visible with one active step.
        if(AttestastionStatus.hasAttestastionExpert(attestastionStatus.status)) {
            mRlAttestastionContainer.setVisibility(View.GONE);
        } else {
            mRlAttestastionContainer.setVisibility(View.VISIBLE);
        }
        // Steps are checked from the latest back, so a status that passes hasAttestastionName
        // takes this branch even if hasBind also holds. The active button gets
        // select_btn_attestation, 12dip text and opaque white; the others get a transparent
        // background, 10dip text, translucent white #33ffffff and are disabled so they ignore
        // taps.
        if(AttestastionStatus.hasAttestastionName(attestastionStatus.status)) {
            mImgAttestationProgress.setImageResource(R.drawable.attestation_progress_3);
            /* 设置绑定按钮 */
            mTvAttestastionBind.setBackgroundResource(R.color.transparent);
            mTvAttestastionBind.setEnabled(false);
            mTvAttestastionBind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionBind.setTextColor(Color.parseColor("#33ffffff"));
            /* 设置认证按钮 */
            mTvAttestastionName.setBackgroundResource(R.color.transparent);
            mTvAttestastionName.setEnabled(false);
            mTvAttestastionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionName.setTextColor(Color.parseColor("#33ffffff"));

            /* 设置认证达人按钮 */
            mTvAttestastionExpert.setBackgroundResource(R.drawable.select_btn_attestation);
            mTvAttestastionExpert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mTvAttestastionExpert.setEnabled(true);
            mTvAttestastionExpert.setTextColor(Color.parseColor("#ffffffff"));

        } else if(AttestastionStatus.hasBind(attestastionStatus.status)){
            // Bind done but name not: progress image 2, only the name button is active and the
            // bind and expert buttons are dimmed.
            mImgAttestationProgress.setImageResource(R.drawable.attestation_progress_2);
            /* 设置绑定按钮 */
            mTvAttestastionBind.setBackgroundResource(R.color.transparent);
            mTvAttestastionBind.setEnabled(false);
            mTvAttestastionBind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionBind.setTextColor(Color.parseColor("#33ffffff"));
            /* 设置认证按钮 */
            mTvAttestastionName.setBackgroundResource(R.drawable.select_btn_attestation);
            mTvAttestastionName.setEnabled(true);
            mTvAttestastionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mTvAttestastionName.setTextColor(Color.parseColor("#ffffffff"));

            /* 设置认证达人按钮 */
            mTvAttestastionExpert.setBackgroundResource(R.color.transparent);
            mTvAttestastionExpert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionExpert.setEnabled(false);
            mTvAttestastionExpert.setTextColor(Color.parseColor("#33ffffff"));
        } else {
            // No step done: progress image 1, only the bind button is active and the other two are
            // dimmed and disabled.
            mImgAttestationProgress.setImageResource(R.drawable.attestation_progress_1);
            /* 设置绑定按钮 */
            mTvAttestastionBind.setBackgroundResource(R.drawable.select_btn_attestation);
            mTvAttestastionBind.setEnabled(true);
            mTvAttestastionBind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mTvAttestastionBind.setTextColor(Color.parseColor("#ffffffff"));
            /* 设置认证按钮 */
            mTvAttestastionName.setBackgroundResource(R.color.transparent);
            mTvAttestastionName.setEnabled(false);
            mTvAttestastionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionName.setTextColor(Color.parseColor("#33ffffff"));

            /* 设置认证达人按钮 */
            mTvAttestastionExpert.setBackgroundResource(R.color.transparent);
            mTvAttestastionExpert.setEnabled(false);
            mTvAttestastionExpert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mTvAttestastionExpert.setTextColor(Color.parseColor("#33ffffff"));
        }
    }

    /**
     * Placeholder values shown when user info cannot be loaded; it leaves the video count, the
     * verification views and the new-fans dot untouched.
     */
    private void setErrorUserInfo() {
        mAvaUserHead.showDefaultAvatar();
        mPrice.setText("0");
        mFocus.setText("0");
        mFans.setText("0");
        mUserSpend.setText("0.00");
        mUserIncome.setText("0.00");
        mUserName.setText("名称:null");
        mUserID.setText("ID:");
    }

    private void sendAuth() {
        // The install check on this package name decides between starting the login request and
        // showing the login_no_wx_error toast.
        if(PhoneUtils.isAppInstalled(mActivity, "com.tencent.mm")) {
            // The receiver is registered before PhoneUtils.sendWXAPI so the code broadcast cannot
            // arrive while nothing is listening.
            IntentFilter wxBroadcastFilter = new IntentFilter();
            wxBroadcastFilter.addAction(ACTION_WX_LOGIN);
            // From API 33 (TIRAMISU) the flag overload is used, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app; older releases take the two-argument overload,
            // which has no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mWXReceiver, wxBroadcastFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mWXReceiver, wxBroadcastFilter);
            }
            PhoneUtils.sendWXAPI(mActivity);
        } else {
            Toast.show(mActivity, getString(R.string.login_no_wx_error));
        }
    }

    //用code请求数据
    private void loginWX(String wxCallBackCode) {
        // Unregisters first, so each sendAuth registration handles one code and onDestroy later
        // finds nothing to remove.
        mActivity.unregisterReceiver(mWXReceiver);
        // A response that is not a UserInforResult and an ok=false result both end in the same
        // login_wx_err toast; only an ok result continues to requestUserInfor. Toasts use the
        // static FeedbackAPI.mContext rather than the fragment's activity.
        AccountApi.loginWithCode(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response, int clientCode,
                                   RequestParams requestParams, Map<String, String> headers) {
                if(response != null && response instanceof UserInforResult) {
                    UserInforResult userInforResult = (UserInforResult) response;
                    if(userInforResult.ok) {
                        requestUserInfor();
                    } else {
                        Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
                    }
                } else {
                    Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
                }
            }
        }, mActivity, wxCallBackCode);
    }

    private void requestUserInfor() {
        // Uses FeedbackAPI.mContext for both the request context and the hardware id, so it does
        // not depend on the fragment's activity. The IM step needs data.third_token; without it
        // the chain stops with the error toast.
        AccountApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response, int clientCode,
                                   RequestParams requestParams, Map<String, String> headers) {
                if(response != null && response instanceof UserInforResult) {
                    UserInforResult userInforResult = (UserInforResult) response;
                    if(userInforResult.data != null && userInforResult.data.third_token != null) {
                        LoginIM(userInforResult.data);
                        return;
                    }
                }
                Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
            }
        }, FeedbackAPI.mContext,DeviceUtils.getHardwareId(FeedbackAPI.mContext));
    }

    private void LoginIM(final UserAccount tokenInfo) {
        // Connects with the rongyun token from third_token; only on success is the login saved and
        // the menu refreshed, so an IM failure just shows the error toast and saves nothing here.
        IMApi.connectIM(new IMMessage.OnIMConnectListener() {
            @Override
            public void onSuccess(String s) {
                // The statistics report reads the user id from AppGlobalInfor.sUserAccount before
                // saveLoginInfo on the next line stores tokenInfo.
                StatisticsApi.reportLoginUser(null,
                        FeedbackAPI.mContext,
                        AppGlobalInfor.sUserAccount.user_id, "1");
                AppGlobalInfor.saveLoginInfo(FeedbackAPI.mContext,tokenInfo);
                // Runs after saveLoginInfo so the menu refresh, and the user info requests it
                // starts, happen with the saved login.
                setViewContent();
                // The cast requires the host activity to be MainActivity, otherwise a
                // ClassCastException ends the callback; its onResume is called directly so it
                // refreshes for the new login without a lifecycle change.
                MainActivity mainActivity = (MainActivity)mActivity;
                mainActivity.onResume();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
            }
        }, FeedbackAPI.mContext, tokenInfo.third_token.rongyun);
    }

    /**
     * Inner, non-static class so onReceive can call the fragment's loginWX; it acts only on
     * ACTION_WX_LOGIN and passes the EXTRA_CODE string on as read, null included.
     */
    class WXBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_WX_LOGIN.equals(action)) {
                String code = intent.getStringExtra(EXTRA_CODE);
                loginWX(code);
            }
        }
    }

}
