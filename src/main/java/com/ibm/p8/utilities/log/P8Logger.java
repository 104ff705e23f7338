/*
 * Makes each record carry the SAPIComponent its logger was created for. Every logging overload
 * builds a SAPIRecord for that component at the requested level, or FINER for entering and
 * exiting. It passes the record to the base Logger.log(LogRecord), so level filtering and handler
 * dispatch come from java.util.logging. P8LogManager creates one instance per component.
 */
package com.ibm.p8.utilities.log;

import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.logging.SAPIRecord;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/*
 * This logger tags every record it writes with its SAPIComponent.
 * 
 */
public class P8Logger extends Logger {

    private SAPIComponent component;

    /**
     * Package-private, so loggers are created only within this package, as by P8LogManager, rather
     * than through Logger.getLogger.
     */
    P8Logger(String name, String resourceBundleName, SAPIComponent component) {
	super(name, resourceBundleName);
	this.component = component;
    }

    /**
     * Logs a message together with the source file and line it came from.
     */
    public void log(Level level, String msg, Object[] params, String fileName, int lineNumber)
    {
	// Keeps the caller's source file and line number in the record.
	super.log(new SAPIRecord(component, level, msg, params, fileName, lineNumber));
    }

    /**
     * Overridden to check that only SAPIRecord objects are logged.
     * 
     */
    public void log(LogRecord record)
    {
	// These checks run only when assertions are enabled; the overloads here call super.log
	// directly and so skip them.
	assert (record != null);

	assert (record instanceof SAPIRecord);

	super.log(record);
    }

    public void entering(String sourceClass, String sourceMethod)
    {
	// Entry and exit records use FINER, so they appear only when this component's level is FINER
	// or finer.
	String data = "Entering " + sourceClass + ":" + sourceMethod;
	SAPIRecord p8rec = new SAPIRecord(component, SAPILevel.FINER, data);

	super.log(p8rec);
    }

    public void entering(String sourceClass, String sourceMethod, Object param)
    {
	String data = "Entering " + sourceClass + ":" + sourceMethod;
	data += " " + String.valueOf(param);
	SAPIRecord p8rec = new SAPIRecord(component, SAPILevel.FINER, data);
	super.log(p8rec);
    }

    public void entering(String sourceClass, String sourceMethod, Object[] params)
    {
	String data = "Entering " + sourceClass + ":" + sourceMethod;
	for (int i = 0; i < params.length; i++) {
	    data += " " + params[i].toString();

	}
	SAPIRecord p8rec = new SAPIRecord(component, SAPILevel.FINER, data);
	super.log(p8rec);
    }

    public void exiting(String sourceClass, String sourceMethod)
    {
	String data = "Exiting " + sourceClass + ":" + sourceMethod;
	SAPIRecord p8rec = new SAPIRecord(component, SAPILevel.FINER, data);
	super.log(p8rec);
    }

    public void exiting(String sourceClass, String sourceMethod, Object retval)
    {
	String data = "Exiting " + sourceClass + ":" + sourceMethod + " return " + retval.toString();
	SAPIRecord p8rec = new SAPIRecord(component, SAPILevel.FINER, data);
	super.log(p8rec);
    }

    public void log(Level logLevel, String msg)
    {
	SAPIRecord record = new SAPIRecord(component, logLevel, msg);
	super.log(record);
    }

    public void log(Level logLevel, String msg, Object param)
    {
	// A single parameter is wrapped as a one-element insert array.
	SAPIRecord record = new SAPIRecord(component, logLevel, msg, new Object[] { param });
	super.log(record);
    }

    public void log(Level logLevel, String msg, Object[] params)
    {
	SAPIRecord record = new SAPIRecord(component, logLevel, msg, params);
	super.log(record);
    }

    public void log(Level logLevel, String msg, Throwable thrown)
    {
	SAPIRecord record = new SAPIRecord(component, logLevel, msg);
	record.setThrown(thrown);
	super.log(record);
    }
    
    public void logUnhandledException(String msgKey,String debugStuff) {
		Object[] inserts = { debugStuff };
		// Logged at UNEXPECTED_EXCEPTION with the debug text as the only insert for the message
		// key.
		SAPIRecord rec = new SAPIRecord(component,
				SAPILevel.UNEXPECTED_EXCEPTION, msgKey, inserts);
		super.log(rec);
	}
	
	public void logUnhandledException(String msgKey,Throwable t) {
		// The throwable's stack trace becomes the debug text, so it goes out through the String
		// overload.
		String debugStuff = P8LogManager.convertToLogInsert(t);
		logUnhandledException(msgKey,debugStuff);
	}
	
}
