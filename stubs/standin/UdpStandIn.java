/*
 * Base of the UDP stand-ins (MessageServer, LiveMessageServer), part of the stand-ins for the app's
 * message servers: a socket on a free loopback port, and a daemon thread that hands each packet
 * that comes to handle(); a packet that can't be read is dropped and the server goes on.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

abstract class UdpStandIn {

    protected final DatagramSocket mSocket;

    UdpStandIn() throws IOException {
        mSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    /** Starts serving, once the subclass is built; packets longer than bufferSize are cut. */
    protected final void start(String name, int bufferSize) {
        Thread thread = new Thread(() -> serve(bufferSize), name);
        thread.setDaemon(true);
        thread.start();
    }

    /** The loopback address that the app is pointed at. */
    protected final String host() {
        return mSocket.getLocalAddress().getHostAddress();
    }

    protected final int port() {
        return mSocket.getLocalPort();
    }

    protected abstract void handle(DatagramPacket in) throws Exception;

    private void serve(int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        DatagramPacket in = new DatagramPacket(buffer, buffer.length);
        while (!mSocket.isClosed()) {
            try {
                in.setLength(buffer.length);
                mSocket.receive(in);
                handle(in);
            } catch (Exception e) {
                // a packet that can't be read is dropped; the server goes on
            }
        }
    }
}
