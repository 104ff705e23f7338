package com.ibm.phpj.xapi;

import java.util.logging.Logger;

/**
 * The LoggingService is used to provide debugging or trace information while running.
 *
 */
public interface LoggingService {
	
	/**
	 * Return the Java logger instance associated with the service.
	 * (Each request gets a logger instance appropriate for that request.)
	 * 
	 * @return Logger logger instance
	 */
	public Logger getLogger();
}
