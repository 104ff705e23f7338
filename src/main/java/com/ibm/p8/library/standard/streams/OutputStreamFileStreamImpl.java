/*
 * Adapts a java.io.OutputStream as a write-only file stream. The constructor fixes the features to
 * write only, stores the stream, records the context, mode, type, name and options in the base
 * class, and then rejects any access mode not starting with "a", "w" or "x". write passes bytes
 * straight to the stream and advances a byte counter that tell reports. dispose closes the stream
 * before the base cleanup, and flush only checks that a stream is held.
 */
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

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamFileStreamImpl
extends FileStreamBaseImpl
{
    /**
     * The actual Java java.io.OutputStream object
     */
    private OutputStream buffer;

    /**
     * End of stream indicator reported by {@link #getEndOfStream()}.
     */
    private boolean endOfStream = false;

    /**
     * Caches the current position
     */
    private int currentPosition = 0;

    public OutputStreamFileStreamImpl(final RuntimeServices runtimeServices, 
   		                              final OutputStream os, 
   		                              final String filename,
    		                          final ConfigurationOptions options,
    		                          final String accessMode,
    		                          final StreamContext streamContext,
    		                          final FileStreamType streamType)
    {
        final StreamFeatures features = new StreamFeatures();
        // The features are the same for every accepted mode: read, seek and peek are off, so only
        // writing is offered.
        features.setRead(false).setSeek(false).setWrite(true).setPeek(false);

        // Cache the provided buffer
        buffer = os;

        setStreamContext(streamContext);
        setStreamFeatures(features);
        setAccessMode(accessMode);
        setStreamType(streamType);

        setActualFileName(filename);
        setConfigurationOptions(options);

        // Only write modes are accepted
        if (accessMode.startsWith("a") || accessMode.startsWith("w") || accessMode.startsWith("x"))
        {
            // OK since a write is supported.
        }
        else
        {
            // The setters above have already run when this rejects a mode such as "r" or "r+".
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, accessMode);
        }
    }

    @Override
    public int write(byte[] data, int offset, int length)
    {
        try
        {
            // Clamps length to the bytes left after offset; for example, with 10 bytes of data,
            // offset 8 and length 5, only 2 bytes are written and 2 is returned.
            if (offset+length > data.length)
                length = data.length - offset;

            buffer.write(data,offset,length);
            // The position counts bytes written since construction, because the stream cannot
            // seek.
            currentPosition += length;

            return length;
        }
        catch(Exception ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    @Override
    public void dispose()
    {
        try
        {
            // A failed close is ignored, so the base cleanup below still runs.
            buffer.close();
        }
        catch (IOException e)
        {
            // Ignored
        }
        super.dispose();
    }

    @Override
    public void flush()
    {
        assert buffer != null;
    }

    @Override
    public long tell()
    {
        assert buffer != null;
        return currentPosition;
    }

    @Override
    public boolean getEndOfStream()
    {
        // No method in this class sets this flag, so it stays false.
        return endOfStream;
    }

    @Override
    public StreamImplementationTypes getStreamImplementationType()
    {
        return StreamImplementationTypes.File;
    }
}
