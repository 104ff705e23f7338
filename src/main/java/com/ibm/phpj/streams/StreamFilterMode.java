/*
 * Selects whether a filter applies to a stream's read chain, its write chain or both.
 */
package com.ibm.phpj.streams;

public enum StreamFilterMode {

	STREAM_FILTER_READ, STREAM_FILTER_WRITE, STREAM_FILTER_ALL;
}
