package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.GroupOrUniqueEntry;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnFetcher extends Fetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();
		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}
		// Any number outside 1 to the column count, including -1 for an unset column, counts as
		// invalid.
		int jdbcColumnNum = pdoStatementObject.getFetchColumnNum();

		if (columnNumInvalid(pdoStatementObject, jdbcColumnNum)) {
			String activeFunction = runtimeServices.getInvocationService().getActiveFunction();
			// From fetchColumn an invalid column yields PHP null, and no error is raised. From any
			// other function the error has already been raised, and null ends the fetch.
			if (activeFunction.equalsIgnoreCase("fetchColumn")) {
				return variableService.createValue().setNull();
			} else {
				return null;
			}
		}

		XAPIValue result = null;

		// Every column of the row is read in order, not only the chosen one.
		for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
			XAPIValue columnVal = resultSet.getXAPIValue(i);
			if (i == jdbcColumnNum) {
				result = columnVal;
			}
		}
		return result;
	}

	/**
	 * @see com.ibm.p8.library.pdo.fetchers.Fetcher#fetchGroupOrUnique(PdoStatementObject)
	 * This function is a variant on the normal fetch function, returning the result in a class
	 * with a key value and a data value for use by fetchAll with FETCH_GROUP and FETCH_UNIQUE
	 * 
	 * Unless PDO::FETCH_COLUMN gave a column number, the first column of the result set is
	 * taken as the key and the second as the data
	 */
	@Override
	GroupOrUniqueEntry fetchGroupOrUnique(PdoStatementObject pdoStatementObject) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();
		if (!resultSet.next()) {
			return null;
		}

		int valueColumnNum = getValueColumnNum(pdoStatementObject);
		int keyColumnNum = getKeyColumnNum(pdoStatementObject);

		// An invalid key or value column ends fetchAll the same way the end of the rows does.
		if (columnNumInvalid(pdoStatementObject, valueColumnNum) || columnNumInvalid(pdoStatementObject, keyColumnNum)) {
			return null;
		}

		XAPIValue value = null;
		XAPIValue key = null;

		for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
			XAPIValue columnVal = resultSet.getXAPIValue(i);

			if (i == valueColumnNum) {
				value = columnVal;
			}
			if (i == keyColumnNum) {
				key = columnVal;
			}
		}

		return new GroupOrUniqueEntry(key, value);
	}

	private int getKeyColumnNum(PdoStatementObject pdoStatementObject) {
		if (fetchMode.isUniqueMode()) {
			return 1; // The first column of the result set is always used as the key for FETCH_UNIQUE
		}
		// If PDO::FETCH_COLUMN was set,
		// use its column number
		int storedColumnNum = pdoStatementObject.getFetchColumnNum();
		if (storedColumnNum == -1) // If PDO::FETCH_COLUMN was not set, then the first column is the index, the second is the value.
		{
			return 1;
		}
		return storedColumnNum;
	}

	private int getValueColumnNum(PdoStatementObject pdoStatementObject) {
		// If PDO::FETCH_COLUMN was set,
		// use its column number
		int storedColumnNum = pdoStatementObject.getFetchColumnNum();
		if (storedColumnNum == -1)
			// If PDO::FETCH_COLUMN was not set, we assume the second column is the column to fetch.
		{
			return 2;
		} else if (fetchMode.isGroupMode()) {
			return 1;
		}
		return storedColumnNum;
	}

	/**
	 * Checks whether jdbcColumnNum lies outside the columns of the result set,
	 * raising an error for it unless the active function is fetchColumn
	 * 
	 * @param pdoStatementObject
	 * @param jdbcColumnNum
	 * @return true if the column number is invalid
	 * @throws SQLException
	 */
	private boolean columnNumInvalid(PdoStatementObject pdoStatementObject, int jdbcColumnNum) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();
		ResultSetMetaData rsd = resultSet.getMetaData();
		if ((jdbcColumnNum >= 1) && (jdbcColumnNum <= rsd.getColumnCount())) {
			return false;
		}
		String activeFunction = runtimeServices.getInvocationService().getActiveFunction();
		if (!activeFunction.equalsIgnoreCase("fetchColumn")) {
			ErrorService errorService = runtimeServices.getErrorService();
			ErrorHandler.raiseError(runtimeServices, pdoStatementObject, new SQLException(
					errorService.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"), errorService.getMessageFromBundle(null, "PDO.InvalidColumnNum"));
			ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
		}
		return true;
	}
}
