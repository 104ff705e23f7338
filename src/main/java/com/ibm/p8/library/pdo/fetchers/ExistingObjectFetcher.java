/*
 * Fills the statement's caller-supplied fetch object with the columns of the row the cursor moves
 * to, using the ClassFetcher column loop but setting each column straight as a property by its
 * converted label.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;

public class ExistingObjectFetcher extends ClassFetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();

		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}

		XAPIObject object = pdoStatementObject.getFetchObject();
		// Checked only when assertions are enabled.
		assert (object != null) : "user-supplied object not set";

		// No constructor is called. The supplied object is filled in place and returned for every
		// row.
		try {
			populateObject(pdoStatementObject, object);
		} catch (SQLException exc) {
			throw exc;
		} catch (Exception exc) {
			ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
			return null;
		}

		return variableService.createValue().setObject(object);
	}

	/**
	 * Serialize mode has no effect here, since this override always sets the property by field
	 * name and passes null rather than the object's class.
	 */
	@Override
	protected void populateObjectField(PdoStatementObject pdoStatementObject, XAPIObject object, String fieldName, XAPIValue value) {
		ObjectClassService classService = runtimeServices.getObjectClassService();
		classService.setPropertyValue(fieldName, object, value, null);
	}

}
