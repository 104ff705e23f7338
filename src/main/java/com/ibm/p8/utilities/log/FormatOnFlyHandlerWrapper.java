package com.ibm.p8.utilities.log;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class is used to wrap another handler so that message identifiers which may be in a log message
 * are translated into human readable form on the fly
 * 
 * The wrapped handler can be accessed using getHandler()
 * 
 */
public class FormatOnFlyHandlerWrapper extends Handler{
	
	/* ResourceBundles containing trace and error messages */
	private static ResourceBundle traceBundle, stdErrorBundle;
	
	/* Lock used for initialisation of the message bundles */
	private static Object singleton = new Object();
	
	private static boolean bundlesLoaded = false;
	
	private Handler wrappedHandler;
	
	/**Constructor
	 * 
	 * All handler calls are re-directed to the wrapped handler, but published messages which consist of a
	 * message identifier are extended with the human readable message following the identifier.
	 * 
	 * @param handlerToWrap the concrete handler to wrap
	 * 
	 */
	public FormatOnFlyHandlerWrapper(Handler handlerToWrap)
	{
		// The bundles are static and shared by every wrapper, so they are loaded once under this
		// lock. The flag is set even when loading failed, so a failed load is not retried.
		synchronized(singleton){

			if(!bundlesLoaded){				
			/**
			 * We're using resource bundle here, because resource bundle already loads
			 * a file which associates the message id with the message string.
			 */
				loadDefaultBundles();
				
				bundlesLoaded = true;
			}
		}
		
		wrappedHandler = handlerToWrap;
	}
	
	/**
	 * Close the Handler and free all associated resources.
	 */
	public void close() throws SecurityException {
		wrappedHandler.close();
	}
	
	/**
	 * Flush any buffered messages. 
	 */
	public void flush() {
		wrappedHandler.flush();
	}
	
	/**
	 * Publish a LogRecord.  
	 * If the message of the record contains no space, it is looked up as an identifier within the message
	 * catalog (TraceMessages and ErrorMessages resource bundles) 
	 * 
	 * If found, the resource bundle entry is appended after the identifier.
	 */	
	public void publish(LogRecord record) {
		
		String msgKey = record.getMessage();
		if(msgKey == null || msgKey.indexOf(' ') != -1)
		{
			//the Message passed in is more than a simple ID. Nothing to worry about. 
		}
		else
		{
			String unformattedMessage = searchForMessage(msgKey);
			if(unformattedMessage != null)
			{
				StringBuilder sb = new StringBuilder();
				// The original message, not the truncated lookup key, is kept as the prefix:
				// "1001.2", found under "1001", becomes "1001.2:" followed by the bundle text.
				sb.append(msgKey).append(':').append(unformattedMessage);
				record.setMessage(sb.toString());
			}
			else
			{
				//We couldn't find the MSG ID in the resource bundles. Nothing to worry about.
				//No need to modify the message from it's original form.
			}
		} 
		// setMessage changed the shared record itself, so any handler receiving this record later
		// sees the expanded message.
		wrappedHandler.publish(record);
		
	}
	
	/**
	 * Return the character encoding for this Handler.
	 */
	public String getEncoding() {
		return wrappedHandler.getEncoding();
	}
	
	/**
	 * Retrieves  the ErrorManager for this Handler. 
	 */
	public ErrorManager getErrorManager() {
		return wrappedHandler.getErrorManager();
	}
	
	/**
	 * Get the Filter for this Handler. 
	 */
	public Filter getFilter() {
		return wrappedHandler.getFilter();
	}
	
	/**
	 * Return the Formatter for this  Handler. 
	 */
	public Formatter getFormatter() {
		return wrappedHandler.getFormatter();
	}

	/**
	 * Get the log Level that has been specified for this Handler. 
	 */
	public synchronized Level getLevel() {
		// This wrapper keeps no settings of its own; every getter and setter goes to the wrapped
		// handler.
		return wrappedHandler.getLevel();
	}
	
	/**
	 * Check if a LogRecord will be logged by this Handler. 
	 */
	public boolean isLoggable(LogRecord record) {
		return wrappedHandler.isLoggable(record);
	}
	
	/**
	 * Set the character encoding used by this Handler. 
	 */
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		wrappedHandler.setEncoding(encoding);
	}
	
	/**
	 * Sets the ErrorManager for this Handler. 
	 */
	public void setErrorManager(ErrorManager errorManager) {
		wrappedHandler.setErrorManager(errorManager);
	}
	
	/**
	 * Sets the Filter used by this Handler.
	 */
	public void setFilter(Filter newFilter) throws SecurityException {
		wrappedHandler.setFilter(newFilter);
	}
	/**
	 * Set a Formatter to be used to format output records from this Handler. 
	 */
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		wrappedHandler.setFormatter(newFormatter);
	}	

	/**
	 * Set the log level specifying which message levels will be logged by this Handler.  
	 */
	public synchronized void setLevel(Level newLevel) throws SecurityException {
		wrappedHandler.setLevel(newLevel);
	}
	
	/**
	 * Create a String representation for this Handler instance.  
	 */
	public String toString()
	{
		return wrappedHandler.toString();
	}
	
	/**
	 * Return the concrete handler which has been wrapped by this handler. 
	 * @return Returns the handler which has been wrapped.
	 */
	public Handler getHandler()
	{
		return wrappedHandler;		
	}
	
	private static void loadDefaultBundles()
	{
		try{
			
			traceBundle = ResourceBundle.getBundle("com.ibm.p8.utilities.log.TraceMessages");
			
			stdErrorBundle = ResourceBundle.getBundle("com.ibm.p8.engine.core.ErrorMessages");
		}
		catch(MissingResourceException mre)
		{
			mre.printStackTrace();
		}
	}
	
	private static String searchForMessage(String key)
	{		
		String msg = null;
		try
		{
			// This call only tests whether the key is numeric, and keys such as "1e3" or "NaN"
			// also pass. A numeric key loses its fractional part and is tried in the trace bundle
			// first.
			Double.parseDouble(key);
			
			int dotPos = key.indexOf('.');
			if(dotPos != -1)
			{
				key = key.substring(0,dotPos);
			}
			
			try
			{
				msg = traceBundle.getString(key);
			}
			catch(MissingResourceException mre)
			{
				msg = null; 
			}
		}
		catch(NumberFormatException nfe)
		{
			/** Non-numeric keys are only looked up in the error bundle **/
			nfe.getCause();
		}
		
		
		if(msg == null)
		{
			try
			{
				// Reached for non-numeric keys and for numeric keys absent from the trace bundle;
				// the latter are tried here with the fraction already removed.
				msg = stdErrorBundle.getString(key);
			}
			catch(MissingResourceException mre)
			{
				msg = null; 
			}
		} 
		// Returns null when the key is in neither bundle.
		return msg;
	}

}
