/*
 * Exposes a runtime PHPClass through the XAPIClass reflection interface. Each accessor reads from
 * the wrapped class or its method map captured at construction. On every call it wraps PHPMethod
 * and PHPPropertyDescriptor objects in new XAPIMethodImpl and XAPIFieldImpl instances, while
 * related classes come from PHPClass.getXAPIClass. Nearly every method first asserts that the
 * caller is on the owning runtime's thread. Class callbacks are read and written on the class's
 * event handler only when that handler is an XAPIClassEventHandler.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPClassEventHandler;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPMethodMap;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * XAPI class implementation. The class should always be used from within the
 * correct pooled runtime
 */
public class XAPIClassImpl implements XAPIClass {

	private PHPClass runtimeClass;
	private RuntimeInterpreter runtimeInterpreter;
	private ThreadCheck threadCheck;
	/**
	 * This is the method map captured from the runtime class at construction. It is iterated by
	 * getAllMethods and getMethods and used by the explicit lookup in getMethodsByName.
	 */
	private PHPMethodMap methodMap;

	/**
	 * Create XAPIClassImpl
	 * 
	 * @param runtimeInterpreter
	 *            RuntimeInterpreter object
	 * @param runtimeClass
	 *            PHPClass object
	 */
	public XAPIClassImpl(RuntimeInterpreter runtimeInterpreter, PHPClass runtimeClass) {
		// The thread check comes from the interpreter passed in, so this wrapper belongs to that
		// runtime.
		this.threadCheck = runtimeInterpreter.getThreadCheck();
		this.runtimeClass = runtimeClass;
		this.runtimeInterpreter = runtimeInterpreter;
		this.methodMap = runtimeClass.getMethods();
	}

	public PHPClass getRuntimeClass() {
		return runtimeClass;
	}

	@Override
	public boolean getFinal() {
		// The assertion runs only when Java assertions are enabled; otherwise no thread check
		// takes place.
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		return runtimeClass.isFinal();
	}

	@Override
	public boolean getStatic() {
		// The result is a constant and does not depend on the runtime class.
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// TODO: Think a bit more about this
		return false;
	}

	@Override
	public XAPIVisibility getVisibility() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// TODO: Think a bit more about this
		return XAPIVisibility.Public;
	}

	/**
	 * Unlike the other accessors, this one performs no thread assertion.
	 */
	@Override
	public boolean isVisible() {
		// TODO: Think a bit more about this
		return true;
	}

	@Override
	public XAPIMethod[] getAllMethods() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		ArrayList<XAPIMethod> methods = new ArrayList<XAPIMethod>();
		// Every entry in the map is wrapped, constructors and destructors included, unlike
		// getMethods.
		for (PHPMethod method : methodMap) {
			methods.add(new XAPIMethodImpl(runtimeInterpreter, method));
		}
		return methods.toArray(new XAPIMethod[0]);
	}

	public XAPIMethod[] getMethods() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		ArrayList<XAPIMethod> methods = new ArrayList<XAPIMethod>();
		for (PHPMethod method : methodMap) {
			if (!method.isConstructor() && !method.isDestructor()) {
				methods.add(new XAPIMethodImpl(runtimeInterpreter, method));
			}
		}
		return methods.toArray(new XAPIMethod[0]);
	}

	@Override
	public String getName() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// The mixed-case form of the runtime name is returned.
		return runtimeClass.getName().mixedCase();
	}

	/**
	 * @return the fields from runtime class
	 */
	@Override
	public XAPIField[] getFields() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		ArrayList<XAPIField> fields = new ArrayList<XAPIField>();
		// Fields are wrapped afresh on each call, so two calls return distinct arrays and distinct
		// wrapper objects.
		for (PHPPropertyDescriptor field : runtimeClass.getAllPropertyDescriptors()) {
			fields.add(new XAPIFieldImpl(runtimeInterpreter, field));
		}
		return fields.toArray(new XAPIField[0]);
	}

	@Override
	public XAPIClass getSuperClass() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		PHPClass superClass = runtimeClass.getSuperClass();
		// A class without a superclass yields null rather than a wrapper.
		if (superClass == null) {
			return null;
		}
		return superClass.getXAPIClass(runtimeInterpreter);
	}

	@Override
	public XAPIMemberType getMemberType() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		PHPClass.PHPClassType classType = runtimeClass.getType();
		return TypeConvertor.getMemberType(classType);
	}

	@Override
	public XAPIClass[] getImplementedInterfaces() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		Map<String, PHPClass> interfaces = runtimeClass.getImplementedInterfaces();
		ArrayList<XAPIClass> returnValues = new ArrayList<XAPIClass>();
		// The order of the interfaces follows the iteration order of the map the runtime class
		// returns.
		for (PHPClass interfaceClass : interfaces.values()) {
			returnValues.add(interfaceClass.getXAPIClass(runtimeInterpreter));
		}
		return returnValues.toArray(new XAPIClass[0]);
	}

	@Override
	public XAPIMethod[] getConstructors() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// The runtime class offers at most one constructor, so the result holds zero or one
		// element.
		PHPMethod constructor = runtimeClass.getConstructorWithoutChecks();
		if (constructor == null) {
			return new XAPIMethod[0];
		}
		return new XAPIMethod[] { new XAPIMethodImpl(runtimeInterpreter, constructor) };
	}

	@Override
	public XAPIField[] getConstants() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		ArrayList<XAPIField> constants = new ArrayList<XAPIField>();
		for (PHPPropertyDescriptor constant : runtimeClass.getConstantDescriptors()) {
			constants.add(new XAPIFieldImpl(runtimeInterpreter, constant));
		}
		return constants.toArray(new XAPIField[0]);
	}

	@Override
	public String getDocComment() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		PHPValue returnValue = runtimeClass.getDocComment();
		// A doc comment whose value is not a string is reported as null.
		if (returnValue.getType() == PHPValue.Types.PHPTYPE_STRING) {
			return returnValue.getJavaString();
		}
		return null;
	}

	@Override
	public XAPIMethod[] getMethodsByName(String methodName) {
		return getMethodsByName(methodName, XAPIInvocationMagic.Explicit);
	}

	@Override
	public XAPIMethod[] getMethodsByName(String methodName, XAPIInvocationMagic useMagic) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		XAPIMethodImpl method = null;
		// Every mode yields zero or one method. The implicit modes delegate to ClassFacade, while
		// Explicit reads the method map directly and hides constructors and destructors, so asking
		// for a constructor by name returns an empty array.
		switch (useMagic) {
		case ImplicitStaticMethod:
			method = ClassFacade.getStaticMethod(runtimeInterpreter, runtimeClass, new NameString(
					methodName), false);
			break;
		case ImplicitInstanceMethod:
			method = ClassFacade.getInstanceMethod(runtimeInterpreter, runtimeClass, new NameString(
					methodName), false);
			break;
		case Explicit:
			PHPMethod checkMethod = methodMap.getWithoutChecks(new NameString(methodName));
			if (checkMethod != null && !checkMethod.isConstructor() && !checkMethod.isDestructor()) {
				method = new XAPIMethodImpl(runtimeInterpreter, checkMethod);
			}
			break;
		default:
			// An invocation-magic value outside the three handled cases throws rather than
			// returning an empty result.
			throw new XAPIException(XAPIExceptionCode.UnknownInvocationMagic, "Unknown invocation magic ["
					+ useMagic.toString() + "]");
		}
		if (method == null) {
			return new XAPIMethod[0];
		}
		return new XAPIMethod[] { method };
	}

	@Override
	public XAPIField[] getFieldsByName(String fieldName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		ArrayList<XAPIField> fields = new ArrayList<XAPIField>();
		// The name is encoded with the runtime's encoding so that it compares equal to descriptor
		// names. Every matching descriptor is returned, not just the first.
		ByteString byteStringFieldName = ByteString.createRuntimeEncoded(runtimeInterpreter, fieldName);
		for (PHPPropertyDescriptor field : runtimeClass.getAllPropertyDescriptors()) {
			if (field.getName().equals(byteStringFieldName)) {
				fields.add(new XAPIFieldImpl(runtimeInterpreter, field));
			}
		}
		return fields.toArray(new XAPIField[0]);
	}

	@Override
	public XAPIClassCallbacks getClassCallbacks() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		PHPClassEventHandler classEventHandler = runtimeClass.getEventHandler();
		// If the class has any other kind of handler, null is returned and the setter below does
		// nothing.
		if (classEventHandler instanceof XAPIClassEventHandler) {
			XAPIClassEventHandler xapicClassEventHandler = (XAPIClassEventHandler) classEventHandler;
			return xapicClassEventHandler.getClassCallbacks();
		}
		return null;
	}

	@Override
	public void setClassCallbacks(XAPIClassCallbacks callbacks) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		PHPClassEventHandler classEventHandler = runtimeClass.getEventHandler();
		if (classEventHandler instanceof XAPIClassEventHandler) {
			XAPIClassEventHandler xapicClassEventHandler = (XAPIClassEventHandler) classEventHandler;
			xapicClassEventHandler.setClassCallbacks(callbacks);
		}
	}

	@Override
	public Object getXAPICToken() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// The token is an opaque object held on the runtime class and returned exactly as it was
		// stored.
		return runtimeClass.getXAPICToken();
	}

	@Override
	public void setXAPICToken(Object xapicToken) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		runtimeClass.setXAPICToken(xapicToken);
	}

}
