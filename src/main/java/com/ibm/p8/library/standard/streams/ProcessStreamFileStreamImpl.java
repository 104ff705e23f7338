package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFactory;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.Closeable;
import java.io.IOException;

/**
 * Concrete implementation class of FileStream from XAPI
 *
 */
public class ProcessStreamFileStreamImpl extends FileStreamBaseImpl{

    /**
     * Wraps one end of the process's pipes. In read mode that is the process output
     * (getInputStream); in write mode it is the process input (getOutputStream).
     */
    private FileStream wrappedStream;
    private Process procOwner;
    private RuntimeServices runtimeServices;

    /**
     * Only write adds to this count, so tell() reports bytes written, and stays 0 for a read-mode
     * stream.
     */
    private int bytesXfered = 0;
    /**
     * Holds 0 until dispose records the process's exit status.
     */
    private int exitValue = 0;
    
    public ProcessStreamFileStreamImpl(RuntimeServices runtimeServices, 
            Process proc, ConfigurationOptions co,
            boolean readMode, boolean translateMode,
            String mode, StreamContext streamContext,
            FileStreamType streamType)
    {
        procOwner = proc;
        this.runtimeServices = runtimeServices;

        this.setStreamContext(streamContext);
        this.setStreamType(streamType);

        StreamFeatures features = new StreamFeatures();
        // A pipe cannot be locked, peeked, seeked or truncated. Only the translate flag comes from
        // the caller.
        features.setLock(false).setPeek(false).setSeek(false).setTruncate(false).setTranslate(translateMode);
        if (readMode)
        {
            features.setRead(true).setWrite(false);
            wrappedStream = StreamFactory.createInputStreamFileStream(
                    runtimeServices, proc.getInputStream(), "", co, "r", null, null);

        }else
        {
            features.setWrite(true).setRead(false);
            wrappedStream = StreamFactory.createOutputStreamFileStream(
                    this.runtimeServices, proc.getOutputStream(), "", co, "w", null, null);
        }
        // The caller's mode is recorded here. The wrapped stream always uses fixed "r" or "w".
        this.setAccessMode(mode);
        this.setStreamFeatures(features);
    }
    
    public long tell()
    {
        return bytesXfered;
    }

    public void flush()
    {
        wrappedStream.flush();
    }

    public boolean getEndOfStream()
    {
        return wrappedStream.getEndOfStream();
    }

    /**
     *  Read input data from the process
     */
    public int read(byte[] buffer, int offset, int length)
    {
        int totalBytesRead = 0;
        if (getStreamFeatures().getTranslate())
        {
            // Translate mode reads the process input stream directly through a new Translator on
            // each call, bypassing wrappedStream.
            Translator translator = new Translator(this, procOwner.getInputStream());
            totalBytesRead = translator.translateInbound(buffer, offset, length, false);
        }
        else
        {
            // On z/OS the bytes are decoded with the platform default charset and re-encoded by
            // the environment service. A read of 0 or -1 returns 0.
            if (LibraryUtils.isZos())
            {
                byte[] stagedData = new byte[length];
                int stagedBytesRead = wrappedStream.read(stagedData, 0, stagedData.length);
                if (stagedBytesRead > 0)
                {
                    String inboundStr = new String(stagedData, 0, stagedBytesRead);
                    byte[] convertedData = runtimeServices.getEnvironmentService().encodeString(inboundStr);
                    // The copy uses stagedBytesRead as its length, so the conversion must keep the
                    // byte count. A shorter result makes arraycopy throw.
                    assert (convertedData.length == stagedBytesRead);
                    System.arraycopy(convertedData, 0, buffer, offset, stagedBytesRead);
                    totalBytesRead = stagedBytesRead;
                }
            }
            else
            {
                totalBytesRead = wrappedStream.read(buffer, offset, length);
            }
        }
        return totalBytesRead;
    }

    /**
     * Write Data to Output Steam Buffer
     *
     * @param buffer - The source of the data.
     * @param offset - The location within the buffer from where the data needs
     * to be copied from.
     * @param length - The number of bytes to be copied.
     * @return Number of bytes written to output stream.
     */
    public int write(byte[] buffer, int offset, int length)
    {
        int bytesWritten = 0;
        if (getStreamFeatures().getTranslate())
        {
            // The translated copy replaces the caller's buffer, so offset becomes 0 and length the
            // translated size. The return value counts translated bytes.
            buffer = Translator.translateOutbound(buffer, offset, length);
            length = buffer.length;
            offset = 0;
        }
        // This is the inverse of the z/OS read: decode through the environment service, then
        // encode with the platform default charset.
        if (LibraryUtils.isZos())
        {
            byte[] bytes = new byte[length];
            System.arraycopy(buffer, offset, bytes, 0, length);
            String pivot = runtimeServices.getEnvironmentService().decodeBytes(bytes);
            byte[] outBytes = pivot.getBytes();
            bytesWritten = wrappedStream.write(outBytes, 0, outBytes.length);
        }else {
          bytesWritten = wrappedStream.write(buffer, offset, length);
        }
        // This counts the bytes handed to the wrapped stream after translation and conversion, not
        // the caller's length.
        bytesXfered += bytesWritten;
        return bytesWritten;
    }

    public int getExitValue()
    {
        return exitValue;
    }
    /**
     * Dispose the object after closing all the streams 
     *
     */
    @Override
    public void dispose()
    {
        // All three pipes are closed before waitFor. Closing the process input first lets a child
        // that reads it see end of input and exit.
        try
        {
            closePipe(procOwner.getOutputStream());
            closePipe(procOwner.getErrorStream());
            closePipe(procOwner.getInputStream());
            procOwner.waitFor();
            exitValue = procOwner.exitValue();
        } 
        catch (IllegalThreadStateException itse) // throws if not dead
        {
            // exitValue() throws this when the process has not terminated, and 0xFF (255) is
            // recorded. An interrupted wait also records 0xFF and keeps the interrupt status.
            exitValue = 0xFF;
        } 
        catch (InterruptedException e)
        {
            exitValue = 0xFF;
            Thread.currentThread().interrupt();
        }
        // Runs on every path that ends in one of the caught exceptions.
        super.dispose();
    }

    private static void closePipe(Closeable pipe)
    {
        try
        {
            pipe.close();
        }
        catch (IOException e)
        {
            // A pipe that cannot be closed must not stop the others closing or the wait.
        }
    }
}
