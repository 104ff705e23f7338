/*
 * Provides the single handler set installed on reflection objects by onInstantiation. It overrides
 * only cloning, which raises Object.Uncloneable as E_ERROR with the object's class name as the
 * insert.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;

public class ReflectionObjectHandlers extends StandardObjectHandlersProxy {
	
	private static ReflectionObjectHandlers singleton = new ReflectionObjectHandlers();
	
    private ReflectionObjectHandlers() {
    }

    public static ReflectionObjectHandlers getHandlers() {
        return singleton;
    }

    @Override
    public PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject valueToClone) {
    	final Object[] inserts = new Object[]{valueToClone.castToObject().getPHPClass().getName()};
    	runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.Uncloneable", inserts);
    	// No copy is ever made; the raised error is the outcome, and null is returned.
    	return null;
    }

}
