// Stand-in for the Rong IM kit (not on Maven Central): the app-facing side of the in-memory
// RongIMClient (connect, receive and send listeners, user info cache, conversation behaviour).
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public enum SentMessageErrorCode { REJECTED_BY_BLACKLIST }

    public interface OnSendMessageListener {
        /** May change the message; null drops it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static ConversationBehaviorListener behaviorListener;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** The listener ConversationFragment tells of clicks on messages. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public void setSendMessageListener(final OnSendMessageListener listener) {
        RongIMClient.getInstance().setSendFilter(listener == null ? null : new RongIMClient.SendFilter() {
            @Override
            public Message beforeSend(Message message) {
                return listener.onSend(message);
            }

            @Override
            public void afterSend(Message message, RongIMClient.ErrorCode error) {
                // The send error is dropped, so onSent always gets null even when the send failed
                // (for example when no user is connected); the real kit passes a
                // SentMessageErrorCode to onSent when a send fails.
                listener.onSent(message, null);
            }
        });
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public synchronized void refreshUserInfoCache(UserInfo info) {
        if (info != null) {
            userInfoCache.put(info.getUserId(), info);
        }
    }

    /** A cached user, or null. */
    public synchronized UserInfo getUserInfo(String userId) {
        return userInfoCache.get(userId);
    }
}
