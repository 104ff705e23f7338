package com.ibm.p8.library.standard.streams.sockets;

import com.ibm.phpj.streams.TransportSocket;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A listening TCP socket: bind listens, accept hands each connection over as a TCPClientSocket.
 */
public class TCPServerSocket extends DisposableBaseImpl implements TransportSocket
{
   /**
    * The listen backlog PHP uses for stream_socket_server.
    */
   private static final int BACKLOG = 32;

   private final ServerSocketChannel channel;

   /**
    * Milliseconds accept waits for a connection; 0 or less waits without limit.
    */
   private int timeout = 0;

   private boolean asynchronous = false;

   public TCPServerSocket() throws IOException
   {
      channel = ServerSocketChannel.open();
      channel.configureBlocking(false);
      channel.socket().setReuseAddress(true);
   }

   public void bind(SocketAddress sockAddress)
   {
      try
      {
         channel.socket().bind(sockAddress, BACKLOG);
      }
      catch (IOException exception)
      {
         throw new XAPIException(exception, String.valueOf(sockAddress));
      }
   }

   /**
    * A listening socket connects nowhere.
    */
   public boolean connect(SocketAddress remoteAddress, int timeout)
   {
      return false;
   }

   /**
    * A pending connection is what makes a listening socket readable, so a read asked for is
    * registered as an accept.
    */
   public SelectionKey register(Selector selector, int ops)
   {
      if ((ops & SelectionKey.OP_READ) != 0)
         ops |= SelectionKey.OP_ACCEPT;
      try
      {
         return channel.register(selector, ops & channel.validOps());
      }
      catch (IOException exception)
      {
         throw new XAPIException(exception);
      }
   }

   /**
    * Waits up to the timeout for a connection, or not at all on an asynchronous socket.
    */
   public TransportSocket accept()
   {
      try
      {
         SocketChannel connection = channel.accept();
         while (connection == null)
         {
            if (asynchronous || !TCPClientSocket.waitFor(channel, SelectionKey.OP_ACCEPT, timeout))
               throw new SocketTimeoutException("accept failed: Connection timed out");
            connection = channel.accept();
         }
         TCPClientSocket clientSocket = new TCPClientSocket(connection);
         clientSocket.setTimeout(timeout);
         return clientSocket;
      }
      catch (IOException exception)
      {
         throw new XAPIException(XAPIExceptionCode.Error, exception, "accept");
      }
   }

   public int read(byte[] buffer, int writeOffset, int length) throws IOException
   {
      throw new IOException("Socket is not connected");
   }

   public int write(byte[] buffer, int readOffset, int length) throws IOException
   {
      throw new IOException("Socket is not connected");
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
    * The address listened on, as "address:port".
    */
   public String getName()
   {
      return getSocketName(false);
   }

   /**
    * Stops listening whatever directions are asked for.
    */
   public boolean shutDown(boolean shutRead, boolean shutWrite)
   {
      dispose();
      return true;
   }

   /**
    * The address listened on; a listening socket has no peer, so null for the remote name.
    */
   public String getSocketName(boolean remoteName)
   {
      if (remoteName)
         return null;
      try
      {
         return TCPClientSocket.formatAddress(channel.getLocalAddress());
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
