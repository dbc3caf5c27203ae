/*
 * Chat-settings screen that blacklists or un-blacklists the user passed in the ACTION_USERID
 * extra. The toggle button's tag holds a Boolean state that always matches its background:
 * icon_disturb_open when blacklisted, icon_disturb_close when not. onCreate starts in the
 * not-blacklisted state and then asks the server for the real one. A click updates the button at
 * once and then sends the add or remove request, and a response whose ok flag is false reverts the
 * button. Adding needs confirmation in a dialog; removing does not.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;

import java.util.Map;

/**
 * 聊天设置
 */
public class IMSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String ACTION_USERID = "ACTION_USERID";
    private Button mbtn_to_black;
    /**
     * Id of the user whose blacklist state this screen reads and changes.
     */
    private String useId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mbtn_to_black = (Button) findViewById(R.id.btn_to_black);
        mbtn_to_black.setOnClickListener(this);
        // The tag must be a Boolean before any click, because onClick casts it without a check.
        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_close);
        mbtn_to_black.setTag(false);
        useId = this.getIntent().getStringExtra(ACTION_USERID);
        isShielding(); 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_to_black:
                // Offline clicks only show a toast and leave the state untouched.
                if (!isNetworkConnected()) {
                    Toast.show(this, "请检查网络");
                } else {
                    // A true tag means the user is currently blacklisted, so the click removes
                    // them at once without confirmation.
                    if ((Boolean) mbtn_to_black.getTag()) {
                        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_close);
                        mbtn_to_black.setTag(false);
                        removeShielding();
                    } else {
                        toBlack();
                    }
                }

                break;
        }
    }

    private void toBlack() {
        // The right button confirms the blacklisting; the left button does nothing, so cancelling
        // leaves the button in its not-blacklisted state.
        final SettingViewDialog dialog = new SettingViewDialog(this, true, -1);
        dialog.setTitleText(R.string.pullBlack_info);
        dialog.setButtonText(R.string.cancel, R.string.pullBlack);
        dialog.setButtonListener(new SettingViewDialog.DialogClickCallBack() {

            @Override
            public void rightClick(int button) {
                // Updates the button before the request so the UI responds at once; shielding then
                // confirms or reverts it.
                mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_open);
                mbtn_to_black.setTag(true);
                shielding();
            }

            @Override
            public void leftClick(int button) {

            }
        });
        dialog.show();
    }

    private void shielding() {
        AccountApi.addToBlacklist(new OnRequestListener() {

            @Override
            public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {
                if (data != null && data instanceof BaseResult) {
                    BaseResult result = (BaseResult) data;
                    // ok confirms the blacklisted state; a not-ok result reverts it, and a
                    // response that is not a BaseResult leaves the button as it was set.
                    if (result.ok) {
                        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_open);
                        mbtn_to_black.setTag(true);
                    } else {
                        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_close);
                        mbtn_to_black.setTag(false);
                    }
                }
            }
        }, IMSettingActivity.this, useId);
    }

    private void isShielding() {
        // When offline, the query is skipped and the default not-blacklisted state from onCreate
        // remains.
        if (!isNetworkConnected()) {
            Toast.show(this, "请检查网络");
        } else {
            AccountApi.queryIsBlack(new OnRequestListener() {

                @Override
                public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {
                    if (data != null && data instanceof QueryIsBlackResult) {
                        QueryIsBlackResult result = (QueryIsBlackResult) data;
                        if (result != null && result.ok) {
                            // result 1 means the user is blacklisted; any other value shows the
                            // not-blacklisted state.
                            if (result.data.result == 1) {
                                mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_open);
                                mbtn_to_black.setTag(true);
                            } else {
                                mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_close);
                                mbtn_to_black.setTag(false);
                            }
                        }
                    }
                }
            }, this, useId);

        }
    }

    private void removeShielding() {
        AccountApi.removeFromBlacklist(new OnRequestListener() {

            @Override
            public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {

                if (data != null && data instanceof BaseResult) {
                    BaseResult result = (BaseResult) data;
                    // Mirrors shielding: success keeps the not-blacklisted state set in onClick,
                    // and failure restores the blacklisted one.
                    if (result.ok) {
                        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_close);
                        mbtn_to_black.setTag(false);
                    } else {
                        mbtn_to_black.setBackgroundResource(R.drawable.icon_disturb_open);
                        mbtn_to_black.setTag(true);
                    }
                }
            }
        }, this, useId);
    }

    /**
     * Unlike the conversation screen's launcher, this adds no FLAG_ACTIVITY_NEW_TASK, so callers
     * should pass an Activity context.
     */
    public static void startActivity(Context context, String userId) {
        Intent intent = new Intent(context, IMSettingActivity.class);
        intent.putExtra(ACTION_USERID, userId);
        context.startActivity(intent);
    }

    // 判断网络链接
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnected();
        }
        return false;
    }
}
