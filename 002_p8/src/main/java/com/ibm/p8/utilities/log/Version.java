/*
 * Returns the logging package's build id and version number through static getters.
 */
package com.ibm.p8.utilities.log;

public class Version {

	/**
	 * Private constructor blocks outside instantiation.
	 */
	private Version(){
		
	}
	
	public static String getBuildId(){
		return build;
	}
	
	public static String getVersionNumber(){
		return version;
	}
	
	private static String version = "$Revision: 8009 $";
	private static String build = "p8-linux-ia32-20080806102308";
}
