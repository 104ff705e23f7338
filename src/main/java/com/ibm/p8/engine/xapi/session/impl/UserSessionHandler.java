package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.session.SessionHandlerBaseImpl;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.session.UserFunctionType;
import com.ibm.phpj.session.UserFunctions;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * <p>This class is the implementation of the user session handler.</p>
 */
public final class UserSessionHandler extends SessionHandlerBaseImpl
{
  /**
   * Must be set through setUserFunctions before any session operation, each of which calls into it
   * directly.
   */
  private UserFunctions userFunctions = null;
  private static final String USER_SESSION_HANDLER = "user";

  /**
   * Constructor
   */
  public UserSessionHandler()
  {
    super(USER_SESSION_HANDLER);
  }

  /**
   * Corresponds to the "Set the session ID of the session handler"
   * operation in the session handler.
   *
   * @param sessionIdValue
   *
   * @return true if operation succeeds. False otherwise.
   */
  @Override
  public boolean setSessionId(String sessionIdValue)
  {
    RuntimeServices runtimeServices = getRuntimeServices();

    String currentSessionId = getSessionId();

    // check whether the session ID has changed
    if ( (currentSessionId != null) &&
      (sessionIdValue.equals(currentSessionId)) )
    {
      return true;
    }

    // check whether headers has been sent
    boolean headersSent = SessionHandlerUtils.getHeadersSent(runtimeServices);

    if (headersSent)
    {
     runtimeServices.raiseDocRefError(null,
                                     null,
                                     null,
                                     XAPIErrorType.Warning,
                                     null,
                                     "Session.CannotGenerateSessionHeadersSent",
                                     new Object[] {}
                                     );
     return false;
    }

    super.setSessionId(sessionIdValue);

    assert sessionIdValue != null;

    // set session ID cookie value
    SessionHandlerUtils.setCookieSessionId(runtimeServices, sessionIdValue);

    return true;
  }

  /**
   * Set user functions
   */
  public void setUserFunctions(UserFunctions userFunctions)
  {
    this.userFunctions = userFunctions;
  }

  public UserFunctions getUserFunctions()
  {
    return this.userFunctions;
  }

  /**
   * Generates a session ID; sets the session ID
   */
  public boolean generateSessionId()
  {
    String newSessionId = SessionHandlerUtils.createSessionId();

    boolean result = setSessionId(newSessionId);

    assert newSessionId != null;

    return result;
  }



  public boolean startSession()
  {
    RuntimeServices runtimeServices = getRuntimeServices();

    SessionService sessionService = runtimeServices.getSessionService();

    SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

    InvocableResults open = userFunctions.getUserFunction(UserFunctionType.Open);

    // call the user open function with the save path and the session name
    String savePath = sessionConfiguration.getSavePath();
    String sessionName = sessionConfiguration.getSessionName();

    // The open callback runs on every start, even when an ID is already set. It receives the raw
    // save_path, without the depth parsing done by the files handler.
    open.invokeVoid(savePath, sessionName);

    // See if Session ID is not already set associated with current session
    String sessionId = getSessionId();

    if (sessionId != null)
    {
      return true;
    }

    // set session based on session cookie if it is initially sent to user
    sessionId = SessionHandlerUtils.getCookieSessionId(runtimeServices);

    // Any cookie ID is accepted as is; no file or stored entry is checked first.
    if( sessionId != null  )
    {
      // Calling super skips the override's headers check and cookie.
      super.setSessionId(sessionId);
      return true;
    }

    // generate session id if not already set
    sessionId = SessionHandlerUtils.createSessionId();

    assert sessionId != null;

    setSessionId(sessionId);

    setSessionId(sessionId);

    return true;
  }

  public void endSession()
  {
    InvocableResults close = userFunctions.getUserFunction(UserFunctionType.Close);

    close.invokeVoid();
  }

  public boolean destroySession()
  {
    // Read before the reset clears it, then passed to the destroy callback.
    String sessionId = getSessionId();

    InvocableResults destroy = userFunctions.getUserFunction(UserFunctionType.Destroy);

    // reset session handler
    resetSessionHandler();

    destroy.invokeVoid(sessionId);

    return true;
  }

  public XAPIString readSession()
  {
    RuntimeServices runtimeServices = getRuntimeServices();

    String sessionId = getSessionId();

    InvocableResults read = userFunctions.getUserFunction(UserFunctionType.Read);

    Object oRetValue = read.invoke(sessionId);

     // Going through an XAPIValue converts whatever the read callback returns into a string.
     XAPIValue returnValue = runtimeServices.getVariableService().createValue();
     returnValue.set(oRetValue);

    return returnValue.getString();
  }



  public void writeSession(XAPIString sessionData)
  {
    String sessionId = getSessionId();

    InvocableResults write = userFunctions.getUserFunction(UserFunctionType.Write);

    write.invokeVoid(sessionId, sessionData);
  }

  public void gcSessions(int maxlifetime)
  {
    InvocableResults collect = userFunctions.getUserFunction(UserFunctionType.Collect);

    // Only this handler forwards collection; the files and internal handlers do nothing here.
    collect.invokeVoid(Integer.valueOf(maxlifetime));
  }

}
