package com.ibm.phpj.xapi;

import java.util.Locale;

/**
 * Holds the global decimal separator and collation string; getLocale maps a collation string to a
 * Locale.
 */
public interface LocaleService {
	
	/**
	 * Sets the global decimal separator
	 */
	public void setDecimalSeparator(char ch);
	
	/**
	 * Returns the current global decimal separator
	 */
	public char getDecimalSeparator();
	
	/**
	 * Set the global collation string 
	 */
	public void setCollate(String collate);
	
	/**
	 * Get the global collation string
	 */
	public String getCollate();
	
	/**
	 * Returns a locale appropriate for the specified collation string
	 */
	public Locale getLocale(String collate);

}
