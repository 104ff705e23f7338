/*
 * Exposes one runtime property descriptor through the XAPIField reflection interface, answering
 * each query by reading the wrapped descriptor and converting the result into XAPI types. The
 * interpreter is kept for its thread check and for judging visibility against the current scope.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * The implementation class for the XAPIField
 */
public class XAPIFieldImpl implements XAPIField {
	
	/**
	 * Checks that callers use the owning thread and runtime; because each check sits inside an
	 * assert statement, it only runs when Java assertions are enabled.
	 */
	private ThreadCheck threadCheck;
	// The runtime property this field describes.
	private PHPPropertyDescriptor runtimeProperty;
	/**
	 * Passed to the descriptor's visibility test so visibility is judged from the interpreter's
	 * current scope, not from a fixed value.
	 */
	private RuntimeInterpreter runtimeInterpreter;
	
	/**
	 * Constructor
	 */
	public XAPIFieldImpl(RuntimeInterpreter interpreter, PHPPropertyDescriptor runtimeProperty) {
		this.threadCheck= interpreter.getThreadCheck();
		this.runtimeProperty = runtimeProperty;
		this.runtimeInterpreter = interpreter;
	}
	
	public PHPPropertyDescriptor getRuntimeProperty() {
		return this.runtimeProperty;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIField#getName()
	 */
	@Override
	public String getName() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.runtimeProperty.getName().getJavaString();
	}

	public boolean getFinal() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	    return this.runtimeProperty.isFinal();
    }

	public XAPIVisibility getVisibility() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	    // The engine's visibility value is translated by TypeConvertor into the XAPI enum rather
	    // than returned directly.
	    return TypeConvertor.getVisibility(this.runtimeProperty.getVisibility());
    }

	@Override
	public boolean isVisible() {
		return this.runtimeProperty.isVisible(this.runtimeInterpreter);
	}

	public boolean getStatic() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	    return this.runtimeProperty.isStatic();
    }

    public XAPIValue getDefaultValue() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
    	PHPValue defaultValue = this.runtimeProperty.getDefaultValue();
    	// Each call wraps the descriptor's default in a new XAPIValueImpl.
    	return new XAPIValueImpl(defaultValue);
    }

	public XAPIMemberType getMemberType() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	    // Fields report Concrete in every case; no abstract check is made.
	    return XAPIMemberType.Concrete;
    }

	public String getDocComment() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		PHPValue returnValue = this.runtimeProperty.getDocComment();
		// A doc comment value of any non-string type yields null instead of a converted string.
		if (returnValue.getType() == PHPValue.Types.PHPTYPE_STRING) {
			return returnValue.getJavaString();
		}
		return null;
    }
}
