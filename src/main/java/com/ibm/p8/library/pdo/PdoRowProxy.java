package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Proxy for the PDO row returned by PDOStatement::fetch.
 *
 */
@XAPIClass(name = PdoRowProxy.PDO_ROW_CLASS_NAME)
public class PdoRowProxy extends XAPIObjectCallbacks2BaseImpl
                           implements XAPIObjectCallbacks2
{
    /**
     * Queried string of the statement - as originally sent to the driver
     */
    public static final String QUERY_STRING_FIELD_NAME = "queryString";
    /**
     * instantiatePdoRow looks the class up by this name, so it must equal the name in the
     * XAPIClass annotation.
     */
    public static final String PDO_ROW_CLASS_NAME = "PDORow";

    // PDO row class fields
    @XAPIField(name = QUERY_STRING_FIELD_NAME)
    public String queryString;

    private RuntimeServices runtimeServices;
    private ObjectClassService objectService;
    private VariableService variableService;

    public PdoRowProxy(RuntimeServices inRuntimeServices)
    {
        this.runtimeServices = inRuntimeServices;
        objectService = inRuntimeServices.getObjectClassService();
        variableService = inRuntimeServices.getVariableService();
    }

    /**
     * Creates an instance of the PDORow class for a given PDOStatementObject
     * @param inRuntimeServices XAPIBridge.RuntimeServices
     * @param pdoStatementObject pdo statement object
     * @return newly created PDORow object
     */
    public static XAPIObject instantiatePdoRow(RuntimeServices inRuntimeServices, PdoStatementObject pdoStatementObject)
    {
        ObjectClassService objectService = inRuntimeServices.getObjectClassService();
        com.ibm.phpj.reflection.XAPIClass rowClass = objectService.getXAPIClass(PDO_ROW_CLASS_NAME);

        // create object instance
        XAPIObject rowObject = objectService.createObject(rowClass);

        // store query string in object
        com.ibm.phpj.reflection.XAPIField queryStringField = rowClass.getFieldsByName(QUERY_STRING_FIELD_NAME)[0];
        // queryString is copied into the row as a plain PHP string when the row is created.
        objectService.setFieldValue(queryStringField,rowObject,inRuntimeServices.getVariableService().createValue().setString(pdoStatementObject.getOriginalQueryString()));

        // create pdo row object
        PdoRowObject nativeObject = new PdoRowObject(pdoStatementObject.getResultSet());

        // attach pdo row object to PDORow object
        rowObject.setNativeObject(nativeObject);
        // Column values are not copied here. Each field access reads the result set at that
        // moment.
        return rowObject;
    }

    /**
     * Invoked when a row field is read.
     * Column names are looked up by name. For example, $row["myColumnName"] will retrieve the
     * value of the column called "myColumnName".
     * @param objectInstance the PDORow object
     * @param fieldName the column name
     */
    @Override
    public Object onGetField(XAPIObject objectInstance, String fieldName,
                             boolean createPropertyIfNone, boolean requireWritable) {

        // This stays PHP null when the column is not found or an SQLException is raised.
        XAPIValue result = variableService.createValue().setNull();
        PdoResultSet resultSet = ((PdoRowObject)objectInstance.getNativeObject()).getResultSet();
        // Numeric field names such as "0" are treated as zero-based column positions. Any other
        // result, including a non-Integer number, falls through to lookup by name.
        Object number = variableService.coaxNumber(fieldName, true);
        try {
            if ( (number != null) && (number instanceof Integer) )
            {
                // PHP positions are zero-based and JDBC columns one-based: $row[0] reads column 1.
                // Integer.MAX_VALUE + 1 wraps negative and is rejected by the range check.
                int jdbcColumnNum = ((Integer)number).intValue() + 1;
                result = getColumnValue(jdbcColumnNum, resultSet);
            }
            else
            {
                result = getColumnValue(fieldName, resultSet);
            }
        }
        catch (SQLException exc)
        {
            ErrorHandler.raiseError( runtimeServices, resultSet.getPdoStatementObject(), exc, null );
        }
        return result;
    }

    /**
     * Gets the value from a column identified by the JDBC column number, with the first column starting as 1.
     * If no column with this number exists a null will be returned.
     * This method is invoked when a row field is read such as $row[0]
     *
     * @param jdbcColumnNum the number of the column, with the first column starting as 1.
     * @param resultSet the current ResultSet.
     * @return the value of the field; null if not present
     * @throws SQLException
     */
    private XAPIValue getColumnValue(int jdbcColumnNum, PdoResultSet resultSet) throws SQLException
    {
        XAPIValue result = variableService.createValue().setNull();
        int columnCount = resultSet.getMetaData().getColumnCount();
        // Out-of-range positions, negative ones included, give PHP null rather than an error.
        if (jdbcColumnNum > 0 && jdbcColumnNum <= columnCount)
        {
            result = resultSet.getXAPIValue(jdbcColumnNum);
        }
        return result;
    }
    
    /**
     * Gets the value from a column identified by the column name.
     * If no column with this name exists a null will be returned
     * @param columnName the name of the column
     * @param resultSet the current ResultSet
     * @return the value of the field; null if not present
     * @throws SQLException
     */
     private XAPIValue getColumnValue(String columnName, PdoResultSet resultSet) throws SQLException
     {
         XAPIValue result = variableService.createValue().setNull();
         // The loop does not stop at a match. With duplicate column names the last one wins, and
         // every match updates bound variables.
         for(int i=1; i<=resultSet.getMetaData().getColumnCount(); i++)
         {
             if (resultSet.getMetaData().getColumnName(i).equals(columnName))
             {
                 result = resultSet.getXAPIValue(i);
             }
         }
         return result;
     }


    /**
     * Gets the fields for the current row.
     * This method is invoked when var_dumping a row.
     * @param objectInstance the PDORow object
     * @return list of all fields on the row
     */
    @Override
    public com.ibm.phpj.reflection.XAPIField[] onGetFields(XAPIObject objectInstance)
    {
        PdoResultSet resultSet = ((PdoRowObject)objectInstance.getNativeObject()).getResultSet();
        ArrayList<com.ibm.phpj.reflection.XAPIField> fields = new ArrayList<com.ibm.phpj.reflection.XAPIField>();

        // Add in the existing fields of the PDORow object itself.
        // We want to include queryString in the var_dump.
        for (com.ibm.phpj.reflection.XAPIField existingField : objectInstance.getFields() )
        {
            // The object's own declared fields, such as queryString, are listed before the
            // columns.
            FieldInformation entry = objectService.createClassInformation().createFieldInformation();
            entry.setName(existingField.getName());
            entry.setDefaultValue(objectService.getFieldValue(existingField, objectInstance));
            ((ArrayList) fields).add(entry);
        }

        // Now add in the fields that are supposed to be in the result set.
        try
        {
            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
            {
                FieldInformation fieldInfo = objectService.createClassInformation().createFieldInformation();
                // Columns are listed under their label, while lookup by name in getColumnValue
                // compares getColumnName.
                fieldInfo.setName(resultSet.getMetaData().getColumnLabel(i));
                // Reading each value also updates any variables bound to that column, so dumping a
                // row has that side effect.
                fieldInfo.setDefaultValue(resultSet.getXAPIValue(i));
                ((ArrayList) fields).add(fieldInfo);
            }
        }
        catch (SQLException exc)
        {
            // After the error is raised, the fields gathered so far are still returned.
            ErrorHandler.raiseError( runtimeServices, resultSet.getPdoStatementObject(), exc, null );
        }
        return fields.toArray( new com.ibm.phpj.reflection.XAPIField[ fields.size() ] );
    }

    /**
     * Reads a field of the current row.
     * This method is invoked when a row is accessed as an array.
     * For example $row['OWNER'] or $row[0].
     * @param objectInstance the PDORow object
     * @param index the field name - string or number
     */
    @Override
    public Object onReadDimension(XAPIObject objectInstance, Object index, boolean requireWritable)
    {
        // The index is turned into a string so that $row[0] and $row["0"] take the same
        // numeric-or-name path in onGetField.
        XAPIValue fieldName = variableService.createValue().set(index);
        return onGetField( objectInstance, fieldName.convertToString().getString(), true, requireWritable);
    }

    /**
     * Determines if a row field is set.
     * This method is invoked when isset() is called on a row field.
     * For example isset($row['OWNER']).
     * @param objectInstance the PDORow object
     * @param index the field name - string or number
     */
    @Override
    public boolean onIsDimensionSet(XAPIObject objectInstance, Object index, boolean ensureTrue)
    {
        // isset on a dimension follows the same rules as isset on a field.
        String fieldName = variableService.createValue().set(index).getString().getString();
        return onIsFieldSet(objectInstance, fieldName);
    }


    /**
     * Determines if a row field is set.
     * This method is invoked when isset() is called on a row field with a column name
     * For example isset($row['OWNER']).
     * @param objectInstance the PDORow object
     * @param fieldName the field name - string only
     */
    @Override
    public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName)
    {
        PdoResultSet resultSet = ((PdoRowObject)objectInstance.getNativeObject()).getResultSet();
        Object number = variableService.coaxNumber(fieldName, true);
        try
        {
            if ( (number != null) && (number instanceof Integer) )
            {
                int jdbcColumnNum = ((Integer)number).intValue() + 1;
                // This checks only that the position is in range. A column holding SQL NULL still
                // counts as set.
                return jdbcColumnNum > 0 && jdbcColumnNum <= resultSet.getMetaData().getColumnCount();
            }
            else
            {
                return resultSet.columnExists(fieldName);
            }
        }
        catch (SQLException exc)
        {
            ErrorHandler.raiseError( runtimeServices, resultSet.getPdoStatementObject(), exc, null );
            // isset reports false once the error has been raised.
            return false;
        }
    }

    /**
     * Raises an error indicating that $row['OWNER'] = 'abc' or $row['OWNER'] = 123 is not valid.
     * Row field values should not be updated.
     * @param objectInstance the PDORow object
     * @param fieldName the column name.
     * @param fieldValue the new field value.
     */
    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName,
                           XAPIValue fieldValue)
    {
        // The row is read-only. The new value is ignored and only a warning is raised.
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning,
                                         runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.PDORowWrite") );
    }

    /**
     * Raises an error indicating that unset($row['OWNER']) or unset($row[0]) is not valid.
     * Row fields should not be deleted.
     * @param objectInstance the PDORow object
     * @param index the field name - string or number
     */
    @Override
    public void onUnsetDimension(XAPIObject objectInstance, Object index)
    {
        // Fields cannot be removed, so the row stays unchanged apart from the warning.
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning,
                                         runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.PDORowDelete") );
    }

    /**
     * Raises an error indicating that unset($row->OWNER) is not valid.
     * Row fields should not be deleted.
     * @param objectInstance the PDORow object
     * @param fieldName the column name.
     */
    @Override
    public void onUnsetField(XAPIObject objectInstance, String fieldName)
    {
        // The same read-only rule applies to property-style unset.
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning,
                                         runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.PDORowDelete") );
    }

    /**
     * Raises an error indicating that $row['OWNER'] = 'abc' or $row['OWNER'] = 123 is not valid.
     * Row field values should not be updated.
     * @param objectInstance the PDORow object
     * @param index the field name - string or number
     * @param fieldValue the new field value
     */
    @Override
    public void onWriteDimension(XAPIObject objectInstance, Object index,
                                 XAPIValue fieldValue)
    {
        // Array-style writes are refused the same way as property writes.
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning,
                                         runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.PDORowWrite") );
    }
}
