/*
 * Callback object the runtime consults for the PDOStatement class, holding the RuntimeServices it
 * was built with.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIClassCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Class callbacks for PDOStatement; reports that the class provides an
 * iterator.
 */
public final class PdoStatementClassCallbacks extends
		XAPIClassCallbacks2BaseImpl implements XAPIClassCallbacks2 {

	/**
	 * Assigned once in the constructor and never reassigned, since the field is final.
	 */
	public final RuntimeServices runtimeServices;

	public PdoStatementClassCallbacks(RuntimeServices runtimeServices) {
		this.runtimeServices = runtimeServices;
	}

    @Override
    public boolean providesIterator(XAPIClass runtimeClass) {
        // The result ignores runtimeClass, so any class using these callbacks is reported as
        // iterable.
        return true;
    }

    @Override
    public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
        return null;
    }

}
