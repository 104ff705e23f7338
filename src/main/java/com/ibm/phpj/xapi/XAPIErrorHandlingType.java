package com.ibm.phpj.xapi;

/**
 * How raised errors are handled: reported as usual, thrown as exceptions, or suppressed.
 */
public enum XAPIErrorHandlingType {
	Normal, Throw, Suppress
}
