package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.xapi.LoggingService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.logging.Logger;

/**
 * This class provides the implementation for the Logging Service
 */
public final class LoggingServiceImpl implements LoggingService
{
	/**
	 * Constructor 
	 * 
	 * @param runtimeServices not used
	 * @param runtime not used
	 */
	public LoggingServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtime) {
	}

	/**
	 * Returns the shared XAPI component logger, the same one the other XAPI services log to; this
	 * instance holds no state.
	 */
	public Logger getLogger()
	{
		return P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	}
}
