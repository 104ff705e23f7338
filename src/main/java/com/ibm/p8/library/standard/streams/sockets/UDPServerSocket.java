package com.ibm.p8.library.standard.streams.sockets;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * A bound UDP socket that takes datagrams from any peer. A write answers the peer of the last
 * datagram read.
 */
public class UDPServerSocket extends UDPClientSocket
{
   /**
    * The sender of the last datagram read; null until one arrives.
    */
   private SocketAddress lastPeer;

   public UDPServerSocket() throws IOException
   {
      super();
   }

   @Override
   protected SocketAddress receive(ByteBuffer byteBuffer) throws IOException
   {
      SocketAddress peer = super.receive(byteBuffer);
      if (peer != null)
         lastPeer = peer;
      return peer;
   }

   /**
    * @throws IOException when no datagram has been read yet, so there is no peer to answer
    */
   @Override
   public int write(byte[] buffer, int readOffset, int length) throws IOException
   {
      if (lastPeer == null)
         throw new IOException("No peer to send to");
      return channel.send(ByteBuffer.wrap(buffer, readOffset, length), lastPeer);
   }

   @Override
   public String getSocketName(boolean remoteName)
   {
      if (remoteName)
         return TCPClientSocket.formatAddress(lastPeer);
      return super.getSocketName(false);
   }
}
