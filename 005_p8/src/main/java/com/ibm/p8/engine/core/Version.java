/*
 * Supplies fixed build, revision and PHP/Zend version strings through static getters on a class
 * that cannot be instantiated.
 */
package com.ibm.p8.engine.core;

public class Version {

	private static final String VERSION 		= "$Revision: 20232 $";
	
	private static final String BUILD			= "phpbuild.20100908-1024";
	
	private static final String PHP_VERSION 	= "5.2.3-p8";
	private static final String ZEND_VERSION 	= "2.2.0-p8";


	private Version() {
	}
	
	public static String getBuildId() {
		return BUILD;
	}
	
	/**
	 * Returns the whole revision string, dollar markers and label included, not a bare number.
	 */
	public static String getVersionNumber() {
		return VERSION;
	}
	
	public static String getPHPVersion() {
		return PHP_VERSION;
	}
	
	public static String getZendVersion() {
		return ZEND_VERSION;
	}
	
}
