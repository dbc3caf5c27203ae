package com.valrirel.fangyan.service.msg;

import android.app.Application;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.BackendService;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.weldevel.base.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live message receiver's rules, through the backend service's MessageManager and the live
 * message stand-in: every server message is answered, a resend is handed on once, and a packet
 * from another address than the server's is ignored.
 */
public class MsgReceiverTest extends AppTestCase {

    @Test
    public void resendIsAnsweredButHandedOnOnceAndStrangersAreIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendService service = ServicePartTest.bindBackend();
        final List<Integer> handed = new ArrayList<Integer>();
        BackendBridge.getInstance().addCallback(new BackendBridge.MessageCallback() {
            @Override
            public boolean handleMessageReceived(MessagePacket packet, MsgBody body) {
                handed.add(packet.seqId);
                return true;
            }
        });
        awaitLiveHeartbeat();
        String hwId = DeviceUtils.getHardwareId(app);
        String body = "{\"income_income\":2.5,\"uid\":7}";

        int seqId = live.sendToDevice(hwId, 515, body);
        assertTrue(waitFor(() -> live.answers(seqId) == 1 && handed.size() == 1));
        assertTrue(live.sendAgain(hwId, 515, body, seqId));
        assertTrue(waitFor(() -> live.answers(seqId) == 2));

        // The same message from another loopback address, straight to the app's socket.
        DatagramSocket appSocket = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "messageManager"), "socket");
        MessagePacket strange = new MessagePacket(515, body);
        strange.seqId = seqId + 500;
        byte[] raw = Helper.message2Bytes(strange);
        DatagramSocket stranger = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
        stranger.send(new DatagramPacket(raw, raw.length, InetAddress.getLoopbackAddress(), appSocket.getLocalPort()));
        stranger.close();
        int next = live.sendToDevice(hwId, 515, body);
        assertTrue(waitFor(() -> handed.size() == 2));
        assertEquals(next, (int) handed.get(1));
        assertEquals(0, live.answers(seqId + 500));
    }

    /** A Chinese comment reaches the live message server whole (its body goes out as UTF-8). */
    @Test
    public void chineseCommentArrivesWhole() throws Exception {
        ServicePartTest.bindBackend();
        awaitLiveHeartbeat();
        IOVideoComment.create("g-1", -1, "你好").send(RuntimeEnvironment.getApplication(), null);
        assertTrue(waitFor(() -> !live.received(1025).isEmpty()));
        assertEquals("你好", new JSONObject(live.received(1025).get(0)).getString("comment"));
    }

}
