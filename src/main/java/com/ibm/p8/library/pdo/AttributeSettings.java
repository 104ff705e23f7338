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
    private final static NameConverter DEFAULT_CASE_CONVERTER = NameConverters.get(0);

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
        errmode = 0;
        
        // Case mode 0 is the default; setCase later swaps in NameConverters.get(n) for n in 0..2,
        // and getCase reports the converter's own type.
        caseConverter = DEFAULT_CASE_CONVERTER;

        defaultFetchMode = FetchMode.createDefaultFetchMode();

        nullConversions = 0;
        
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
            case 0:
            case 1:
            case 6:
            case 9:
            case 14:
            case 15:
            case 18:
            case 20:
                // Throwing here unwinds out of setAttribute, so none of these attributes ever
                // reaches the return below.
                throw new DocRefException(XAPIErrorType.Warning, "PDO.UnsupportedAttribute",
                        new Object[] {attribute, "PDO::setAttribute"});

            // Persistence cannot be changed through setAttribute; only setPersistentConnection
            // changes it. The error goes through the current error mode, so in Silent mode the
            // only sign of failure is the false result.
            case 12:
                ErrorHandler.raiseGeneralError(runtimeServices, owningPdoObject, 
                        errorService.getMessageFromBundle(null, "PDO.CannotSetPersistent"));
                success = false;
                break;

            case 2:
                success = setTimeout(value);
                break;

            case 3:
                success = setErrmode(value);
                break;

            // Attributes that cannot be set.
            case 4:
            // These values are read from the owning PDO object in getAttribute, so setting them
            // fails without raising any error.
            case 5:
            case 7:
            case 16:
                success = false;
                break;

            case 8:
                success = setCase(value);
                break;

            case 11:
                success = setNulls(value);
                break;

            case 13:
                success = setStatementClass(value);
                break;

            case 17:
                // Unlike the other setters, there is no type check here; any value whose integer
                // form is non-zero turns stringification on.
                stringifyFetches = (value.getInteger() != 0);
                success = true;
                break;

            case 19:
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
            case 3:
                result.setInteger(this.getErrmode());
                break;
                
            case 2:
                result.setInteger(this.timeout);
                break;

            case 4:
                result.setString(owningPdoObject.getServerVersion());
                break;

            case 5:
                result.setString(owningPdoObject.getClientVersion());
                break;

            case 7:
                result.setString(owningPdoObject.getConnectionStatus());
                break;

            case 8:
                result.setInteger(this.getCase());
                break;

            case 11:
                result.setInteger(this.getNullConversions());
                break;

            case 12:
                result.setBoolean(persistentConnection);
                break;

            case 13:
                result.setArray(getStatementClass());
                break;

            case 16:
                result.setString(owningPdoObject.getDriverName());
                break;

            case 17:
                result.setBoolean(stringifyFetches);
                break;

            case 19:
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

        // Only 0..2 are stored, and the constructor starts at 0. This keeps
        // ErrorHandler.getErrorMode inside its Silent, Warning and Exception cases.
        switch (errmode.getInteger())
        {
            case 0:
            case 1:
            case 2:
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
            case 0:
            case 1:
            case 2:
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
        return nullConversions == 1;
    }

    /**
     * @return true if NULLs are to be converted to empty strings
     */
    public boolean convertNullsToEmptyStrings()
    {
        return nullConversions == 2;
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
