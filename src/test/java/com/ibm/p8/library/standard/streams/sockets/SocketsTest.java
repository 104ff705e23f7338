package com.ibm.p8.library.standard.streams.sockets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.phpj.streams.TransportSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import org.junit.jupiter.api.Test;

/**
 * TCP and UDP sockets on the loopback interface.
 */
public class SocketsTest
{
    private static InetSocketAddress address(String name)
    {
        int colon = name.lastIndexOf(':');
        return new InetSocketAddress(name.substring(0, colon), Integer.parseInt(name.substring(colon + 1)));
    }

    @Test
    public void tcpServerAcceptsAConnectionThatTalksBothWaysAndEnds() throws IOException
    {
        TCPServerSocket server = new TCPServerSocket();
        TCPClientSocket client = new TCPClientSocket();
        try
        {
            server.setTimeout(5000);
            // Port 0 lets the operating system choose a free port. The name read back holds the
            // real number.
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            String serverName = server.getSocketName(false);
            assertTrue(serverName.startsWith("127.0.0.1:"));

            // A read asked of a listening socket waits for a connection.
            Selector selector = Selector.open();
            SelectionKey key = server.register(selector, SelectionKey.OP_READ);
            assertEquals(SelectionKey.OP_ACCEPT, key.interestOps());
            // The selector was only needed to read the interest set, so it is closed right away.
            selector.close();

            assertTrue(client.connect(address(serverName), 5000));
            TransportSocket accepted = server.accept();
            // The client's local address is the same endpoint the accepted socket reports as its
            // peer.
            assertEquals(client.getSocketName(false), accepted.getSocketName(true));

            byte[] buffer = new byte[16];
            assertEquals(5, client.write("hello".getBytes(), 0, 5));
            // The arguments are offset 2 and a limit of 10. The 5 bytes that arrived are placed
            // from index 2, which is why the string is read from there.
            assertEquals(5, accepted.read(buffer, 2, 10));
            assertEquals("hello", new String(buffer, 2, 5));

            // Nothing arrives within the timeout.
            client.setTimeout(50);
            assertThrows(SocketTimeoutException.class, () -> client.read(buffer, 0, 4));
            // An asynchronous socket does not wait.
            client.setAsynchronous(true);
            assertEquals(0, client.read(buffer, 0, 4));

            // Once the peer closes, a blocking read reports end of stream as -1. Blocking mode and
            // a long timeout are restored first, so the read waits for the close rather than
            // returning 0 or timing out.
            accepted.dispose();
            client.setAsynchronous(false);
            client.setTimeout(5000);
            assertEquals(-1, client.read(buffer, 0, 4));
        }
        finally
        {
            client.dispose();
            server.dispose();
        }
    }

    @Test
    public void connectToAClosedPortFails() throws IOException
    {
        TCPServerSocket server = new TCPServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        // The port was just in use, so it is a real local port. After `dispose` nothing listens on
        // it.
        InetSocketAddress closed = address(server.getSocketName(false));
        server.dispose();
        TCPClientSocket client = new TCPClientSocket();
        try
        {
            // A refused connection is reported as `false`, not as an exception.
            assertEquals(false, client.connect(closed, 5000));
        }
        finally
        {
            client.dispose();
        }
    }

    @Test
    public void udpServerAnswersThePeerOfTheLastDatagram() throws IOException
    {
        UDPServerSocket server = new UDPServerSocket();
        UDPClientSocket client = new UDPClientSocket();
        try
        {
            server.setTimeout(5000);
            client.setTimeout(5000);
            byte[] buffer = new byte[16];
            // An unbound server that has received no datagram has no peer to write to, so the
            // write throws.
            assertThrows(IOException.class, () -> server.write(buffer, 0, 1));

            server.bind(new InetSocketAddress("127.0.0.1", 0));
            // The timeout argument here is 0.
            assertTrue(client.connect(address(server.getSocketName(false)), 0));
            client.write("ping".getBytes(), 0, 4);
            assertEquals(4, server.read(buffer, 0, 16));
            assertEquals("ping", new String(buffer, 0, 4));
            // After a read, the peer name is the sender of the datagram just received.
            assertNotNull(server.getSocketName(true));

            // The reply goes to the client, because it sent the last datagram.
            server.write("pong".getBytes(), 0, 4);
            assertEquals(4, client.read(buffer, 0, 16));
            assertEquals("pong", new String(buffer, 0, 4));
        }
        finally
        {
            client.dispose();
            server.dispose();
        }
    }
}
