package com.ibm.p8.engine.bytecode;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Just a simple class to filter files to search for (jar files with a given prefix)
 * 
 */
class CacheClearFilter implements FilenameFilter {

	private String filter = "";

	public CacheClearFilter(String infilter) {
		filter = infilter;
	}

	/**
	 * A name matches only if it starts with the prefix and ends in "jar"; no dot is required. An
	 * empty prefix matches every such name.
	 */
	public boolean accept(File dir, String name) {
		return (name.startsWith(filter) && name.endsWith("jar"));
	}
}
