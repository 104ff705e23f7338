package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.InputStream;

/**
 * Stream over a Java InputStream with no seeking. The position only moves forward as bytes are
 * read.
 */
public class InputStreamFileStreamImpl
extends FileStreamBaseImpl
{
    /**
     * The actual Java buffer "java.io.InputStream" used to store
     * the data.
     */
    private InputStream buffer;

    /**
     * Set once a read operation has reached the end of the stream; reported
     * by {@link #getEndOfStream()}.
     */
    private boolean endOfStream = false;

    /**
     * Caches the current position within the stream
     */
    private int currentPosition = 0;

    /**
     * Specifies the value used to indicate that a read operation has
     * reached the end of a file or stream
     */
    private static final int INPUT_STREAM_END_OF_FILE = -1;

    public InputStreamFileStreamImpl(final RuntimeServices runtimeServices, 
    		                         final InputStream is, 
    		                         final String fileName,
                                     final ConfigurationOptions options,
                                     final String accessMode,
                                     final StreamContext streamContext,
          					    	 final FileStreamType streamType)
    {
        final StreamFeatures features = new StreamFeatures();
        // Read and peek start on. The mode checks below adjust the write and read features.
        features.setRead(true).setSeek(false).setWrite(false).setPeek(true);

        // Cache the given buffer
        buffer = is;

        // These features do not drive read() or peek(), which decide from the access mode string.
        if (accessMode.startsWith("r+") || accessMode.startsWith("w") || accessMode.startsWith("w+") ||
            accessMode.startsWith("a") || accessMode.startsWith("a+") || accessMode.startsWith("x") ||
            accessMode.startsWith("x+"))
                features.setWrite(true);

        // Any mode starting with "w", "a" or "x", including "w+", ends with the read feature off.
        if (accessMode.startsWith("w") || accessMode.startsWith("a") || accessMode.startsWith("x"))
        {
            // Write modes do not allow reading.
            features.setRead(false);
        } // end if

        setStreamContext(streamContext);
        setStreamFeatures(features);
        setAccessMode(accessMode);
        setStreamType(streamType);

        setActualFileName(fileName);
        setConfigurationOptions(options);

        // Append modes are rejected with InvalidArgument after the stream has been configured.
        if (accessMode.startsWith("a") || accessMode.startsWith("a+"))
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, accessMode);
    }

    /**
     * Reads <code>count</code> bytes from the stream into <code>data</code>
     * starting at buffer <code>offset</code>.
     *
     * Causes this {@link FileStream} to read data into a byte array. Reading
     * occurs from the current stream position.
     *
     * @param data     Specifies the data buffer which will receive the read data
     * @param offset   Specifies the offset within <code>data</code> to receive the data
     * @param count    Specifies the number of bytes to read.
     * @return         The number of bytes read
     */
    @Override
    public int read(final byte[] data, final int offset, final int count)
    {
        final int READ_ACCESS_NOT_SPECIFIED = 0;
        assert buffer != null;

        final String accessMode = this.getAccessMode();

        try
        {
            // Must be opened with read or read/write (w+ a+ etc) access
            if (accessMode.startsWith("r") || accessMode.startsWith("r+") || accessMode.startsWith("w+") ||
                accessMode.startsWith("a+") || accessMode.startsWith("x+"))
            {
                // Ok to read from the buffer.
                int bytesRead = buffer.read(data,offset,count);

                // Return -1 to indicate end of stream.
                if(bytesRead == INPUT_STREAM_END_OF_FILE)
                    endOfStream = true;

                // Only positive counts move the position, so the -1 end marker is never added.
                if(bytesRead > 0)
                    currentPosition += bytesRead;

                return(bytesRead);
            }
            else
            {
                return READ_ACCESS_NOT_SPECIFIED;
            }
        } // end try
        catch(Exception ioe)
        {
            // Any failure, not only I/O, is rethrown as XAPIException.
            throw new XAPIException(ioe);
        }
    }

    /**
     * Causes this I/O object to flush to permanent storage all of its
     * buffered data.
     */
    @Override
    public void flush()
    {
        // Nothing is buffered here, so flush has no effect.
        assert buffer != null;
    }

    /**
     * Returns the current stream position
     */
    @Override
    public long tell()
    {
        assert buffer != null;
        return currentPosition;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.phpj.streams.FileStream#getEndOfStream()
     */
    @Override
    public boolean getEndOfStream()
    {
        return endOfStream;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.phpj.streams.FileStream#peek(byte[], int)
     */
    @Override
    public int peek(final byte[] data, final int count)
    {
        final int READ_ACCESS_NOT_SPECIFIED = 0;
        assert buffer != null;

        final String accessMode = this.getAccessMode();

        try
        {
            // Must be opened with read or read/write (w+ a+ etc) access
            if (accessMode.startsWith("r") || accessMode.startsWith("r+") || accessMode.startsWith("w+") ||
                accessMode.startsWith("a+") || accessMode.startsWith("x+"))
            {
                // Save the position.
                this.buffer.mark(count);

                int totalRead = 0;

                do
                {
                    // Ok to read from the buffer.
                    int bytesRead = buffer.read(data,totalRead,count - totalRead);

                    // Return -1 to indicate end of stream.
                    if(bytesRead == INPUT_STREAM_END_OF_FILE)
                        break;
                    else
                        totalRead += bytesRead;

                }while(totalRead != count);

                // Rewind so the peeked bytes are read again. Neither currentPosition nor
                // endOfStream changes.
                this.buffer.reset();

                return totalRead;
            }
            else
            {
                return READ_ACCESS_NOT_SPECIFIED;
            }
        } // end try
        catch(Exception ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.phpj.streams.FileStream#getStreamImplementationType()
     */
    @Override
    public StreamImplementationTypes getStreamImplementationType()
    {
        return StreamImplementationTypes.File;
    }
}
