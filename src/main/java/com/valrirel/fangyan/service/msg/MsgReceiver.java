/*
 * Receives UDP datagrams from one server on a background thread, decodes them, acknowledges
 * requests and drops repeats before passing packets to two overridable hooks that here only log.
 * setServerInfo supplies the socket and server, create posts the receive loop to a HandlerThread
 * shared by every instance, and destroy stops it. Each datagram is checked against the server
 * address, decoded by Helper, and split by its response flag. Requests are acked at once, then
 * both kinds are filtered by sequence id through separate LimitedLists.
 */
package com.valrirel.fangyan.service.msg;

import android.os.Handler;
import android.os.HandlerThread;

import com.weldevel.base.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MsgReceiver extends Handler implements Runnable {
    private final static String TAG = MsgReceiver.class.getSimpleName();
    /**
     * Static and started once at class load, so every receiver's loop is posted to this one thread
     * and runs only after any earlier loop has ended.
     */
    private final static HandlerThread RUNNER = new HandlerThread("message_receiver");

    static {
        RUNNER.start();
    }

    private DatagramSocket mSocket;
    private InetAddress mServerAddr;
    private int mServerPort;

    /**
     * Volatile because destroy writes it from the caller's thread while run reads it on RUNNER.
     */
    private volatile boolean mRunning;

    /**
     * Sequence ids of recent requests and responses are kept apart, so a response never hides a
     * request with the same id.
     */
    private final LimitedList<Integer> mMessageList = new LimitedList<Integer>(60, "Msg_receiver_msg");
    private final LimitedList<Integer> mResponseList = new LimitedList<Integer>(60, "Msg_receiver_resp");

    public MsgReceiver() {
        super(RUNNER.getLooper());
    }

    public void setServerInfo(DatagramSocket socket, InetAddress addr, int port) {
        this.mSocket = socket;
        this.mServerAddr = addr;
        this.mServerPort = port;
    }

    public void create() {
        this.mRunning = true;
        post(this);
    }

    public void destroy() {
        this.mRunning = false;
        // Interrupting the shared thread only cuts a sleep short. A thread blocked in
        // DatagramSocket.receive is not woken by interrupt, so the loop ends after the next
        // datagram arrives or receive throws.
        RUNNER.interrupt();
    }

    public void onReceivedMessage(MessagePacket packet) {
        Log.v(TAG, "receive message: " + packet);
    }

    public void onReceivedResponse(MessagePacket packet) {
        if (packet.result != 0) {
            Log.w(TAG, "response message err: " + packet);
        } else {
            Log.v(TAG, "receive response: " + packet);
        }
    }

    @Override
    public void run() {
        // One 8192-byte buffer is reused for every datagram; receive truncates anything larger.
        final DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);

        Log.w(TAG, "message receiver begin");

        while (mRunning) {
            // Read into a local once, so a concurrent setServerInfo cannot swap the socket between
            // the check and the receive.
            DatagramSocket socket = mSocket;
            if (socket != null && !socket.isClosed()) {
                receive(socket, packet);
                sleep(20);
            } else {
                Log.w(TAG, "socket has not init or has closed.");
                sleep(Constants.RETRY_INTERVAL);
            }
        }

        Log.w(TAG, "message receiver end");
    }

    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void receive(DatagramSocket socket, DatagramPacket packet) {
        try {
            socket.receive(packet);
            Log.v(TAG, "packet addr: " + packet.getAddress() + "   " + "server addr: " + mServerAddr);

            InetAddress from = packet.getAddress();
            // Only the address is compared, not the source port.
            if (from == null || !from.equals(mServerAddr)) {
                Log.w(TAG, "ignore packet from unknown address: " + from);
                return;
            }

            MessagePacket mpkt = Helper.bytes2Message(packet.getData(), packet.getOffset(), packet.getLength());
            if (mpkt != null) {
                received(socket, mpkt);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void received(DatagramSocket socket, MessagePacket pkt) {
        if (pkt.response) {
            if (filterResponse(pkt)) {
                onReceivedResponse(pkt);
            }
        } else {
            // send response first, other operations later
            response(socket, pkt);
            // Acking before the duplicate check means a retransmitted request is acked again even
            // though filterMessage drops it.
            if (filterMessage(pkt)) {
                onReceivedMessage(pkt);
            }
        }
    }

    private boolean filterResponse(MessagePacket pkt) {
        boolean result = false;

        if (mResponseList.contains(pkt.seqId)) {
            Log.w(TAG, "ignore duplicate response: " + pkt);
            result = false;
        } else {
            mResponseList.add(pkt.seqId);
            result = true;
        }

        return result;
    }

    /**
     * A seqId seen within the last 61 requests is dropped; older ids fall out of the list and
     * would pass again.
     */
    private boolean filterMessage(MessagePacket pkt) {
        boolean result = false;

        if (mMessageList.contains(pkt.seqId)) {
            Log.w(TAG, "ignore duplicate message: " + pkt);
            result = false;
        } else {
            mMessageList.add(pkt.seqId);
            result = true;
        }

        return result;
    }

    private void response(DatagramSocket socket, MessagePacket pkt) {
        byte[] data = Helper.message2Bytes(pkt.getResponsePacket(), true);
        if (data != null) {
            // The ack goes to the configured server port, not to the datagram's source port.
            DatagramPacket dp = new DatagramPacket(data, data.length, mServerAddr, mServerPort);
            try {
                socket.send(dp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
