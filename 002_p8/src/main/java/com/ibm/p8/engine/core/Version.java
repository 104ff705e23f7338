/*
 * Holds the engine's build id, version number, PHP version and Zend version as string constants
 * returned by static getters.
 */
package com.ibm.p8.engine.core;

public class Version {

	/**
	 * Private, so the class is never instantiated from outside.
	 */
	private Version(){
		
	}
	
	public static String getBuildId(){
		return BUILD;
	}
	
	public static String getVersionNumber(){
		return VERSION;
	}
	
	public static String getPHPVersion(){
		return PHP_VERSION;
	}
	
	public static String getZendVersion(){
		return ZEND_VERSION;
	}
	
	private static final String VERSION = "$Revision: 20232 $";
	private static final String BUILD = "p8-linux-ia32-20080806102308";
	private static final String PHP_VERSION = "5.2.3-p8";
	private static final String ZEND_VERSION = "2.2.0-p8";
}
