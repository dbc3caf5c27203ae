/*
 * Queues outgoing packets and heartbeats as Handler messages on one shared background thread,
 * sends them over UDP to the configured server, and resends each until a response marks it done or
 * its retry budget runs out. setServerInfo supplies the socket and server and starts the heartbeat
 * chain, and create must be called before anything goes out. Response callbacks record the
 * packet's sequence id, and handleMessage checks that record before each send, so an answered
 * packet is not sent again. Heartbeats chain themselves: each successful send or response
 * schedules the next one after the current interval.
 */
package com.valrirel.fangyan.service.msg;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.msg.body.OutHeartBeat;
import com.valrirel.fangyan.service.msg.result.HeartBeatResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MsgSender extends Handler {

    private static final int CMD_SEND_MSG = 1;

    private static final int CMD_HEART_BEAT = 2;

    private static final String TAG = MsgSender.class.getSimpleName();

    /**
     * One looper thread, started when the class loads, serves every MsgSender, so all sends and
     * retries run in order on it.
     */
    private static final HandlerThread RUNNER = new HandlerThread("message_sender");

    static {
        RUNNER.start();
    }

    public MsgSender() {
        super(RUNNER.getLooper());
    }

    /**
     * In seconds; responseHeartBeat replaces it with the value the server returns.
     */
    private int HEART_BEAT_INTERVAL = Constants.HEART_BEAT_INTERVAL;

    /**
     * Sequence ids of answered packets; handleMessage skips any packet listed here, and that is
     * what stops its retries.
     */
    private final LimitedList<Integer> mMessageList = new LimitedList<Integer>(60,
            "Msg_sender_msg");

    /**
     * Kept as its own object and refreshed by setLocation; each heartbeat reads its coordinates
     * when built.
     */
    private final Location mLocation = new Location();

    private InetAddress mServerAddr;

    private int mServerPort;

    private DatagramSocket mSocket;

    private boolean mRunning;

    /**
     * Drops any pending heartbeat and queues a fresh one with no delay, so a new server gets a
     * heartbeat at once.
     */
    public void setServerInfo(DatagramSocket socket, InetAddress addr, int port) {
        mSocket = socket;
        mServerAddr = addr;
        mServerPort = port;
        nextHeartBeat(true);
    }

    public void setLocation(Location location) {
        mLocation.updateFrom(location);
    }

    /**
     * Until this runs, handleMessage drops every message it receives, so packets handled before it
     * are lost.
     */
    public void create() {
        mRunning = true;
    }

    public void destroy() {
        mRunning = false;
        removeCallbacksAndMessages(null);
    }

    public int sendMessage(int cmd, String body) {
        return sendMessage(new MessagePacket(cmd, body));
    }

    /**
     * The returned sequence id is what a later response is matched against.
     */
    public int sendMessage(MessagePacket pkg) {
        sendMessageInner(pkg, CMD_SEND_MSG, 0);
        return pkg.seqId;
    }

    public void responseMessage(MessagePacket pkg) {
        responseMessageInner(pkg, CMD_SEND_MSG);
    }

    public void responseHeartBeat(MessagePacket pkg, HeartBeatResult result) {
        responseMessageInner(pkg, CMD_HEART_BEAT);
        // The new interval is set after the next heartbeat has been scheduled, so it first applies
        // to the beat after that one.
        HEART_BEAT_INTERVAL = HeartBeatResult.getInterval(result);
    }

    public void onMessageFailed(MessagePacket pkg) {
        Log.w(TAG, "message send failed: " + pkg);
    }

    private void sendMessageInner(MessagePacket pkg, int cmd, int wait) {
        Log.v(TAG, "send message inner: delay=" + wait + " pack=" + pkg);
        sendMessageDelayed(obtainMessage(cmd, pkg), wait);
    }

    private void responseMessageInner(MessagePacket pkg, int cmd) {
        Log.v(TAG, "response message inner: " + pkg);
        if (cmd == CMD_HEART_BEAT) {
            nextHeartBeat(false);
        } else {
            // Handler matches obj by identity, and retries reuse the same packet object, so this
            // cancels every pending resend of it.
            removeMessages(CMD_SEND_MSG, pkg);
        }
        mMessageList.add(pkg.seqId);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mRunning) {
            Log.w(TAG, "sender has stopped.");
            return;
        }
        MessagePacket pkg = (MessagePacket) msg.obj;
        if (mMessageList.contains(pkg.seqId)) {
            Log.d(TAG, "message send success, no need retry: " + pkg);
            return;
        }
        Log.v(TAG, "send packet:" + pkg);
        // Read once so the check and the send below use the same socket.
        DatagramSocket socket = mSocket;
        if (socket == null || socket.isClosed()) {
            Log.w(TAG, "socket has not init or closed, wait and retry.");
            prepareRetry(pkg, msg);
            return;
        }
        final byte[] raw = Helper.message2Bytes(pkg);
        // A packet that cannot be serialized is dropped here, with no retry and no onMessageFailed
        // call.
        if (raw == null) {
            return;
        }
        boolean send = true;
        try {
            socket.send(new DatagramPacket(raw, raw.length, mServerAddr, mServerPort));
        } catch (Throwable e) {
            send = false;
            e.printStackTrace();
        }
        if (send) {
            // A sent heartbeat is not resent; it schedules the next beat instead, and the
            // hasMessages check keeps that to one pending beat.
            if (pkg.type == Constants.TYPE_O_HEARTBEAT) {
                nextHeartBeat(false);
            } else if (needRetry(pkg)) {
                retryMessage(pkg, msg);
            }
        } else {
            prepareRetry(pkg, msg);
        }
    }

    private void nextHeartBeat(boolean immediate) {
        if (immediate) {
            removeMessages(CMD_HEART_BEAT);
        } else if (hasMessages(CMD_HEART_BEAT)) {
            return;
        }
        OutHeartBeat beat = new OutHeartBeat(mLocation.longitude, mLocation.latitude);
        MessagePacket pkg = new MessagePacket(beat);
        // Example: an interval of 30 gives a delay of 30000 ms.
        sendMessageInner(pkg, CMD_HEART_BEAT, immediate ? 0 : (HEART_BEAT_INTERVAL * 1000));
    }

    private void retryMessage(MessagePacket pkg, Message msg) {
        final long retryInterval = 1500;
        Log.d(TAG, "message retry: " + retryInterval + " " + pkg);
        pkg.retryCnt++;
        // The Looper recycles msg once handleMessage returns, so a copy is queued; the copy still
        // points at the same packet object.
        sendMessageDelayed(Message.obtain(msg), retryInterval);
    }

    private void prepareRetry(MessagePacket pkg, Message msg) {
        if (needRetry(pkg)) {
            retryMessage(pkg, msg);
        } else {
            onMessageFailed(pkg);
        }
    }

    private boolean needRetry(MessagePacket pkg) {
        // Heartbeats retry without limit; other packets stop once retryCnt reaches the limit.
        return pkg.type == Constants.TYPE_O_HEARTBEAT || pkg.retryCnt < Constants.MAX_RETRY_COUNT;
    }
}
