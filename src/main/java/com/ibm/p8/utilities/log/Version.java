package com.ibm.p8.utilities.log;

/**
 * Class stores build ID and its version.
 */
public class Version {
	private static String version = "$Revision: 8009 $";
	private static String build = "phpbuild.20100908-1024";
	
	private Version() {	}
	
	public static String getBuildId() {
		return build;
	}
	
	public static String getVersionNumber() {
		return version;
	}
}
