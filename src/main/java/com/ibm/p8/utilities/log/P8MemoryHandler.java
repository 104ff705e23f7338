package com.ibm.p8.utilities.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This is a Handler that buffers requests in a circular
 * buffer in memory.
 * 
 */
public class P8MemoryHandler extends Handler implements NoFormatOnFly {

    private static final int DEFAULT_BUFFER_SIZE = 10000;
    
    private LogRecord[] logBuffer;
    private int nextFree;
    private boolean wrapped = false;
    private Handler targetHandler;
    private Level pushLevel;
    private boolean traceToFile = false;
    private int size;
    
    /**
     * Create a <tt>P8MemoryHandler</tt>.
     * <P>
     * The <tt>P8MemoryHandler</tt> is initialized with the specified
     * target handler, buffer size and push level.  The target handler 
     * is used to format and publish log records
     * when requested.
     * 
     */
    public P8MemoryHandler(Handler target, int size, Level pushLevel){
        assert target != null;
        assert size > 0;
        targetHandler = target;
        if (size <= 0) {
            size = DEFAULT_BUFFER_SIZE;
        }
        this.size = size;
        logBuffer = new LogRecord[size];
        nextFree = 0;
        wrapped  = false;
        this.pushLevel = pushLevel;
    }
    
    
    
    public synchronized void setPushLevel(Level pushLevel) {
        this.pushLevel = pushLevel;
        if (pushLevel == Level.OFF) {
            logBuffer = null;
            nextFree = 0;
            wrapped  = false;
        }
        else if (logBuffer == null) {
            logBuffer = new LogRecord[size];
            nextFree = 0;
            wrapped  = false;
        }
    }
    
    public Level getPushLevel() {
        return pushLevel;
    }

    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    public synchronized void publish(LogRecord record) {
        assert record != null;
        if (record != null) {
            Level level = record.getLevel();
            if (isLoggable(record) && pushLevel != Level.OFF) {
                if (!traceToFile) {
                    logBuffer[nextFree] = record;
                    wrapped = wrapped ? wrapped : (nextFree == logBuffer.length-1);
                    nextFree = (nextFree + 1) % logBuffer.length;
                    if (level.intValue() >= pushLevel.intValue()) {
                        publishToTarget();
                    }
                }
                else if (targetHandler != null){
                    targetHandler.publish(record);
                }
            }
            // Let the log manager take a system dump for this level,
            // whether or not the record was buffered
            P8LogManager._instance.systemDump(level);
        }
    }

    public synchronized void publishToTarget() {
        if (nextFree == 0 && !wrapped) {
            return;
        }
        // If the buffer has wrapped we need to publish the older
        // part of the buffer first
        if (wrapped){
            for (int i = nextFree; i < logBuffer.length; i++) {
                targetHandler.publish(logBuffer[i]);
            }
        }
        for (int i = 0; i < nextFree; i++) {
            targetHandler.publish(logBuffer[i]);
        }
        nextFree =0;
        wrapped = false;
        targetHandler.flush();
    }
    
    /**
     * 
     * @return Returns if tracing to file
     */
    
    public boolean isTraceToFile() {
        return traceToFile;
    }
    
    /**
     * Set tracing to file
     * @param traceToFile
     */
    public void setTraceToFile(boolean traceToFile) {
        this.traceToFile = traceToFile;
        if (traceToFile) {
            publishToTarget();
        }
    }



    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */

    public void close() {
        targetHandler.close();
    }

    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#flush()
     */

    public void flush() {
        targetHandler.flush();
    }


    /**
     * Get the target Handler.
     */

    public Handler getTargetHandler() {
        return targetHandler;
    }
    
    /**
     * Set the target Handler.
     * @param target
     */
    
    public void setTargetHandler(Handler target) {
        targetHandler = target;
    }
}
