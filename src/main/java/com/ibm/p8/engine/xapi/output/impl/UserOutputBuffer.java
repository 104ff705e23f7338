/*
 * Buffers PHP output for the buffer management built on StackedOutputStream, and sends it on to
 * the next stream either unchanged or through a user callback. Bytes from the current position up
 * to size() are unflushed; flush() sends them on and moves the position to the end, and reset()
 * drops them after showing them to the callback. A chunk size, when nonzero, makes each write
 * flush once enough unflushed bytes have built up. The status bits passed to the callback record
 * whether this is its first call, a later one, or the final one after markForRemoval(). The owning
 * stack's buffer lock is held while the callback runs, which stops callbacks on this stack from
 * running inside one another.
 */
package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.impl.InvocableResultsImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.InvocableResults;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * An output buffer for use as a user output buffer. Used with the
 * StackedOutputStream to implement PHP's buffer management.
 */
public final class UserOutputBuffer extends StackableOutputBuffer{
    protected static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI); 
    private ThreadCheck threadCheck;
    private StackedOutputStream owningStack;
    /**
     * When null, flush() writes the raw bytes downstream; otherwise the callback gets the content
     * and its result decides what is written.
     */
    private InvocableResults flushCallback = null;
    /**
     * Zero turns automatic flushing off; otherwise any write that leaves at least this many
     * unflushed bytes calls flush().
     */
    private long chunkSize = 0;
    private boolean permanent = false;
    /**
     * Bit flags combined in status and passed as the callback's second argument.
     */
    private static final int OUTPUT_HANDLER_START = 1;
    private static final int OUTPUT_HANDLER_CONTINUE = 2;
    private static final int OUTPUT_HANDLER_END = 4;
    private int status = 0;

    /**
     * Constructor
     * 
     * @param threadCheck the ThreadCheck
     * @param stackedOutputStream the stack that owns this buffer
     */
    public UserOutputBuffer(ThreadCheck threadCheck, StackedOutputStream stackedOutputStream) {
    	super(threadCheck);
        this.threadCheck = threadCheck;
        this.owningStack = stackedOutputStream;
        status |= OUTPUT_HANDLER_START;
    }
    
    @Override
    public void reset() {
    	assert threadCheck.assertableCheckCallingThreadAndRuntime();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3086");
        }
        // Without a callback the unflushed bytes are simply dropped; with one, the callback still
        // sees them, but its return value is ignored and nothing is written downstream.
        if (flushCallback == null) {
            super.reset();
            setCurrentPosition(0);
        }else{
            // The unflushed range is read before super.reset() and the position change, because
            // those move the bounds it is measured from.
            PHPValue unflushedContent = PHPString.create(buf, getCurrentPosition(), size() - getCurrentPosition());
            super.reset();
            setCurrentPosition(0);
            invokeBufferCallback(unflushedContent);
        }
    }
    
    /**
     * @see StackableOutputBuffer#flush()
     */
    @Override
    public void flush() throws IOException {
    	assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // A user buffer must have a downstream stream; with none this is fatal and the position is
        // left unchanged.
        if (getOutputStream() == null) {
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                LOGGER.log(SAPILevel.SEVERE, "3084");
            }          
            throw new FatalError("A user buffer had no output.");
        }else{
            // write this buffer to the next output buffer / or the final output stream (if this is the only output buffer)
        	int flushLength = size() - getCurrentPosition();
            if (flushCallback == null) {
                getOutputStream().write(buf, getCurrentPosition(), flushLength);
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = { getCurrentPosition(), flushLength, getOutputStream().getClass() };
                    LOGGER.log(SAPILevel.DEBUG, "3085", inserts);
                }
            }else{
                PHPValue unflushedContent = PHPString.create(buf, getCurrentPosition(), flushLength);
                PHPValue returnValue = invokeBufferCallback(unflushedContent);
                PHPValue contentToFlush;                
                // A boolean false means the callback declined, so the original bytes go out; any
                // other value replaces them. For example, with "abc" buffered and a callback
                // returning "ABC", "ABC" is written.
                if(returnValue.getType() == PHPValue.Types.PHPTYPE_BOOLEAN && ! returnValue.getBoolean()){
                	// Callback returned false, flush the unedited content
                	contentToFlush = unflushedContent;
                }else{
                	contentToFlush = returnValue;
                }
                getOutputStream().write(contentToFlush.getByteArray());
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = { getCurrentPosition(), flushLength, contentToFlush.getByteArray().length, getOutputStream().getClass(), flushCallback};
                    LOGGER.log(SAPILevel.DEBUG, "3081", inserts);
                }
            }
        }
        // The buffer is not cleared here; moving the position to size() marks everything as sent,
        // so the next flush sends only bytes written after this point.
        setCurrentPosition(size());
    }
    
    /**
     * Calls the user callback with (content, status) and returns its result, or null when there is
     * no callback or the stack's lock is already held.
     */
    private PHPValue invokeBufferCallback(/*@non_null*/ PHPValue unflushedContent){
        if(flushCallback == null){
            return null;
        }
        
    	if(owningStack.getBufferLock()){
    		//Prevent flush callback from cleaning, flushing or ending output buffers
    		//These requests must block until the current request is finished
    		//The more advanced approach, of marshalling the requests to the 
    		//owning java thread, isn't currently supported.
    		//For now, all we can do is fatal, which removes all user buffers
    		//in their turn.
    		
    		owningStack.removeUserBuffers();  		
    		ThreadLocalRuntime.getRuntimeInterpreter().raiseDocRefError("ref.outcontrol", null, null, 
    				ErrorType.E_ERROR, null, "Output.OutputStackLocked", null);
    		//can get here if it failed to stop processing.
    		return null;
    	}
    	
    	// Status examples: the first call passes 1|2 = 3, later calls pass 2, and after
    	// markForRemoval a call passes 4, or 5 if the callback was never called before.
    	if((status & OUTPUT_HANDLER_END) != OUTPUT_HANDLER_END){
    		//Only set continue if end wasn't marked.
    		status |= OUTPUT_HANDLER_CONTINUE;
    	}
    	
    	PHPValue [] arguments = { unflushedContent , PHPInteger.createInt(status) };
        PHPCallback wrappedCallback = ((InvocableResultsImpl) flushCallback).getRuntimeCallback();
        PHPValue returnVal = null;
        // Released in finally, so a callback that throws does not leave the stack locked for later
        // flushes.
        owningStack.setBufferLock(true);
    	try{
    		returnVal = wrappedCallback.invoke(arguments);
    	}finally {
            owningStack.setBufferLock(false);		
		}
    	// START is cleared only after the first call returns, so exactly one call sees it.
    	if((this.status&OUTPUT_HANDLER_START) == OUTPUT_HANDLER_START){
    		this.status &= ~OUTPUT_HANDLER_START;
    	}
    	return returnVal;
    }
    
    public void setFlushCallback(InvocableResults ir){
    	flushCallback = ir;
    }
    
    public InvocableResults getFlushCallback(){
    	return flushCallback;
    }
    
    public void setPermanent(boolean perm){
    	permanent = perm;
    }
    
    public boolean isPermanent(){
    	return permanent;
    }
    
    public void setChunkSize(long chunksize){
    	chunkSize = chunksize;
    }
    
    @Override
    public synchronized void write(int b){
    	super.write(b);
    	// Example: with chunkSize 4096 and 4090 bytes unflushed, a write of 10 bytes leaves 4100
    	// unflushed and triggers a flush.
    	if(flushRequired()){
    		try {
                if(LOGGER.isLoggable(SAPILevel.DEBUG)){
                    Object[] inserts = {chunkSize, size() - getCurrentPosition() };
                    LOGGER.log(SAPILevel.DEBUG, "3088", inserts);
                }
                
				flush();
			} catch (IOException e) {			    
                if(LOGGER.isLoggable(SAPILevel.SEVERE)){
                    Object[] inserts = {e};
                    LOGGER.log(SAPILevel.SEVERE, "3089", inserts);
                }				
				throw new FatalError("IO Exception when flushing due to chunkSize", e);
			}
    	}
    }
    
    @Override
    public synchronized void write(byte [] buf, int offset, int len){
    	super.write(buf, offset, len);
    	if(flushRequired()){
    		try {
                if(LOGGER.isLoggable(SAPILevel.DEBUG)){
                    Object[] inserts = {chunkSize, size() - getCurrentPosition() };
                    LOGGER.log(SAPILevel.DEBUG, "3090", inserts);
                }            
				flush();
			} catch (IOException e) {
                if(LOGGER.isLoggable(SAPILevel.SEVERE)){
                    Object[] inserts = {e};
                    LOGGER.log(SAPILevel.SEVERE, "3091", inserts);
                }    				
				throw new FatalError("IO Exception when flushing due to chunkSize", e);
			}
    	}
    }
    
    /**
     * Unlike the other two write overloads, this one declares IOException and lets flush failures
     * propagate as they are.
     */
    @Override
    public void write(byte [] buf) throws IOException{
        super.write(buf);
        if(flushRequired()){
            if(LOGGER.isLoggable(SAPILevel.DEBUG)){
                Object[] inserts = {chunkSize, size() - getCurrentPosition() };
                LOGGER.log(SAPILevel.DEBUG, "3092", inserts);
            }
            flush();
        }
    }
    
    /**
     * Zero means no chunking; otherwise the test is >=, so exactly chunkSize unflushed bytes is
     * enough to flush.
     */
    private boolean flushRequired(){
    	int unflushedLength = size() - getCurrentPosition();
    	return (chunkSize != 0 && unflushedLength >= chunkSize);
    }

	/**
	 * Clears CONTINUE and sets END, so the next callback call reports that it is the last one.
	 */
	public void markForRemoval() {
		status = status & ~OUTPUT_HANDLER_CONTINUE;
		status |= OUTPUT_HANDLER_END;
	}

	public long getChunkSize() {
		return chunkSize;
	}
	
	public int getStatus() {
		return status;
	}	
}
