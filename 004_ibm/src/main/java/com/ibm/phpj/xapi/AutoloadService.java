package com.ibm.phpj.xapi;

import java.util.ArrayList;

/**
 * Service handling support for autoloading of classes
 */
public interface AutoloadService 
{
	boolean setAutoloadFunc(Object function);
	/**
	 * Returns a raw ArrayList, so the element types are not checked at compile time.
	 */
	ArrayList getAutoloadFunc();
	boolean removeAutoloadFunc(Object function);
	boolean isAutoloadSet();

	boolean include(String className);
}
