/*
 * Backing state for FilterIterator: after each rewind or next, it skips inner elements until
 * accept, called on the wrapping PHP object, returns true or the inner iterator runs out.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

public class FilterIteratorObject extends IteratorIteratorObject
{
	
	private XAPIObject instantiatedObject;

	public FilterIteratorObject(RuntimeServices runtimeServices, XAPIObject instantiatedObject) {
		super(runtimeServices);
		this.instantiatedObject = instantiatedObject;
	}
	
	public void fetch () {
		
		while (super.fetch(true)) {
			
			if ((Boolean)call("accept", this.instantiatedObject, null)) {

				return;
				
			}
			// Moves the inner iterator past a rejected element before the loop checks again.
			voidcall("next", getIterator(), null);
			
		}

	}
	
	@Override
	public void next () {
		
		super.next();
		fetch();
		
	}
	
	@Override
	public void rewind () {
		
		super.rewind();
		fetch();
		
	}
	
}
