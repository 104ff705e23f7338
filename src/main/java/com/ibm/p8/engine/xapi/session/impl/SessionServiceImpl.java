package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.session.SessionHandler;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.session.SessionStatus;
import com.ibm.phpj.session.UserFunctions;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.DeserializationState;
import com.ibm.phpj.xapi.types.SerializationState;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Session service XAPI implementation
 * 
 */
public final class SessionServiceImpl extends LifeCycleListenerBaseImpl implements SessionService
{

    /**
     * Save handler name
     */
    private String                  saveHandler               = "";

    /**
     * Session configuration
     */
    private SessionConfiguration    sessionConfiguration      = null;

    /**
     * Map of session handlers
     */
    private HashMap<String, SessionHandler> handlers;                        // key ==> handler
                                            // name, value ==>
                                            // SessionHandler

    /**
     * Current session status
     */
    private SessionStatus           currentStatus = SessionStatus.None;

    /**
     * Thread checking object
     */
    private ThreadCheck             threadCheck;

    /**
     * Reference to the runtime services
     */
    private RuntimeServices         runtimeServices;

    /**
     * Reference to the global interpreter instance
     */
    private final RuntimeInterpreter interpreter;

    /**
     * Current session handler
     */
    private SessionHandler          currentHandler            = null;

    /**
     * Garbage collection generation
     */
    private Random                  gcProbabilityGenerator    = new Random();

    /**
     * Session delimiter
     */
    private byte SERIALIZE_DELIMITER_BYTE;

    /**
     * Session super global variable name
     */
    private static final String    SESSION_SUPER_GLOBAL      = "_SESSION";

    /**
     * Config option for the session save handler
     */
    private static final String    SESSION_HANDLER                   = "session.save_handler";

    /**
     * Session delimiter
     */
    private static final String SESSION_DELIMITER = "|";

    /**
     * Default string for uninitialised session variables
     */
    private static final String DEFAULT_SESSION_STRING    = "";

    /** Name of User Session Handler */
    private static final String USER_SESSION_HANDLER = "user";

    /**
     * P8 logger.
     */
    private static final Logger LOGGER            = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * Constructor
     */
    public SessionServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter interpreter)
    {
        // Registers the memory, internal, files and user handlers under their own names. A later
        // handler with the same name replaces an earlier one.
        this.threadCheck = interpreter.getThreadCheck();
        this.interpreter = interpreter;
        this.runtimeServices = runtimeServices;
        // Only the first byte of the encoded delimiter is kept. deserializeSession compares single
        // bytes against it, so the delimiter is taken to encode to one byte in the runtime
        // encoding.
        this.SERIALIZE_DELIMITER_BYTE = interpreter.getRuntimeEncoder().encode(SESSION_DELIMITER)[0];
        this.handlers = new HashMap<>();

        SessionHandler defaultHandler = new MemorySessionHandler();
        defaultHandler.initSessionHandler(this.runtimeServices);
        String defaultHandlerName = defaultHandler.getHandlerName();
        this.handlers.put(defaultHandlerName, defaultHandler);
        
        SessionHandler internalHandler = new InternalSessionHandlerImpl();
        internalHandler.initSessionHandler(this.runtimeServices);
        String internalHandlerName = internalHandler.getHandlerName();
        this.handlers.put(internalHandlerName, internalHandler);
        // The memory handler's name is the default save handler, until configuration or
        // setSaveHandler changes it.
        this.saveHandler = defaultHandlerName;
        
        SessionHandler filesHandler = new FilesSessionHandler();
        filesHandler.initSessionHandler(this.runtimeServices);
        String filesHandlerName = filesHandler.getHandlerName();
        this.handlers.put(filesHandlerName, filesHandler);

        SessionHandler userSessionHandler = new UserSessionHandler();
        userSessionHandler.initSessionHandler(this.runtimeServices);
        String userHandlerName = userSessionHandler.getHandlerName();
        this.handlers.put(userHandlerName, userSessionHandler);
    }

    /**
     * Gets the set of session variables
     * 
     * @return session variables
     */
    private XAPIArray getSessionVariables()
    {
        VariableService variableService = runtimeServices.getVariableService();

        // is the _SESSION super global present?
        if( variableService.isVariable(VariableScope.SuperGlobal, SESSION_SUPER_GLOBAL) )
        {
            XAPIValue v = variableService.getValue(VariableScope.SuperGlobal, SESSION_SUPER_GLOBAL, true);
            if( v.getValueType() == XAPIValueType.Array )
            {
                return v.getArray();
            }
        }

        return null;
    }

    private PHPArray internalGetSessionVariables()
    {
        PHPValue session;
        
        // If $_SESSION is not an array, a new empty array is returned, and the handler then writes
        // an empty session.
        session = interpreter.getSuperGlobals().get(interpreter.getCommonEncode("_SESSION"));
        if( session.getType() == PHPValue.Types.PHPTYPE_ARRAY )
        {
            return session.castToArray();
        }
        else
        {
            return new PHPArray();
        }
    }
    
    /**
     * Merges entries into the existing $_SESSION. Keys not in the incoming array are left as they
     * are. If $_SESSION is not an array, the incoming data is dropped.
     */
    private void internalSetSessionVariables(PHPArray incommingSession)
    {
        PHPValue sessionGlobal;
        
        sessionGlobal = interpreter.getSuperGlobals().getWritableReference(interpreter.getCommonEncode("_SESSION"));
        if( sessionGlobal.getType() != PHPValue.Types.PHPTYPE_ARRAY )
        {
            return;
        }
        
        ArrayIterator it = incommingSession.iterator();
        while( it.hasCurrent() )
        {
            PHPValue value = it.getValue();
            Object key = it.getKey();
            
            // Use the array facade to assign into the globals array, keeping references as references
            if( value.isUserRef() )
            {
                ArrayFacade.assignReference(sessionGlobal, key, value);
            }
            else
            {
                ArrayFacade.assignValue(sessionGlobal, key, value);
            }
            it.next();
        }
    }

    /**
     * While execution is not in progress, the name is recorded without checking that a handler
     * exists. The lookup happens in onStartRequest, which disables sessions if the name is
     * unknown. During execution, an unknown name produces a warning and leaves the current handler
     * unchanged.
     */
    public boolean setSaveHandler(String handlerName)
    {
        RuntimeManager runtimeManager = runtimeServices.getRuntimeManager();
        if( !runtimeManager.isExecutionInProgress() )
        {
            // We are in startup, can just set save handler
            this.saveHandler = handlerName;
            assert (handlerName != null);
            return true;
        }

        SessionHandler sessionHandler = handlers.get(handlerName);
        if( sessionHandler == null )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Session.CannotFindSaveHandler", new Object[] { handlerName });

            return false;
        }
        else
        {
            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] { handlerName };
                LOGGER.log(SAPILevel.INFO, "4092", inserts);
            }

            // The active session ID is read before the reset and then given to the new handler, so
            // switching handlers keeps the same ID.
            String sessionId = null;
            if( currentHandler != null )
            {
                sessionId = currentHandler.getSessionId();
                currentHandler.resetSessionHandler();
            }

            this.currentHandler = sessionHandler;
            assert (this.currentHandler != null);
            this.saveHandler = handlerName;

            if( sessionId != null )
            {
                currentHandler.setSessionId(sessionId);
            }
        }

        return true;
    }

    @Override
    public void onStartRequest()
    {
        super.onStartRequest();

        // When the request starts we should always setup the $_SESSION super global
        // irrespective of whether the session is active or not. Default the
        // associated array to have no entities in the un-initialised case.
        VariableService variableService = this.runtimeServices.getVariableService();
        XAPIArray sessionGlobals = variableService.createArray();
        // $_SESSION is replaced with an empty array on every request, so nothing from an earlier
        // request remains.
        variableService.set(VariableScope.SuperGlobal, SESSION_SUPER_GLOBAL, sessionGlobals, 0);

        // Loop through all of the registered handlers and call resetSessionHandler.
        for( SessionHandler currentHandler : handlers.values() )
        {
            // Every registered handler is reset, not only the one selected, so none keeps state
            // from the previous request.
            currentHandler.resetSessionHandler();
        }

        // The current handler is that handler named by the saveHandler string
        this.currentHandler = handlers.get(this.saveHandler);

        if( this.currentHandler != null && this.currentStatus == SessionStatus.Disabled )
        {
            this.currentStatus = SessionStatus.None;
        }

        if( this.currentHandler == null )
        {
            this.currentStatus = SessionStatus.Disabled;

            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] { this.saveHandler };
                LOGGER.log(SAPILevel.INFO, "4101", inserts);
            }
        }
    }

    /**
     * Starts the session if the configuration asks for it to be started automatically
     */
    public void autoStartSession()
    {
        // Auto-start happens only when a configuration is set and a handler was found for this
        // request.
        if( this.sessionConfiguration != null )
        {
            boolean autoStart = this.sessionConfiguration.getAutoStart();

            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] {};
                LOGGER.log(SAPILevel.INFO, "4153", inserts);
            }

            if( this.currentHandler != null )
            {
                if( autoStart )
                {
                    this.startSession();
                }
            }
        }
    }

    @Override
    public void onEndRequest()
    {
        // endSession writes the session through currentHandler, so it must run before the handler
        // is cleared.
        super.onEndRequest();

        // end any session in progress
        this.endSession();

        // reset to null as this is illegal from the xapi user across requests
        this.currentHandler = null;
    }

    /**
     * Returns the currently active session handler
     * 
     * @return current handler
     */
    public SessionHandler getSaveHandler()
    {
        // These thread checks run only when assertions are enabled.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        return this.currentHandler;
    }

    public SessionStatus getStatus()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        return this.currentStatus;
    }

    public SessionConfiguration getSessionConfiguration()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        return this.sessionConfiguration;
    }

    /**
     * Returns current session Id
     * 
     * @return session id
     */
    public String getSessionId()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if( currentHandler != null )
        {
            return currentHandler.getSessionId();
        }

        return null;
    }

    /**
     * Sets the current session Id
     * 
     * @param sessionId session ID
     */
    public void setSessionId(String sessionId)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            Object[] inserts = new Object[] { sessionId };
            LOGGER.log(SAPILevel.INFO, "4154", inserts);
        }

        // NUL characters are removed before the ID reaches the handler. For example, "ab\0c"
        // becomes "abc".
        StringBuffer sessionBuffer = new StringBuffer();
        for( int i = 0; i < sessionId.length(); i++ )
        {
            char currentItem = sessionId.charAt(i);
            if( currentItem != '\0' )
            {
                sessionBuffer.append(currentItem);
            }
        }

        if( currentHandler != null )
        {
            currentHandler.setSessionId(sessionBuffer.toString());
        }

    }

    /**
     * Registers a handler
     * 
     * @param handler registered handler
     */
    public void registerHandler(SessionHandler handler)
    {

        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        String handlerName = handler.getHandlerName();
        handlers.put(handlerName, handler);

        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            Object[] inserts = new Object[] { handlerName };
            LOGGER.log(SAPILevel.INFO, "4155", inserts);
        }
    }

    /**
     * Unregisters handler
     * 
     * @param handlerName handler name
     */
    public void unregisterHandler(String handlerName)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if( handlers.containsKey(handlerName) )
        {
            handlers.remove(handlerName);

            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] { handlerName };
                LOGGER.log(SAPILevel.INFO, "4156", inserts);
            }
        }
    }

    /**
     * Gets the specified session handler
     * 
     * @param handlerName session handler
     * 
     * @return session handler
     */
    public SessionHandler getHandler(String handlerName)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return handlers.get(handlerName);

    }

    /**
     * Gets an array of registered handler
     * 
     * @return array of handler names
     */
    public String[] getHandlers()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // The array is sized to the map, so toArray fills it and returns it directly.
        String[] result = new String[handlers.size()];
        return handlers.keySet().toArray(result);
    }

    /**
     * Called if the session status is not None when a session start is requested.
     * @return false if the session is disabled because no save handler was found; true if the session was already started.
     */
    private boolean sessionAlreadyStarted()
    {
        // A Disabled status with a name warns that the named handler is missing. A Disabled status
        // with no name gives the unknown-handler warning. Any other status is an already started
        // session, which gives a notice and true.
        if( currentStatus == SessionStatus.Disabled && saveHandler != null )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                     "Session.CannotFindSaveHandler", new Object[] { saveHandler });
        }
        else if( currentStatus == SessionStatus.Disabled && saveHandler == null )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                     "Session.CannotFindUnknownSaveHandler", new Object[] { });
        }
        else
        {
            runtimeServices.raiseError(XAPIErrorType.Notice, null, "Session.AlreadyStarted", new Object[] { });
            return true;
        }
        return false;
    }

    /**
     * Starts the session
     */
    public boolean startSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if( currentStatus != SessionStatus.None )
        {
            return sessionAlreadyStarted();
        }

        if (LOGGER.isLoggable(SAPILevel.INFO))
            LOGGER.log(SAPILevel.INFO, "4102");

        String sessionSavePath = this.sessionConfiguration.getSavePath();
        
        // If the handler fails to start, the status stays None, so a later startSession call may
        // try again.
        boolean returnValue = currentHandler.startSession();
        if( returnValue == false )
        {
            String handlerName = currentHandler.getHandlerName();
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Error, null,
                    "Session.StorageModuleFailed", new Object[] { handlerName, sessionSavePath });
            return false;
        }

        // Status must become Started before the read below, because readSession returns the empty
        // default string unless the session is Started.
        currentStatus = SessionStatus.Started;

        CacheControlUtils.sendCacheControlHeaders(runtimeServices);

        // Internal handlers exchange the PHPArray directly. Their data never goes through
        // serializeSession or deserializeSession.
        if (currentHandler instanceof InternalSessionHandler) {
            PHPArray session;
            
            session = ((InternalSessionHandler)currentHandler).internalReadSession();
            if (session != null) {
                internalSetSessionVariables(session);
            }
        }
        else {
            XAPIString session = readSession();
            if (session != null) {
                XAPIArray sessionVariables = getSessionVariables();
    
                // Must clear the super global $_SESSION array and then merge in the session vars
                if( sessionVariables != null )
                {
                    sessionVariables.clear();
                }
                else
                {
                    VariableService variableService = runtimeServices.getVariableService();
                    variableService.set(VariableScope.SuperGlobal, SESSION_SUPER_GLOBAL, variableService.createArray(), 0);
                }
                deserializeSession(session);
            }
        }
        
        // Garbage collection runs only after the session data has been loaded into $_SESSION.
        if( doGarbageCollection() )
        {
            currentHandler.gcSessions(this.sessionConfiguration.getSessionMaxLifeTime());
        }

        return true;
    }

    /**
     * Stops the current session
     */
    public void endSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if( currentStatus == SessionStatus.Started )
        {
            String sessionId = currentHandler.getSessionId();

            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] { sessionId };
                LOGGER.log(SAPILevel.INFO, "4100", inserts);
            }

            writeSession();

            assert (currentHandler != null);
            currentHandler.endSession();

            this.currentStatus = SessionStatus.None;
        }

    }

    /**
     * Destroys the current session
     * 
     * @return <CODE>true</CODE> if and only if the session was successfully destroyed; <CODE>false</CODE> otherwise.
     */
    public boolean destroySession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Only a Started session can be destroyed. Otherwise a warning is raised and false is
        // returned.
        if( currentStatus != SessionStatus.Started )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Session.TryingDestroyUninitialisedSession", new Object[] {});
            return false;
        }

        if (LOGGER.isLoggable(SAPILevel.INFO))
            LOGGER.log(SAPILevel.INFO, "4103");

        // Status becomes None before the handler runs. Even if destroy fails, the session is no
        // longer Started, so onEndRequest will not write it back.
        currentStatus = SessionStatus.None;

        assert (currentHandler != null);

        boolean returnValue = currentHandler.destroySession();
        // The handler's session is ended whether or not destroy succeeded.
        currentHandler.endSession();

        if( returnValue == false )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                                             "Session.HandlerDestroyFailed", new Object[] {});
        }

        return returnValue;
    }

    /**
     * Reads the current session contents from the session handler
     * 
     * @see SessionHandler
     * 
     * @return session string, or an empty string if no session is started
     */
    public XAPIString readSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        VariableService variableService = runtimeServices.getVariableService();

        if( currentStatus == SessionStatus.Started )
        {
            assert (currentHandler != null);
            if (LOGGER.isLoggable(SAPILevel.INFO))
                LOGGER.log(SAPILevel.INFO, "4110");
            return currentHandler.readSession();
        }
        else
        {
            // Outside a Started session, the handler is not consulted and an empty string is
            // returned.
            return variableService.createString(DEFAULT_SESSION_STRING);
        }
    }

    /**
     * Calls the session handler to write the session
     */
    public void writeSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if( currentStatus == SessionStatus.Started )
        {

            if (LOGGER.isLoggable(SAPILevel.INFO))
                LOGGER.log(SAPILevel.INFO, "4111");

            assert (currentHandler != null);
            if (currentHandler instanceof InternalSessionHandler) {
                ((InternalSessionHandler)currentHandler).internalWriteSession(internalGetSessionVariables());
            }
            else {
                XAPIString session = serializeSession();
                currentHandler.writeSession(session);
            }
        }
    }

    /**
     * Clears the current session
     * 
     * @return <CODE>true</CODE> if and only if the session was cleared successfully; <CODE>false</CODE> otherwise.
     */
    public boolean clearSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        assert (currentHandler != null);

        // Returns false outside a Started session. If $_SESSION is missing, nothing is cleared but
        // true is still returned.
        if( currentStatus != SessionStatus.Started )
        {
            return false;
        }

        if (LOGGER.isLoggable(SAPILevel.INFO))
            LOGGER.log(SAPILevel.INFO, "4104");

        XAPIArray sessionVariables = getSessionVariables();
        
        if( sessionVariables != null )
        {
            sessionVariables.clear();
        }

        return true;
    }

    /**
     * Serializes the current set of session variables
     * 
     * @return serialized array
     */
    public XAPIString serializeSession()
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIArray sessionVariables = getSessionVariables();
        VariableService variableService = runtimeServices.getVariableService();

        XAPIString delimiterValue = variableService.createString(SESSION_DELIMITER);
        byte[] sessionDelimiterBytes = delimiterValue.getBinaryString();

        if (LOGGER.isLoggable(SAPILevel.INFO))
            LOGGER.log(SAPILevel.INFO, "4105");

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try
        {
            // One serialization state is used for all entries in this call.
            SerializationState serializationState = variableService.createSerializationState();

            if( sessionVariables != null )
            {
                XAPIArrayPosition position = sessionVariables.getPosition().start();

                for( int loop = 0; position.hasCurrent(); loop++ )
                {

                    Object currentKey = position.key();

                    // Integer keys are not written. They are reported with a notice and are lost
                    // when the session is stored.
                    if( currentKey instanceof Long )
                    {
                        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null,
                                                         "Session.SkippingNumericKey", 
                                                         new Object[]{currentKey.toString()});
                    }
                    else
                    {

                        XAPIString sessionKey = (XAPIString)currentKey;
                        // The parser splits the key at the first delimiter byte, so a key
                        // containing "|" could not be read back. The exception discards everything
                        // built so far.
                        if( sessionKey.getString().contains(SESSION_DELIMITER) )
                        {
                            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
                        }

                        XAPIValue currentValue = (XAPIValue)position.current(XAPIValueType.Value);
                        // Each entry is written as key bytes, then the delimiter, then the
                        // serialized value, with nothing between entries. This is the layout
                        // deserializeSession expects.
                        outputStream.write(sessionKey.getBinaryString());
                        byte[] serialised = currentValue.serialize(serializationState);
                        outputStream.write(sessionDelimiterBytes);
                        outputStream.write(serialised);
                    }
                    position.next();
                }
            }

            byte[] outputBytes = outputStream.toByteArray();
            return variableService.createString(outputBytes);
        }
        catch( IOException ioe )
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Parses the passed session string and merges the unserialized variables into $_SESSION
     * 
     * The session string is a sequence of "key|serialized value" entries. If an entry has a key
     * and delimiter but no value at the end of the stream, or its value cannot be unserialized,
     * the key is given a null value in $_SESSION and parsing stops. Errors are not reported.
     * 
     * @param session Serialised session value
     */
    public void deserializeSession(XAPIString session)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIArray sessionVariables = getSessionVariables();
        int currentPosition = 0;

        if (LOGGER.isLoggable(SAPILevel.INFO))
            LOGGER.log(SAPILevel.INFO, "4106");

        VariableService variableService = runtimeServices.getVariableService();
        if( sessionVariables != null )
        {
            byte[] binarySession = session.getBinaryString();
            // One deserialization state is shared by every entry in the stream, just as
            // serializeSession shares one serialization state across all entries.
            DeserializationState deserializationState = variableService.createDeserializationState();

            // Parse one key/value entry per iteration
            while( currentPosition < binarySession.length )
            {
                boolean delimiterFound = false;
                ByteArrayOutputStream sessionKeyBytes = new ByteArrayOutputStream();
                for( ; currentPosition < binarySession.length; currentPosition++ )
                {
                    byte currentByte = binarySession[currentPosition];
                    if( (currentByte == SERIALIZE_DELIMITER_BYTE) )
                    {
                        currentPosition++;
                        delimiterFound = true;
                        break; // leave the key builder loop once the delimiter has been hit
                    }
                    else
                    {
                        sessionKeyBytes.write(currentByte);
                    }
                }

                byte[] sessionBytes = sessionKeyBytes.toByteArray();
                XAPIString sessionKey = variableService.createString(sessionBytes);
                XAPIValue createdValue = variableService.createValue();

                try
                {
                    // Reaching the end here means either the key ran to the end of the stream or
                    // the delimiter was its last byte. Either way there are no value bytes left to
                    // unserialize.
                    if( currentPosition != binarySession.length ) // Does the stream end on the delimiter
                    {
                        // deserialize returns the index just past the value it consumed. Entries
                        // carry no separator, so the next key starts right there. For example,
                        // "a|" followed by a value and then "b|" followed by a value parses as two
                        // entries.
                        currentPosition = createdValue.deserialize(binarySession, currentPosition, deserializationState);

                        // Keep values unserialized as references as references, everything else by value
                        if( createdValue.isReference() )
                        {
                            sessionVariables.put(sessionKey, createdValue, true);
                        }
                        else
                        {
                            sessionVariables.put(sessionKey, createdValue);
                        }
                    }
                    else
                    {
                        // Without a delimiter, the trailing bytes are a partial key and are
                        // dropped. "…b|" at the end stores b as null, but "…b" at the end stores
                        // nothing.
                        if( delimiterFound )
                        {
                            // Create an empty entity in the $_SESSION super global
                            sessionVariables.put(sessionKey, null);
                        }
                        return;
                    }
                }
                catch( Exception ignored )
                {
                    // If the passed session was incorrect then give the current key a null value
                    // and leave the remaining variables unregistered
                    sessionVariables.put(sessionKey, null);
                    return;
                }
            }
        }
    }

    /**
     * Determines whether a particular variable is in the symbol table
     * 
     * @param variableName variable name
     * @return <CODE>true</CODE> if and only if the variable is being tracked; <CODE>false</CODE> .
     */
    public boolean isVariableRegistered(java.lang.String variableName)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIArray sessionVariables = getSessionVariables();
        if( sessionVariables != null )
        {
            return sessionVariables.containsKey(variableName);
        }
        else
        {
            return false;
        }
    }

    /**
     * Adds a variables to the symbol table
     * 
     * @param variableName Variable name
     * @return <CODE>true</CODE> if and only if the specified variable was added to the session; <CODE>false</CODE>
     */
    public boolean registerVariable(String variableName)
    {
        return registerVariable(variableName, null);
    }

    /**
     * Adds a variable to the symbol table
     * 
     * @param variableName Variable name
     * @param variableValue Variable value
     * @return <CODE>true</CODE> if and only if the specified variable was added to the session; <CODE>false</CODE>
     */
    public boolean registerVariable(String variableName, Object variableValue)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIArray sessionVariables = this.getSessionVariables();

        // Returns false when sessions are disabled or $_SESSION is missing. The two reserved names
        // are skipped yet still return true. An existing key keeps its value.
        if( this.currentStatus == SessionStatus.Disabled )
        {
            return false;
        }

        if( sessionVariables == null )
        {
            return false;
        }

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = new Object[] { variableName };
            LOGGER.log(SAPILevel.DEBUG, "4107", inserts);
        }

        /*
         * The variable names "HTTP_SESSION_VARS" and "_SESSION" are never added to the session
         */
        if( !variableName.equals("HTTP_SESSION_VARS") && !variableName.equals("_SESSION") )
        {
            if( !sessionVariables.containsKey(variableName) )
            {
                sessionVariables.put(variableName, variableValue);
            }
        }

        return true;
    }

    /**
     * Removes a variable from the symbol table
     * 
     * @param variableName Variable name
     */
    public void unregisterVariable(String variableName)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIArray sessionVariables = getSessionVariables();

        // Does nothing when $_SESSION is missing.
        if( sessionVariables != null )
        {
            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                Object[] inserts = new Object[] { variableName };
                LOGGER.log(SAPILevel.INFO, "4157", inserts);
            }

            sessionVariables.remove(variableName, XAPIValueType.Mixed);
        }
    }

    /**
     * Generates a new session ID
     * 
     * @param deleteExisting <CODE>true</CODE> if and only if the current session data should now be deleted.
     * @return <CODE>true</CODE> if and only a new session ID was generated; <CODE>false</CODE> otherwise.
     */
    public boolean generateSessionId(boolean deleteExisting)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Without a handler for this request, no ID can be generated.
        if( currentHandler == null )
        {
            return false;
        }

        String oldSessionId = getSessionId();

        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            Object[] inserts = new Object[] { oldSessionId };
            LOGGER.log(SAPILevel.INFO, "4108", inserts);
        }

        boolean sessionStarted = (this.currentStatus == SessionStatus.Started);

        if( sessionStarted )
        {
            // The old data is destroyed only when asked to and when there is an ID to destroy.
            // destroySession sets the status to None.
            if( (deleteExisting == true) && (oldSessionId != null) )
            {
                // remove old session array info
                destroySession();
            }
        }

        boolean statusCode = currentHandler.generateSessionId();

        if( statusCode )
        {
            // Only a session that was destroyed above is restarted. Otherwise a Started session
            // keeps running under the new ID.
            if( sessionStarted )
            {
                if( deleteExisting == true )
                {
                    // restart the session under the new id
                    return startSession();
                }
            }
        }

        return statusCode;
    }

    /**
     * Changes the current session handler through the session.save_handler configuration property.
     * 
     * @param handlerName Handler name
     *
     * @return <CODE>true</CODE> if and only if the session handler was changed; <CODE>false</CODE> otherwise
     */
    public boolean setHandler(String handlerName)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        
        // The change goes through the session.save_handler property. Its update handler, installed
        // in initSessionService, calls setSaveHandler.
        if( currentStatus != SessionStatus.None ) // we cant set the handler once the session has started
        {
            return false;
        }

        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            Object[] inserts = new Object[] { handlerName };
            LOGGER.log(SAPILevel.INFO, "4109", inserts);
        }

        ConfigurationService configPropertyService = runtimeServices.getConfigurationService();
        return configPropertyService.setStringProperty(null, SESSION_HANDLER, handlerName, ConfigurationAccess.USER);
    }
    
    /**
     * Sets the user session handler
     * 
     * @param userFunctions the UserFunctions implementation
     *
     * @return <CODE>true</CODE> if and only if the session handler was changed; <CODE>false</CODE> otherwise
     */
    public boolean setUserHandler(UserFunctions userFunctions)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        
        if( this.currentStatus != SessionStatus.None ) // we cant set the handler once the session has started
        {
            return false;
        }

        if( LOGGER.isLoggable(SAPILevel.INFO) )
        {
            LOGGER.log(SAPILevel.INFO, "4158");
        }

        // The entry under "user" must be a UserSessionHandler; if registerHandler replaced it with
        // another type, this cast throws ClassCastException.
        UserSessionHandler userSessionHandler = (UserSessionHandler) this.handlers.get(SessionServiceImpl.USER_SESSION_HANDLER);
        if( userSessionHandler == null )
        {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Session.CannotFindSaveHandler", new Object[] { SessionServiceImpl.USER_SESSION_HANDLER });
            return false;
        }

        // The functions are attached before the property switches to "user", so the handler has
        // them when setSaveHandler selects it.
        userSessionHandler.setUserFunctions(userFunctions);
        
        ConfigurationService configPropertyService = runtimeServices.getConfigurationService();
        return configPropertyService.setStringProperty(null, SESSION_HANDLER, SessionServiceImpl.USER_SESSION_HANDLER, ConfigurationAccess.USER);
    }
    
    /**
     * Initialises the session service with the given configuration and hooks the save handler property.
     * 
     * @param configuration session configuration instance.
     */
    public void initSessionService(SessionConfiguration configuration)
    {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        this.sessionConfiguration = configuration;
        
        ConfigurationService configService = runtimeServices.getConfigurationService();
        Map<String, ConfigurationProperty> properties = configService.getProperties(null);
        
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            LOGGER.log(SAPILevel.INFO, "4159");
        }

        /*
         * The handler property may have either been set in an ini file, or on the command line. Locate its value
         */
        if( properties.containsKey(SessionServiceImpl.SESSION_HANDLER) )
        {
            // Go get the config property
            ConfigurationProperty p = properties.get(SessionServiceImpl.SESSION_HANDLER);
            if( p != null )
            {
                // Set the current save handler
                setSaveHandler(p.getPropertyValue());
                // Add the update handler
                p.setUpdateHandler(new ConfigurationUpdateHandler()
                {
                    public boolean onUpdate(ConfigurationService service, String propertyName, String propertyValue, Object userData, ConfigurationStage stage)
                    {
                        return setSaveHandler(propertyValue);
                    }
                });
            }
        }
    }

    /**
     * Checks whether garbage collection should be performed
     */
    private boolean doGarbageCollection()
    {
        // Generate session GC probability percentage
        float gcGeneration = sessionConfiguration.getGCDivisor() * gcProbabilityGenerator.nextFloat();

        int gcProbabilityInt = (int)gcGeneration;

        if( gcProbabilityInt < sessionConfiguration.getGCProbability() )
        {

            if (LOGGER.isLoggable(SAPILevel.INFO))
                LOGGER.log(SAPILevel.INFO, "4160");

            return true;
        }
        else
        {
            return false;
        }
    }
}
