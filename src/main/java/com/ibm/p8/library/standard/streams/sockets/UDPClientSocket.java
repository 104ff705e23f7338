package com.ibm.p8.library.standard.streams.sockets;

import com.ibm.phpj.streams.TransportSocket;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A UDP socket connected to one peer: each write sends one datagram and each read takes one (a
 * datagram longer than the read is cut short). The channel stays non-blocking, as in
 * TCPClientSocket.
 */
public class UDPClientSocket extends DisposableBaseImpl implements TransportSocket
{
   protected final DatagramChannel channel;

   /**
    * Milliseconds a blocking read waits; 0 or less waits without limit.
    */
   protected int timeout = 0;

   protected boolean asynchronous = false;

   public UDPClientSocket() throws IOException
   {
      channel = DatagramChannel.open();
      channel.configureBlocking(false);
   }

   public void bind(SocketAddress sockAddress)
   {
      try
      {
         channel.socket().bind(sockAddress);
      }
      catch (IOException exception)
      {
         throw new XAPIException(exception, String.valueOf(sockAddress));
      }
   }

   /**
    * Fixes the peer; no packet is sent, so this only fails for an unusable address.
    */
   public boolean connect(SocketAddress remoteAddress, int timeout)
   {
      try
      {
         channel.connect(remoteAddress);
         return true;
      }
      catch (IOException exception)
      {
         return false;
      }
   }

   public SelectionKey register(Selector selector, int ops)
   {
      try
      {
         return channel.register(selector, ops & channel.validOps());
      }
      catch (IOException exception)
      {
         throw new XAPIException(exception);
      }
   }

   public TransportSocket accept()
   {
      throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, "accept");
   }

   /**
    * @return the bytes of the next datagram, or 0 when an asynchronous socket has none
    * @throws SocketTimeoutException when a blocking read waited the whole timeout
    */
   public int read(byte[] buffer, int writeOffset, int length) throws IOException
   {
      ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, writeOffset, length);
      while (receive(byteBuffer) == null)
      {
         if (asynchronous)
            return 0;
         if (!TCPClientSocket.waitFor(channel, SelectionKey.OP_READ, timeout))
            throw new SocketTimeoutException();
      }
      return byteBuffer.position() - writeOffset;
   }

   /**
    * Takes one datagram into the buffer.
    *
    * @return the sender, or null when no datagram was waiting
    */
   protected SocketAddress receive(ByteBuffer byteBuffer) throws IOException
   {
      return channel.receive(byteBuffer);
   }

   /**
    * Sends the bytes as one datagram.
    */
   public int write(byte[] buffer, int readOffset, int length) throws IOException
   {
      return channel.write(ByteBuffer.wrap(buffer, readOffset, length));
   }

   public void setTimeout(int timeout)
   {
      this.timeout = timeout;
   }

   public void setAsynchronous(boolean sync)
   {
      this.asynchronous = sync;
   }

   public String getName()
   {
      return getSocketName(true);
   }

   /**
    * A datagram socket has no direction to shut: it is closed.
    */
   public boolean shutDown(boolean shutRead, boolean shutWrite)
   {
      dispose();
      return true;
   }

   public String getSocketName(boolean remoteName)
   {
      try
      {
         return TCPClientSocket.formatAddress(remoteName ? channel.getRemoteAddress() : channel.getLocalAddress());
      }
      catch (IOException exception)
      {
         return null;
      }
   }

   @Override
   public void dispose()
   {
      super.dispose();
      try
      {
         channel.close();
      }
      catch (IOException exception)
      {
         // the socket is gone either way
      }
   }
}
