package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.OutputBufferInformation;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.logging.Logger;

/*
 * An output stream backed by a stack of output buffers. Writes go to the
 * buffer on top of the stack; the bottom one is the runtime buffer.
 */
public class StackedOutputStream extends OutputStream {

	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	private ThreadCheck threadCheck;
	/**
	 * Index 0 is always the RuntimeOutputBuffer. removeUserBuffer stops at size 1, so it is never
	 * popped.
	 */
	private Stack<StackableOutputBuffer> buffers;
	private boolean bufferLock;

    public StackedOutputStream( ThreadCheck threadCheck )
    {
    	this.buffers = new Stack<StackableOutputBuffer>();
    	this.threadCheck = threadCheck;
    	buffers.push(new RuntimeOutputBuffer(threadCheck));
    }
    
    public void setOutputStream( OutputStream outputStream )
    {
    	// Only the runtime buffer writes to the external stream. Each user buffer writes into the
    	// buffer below it.
    	getRuntimeBuffer().setOutputStream(outputStream);
    }

    /**
     * Gets the output stream the runtime buffer is writing to.
     */
    public OutputStream getOutputStream()
    {
    	RuntimeOutputBuffer rob = getRuntimeBuffer();
    	OutputStream os = rob.getOutputStream();
    	
    	// The final output stream must not be another StackableOutputBuffer (checked only with assertions enabled)
    	assert( (os instanceof StackableOutputBuffer) == false )
    		: "The final output buffer was a stackable output buffer.";
    	
    	return os;
    }
    
     
    /**
     * Returns the backing runtime buffer
     */
    public RuntimeOutputBuffer getRuntimeBuffer()
    {
    	// The cast holds because the constructor pushes this buffer first and nothing removes it.
    	return (RuntimeOutputBuffer)buffers.get(0);
    }
       
    
    /**
     * @return The buffer object that is currently in scope i.e. gets written.
     */
    public StackableOutputBuffer getCurrentBuffer()
    {
    	return buffers.peek();
    }

    
    @Override
    public void write(int b) throws IOException
    {
    	getCurrentBuffer().write(b);
    }
    
    
    @Override
    public void write(byte b[], int off, int len) throws IOException
    {
    	getCurrentBuffer().write(b, off, len);    	
    }
    
    
    @Override
    public void write(byte b[]) throws IOException
    {
    	getCurrentBuffer().write(b);
    }
    
    
    public String toString(String enc) throws UnsupportedEncodingException
    {
    	// Reads like this one, toByteArray, size and writeTo see only the runtime buffer. Bytes
    	// still held in user buffers are not included.
    	return getRuntimeBuffer().toString(enc);
    }
    
    
    public byte[] toByteArray()
    {
    	return getRuntimeBuffer().toByteArray();
    }
    
    
    public int size()
    {
    	return getRuntimeBuffer().size();
    }
    
    
    public void writeTo(OutputStream os) throws IOException
    {
    	getRuntimeBuffer().writeTo(os);
    }
    
    
    @Override
    public void flush() throws IOException
    {
    	// Flushes only the runtime buffer to the external stream. User buffers keep their content.
    	getRuntimeBuffer().flush();
    }
    
    
    public void flushCurrent() throws IOException
    {    	
    	getCurrentBuffer().flush();
    }

    
    public void setImplicitFlushing(boolean on)
    {
    	getRuntimeBuffer().setImplicitFlush(on);
    }

    
    /**
     * Removes all the user buffers and clears the runtime buffer.
     */
    public void reset()
    {
    	removeUserBuffers();
    	getRuntimeBuffer().reset();
    }
    
    
    public void resetCurrent()
    {
    	getCurrentBuffer().reset();
    }
    
    public byte[] getCurrentBufferUnflushedContent()
    {
    	return getCurrentBuffer().getUnflushedContent();
    }
	
    /**
     * Adds a user output buffer to the stack of buffers.
     * @param flushCallback the callback set on the new buffer, or null for none.
     * @param chunkSize the chunk size of the new buffer.
     * @param permanent whether the new buffer is permanent.
     * @return true if added, false if the stack is locked or the callback is not invocable
     */
	public boolean addUserBuffer(InvocableResults flushCallback, long chunkSize, boolean permanent)
	{
		//Create the new user buffer
		UserOutputBuffer buffer = new UserOutputBuffer(threadCheck, this);
		// On a locked stack, all user buffers are dropped, an error is raised and the new buffer
		// is discarded.
		if (bufferLock) {
			//The output buffers are locked and are now cleaned
			removeUserBuffers();
            RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
            runtimeInterpreter.raiseDocRefError("ref.outcontrol", null, null, ErrorType.E_ERROR, null, "Output.OutputStackLocked", null);
            return false;
		}
		
		if ( flushCallback != null )
		{
			// A callback that cannot be invoked makes this return false without raising an error
			// or pushing anything.
			if  ( flushCallback.isInvocable(false) ==  false ) {				
				return false;
			}
			buffer.setFlushCallback(flushCallback);
		}
		
		buffer.setChunkSize(chunkSize);
		buffer.setPermanent(permanent);
		// Set before the push, so the new buffer flushes into the buffer that was on top until
		// now.
		buffer.setOutputStream(getCurrentBuffer());
		
		if( LOGGER.isLoggable(SAPILevel.DEBUG) ) {
			// Logs the stack size before the push.
			Object args[] = {buffers.size()};
			LOGGER.log(SAPILevel.DEBUG, "3083", args);
		}
		
        // Add to the stack
		buffers.push(buffer);		
		
		return true;
	}
	
	
	/**
	 * Removes the current user buffer from the stack of buffers
	 * @return false if there is no user buffer to remove
	 */
	public boolean removeUserBuffer()
	{
		if (!hasUserBuffers())
			return false;
		
		if( LOGGER.isLoggable(SAPILevel.DEBUG) ) {
			Object args[] = {buffers.size()};
			LOGGER.log(SAPILevel.DEBUG, "3082", args);
		}
		
		buffers.pop();
		return true;
	}
	
	
	public int getUserBufferCount()
	{
		// The runtime buffer is not counted, so 0 means only the runtime buffer is present.
		return (buffers.size() - 1 ); 
	}
	
	
	/**
	 * @return True if the output buffer contains any buffers other than the runtime buffer.
	 */
	private boolean hasUserBuffers()
	{
		return (buffers.size() > 1 );
	}
	
	
	/**
	 * Removes all the user output buffers on the stack
	 */
	public void removeUserBuffers()
	{		
		while(hasUserBuffers())
			removeUserBuffer();
	}



	public OutputBufferInformation getUserBufferInformation(int i) 
	{
		// Valid i runs from 0 to getUserBufferCount() - 1, with 0 being the bottom-most user
		// buffer.
		UserOutputBuffer buffer = (UserOutputBuffer)buffers.get(i+1); // +1 for runtime buffer
		return new OutputBufferInformationImpl(buffer);
	}

	public int getCurrentBufferUnflushedLength()
	{
		StackableOutputBuffer buffer = getCurrentBuffer();
		return buffer.getUnflushedBytes();
	}

	/**
	 * Sets the state of the buffer stack's buffer locking.
	 * true = The stack is locked, no user buffers can be added; if one is,
	 * an error is raised and the user buffers are removed.
	 * @param locked the new lock state
	 */
	public void setBufferLock(boolean locked)
	{
		this.bufferLock = locked;
	}
	
	/**
	 * @return true if the buffer stack is locked
	 */
	public boolean getBufferLock()
	{
		return this.bufferLock;
	}

	public void markCurrentBufferForRemoval() {
		// Does nothing when only the runtime buffer is present. Anything above index 0 was pushed
		// by addUserBuffer, so the cast holds.
		if (!hasUserBuffers())
			return;
		UserOutputBuffer currentBuffer = (UserOutputBuffer)buffers.peek();
		currentBuffer.markForRemoval();
		
	}
}
