package com.ibm.p8.sapi.cics;

/**
 * Version string of this PHP SAPI.
 */
public class Version {

	private static String version = "CA1S 1.1-20090209-1601";
			
	private Version() {
		
	}
	
	/**
	 * Returns the fixed string stored in $_SERVER['SAPI_VERSION'].
	 */
	public static String getVersion() {
		return version;
	}
	
	
}
