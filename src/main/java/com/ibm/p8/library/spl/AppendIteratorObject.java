package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

public class AppendIteratorObject extends IteratorIteratorObject {
	
	private XAPIObject appendIterator;
	private boolean constructed = false;
	
	public AppendIteratorObject(RuntimeServices services, XAPIObject obj) {
		super(services);
	}

	public void construct(RuntimeServices services) {
		// A second call raises BadMethodCallException because the flag is already set.
		if (constructed) {
			iterator_exception(
					new Object[] { "AppendIterator::getIterator() must be called exactly once per instance", 0 },
					services, "BadMethodCallException");
		}
		this.constructed	= true;
	}
	
	//	Sets the iterator to the next one if it exists
	public boolean nextIterator() {
		// Takes the holder's current entry only while the holder is valid, and rewinds it so
		// iteration starts at that iterator's first element.
		if((Boolean)this.call("valid", appendIterator, null)) {
			setIterator((XAPIObject)this.call("current", appendIterator, null));
			super.rewind();
			return true;
		}
		return false;
	}
	
	@Override
	public void next() {
		// Without an active inner iterator this does nothing. The current inner iterator only
		// advances while it is valid, and fetch then moves on to later iterators.
		if(getIterator() != null) {
			if(valid()) {
				super.next();
			}
			fetch();
		}
	}
	
	public void fetch() {
		// Steps the holder past empty or exhausted iterators until one is valid. If the holder
		// runs out, it returns without fetching.
		while(!valid()) {
			//	calling next on outer iterator
			this.voidcall("next", appendIterator, null);
			//	no more iterators
			if(!nextIterator()) {
				return;
			}
		}
		super.fetch(false);
	}
	
	//	This checks to see to make sure that construct was in fact called on this object and throws
	//	a BadMethodCallException otherwise.
	public void checkConstructed(RuntimeServices services) {
		if(!constructed) {
			iterator_exception(
					new Object[] { "Classes derived from AppendIterator must call AppendIterator::__construct()", 0 },
					services, "BadMethodCallException");
		}
	}
	
	// Getters and Setters
	
	public XAPIObject getAppendIterator() {
		return appendIterator;
	}

	//	Replaces the outer iterator holding the appended iterators; the method cache is cleared first.
	public void setAppendIterator(XAPIObject itr) {
		methodcache.clear();
		this.appendIterator = itr;
	}
}
