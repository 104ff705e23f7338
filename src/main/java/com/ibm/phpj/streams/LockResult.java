package com.ibm.phpj.streams;

/**
 * The outcome of a lock request. WouldHaveBlocked is given only to a non-blocking request.
 */
public enum LockResult {
	Success, Failure, WouldHaveBlocked
}
