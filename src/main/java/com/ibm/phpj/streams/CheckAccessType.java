package com.ibm.phpj.streams;

/**
 * The kinds of access a stream type can be asked to check for a URL.
 */
public enum CheckAccessType {
	Exists, Read, Write, Execute
}
