package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPArrayImmutable;
import com.ibm.phpj.session.SessionHandlerBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.HashMap;

public final class InternalSessionHandlerImpl extends SessionHandlerBaseImpl implements InternalSessionHandler
{
  /**
   * Shared by every handler instance and thread in this JVM; every access synchronizes on this
   * map. Entries are stored through immutable(true).
   */
  private static HashMap<String, PHPArrayImmutable> sessions = new HashMap<String, PHPArrayImmutable>();

  public static final String IMMUTABLE_SESSION_HANDLER = "internal";

  /**
   * Constructor
   */
  public InternalSessionHandlerImpl()
  {
    super(IMMUTABLE_SESSION_HANDLER);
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
   * Generates a session if it is possible; sets the session ID
   *
   * @return true if operation succeeds. False otherwise.
   */
  public boolean generateSessionId()
  {
    String newSessionId = SessionHandlerUtils.createSessionId();

    assert newSessionId != null;

   return setSessionId(newSessionId);
  }


  /**
   * Create or open session identified by Session ID. If Session ID is not already set associated with current session,
   * then based on session cookie set it; generate it if needed.
   *
   * @return true if successful; false if not
   */
  public boolean startSession()
  {
   // Holding the map lock makes the cookie lookup and the choice of ID one step with respect to
   // concurrent writes and removals.
   synchronized ( sessions )
   {
    // See if Session ID is not already set associated with current session
    String sessionId = getSessionId();

    if( sessionId != null  )
    {
      return true;
    }

    RuntimeServices runtimeServices = getRuntimeServices();

    // set session based on session cookie if it is initially sent to user
    sessionId = SessionHandlerUtils.getCookieSessionId(runtimeServices);

    // A cookie ID is reused only if an entry is already stored under it; any other ID is replaced
    // by a fresh one.
    if( sessionId != null  && sessions.containsKey( sessionId ))
    {
      super.setSessionId(sessionId);
      return true;
    }

    // generate session id if not already set
    sessionId = SessionHandlerUtils.createSessionId();

    assert sessionId != null;

    setSessionId(sessionId);

    return true;
   }
  }

  /**
   * Nothing to release for in-memory sessions.
   */
  public void endSession()
  {
  }
 
  public boolean destroySession()
  {
    // Read before the reset below, which clears the ID that names the entry to remove.
    String sessionId = getSessionId();

   synchronized ( sessions )
   {
    if(sessionId != null)
    {
      resetSessionHandler();
      sessions.remove( sessionId );
    }  
   }  

    return true;
  }

  public XAPIString readSession()
  {
    // this method should not be called
    assert false : "should not be called";

    // Data goes through internalReadSession instead; with assertions disabled this returns null.
    return null;
  }

  public PHPArray internalReadSession()
  {
    String sessionId = getSessionId();

   synchronized ( sessions ) 
   {
    if( sessionId != null )
    {
      PHPArrayImmutable sessionData = sessions.get( sessionId );

      if( sessionData != null )
      {
        return sessionData.mutable();
      }
    }

    // Null when no ID is set or nothing is stored under it.
    return null;
   }
  }

  public void writeSession(XAPIString sessionData)
  {
    // this method should not be called
    assert false : "should not be called";
  }

  public void internalWriteSession(PHPArray sessionData)
  {
    String sessionId = getSessionId();

   synchronized ( sessions ) 
   {
    if( sessionId != null )
    {
      // A later write for the same ID replaces the earlier entry.
      sessions.put( sessionId, sessionData.immutable( true ));
    }
   }
  }

  public void gcSessions(int maxlifetime)
  {
  }

}
