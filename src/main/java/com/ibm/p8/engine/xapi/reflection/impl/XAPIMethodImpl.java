/*
 * Wraps an engine PHPMethod for the XAPI reflection interface, reading name, modifiers,
 * visibility, doc comment and argument details from it and converting them into XAPI types. A
 * method may carry an implicit call type and the name used for that implicit call; the
 * constructors set these and the getters return them unchanged. A java.lang.reflect.Method can
 * also be attached afterwards through the setter; it starts null and is only stored and returned
 * here.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements the XAPIMethod interface.
 * 
 * 
 */
public final class XAPIMethodImpl implements XAPIMethod {

	/**
	 * The actual method.
	 */
	private PHPMethod method;
	/**
	 * NotImplicit unless the four-argument constructor supplies another type.
	 */
	private InvocableStackEntry.ImplicitCallType implicitCallType;
	/**
	 * Stays null with the two-argument constructor, and is required to be non-null whenever the
	 * call type is implicit.
	 */
	private NameString implicitName;
	private RuntimeInterpreter runtimeinterpreter;
	/**
	 * Null until setMethodImplementation is called; this class never reads it itself.
	 */
	private Method implementation = null;

	public Method getMethodImplementation() {
		return implementation;
	}

	public void setMethodImplementation(Method method) {
		implementation = method;
	}

	/**
	 * Constructor for a method that is not called implicitly.
	 */
	public XAPIMethodImpl(RuntimeInterpreter runtime, PHPMethod inMethod) {
		assert inMethod != null : "null method";
		this.runtimeinterpreter = runtime;
		this.method = inMethod;
		implicitCallType = InvocableStackEntry.ImplicitCallType.NotImplicit;
	}

	/**
	 * Constructor
	 */
	public XAPIMethodImpl(RuntimeInterpreter runtime, PHPMethod inMethod,
			InvocableStackEntry.ImplicitCallType inImplicitCallType,
			NameString name) {
		assert inMethod != null : "null method";
		assert inImplicitCallType != null : "null call type";
		// The name may be null only when the call type is NotImplicit; like the other checks here,
		// this runs only with assertions enabled.
		assert inImplicitCallType == InvocableStackEntry.ImplicitCallType.NotImplicit
				|| name != null : "name cannpot be null for implicit call type";
		this.runtimeinterpreter = runtime;
		this.method = inMethod;
		this.implicitCallType = inImplicitCallType;
		this.implicitName = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getName()
	 */
	public String getName() {
		return this.method.getName().mixedCase();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getAllowsStaticCalls()
	 */
	public boolean getAllowsStaticCalls() {
		// Inverts the engine flag, so a method that forbids static calls reports false here.
		return !this.method.forbidStaticCalls();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getMemberType()
	 */
	public XAPIMemberType getMemberType() {
		// Abstract methods report Abstract; every other method reports Concrete.
		if (method.isAbstract()) {
			return XAPIMemberType.Abstract;
		}
		return XAPIMemberType.Concrete;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getFinal()
	 */
	public boolean getFinal() {
		return this.method.isFinal();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getVisibility()
	 */
	public XAPIVisibility getVisibility() {
		return TypeConvertor.getVisibility(this.method.getVisibility());
	}

	/**
	 * Is this method visible in the current scope?
	 * 
	 */
	@Override
	public boolean isVisible() {
		return method.isVisible(runtimeinterpreter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIMethod#getStatic()
	 */
	public boolean getStatic() {
		return this.method.isStatic();
	}

	/**
	 * Get the arguments to this method.
	 * 
	 */
	@Override
	public ArgumentInformation[] getArguments() {
		Invocable invocableMethod = method.getMethodBody();
		// Get the arg list
		Parameter[] reflectionList = invocableMethod
				.getReflectionParameterInfo();
		ArrayList<ArgumentInformation> arguments = new ArrayList<ArgumentInformation>();

		// Parameters are processed by position, and the same index selects the default value, pass
		// semantics and hint class name from the method body. The output order therefore matches
		// the declaration order, and an empty parameter list yields an empty array.
		for (int index = 0; index < reflectionList.length; index++) {
			Parameter reflectionInfo = reflectionList[index];
			ArgumentInformation argumentDetails = new ArgumentInformationImpl();
			PHPValue defaultValue = invocableMethod.createDefaultValue(
					runtimeinterpreter, index);
			// Need to convert the values.
			XAPIValueType argumentType = TypeConvertor
					.getArgumentType(defaultValue);
			XAPIPassSemantics passSemantics = invocableMethod
					.getParameterPassSemantics(index);
			argumentDetails.setPassSemantics(passSemantics);
			argumentDetails
					.setHintClassName(invocableMethod.getHintClassName(index));
			argumentDetails.setName(reflectionInfo.getByteName().getJavaString(
					runtimeinterpreter));
			argumentDetails.setArgumentType(argumentType);
			// The default is first converted from a PHPValue to a Java object, then unwrapped with
			// both flags set before it is stored.
			Object nativeValue = TypeConvertor.convertToNativeType(defaultValue);
			nativeValue = TypeConvertor.unwrapNativeValue(nativeValue, true,
					true);
			argumentDetails.setDefaultValue(nativeValue);
			arguments.add(argumentDetails);
		}
		return arguments.toArray(new ArgumentInformation[] {});
	}

	/**
	 * Get any doc comment.
	 * 
	 */
	@Override
	public String getDocComment() {
		PHPValue returnValue = method.getMethodBody().getDocComment();
		// Non-string doc comment values give null, the same rule XAPIFieldImpl applies.
		if (returnValue.getType() == PHPValue.Types.PHPTYPE_STRING) {
			return returnValue.getJavaString();
		}
		return null;
	}

	@Override
	public Object getXAPICToken() {
		return this.method.getXAPICToken();
	}

	public PHPMethod getMethod() {
		return this.method;
	}

	public InvocableStackEntry.ImplicitCallType getImplicitCallType() {
		return implicitCallType;
	}

	public NameString getImplicitName() {
		return implicitName;
	}

}
