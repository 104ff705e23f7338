package com.ibm.p8.library.standard.streams.sockets;

import com.ibm.phpj.streams.TransportSocket;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

/**
 * A TCP connection, made by connect or handed over by TCPServerSocket.accept. The channel is always
 * in non-blocking mode, so that stream_select can register it at any time; a blocking stream waits
 * for the channel itself, up to the timeout.
 */
public class TCPClientSocket extends DisposableBaseImpl implements TransportSocket
{
   private final SocketChannel channel;

   /**
    * Milliseconds a blocking read, write or connect waits; 0 or less waits without limit.
    */
   private int timeout = 0;

   /**
    * Set for a non-blocking stream: reads and writes then do what they can at once.
    */
   private boolean asynchronous = false;

   public TCPClientSocket() throws IOException
   {
      this(SocketChannel.open());
   }

   /**
    * Wraps a channel, such as one that a server socket accepted.
    */
   TCPClientSocket(SocketChannel channel) throws IOException
   {
      this.channel = channel;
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
    * @param remoteAddress the address to connect to
    * @param timeout milliseconds to wait for the connection; 0 or less waits without limit
    * @return true when connected, or, for an asynchronous socket, when the connection is under
    *         way; false when it failed or timed out
    */
   public boolean connect(SocketAddress remoteAddress, int timeout)
   {
      try
      {
         if (channel.connect(remoteAddress))
            return true;
         if (asynchronous)
            return true;
         return finishConnect(timeout);
      }
      catch (IOException | UnresolvedAddressException exception)
      {
         return false;
      }
   }

   private boolean finishConnect(int milliseconds) throws IOException
   {
      while (!channel.finishConnect())
      {
         if (!waitFor(channel, SelectionKey.OP_CONNECT, milliseconds))
            return false;
      }
      return true;
   }

   /**
    * Only the operations a connection supports are registered, so an accept asked for it is
    * dropped.
    */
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
    * @return the bytes read, 0 when an asynchronous socket has none yet, -1 at the end of the
    *         stream
    * @throws SocketTimeoutException when a blocking read waited the whole timeout
    */
   public int read(byte[] buffer, int writeOffset, int length) throws IOException
   {
      if (length <= 0)
         return 0;
      if (channel.isConnectionPending() && !finishConnect(timeout))
         throw new SocketTimeoutException();
      ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, writeOffset, length);
      while (true)
      {
         int bytesRead = channel.read(byteBuffer);
         if (bytesRead != 0 || asynchronous)
            return bytesRead;
         if (!waitFor(channel, SelectionKey.OP_READ, timeout))
            throw new SocketTimeoutException();
      }
   }

   /**
    * A blocking socket writes all the bytes; an asynchronous one writes what the connection takes
    * at once.
    */
   public int write(byte[] buffer, int readOffset, int length) throws IOException
   {
      if (channel.isConnectionPending() && !finishConnect(timeout))
         throw new SocketTimeoutException();
      ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, readOffset, length);
      while (byteBuffer.hasRemaining())
      {
         int bytesWritten = channel.write(byteBuffer);
         if (bytesWritten == 0)
         {
            if (asynchronous)
               break;
            if (!waitFor(channel, SelectionKey.OP_WRITE, timeout))
               throw new SocketTimeoutException();
         }
      }
      return length - byteBuffer.remaining();
   }

   public void setTimeout(int timeout)
   {
      this.timeout = timeout;
   }

   public void setAsynchronous(boolean sync)
   {
      this.asynchronous = sync;
   }

   /**
    * The peer's address as "address:port".
    */
   public String getName()
   {
      return getSocketName(true);
   }

   /**
    * Shuts reading and/or writing down.
    *
    * @return false when the socket refused
    */
   public boolean shutDown(boolean shutRead, boolean shutWrite)
   {
      try
      {
         if (shutRead)
            channel.shutdownInput();
         if (shutWrite)
            channel.shutdownOutput();
         return true;
      }
      catch (IOException exception)
      {
         return false;
      }
   }

   /**
    * The local or the peer's address as "address:port", as stream_socket_get_name gives it; null
    * when there is none.
    */
   public String getSocketName(boolean remoteName)
   {
      try
      {
         return formatAddress(remoteName ? channel.getRemoteAddress() : channel.getLocalAddress());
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

   /**
    * Waits until the channel is ready for the operation.
    *
    * @param milliseconds the longest wait; 0 or less waits without limit
    * @return false when the time ran out
    */
   static boolean waitFor(SelectableChannel channel, int operation, int milliseconds) throws IOException
   {
      Selector selector = Selector.open();
      try
      {
         channel.register(selector, operation);
         return selector.select(milliseconds > 0 ? milliseconds : 0) > 0;
      }
      finally
      {
         // Closing the selector deregisters the channel from it.
         selector.close();
      }
   }

   static String formatAddress(SocketAddress address)
   {
      if (!(address instanceof InetSocketAddress))
         return null;
      InetSocketAddress inetAddress = (InetSocketAddress) address;
      String host = inetAddress.getAddress() != null
            ? inetAddress.getAddress().getHostAddress() : inetAddress.getHostString();
      return host + ":" + inetAddress.getPort();
   }
}
