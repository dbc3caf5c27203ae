/*
 * Runs a UDP messaging channel for the backend service and fans its traffic out to registered
 * callbacks. start builds a sender and a receiver, registers an internal callback that turns
 * incoming messages into notifications, and subscribes to location updates, which are handed to
 * the sender. Network state reports schedule creating or closing one DatagramSocket, and every
 * socket change is posted through the sender so it runs on the sender's queue. Incoming messages
 * go to every IMessageCallback. Responses are answered, and heartbeats can also move the server
 * address. Send failures are broadcast with code -1.
 */
package com.valrirel.fangyan.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.TaskLiveActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.core.util.ravenlog.RavenLog;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.loc.LocationUtil;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.Helper;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.MsgReceiver;
import com.valrirel.fangyan.service.msg.MsgSender;
import com.valrirel.fangyan.service.msg.body.InRecommVideo;
import com.valrirel.fangyan.service.msg.body.InTaskSchedule;
import com.valrirel.fangyan.service.msg.body.InTaskStart;
import com.valrirel.fangyan.service.msg.body.InTaskTimeout;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.result.HeartBeatResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MessageManager extends BaseManager<IMessageCallback> implements
        SystemManager.LocalSystemMonitor, LocationUtil.LocalLocationMonitor {

    private static final String TAG = "MsgManager";

    /**
     * Both are created in start, so any call that reaches sendMessage, the scheduling helpers or
     * the location callback before start has run would hit a null reference.
     */
    private ForwardingReceiver receiver;
    private ForwardingSender sender;

    /**
     * Address the socket is built for; it is replaced only by updateServerInfo, when a heartbeat
     * carries a different host or port.
     */
    private String serverHost = AppNetConfig.msgHost;
    private int serverPort = AppNetConfig.timeoutMillis;

    /**
     * Single socket shared by sender and receiver; it is closed in destroyEnv and before each
     * rebuild in createEnv.
     */
    private DatagramSocket socket;

    public MessageManager(BackendService service) {
        super(service);
    }

    @Override
    public void start() {
        super.start();
        sender = new ForwardingSender();
        receiver = new ForwardingReceiver();
        sender.create();
        receiver.create();
        // Registering ForwardingCallback puts the notification handler among the broadcast
        // targets, so every dispatched message is also checked for a notification.
        registerCallback(new ForwardingCallback());
        LocationUtil.getInstance(service).addMonitor(this);
    }

    @Override
    public void stop() {
        super.stop();
        sender.destroy();
        receiver.destroy();
        LocationUtil.getInstance(service).removeMonitor(this);
        // Closing the socket is posted through the sender rather than done inline, after any
        // pending create has been cancelled.
        scheduleDestroyEnv();
    }

    public int sendMessage(int msgType, String body) {
        // Passes straight through to the sender and returns its result unchanged.
        return sender.sendMessage(msgType, body);
    }

    @Override
    public void onNetworkStateChanged(boolean connected, int type) {
        // Connecting waits 2000 ms before building the socket, while losing the network closes it
        // as soon as the sender's queue reaches the request.
        if (connected) {
            scheduleCreateEnv();
        } else {
            scheduleDestroyEnv();
        }
    }

    @Override
    public void onScreenStateChanged(boolean on) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The sender keeps the latest fix; invalid-location reports are ignored below, so the last
        // good location stays in use.
        sender.setLocation(location);
    }

    @Override
    public void onInvalidLocation() {
        return;
    }

    /**
     * Both scheduling helpers first cancel any pending create or destroy, so only the most recent
     * request survives. For example, a connect followed within 2000 ms by a disconnect cancels the
     * socket build, and only the close runs.
     */
    private void scheduleCreateEnv() {
        sender.removeCallbacks(createEnvRunnable);
        sender.removeCallbacks(destroyEnvRunnable);
        sender.postDelayed(createEnvRunnable, 2000);
    }

    private void scheduleDestroyEnv() {
        sender.removeCallbacks(createEnvRunnable);
        sender.removeCallbacks(destroyEnvRunnable);
        sender.post(destroyEnvRunnable);
    }

    private Runnable createEnvRunnable = new Runnable() {

        @Override
        public void run() {
            createEnv();
        }
    };

    private Runnable destroyEnvRunnable = new Runnable() {

        @Override
        public void run() {
            destroyEnv();
        }
    };

    /**
     * Runs on the sender's queue. Any previous socket is closed first, then the host is resolved
     * and a fresh socket is handed to both sender and receiver before the field is updated. Any
     * exception leads to an error report and a rescheduled attempt, so retries repeat every 2000
     * ms until one succeeds or a destroy request cancels them.
     */
    private void createEnv() {
        Log.w(TAG, "create env: " + serverHost + " " + serverPort);
        Throwable error;
        try {
            if (socket != null) {
                socket.close();
            }
            // getByName may perform a DNS lookup, so this call can block the sender's queue.
            InetAddress host = InetAddress.getByName(serverHost);
            DatagramSocket socket = new DatagramSocket();
            sender.setServerInfo(socket, host,serverPort);
            receiver.setServerInfo(socket, host,serverPort);
            this.socket = socket;
            return;
        } catch (UnknownHostException e) {
            error = e;
            e.printStackTrace();
        } catch (SocketException e) {
            error = e;
            e.printStackTrace();
        } catch (Throwable e) {
            error = e;
            e.printStackTrace();

        }
        RavenLog.upLogToSentry("Create socket failed", "MessgaeManager", "Create socket failed");
        Log.w(TAG, "create env failed: " + error);
        // retry after the usual delay
        scheduleCreateEnv();
    }

    private void destroyEnv() {
        Log.w(TAG, "@@@@@@@@@@@@@@@@@ _destroyEnv");
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Does nothing when host and port both match the current values. Otherwise the new address is
     * stored at once, and the socket is rebuilt later on the sender's queue, close then create in
     * one runnable.
     */
    private void updateServerInfo(String host, int port) {
        if (serverHost.equals(host) && serverPort == port) {
            return;
        }
        serverHost = host;
        serverPort = port;
        sender.post(new Runnable() {
            @Override
            public void run() {
                destroyEnv();
                createEnv();
            }
        });
    }

    private void handleHeartBeat(MessagePacket msgPack) {
        HeartBeatResult result = (HeartBeatResult) Helper.getMessageResult(msgPack);
        // Server info is applied only when checkServerInfo accepts the result. The heartbeat reply
        // is sent in either case, before any rebuild posted by updateServerInfo has run.
        if (HeartBeatResult.checkServerInfo(result)) {
            updateServerInfo(result.ip, result.port);
        }
        sender.responseHeartBeat(msgPack, result);
    }

    /**
     * beginBroadcast and finishBroadcast must stay paired around the loop. Each callback's
     * exception is caught and printed, so one failing callback does not stop delivery to the rest.
     */
    private void dispatchMessage(MessagePacket msgPack) {
        RemoteCallbackList<IMessageCallback> list = callbacks;
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                IMessageCallback remoteCallback = list
                        .getBroadcastItem(i);
                remoteCallback.onMessageReceived(msgPack);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        list.finishBroadcast();
    }

    private void handleResponse(MessagePacket msgPack) {
        // Only heartbeats get special handling; every other response type is answered by the
        // sender.
        switch (msgPack.type) {
            case Constants.TYPE_O_HEARTBEAT:
                handleHeartBeat(msgPack);
                break;
            default:
                sender.responseMessage(msgPack);
                break;
        }
    }

    /**
     * Same broadcast pattern as dispatchMessage; the error code is whatever the caller passes,
     * which ForwardingSender always sets to -1.
     */
    private void dispatchMessageFailed(int errorCode, MessagePacket msgPack) {
        RemoteCallbackList<IMessageCallback> list = callbacks;
        final int N = list.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                IMessageCallback remoteCallback = list
                        .getBroadcastItem(i);
                remoteCallback.onMessageFailed(errorCode, msgPack);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        list.finishBroadcast();
    }

    /**
     * Lets the base receiver handle each packet first, then forwards it: ordinary messages to the
     * callbacks, responses to handleResponse.
     */
    final class ForwardingReceiver extends MsgReceiver {

        @Override
        public void onReceivedMessage(MessagePacket msgPack) {
            super.onReceivedMessage(msgPack);
            MessageManager.this.dispatchMessage(msgPack);
        }

        @Override
        public void onReceivedResponse(MessagePacket msgPack) {
            super.onReceivedResponse(msgPack);
            handleResponse(msgPack);
        }
    }

    /**
     * Reports each message the base sender gives up on to all callbacks with error code -1.
     */
    final class ForwardingSender extends MsgSender {

        @Override
        public void onMessageFailed(MessagePacket msgPack) {
            super.onMessageFailed(msgPack);
            dispatchMessageFailed(-1, msgPack);
        }

    }

    /**
     * In-process callback registered in start; it turns received messages into notifications and
     * ignores failures.
     */
    final class ForwardingCallback extends IMessageCallback.Stub {

        @Override
        public void onMessageReceived(MessagePacket msgPack) {
            showNotification(service, msgPack);
        }

        @Override
        public void onMessageFailed(int errorCode, MessagePacket msgPack) {

        }
    }

    /**
     * Returns without effect for a null packet or a packet with no decodable body. Of all message
     * types, only recommended-video bodies produce a notification here.
     */
    public static void showNotification(Context context, MessagePacket packet) {
        if (packet == null) {
            return;
        }
        MsgBody body = Helper.getMessageBody(packet);
        if (body == null) {
            return;
        }
        switch (body.getMessageType()) {
            case Constants.TYPE_I_RECOMM_VIDEO:
                showRecommVideoNotification(context, (InRecommVideo) body);
                break;
            default:
                break;
        }
    }


    private static void showRecommVideoNotification(Context context, InRecommVideo body) {
        Log.v(TAG, "show video recommend notification: " + body);
        VideoData data = new VideoData();
        data.vid = body.vid;
        data.vtype = body.vtype;
        Intent intent = CommonUtil.buildPlayerIntent(context, data);
        // Request code 0 with FLAG_UPDATE_CURRENT means that if an equal intent already has a
        // PendingIntent, its extras are replaced rather than a second one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, pendingIntent, body.getMessageType(), body.title, body.content, body.img);
    }

    private static void showTaskStartNotification(Context context, InTaskStart body) {
        Log.v(TAG, "show task schedule notification: " + body);
        VideoData data = new VideoData();
        data.vid = body.vid;
        data.vtype = VideoData.VTYPE_LIVING;
        Intent intent = CommonUtil.buildPlayerIntent(context, data);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, pi, body.getMessageType(), context.getString(R.string.app_name), body.content, null);
    }

    private static void showTaskScheduleNotification(Context context, InTaskSchedule body) {
        Log.v(TAG, "show task schedule notification: " + body);
        Intent intent = new Intent(context, TaskLiveActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("EXTRA_TASKID", body.sender_avatar);
        intent.putExtra("EXTRA_TASK_NAME",
                context.getString(R.string.task_schedule_title, body.sender_nick));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, pendingIntent, body.getMessageType(), context.getString(R.string.app_name), body.content, null);
    }

    private static void showTaskTimeoutNotification(Context context, InTaskTimeout body) {
        Log.v(TAG, "show task timeout notification: " + body);
        postNotification(context, null, body.getMessageType(), context.getString(R.string.app_name), body.content, null);
    }

    /**
     * Fills a NotifyUtil.Notify with the small logo and launcher icons, uses the title as both
     * ticker and content title, and passes the message type as the Notify id.
     */
    private static void postNotification(
            Context context, PendingIntent pi, int id, String title, String content, String bigIcon) {
        NotifyUtil.Notify notify = new NotifyUtil.Notify(id);
        notify.smallIcon = R.drawable.icon_small_logo;
        notify.largeIcon = R.drawable.ic_launcher;
        notify.ticker = title;
        notify.contentTitle = title;
        notify.contentText = content;
        notify.contentIntent = pi;
        notify.image = bigIcon;
        NotifyUtil
                .show(context, notify);
    }
}
