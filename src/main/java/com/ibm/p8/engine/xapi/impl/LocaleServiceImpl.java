/*
 * Holds locale settings for the XAPI layer: a decimal separator, a collation name, and a Locale
 * derived from a collation string. All three are static, so every instance shares them; each
 * instance keeps only its interpreter and thread check. The derived Locale is cached until
 * setCollate changes the collation, and both setCollate and getLocale hold the class lock while
 * they change or fill that cache.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.LocaleService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.Locale;
import java.util.logging.Logger;

public class LocaleServiceImpl implements LocaleService {

	private ThreadCheck threadCheck;
	private RuntimeInterpreter runtimeInterpreter;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Defaults to '.' and is shared by every instance.
	 */
	private static char decimalSeparator = '.';
	private static String lcCollate = "C"; // default for collation
	private static Locale locale;
	
	public LocaleServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtime)
	{
		threadCheck = runtime.getThreadCheck();
		runtimeInterpreter = runtime;
	}

	public char getDecimalSeparator() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {decimalSeparator};
			LOGGER.log(SAPILevel.DEBUG, "3120", objs);
		}
		// Writes the static field, so the new separator is visible to all instances.
		LocaleServiceImpl.decimalSeparator = decimalSeparator;
	}

	public String getCollate() {
		return LocaleServiceImpl.lcCollate;
	}

	// changing the collation discards the cached locale
	public synchronized void setCollate(String collate) {

		// The class lock makes the compare, the update and the cache clearing atomic across
		// instances.
		synchronized (LocaleServiceImpl.class) {
			if (!LocaleServiceImpl.lcCollate.equals(collate)) {
				LocaleServiceImpl.lcCollate = collate;
				LocaleServiceImpl.locale = null;
			}
		}
	}

	public synchronized Locale getLocale(String collate) {

		synchronized (LocaleServiceImpl.class) {
			// The locale is built only when the cache is empty; after that, the collate argument
			// is not consulted until setCollate clears the cache.
			if (LocaleServiceImpl.locale == null) {
				
				// "C" and "POSIX", in any letter case, map to the JVM's default locale.
				if (collate.equalsIgnoreCase("C") || collate.equalsIgnoreCase("POSIX")) {
					LocaleServiceImpl.locale = Locale.getDefault();
				}
				else
				{
					// Example: "de_DE.UTF-8@euro" is cut at the first '.' or '@' to "de_DE", then
					// split on '_' into ["de","DE"], giving Locale("de","DE"); "fr" gives
					// Locale("fr").
					String[] parts = collate.split("[.@]")[0].split("_");
					LocaleServiceImpl.locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
				}
			}
			return LocaleServiceImpl.locale;
		}
	}
	
	public RuntimeInterpreter getRuntimeInterpreter() {
		return this.runtimeInterpreter;
	}
}
