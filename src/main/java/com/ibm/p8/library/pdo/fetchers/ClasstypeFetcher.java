/*
 * Fetches rows as objects whose class is named by the first column, falling back to the
 * statement's fetch class name when that text resolves to no class. Creation, population and the
 * constructor call then follow ClassFetcher. Results start one column later, so the class-name
 * column never becomes a property.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;

public class ClasstypeFetcher extends ClassFetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();

		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}

		String className = getClassNameFromFirstColumn(pdoStatementObject);
		XAPIObject resultObject = createResultObject(className, pdoStatementObject);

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

	/**
	 * @see com.ibm.p8.library.pdo.fetchers.ClassFetcher#getGroupOrUniqueKeyColumn()
	 * Returns 2, which is the column which can be used as a KeyColumn (i.e., the smallest column which does not contain class names)
	 */
	@Override
	protected int getGroupOrUniqueKeyColumn() {
		return 2;
	}

	@Override
	protected int getStartingColumnForResults() {
		// Normally 1 + 1 = 2. In group or unique mode it is 2 + 1 = 3, so both the class column
		// and the key column are skipped.
		return super.getStartingColumnForResults() + 1;
	}

	private String getClassNameFromFirstColumn(PdoStatementObject pdoStatementObject) throws SQLException {
		String className = pdoStatementObject.getFetchClassName();
		// Column 1 is read here, before populateObject reads the later columns.
		XAPIValue firstColumn = pdoStatementObject.getResultSet().getXAPIValue(1);
		String stringFirstColumn = firstColumn.getString().getString();
		if (stringFirstColumn != null) {
			ObjectClassService objectService = runtimeServices.getObjectClassService();
			// Only a name the service resolves to a class is taken. Otherwise the fetch class name
			// stays, and createResultObject turns a null name into StdClass.
			if (null != objectService.getXAPIClass(stringFirstColumn)) {
				className = stringFirstColumn;
			}
		}
		return className;

	}

}
