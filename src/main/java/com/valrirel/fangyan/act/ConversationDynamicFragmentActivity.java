/*
 * Hosts a RongIM private-chat fragment for one target user, whose id and title come from intent
 * extras, and adds two banners above it. onCreate builds the fragment URI, registers the current
 * account and then the target's fetched profile with IMMessage, and queries the blacklist state
 * that drives the first banner. It also registers a message listener and a global RongIM behavior
 * listener, and onDestroy undoes both. Each received message is parsed as JSON and its content is
 * posted to mHandler. mHandler asks IMMessage whether to show a warning in the second banner and
 * hides that banner 5 seconds after the latest warning shown.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.ImContentData;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.UserInfoApi;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Map;

public class ConversationDynamicFragmentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by startActivity, which writes them, and onCreate, which reads them
     * back.
     */
    private static final String ACTION_TARGET_ID = "ACTION_TARGET_ID";
    private static final String ACTION_TITLE = "ACTION_TITLE";
    private static final String TAG = "ConversationDynamicFragmentActivity";
    /**
     * Message codes for mHandler: show a warning for received content, or hide the warning banner
     * after its delay.
     */
    private static final int WHAT_IS_SHOW_WARN = 2;
    private static final int WHAT_GONE_VIEW = 0x300;
    /**
     * Target user id from the intent, used for the fragment URI, the profile query and both
     * blacklist calls.
     */
    String mTargetID;
    String title;
    private TextView mtv_title;
    private TextView mtv_title_msg;
    /**
     * mly_title_msg is the blacklist banner toggled by isShielding; mly_title_msg2 is the warning
     * area that IMMessage fills and WHAT_GONE_VIEW hides.
     */
    private LinearLayout mly_title_msg, mly_title_msg2;
    private LinearLayout mfy_conversation;
    private TextView mtv_remove_black;
    private IMMessage mIMMessage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same animation pair is applied again in finish, so opening and closing look alike.
        overridePendingTransition(R.anim.act_anim_in, R.anim.act_anim_out);
        setContentView(R.layout.rong_activity);
        mTargetID = getIntent().getStringExtra(ACTION_TARGET_ID);
        title = getIntent().getStringExtra(ACTION_TITLE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mtv_title = (TextView) findViewById(R.id.tv_title);
        mtv_title.setText(title);
        mtv_remove_black = (TextView) findViewById(R.id.tv_remove_black);
        mtv_remove_black.setOnClickListener(this);
        mtv_title_msg = (TextView) findViewById(R.id.tv_title_msg);
        mly_title_msg = (LinearLayout) findViewById(R.id.ly_title_msg);
        mly_title_msg2 = (LinearLayout) findViewById(R.id.ly_title_msg2);
        mfy_conversation = (LinearLayout) findViewById(R.id.fy_conversation);
        mfy_conversation.setOnClickListener(this);
        // Must run after mTargetID and title are read, because the fragment URI embeds both.
        initRong();
        // Registers the signed-in account's id, nick and avatar with IMMessage;
        // AppGlobalInfor.sUserAccount must be non-null here or this line throws.
        IMMessage.getInstance(ConversationDynamicFragmentActivity.this).setUserInfo(AppGlobalInfor.sUserAccount.user_id, AppGlobalInfor.sUserAccount.nick,
                AppGlobalInfor.sUserAccount.avatar);
        queryUserInfo(mTargetID);
        isShielding();
        // Both listeners set here are removed in onDestroy; the behavior listener is set through a
        // static RongIM call, so it is cleared to null there.
        IMMessage.getInstance(ConversationDynamicFragmentActivity.this).addMessageListener(listener);
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
    }

    private void initRong() {
        ConversationFragment conversationFragment = new ConversationFragment();
        android.net.Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", mTargetID).appendQueryParameter("title", title).build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, conversationFragment);
        transaction.commit();
    }

    /**
     * Overridden so leaving the screen plays the same transition as entering it.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.act_anim_in, R.anim.act_anim_out);
    }

    /**
     * Static launcher that fills the two extras; FLAG_ACTIVITY_NEW_TASK lets callers start it from
     * a non-Activity context.
     */
    public static void startActivity(Context context, String targetId, String title) {
        Intent intent = new Intent(context, ConversationDynamicFragmentActivity.class);
        intent.putExtra(ACTION_TARGET_ID, targetId);
        intent.putExtra(ACTION_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and a tap on the conversation container both close the screen, hiding the
        // keyboard first so it does not linger.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.fy_conversation:
                hideSoftkeyboard();
                finish();
                break;
            case R.id.tv_remove_black:
                removeShielding();
                break;
        }
    }

    /**
     * Returning false from a callback leaves RongIM's default handling in place, while true marks
     * the event as consumed.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
        @Override
        public boolean onUserPortraitClick(Context arg0, Conversation.ConversationType arg1, io.rong.imlib.model.UserInfo arg2) {
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context arg0, Conversation.ConversationType arg1, io.rong.imlib.model.UserInfo arg2) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
            // Only rich-content messages are taken over and opened in the web view with their own
            // title and URL; other message types return false and keep the default behavior.
            boolean isSelected = false;
            if (message.getContent() instanceof RichContentMessage) {
                isSelected = true;
                RichContentMessage rcMsg = (RichContentMessage) message.getContent();
                CommonWebViewActivity.launch(context, rcMsg.getTitle(), rcMsg.getUrl());
            }
            return isSelected;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String link) {
            // Every link tapped in a message opens in the in-app web view under a fixed title, and
            // returning true suppresses RongIM's own link handling.
            CommonWebViewActivity.launch(ConversationDynamicFragmentActivity.this, "活动", link);
            return true;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so IMMessage stops calling into this destroyed
        // activity.
        IMMessage.getInstance(ConversationDynamicFragmentActivity.this).removeMessageListener(listener);
        RongIM.setConversationBehaviorListener(null);
        hideSoftkeyboard();
    }

    /**
     * Uses the decor view's window token, so whichever view holds focus loses the keyboard; a null
     * manager is skipped.
     */
    private void hideSoftkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so view updates posted here
     * run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_IS_SHOW_WARN:
                    // A received message with no content carries null and is ignored.
                    if (msg.obj == null) {
                        break;
                    }
                    boolean isShow = IMMessage.getInstance(ConversationDynamicFragmentActivity.this).isShowWarning(mly_title_msg2, msg.obj.toString());
                    if(isShow){
                        // Drops any pending hide and schedules a fresh one, so the banner stays
                        // 5000 ms after the latest warning; warnings at 0 s and 3 s hide it at 8
                        // s.
                        this.removeMessages(WHAT_GONE_VIEW);
                        this.sendEmptyMessageDelayed(WHAT_GONE_VIEW, 5000);
                    }
                    break;
                case WHAT_GONE_VIEW:
                    mly_title_msg2.setVisibility(View.GONE);
                    break;
            }
        }
    };
    IMMessage.OnIMReceiveMessageListener listener = new IMMessage.OnIMReceiveMessageListener() {
        @Override
        public boolean onSend(io.rong.imlib.model.Message message) {
            return false;
        }

        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int i) {
            // The encoded message content is turned back into a JSON string with the default
            // charset, and only its content field is passed on.
            String content = new String(message.getContent().encode());
            ImContentData contentData = JacksonUtils.getInstance().parseJson2Obj(content, ImContentData.class);
            Log.e(TAG, "OnIMReceiveMessageListener contentData.content : " + contentData.content);
            // UI work is routed through mHandler rather than done in the callback.
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_IS_SHOW_WARN, contentData.content));
            return false;
        }

        @Override
        public boolean onUnreadCount(int i) {
            return false;
        }
    };

    /**
     * 读取对方用户信息
     */
    private void queryUserInfo(final String mTargetId) {
        UserInfoApi.getUserInfo(new OnRequestListener() {

            @Override
            public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {
                // The instanceof test already rejects null, so any other response type or a failed
                // request leaves IMMessage unchanged.
                if (data != null && data instanceof UserInfoResult) {
                    UserInfoResult result = (UserInfoResult) data;
                    if (result.ok && result != null) {
                        UserInfo us = result.data;
                        if (us != null) {
                            // Registers the target's nick and avatar under mTargetId, so the chat
                            // can show that user's profile.
                            IMMessage.getInstance(ConversationDynamicFragmentActivity.this).setUserInfo(mTargetId, us.nick, result.data.avatar);
                        }
                    }
                }
            }
        }, ConversationDynamicFragmentActivity.this, mTargetId);
    }

    /**
     * Shows the blacklist banner only when the server returns result 1 and hides it for any other
     * value; a failed or not-ok response leaves it as it is.
     */
    private void isShielding() {
        AccountApi.queryIsBlack(new OnRequestListener() {

            @Override
            public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {
                if (data != null && data instanceof QueryIsBlackResult) {
                    QueryIsBlackResult result = (QueryIsBlackResult) data;
                    if (result != null && result.ok) {
                        if (result.data.result == 1) {
                            mly_title_msg.setVisibility(View.VISIBLE);
                        } else {
                            mly_title_msg.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, ConversationDynamicFragmentActivity.this, mTargetID);
    }

    /**
     * On success, isShielding is called again so the banner reflects the server's state rather
     * than an assumed one.
     */
    private void removeShielding() {
        AccountApi.removeFromBlacklist(new OnRequestListener() {

            @Override
            public void onResponse(String action, int state, Object data, int reqid, RequestParams params, Map<String, String> header) {
                if (data != null && data instanceof BaseResult) {
                    BaseResult result = (BaseResult) data;
                    if (result.ok) {
                        isShielding();
                    }
                }
            }
        }, ConversationDynamicFragmentActivity.this, mTargetID);
    }
}
