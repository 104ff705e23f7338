/*
 * Fetches the current row and passes its column values, in column order, as by-value arguments to
 * the statement's fetch function, returning whatever that function returns. The fetch function is
 * checked for invocability before the cursor moves: if it fails, the statement error handler runs
 * and null is returned. Null is also returned when the cursor cannot be moved.
 */
package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.ErrorHandler;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public class FunctionFetcher extends ArrayFetcher {

    @Override
    public XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset)
            throws SQLException {
        if (!pdoStatementObject.fetchFuncIsInvocable()) {
            ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
            return null;
        }

        if (!moveCursorPosition(pdoStatementObject, cursorOrientation, cursorOffset))
            return null;
        PdoResultSet resultSet = pdoStatementObject.getResultSet();
        ResultSetMetaData rsd = resultSet.getMetaData();
        ArrayList<XAPIValue> resultArray = new ArrayList<XAPIValue>();
        
        // Move the column values of the current row into the result array
        int jdbcColumnNum = getStartingColumnForResults();
        int resultArrayIndex = 0;
        // JDBC columns are 1-based and the bound is inclusive, so starting at 1 with 3 columns
        // adds three values, one argument per column.
        while (jdbcColumnNum <= rsd.getColumnCount()) {
            resultArray.add(resultSet.getXAPIValue(jdbcColumnNum));
            jdbcColumnNum++;
            resultArrayIndex++;
        }        
        return callUserFunc(pdoStatementObject,resultArray);
    }
    
    private XAPIValue callUserFunc(PdoStatementObject pdoStatementObject, ArrayList<XAPIValue> args){
    	
        // One semantics entry is made per argument, all by value, so both arrays line up index for
        // index when the runtime context is built.
        XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[args.size()];
        
        for(int i = 0; i < passSemantics.length; i++)
        	passSemantics[i] = XAPIPassSemantics.ByValue;
        
        RuntimeContext context = runtimeServices.getInvocationService().createRuntimeContext(args.toArray(), passSemantics);
        pdoStatementObject.getFetchFunc().invoke(context);
    	// The function's return value is set into a new value from the variable service before it
    	// is handed back to the caller.
    	return variableService.createValue().set(context.getReturnValue());
    }

}
