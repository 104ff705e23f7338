/*
 * Keeps a file stream entirely in memory as a growable byte array plus a cursor. The constructor
 * derives read and write features from the access mode and refuses append modes by throwing.
 * `write` grows the array so it reaches the cursor plus the written length, copies the bytes
 * there, and advances the cursor. `read` and `peek` copy from the cursor, clipped to the bytes
 * that remain; only `read` moves the cursor. Until the first write the array is null, so reads
 * return 0, `tell` returns 0, end-of-stream is true and seeks are ignored.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

public class ByteArrayFileStreamImpl extends FileStreamBaseImpl
{
	/**
	 * Null until the first write; its length marks the end of the data, because it only grows to
	 * exactly the size a write needs.
	 */
	private byte[] buffer;
	/**
	 * Byte offset for the next read or write; a seek may leave it beyond the array's length.
	 */
	private int currentPosition = 0;
	
	public ByteArrayFileStreamImpl(RuntimeServices runtimeServices, String actualFileName, ConfigurationOptions configurationOptions, String accessModes, StreamContext streamContext, FileStreamType streamType)
	{
    	StreamFeatures streamFeatures = new StreamFeatures();
    	streamFeatures.setRead(true).setSeek(true).setWrite(true).setPeek(true);

    	buffer = null;
    	
    	if(accessModes.startsWith("r+") || accessModes.startsWith("w") || accessModes.startsWith("w+") || accessModes.startsWith("a") || accessModes.startsWith("a+") || accessModes.startsWith("x") || accessModes.startsWith("x+"))
    	{
    		streamFeatures.setWrite(true);
    	}

    	// Every mode starting with w, a or x, including their plus forms, clears the read feature.
    	if(accessModes.startsWith("w") || accessModes.startsWith("a") || accessModes.startsWith("x"))
    	{
    		streamFeatures.setRead(false);
    	}    		
    	
        try
        {
            setStreamContext(streamContext);
            setStreamFeatures(streamFeatures);
            setAccessMode(accessModes);
            
            setStreamType(streamType);
            setActualFileName(actualFileName);
            setConfigurationOptions(configurationOptions);
            
            // Thrown inside the try, so the catch below rewraps it with the file name; append
            // modes therefore always fail to open.
            if(accessModes.startsWith("a") || accessModes.startsWith("a+"))
            {
                /* open fail and raise an error */
                throw new XAPIException(XAPIExceptionCode.InvalidArgument, accessModes);
            }
        }
        catch(Exception exception)
        {
        	throw new XAPIException(exception, actualFileName);
        }
	}
	
	public int read(byte[] buffer, int offset, int length)
	{
		final int READ_ACCESS_NOT_SPECIFIED = 0;
        if(this.buffer == null)
        {
           return READ_ACCESS_NOT_SPECIFIED;
        }
        
    	String accessModes = getAccessMode();
    	
        try
        {
            /* verified access permissions to read */
        	if(!(accessModes.startsWith("r") || accessModes.startsWith("r+") || accessModes.startsWith("w+") || accessModes.startsWith("a+") || accessModes.startsWith("x+")))
        	{
                return READ_ACCESS_NOT_SPECIFIED;
        	}

        	// Clamped at zero because a seek past the end can put the cursor beyond the data.
        	int bytesAvailable = Math.max(0, this.buffer.length - currentPosition);
        	
        	if(length > bytesAvailable)
        	{
        		length = bytesAvailable;
        	}
        	
        	// Past the end (after a seek beyond the data) nothing is copied.
        	if(length > 0)
        	{
        		System.arraycopy(this.buffer, currentPosition, buffer, offset, length);
        	}
        	   		
        	currentPosition = currentPosition + length;
        	
        	return length;
   
        } 
        catch(Exception exception)
        {
            throw new XAPIException(exception);
        }
	}

	/**
	 * Copies the old content to the front of the larger array; the new tail stays zero, which
	 * fills any gap left by a seek past the end.
	 */
	private void expand(int newsize)
	{
		byte[] bytes = new byte[newsize];
		System.arraycopy(buffer, 0, bytes, 0, buffer.length);
		buffer = bytes;
	}
	
	/**
	 * Example: cursor 2, array length 3, writing 4 bytes expands the array to 6, copies into
	 * positions 2 to 5, and leaves the cursor at 6. Modes that do not permit writing return 0 and
	 * change nothing.
	 */
	public int write(byte[] buffer, int offset, int length)
	{
		String modes = getAccessMode();
		if(!(modes.startsWith("r+") || modes.startsWith("w") || modes.startsWith("a") || modes.startsWith("x")))
		{
			return 0;
		}
		
		/* data is written at the current position, so the buffer must reach past it */
		if(this.buffer == null)
		{
			// Seeks are ignored while the array is null, so the cursor is still 0 here and the new
			// array is exactly `length` bytes.
			this.buffer = new byte[currentPosition+length];
		}
		else
		{
			if(this.buffer.length < currentPosition + length)
			{
				expand(currentPosition+length);
			}
		}
		
		String accessModes = getAccessMode();
				
	    try
        {
			
			if(accessModes.startsWith("r+") || accessModes.startsWith("w") || accessModes.startsWith("w+") || accessModes.startsWith("a") || accessModes.startsWith("a+") || accessModes.startsWith("x") || accessModes.startsWith("x+"))
			{	
				System.arraycopy(buffer, offset, this.buffer, currentPosition, length);
	        	   		
	        	currentPosition = currentPosition + length;
			}
		
			return length;
		
        }
        catch(Exception exception)
        {
        	throw new XAPIException(exception);
        }
	}

	@Override
	public void dispose()
	{
		super.dispose();
		
		/* Throw away buffer to clean up */
		this.buffer = null;
	}
	
	/**
	 * Example: data length 10 and End with offset -3 gives position 7. Set uses the offset
	 * directly. Positions past the end are accepted; only negative ones and offsets outside the
	 * int range throw.
	 */
	public void seek(long offset, SeekPosition position)
	{
		if(buffer==null)
		{
			return;
		}
		else if(offset <= Integer.MAX_VALUE && offset>=Integer.MIN_VALUE)
		{
			/* try to set the file seek position to the specified offset */
			int destination = (int)offset;
			
			try
			{
				
				if(position==SeekPosition.Current)
				{
					destination = currentPosition + (int)offset;
				}
				else if(position==SeekPosition.End)
				{
					destination = buffer.length + (int)offset;
				}
				
				if(destination < 0)
				{
					// Thrown inside the try and rewrapped by the catch below, so callers see it
					// wrapped.
					throw new XAPIException(XAPIExceptionCode.InvalidArgument, "offset before start of stream");
				}
				
				currentPosition = destination;
			}
			catch(Exception e)
			{
				throw new XAPIException(e);
			}
		}
		else
		{
			throw new XAPIException(XAPIExceptionCode.InvalidArgument,"offset outside maximum integer range");
		}

	}

	/**
	 * Nothing to flush, since the bytes live only in memory.
	 */
	public void flush()
	{
		return;
		
	}

	public long tell()
	{
		if(buffer==null)
		{
			return 0;
		}
		
		return currentPosition;
	}

	public boolean getEndOfStream()
	{
		if(buffer==null)
		{
			return true;
		}

		// A cursor moved beyond the data by a seek also counts as end of stream.
		return currentPosition >= buffer.length;
	}

	/**
	 * Same mode checks and clipping as `read`, but copies into the start of the caller's array and
	 * leaves the cursor where it is.
	 */
	public int peek(byte[] buffer, int length)
	{
		final int READ_ACCESS_NOT_SPECIFIED = 0;
        if(this.buffer == null)
        {
           return READ_ACCESS_NOT_SPECIFIED;
        }
        
    	String accessModes = getAccessMode();
    	
        try
        {
            /* verified access permissions to peek */
        	if(!(accessModes.startsWith("r") || accessModes.startsWith("r+") || accessModes.startsWith("w+") || accessModes.startsWith("a+") || accessModes.startsWith("x+")))
        	{
                return READ_ACCESS_NOT_SPECIFIED;
        	}

        	int bytesAvailable = Math.max(0, this.buffer.length - currentPosition);
        	
        	if(length > bytesAvailable)
        	{
        		length = bytesAvailable;
        	}
        	
        	if(length > 0)
        	{
        		System.arraycopy(this.buffer, currentPosition, buffer, 0, length);
        	}
        	   		
        	return length;
   
        } 
        catch(Exception exception)
        {
            throw new XAPIException(exception);
        }
	}

	public StreamImplementationTypes getStreamImplementationType()
	{
		return StreamImplementationTypes.Memory;
	}

}
