package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;

/**
 * This class holds the settings of a PDO object's attributes.
 */
public final class AttributeSettings implements Cloneable
{
    /**
     * Runtime services and the owning PDO object are kept so setters can report failures through
     * ErrorHandler against that object.
     */
    private RuntimeServices runtimeServices;
    private ErrorService    errorService;
    private PdoObject       owningPdoObject;

    // Values of attributes not coming from JDBC
    private int    errmode;
    private NameConverter caseConverter;
    private FetchMode defaultFetchMode;
    private int    nullConversions;
    private boolean stringifyFetches;
    private boolean persistentConnection;
    private PdoStatementFactory pdoStatementFactory;
    private int    timeout;

    /**
     * Default case converter.
     */
    private final static NameConverter DEFAULT_CASE_CONVERTER = NameConverters.get(PdoProxy.Constants.CASE_NATURAL);

    /**
     * Constructor.
     * 
     * @param inRuntimeServices Runtime Services
     * @param inPdoObject Owning PDO Object
     */
    public AttributeSettings(RuntimeServices inRuntimeServices, PdoObject inPdoObject)
    {
        runtimeServices = inRuntimeServices;
        // The error service is cached once and used to look up every localized message this class
        // raises.
        errorService = inRuntimeServices.getErrorService();
        owningPdoObject = inPdoObject;

        // initialize default values
        errmode = PdoProxy.Constants.ERRMODE_SILENT;
        
        // Case mode 0 is the default; setCase later swaps in NameConverters.get(n) for n in 0..2,
        // and getCase reports the converter's own type.
        caseConverter = DEFAULT_CASE_CONVERTER;

        defaultFetchMode = FetchMode.createDefaultFetchMode();

        nullConversions = PdoProxy.Constants.NULL_NATURAL;
        
        stringifyFetches = false;
        
        persistentConnection = false;
        
        // Default statement factory, replaced only when setStatementClass succeeds.
        pdoStatementFactory = PdoStatementFactory.createDefaultFactory(inRuntimeServices, inPdoObject);
        
        timeout = 0;
    }
    
    /**
     * Set the specified attribute.
     * 
     * @param attribute
     * @param value
     * @return true for success, false for failure
     */
    public boolean setAttribute(int attribute, XAPIValue value)
    {
        boolean success;
        
        // Unknown attributes and read-only attributes return false. The listed unsupported ones
        // throw a warning instead of returning.
        switch (attribute)
        {
            // Unsupported attributes.
            case PdoProxy.Constants.ATTR_AUTOCOMMIT:
            case PdoProxy.Constants.ATTR_PREFETCH:
            case PdoProxy.Constants.ATTR_SERVER_INFO:
            case PdoProxy.Constants.ATTR_CURSOR_NAME:
            case PdoProxy.Constants.ATTR_FETCH_TABLE_NAMES:
            case PdoProxy.Constants.ATTR_FETCH_CATALOG_NAMES:
            case PdoProxy.Constants.ATTR_MAX_COLUMN_LEN:
            case PdoProxy.Constants.ATTR_EMULATE_PREPARES:
                // Throwing here unwinds out of setAttribute, so none of these attributes ever
                // reaches the return below.
                throw new DocRefException(XAPIErrorType.Warning, "PDO.UnsupportedAttribute",
                        new Object[] {attribute, "PDO::setAttribute"});

            // Persistence cannot be changed through setAttribute; only setPersistentConnection
            // changes it. The error goes through the current error mode, so in Silent mode the
            // only sign of failure is the false result.
            case PdoProxy.Constants.ATTR_PERSISTENT:
                ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject, 
                        errorService.getMessageFromBundle(null, "PDO.CannotSetPersistent"));
                success = false;
                break;

            case PdoProxy.Constants.ATTR_TIMEOUT:
                success = setTimeout(value);
                break;

            case PdoProxy.Constants.ATTR_ERRMODE:
                success = setErrmode(value);
                break;

            // Attributes that cannot be set.
            case PdoProxy.Constants.ATTR_SERVER_VERSION:
            // These values are read from the owning PDO object in getAttribute, so setting them
            // fails without raising any error.
            case PdoProxy.Constants.ATTR_CLIENT_VERSION:
            case PdoProxy.Constants.ATTR_CONNECTION_STATUS:
            case PdoProxy.Constants.ATTR_DRIVER_NAME:
                success = false;
                break;

            case PdoProxy.Constants.ATTR_CASE:
                success = setCase(value);
                break;

            case PdoProxy.Constants.ATTR_ORACLE_NULLS:
                success = setNulls(value);
                break;

            case PdoProxy.Constants.ATTR_STATEMENT_CLASS:
                success = setStatementClass(value);
                break;

            case PdoProxy.Constants.ATTR_STRINGIFY_FETCHES:
                // Unlike the other setters, there is no type check here; any value whose integer
                // form is non-zero turns stringification on.
                stringifyFetches = (value.getInteger() != 0);
                success = true;
                break;

            case PdoProxy.Constants.ATTR_DEFAULT_FETCH_MODE:
                success = setDefaultFetchMode(value);
                break;

            // An unrecognized attribute fails quietly, with no error raised.
            default:
                success = false;
        }
        
        return success;
    }

    /**
     * Get the value of the specified attribute.
     * 
     * @param attribute
     * @param result Will be filled in with the value of the specified attribute.
     */
    public void getAttribute(int attribute, XAPIValue result)
    {
        switch (attribute)
        {
            case PdoProxy.Constants.ATTR_ERRMODE:
                result.setInteger(this.getErrmode());
                break;
                
            case PdoProxy.Constants.ATTR_TIMEOUT:
                result.setInteger(this.timeout);
                break;

            case PdoProxy.Constants.ATTR_SERVER_VERSION:
                result.setString(owningPdoObject.getServerVersion());
                break;

            case PdoProxy.Constants.ATTR_CLIENT_VERSION:
                result.setString(owningPdoObject.getClientVersion());
                break;

            case PdoProxy.Constants.ATTR_CONNECTION_STATUS:
                result.setString(owningPdoObject.getConnectionStatus());
                break;

            case PdoProxy.Constants.ATTR_CASE:
                result.setInteger(this.getCase());
                break;

            case PdoProxy.Constants.ATTR_ORACLE_NULLS:
                result.setInteger(this.getNullConversions());
                break;

            case PdoProxy.Constants.ATTR_PERSISTENT:
                result.setBoolean(persistentConnection);
                break;

            case PdoProxy.Constants.ATTR_STATEMENT_CLASS:
                result.setArray(getStatementClass());
                break;

            case PdoProxy.Constants.ATTR_DRIVER_NAME:
                result.setString(owningPdoObject.getDriverName());
                break;

            case PdoProxy.Constants.ATTR_STRINGIFY_FETCHES:
                result.setBoolean(stringifyFetches);
                break;

            case PdoProxy.Constants.ATTR_DEFAULT_FETCH_MODE:
                    // The fetch mode is reported as its long value, not as the integer originally
                    // passed in.
                    result.setInteger(defaultFetchMode.getLongValue());
                break;

            default:
                // IM001 is raised through the current error mode, and false is written as the
                // result after that.
                ErrorHandler.raiseError(runtimeServices, owningPdoObject, 
                        new SQLException(errorService.getMessageFromBundle(null, "PDO.FunctionNotSupportedByDriver"), "IM001"),
                        errorService.getMessageFromBundle(null, "PDO.AttributeNotSupportedByDriver"));
                result.setBoolean(false);
                break;
        }
    }


    /**
     * Sets the error mode to one of  PDO_ERRMODE_SILENT, PDO_ERRMODE_WARNING, or
     * PDO_ERRMODE_EXCEPTION.
     * @param errmode
     * @return true if successful, false if error mode has an illegal value.
     */
    public boolean setErrmode(XAPIValue errmode)
    {
        if (! attrValueWillConvertToInt(errmode))
        {
            return false;
        }

        // Only these three are stored, and the constructor starts at ERRMODE_SILENT. This keeps
        // ErrorHandler.getErrorMode inside its Silent, Warning and Exception cases.
        switch (errmode.getInteger())
        {
            case PdoProxy.Constants.ERRMODE_SILENT:
            case PdoProxy.Constants.ERRMODE_WARNING:
            case PdoProxy.Constants.ERRMODE_EXCEPTION:
               this.errmode = errmode.getInteger();
               return true;
         
            default:
                ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject, 
                        errorService.getMessageFromBundle(null, "PDO.InvalidErrorMode"));
                return false;
                
        }
    }

    /**
     * Returns the value of the error mode.
     * @return ERRMODE_SILENT, ERRMODE_WARNING, or ERRMODE_EXCEPTION
     */
    public int getErrmode()
    {
        return this.errmode;
    }
        

    /**
     * Sets the NULL conversion mode to one of PDO_NULL_NATURAL, PDO_NULL_EMPTY_STRING,
     * or PDO_NULL_TO_STRING. 
     * @param nullMode
     * @return true if successful, false if nullMode does not convert to an integer.
     */
    public boolean setNulls(XAPIValue nullMode)
    {
        
        if (! attrValueWillConvertToInt(nullMode))
        {
            return false;
        }

        
        // Any integer is stored without a range check. Only 1 (empty string to NULL) and 2 (NULL
        // to empty string) have an effect; every other value behaves like 0, but
        // getNullConversions still reports it as given.
        nullConversions = nullMode.getInteger();
        
        return true;
    }

    /**
     * Sets the default fetch mode to one of the PDO::FETCH_* constants.
     * @param fetchMode
     * @return true if successful, false if invalid fetchMode
     */
    public boolean setDefaultFetchMode(XAPIValue fetchMode)
    {
        if (! attrValueWillConvertToInt(fetchMode))
        {
            return false;
        }
        
        // Zero is rejected. Any other integer goes to FetchMode unchecked here.
        if (fetchMode.getInteger() == 0)
        {
            ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject,
                    errorService.getMessageFromBundle(null, "PDO.InvalidFetchModeType"));
            return false;
        }
        
        defaultFetchMode = new FetchMode(fetchMode.getInteger());
        
        return true;
    }
    

    /**
     * Sets the case conversion to one of the CASE_* constants.
     * @param caseConversion
     * @return true if successful, false if invalid caseConversion
     */
    public boolean setCase(XAPIValue caseConversion)
    {
        if (! attrValueWillConvertToInt(caseConversion))
        {
            return false;
        }
        
        // Values 0..2 double as indexes into NameConverters.
        switch (caseConversion.getInteger())
        {
            case PdoProxy.Constants.CASE_NATURAL:
            case PdoProxy.Constants.CASE_UPPER:
            case PdoProxy.Constants.CASE_LOWER:
               caseConverter = NameConverters.get(caseConversion.getInteger());
               return true;

            default:
                ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject, 
                        errorService.getMessageFromBundle(null, "PDO.InvalidCaseMode"));
                return false;
                
        }
    }

    /**
     * Returns the case conversion mode.
     * @return the case conversion mode.
     */
    public int getCase()
    {
        return caseConverter.getType();
    }
    
    private boolean setTimeout(XAPIValue inTimeout)
    {
        if (! attrValueWillConvertToInt(inTimeout))
        {
            return false;
        }

        // Negative timeouts are rejected. Zero, the default, is accepted.
        if (inTimeout.getInteger() < 0)
        {
            ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject,
                    errorService.getMessageFromBundle(null, "PDO.TimeoutMustBePositiveOrZero") );
            return false;
        }

        timeout = inTimeout.getInteger();
        return true;
        
    }

    /**
     * @return the connection timeout
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * @return the caseConverter
     */
    public NameConverter getCaseConverter()
    {
        return caseConverter;
    }

    /**
     * @return the default fetch style
     */
    public FetchMode getDefaultFetchStyle()
    {
        return defaultFetchMode;
    }
    
    private boolean setStatementClass(XAPIValue value)
    {
        try
        {
            // If createFactory throws, the assignment never happens, so the previous factory stays
            // in effect.
            pdoStatementFactory = PdoStatementFactory.createFactory(runtimeServices, owningPdoObject, value);
            return true;
        }
        catch (Exception exc)
        {
            // Indicate failure to the caller.
            return false;
        }
    }
    
    /**
     * Builds [classname] or [classname, constructorArgs], adding the second element only when the
     * factory has constructor arguments.
     */
    private XAPIArray getStatementClass()
    {
        XAPIArray result = runtimeServices.getVariableService().createArray();
        result.putAtTail(pdoStatementFactory.getStatementClassname());
        XAPIArray constructorArgs = pdoStatementFactory.getStatementConsructorArgs(); 
        if (constructorArgs != null)
        {
            result.putAtTail(constructorArgs);
        }
        
        return result;
    }
    
    /**
     * @return true if empty strings are to be converted to NULLs
     */
    public boolean convertEmptyStringsToNulls()
    {
        return nullConversions == PdoProxy.Constants.NULL_EMPTY_STRING;
    }

    /**
     * @return true if NULLs are to be converted to empty strings
     */
    public boolean convertNullsToEmptyStrings()
    {
        return nullConversions == PdoProxy.Constants.NULL_TO_STRING;
    }

    /**
     * @return the current NULL conversion setting.
     */
    public int getNullConversions()
    {
        return nullConversions;
    }

    /**
     *  
     * @return true if values in all result sets are returned as strings.
     */
    public boolean getStringifyFetches()
    {
        return stringifyFetches;
    }
    
    private boolean attrValueWillConvertToInt(XAPIValue value)
    {
        boolean success = true;
        
        // Integer, Boolean and String pass without checking the string's content; any other type
        // raises ValueMustBeInt and returns false.
        switch (value.getValueType())
        {
            case Integer:
            case Boolean:
            case String:
                break;
                
            default:
                ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject,
                        errorService.getMessageFromBundle(null, "PDO.ValueMustBeInt"));
                success = false;
        }
        
        return success;
    }
    
    /**
     * @param persistent Whether or not the connection is persistent
     */
    public void setPersistentConnection(boolean persistent)
    {
        persistentConnection = persistent;
    }

    public PdoStatementFactory getPdoStatementFactory()
    {
        return pdoStatementFactory;
    }

}
