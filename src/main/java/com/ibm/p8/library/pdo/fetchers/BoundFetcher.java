/*
 * Fetches a row for bound-column mode. It moves the cursor, resets the statement's column
 * variables, reads every column through the result set and returns true instead of row data.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class BoundFetcher extends Fetcher {

	@Override
	public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();

		if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset)) {
			return null;
		}
		// This runs only once a row is found, so a failed move leaves the variables as they were.
		pdoStatementObject.initializeColumnVars();

		ResultSetMetaData rsd = resultSet.getMetaData();

		int jdbcColumnNum = getStartingColumnForResults();
		while (jdbcColumnNum <= rsd.getColumnCount()) {
			// The value is discarded; the call is made only for the read itself.
			resultSet.getXAPIValue(jdbcColumnNum);
			jdbcColumnNum++;
		}
		return variableService.createValue().setBoolean(true);
	}

}
