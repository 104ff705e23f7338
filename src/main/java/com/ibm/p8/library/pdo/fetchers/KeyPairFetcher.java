/*
 * Builds arrays from two-column rows, using column 1 as the key and column 2 as the value. fetch
 * moves the cursor and turns only the current row into a one-entry array. fetchAll walks the rows
 * with next() and puts every pair into a single array. Both check the column count first and, if
 * it is not exactly two, raise an error and return null.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class KeyPairFetcher extends Fetcher {

    @Override
    public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset)
            throws SQLException {
        if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset))
            return null;

        if (columnCountIsIllegal(pdoStatementObject))
            return null;
        XAPIArray resultArray = variableService.createArray();

        addEntryToArray(pdoStatementObject, resultArray);

        return variableService.createValue().setArray(resultArray);
    }

    @Override
    public XAPIValue fetchAll(PdoStatementObject pdoStatementObject) throws SQLException {
        PdoResultSet resultSet = pdoStatementObject.getResultSet();

        // The shape is checked before any row is read, so a result set without exactly two columns
        // yields null without advancing the cursor.
        if (columnCountIsIllegal(pdoStatementObject))
            return null;
        XAPIArray resultArray = variableService.createArray();

        while (resultSet.next())
            addEntryToArray(pdoStatementObject, resultArray);

        return variableService.createValue().setArray(resultArray);
    }

    private boolean columnCountIsIllegal(PdoStatementObject pdoStatementObject) throws SQLException {
        final int PRESCRIBED_NUM_COLUMNS = 2;
        ResultSetMetaData rsd = pdoStatementObject.getResultSet().getMetaData();

        if (rsd.getColumnCount() != PRESCRIBED_NUM_COLUMNS) {

            // Raises a general error with SQLSTATE HY000 that carries the not-two-columns message,
            // then lets the statement's error handling act on it before reporting the failure.
            ErrorHandler.raiseError(
                    runtimeServices,
                    pdoStatementObject,
                    new SQLException(errorService.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
                    errorService.getMessageFromBundle(null, "PDO.NotTwoColumns"));

            ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
            return true;
        }
        return false;
    }

    private void addEntryToArray(PdoStatementObject pdoStatementObject, XAPIArray array) throws SQLException {
        final int KEY_COLUMN = 1;
        final int VALUE_COLUMN = 2;
        
        PdoResultSet resultSet = pdoStatementObject.getResultSet();

        XAPIValue key = resultSet.getXAPIValue(KEY_COLUMN);

        XAPIValue value = resultSet.getXAPIValue(VALUE_COLUMN);

        // The key is unwrapped with get() to its plain value for use as the array key, while the
        // value is stored as the XAPIValue itself.
        array.put(key.get(), value);
    }
}
