package com.ibm.p8.utilities.log;

/**
 * version and buildid 
 */

 
public class Version {
	private static String version = "$Revision: 8009 $";
	private static String build = "phpbuild.20100908-1024";
	
	// Not meant to be instantiated.
	private Version() { };

	/**
	 * The buildID is in the format of phpbuild.datestamp
	 * @return the build id
	 */	
	public static String getBuildId() { return build;	}

	/**
	 * Returns the whole revision keyword string, including its label and dollar signs, not a bare
	 * number.
	 */
	public static String getVersionNumber() { return version; }	
}
