/*
 * Stand-in for the app's live message server (setting/AppNetConfig.msgHost, at the port that
 * service/MessageManager reads from AppNetConfig.timeoutMillis), which can't be had here. A UDP
 * server on a free loopback port that speaks the packet format of service/msg/Helper: a 12-byte
 * big-endian header (short version 100, byte response, byte result, short body length, short type,
 * int seqId) and then the body.
 *  - Each client packet that is not a response is answered with a response: the same version, type
 *    and seqId, result 0. A heartbeat's (259) answer carries a HeartBeatResult body: this server's
 *    ip and port and an interval.
 *  - A heartbeat keeps the client's address under its hw_id.
 *  - A group join (262) adds the client's address to the group that it names; a leave (263)
 *    removes it.
 *  - A comment (1025) or a float comment (1028) is passed on, with the same type and body and this
 *    server's own seqId, to every client in its group_id, the sender included.
 *  - sendToGroup and sendToDevice send this server's own message (type and body), as the real
 *    server does for room, live and account events; sendAgain resends one with the seqId it had,
 *    and answers(seqId) counts the clients' answers to it.
 *  - A packet of another version, or one shorter than its header says, is dropped.
 * pointApp() starts it and points AppNetConfig.msgHost and timeoutMillis at it.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LiveMessageServer extends UdpStandIn {

    private static final short VERSION = 100;
    private static final int HEARTBEAT = 259;
    private static final int GROUP_JOIN = 262;
    private static final int GROUP_LEAVE = 263;
    private static final int COMMENT = 1025;
    private static final int FLOAT_COMMENT = 1028;
    private static final int INTERVAL = 10;

    private static LiveMessageServer sInstance;

    private final Map<String, SocketAddress> mDevices = new ConcurrentHashMap<String, SocketAddress>();
    private final Map<String, Set<SocketAddress>> mGroups = new ConcurrentHashMap<String, Set<SocketAddress>>();
    /** The bodies of the client messages that were not responses, by type, in the order they came. */
    private final Map<Integer, List<String>> mReceived = new ConcurrentHashMap<Integer, List<String>>();
    /** How many answers each of the server's own seqIds got. */
    private final Map<Integer, Integer> mAnswers = new ConcurrentHashMap<Integer, Integer>();
    /** The server's own seqIds, apart from those that the clients count from 1. */
    private final AtomicInteger mSequence = new AtomicInteger(1000000);

    private LiveMessageServer() throws IOException {
        start("LiveMessageServer", 8192);
    }

    /** The one server of this JVM (class loader), started on first use. */
    public static synchronized LiveMessageServer get() {
        if (sInstance == null) {
            try {
                sInstance = new LiveMessageServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** Starts the server and points the app's live message host and port at it. */
    public static LiveMessageServer pointApp() {
        LiveMessageServer server = get();
        AppNetConfig.msgHost = server.host();
        AppNetConfig.timeoutMillis = server.port();
        return server;
    }

    /** Forgets the clients, the groups and what was received. */
    public void clear() {
        mDevices.clear();
        mGroups.clear();
        mReceived.clear();
        mAnswers.clear();
    }

    /** The client messages of this type received since clear(), their bodies in order. */
    public List<String> received(int type) {
        return new ArrayList<String>(mReceived.getOrDefault(type, new ArrayList<String>()));
    }

    /** Whether a client has joined this group and not left it. */
    public boolean hasMembers(String group) {
        Set<SocketAddress> members = mGroups.get(group);
        return members != null && !members.isEmpty();
    }

    /** Sends this server's own message to every client in the group; false if it has none. */
    public boolean sendToGroup(String group, int type, String body) throws IOException {
        return sendToGroup(group, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private boolean sendToGroup(String group, int type, byte[] body) throws IOException {
        Set<SocketAddress> members = mGroups.get(group);
        if (members == null || members.isEmpty()) {
            return false;
        }
        for (SocketAddress member : members) {
            send(member, type, mSequence.incrementAndGet(), body);
        }
        return true;
    }

    /**
     * Sends this server's own message to the client of this hw_id, with a new seqId, which it
     * returns; -1 if no client of that hw_id has beat.
     */
    public int sendToDevice(String hwId, int type, String body) throws IOException {
        int seqId = mSequence.incrementAndGet();
        return sendAgain(hwId, type, body, seqId) ? seqId : -1;
    }

    /** Sends the message again with the seqId it had, as a server does when no answer came. */
    public boolean sendAgain(String hwId, int type, String body, int seqId) throws IOException {
        SocketAddress device = mDevices.get(hwId);
        if (device == null) {
            return false;
        }
        send(device, type, seqId, body.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** How many answers (responses) the clients gave to this server's message of this seqId. */
    public int answers(int seqId) {
        Integer count = mAnswers.get(seqId);
        return count == null ? 0 : count;
    }

    private void send(SocketAddress to, int type, int seqId, byte[] body) throws IOException {
        byte[] out = packet(false, type, seqId, body);
        mSocket.send(new DatagramPacket(out, out.length, to));
    }

    @Override
    protected void handle(DatagramPacket in) throws Exception {
        ByteBuffer head = ByteBuffer.wrap(in.getData(), in.getOffset(), in.getLength());
        if (in.getLength() < 12 || head.getShort() != VERSION) {
            return;
        }
        boolean response = head.get() != 0;
        head.get();
        short length = head.getShort();
        int type = head.getShort();
        int seqId = head.getInt();
        if (response) {
            mAnswers.merge(seqId, 1, Integer::sum);
            return;
        }
        if (length < 0 || head.remaining() < length) {
            return;
        }
        byte[] body = new byte[length];
        head.get(body);
        String text = new String(body, StandardCharsets.UTF_8);
        SocketAddress client = in.getSocketAddress();
        byte[] answer = new byte[0];
        if (type == HEARTBEAT) {
            JSONObject result = new JSONObject();
            result.put("result", 0);
            result.put("interval", INTERVAL);
            result.put("ip", host());
            result.put("port", port());
            answer = result.toString().getBytes(StandardCharsets.UTF_8);
        }
        byte[] out = packet(true, type, seqId, answer);
        mSocket.send(new DatagramPacket(out, out.length, client));
        JSONObject json = new JSONObject(text);
        if (type == HEARTBEAT) {
            mDevices.put(json.optString("hw_id"), client);
        } else if (type == GROUP_JOIN) {
            mGroups.computeIfAbsent(json.optString("group"), g -> ConcurrentHashMap.newKeySet()).add(client);
        } else if (type == GROUP_LEAVE) {
            Set<SocketAddress> members = mGroups.get(json.optString("group"));
            if (members != null) {
                members.remove(client);
            }
        } else if (type == COMMENT || type == FLOAT_COMMENT) {
            // passed on as its bytes came
            sendToGroup(json.optString("group_id"), type, body);
        }
        // kept once handled, so that a test that sees it finds its client and group
        mReceived.computeIfAbsent(type, t -> new CopyOnWriteArrayList<String>()).add(text);
    }

    private static byte[] packet(boolean response, int type, int seqId, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(VERSION);
        out.writeByte(response ? 1 : 0);
        out.writeByte(0);
        out.writeShort(body.length);
        out.writeShort(type);
        out.writeInt(seqId);
        out.write(body);
        out.flush();
        return bytes.toByteArray();
    }
}
