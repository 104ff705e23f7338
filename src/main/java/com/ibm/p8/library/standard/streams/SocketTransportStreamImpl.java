package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.standard.streams.sockets.TCPClientSocket;
import com.ibm.p8.library.standard.streams.sockets.TCPServerSocket;
import com.ibm.p8.library.standard.streams.sockets.UDPClientSocket;
import com.ibm.p8.library.standard.streams.sockets.UDPServerSocket;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.streams.TransportSocket;
import com.ibm.phpj.streams.TransportStreamBaseImpl;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.logging.Logger;

/**
 * PHP socket stream over a TransportSocket. Between calls readBuffer stays in write mode, and its
 * position is the count of bytes already fetched by peek or by the end-of-stream probe. Those
 * bytes are served before the socket is read again.
 */
public class SocketTransportStreamImpl extends TransportStreamBaseImpl
{
  // Tracing
  private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.CoreLibrary);

   /**
    * Possible types of transport protocol
    */
   private enum Protocol 
   {
      TCP, UDP
   }

   // start with a reasonable default, will grow, if needed
   private ByteBuffer readBuffer = ByteBuffer.allocate(8*1024);

   // Values are set in the constructor.
   private Protocol protocol;

   // The underlying transport connection
   private TransportSocket transportSocket;

   // End of stream logic
   private boolean endOfStream = false;

   private RuntimeServices runtimeServices;

   // Did an operation time out?
   private boolean timeoutEvent = false;

   // Flag to check if an stream is selected and available to read
   private boolean isPeeked = false;

   // Boolean to indicate if an EOF check has been done and if
   // a byte has been buffered for it. If this is true readBuffer
   // has one byte stuffed in it. This one byte is consumed by the
   // next read operation.
   private boolean bufferedByteForEOF = false;

   /**
    * This size of the read buffer an empty buffer will be set back
    * to before it is used. If the buffer is larger than that, it is
    * replaced by a new buffer. This is expensive but (hopefully)
    * not regular.
    */
   private static final int INITIAL_READ_BUFFER_SIZE = 8*1024;

   /**
    * Constructor to create the stream object given the protocol
    * and whether we are in server or client mode.
    * 
    * @param inProtocol - the protocol to use (valid values are "tcp" and "udp")
    * @param server - true if we are creating the stream to accept connections,
    *                 false otherwise.
    */
   public SocketTransportStreamImpl(
		   RuntimeServices inRuntimeServices, 
		   String inProtocol, 
		   boolean server,
		   StreamError error)
   {
      // An empty protocol string is treated as TCP.
      runtimeServices = inRuntimeServices;
      //-----------------------------------------------------------------
      // determines the stream features and values based on protocol type
      //-----------------------------------------------------------------
      StreamFeatures streamFeatures = new StreamFeatures();
      streamFeatures.setPeek(true).setRead(true).setWrite(true);
      streamFeatures.setLock(false).setSeek(false);
      setStreamFeatures(streamFeatures);
 
      //-----------------------------------------------------------------
      // Get the protocol type from the user and
      // determine whether stream functions as a socket client or server
      // based on the 'server' parameter
      //-----------------------------------------------------------------
      if (inProtocol.equals(""))
      {
    	  protocol = Protocol.TCP;
      }
      else if (inProtocol.equalsIgnoreCase("tcp"))
      {
    	  protocol = Protocol.TCP;
      }
      else if (inProtocol.equalsIgnoreCase("udp"))
      {
    	  protocol = Protocol.UDP;
      }
      else
      {
    	  // The message is stored in the caller's StreamError before throwing, so it is still
    	  // available after the exception.
    	  Object[] inserts = new Object[] {inProtocol};
    	  
    	  ErrorService errorService = runtimeServices.getErrorService();
    	  String errorString = errorService.getFormattedMessage(null, "Stream.UnknownProtocol", inserts);
    	  error.setErrorString(errorString);
    	  
    	  throw new XAPIException(XAPIExceptionCode.InvalidArgument, inProtocol);
      }

      // Any failure creating the socket is logged at debug level and rethrown wrapped in an
      // XAPIException.
      try
      {
    	  if (protocol == Protocol.TCP)
    	  {
    		  if (server)
    		  {
    			  transportSocket = new TCPServerSocket();
    		  }
    		  else
    		  {
    			  transportSocket = new TCPClientSocket();
    		  }
    	  }
    	  else
    	  {
    		  if (server)
    		  {
    			  transportSocket = new UDPServerSocket();
    		  }
    		  else
    		  {
    			  transportSocket = new UDPClientSocket();
    		  }
    	  }
      }
      catch (Exception exception)
      {
    	  if (LOGGER.isLoggable(SAPILevel.DEBUG))
    	  {
    		  Object[] inserts = new Object[]{exception};
    		  LOGGER.log(SAPILevel.DEBUG, "2593", inserts);    		      	  
    	  }
         
    	  throw new XAPIException(exception);
      }

      // This must follow socket creation, because setTimeout forwards to transportSocket.
      setDefaultTimeout();
   }

   /**
    * This method will get the value of the default socket timeout from the ini file/command line if set, 
    * if not it will default to 60 seconds
    */
   private void setDefaultTimeout() {
		// default_socket_timeout is in seconds and converted to milliseconds. For example, 30
		// gives 30000, and a missing setting gives 60000.
		ConfigurationService configService = runtimeServices.getConfigurationService();
		String defaultSectionName = configService.getDefaultSectionName();
		Integer timeoutInSeconds = configService.getIntegerProperty(defaultSectionName,
				"default_socket_timeout");
		// Initialize to 1 second so default timeout can be changed to seconds
		int timeoutInMilliseconds = 1000;
		if (timeoutInSeconds == null)
			timeoutInMilliseconds *= 60;
		else
			timeoutInMilliseconds *= timeoutInSeconds;
		setTimeout(timeoutInMilliseconds);
	}
   /**
    * Constructor to create the stream object given transport socket
    * connection
    * 
    * @param inTransportSocket - the transportSocket to use
    */
   private SocketTransportStreamImpl(
		   RuntimeServices inRuntimeServices, 
		   TransportSocket inTransportSocket)
   {
	   // Used only by accept. An accepted connection is always TCP; this constructor sets neither
	   // stream features nor a timeout.
	   runtimeServices = inRuntimeServices;
	   transportSocket = inTransportSocket;
	   protocol = Protocol.TCP;
   }
   
   /**
    * This method binds the stream to a name. All further data transfers
    * will occur onto or from this name.
    *
    * @param name the name to which this instance of the stream must be 
    *             bound.
    */
   public void bind(String name)
   {
	   // The address comes from getAddress(), not from name.
	   InetSocketAddress address = getAddress();
      transportSocket.bind(address);
   }

   /**
    * This method connects the stream to a name. All further data transfers
    * will occur onto or from this name.
    *
    * @param name the name to which this instance of the stream must be 
    *             bound.
    * @param asynchronous - flag indicating whether to treat transfers as asynchronous
    *                       (the semantics of this are implementation-dependent)
    * @param timeout - the timeout
    * 
    * @return true if an asynchronous connection was made and pending completion; 
    *         false otherwise
    */
   public boolean connect(String name, boolean asynchronous, int timeout)
   {
      // The asynchronous flag is set on the socket before connect so that the connect call uses
      // it.
      transportSocket.setAsynchronous(asynchronous);
   	  InetSocketAddress address = getAddress();
      return transportSocket.connect(
    		  address,
    		  timeout);
   }


   /**
    * Accepts a pending connection and wraps it as a stream resource.
    *
    * @return A stream resource object.
    */
   public Resource accept(int timeout)
   {
      // The accepted socket becomes a new stream that shares this stream's context and is handed
      // back as a resource.
      TransportSocket clientSocket = transportSocket.accept();
      SocketTransportStreamImpl clientStream = new SocketTransportStreamImpl(runtimeServices, clientSocket);
      clientStream.setStreamContext(getStreamContext());
      return clientStream.getAsResource();
   }

   /**
    * Register the transport stream with an NIO Selector
    * 
    * @param selector the NIO Selector
    * @param ops the bits to watch in the mask
    * 
    * @return the selection key associated with this association
    */
   public SelectionKey register(
      Selector selector,
      int ops)
   {
      return transportSocket.register(selector, ops);
   }

   /**
    * This method extracts data from the read buffer and return the actual
    * number of bytes transferred.
    *
    * @param buffer - The target buffer.
    * @param offset - The offset where transfer must begin
    * @param length - The amount of data to be transferred.
    * @return int - The actual number of bytes transferred
    */
   public int read(byte[] buffer, int offset, int length)
   {
      // Bytes buffered by peek or the probe are returned first; the socket is read only for the
      // remainder.
      int totalBytesRead = 0;
      
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
    	  Object[] inserts = new Object[]{Integer.valueOf(length)};
    	  LOGGER.log(SAPILevel.DEBUG, "2578", inserts);
      }
      
      // First, satisfy the read from the result of the peek.
      if (readBuffer.position() > 0)
      {
    	  if (LOGGER.isLoggable(SAPILevel.DEBUG))
    	  {
    		  Object[] inserts = new Object[]{readBuffer.position()};
    		  LOGGER.log(SAPILevel.DEBUG, "2574", inserts);
    	  }
    	  // The flip switches to read mode and the compact below switches back, keeping unread
    	  // bytes at the front. For example, 10 buffered with length 4 copies 4 and leaves
    	  // position 6.
    	  readBuffer.flip();

    	  // we might not have enough data to as the user asks
    	  int sizeToTakeFromBuffer = readBuffer.remaining();
    	  if (length < sizeToTakeFromBuffer)
    	  {
    		  sizeToTakeFromBuffer  = length;
    	  }

    	  readBuffer.get(buffer, offset, sizeToTakeFromBuffer);
          totalBytesRead  = sizeToTakeFromBuffer;


          if (LOGGER.isLoggable(SAPILevel.DEBUG))
          {
        	  Object[] inserts = new Object[]{Integer.valueOf(totalBytesRead), readBuffer.position()};
        	  LOGGER.log(SAPILevel.DEBUG, "2575", inserts);
          }
          readBuffer.compact();
          if (LOGGER.isLoggable(SAPILevel.DEBUG))
          {
        	  Object[] inserts = new Object[]{readBuffer.position(), readBuffer.capacity()};
        	  LOGGER.log(SAPILevel.DEBUG, "2576", inserts);
          }

          // If the read buffer capacity is too big for subsequent socket reads (i.e. > 8K)
          // and the amount of data available in the read buffer has dropped below 8K
          // we will reallocate the read buffer to be 8K again.
          if (readBuffer.capacity() > 8*1024 && readBuffer.position() < 8*1024)
          {
        	  if (LOGGER.isLoggable(SAPILevel.DEBUG))
        	  {
        		  Object[] inserts = new Object[]{readBuffer.capacity(), readBuffer.position()};
        		  LOGGER.log(SAPILevel.DEBUG, "2572", inserts);
        	  }

        	  // Shrinks an enlarged buffer. Because fewer than 8K bytes remain, they fit in the
        	  // new buffer; for example, 64K capacity holding 3000 bytes becomes 8K holding 3000.
        	  ByteBuffer newBuffer = ByteBuffer.allocate(8*1024);
        	  readBuffer.flip();
        	  newBuffer.put(readBuffer);
        	  readBuffer = newBuffer;

        	  if (LOGGER.isLoggable(SAPILevel.DEBUG))
        	  {
        		  Object[] inserts = new Object[]{readBuffer.capacity(), readBuffer.position()};
        		  LOGGER.log(SAPILevel.DEBUG, "2573", inserts);
        	  }
          }
      }


      // Read more data if we still didn't read enough and we aren't in peek mode.
      if ((length > totalBytesRead) && !isPeeked){
    	  // Right after a peek only buffered bytes are returned, even if fewer than length. The
    	  // socket is not read until the next call.
    	  int sizeToReadFromSocket = length - totalBytesRead;
    	  // New data is placed after the bytes already copied from the buffer.
    	  int bytesRead = readFromTransportSocket(buffer, offset + totalBytesRead, sizeToReadFromSocket);

    	  // If we have unexpected stuff in the buffer we will see an -1 for the EOF mark
    	  // We deal with this at the call to getEndOfStream() when .position is non-zero
    	  // state will be preserved until then.
    	  if (bytesRead != -1)
    	  {
    		  // A -1 is not added to the total. readFromTransportSocket has already set
    		  // endOfStream.
    		  totalBytesRead += bytesRead;
    	  }

    	  if (LOGGER.isLoggable(SAPILevel.DEBUG))
    	  {
    		  Object[] inserts = new Object[]{bytesRead,totalBytesRead};
    		  LOGGER.log(SAPILevel.DEBUG, "2577", inserts);
    	  }
      }
      
      // Reset the flag indicating that a stream has been peeked & selected
      if(isPeeked){
    		// The peek mode covers one read only.
    		isPeeked = false;
      }
      
      assert(totalBytesRead <= length) : "total bytes read = " + totalBytesRead + "requested length = " + length;

      return totalBytesRead;
   }

   /**
    * This method does not remove data from the readbuffer. 
    * 
    * @param buffer the places to put the data
    * @param length the amount of data to read.         
    * @return the amount of data read. On error or EOF we return
    * whatever data we read from the socket, which might be 0.
    */
   public int peek(byte[] buffer, int length)
   {
      // lets see what (if anything) is there in the buffer. If we are called again without a consume/read
      // the buffer will have the same data as before.
      // Special case when reading for EOF, we buffer one byte, so what we have now is not enough. 
      // We end up fetching one more byte from the transport socket and appending it to read buffer
      int sizeInBuffer = readBuffer.position();
      // A refill happens only when the buffer is empty or holds just the one-byte probe. Otherwise
      // the buffered bytes are returned even if fewer than length.
      if ((sizeInBuffer == 0) || (sizeInBuffer == 1 && bufferedByteForEOF))
      {
         // grow the buffer if size specified is greater than read buffer size
         if (readBuffer.remaining() < length)
         {
        	 // The enlarged buffer has capacity length plus any byte already held. Later reads
        	 // shrink it back to 8K once it holds under 8K.
        	 ByteBuffer newBuffer = ByteBuffer.allocate(length + readBuffer.position());
        	 readBuffer.flip();
        	 newBuffer.put(readBuffer);
        	 readBuffer = newBuffer;
         }
         fillReadBuffer(length);
      }
      // Saved the previous state of the buffer.
      readBuffer.flip();

      // Data is always copied to index 0 of buffer, and never more than length bytes.
      int sizeToPeek = length;
      if (readBuffer.remaining() < length)
      {
    	  sizeToPeek = readBuffer.remaining();
      }
      
      // copy out the data now without removing it
      readBuffer.asReadOnlyBuffer().get(buffer, 0, sizeToPeek);
      
      // go back to the write mode
      readBuffer.compact();
      //set the flag to indicate the stream has been peeked & selected
      isPeeked = true;
      
      // Makes the next read skip the socket.
      return sizeToPeek;
   }

   /**
    * Read from the transport socket until we either have "size" number of bytes in the
    * read buffer or no more data.
    * 
    * The method assumes the buffer is in write mode aka not flipped.
    * 
    * @param size  - The size of the data in */
   private void fillReadBuffer(int size){
	   
      //make sure the buffer has size capacity before calling this method
      assert(readBuffer.remaining() >= size) : "Not enough capacity in read buffer";
      
      //allocate a temporary buffer of given byte size to hold data from socket
      byte[] data = new byte[size];
      // get the data from transport socket to the temporary buffer
      int bytesRead = readFromTransportSocket(data,0,size);

      // put all the bytes into the buffer at current position
      if (bytesRead == -1){
    	  
         // we end up here only when we are already at EOF from a previous peek.
         // the endOfStream boolean should already be set, nothing else to do.
         return;
      }

      // Bytes are appended after anything already held, such as the probe byte. A read of 0 on
      // error or timeout adds nothing.
      readBuffer.put(data, 0, bytesRead);
   }
      
   /**
    * Writes data to the transport socket.
    */
   public int write(byte[] buffer, int offset, int length)
   {
      // The flag is cleared on each write. An IOException becomes 0 bytes written with the flag
      // set instead of propagating.
      timeoutEvent = false;
      int bytesWritten;
      try{
         bytesWritten = transportSocket.write(buffer, offset, length);
      }catch (IOException exc){
         setTimeoutEvent(true);
         bytesWritten = 0;
         return bytesWritten;
      }
      return bytesWritten;
   }
   
   /**
    * This method creates a resource object for the stream
    * that has been accepted by the server.
    *
    * @return Resource - The resource representing the transport stream.
    */
   private Resource getAsResource()
   {
	   String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
	   ResourceService resourceService = runtimeServices.getResourceService();
	   ResourceType resourceType = resourceService.getResourceType(resourceTypeName);
	   return resourceType.createResource(null, false, this, null);
   }

   /**
    * Disposes stream
    */
   @Override
   public void dispose()
   {
      // The base stream is disposed before the socket.
      super.dispose();
      transportSocket.dispose();
   }

   /**
    * Checks whether the end of the stream has been reached.
    */
   public boolean getEndOfStream()
   {
      // If we have data in the read-ahead buffer and something more. Not the EOF flag.
      // EOF flag might or might not be set.
      if (readBuffer.position() > 0) return false;

      // by now we are either at EOF or we have nothing in buffer to indicate EOF 
      if (endOfStream) return true;

      // We have no idea if there is more data. So, read one byte.
      int currentTimeout = getTimeout();
      // A one-millisecond timeout keeps the probe from blocking. The old timeout and timeout flag
      // are restored below so the caller never sees the probe's timeout.
      setTimeout(1); // one millisecond
      boolean currentTimeoutEvent =  getTimedOut();
      
      // Fetches at most one byte, which stays buffered for the next read or peek.
      fillReadBuffer(1);
      // This must be set after fillReadBuffer, because readFromTransportSocket clears it.
      bufferedByteForEOF = true;
      
      setTimeout(currentTimeout);
      setTimeoutEvent(currentTimeoutEvent);

      // If a byte arrived, endOfStream is still false.
      return endOfStream; // this is true if EOF is true. This value is set by
                          // fillReadBuffer.
   }
   
   /**
    * Read from the underlying socket transport.
    * 
    * @param buffer the buffer to put the data in
    * @param offset the offset in the buffer to start at
    * @param length the length of data to try and put into the buffer
    * @return the amount of data read. On error we return 0, on EOF -1.
    */
   private int readFromTransportSocket(
		   byte[] buffer, 
		   int offset, 
		   int length)
   {
	   int bytesRead;
      
	   timeoutEvent = false;
	   // Any socket read discards the meaning of the probe byte.
	   bufferedByteForEOF = false;
      
	   try
	   {
		   bytesRead = transportSocket.read(buffer, offset, length);
	   }
	   catch (IOException exc)
	   {
		   //ssl may throw an exception, but we should try to keep the code similar to the Non ssl code.
		   setTimeoutEvent(true);
		   // An IOException yields 0 with the timeout flag set; other exceptions yield 0 without
		   // it. Only end of stream yields -1.
		   bytesRead=0;
	   }
	   catch (Exception exc){
	      if (LOGGER.isLoggable(SAPILevel.DEBUG)) 
	      {
	    	  Object[] inserts = new Object[]{exc};
	    	  LOGGER.log(SAPILevel.DEBUG, "2596", inserts);
	      }
	      bytesRead = 0;
	   }

	   // Only mask off the end of stream here. -1 for socket is only EOF, not a normal error.
	   if (bytesRead == -1)
	   {
		   // EOF reached
		   endOfStream = true;
	   }

	   return bytesRead;
   }
	   
   /**
    * Sets the the timeout for blocking operations
    */
   @Override 
   public void setTimeout(int timeout)
   {
      // Keeps the base timeout and the socket timeout equal.
      super.setTimeout(timeout);
      transportSocket.setTimeout(timeout);
   }
   
   /**
    * @return The type of the stream implementation
    */
   public StreamImplementationTypes getStreamImplementationType()
   {
      return StreamImplementationTypes.Socket;
   }
   
   /**
    * Sets the asynchronous flag
    * 
    * @param enable
    */
   @Override
   public void setAsynchronous(boolean enable)
   {
      transportSocket.setAsynchronous(enable);
      super.setAsynchronous(enable);
   }
   
   /**
    * Gets the remote name for this stream object
    * 
    * @return the remote name for this stream object
    */
   public String getName()
   {
      return transportSocket.getName();
   }
   
   /**
    * @return whatever data we have in buffer
    */
   public int getUnreadBytes()
   {
      // The count of bytes held from a peek or the end-of-stream probe and not yet consumed by
      // read.
      return readBuffer.position();
   }

   /**
    * Did the last read or write operation time out ?
    * 
    * @return true if the last read/write operation timed out, false otherwise
    */
   public boolean getTimedOut()
   {
      return timeoutEvent;
   }
   
   /**
    * Shuts down reading and/or writing on the underlying socket.
    */
   public boolean shutDown(boolean shutRead, boolean shutWrite)
   {
      return transportSocket.shutDown(shutRead, shutWrite);  
   }
  
   /**
    * Returns a socket name from the underlying transport socket.
    * 
    * @param peer whether the peer's name is requested
    * 
    * @return the socket name
    */
   public String getSocketName(boolean peer)
   {
      return transportSocket.getSocketName(peer); 
   }
  
   /**
    * Sets the timeout event.
    * 
    * @param newTimeoutEvent - the timeoutEvent to set
    */
   private void setTimeoutEvent(boolean newTimeoutEvent)
   {
      this.timeoutEvent = newTimeoutEvent;
   }
}
