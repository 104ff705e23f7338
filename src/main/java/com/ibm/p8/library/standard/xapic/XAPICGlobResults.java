package com.ibm.p8.library.standard.xapic;

import java.util.ArrayList;

/**
 * Collects the paths that the native glob finds. Native code calls addResult once for each match,
 * in the order glob returns them.
 */
public class XAPICGlobResults {

	private final ArrayList<String> results = new ArrayList<String>();

	/**
	 * Called from native code with a path in the file system encoding.
	 */
	public void addResult(byte[] path) {
		results.add(XAPICLibrary.decodeFromFileSystem(path));
	}

	/**
	 * The matches in the order they were added; empty when glob found nothing.
	 */
	public ArrayList<String> getResults() {
		return results;
	}
}
