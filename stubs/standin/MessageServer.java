/*
 * Stand-in for the app's message server (setting/AppNetConfig.messageHost and messagePort), which
 * can't be had here. A UDP server on a free loopback port that speaks the packet format of
 * core/message/service/MessageHelper: a 12-byte big-endian header (int version 100, short body
 * length, short command id, int sequence id) and then the JSON body.
 *  - A login (command 257) keeps the client's address under the uid of its body; a logout (258)
 *    forgets it.
 *  - A message to the server (command 261, a MessageInfor with its receiver) is passed on, as
 *    command 260 with the same sequence id and body, to the client that logged in with that uid. A
 *    message for a uid that is not logged in is dropped.
 *  - send(uid, body) sends a server's own MessageInfor (command 260) to that uid's client, as the
 *    real server does when the income changes (type 8).
 *  - A packet of another version, or one shorter than its header says, is dropped.
 * pointApp() starts it and points AppNetConfig.messageHost and messagePort at it.
 */
package standin;

import com.valrirel.fangyan.setting.AppNetConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageServer extends UdpStandIn {

    private static final int VERSION = 100;
    private static final short LOGIN = 257;
    private static final short LOGOUT = 258;
    private static final short TO_CLIENT = 260;
    private static final short TO_SERVER = 261;

    private static MessageServer sInstance;

    private final Map<String, SocketAddress> mClients = new ConcurrentHashMap<String, SocketAddress>();
    /** The server's own sequence ids, apart from those that the clients count from 1. */
    private final AtomicInteger mSequence = new AtomicInteger(1000000);

    private MessageServer() throws IOException {
        start("MessageServer", 2048);
    }

    /** The one server of this JVM (class loader), started on first use. */
    public static synchronized MessageServer get() {
        if (sInstance == null) {
            try {
                sInstance = new MessageServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** Starts the server and points the app's message host and port at it. */
    public static MessageServer pointApp() {
        MessageServer server = get();
        AppNetConfig.messageHost = server.host();
        AppNetConfig.messagePort = server.port();
        return server;
    }

    /** Sends the server's own message (a MessageInfor's JSON body) to the client of uid; false if none. */
    public boolean send(String uid, String body) throws IOException {
        SocketAddress client = mClients.get(uid);
        if (client == null) {
            return false;
        }
        byte[] packet = packet(TO_CLIENT, mSequence.incrementAndGet(), body.getBytes(StandardCharsets.UTF_8));
        mSocket.send(new DatagramPacket(packet, packet.length, client));
        return true;
    }

    @Override
    protected void handle(DatagramPacket in) throws Exception {
        ByteBuffer head = ByteBuffer.wrap(in.getData(), in.getOffset(), in.getLength());
        if (in.getLength() < 12 || head.getInt() != VERSION) {
            return;
        }
        short length = head.getShort();
        short command = head.getShort();
        int sequence = head.getInt();
        if (length < 0 || head.remaining() < length) {
            return;
        }
        byte[] body = new byte[length];
        head.get(body);
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (command == LOGIN) {
            mClients.put(json.optString("uid"), in.getSocketAddress());
        } else if (command == LOGOUT) {
            mClients.remove(json.optString("uid"));
        } else if (command == TO_SERVER) {
            SocketAddress receiver = mClients.get(json.optString("receiver"));
            if (receiver != null) {
                byte[] out = packet(TO_CLIENT, sequence, body);
                mSocket.send(new DatagramPacket(out, out.length, receiver));
            }
        }
    }

    private static byte[] packet(short command, int sequence, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(VERSION);
        out.writeShort(body.length);
        out.writeShort(command);
        out.writeInt(sequence);
        out.write(body);
        out.flush();
        return bytes.toByteArray();
    }
}
