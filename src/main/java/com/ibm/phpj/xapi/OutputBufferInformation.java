package com.ibm.phpj.xapi;

/**
 * What ob_get_status and ob_list_handlers report about one user output buffer.
 */
public interface OutputBufferInformation {

	/**
	 * @return the name of the buffer's flush callback, or "default output handler" if it has none.
	 */
	String getCallbackName();

	long getChunkSize();

	/**
	 * @return the PHP_OUTPUT_HANDLER_* bits the buffer passes to its callback.
	 */
	int getStatus();

	boolean isPermanent();

	int getUnflushedBytes();
}
