/*
 * Adapts an XAPIIterator to the engine's ObjectIterator so the engine can walk it, delegating each
 * step to the wrapped iterator. Returned keys and values are converted from Java objects into
 * PHPValues with TypeConvertor. The runtime argument is ignored except for reporting an error in
 * current.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.XAPIIterator;

/**
 * An implementation of the ObjectIterator delegating to the XAPIIterator 
 */
public final class XAPIObjectIterator extends ObjectIterator {
	/**
	 * Must be non-null; the constructor asserts this after storing it.
	 */
	private XAPIIterator iterator;

	public XAPIObjectIterator(XAPIIterator iterator) {
		this.iterator = iterator;
		assert (this.iterator != null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.core.object.ObjectIterator#valid(com.ibm.p8.engine.core.RuntimeInterpreter)
	 */
	@Override
	public boolean valid(RuntimeInterpreter runtime) {
		return iterator.valid();		// TODO: Runtime interpreter required?
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.core.object.ObjectIterator#key(com.ibm.p8.engine.core.RuntimeInterpreter)
	 */
	@Override
	public PHPValue key(RuntimeInterpreter runtime) {
		Object returnValue = iterator.key();
		// The raw key from the XAPI iterator is mapped to a runtime value before the engine sees
		// it.
		return TypeConvertor.convertToRuntimeType(returnValue);
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.core.object.ObjectIterator#current(com.ibm.p8.engine.core.RuntimeInterpreter, boolean)
	 */
	@Override
	public PHPValue current(RuntimeInterpreter runtime, boolean requireWritable) {
	    // A request for a writable element, as for a by-reference foreach, is not supported. It
	    // raises an E_ERROR and returns null without reading the wrapped iterator's current
	    // element.
	    if (requireWritable) {
	        runtime.raiseExecError(ErrorType.E_ERROR, null, "Foreach.IteratorCannotUseRef", null);
	        return null;
	    }
		Object returnValue = iterator.current();
		return TypeConvertor.convertToRuntimeType(returnValue);
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.core.object.ObjectIterator#next(com.ibm.p8.engine.core.RuntimeInterpreter)
	 */
	@Override
	public void next(RuntimeInterpreter runtime) {
		iterator.next();		// TODO: Runtime interpreter required?
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.core.object.ObjectIterator#rewind(com.ibm.p8.engine.core.RuntimeInterpreter)
	 */
	@Override
	public void rewind(RuntimeInterpreter runtime) {
		// Rewinding is left entirely to the XAPI iterator; no position state is held here.
		iterator.rewind();		// TODO: Runtime interpreter required?
	}
}
