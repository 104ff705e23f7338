package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * This class holds static methods for raising errors for the PDO extension.
 */
public final class ErrorHandler
{

    /** Class name of PDO Exceptions in PHP code. */
    public static final String PDO_EXCEPTION_CLASS_NAME = "PDOException";
    
    /** Field name for error info in PDO Exceptions. */
    public static final String PDO_EXCEPTION_INFO_FIELD_NAME = "errorInfo";
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ErrorHandler()
    {
        super();
    }

    /**
     * Raises a general error (SQLSTATE HY000) for the specified PDO statement.
     * @param runtimeServices 
     * @param pdoStatementObject PDO statement
     * @param message
     */
    public static void raiseGeneralError(RuntimeServices runtimeServices, PdoStatementObject pdoStatementObject, String message)
    {
        // Wraps the message in a SQLSTATE HY000 exception, so the statement's error code becomes
        // HY000.
        raiseError(runtimeServices, pdoStatementObject, 
                new SQLException(runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
                message);
    }

    /**
     * Raises a general error (SQLSTATE HY000) for the specified PDO object.
     * @param runtimeServices 
     * @param pdoObject PDO Object
     * @param message
     */
    public static void raiseGeneralError(RuntimeServices runtimeServices, PdoObject pdoObject, String message)
    {
        raiseError(runtimeServices, pdoObject, 
                new SQLException(runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
                message);
    }

    /**
     * Raises a PDO error for the specified PDO object.
     * @param runtimeServices XAPI runtime services interface
     * @param pdoObject PDO Object
     * @param exception JDBC exception for the error
     * @param additionalMessage additional message to display following the exception's message.
     */
    public static void raiseError(RuntimeServices runtimeServices, PdoObject pdoObject, SQLException exception, String additionalMessage)
    {
        // The error mode always comes from the owning PDO object's attributes, never from the
        // statement.
        ErrorMode errorMode = getErrorMode(pdoObject.getAttributes());
        String fullMessage = createFullMessage(exception, additionalMessage);

        // The code is recorded before raising, so it is set in every mode, including Silent.
        pdoObject.setError(exception);

        raiseError(runtimeServices, exception, fullMessage, errorMode);
    }
    
    
    /**
     * Raises a PDO error for the specified PDO object and statement.
     * @param runtimeServices XAPI runtime services interface
     * @param pdoObject PDO Object
     * @param pdoStatement PDO Statement Object
     * @param exception JDBC exception for the error
     * @param additionalMessage additional message to display following the exception's message.
     */
    public static void raiseError(RuntimeServices runtimeServices, PdoObject pdoObject, PdoStatementObject pdoStatement, SQLException exception, String additionalMessage)
    {
        ErrorMode errorMode = getErrorMode(pdoObject.getAttributes());
        String fullMessage = createFullMessage(exception, additionalMessage);

        pdoObject.setError(exception);
        // Both the connection and the statement receive the same SQLSTATE.
        pdoStatement.setError(exception);

        raiseError(runtimeServices, exception, fullMessage, errorMode);
    }


    /**
     * Raises a PDO error for the specified PDO statement.
     * @param runtimeServices XAPI runtime services interface
     * @param pdoStatement PDO Statement Object
     * @param exception JDBC exception for the error, may be null
     * @param additionalMessage additional message to display following the exception's message.
     */
    public static void raiseError(RuntimeServices runtimeServices, PdoStatementObject pdoStatement, SQLException exception, String additionalMessage)
    {
        // Statements have no error mode of their own; the one on their PDO object applies.
        ErrorMode errorMode = getErrorMode(pdoStatement.getPdoObject().getAttributes());
        String fullMessage = createFullMessage(exception, additionalMessage);

        // With a null exception the statement's previous error code is left unchanged.
        if (exception != null)
        {
            pdoStatement.setError(exception);
        }

        raiseError(runtimeServices, exception, fullMessage, errorMode);
    }


    /**
     * Raise a PDO Exception to PHP so it can be caught by the user's PHP code.
     * @param runtimeServices XAPI runtime services interface
     * @param sqlException A SQLException for the condition that caused this to be called.
     * @param message Message text of the exception.
     */
    public static void throwPdoException(
            RuntimeServices runtimeServices,
            SQLException sqlException,
            String        message)
    {
        String messageArgument = "";
        // A null message becomes an empty string, and a null exception gives SQLSTATE "00000".
        if (message != null)
        {
            messageArgument = message;
        }
    
        String sqlStateArgument = "00000";
        if (sqlException != null)
        {
            sqlStateArgument = sqlException.getSQLState();
        }
        
        Object[] arguments = { messageArgument,
                               sqlStateArgument };
    
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        
        // Looked up by the name PdoLibrary registers, so PDO_EXCEPTION_CLASS_NAME must match that
        // registration.
        XAPIClass pdoExceptionClass = objectClassService.getXAPIClass(PDO_EXCEPTION_CLASS_NAME);
        
        XAPIObject phpException = objectClassService.createException(pdoExceptionClass, arguments);
        
        // Set the errorInfo field of the exception.
        String errorInfoField = "";
        
        if (sqlException != null)
        {
            // Convert the stack trace to a string for the errorInfo field.
            
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // errorInfo holds the Java stack trace text of the SQLException. It stays an empty
            // string when there is no exception.
            sqlException.printStackTrace(pw);
            pw.flush();
            errorInfoField = sw.toString();
        }

        // The field is found by PDO_EXCEPTION_INFO_FIELD_NAME, the same name PdoLibrary gives the
        // declared property.
        XAPIField pdoExceptionErrorInfoField = PdoProxy.getField(pdoExceptionClass, PDO_EXCEPTION_INFO_FIELD_NAME);
        
        objectClassService.setField(pdoExceptionErrorInfoField, phpException, errorInfoField);
        
        objectClassService.throwException(phpException);
    }
    

    /**
     * The errorInfo array of a handle or statement: the SQLSTATE, then the driver's error code
     * and message, which are null when there was no driver error.
     */
    public static XAPIArray errorInfo(RuntimeServices runtimeServices, String sqlState, SQLException error)
    {
        XAPIArray info = runtimeServices.getVariableService().createArray();
        info.putAtTail(sqlState == null ? "" : sqlState);
        info.putAtTail(error == null ? null : Long.valueOf(error.getErrorCode()));
        info.putAtTail(error == null ? null : error.getMessage());
        return info;
    }

    /**
     * Handles error for a PDO statement by raising the appropriate PHP error.
     * @param runtimeServices for raising errors
     * @param pdoStatementObject PDO statement
     */
    public static void handleStatementError(RuntimeServices runtimeServices, PdoStatementObject pdoStatementObject)
    {
        String sqlState = pdoStatementObject.getErrorCode();

        // A null code means no pending error.
        if (sqlState == null)
        {
            return;
        }

        ErrorService errorService = runtimeServices.getErrorService();
        
        // Only HY000 and HY093 are raised; any other stored state is ignored here.
        if (sqlState.equals("HY000"))
        {
            // A general PHP error.
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, 
                    new SQLException(errorService.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
                    null);
        }
        else if (sqlState.equals("HY093"))
        {
            // Invalid parameter number
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, 
                    new SQLException(errorService.getMessageFromBundle(null, "PDO.InvalidParameterNumber"), "HY093"),
                    null);
        }
        
    }


    /**
     * Raise an error according the specified error mode.
     * @param runtimeServices for raising errors.
     * @param exception SQL error exception
     * @param fullMessage the full message to be printed.
     * @param errorMode error mode
     */
    private static void raiseError(
            RuntimeServices runtimeServices, 
            SQLException exception,
            String fullMessage,
            ErrorMode errorMode)
    {
        // Silent raises nothing. Warning, and any mode not listed, emit a PHP warning. Exception
        // throws a PDOException.
        switch (errorMode)
        {
            case Silent:
                return;
                
            case Warning:
            default:
                // Raise a warning.
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, fullMessage);
                break;
                

            case Exception:
                throwPdoException(runtimeServices, exception, fullMessage);
                break;
        }
    }
    
    /**
     * Creates the full message to be appended to the SQLSTATE message for the specified exception.
     * @param exception 
     * @param additionalMessage
     * @return the expected full message.
     */
    private static String createFullMessage(SQLException exception, String additionalMessage)
    {
        // Example: state "HY000", message "General error", additional "Bad mode" gives
        // "SQLSTATE[HY000]: General error: Bad mode". An empty additional message adds no ": "
        // suffix.
        StringBuffer fullMessage = new StringBuffer();
        
        // With both arguments null, control falls through and the result is an empty string.
        if (exception == null
            && additionalMessage != null)
        {
            return additionalMessage;
        }
        
        if (exception != null)
        {
            fullMessage.append("SQLSTATE[");
            fullMessage.append(exception.getSQLState() + "]: ");
    
            fullMessage.append(exception.getLocalizedMessage());
        }

        if (additionalMessage != null
            && ! additionalMessage.equals(""))
        {
            fullMessage.append(": " + additionalMessage);
        }
        
        return fullMessage.toString();
    }

    private static ErrorMode getErrorMode(AttributeSettings attributes)
    {
        int intErrorMode = attributes.getErrmode();
        
        ErrorMode errorMode;
        
        switch (intErrorMode)
        {
            case PdoProxy.Constants.ERRMODE_SILENT:
                errorMode = ErrorMode.Silent;
                break;
                
            case PdoProxy.Constants.ERRMODE_WARNING:
                errorMode = ErrorMode.Warning;
                break;
                
            case PdoProxy.Constants.ERRMODE_EXCEPTION:
                errorMode = ErrorMode.Exception;
                break;
                
            // Unreachable while setErrmode limits values to these three. With assertions disabled
            // it falls back to Silent.
            default:
                assert(false) : "error mode out of range";
                errorMode = ErrorMode.Silent;
        }
        
        return errorMode;
    }
}
