package com.ibm.p8.sapi.cics;

/**
 * CICS Web SAPI exception for bad php config prefixes
 *
 */
public class BadPrefixException extends Exception  {

    /**
     * Kept fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 5363132115585580597L;

    /**
	 * Constructor
	 * @param message to be sent to the caller
	 */
	public BadPrefixException(String message) {
		super(message);
	}

}
