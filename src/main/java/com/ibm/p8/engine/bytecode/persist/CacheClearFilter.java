package com.ibm.p8.engine.bytecode.persist;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Internal filter implementation: accepts jar files whose name
 * starts with the given prefix.
 */
class CacheClearFilter implements FilenameFilter {

	private String filter = "";

	public CacheClearFilter(String infilter)
	{
		filter = infilter;
	}

    public boolean accept(File dir, String name)
    {
       // The suffix check has no dot, so any name ending in "jar" passes; an empty prefix matches
       // all such names.
       return name.startsWith(filter) && name.endsWith("jar");
    }
}
