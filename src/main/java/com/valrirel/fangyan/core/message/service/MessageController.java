/*
 * Keeps the client-side session state and the resend bookkeeping between the Binder service and
 * the UDP MessageManager. login, logout and updateLocation copy user data into one Infor that is
 * pushed to the manager's shared copy, and login and logout then send a message built from it.
 * Every sent message is cached by sequence id in pendingMessages. A timer moves that cache into
 * sendingMessages and resends from there for as long as each message's resendTimes lasts. Incoming
 * data comes back through dataListener on the manager's receive thread.
 */
package com.valrirel.fangyan.core.message.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.valrirel.fangyan.core.message.AbstractMessage;
import com.valrirel.fangyan.core.message.IMessageServiceCallback;
import com.valrirel.fangyan.core.message.Infor;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.message.notification.MessageNotificationManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MessageController {
    private static final String TAG = MessageController.class.getSimpleName();
    /**
     * RemoteCallbackList tracks the clients' callbacks and drops any whose process dies.
     */
    private RemoteCallbackList<IMessageServiceCallback> callbacks;
    private MessageManager manager;
    private Infor infor;

    /**
     * Messages being retried, keyed by sequence id; only resendPendingMessages reads and changes
     * this map.
     */
    private Map<Integer, AbstractMessage> sendingMessages;
    /**
     * Messages sent since the last timer run, keyed by sequence id; a later message with the same
     * id replaces the earlier one.
     */
    private Map<Integer, AbstractMessage> pendingMessages;
    private Context context;
    private Timer timer = null;

    private MessageNotificationManager notificationManager;

    /**
     * Hands each received MessageInfor to every registered callback; other messages are only logged.
     */
    private MessageManager.DataRecievedListener dataListener = new MessageManager.DataRecievedListener() {

        @Override
        public void onDataRecieved(AbstractMessage message) {
            if (!(message instanceof MessageInfor)) {
                Log.d(TAG, "received " + message.getClass().getSimpleName() + " result = " + message.result);
                return;
            }
            // beginBroadcast and finishBroadcast must be paired. A RemoteException from one client
            // is caught so that the remaining clients still receive the message.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onMessageReceived((MessageInfor) message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    };

    public MessageController(Context context) {
        // The pool must be set up first, because getInstance starts the manager's socket setup on
        // it.
        ThreadPoolManagerQuick.init(context);
        this.context = context;
        manager = MessageManager.getInstance(this.context);
        infor = new Infor();
        callbacks = new RemoteCallbackList<IMessageServiceCallback>();
        notificationManager = new MessageNotificationManager(this.context);
        // Received messages reach dataListener from here on; the manager passes nothing on while
        // its listener is null.
        manager.setDataListener(dataListener);

        sendingMessages = new ConcurrentHashMap<Integer, AbstractMessage>();
        pendingMessages = new ConcurrentHashMap<Integer, AbstractMessage>();
        timer = new Timer();
        // First run after 6 s, then every 5 s, all on the Timer's single thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                resendPendingMessages();
            }
        }, 6 * 1000, 5 * 1000);
    }

    public void registerCallback(IMessageServiceCallback callback) {
        callbacks.register(callback);
    }

    public void unregisterCallback(IMessageServiceCallback callback) {
        callbacks.unregister(callback);
    }

    public void login(Infor infor) {
        // Copies into the controller's own Infor, so later updateLocation calls keep the login
        // fields.
        this.infor.copy(infor);
        manager.updateInfor(this.infor);
        sendMessage(this.infor.createLoginMessage());
    }

    public void logout(String hwId) {
        // Only the hardware id is taken; the other fields stay as the last login left them.
        infor.hwId = hwId;
        manager.updateInfor(infor);
        sendMessage(infor.createLogoutMessage());
    }

    public void updateLocation(double longitude, double latitude) {
        infor.longitude = longitude;
        infor.latitude = latitude;
        // No message is sent; the new position only reaches the manager's shared Infor.
        manager.updateInfor(infor);
    }

    public void sendMessage(AbstractMessage message) {
        // The message is cached before sending, so the next timer run moves it into
        // sendingMessages whether or not the send succeeds.
        cachePendingMessage(message);
        Log.d(TAG, "sendMessage to server :   sequence = " + message.messageSequenceId + "  message type : "
                + message.getClass().getSimpleName());
        manager.sendMessage(message);
    }

    // 重发仍有剩余次数的消息，次数用完的移除；随后把新缓存的消息移入待重发表
    private synchronized void resendPendingMessages() {
        AbstractMessage message;
        Map<Integer, AbstractMessage> tmpMap = sendingMessages;
        // Example with resendTimes 2: the message is sent once, moved here on the next run, resent
        // on the two runs after that (2 to 1, then 1 to 0), and removed on the run after those.
        // Each resend goes through sendMessage, which caches the message in pendingMessages again,
        // and the loop below moves it straight back under the same key.
        for (Integer key : tmpMap.keySet()) {
            message = tmpMap.get(key);
            if (message.resendTimes > 0) {
                --message.resendTimes;
                sendMessage(message);
            } else {
                tmpMap.remove(key);
            }
        }

        for (Integer key : pendingMessages.keySet()) {
            // remove returns null when another thread already took the key, and the null check
            // skips that case.
            AbstractMessage pending = pendingMessages.remove(key);
            if (pending != null) {
                sendingMessages.put(key, pending);
            }
        }
    }

    private void cachePendingMessage(AbstractMessage message) {
        pendingMessages.put(message.messageSequenceId, message);
    }

}
