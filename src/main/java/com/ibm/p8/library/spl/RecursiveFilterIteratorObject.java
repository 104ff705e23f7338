/*
 * Backing object for RecursiveFilterIterator. It adds nothing and passes the runtime services and
 * script instance straight to FilterIteratorObject.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

public class RecursiveFilterIteratorObject extends FilterIteratorObject
{

	public RecursiveFilterIteratorObject(RuntimeServices runtimeServices, XAPIObject instantiatedObject)
	{
	    super(runtimeServices, instantiatedObject);
	}
}
