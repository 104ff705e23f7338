/*
 * Builds the PHP-visible statement objects that a PDO connection hands out. The class is either
 * the built-in PDOStatement or a user class taken from an ATTR_STATEMENT_CLASS array value. A
 * factory is built once by createDefaultFactory or createFactory, which fixes the class and the
 * optional constructor arguments. create is then called once per statement. It registers the
 * native statement as a resource, instantiates the class, fills queryString, attaches the native
 * object and only then runs any constructor.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

public class PdoStatementFactory {

	private RuntimeServices runtimeServices;
	private ResourceService resourceService;
	private ObjectClassService objectService;

	private PdoObject pdoObject;
	private XAPIClass statementClass;
	private XAPIArray constructorArgs;

	private PdoStatementFactory(RuntimeServices inRuntimeServices, PdoObject inPdoObject, XAPIClass inStatementClass, XAPIArray inConstructorArgs) {
		runtimeServices = inRuntimeServices;
		resourceService = inRuntimeServices.getResourceService();
		objectService = inRuntimeServices.getObjectClassService();

		pdoObject = inPdoObject;
		statementClass = inStatementClass;
		constructorArgs = inConstructorArgs;
	}

	/**
	 * Uses PDOStatement with null constructor arguments, so no user validation is done and any
	 * constructor found is called with null arguments.
	 */
	public static PdoStatementFactory createDefaultFactory(
			RuntimeServices inRuntimeServices, PdoObject inPdoObject)
	{
		return new PdoStatementFactory(inRuntimeServices, inPdoObject,
				inRuntimeServices.getObjectClassService().getXAPIClass("PDOStatement"), null);
	}

	/**
	 * Checks run in order: an array whose index 0 is a string naming a defined class, then
	 * derivation from PDOStatement, then a constructor that is absent or not public, then an
	 * optional array at index 1. Each failure first raises a general error on the PDO object and
	 * then throws a bare Exception, so callers must catch it.
	 */
	public static PdoStatementFactory createFactory(
			RuntimeServices inRuntimeServices, PdoObject inPdoObject,
			XAPIValue attrStatementClassValue) throws Exception
	{
		ErrorService errorService = inRuntimeServices.getErrorService();
		ObjectClassService objectService = inRuntimeServices.getObjectClassService();

		String classname = extractStatementClassname(inRuntimeServices, attrStatementClassValue);

		if (classname == null) {
			ErrorHandler.raiseGeneralError(inRuntimeServices, inPdoObject,
					errorService.getMessageFromBundle(null, "PDO.AttrStatementClassWrongFormat"));
			throw new Exception();
		}

		XAPIClass userStatementClass = objectService.getXAPIClass(classname);
		if (!objectService.isDerivedFrom(userStatementClass,
				objectService.getXAPIClass("PDOStatement"))) {

			ErrorHandler.raiseGeneralError(inRuntimeServices, inPdoObject,
					errorService.getMessageFromBundle(null, "PDO.AttrStatementClassNotDerived"));
			throw new Exception();
		}

		XAPIMethod constructor = objectService.getConstructor(userStatementClass);
		// Only a public constructor is rejected; a class with no constructor passes this check.
		if (constructor != null && constructor.getVisibility() == XAPIVisibility.Public) {
			ErrorHandler.raiseGeneralError(inRuntimeServices, inPdoObject,
					errorService.getMessageFromBundle(null, "PDO.AttrStatementClassPubConstr"));
			throw new Exception();
		}

		XAPIArray userConstructorArgs = extractStatementConstructorArgs(
				inRuntimeServices, inPdoObject, attrStatementClassValue, classname);

		return new PdoStatementFactory(inRuntimeServices, inPdoObject,
				userStatementClass, userConstructorArgs);
	}

	/**
	 * Returns null for a non-array value, a non-string first element or an undefined class, and
	 * createFactory reports all three with one message.
	 */
	private static String extractStatementClassname(
			RuntimeServices inRuntimeServices, XAPIValue attributeValue)
	{
		final int CLASSNAME_INDEX = 0;

		if (attributeValue.getValueType() != XAPIValueType.Array)
			return null;

		XAPIArray argArray = attributeValue.getArray();

		XAPIValue classnameValue = (XAPIValue)argArray.get2(
				CLASSNAME_INDEX, true, XAPIValueType.Value);

		if (classnameValue.getValueType() != XAPIValueType.String)
			return null;

		String classname = classnameValue.getString().getString();
		if (!inRuntimeServices.getObjectClassService().isClassDefined(classname, true))
			return null;

		return classname;
	}

	private static XAPIArray extractStatementConstructorArgs(
			RuntimeServices inRuntimeServices,
			PdoObject inPdoObject,
			XAPIValue attributeValue,
			String classname) throws Exception
	{
		final int CONSTRUCTOR_ARGS_INDEX = 1;

		// This holds because createFactory calls extractStatementClassname first, and that returns
		// null for non-array values before this point is reached.
		assert attributeValue.getValueType() == XAPIValueType.Array : "ATTR_STATEMENT_CLASS value not an array";
		XAPIArray argArray = attributeValue.getArray();
		XAPIValue constructorArgs = (XAPIValue)argArray.get2(CONSTRUCTOR_ARGS_INDEX, false, XAPIValueType.Value);

		// A missing index 1 just means no constructor arguments; an index 1 that is present but
		// not an array is an error.
		if (constructorArgs == null) {
			return null;
		}

		if (constructorArgs.getValueType() != XAPIValueType.Array)
		{
			ErrorHandler.raiseGeneralError(inRuntimeServices, inPdoObject,
					inRuntimeServices.getErrorService().getMessageFromBundle(null, "PDO.AttrStatementClassWrongConstrFormat"));
			throw new Exception();
		}

		return constructorArgs.getArray();
	}

	public XAPIObject create(PdoStatementObject nativeObject, String queryString)
	{
		ResourceType resourceType = resourceService.getResourceType("PDOStatement");
		resourceType.createResource(null, false, nativeObject, null);

		// With arguments but no constructor, two errors are raised yet creation goes on;
		// callConstructor later returns early, so the arguments go unused.
		if (constructorArgs != null && objectService.getConstructor(statementClass) == null)
		{
			ErrorHandler.raiseGeneralError(runtimeServices, pdoObject,
					runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.StatementWithoutConstructor"));
			ErrorHandler.raiseGeneralError(runtimeServices, pdoObject,
					runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.FailedToInstantiateStatement"));
		}

		XAPIObject statementObject = objectService.createObject(statementClass);
		XAPIValue fieldValue = runtimeServices.getVariableService().createValue();
		fieldValue.setString(queryString);
		// Takes the first field named queryString. Derived classes inherit it from PDOStatement,
		// which createFactory requires.
		XAPIField queryStringField = statementClass.getFieldsByName("queryString")[0];
		objectService.setFieldValue(queryStringField, statementObject, fieldValue);

		statementObject.setNativeObject(nativeObject);

		// The constructor runs last, so user code in it already sees queryString and the attached
		// native statement.
		this.callConstructor(statementObject);

		return statementObject;
	}

	/**
	 * The constructor is looked up again on each call, not cached in the factory.
	 */
	private void callConstructor (XAPIObject object) {

		// No constructor to call.
		if (objectService.getConstructor(statementClass) == null)
			return;

		Utils.callConstructor(runtimeServices, object, constructorArgs);
	}

	public String getStatementClassname()
	{
		return statementClass.getName();
	}

	/**
	 * Returns null when the attribute gave no constructor arguments or the default factory is in
	 * use.
	 */
	public XAPIArray getStatementConsructorArgs()
	{
		return constructorArgs;
	}
}
