package com.ibm.phpj.streams;

/**
 * The kind of implementation behind a stream, as reported to native extensions.
 */
public enum StreamImplementationTypes {
	File, Socket, Memory, Userspace
}
