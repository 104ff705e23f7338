/*
 * Holds reflection data describing a class: its superclass, methods, constructors, fields,
 * constants and implemented interfaces, each kept in a field that a builder fills through chained
 * setters and readers get back through the XAPI getters. Setters store the passed array reference
 * as is, and getters hand back that same array, so the object shares its arrays with its callers.
 * Name lookups scan the stored arrays linearly, and the class refuses to be marked static.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MemberInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.ArrayList;

public class ClassInformationImpl extends MemberInformationImpl implements
		ClassInformation
{

	/**
	 * Stays null until setSuperClass is called; the array fields start empty so their getters
	 * return zero-length arrays rather than null before any setter runs.
	 */
	private XAPIClass superClass = null;
	private MethodInformation[] methods = new MethodInformation[0];
	private FieldInformation[] fields = new FieldInformation[0];
	private XAPIClass[] interfaces = new XAPIClass[0];
	private MethodInformation[] constructors = new MethodInformation[0];
	private FieldInformation[] constants = new FieldInformation[0];

	@Override
	public XAPIMethod[] getAllMethods()
	{
		// Methods come first, then constructors; e.g. 3 methods and 1 constructor give a 4-slot
		// array with the constructor at index 3. A new array is built on each call, unlike
		// getMethods, which returns the stored one.
		int numberMethods = methods.length + constructors.length;
		XAPIMethod[] allMethods = new XAPIMethod[numberMethods];
		System.arraycopy(methods, 0, allMethods, 0, methods.length);
		System.arraycopy(constructors, 0, allMethods, methods.length,
				constructors.length);
		return allMethods;
	}

	@Override
	public XAPIMethod[] getMethods()
	{
		// The cast through Object lets the compiler accept the array conversion; at run time the
		// stored array must still be an XAPIMethod[] or an array of a subtype, otherwise a
		// ClassCastException is thrown.
		return (XAPIMethod[]) (Object) methods;
	}

	@Override
	public ClassInformation setMethods(MethodInformation[] methods)
	{
		this.methods = methods;
		return this;
	}

	@Override
	public MethodInformation createMethodInformation()
	{
		return new MethodInformationImpl();
	}

	@Override
	public XAPIClass getSuperClass()
	{
		return superClass;
	}

	@Override
	public ClassInformation setSuperClass(XAPIClass superClass)
	{
		this.superClass = superClass;
		return this;
	}

	@Override
	public MemberInformation setStatic(boolean staticMember)
	{
		// Only true is refused, with an InvalidArgument XAPIException; false is passed on to the
		// inherited setter.
		if (staticMember)
		{
			throw new XAPIException(
					XAPIExceptionCode.InvalidArgument,
					"Classes cannot be marked as static!");
		}
		super.setStatic(staticMember);
		return this;
	}

	@Override
	public XAPIField[] getFields()
	{
		return (XAPIField[]) (Object) fields;
	}

	@Override
	public ClassInformation setFields(FieldInformation[] fields)
	{
		this.fields = fields;
		return this;
	}

	@Override
	public FieldInformation createFieldInformation()
	{
		return new FieldInformationImpl();
	}

	@Override
	public XAPIClass[] getImplementedInterfaces()
	{
		return interfaces;
	}

	@Override
	public ClassInformation setImplementedInterfaces(XAPIClass[] interfaces)
	{
		this.interfaces = interfaces;
		return this;
	}

	@Override
	public XAPIMethod[] getConstructors()
	{
		return (XAPIMethod[]) (Object) constructors;
	}

	@Override
	public ClassInformation setConstructors(MethodInformation[] constructors)
	{
		this.constructors = constructors;
		return this;
	}

	@Override
	public XAPIField[] getConstants()
	{
		return (XAPIField[]) (Object) constants;
	}

	@Override
	public ClassInformation setConstants(FieldInformation[] constants)
	{
		this.constants = constants;
		return this;
	}

	@Override
	public XAPIMethod[] getMethodsByName(String methodName)
	{
		ArrayList<MethodInformation> methodList = new ArrayList<MethodInformation>();
		for (MethodInformation method : this.methods)
		{
			// Exact, case-sensitive match by String.equals; constructors are not searched, and no
			// match yields an empty array.
			if (method.getName().equals(methodName))
			{
				methodList.add(method);
			}
		}
		return methodList.toArray(new XAPIMethod[0]);
	}

	@Override
	public XAPIMethod[] getMethodsByName(String methodName,
			XAPIInvocationMagic usemagic)
	{
		// The result is the same as the one-argument lookup whatever magic setting is passed.
		return getMethodsByName(methodName);
	}

	@Override
	public XAPIField[] getFieldsByName(String fieldName)
	{
		ArrayList<FieldInformation> fieldList = new ArrayList<FieldInformation>();
		for (FieldInformation field : this.fields)
		{
			// Same exact match as the method lookup; constants are held separately and are not
			// searched here.
			if (field.getName().equals(fieldName))
			{
				fieldList.add(field);
			}
		}
		return fieldList.toArray(new XAPIField[0]);
	}

	@Override
	public XAPIClassCallbacks getClassCallbacks()
	{
		return null;
	}

	@Override
	public void setClassCallbacks(XAPIClassCallbacks callbacks)
	{

	}

	@Override
	public Object getXAPICToken()
	{
		return null;
	}

	@Override
	public void setXAPICToken(Object xapicToken)
	{

	}

}
