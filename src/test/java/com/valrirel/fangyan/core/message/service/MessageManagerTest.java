/*
 * Sends UDP packets from a local socket into the message manager's receive loop and checks what
 * its data listener gets. A packet sent twice with the same sequence id must be delivered once.
 * One with a different version must be skipped without stopping delivery of the next packet. The
 * singleton is cleared first so the manager opens a fresh socket, and that socket's port is read
 * by reflection to address the packets.
 */
package com.valrirel.fangyan.core.message.service;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.core.message.AbstractMessage;
import com.valrirel.fangyan.core.message.MessageInfor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The receive loop's rules: each packet the server sends is handed on once, however often it comes,
 * and one of another version is dropped while the loop goes on.
 */
public class MessageManagerTest extends AppTestCase {

    @Test
    public void resendIsHandedOnOnceAndOtherVersionIsDropped() throws Exception {
        // Clearing the singleton makes getInstance build a new manager with its own socket,
        // instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        MessageManager manager = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        final List<String> received = new CopyOnWriteArrayList<String>();
        manager.setDataListener(message -> received.add(((MessageInfor) message).msgtext));
        // The socket field may still be null right after getInstance, so the test polls for it
        // before reading the local port.
        waitFor(() -> ReflectionHelpers.getField(manager, "socket") != null);
        int port = ((DatagramSocket) ReflectionHelpers.getField(manager, "socket")).getLocalPort();

        DatagramSocket server = new DatagramSocket();
        send(server, port, message("first", 7, MessageConstant.VERSION));
        // Same sequence id 7 again: the loop must treat this copy as a resend and not hand it on.
        send(server, port, message("first", 7, MessageConstant.VERSION));
        // Version 99 differs from MessageConstant.VERSION, so this packet is dropped, while
        // sequence 9 after it must still arrive.
        send(server, port, message("old version", 8, 99));
        send(server, port, message("second", 9, MessageConstant.VERSION));
        waitFor(() -> received.size() >= 2);
        // A further 200 ms after two arrivals gives a late duplicate time to show up before the
        // list is compared.
        Thread.sleep(200);
        server.close();

        assertEquals("[first, second]", received.toString());
    }

    private static AbstractMessage message(String text, int sequenceId, int version) {
        MessageInfor message = new MessageInfor();
        message.commandId = MessageConstant.COMMAND_TYPE_MESSAGE_TO_CLIENT;
        message.messageSequenceId = sequenceId;
        message.version = version;
        message.msgtext = text;
        return message;
    }

    private static void send(DatagramSocket from, int port, AbstractMessage message) throws Exception {
        // Packets use the app's own message encoding, so the loop decodes them as it would
        // messages from the server.
        byte[] bytes = MessageHelper.message2ByteArray(message);
        from.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
    }
}
