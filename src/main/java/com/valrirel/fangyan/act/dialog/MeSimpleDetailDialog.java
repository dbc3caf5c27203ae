/*
 * Shows a small centered card for the signed-in user, with avatar, nick, signature, income, follow
 * and fan counts, verification badge and rich level. The user id is read once from the global
 * account at construction. Every show starts a fresh request for that id, and a successful reply
 * fills the card through setViewContent. setViewContent is public, so other code can fill the card
 * too; with isMe false it leaves the avatar untouched.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.http.UserInfoApi;

import java.util.Map;

public class MeSimpleDetailDialog extends Dialog implements View.OnClickListener {

    private ImageView close, userHead, addV;

    private TextView userNick, userFans, userFocus, userSign, userMoney;
    private TextView mTvRichLevel;

    private boolean isFocused;

    private Context mContext;

    private UserInfo userInfo;

    /**
     * Copied when the dialog is built, so an existing dialog does not see a later account switch.
     */
    private String uid;

    /**
     * Reset to false when show starts a request, and set to true once setViewContent has filled
     * the card.
     */
    private boolean getUserSuc = false;

    public MeSimpleDetailDialog(Context c) {
        super(c, R.style.NoTitleNoDimEnabled);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_me_simple_detail);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        mContext = c;
        uid = AppGlobalInfor.sUserAccount.user_id;
        initView();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.iv_close);
        userHead = (ImageView) findViewById(R.id.iv_userHead);
        userNick = (TextView) findViewById(R.id.tv_userNick);
        userSign = (TextView) findViewById(R.id.tv_userSign);
        userMoney = (TextView) findViewById(R.id.tv_money);
        userFocus = (TextView) findViewById(R.id.tv_praise);
        userFans = (TextView) findViewById(R.id.tv_fans);
        addV = (ImageView) findViewById(R.id.iv_addV);
        mTvRichLevel = (TextView) findViewById(R.id.tv_rich_level);

        close.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // With an empty uid no request is made, and the card keeps whatever it showed before.
        if (TextUtils.isEmpty(uid)) {
        } else {
            getUserSuc = false;
            request();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                MeSimpleDetailDialog.this.dismiss();
                break;
        }
    }

    public void request() {
        queryUserInfo();
    }

    private void queryUserInfo() {
        // 获取用户信息
        UserInfoApi.getUserInfo(new OnRequestListener() {

            @Override
            public void onResponse(String url, int statusCode, Object model, int requestType,
                                   RequestParams params, Map<String, String> headers) {
                // Replies of another type, not-ok replies and replies with no user data are
                // silently ignored, leaving the card as it was.
                if (model != null && model instanceof UserInfoResult) {
                    UserInfoResult result = (UserInfoResult) model;
                    if (!result.ok || result == null) {
                        return;
                    }
                    UserInfo userInfo = result.data;
                    if (userInfo != null) {
                        setViewContent(userInfo, true);
                    }
                }

            }

        }, mContext, uid);
    }

    public void setViewContent(UserInfo userInfo, boolean isMe) {
        if (userInfo != null) {
            getUserSuc = true;
            this.userInfo = userInfo;
            if (isMe) {
               // Loads the avatar as a circle, with video_item_head_img passed as the default
               // image.
               ImageLoaderProxy.getInstance().loadCircleImage(mContext, userInfo.avatar, R.drawable.video_item_head_img, userHead);
            }
            userNick.setText(userInfo.nick);
            userSign.setText(userInfo.signature);
            TicketIncome ticket = userInfo.virtualcoin_income;
            // Income shows blank when the user has no virtualcoin_income; otherwise the number is
            // shown as text, so an income of 350 shows "350".
            userMoney.setText(ticket == null ? "" : ticket.income + "");
            userFocus.setText(userInfo.focus + "");
            userFans.setText(String.valueOf(userInfo.fans));
            // InfoHandleUtil sets the verification badge from auth_status and the rich-level label
            // from rich_level.
            InfoHandleUtil.judgeExpert(addV, userInfo.auth_status);
            InfoHandleUtil.setRichLevel(userInfo.rich_level, mTvRichLevel);
        }
    }
}
