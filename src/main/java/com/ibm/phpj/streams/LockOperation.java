package com.ibm.phpj.streams;

/**
 * The operations of flock on a stream.
 */
public enum LockOperation {
	SharedLock, ExclusiveLock, Unlock
}
