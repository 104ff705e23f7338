package com.ibm.phpj.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the trace loggers of the runtime, one per SAPIComponent, and the handlers they write to.
 */
public interface SAPILogManager {

	Logger getLogger(SAPIComponent comp);

	void setTraceLevel(Level level);

	Level getComponentTraceLevel(SAPIComponent comp);

	void setComponentTraceLevel(SAPIComponent comp, Level level);

	void setTraceToFile(boolean on);

	boolean isContinuousTraceToFile();

	void addHandler(Handler handler);

	void removeHandler(Handler handler);

	String getCurrentTraceFile();

	String getTraceFileAtLastSystemDump();
}
