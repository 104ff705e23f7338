/*
 * Maps the PHP session functions onto the runtime's SessionService: each annotated method is bound
 * to a PHP function name, reads its arguments from the RuntimeContext, delegates to the service or
 * to its SessionConfiguration, and sets the PHP return value. initExtension must run before any of
 * them, because it builds the SessionConfigurationImpl, registers the session.save_handler
 * property and hands the configuration to the service. Later calls reach that configuration
 * through sessionService.getSessionConfiguration() instead of the field. Most functions follow one
 * shape: check the argument count (a failed check returns null), check the session status where
 * needed, then act, with an XAPIException usually turning the result into false.
 * extensionInformation builds the info table for the extension.
 */
package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.session.SessionHandler;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.session.SessionStatus;
import com.ibm.phpj.session.UserFunctions;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIDependencies;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * An implementation of the session xAPI extension.
 * 
 */
@XAPIExtension("session")
@XAPIDependencies(dependencies={"hash", "Optional"})
public final class SessionLibrary extends ExtensionBaseImpl
{
    // Built once in initExtension and passed to initSessionService; the PHP functions below do not
    // read this field but fetch the configuration back from the session service through local
    // variables of the same name.
    private SessionConfiguration sessionConfiguration = null;
    // Configuration key registered in the default section by initExtension, with "internal" as its
    // default value.
    private static final String SESSION_HANDLER = "session.save_handler";

    // The extension id comes from the name in this class's own XAPIExtension annotation, so
    // renaming the annotation value changes which id the configuration and property are registered
    // under.
    @Override
    public void initExtension(RuntimeServices runtimeServices) {
        // The base class is initialised first; getRuntimeServices(), used by every PHP function
        // here, is read back from the base class rather than kept in this class.
        super.initExtension(runtimeServices);
        String defaultHandlerName = "internal";
        int extensionId;
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
        extensionId = extensionManager.getExtensionId(extensionAnnotation.value());
        // The configuration must exist before initSessionService is called at the end, since that
        // call receives it.
        sessionConfiguration = new SessionConfigurationImpl(runtimeServices, extensionId);
        SessionService sessionService = runtimeServices.getSessionService();
        ConfigurationService configurationService = runtimeServices.getConfigurationService();
        String defaultSection = configurationService.getDefaultSectionName();
        // Registers session.save_handler as a string property with default "internal", owned by
        // this extension's id and open to ConfigurationAccess.ALL; it is registered before the
        // session service is initialised.
        configurationService.registerStringProperty(defaultSection, SESSION_HANDLER, defaultHandlerName, extensionId,
            false, ConfigurationAccess.ALL, null, null, null);
        sessionService.initSessionService(sessionConfiguration);
    }

    // Builds the HTML/text block for the extension info page: a table with a "Session Support"
    // row, an optional row of save-handler names, then the extension's configuration properties
    // listed under its id.
    public StringBuffer extensionInformation(RuntimeServices runtimeServices)
    {
    	StringBuffer buffer = new StringBuffer();

    	XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
        // Same annotation-based lookup as initExtension, so the properties printed at the end are
        // the ones registered there.
        int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		// Stays null when the service reports no handler array, which suppresses the "Registered
		// save handlers" row entirely.
		StringBuffer registeredSaveHandlers = null;
		
		// get our session service instance
		SessionService sessionService = runtimeServices.getSessionService();
		
		// Handler names are joined with a space after each one, so {"a", "b"} becomes "a b " with
		// a trailing space; an empty array gives an empty string and the row is still printed.
		String[] saveHandlers = sessionService.getHandlers();
		if (saveHandlers != null)
		{
			registeredSaveHandlers = new StringBuffer();
			for(String handler: saveHandlers)
			{
				registeredSaveHandlers.append(handler);
				registeredSaveHandlers.append(' ');
			}
		}
		
		// The table start/row/end calls must stay in this order around the rows, with the
		// configuration properties appended after the table is closed.
		InfoUtils.php_info_print_table_start(runtimeServices, buffer);
        InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[]{"Session Support","enabled"},true);
        if (registeredSaveHandlers != null)
        {
        	InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[]{"Registered save handlers",registeredSaveHandlers.toString()},true);
        }
        InfoUtils.php_info_print_table_end(runtimeServices, buffer);
    	
    	// Prints the properties registered under this extension's id, which includes
    	// session.save_handler.
    	InfoUtils.php_info_print_configuration_properties(runtimeServices, buffer, extensionId);
    	
    	return buffer;
    }
    
    // Returns true when the service starts the session, false otherwise; on success it also makes
    // sure a constant SID exists.
    @XAPICool
    @XAPIFunction("session_start")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_start(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        try {
            SessionService sessionService = runtimeServices.getSessionService();
            // A failed start, reported by a false result or an XAPIException, returns false.
            if (!sessionService.startSession()) {
                runtimeContext.setReturnValue(false);
                return;
            }
            VariableService variableService = getRuntimeServices().getVariableService();
            // SID is defined as an empty string only when no constant of that name exists yet, so
            // a value set elsewhere is left alone; a failed start returns before this and never
            // defines it.
            if (!variableService.isVariable(VariableScope.Constant, "SID")) {
                variableService.setString(VariableScope.Constant, "SID", "", 0);
            }
            runtimeContext.setReturnValue(true);    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);            
        }
    }

    // Returns the current save path and, when an argument is given, replaces it; the old value is
    // what the caller gets back.
    @XAPICool
    @XAPIFunction("session_save_path")
    @XAPIArguments(ArgumentNames = {"path"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_save_path(RuntimeContext runtimeContext) {
        // Index of the optional path argument in the argument list.
        final int SESSION_SAVE_PATH = 0;
        // Argument specifier handed to checkArgumentCount; the same "|s" form is used by
        // session_id and session_module_name, which also take one optional string.
        final String SAVE_PATH_TYPE_SPECIFIER = "|s";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();
            // A failed count check yields a null result and leaves the save path unchanged.
            if (!invocationService.checkArgumentCount(runtimeContext, SAVE_PATH_TYPE_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
    
            String currentPath = sessionConfiguration.getSavePath();
            // The result is set before the new path is stored, so session_save_path("/x") returns
            // the previous path, not "/x".
            runtimeContext.setReturnValue(currentPath);  
            if(runtimeContext.countArguments() > 0) {
                XAPIString pathValue = runtimeContext.getStringArgument(SESSION_SAVE_PATH);
                sessionConfiguration.setSavePath(pathValue.getString()); 
            }
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);            
        }
    }
    
    // Ends the session through endSession and returns null on success; session_commit is an alias
    // bound to this same method.
    @XAPICool
    @XAPIAliases("session_commit")
    @XAPIFunction("session_write_close")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_write_close(RuntimeContext runtimeContext) {
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            sessionService.endSession();
            runtimeContext.setReturnValue(null);    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);            
        }
    }
    
    /*
     * The arguments for session_destroy function need to be checked for the number of
     * arguments and an error raised manually in the case of a wrong argument count.
     */
    @XAPICool
    @XAPIFunction("session_destroy")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_destroy(RuntimeContext runtimeContext) 
    {
        // The service is fetched outside the try block, so an XAPIException from getSessionService
        // itself is not turned into a false result here.
        RuntimeServices runtimeServices = getRuntimeServices();
        SessionService sessionService = runtimeServices.getSessionService();
        try {
            // wrongArgumentCount is inherited rather than declared in this class; after it runs,
            // the function returns null and the session is not touched.
            if(runtimeContext.countArguments() != 0) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            // All the processing of a valid argument count is done in the SessionService.
           boolean returnValue = sessionService.destroySession();
           // The boolean from destroySession is passed through unchanged as the PHP result.
           runtimeContext.setReturnValue(returnValue);
       } catch (XAPIException e) {
           runtimeContext.setReturnValue(false);                 
       }
    }

    // Clears the session's variables only while the status is Started; the result is null when the
    // clear goes ahead and false when no session is started.
    @XAPICool
    @XAPIFunction("session_unset")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_unset(RuntimeContext runtimeContext) 
    {
        RuntimeServices runtimeServices = getRuntimeServices();
        SessionService sessionService = runtimeServices.getSessionService();
        try {
            // Null is set first so that a successful clearSession leaves null as the result, while
            // the status check and the catch overwrite it with false.
            runtimeContext.setReturnValue(null);
            if (sessionService.getStatus() != SessionStatus.Started) {
                runtimeContext.setReturnValue(false);    
                return;
            }
            sessionService.clearSession();
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    // Registers session variable names, flattening nested arrays by recursion: a non-array value
    // is converted with getString and registered as one name, and an array has each of its
    // elements registered in turn. For example, "a" followed by the array ["b", ["c"]] ends up
    // registering a, b and c. Called by session_register once a session is started.
    public void registerVariables(XAPIValue registerValue) {
        RuntimeServices runtimeServices = getRuntimeServices();
        SessionService sessionService = runtimeServices.getSessionService();        
        // The two type tests are complementary, so each value goes down exactly one branch.
        if (registerValue.getValueType() != XAPIValueType.Array) {
            XAPIString stringValue = registerValue.getString();
            sessionService.registerVariable(stringValue.getString());
        }
        if (registerValue.getValueType() == XAPIValueType.Array) {
            // makeWriteEnabled is called on the value before its array and position are taken.
            registerValue.makeWriteEnabled();
            XAPIArray arrayValue = registerValue.getArray();
            XAPIArrayPosition position = arrayValue.getPosition();
            // The position walks every element from start; null elements are skipped rather than
            // registered.
            for (position.start(); position.hasCurrent(); position.next()) {
                XAPIValue currentValue = (XAPIValue)position.current(XAPIValueType.Value);
                if (currentValue != null) {
                    registerVariables(currentValue);
                }
            }    
        }
    }
    
    // Registers each argument as a session variable, starting a session first when none is
    // started; returns true once all arguments are handled.
    @XAPICool
    @XAPIFunction("session_register")
    @XAPIArguments(ArgumentNames = {"name", "..."}, MandatoryArguments = 1, MaximumArguments = 2,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_register(RuntimeContext runtimeContext) 
    {
        RuntimeServices runtimeServices = getRuntimeServices();
        try {
            SessionService sessionService = runtimeServices.getSessionService();
            // With no arguments the function returns false before any session is started.
            if (runtimeContext.countArguments() == 0) {
                runtimeContext.setReturnValue(false);    
                return;
            }
            // An implicit start happens here, so calling this on an unstarted session has the same
            // side effects as session_start minus the SID constant; a failed start returns false
            // with nothing registered.
            if (sessionService.getStatus() != SessionStatus.Started) {
                boolean returnValue = sessionService.startSession();
                if (!returnValue) {
                    runtimeContext.setReturnValue(false);    
                    return;
                }
            }
            // Holds only when Java assertions are enabled; the code after it relies on the status
            // check and start above.
            assert(sessionService.getStatus() == SessionStatus.Started);
            // Every argument, up to countArguments(), is passed to registerVariables, which
            // accepts both single names and (nested) arrays of names.
            for(int index = 0; index < runtimeContext.countArguments(); index++) {
                XAPIValue currentValue = runtimeContext.getValueArgument(index);
                if (currentValue != null) {
                    registerVariables(currentValue);
                }
            }
            runtimeContext.setReturnValue(true);
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    // Removes one name from the registered session variables; unlike session_is_registered it does
    // not check the session status first.
    @XAPICool
    @XAPIFunction("session_unregister")
    @XAPIArguments(ArgumentNames = {"name"}, MandatoryArguments = 1, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_unregister(RuntimeContext runtimeContext) 
    {
        // Index of the single name argument.
        final int SESSION_UNREGISTER = 0;
        // Specifier for one required string argument, checked by checkArgumentCount before the
        // argument is read.
        final String SAVE_UNREGISTER_SPECIFIER = "s";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            if (!invocationService.checkArgumentCount(runtimeContext, SAVE_UNREGISTER_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
            XAPIString variableValue = runtimeContext.getStringArgument(SESSION_UNREGISTER);
            String variableName = variableValue.getString();
            // True is set before unregisterVariable runs, so a normal return keeps true and an
            // XAPIException from the call is overwritten with false by the catch.
            runtimeContext.setReturnValue(true);
            sessionService.unregisterVariable(variableName);                
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    // Reports whether a name is a registered session variable; the answer is false without lookup
    // when no session is started.
    @XAPICool
    @XAPIFunction("session_is_registered")
    @XAPIArguments(ArgumentNames = {"name"}, MandatoryArguments = 1, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_is_registered(RuntimeContext runtimeContext) 
    {
        final int SESSION_ISREGISTERED = 0;
        final String SAVE_ISREGISTERED_SPECIFIER = "s";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            // The argument count is checked before the status, so a bad count yields null even
            // when no session exists.
            if (!invocationService.checkArgumentCount(runtimeContext, SAVE_ISREGISTERED_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
            // Any status other than Started, including a session that exists but is not started,
            // yields false.
            if (sessionService.getStatus() != SessionStatus.Started) {
                runtimeContext.setReturnValue(false);
                return;
            }
            XAPIString variableValue = runtimeContext.getStringArgument(SESSION_ISREGISTERED);
            String variableName = variableValue.getString();
            // The lookup result is returned as is from isVariableRegistered.
            boolean returnValue = sessionService.isVariableRegistered(variableName);    
            runtimeContext.setReturnValue(returnValue);
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        } 
    }
    
    // Serialises the current session data and returns it as a string, or false when there is
    // nothing to return.
    @XAPICool
    @XAPIFunction("session_encode")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_encode(RuntimeContext runtimeContext) 
    {
        RuntimeServices runtimeServices = getRuntimeServices();
        try {
            SessionService sessionService = runtimeServices.getSessionService();
            // Any argument at all is a wrong count: the inherited error is raised and the result
            // is null.
            if(runtimeContext.countArguments() != 0) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            // Only status None raises the "Session.CannotEncodeNonExistentSession" warning; other
            // non-started statuses go on to serialisation.
            if (sessionService.getStatus() == SessionStatus.None) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Session.CannotEncodeNonExistentSession", new Object[] {});
                runtimeContext.setReturnValue(false);
                return;
            }
            // False is set first and replaced only by a non-null serialisation with a positive
            // byte length; a zero-length result therefore also comes back as false.
            runtimeContext.setReturnValue(false);
            XAPIString serialised = sessionService.serializeSession();
            if ((serialised != null) && (serialised.getBinaryLength() > 0)) { 
                runtimeContext.setReturnValue(serialised);
            }    
       } catch (XAPIException e) {
           runtimeContext.setReturnValue(false);                 
       }    
    }

    // Replaces the session data with the decoded contents of the string argument; only allowed
    // while the session is Started, otherwise false is returned.
    @XAPICool
    @XAPIFunction("session_decode")
    @XAPIArguments(ArgumentNames = {"data"}, MandatoryArguments = 1, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_decode(RuntimeContext runtimeContext) 
    {
        final int SESSION_DECODE = 0;
        final String SAVE_DECODE_SPECIFIER = "s";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            // A failed count check returns null before the status is looked at.
            if (!invocationService.checkArgumentCount(runtimeContext, SAVE_DECODE_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
            if (sessionService.getStatus() != SessionStatus.Started) {
                runtimeContext.setReturnValue(false);    
                return;
            }
            XAPIString serialised = runtimeContext.getStringArgument(SESSION_DECODE);
            // True is set before deserializeSession runs, and the catch below also sets true, so a
            // started session gives true whether or not decoding throws an XAPIException.
            runtimeContext.setReturnValue(true);
            sessionService.deserializeSession(serialised);                
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(true);    
        }  
    }    

    // Returns the current session id and, when an argument is given, replaces it.
    @XAPICool
    @XAPIFunction("session_id")
    @XAPIArguments(ArgumentNames = {"id"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_id(RuntimeContext runtimeContext) 
    {
        // Returned when the service has no id yet, so the PHP result is an empty string rather
        // than null.
        final String DEFAULT_SESSION_ID = "";
        final int SESSION_ID = 0;
        final String SESSION_ID_SPECIFIER = "|s";

        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            if (!invocationService.checkArgumentCount(runtimeContext, SESSION_ID_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
            // The old id is read and set as the result before any new id is stored: with a current
            // id of "abc", session_id("xyz") returns "abc" and the service then holds "xyz".
            String sessionId = sessionService.getSessionId();
            if (sessionId == null) sessionId = DEFAULT_SESSION_ID;
            runtimeContext.setReturnValue(sessionId);
            if(runtimeContext.countArguments() > 0) {
                XAPIString session = runtimeContext.getStringArgument(SESSION_ID);
                sessionId = session.getString();
                sessionService.setSessionId(sessionId);
             }    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    // Asks the service for a new session id, optionally deleting the data kept under the old one;
    // the service's boolean is the PHP result.
    @XAPICool
    @XAPIFunction("session_regenerate_id")
    @XAPIArguments(ArgumentNames = {"delete_old_session"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_regenerate_id(RuntimeContext runtimeContext) 
    {
        final int SESSION_DELETE_EXISTING = 0;
        final String SESSION_ID_SPECIFIER = "|b";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            // Unlike most functions here, the arguments are fully parsed against "|b" rather than
            // only counted; a null array from the parser means the arguments were rejected and the
            // result is null.
            Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), SESSION_ID_SPECIFIER, false);
            if(arguments == null) {
                runtimeContext.setReturnValue(null);
                return;
            }
            // Regeneration needs a started session; any other status returns false.
            if (sessionService.getStatus() != SessionStatus.Started) {
                runtimeContext.setReturnValue(false);    
                return;
            }
            // Without an argument the old session data is kept (false); the boolean is read from
            // the first argument only when one was passed.
            boolean deleteExisting = false;
            if (runtimeContext.countArguments() > 0) {
                deleteExisting = runtimeContext.getBooleanArgument(SESSION_DELETE_EXISTING);
            }
            boolean returnValue = sessionService.generateSessionId(deleteExisting);
            runtimeContext.setReturnValue(returnValue);
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }    

    // Returns the name of the current save handler and, when an argument is given, switches to the
    // handler of that name.
    @XAPICool
    @XAPIFunction("session_module_name")
    @XAPIArguments(ArgumentNames = {"module"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_module_name(RuntimeContext runtimeContext) 
    {
        final String DEFAULT_SESSION_MODULE_NAME = "";
        final int SESSION_MODULE_NAME = 0;
        final String SESSION_MODULE_NAME_SPECIFIER = "|s";
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            SessionService sessionService = runtimeServices.getSessionService();
            if (!invocationService.checkArgumentCount(runtimeContext, SESSION_MODULE_NAME_SPECIFIER, false)) {
                runtimeContext.setReturnValue(null);
                return;
            }
            // Defaults to an empty string when the service has no save handler, so the result is
            // never null on this path.
            String handlerName = "";
            SessionHandler sessionHandler = sessionService.getSaveHandler();
            if (sessionHandler != null) handlerName = sessionHandler.getHandlerName();
            runtimeContext.setReturnValue(handlerName);
            // With no argument the function ends here, returning only the current name.
            if(runtimeContext.countArguments() <= 0) return;
            // The new name is looked up with getHandler before setHandler is called, so an unknown
            // name never reaches setHandler.
            handlerName = runtimeContext.getStringArgument(SESSION_MODULE_NAME).getString();
            if (sessionService.getHandler(handlerName) != null) {
                // On success the result set above is kept, so a switch from "a" to "b" returns
                // "a".
                sessionService.setHandler(handlerName);
            } else {
                // An unknown name raises the "Session.CannotFindSessionModule" warning with the
                // name as its argument, overrides the result with false and leaves the current
                // handler as it was.
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                                                 "Session.CannotFindSessionModule", new Object[] {handlerName});
                runtimeContext.setReturnValue(false);                 
            }
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    /*
     * The arguments for session_get_cookie_params function need to be checked for the number of
     * arguments and an error raised manually in the case of a wrong argument count.
     */
    @XAPICool
    @XAPIFunction("session_get_cookie_params")
    @XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_get_cookie_params(RuntimeContext runtimeContext) 
    {
        // Builds an array of the five cookie settings from the session configuration.
        RuntimeServices runtimeServices = getRuntimeServices();
        SessionService sessionService = runtimeServices.getSessionService();
        try {
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

            // The count is checked after the configuration is fetched; any argument is a wrong
            // count and returns null with no array built.
            if(runtimeContext.countArguments() != 0) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            // The array is created through the runtime context; lifetime is stored as an Integer
            // and secure and httponly as Booleans, while path and domain are the configuration's
            // strings as returned.
            XAPIArray returnValue = runtimeContext.createArray();
            returnValue.put("lifetime",Integer.valueOf(sessionConfiguration.getCookieLifeTime()));
            returnValue.put("path",sessionConfiguration.getCookiePath());
            returnValue.put("domain",sessionConfiguration.getCookieDomain());
            returnValue.put("secure",Boolean.valueOf(sessionConfiguration.getCookieSecure()));
            returnValue.put("httponly",Boolean.valueOf(sessionConfiguration.getCookieHttpOnly()));
            runtimeContext.setReturnValue(returnValue);
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    /*
     * The arguments for session_set_cookie_params function need to be checked for the number of
     * arguments and an error raised manually in the case of a wrong argument count.
     */
    @XAPICool
    @XAPIFunction("session_set_cookie_params")
    @XAPIArguments(ArgumentNames = {"lifetime", "path", "domain", "secure", "httponly"}, MandatoryArguments = 1, MaximumArguments = 5,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_set_cookie_params(RuntimeContext runtimeContext) {
        // Positions of the five arguments, in the same order as ArgumentNames in the annotation
        // above.
        final int SET_COOKIE_LIFETIME = 0;
        final int SET_COOKIE_PATH = 1;
        final int SET_COOKIE_DOMAIN = 2;
        final int SET_COOKIE_SECURE = 3;
        final int SET_COOKIE_HTTPONLY = 4;
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

            // One to five arguments are accepted; outside that range the inherited error is raised
            // and the result is null with nothing changed.
            if ((runtimeContext.countArguments() < 1) || (runtimeContext.countArguments() > 5)) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }

            // The lifetime is always set, because at least one argument is guaranteed by the check
            // above.
            int lifeTime = runtimeContext.getIntegerArgument(SET_COOKIE_LIFETIME);
            sessionConfiguration.setCookieLifeTime(lifeTime);

            // The conditions nest, so each setting is applied only when every earlier argument is
            // present: three arguments set lifetime, path and domain and leave secure and httponly
            // untouched.
            if(runtimeContext.countArguments() > 1) {
                XAPIString cookiePath = runtimeContext.getStringArgument(SET_COOKIE_PATH);
                sessionConfiguration.setCookiePath(cookiePath.getString());
                if(runtimeContext.countArguments() > 2) {
                    XAPIString cookieDomain = runtimeContext.getStringArgument(SET_COOKIE_DOMAIN);
                    sessionConfiguration.setCookieDomain(cookieDomain.getString());
                    if(runtimeContext.countArguments() > 3) {
                        // Secure is read as an integer and any non-zero value counts as true, so 2
                        // gives true and 0 gives false.
                        boolean cookieSecure = (runtimeContext.getIntegerArgument(SET_COOKIE_SECURE) != 0);
                        sessionConfiguration.setCookieSecure(cookieSecure);
                        if(runtimeContext.countArguments() > 4) {
                            // Httponly uses the same integer-to-boolean rule as secure and is the
                            // last setting applied.
                            boolean httpOnly = (runtimeContext.getIntegerArgument(SET_COOKIE_HTTPONLY) != 0);
                            sessionConfiguration.setCookieHttpOnly(httpOnly);
                        }
                    }
                }
            }
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    /**
     * The arguments need to be checked for the number of arguments and an error raised
     * manually in the case of a wrong argument count.
     */
    @XAPICool
    @XAPIFunction("session_name")
    @XAPIArguments(ArgumentNames = {"name"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_name(RuntimeContext runtimeContext) 
    {
        // Index of the optional name argument.
        final int SESSION_NAME = 0;
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();
            // countArguments() is compared against zero and one; above one the inherited error is
            // raised and the result is null.
            if ((runtimeContext.countArguments() < 0) || (runtimeContext.countArguments() > 1)) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            String cookieName = sessionConfiguration.getSessionName();
            // The old name is the result; with an argument the new name is stored afterwards, so
            // session_name("x") returns whatever name was in effect before.
            runtimeContext.setReturnValue(cookieName);
            if(runtimeContext.countArguments() > 0) {
                XAPIString session = runtimeContext.getStringArgument(SESSION_NAME);
                cookieName = session.getString();
                sessionConfiguration.setSessionName(cookieName);
             }    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    /*
	 * session.set_save_handler() sets user-level session storage functions which are used
	 * for storing and retrieving data associated with a session.
	 */
    @XAPICool
    @XAPIFunction("session_set_save_handler")
    @XAPIArguments(ArgumentNames = {"open", "close", "read", "write", "destroy", "gc"},
                   MandatoryArguments = 6, MaximumArguments = 6, StrictChecking = XAPIStrictChecking.NONE,
                   DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_set_save_handler(RuntimeContext runtimeContext) 
    {
        // Specifier passed to parseArguments for the six callbacks; each parsed value is then
        // checked by its Java type below.
        final String SET_SAVE_HANDLER_SPECIFIER = "zzzzzz";

        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            InvocationService invocationService = runtimeServices.getInvocationService(); 

            // Exactly six callbacks (open, close, read, write, destroy, gc) are required; any
            // other count raises the inherited error and returns null.
            if (runtimeContext.countArguments() != 6) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            // User handlers can only be installed while the status is None; once a session exists
            // in any state the function returns false and installs nothing.
            if (sessionService.getStatus() != SessionStatus.None) {
                runtimeContext.setReturnValue(false);    
                return;
            }
            // Built before parsing but handed to the service only after all six callbacks pass the
            // checks below.
            UserFunctions userFunctions = new UserFunctions();

            Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), SET_SAVE_HANDLER_SPECIFIER, false);
            if(arguments == null) {
                runtimeContext.setReturnValue(null);
                return;
            }
            // One slot per argument, filled in the same order as the parsed arguments, so slot 0
            // is open and slot 5 is gc.
            InvocableResults[] invocableResults = new InvocableResults[runtimeContext.countArguments()]; 
            for (int index = 0; index < arguments.length;  index++) {
                invocableResults[index] = null;
                Object currentFunction = arguments[index];
                // A callback given as a string is checked by its binary name and one given as an
                // array by the array itself; any other type leaves the slot null.
                if (currentFunction instanceof XAPIString) {
                    XAPIString functionName = (XAPIString)currentFunction;
                    invocableResults[index] = invocationService.isInvocable(functionName.getBinaryString());      
                }
                if (currentFunction instanceof XAPIArray) {
                    XAPIArray functionArray = (XAPIArray)currentFunction;
                    invocableResults[index] = invocationService.isInvocable(functionArray);                
                }
                // A null slot or one that is not invocable fails the whole call: the warning
                // reports the 1-based position, so a bad third argument (read) is reported as 3,
                // and nothing is installed.
                if ((invocableResults[index] == null) || !(invocableResults[index].isInvocable(false)))  {
                    runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                                                     "Session.NotInvocableCallback", new Object[] {Integer.valueOf(index + 1)});
                    runtimeContext.setReturnValue(false);
                    return;
                }
            }
            // This method returns true, so set this now.
            runtimeContext.setReturnValue(true);
            // The checked callbacks are stored in order and only then installed; a failure in
            // either call is caught and replaces the true result with false.
            userFunctions.setUserFunctions(invocableResults);
            sessionService.setUserHandler(userFunctions);

        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }
    }

    // Returns the current cache limiter name and, when an argument is given, replaces it with the
    // new one.
    @XAPICool
    @XAPIFunction("session_cache_limiter")
    @XAPIArguments(ArgumentNames = {"cache_limiter"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_cache_limiter(RuntimeContext runtimeContext) 
    {
        final int SESSION_CACHE_NAME = 0;
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();
            // More than one argument raises the inherited error and returns null with the setting
            // left unchanged.
            if ((runtimeContext.countArguments() < 0) || (runtimeContext.countArguments() > 1)) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            // Read and set as the result before any change, so the previous limiter name is what
            // the caller receives.
            String cacheControlName = sessionConfiguration.getCacheControl();
            runtimeContext.setReturnValue(cacheControlName);
            if(runtimeContext.countArguments() > 0) {
                XAPIString session = runtimeContext.getStringArgument(SESSION_CACHE_NAME);
                cacheControlName = session.getString();
                sessionConfiguration.setCacheControl(cacheControlName);
             }    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }    
    }
    // Returns the current cache expire time and, when an argument is given, replaces it with the
    // integer value of that argument.
    @XAPICool
    @XAPIFunction("session_cache_expire")
    @XAPIArguments(ArgumentNames = {"new_cache_expire"}, MandatoryArguments = 0, MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void session_cache_expire(RuntimeContext runtimeContext) 
    {
        // Index of the optional expire-time argument.
        final int SESSION_CACHE_EXPIRE = 0;
        try {
            RuntimeServices runtimeServices = getRuntimeServices();
            SessionService sessionService = runtimeServices.getSessionService();
            SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();
            // Same one-argument limit as session_cache_limiter: more than one argument gives the
            // inherited error and a null result.
            if ((runtimeContext.countArguments() < 0) || (runtimeContext.countArguments() > 1)) {
                wrongArgumentCount();
                runtimeContext.setReturnValue(null);
                return;
            }
            int cacheExpireTime = sessionConfiguration.getCacheExpireTime();
            // The old expire time is the result; with an argument the new time is stored
            // afterwards, so a current value of 180 and session_cache_expire(60) return 180 and
            // leave 60 stored.
            runtimeContext.setReturnValue(cacheExpireTime);
            if(runtimeContext.countArguments() > 0) {
                cacheExpireTime = runtimeContext.getIntegerArgument(SESSION_CACHE_EXPIRE);
                sessionConfiguration.setCacheExpireTime(cacheExpireTime);
             }    
        } catch (XAPIException e) {
            runtimeContext.setReturnValue(false);                 
        }    
    }
}
