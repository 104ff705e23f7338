/*
 * Backing state for InfiniteIterator; it reuses IteratorIteratorObject and sets its runtime
 * services again.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;

public class InfiniteIteratorObject extends IteratorIteratorObject
{
	
	public InfiniteIteratorObject(RuntimeServices runtimeServices) {
		
		super(runtimeServices);
		setRuntimeServices(runtimeServices);

	}

}
