package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class wraps the JDBC ResultSet class.
 *
 */
public class PdoResultSet {
    /**
     * Each method asks the statement for its current result set instead of caching one, so it
     * follows whichever result set the statement holds at the time of the call.
     */
    private Statement statement;
    private Formatter formatter;
    private PdoStatementObject pdoStatementObject;

    /**
     * Constructor
     * @param inRuntimeServices the runtime services object
     * @param inPdoStatementObject the owning PDO statement
     * @param inStatement the JDBC statement whose result set is wrapped
     * @throws SQLException if a SQL error occurs
     */
    public PdoResultSet(RuntimeServices inRuntimeServices, PdoStatementObject inPdoStatementObject, Statement inStatement ) throws SQLException
    {
        this.statement = inStatement;
        this.pdoStatementObject = inPdoStatementObject;
        // One formatter per result set, tied to the owning statement, converts every column value
        // read through getXAPIValue.
        formatter = new Formatter(inRuntimeServices);
    }

    /**
     * Return the ResultSetMetaData for this ResultSet.
     * @return the metadata or null, if none is available.
     * @throws SQLException
     */
    public ResultSetMetaData getMetaData() throws SQLException
    {
        ResultSetMetaData metaData = null;
        // JDBC returns no result set when the statement produced an update count or has no more
        // results.
        if(statement.getResultSet() == null){
            metaData  = null;
        }
        else
        {
            metaData = statement.getResultSet().getMetaData();
        }
        return metaData;
    }

    /**
     * Moves the cursor forward one row from its current position.
     * @return true if the cursor is on a row, false if there are no more rows
     * @throws SQLException
     */
    public boolean next() throws SQLException {
        boolean result = false;
        // Having no result set reads as "no more rows", so callers need no separate null check.
        if(statement.getResultSet() != null)
        {
            result = statement.getResultSet().next();
        }
        return result;
    }

    /**
     * Releases this ResultSet object's database and JDBC resources immediately instead of waiting for this to happen when it is automatically closed.
     * @throws SQLException
     */
    public void close() throws SQLException
    {
        // Closing is a no-op when there is no result set, so calling it twice or after an update
        // is harmless.
        if(statement.getResultSet() != null)
        {
          statement.getResultSet().close();
        }
    }

    /**
     * Moves the cursor to the first line in the result set.
     * @return true if the cursor is on the result set, false if there are no rows in the result set.
     * @throws SQLException
     */
    public boolean first() throws SQLException
    {
        boolean result = false;
        if(statement.getResultSet() != null)
        {
            // JDBC throws SQLException from first, last, previous and absolute on a forward-only
            // result set; that exception propagates to the caller.
            result = statement.getResultSet().first();
        }
        return result;
    }

    /**
     * Moves the cursor to the last line in the result set.
     * @return true if the cursor is on the result set, false if there are no rows in the result set.
     * @throws SQLException
     */
    public boolean last() throws SQLException
    {
        boolean result = false;
        if(statement.getResultSet() != null)
        {
            result = statement.getResultSet().last();
        }
        return result;
    }

    /**
     * Backs up the cursor to the previous line in the result set.
     * @return true if the cursor is on the result set, false if there are no rows in the result set.
     * @throws SQLException
     */
    public boolean previous() throws SQLException
    {
        boolean result = false;
        if(statement.getResultSet() != null)
        {
            result = statement.getResultSet().previous();
        }
        return result;
    }

    /**
     * Moves the cursor to the specified line of the result set.
     * @param row the line to move to. Lines start numbering at 1.
     * @return true if the cursor is on the result set, false if there are no rows in the result set.
     * @throws SQLException
     */
    public boolean absolute(int row) throws SQLException
    {
        boolean result = false;
        if(statement.getResultSet() != null)
        {
            // JDBC also accepts negative rows, counting from the end: -1 is the last row. Row 0
            // places the cursor before the first row and returns false.
            result = statement.getResultSet().absolute(row);
        }
        return result;
    }

    /**
     * Moves the cursor by quantity rows from its current position.
     * @param rows the number of rows to move.
     * @return true if the cursor is on the result set, false if there are no rows in the result set.
     * @throws SQLException
     */
    public boolean relative(int rows) throws SQLException
    {
        boolean result = false;
        boolean countCheck = false;
        if(statement.getResultSet() != null)
        {
            result = statement.getResultSet().relative(rows);
        }
        // only report success when the cursor is on a real row
        if (result) {
            // This is reached only when relative returned true, which needs the non-null result
            // set checked above. getRow gives 0 when there is no current row.
            countCheck = statement.getResultSet().getRow() >= 1;
        }
        return countCheck;
    }

    /**
     * Returns the column value formatted as an XAPIValue.
     * This method is invoked whenever a column is retrieved/accessed.
     * It reads the value from the ResultSet and also updates any PHP variable that has been bound to the column.
     *
     * @param columnIndex the column number, starting at 1
     * @return the value
     * @throws SQLException
     */
    public XAPIValue getXAPIValue(int columnIndex) throws SQLException
    {
        XAPIValue value = null;
        if(statement.getResultSet() == null)
        {
            // This returns Java null, not a PHP null value, when the statement has no result set.
            return null;
        }
        // Metadata is read before the value so the column label is available for name-bound
        // variables below.
        ResultSetMetaData metadata = statement.getResultSet().getMetaData();

        // get the data
        value = formatter.convertJDBCToXAPI(statement.getResultSet().getObject(columnIndex));

        // update any bound values
        XAPIValue variableBoundToColumnNum = pdoStatementObject.getVariableBoundToColumn(columnIndex);
        // A variable bound by position and one bound by name can both exist. Each gets the same
        // converted value.
        if(variableBoundToColumnNum != null)
        {
            variableBoundToColumnNum.set(value);
        }
        // Name bindings match the column label, which is the AS alias when the query gives one.
        String columnName = metadata.getColumnLabel(columnIndex);
        XAPIValue variableBoundToColumnName = pdoStatementObject.getVariableBoundToColumn(columnName);
        if(variableBoundToColumnName != null)
        {
            variableBoundToColumnName.set(value);
        }
        return value;
    }

    /**
     * Returns true if a column with the specified name exists in this ResultSet.
     * @param columnName the column name to look for
     * @return true if the column exists
     * @throws SQLException
     */
    public boolean columnExists(String columnName) throws SQLException
    {
        boolean exists = false;
        if(statement.getResultSet() == null)
        {
            return exists;
        }
        ResultSetMetaData metaData = statement.getResultSet().getMetaData();
        // Matching is an exact, case-sensitive comparison with getColumnName, and the first match
        // stops the scan. columnName must be non-null whenever the result set has any columns.
        for(int i=1; i<=metaData.getColumnCount(); i++)
        {
            if(columnName.equals(metaData.getColumnName(i)))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * @return the owning PDO statement
     */
    PdoStatementObject getPdoStatementObject() {
        // Lets row proxies report SQL errors against the owning statement.
        return pdoStatementObject;
    }
}
