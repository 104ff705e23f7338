package com.ibm.phpj.streams;

/**
 * Where a seek offset counts from: SEEK_SET, SEEK_CUR and SEEK_END.
 */
public enum SeekPosition {
	Set, Current, End
}
