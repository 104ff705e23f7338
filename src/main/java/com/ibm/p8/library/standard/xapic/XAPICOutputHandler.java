package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Output callbacks for native XAPIC libraries.
 */
public class XAPICOutputHandler implements XAPICCallbackHandler
{
    private RuntimeServices runtimeServices;
    
    /**
     * @param runtimeServices container for runtime services
     * @param nativeLibrary library to interact with
     */
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        this.runtimeServices = runtimeServices;
    }

    /**
     * Write the byte array to output and return the number of bytes written.
     * 
     * @param message bytes to print to the output stream
     * @return int where value is number of bytes written
     */
    public int write(byte[] message)
    {
        // A null message throws NullPointerException at message.length before anything is written.
        OutputService outputServices = runtimeServices.getOutputService();
        PrintStream printStream = outputServices.getPrintStream();

        // printStream does not verify that the message was completely written.
        printStream.write(message, 0, message.length);
        // Flushed on every call so the bytes leave the print stream before control returns to
        // native code.
        printStream.flush();
        
        // Assumes that the entire message was written.
        return message.length;
    }
    
    /**
     * Flush output streams 
     * 
     * @return bool where true if the streams were flushed
     */
    public boolean flushOutputStream()
    {
        OutputService outputServices = runtimeServices.getOutputService();
        OutputStream outputStream = outputServices.getOutputStream();
        
        // A missing output stream has nothing to flush and counts as success.
        if (null == outputStream)
        {
            return true;
        }
        
        try
        {
            outputStream.flush();
            return true;
        }
        catch (Exception exception)
        {
            // Any failure while flushing becomes false for the native caller; nothing is thrown.
            return false;
        }
    }
}
