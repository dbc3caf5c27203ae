/*
 * Socket setup runs on the shared thread pool. It resolves the host, replaces any previous socket,
 * allocates one 2048-byte receive buffer, and then starts a dedicated thread that loops in
 * receiveMessages. Sends also go through the pool; each one serializes its message with
 * MessageHelper and sends one datagram to the configured host and port. Parsed messages go, on the
 * receive thread, to whichever DataRecievedListener was set last. updateInfor keeps a static Infor
 * copy of the user data.
 */
package com.valrirel.fangyan.core.message.service;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.valrirel.fangyan.core.message.AbstractMessage;
import com.valrirel.fangyan.core.message.Infor;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP client of the message server: sends messages and, on a thread of its own, receives the
 * server's packets and hands each one to the listener. There is one instance per process, created
 * on the first getInstance call.
 */
public class MessageManager {

    private String TAG = MessageManager.class.getSimpleName();
    /**
     * Host and port are read from AppNetConfig once, when the instance is created.
     */
    private int port = AppNetConfig.messagePort;
    private String host = AppNetConfig.messageHost;
    private Context context;
    private byte[] buffer;
    private DatagramSocket socket;
    private DatagramPacket packet;
    private int bufferSize = 2048;
    private boolean running = true;

    /**
     * Sequence id of the last message passed on, or -1 before the first.
     */
    private int lastSequenceId = -1;
    private DataRecievedListener listener;

    private InetAddress address;

    private static MessageManager instance = null;

    private MessageManager(Context context) {
        this.context = context;
        startSocket();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public synchronized static MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    public void setDataListener(DataRecievedListener listener) {
        this.listener = listener;
    }

    private synchronized void startSocket() {

        // Setup runs asynchronously, so the constructor and getInstance return before the socket
        // exists.
        ThreadPoolManagerQuick.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Locks on the instance's TAG string while it replaces the socket, buffer and
                    // packet. Closing an old socket makes that socket's blocked receive throw,
                    // which ends its receive loop.
                    synchronized (TAG) {
                        address = InetAddress.getByName(host);
                        if (socket != null) {
                            socket.close();
                        }
                        // Binds to a local port the system picks; every send uses this socket, so
                        // its datagrams carry that port as their source.
                        socket = new DatagramSocket();
                        buffer = new byte[bufferSize];
                        packet = new DatagramPacket(buffer, buffer.length);
                    }
                    // Started only after the socket and packet exist, because receiveMessages uses
                    // both without null checks.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            receiveMessages();
                        }
                    }, TAG).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void sendMessage(final AbstractMessage message) {

        ThreadPoolManagerQuick.execute(new Runnable() {

            @Override
            public void run() {
                // A message sent before setup finishes finds socket null and is not sent by this
                // call; the controller's resend timer may send it again.
                if (message != null && socket != null) {
                    byte[] sendBytes = MessageHelper.message2ByteArray(message);
                    try {
                        socket.send(new DatagramPacket(sendBytes, sendBytes.length, address, port));
                        Log.d(TAG, "send message to the server ip : " + address.getHostAddress()
                                + "   message type : " + message.getClass().getSimpleName()
                                + " localport :" + socket.getLocalPort());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receives on the open socket while running. A packet that repeats the last sequence id is a
     * resend and is handed on only once; a packet that can't be parsed is dropped.
     */
    private void receiveMessages() {
        while (running) {
            try {
                // receive shrinks the packet's length to the datagram just read, so resetting it
                // keeps a later, longer datagram from being cut to that size. Datagrams over 2048
                // bytes are truncated to the buffer.
                packet.setLength(buffer.length);
                socket.receive(packet);
                AbstractMessage message = MessageHelper.byteArrayData2Message(packet.getData(),
                        packet.getOffset(), packet.getLength());
                // Example: ids arriving as 5, 5, 6, 5 are passed on as 5, 6, 5; only a repeat of
                // the immediately preceding id is skipped.
                if (message == null || message.messageSequenceId == lastSequenceId) {
                    continue;
                }
                lastSequenceId = message.messageSequenceId;
                Log.d(TAG, "receive message from the server : " + message.getClass().getSimpleName()
                        + " sequence = " + message.messageSequenceId);
                if (listener != null) {
                    // The listener runs on this receive thread, and the next packet is not read
                    // until it returns.
                    listener.onDataRecieved(message);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "drop the packet : " + e.getMessage());
            } catch (IOException e) {
                // The socket was closed, by a new startSocket or on shutdown.
                Log.d(TAG, "receive stopped : " + e.getMessage());
                return;
            }
        }
    }

    public static interface DataRecievedListener {
        void onDataRecieved(AbstractMessage message);
    }

    public void updateInfor(Infor infor) {
        // Updates the static sharedInfor through Infor.copy rather than keeping the caller's
        // object.
        MessageManager.sharedInfor.copy(infor);
    }

    private static Infor sharedInfor = new Infor();
}
