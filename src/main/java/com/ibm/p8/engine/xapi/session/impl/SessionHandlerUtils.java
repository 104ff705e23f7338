package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.security.SecureRandom;

/**
 * Static helpers shared by the session handlers for IDs, cookies and headers.
 */
public final class SessionHandlerUtils
{
  // constants

  private static final int SESSION_LENGTH = 16;

  private static final String COOKIE_SUPER_GLOBAL = "_COOKIE";

  private static final XAPIString SET_COOKIE_FUNCTION = PHPString.create("setcookie");

  private static final String DEFAULT_SESSION = "";

  private static final XAPIString HEADERS_SENT_FUNCTION = PHPString.create("headers_sent");

  private static final XAPIString SET_HEADER_FUNCTION = PHPString.create("header");

  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  // constructors

  private SessionHandlerUtils()
  {
    // this class should not be instantiated
  }

  // methods


  /**
   * Create session ID; identify a session
   *
   * @return new session ID
   */
  public static String createSessionId()
  {
    // All callers share one SecureRandom, and ID generation is serialized on it.
    synchronized (SECURE_RANDOM)
    {
      // Random bytes appended as hexadecimal after the current time
      byte[] buffer = new byte[SESSION_LENGTH];

      SECURE_RANDOM.nextBytes(buffer);

      StringBuilder newSession = new StringBuilder();

      Long dateTime = Long.valueOf(System.currentTimeMillis());

      // Add the current time
      newSession.append(dateTime.toString());

      for (int i = 0; i < buffer.length; i++)
      {
        // The mask turns the signed byte into 0..255, so -1 becomes "ff", not "ffffffff"; bytes
        // 0x05, 0xab give "5ab".
        newSession.append(Integer.toHexString(buffer[i] & 0xff));
      }

      return newSession.toString();
    }
  }

  public static boolean setCookieSessionId(RuntimeServices runtimeServices, String sessionId)
  {
    // set session ID cookie on the HTTP header response

    SessionService sessionService = runtimeServices.getSessionService();

    SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

    InvocationService invocationService = runtimeServices.getInvocationService();

    // An expiry of 0 makes the cookie last only for the browser session. A positive lifetime is
    // added to the current Unix time in seconds, so 1000 gives now + 1000.
    long expires = 0;
    long cookieLifeTimeSeconds = sessionConfiguration.getCookieLifeTime();

    if (cookieLifeTimeSeconds > 0)
    {
      expires = (System.currentTimeMillis() / 1000) + cookieLifeTimeSeconds;
    }

    String sessionName = sessionConfiguration.getSessionName();
    String cookiePath = sessionConfiguration.getCookiePath();

    // the cookie can only be set if the setcookie function is defined
    if (invocationService.isFunctionDefined(SET_COOKIE_FUNCTION)==false)
    {
      runtimeServices.raiseDocRefError(null,
                                      null,
                                      null,
                                      XAPIErrorType.Warning,
                                      null,
                                      "Session.SetCookieNotDefined",
                                      new Object[] {}
                                      );
      return false;
    }

    // can't use invokeVoidFunction() since need return value
    try
    {
      // Arguments follow setcookie(name, value, expire, path).
      Object returnValue = invocationService.invokeFunction(SET_COOKIE_FUNCTION,
                                                  sessionName,
                                                  sessionId,
                                                  Long.valueOf(expires),
                                                  cookiePath);

      // A non-Boolean result or any exception reports false; the session handlers here ignore the
      // result.
      if (!(returnValue instanceof Boolean)) {
        return false;
      }

      return ((Boolean)returnValue).booleanValue();

    }
    catch (Exception e)
    {
      // Ignore error
      return false;
    }
  }


  /**
   * This routine tests if the HTTP header has already been sent.
   * A warning is issued and "false" is returned if the
   * headers_sent function is not defined.
   *
   * @return true if HTTP headers already sent to client
   */
  public static boolean getHeadersSent(RuntimeServices runtimeServices)
  {
    InvocationService invocationService = runtimeServices.getInvocationService();

    if (invocationService.isFunctionDefined(HEADERS_SENT_FUNCTION)==false)
    {
      runtimeServices.raiseDocRefError(null,
                                      null,
                                      null,
                                      XAPIErrorType.Warning,
                                      null,
                                      "Session.HeadersSentNotDefined",
                                      new Object[] {}
                                      );
      // A missing headers_sent counts as headers not sent, so callers go on to set the cookie.
      return false;
    }

    Object returnValue = invocationService.invokeFunction(HEADERS_SENT_FUNCTION);

    if (returnValue instanceof Boolean)
    {
      return ((Boolean)returnValue).booleanValue();
    }
    else
    {
      return false;
    }
  }


  /**
   * This routine extracts the session ID cookie value from the $_COOKIE super global.
   * Note: The cookie name is the session name of the session configuration.
   *
   * @return session ID cookie value
   */
  public static String getCookieSessionId(RuntimeServices runtimeServices)
  {
    SessionService sessionService = runtimeServices.getSessionService();

    VariableService variables = runtimeServices.getVariableService();

    SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

    String sessionName = sessionConfiguration.getSessionName();

    ScriptVariables superGlobals = variables.getVariables(VariableScope.SuperGlobal);

    // Without $_COOKIE the client supplied no session ID.
    if( superGlobals.isVariable(COOKIE_SUPER_GLOBAL) == false ){
      return null;
    }

    XAPIArray cookieSuperGlobal = superGlobals.getArray(COOKIE_SUPER_GLOBAL);

    if( cookieSuperGlobal.containsKey(sessionName) )
    {
      XAPIString sessionId = (XAPIString) cookieSuperGlobal.get2(sessionName, false, XAPIValueType.String); 
      // A null value is treated like a missing cookie.
      if (sessionId==null) return null;
      else                 return sessionId.getString();
    }

    return null;
  }

  /**
   * This routine returns an empty string
   * which is used as the default session data.
   *
   * @return default session value
   */
  public static XAPIString createDefaultSession(RuntimeServices runtimeServices)
  {
    VariableService variableService = runtimeServices.getVariableService();

    // An empty string is the data of a new or unreadable session.
    return variableService.createString(DEFAULT_SESSION);
  }


  public static void setHeader(RuntimeServices runtimeServices, String header)
  {
    InvocationService invocationService = runtimeServices.getInvocationService();

    // As in the other helpers, a missing function only raises a warning.
    if (invocationService.isFunctionDefined(SET_HEADER_FUNCTION)==false)
    {
      runtimeServices.raiseDocRefError(null,
                                      null,
                                      null,
                                      XAPIErrorType.Warning,
                                      null,
                                      "Session.SetHeaderNotDefined",
                                      new Object[] {}
                                      );

      return;
    }

    invocationService.invokeVoidFunction(SET_HEADER_FUNCTION, header);
  }

}
