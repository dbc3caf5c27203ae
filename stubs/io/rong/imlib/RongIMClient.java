// Stand-in for the Rong IM SDK (not on Maven Central). There is no IM cloud: this client keeps
// every conversation and message of the process in memory. connect() accepts any non-empty token
// and takes it as the signed-in user's id. A message sent to the signed-in user's own id is also
// received (handed to the receive listener) and counts as unread until its conversation is read.
// Callbacks run on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode { RC_NET_UNAVAILABLE }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Lets the sender change or drop (null) a message before it goes out, and hear how it went. */
    public interface SendFilter {
        Message beforeSend(Message message);

        void afterSend(Message message, ErrorCode error);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final Map<String, Integer> unread = new LinkedHashMap<>();
    private String currentUserId;
    private int nextMessageId = 1;
    private OnReceiveMessageListener receiveListener;
    private SendFilter sendFilter;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public void setSendFilter(SendFilter filter) {
        sendFilter = filter;
    }

    public void connect(final String token, final ConnectCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                currentUserId = token;
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** Drops the connection: no user is connected afterwards. */
    public void disconnect() {
        currentUserId = null;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, List<Message>> e : messages.entrySet()) {
            List<Message> ms = e.getValue();
            Message latest = ms.isEmpty() ? null : ms.get(ms.size() - 1);
            String targetId = e.getKey().substring(e.getKey().indexOf('/') + 1);
            Integer n = unread.get(e.getKey());
            list.add(new Conversation(latest == null ? Conversation.ConversationType.PRIVATE : latest.getConversationType(),
                    targetId, latest, n == null ? 0 : n));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Integer n : unread.values()) {
                total += n;
            }
        }
        final int count = total;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(count);
            }
        });
    }

    /** The last count messages of a conversation, oldest first; reading them clears its unread count. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
            final ResultCallback<List<Message>> callback) {
        final List<Message> result;
        synchronized (this) {
            List<Message> ms = messages.get(key(type, targetId));
            result = ms == null ? new ArrayList<Message>()
                    : new ArrayList<>(ms.subList(Math.max(0, ms.size() - count), ms.size()));
            // Only this stub clears the unread count as a side effect of fetching messages; the
            // real SDK leaves it until clearMessagesUnreadStatus is called.
            unread.remove(key(type, targetId));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
        unread.remove(key(type, targetId));
        return messages.remove(key(type, targetId)) != null;
    }

    /**
     * Stores the message in the conversation with targetId (resultCallback hears of it), then
     * sends it: without a signed-in user it fails with RC_NET_UNAVAILABLE.
     */
    public void sendMessage(final Conversation.ConversationType type, final String targetId, MessageContent content,
            String pushContent, String pushData, final SendMessageCallback sendCallback,
            final ResultCallback<Message> resultCallback) {
        final long now = System.currentTimeMillis();
        Message message;
        synchronized (this) {
            message = new Message(nextMessageId++, type, targetId, currentUserId, content, now, 0);
        }
        if (sendFilter != null) {
            message = sendFilter.beforeSend(message);
            if (message == null) {
                return;
            }
        }
        final Message sent = message;
        final String me = currentUserId;
        synchronized (this) {
            List<Message> ms = messages.get(key(type, targetId));
            if (ms == null) {
                ms = new ArrayList<>();
                messages.put(key(type, targetId), ms);
            }
            ms.add(sent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(sent);
                }
                ErrorCode error = me == null ? ErrorCode.RC_NET_UNAVAILABLE : null;
                if (sendCallback != null) {
                    if (error == null) {
                        sendCallback.onSuccess(sent.getMessageId());
                    } else {
                        sendCallback.onError(sent.getMessageId(), error);
                    }
                }
                if (sendFilter != null) {
                    sendFilter.afterSend(sent, error);
                }
                if (error == null && me.equals(targetId)) {
                    receive(new Message(sent.getMessageId(), type, me, me, sent.getContent(), now,
                            System.currentTimeMillis()));
                }
            }
        });
    }

    private void receive(Message message) {
        synchronized (this) {
            String k = key(message.getConversationType(), message.getTargetId());
            Integer n = unread.get(k);
            unread.put(k, n == null ? 1 : n + 1);
        }
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
    }
}
