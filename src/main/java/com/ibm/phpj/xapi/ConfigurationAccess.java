package com.ibm.phpj.xapi;

/**
 * Where a configuration property may be changed, as PHP's PHP_INI_* masks: USER (ini_set in a
 * script), SYSTEM (php.ini and the SAPI), PERDIR and SYSTEM together, or ALL.
 */
public enum ConfigurationAccess {

	USER(1, "USER"), SYSTEM(4, "SYSTEM"), SYSTEM_AND_PERDIR(6, "PERDIR,SYSTEM"), ALL(7, "ALL");

	/**
	 * The PHP_INI_* bit mask.
	 */
	private final int mask;

	/**
	 * The text ReflectionExtension shows for the access.
	 */
	private final String displayName;

	private ConfigurationAccess(int mask, String displayName) {
		this.mask = mask;
		this.displayName = displayName;
	}

	/**
	 * @return the PHP_INI_* mask value (native extensions pass these integers).
	 */
	public int getInt() {
		return mask;
	}

	/**
	 * A property with this access may be changed by a caller with callerAccess if the two masks
	 * share a bit.
	 */
	public boolean isUpdateAllowed(ConfigurationAccess callerAccess) {
		return (mask & callerAccess.mask) != 0;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
