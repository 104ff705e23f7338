package com.ibm.phpj.xapi;

/**
 * When a configuration update handler is called: at start-up (php.ini and overrides), at the start
 * or end of a request, while a script runs (ini_set), or at shutdown.
 */
public enum ConfigurationStage {
	Startup, RequestStart, Runtime, RequestEnd, Shutdown
}
