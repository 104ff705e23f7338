/*
 * Turns the current row into an array value. Each column from the starting column onward is stored
 * under its case-converted label, its zero-based position, or both, as the fetch mode asks.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.NameConverter;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ArrayFetcher extends Fetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();

		// A null return means no row was reached, which is also what ends the row loop in
		// fetchAll.
		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}

		ResultSetMetaData rsd = resultSet.getMetaData();

		XAPIArray resultArray = variableService.createArray();
		NameConverter nameConverter = pdoStatementObject.getAttributes().getCaseConverter();
		// In group or unique mode this is 2, because column 1 holds the key, yet resultArrayIndex
		// still starts at 0.
		int jdbcColumnNum = getStartingColumnForResults();
		int resultArrayIndex = 0;
		while (jdbcColumnNum <= rsd.getColumnCount()) {
			XAPIValue xapiValue = resultSet.getXAPIValue(jdbcColumnNum);
			// Both tests can pass. With columns id and name, the row gets id, 0, name and 1, each
			// label sharing its value with its index.
			if (fetchMode.isAssocMode()) {
				resultArray.put(variableService.createString(nameConverter.convert(rsd.getColumnLabel(jdbcColumnNum))), xapiValue);
			}
			if (fetchMode.isNumMode()) {
				resultArray.put(Integer.valueOf(resultArrayIndex), xapiValue);
			}
			jdbcColumnNum++;
			resultArrayIndex++;
		}
		return variableService.createValue().setArray(resultArray);
	}
}
