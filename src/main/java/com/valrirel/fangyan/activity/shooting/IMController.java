/*
 * Controls a chat panel inside an activity. The constructor registers it as an IMMessage receive
 * listener and wires the back and remove-from-blacklist buttons; release must be called to
 * unregister. open shows the panel, opens the chat for a user and checks whether that user is
 * blacklisted, and close hides the panel and the soft keyboard. Incoming messages from senders
 * other than two fixed ids trigger a timed warning and a user-info lookup, whose nickname reaches
 * the MsgProvider as an InImMessage.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.ImContentData;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.service.msg.body.InImMessage;

import java.util.Map;

/**
 * @description: IM 控制器
 */
public class IMController implements View.OnClickListener,
        IMMessage.OnIMReceiveMessageListener {

    private static final String TAG = IMController.class.getSimpleName();

    private static final int MSG_SHOW_WARNING = 2;
    private static final int MSG_HIDE_WARNING = 768;

    private final BaseActivity activity;
    private final IMMessage imMessage;
    public interface StateChangeListener {
        void onStateOpened();

        void onStateClosed();
    }

    private ViewGroup root;
    private TextView titleView;
    private View blackTipView, warningView;
    private StateChangeListener stateListener;
    /**
     * Id of the open chat, null while the panel is closed; read by blacklist replies and by the
     * remove button.
     */
    private String currentChatId;
	private MsgProvider msgProvider;

    public IMController(BaseActivity activity, ViewGroup root) {
        this.activity = activity;
        this.imMessage = IMMessage.getInstance(activity);
        imMessage.addMessageListener(this);

        this.root = root;
        root.setOnClickListener(this);
        root.findViewById(R.id.iv_back).setOnClickListener(this);

        root.findViewById(R.id.tv_remove_black).setOnClickListener(this);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        blackTipView = root.findViewById(R.id.ly_title_msg);
        warningView = root.findViewById(R.id.ly_title_msg2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Clicks from the fy_conversation view or the back button both close the panel.
        case R.id.fy_conversation:
        case R.id.iv_back:
            close();
            break;
        case R.id.tv_remove_black:
            // The remove button does nothing while no chat is open.
            if (currentChatId != null) {
                removeFromBlack(currentChatId);
            }
            break;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that created this
     * controller; onReceived posts here instead of touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_WARNING:
                // The warning is shown only while the panel is visible and isShowWarning accepts
                // the text; each shown warning restarts a 5 second hide timer.
                if (msg.obj != null && root.isShown() && imMessage.isShowWarning(warningView, msg.obj.toString())) {
                    handler.removeMessages(MSG_HIDE_WARNING);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_WARNING, 5000);
                }
                break;
            case MSG_HIDE_WARNING:
                warningView.setVisibility(View.GONE);
                break;
            }
        }
    };

    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {
        // The content's encoded bytes are read as text and parsed into ImContentData, whose
        // content field becomes the warning text.
        String content = new String(message.getContent().encode());
        ImContentData imContentData = JacksonUtils.getInstance().parseJson2Obj(content, ImContentData.class);
        Log.v(TAG, "OnIMReceiveMessageListener chatContent : " + content);
        // Messages from the sender ids 10000 and 100 neither raise a warning nor start a user
        // lookup.
        if (!"10000".equals(message.getSenderUserId()) && !"100".equals(message.getSenderUserId())) {
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_WARNING, imContentData.content));
            loadUserInfo(message.getSenderUserId());
        }
        return false;
    }

    @Override
    public boolean onUnreadCount(int i) {
        return false;
    }

    @Override
    public boolean onSend(io.rong.imlib.model.Message message) {
        return false;
    }

    public void release() {
        // Must be called when done, because the constructor registered this listener with the
        // instance returned by getInstance.
        imMessage.removeMessageListener(this);
    }

    public boolean isVisible() {
        return root.isShown();
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.stateListener = listener;
    }

	public void setMsgProvider(MsgProvider msgProvider) {
		this.msgProvider = msgProvider;
	}

    public void open(String username, String userId) {
        root.setVisibility(View.VISIBLE);
        titleView.setText(username);
        imMessage.openIMFragment(username, userId, activity);
        // The reply updates the tip only while this userId is still the open chat.
        currentChatId = userId;
        checkBlack(userId);
        if (stateListener != null) {
            stateListener.onStateOpened();
        }
    }

    public void close() {
        root.setVisibility(View.GONE);
        // peekDecorView returns null when the window has no decor view yet; in that case the
        // keyboard is not touched.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing the id makes any pending blacklist reply be ignored.
        currentChatId = null;
        if (stateListener != null) {
            stateListener.onStateClosed();
        }
    }

    private void checkBlack(final String userId) {
        AccountApi.queryIsBlack(new OnRequestListener() {

            @Override
            public void onResponse(String url, int statusCode, Object response,
                    int reason, RequestParams requestParams,
                    Map<String, String> respHead) {
                if (currentChatId == null || !currentChatId.equals(userId)) {
                    return;
                }
                if (response != null
                        && response instanceof QueryIsBlackResult) {
                    QueryIsBlackResult res = (QueryIsBlackResult) response;
                    // A reply that is not ok leaves the tip as it was; result 1 shows it and any
                    // other value hides it.
                    if (res.ok) {
                        if (res.data.result == 1) {
                            blackTipView.setVisibility(View.VISIBLE);
                        } else {
                            blackTipView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, activity, userId);
    }

    private void removeFromBlack(final String userId) {
        AccountApi.removeFromBlacklist(new OnRequestListener() {

            @Override
            public void onResponse(String url, int statusCode, Object response,
                    int reason, RequestParams requestParams,
                    Map<String, String> respHead) {
                if (response != null && response instanceof BaseResult) {
                    BaseResult res = (BaseResult) response;
                    if (res.ok) {
                        // After removal the status is queried again instead of hiding the tip
                        // directly, so the tip follows the server's answer.
                        checkBlack(userId);
                    }
                }
            }
        }, activity, userId);
    }

	/**
	 * 发送消息到 conversation
	 */
	private void sendInImMessage(String userId, String chatContent, String imageURL) {
		if (msgProvider != null) {
			// Nothing is added without a MsgProvider; the entry carries userId, the image URL and
			// the chat text.
			msgProvider.addMessage(InImMessage.creatInImMessage(userId, imageURL, chatContent), false);
		}
	}

    private void loadUserInfo(final String userId){
        UserInfoApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object response,
                    int reason, RequestParams requestParams,
                    Map<String, String> respHead) {
                if (response != null && response instanceof UserInfoResult) {
                    UserInfoResult re = (UserInfoResult) response;
                    if (re.ok && re != null) {
                        UserInfo data = re.data;
                        if(data!=null){
                            // The sender's nickname, not the received message text, becomes the
                            // conversation entry's content, with an empty image URL.
                            sendInImMessage(userId, data.nick, "");
                        }

                    }
                }
            }
        }, FangYanApplication.getContext(), userId);
    }
}
