package com.valrirel.fangyan.core.message.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message service that MessageImp binds: what the app sends goes out to the message server.
 */
public class MessageServiceTest extends AppTestCase {

    @Test
    public void messageSentThroughMessageImpReachesMessageServer() throws Exception {
        DatagramSocket server = new DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        AppNetConfig.messageHost = "127.0.0.1";
        AppNetConfig.messagePort = server.getLocalPort();
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageImp.class, "instance", null);

        Application app = RuntimeEnvironment.getApplication();
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        Intent intent = new Intent(app, MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MessageService.class), service.onBind(intent));
        MessageImp imp = MessageImp.getInstance();
        advance(0);
        Thread.sleep(300);

        MessageInfor message = new MessageInfor();
        message.sender = "u1";
        message.receiver = "v1";
        message.msgtype = MessageInfor.MESSAGE_TYPE_NORMAL;
        message.msgtext = "hello";
        imp.sendMessage(message);

        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        server.receive(packet);
        assertTrue(packet.getLength() > 0);
        server.close();
    }
}
