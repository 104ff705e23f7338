/*
 * Moves the statement cursor and, on success, returns a row object created by PdoRowProxy for the
 * statement, wrapped in a value. It returns null when the cursor cannot move. No column values are
 * read here.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.PdoRowProxy;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;

public class LazyFetcher extends Fetcher {

    @Override
    public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset)
            throws SQLException {
        if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset))
            return null;

        XAPIObject rowObject = PdoRowProxy.instantiatePdoRow(runtimeServices, pdoStatementObject);
        return variableService.createValue().setObject(rowObject);
    }
}
