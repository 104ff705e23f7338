/*
 * Builds an object from the current row. It picks the class, using StdClass when no name is set,
 * creates an instance and sets one property per column. It runs the constructor with the
 * statement's stored arguments before or after the properties, as props-late mode decides. In
 * serialize mode each column goes instead to the object's unserialize method, which requires a
 * Serializable class. A non-SQL failure while populating raises a statement error and yields null,
 * while SQLExceptions reach the caller.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.NameConverter;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

public class ClassFetcher extends Fetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();

		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}

		String className = pdoStatementObject.getFetchClassName();
		XAPIObject resultObject = createResultObject(className, pdoStatementObject);

		// With props-late the constructor runs first, so column values overwrite what it sets;
		// otherwise it runs after population below.
		if (fetchMode.isFetchPropsLateMode()) {
			callConstructor(resultObject, pdoStatementObject);
		}
		try {
			populateObject(pdoStatementObject, resultObject);
		} catch (SQLException exc) {
			throw exc;
		} catch (Exception exc) {
			ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
			return null;
		}
		if (!fetchMode.isFetchPropsLateMode()) {
			callConstructor(resultObject, pdoStatementObject);
		}

		return variableService.createValue().setObject(resultObject);
	}

	protected void populateObject(PdoStatementObject pdoStatementObject, XAPIObject resultObject) throws Exception {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();
		ResultSetMetaData rsd = resultSet.getMetaData();

		NameConverter nameConverter = pdoStatementObject.getAttributes().getCaseConverter();

		// This skips the key column in group or unique mode, and ClasstypeFetcher moves it one
		// further.
		int jdbcColumnNum = getStartingColumnForResults();
		while (jdbcColumnNum <= rsd.getColumnCount()) {
			XAPIValue xapiValue = resultSet.getXAPIValue(jdbcColumnNum);
			// The property name is the column label after the statement's case conversion.
			String fieldName = nameConverter.convert(rsd.getColumnLabel(jdbcColumnNum));
			populateObjectField(pdoStatementObject, resultObject, fieldName, xapiValue);
			jdbcColumnNum++;
		}
	}

	protected XAPIObject createResultObject(String classname, PdoStatementObject pdoStatementObject) {
		ObjectClassService classService = runtimeServices.getObjectClassService();
		XAPIClass cls = null;

		// A null name falls back to StdClass. A name the service does not report as defined leaves
		// cls null, which raises PDO.ClassNotFound with that name and returns null.
		if (classname == null) {
			cls = classService.getXAPIClass("StdClass");
		} else if (classService.isClassDefined(classname)) {
			cls = classService.getXAPIClass(classname);
		}

		if (cls != null) {
			return classService.createObject(cls);
		} else {
			String errorMessage = null;
			Object[] inserts = new Object[1];
			inserts[0] = classname;
			runtimeServices.getErrorService().raiseError(XAPIErrorType.Error, null, "PDO.ClassNotFound", inserts);
			return null;
		}
	}

	protected void callConstructor(XAPIObject object, PdoStatementObject pdoStatementObject) {
		XAPIArray userArgs = pdoStatementObject.getFetchClassConstructorArgs();

		XAPIMethod constructor = runtimeServices.getObjectClassService().getConstructor(object.getXAPIClass());
		// A class without a constructor skips the call, and any stored arguments are ignored.
		if (constructor == null) {
			return;
		}

		Object[] objectArgs = convertXAPIArrayToObjectArray(userArgs);
		XAPIArgument[] constructorArgs = constructor.getArguments();
		// The array has one entry per supplied argument, not per declared parameter.
		XAPIPassSemantics[] passSemantics = getPassSemantics(objectArgs.length, constructorArgs);
		RuntimeContext constructorContext = runtimeServices.getInvocationService().createRuntimeContext(objectArgs,
				passSemantics);

		runtimeServices.getObjectClassService().invokeMethod(constructor, object, constructorContext);
	}

	/**
	 * A null array gives an empty argument list. Otherwise elements are copied in iteration order,
	 * each fetched as a reference.
	 */
	protected Object[] convertXAPIArrayToObjectArray(XAPIArray xapiArray) {
		int numElements = 0;
		if (xapiArray != null) {
			numElements = xapiArray.count(false);
		}
		Object[] objectArray = new Object[numElements];

		if (xapiArray != null) {
			int argIndex = 0;
			for (Iterator it = xapiArray.iterator(); it.hasNext();) {
				objectArray[argIndex] = xapiArray.get2(it.next(), false, XAPIValueType.Reference);
				argIndex++;
			}
		}
		return objectArray;
	}

	/**
	 * Extra arguments default to ByValue. With 3 arguments and 2 declared parameters the result is
	 * the two declared semantics then ByValue; with 1 argument it is only the first declared one.
	 */
	protected XAPIPassSemantics[] getPassSemantics(int length, XAPIArgument[] existingArgs) {
		XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[length];
		for (int i = 0; i < length; i++) {
			passSemantics[i] = XAPIPassSemantics.ByValue;
		}
		for (int i = 0; i < length; i++) {
			if (i == existingArgs.length) {
				break;
			}
			passSemantics[i] = existingArgs[i].getPassSemantics();
		}
		return passSemantics;
	}

	protected void populateObjectField(PdoStatementObject pdoStatementObject, XAPIObject object, String fieldName, XAPIValue value) throws Exception {
		// In serialize mode the field name is unused, and each column is passed to unserialize in
		// turn.
		if (fetchMode.isSerializeMode()) {
			unserialize(pdoStatementObject, object, value);
		} else {
			ObjectClassService classService = runtimeServices.getObjectClassService();
			classService.setPropertyValue(fieldName, object, value, object.getXAPIClass());
		}
	}

	protected void unserialize(PdoStatementObject pdoStatementObject, XAPIObject object, XAPIValue value) throws Exception {
		XAPIMethod method = getUnserializeMethod(pdoStatementObject, object);

		if (method != null) {
			callUnserializeMethod(method, object, value);
		}

	}

	/**
	 * Both failures raise PDO.CannotUnserialize and then throw a plain Exception, which fetch
	 * turns into a statement error.
	 */
	protected XAPIMethod getUnserializeMethod(PdoStatementObject pdoStatementObject, XAPIObject object) throws Exception {
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		XAPIClass serializableInterface = objectClassService.getXAPIClass("Serializable");

		if (!objectClassService.isDerivedFrom(object.getXAPIClass(), serializableInterface)) {
			ErrorHandler.raiseGeneralError(runtimeServices, pdoStatementObject,
					errorService.getMessageFromBundle(null, "PDO.CannotUnserialize"));
			throw new Exception();
		}
		// When several methods share the name, the first one returned is used.
		XAPIMethod[] methods = object.getMethodsByName("unserialize");
		if (methods.length > 0) {
			return methods[0];
		} else {
			ErrorHandler.raiseGeneralError(runtimeServices, pdoStatementObject,
					errorService.getMessageFromBundle(null, "PDO.CannotUnserialize"));
			throw new Exception();
		}
	}

	protected void callUnserializeMethod(XAPIMethod method, XAPIObject object, XAPIValue value) {
		XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[] { XAPIPassSemantics.ByValue };
		XAPIValue arg;
		// A non-string column value is replaced by an empty string, so unserialize always receives
		// a string.
		if (value.getValueType() == XAPIValueType.String) {
			arg = value;
		} else {
			arg = variableService.createValue().setString("");
		}
		Object[] arguments = new Object[] { arg };
		RuntimeContext context = runtimeServices.getInvocationService().createRuntimeContext(arguments, passSemantics);

		runtimeServices.getObjectClassService().invokeMethod(method, object, context);
	}
}
