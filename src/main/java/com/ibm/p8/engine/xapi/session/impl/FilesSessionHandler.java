package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.session.SessionHandlerBaseImpl;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Logger;

/**
 * <p>This class is the implementation of the "files" session handler.</p>
 */
public final class FilesSessionHandler extends SessionHandlerBaseImpl
{
  private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
  
  /** The depth of the saving directory. */
  private int directoryDepth = 0;

  /**
   * Directory that holds the session files, set by startSession and cleared by
   * resetSessionHandler; every session file name is built against it.
   */
  private String sessionSavePath = null;

  /**
   * Open handle on the current session's file; it is non-null only between openSessionFile and
   * closeSessionFile.
   */
  private RandomAccessFile randomAccessFile = null;

  /**
   * Exclusive lock on the whole session file, held from openSessionFile until closeSessionFile, so
   * requests sharing one session ID wait for each other.
   */
  private FileLock fileLock = null;
  
  // Sleep time in ms between two calls to file lock
  private static final int LOCK_SLEEP_TIME = 250;
  
  // constants
  private static final String FILES_SESSION_HANDLER = "files";
  private static final String TEMPORARY_DIRECTORY = "/tmp";
  private static final int DEFAULT_DIRECTORY_DEPTH = 0;
  private static final String FILE_ACCESS_MODE = "rw";
  private static final String SESSION_FILE_PREFIX = "session_";


  /**
   * Constructor
   */
  public FilesSessionHandler()
  {
    super(FILES_SESSION_HANDLER);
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
      // Same ID: the open file and its lock are kept and no new cookie is sent.
      return true;
    }
  
    // check whether headers has been sent
    boolean headersSent = SessionHandlerUtils.getHeadersSent(runtimeServices);
   
    // The ID travels in a cookie, which cannot be added once headers are out, so the current ID is
    // left unchanged.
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
 
    // close the current session file
    closeSessionFile();
    
    // The previous ID's file and lock were released just above, so the next read or write opens
    // and locks the file named by this ID.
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

   // Returns false, keeping the old ID, if headers were already sent.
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
   RuntimeServices runtimeServices = getRuntimeServices();

   SessionService sessionService = runtimeServices.getSessionService();

   SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();

   // Find the file path and directory depth
   // save_path has the form: [directory_depth ;] session_path
   EnvironmentService environmentService = runtimeServices.getEnvironmentService();

   // Code to process session path.
   String sessionSavePathFromConf;

   try
   {
     sessionSavePathFromConf = sessionConfiguration.getSavePath();
     // An empty save_path falls back to java.io.tmpdir. Unless that is "/tmp", it is resolved from
     // the current working directory and checked against the base-directory restrictions.
     if (sessionSavePathFromConf.length()==0)
     {        
    	 // Set directory to java.io.tmpdir instead of /tmp in case php.ini setting is empty
         sessionSavePathFromConf = System.getProperty("java.io.tmpdir");
         // Only apply when sessionSavePathFromConf is not "/tmp"
         if (!sessionSavePathFromConf.equals(TEMPORARY_DIRECTORY)) {
	         RuntimeManager runtimeManager = ThreadLocalRuntime.getRuntimeManager();
	     
	         FileLoadingStrategy fileLoadingStrategy = runtimeManager.getFileLoadingStrategy();
	         String currentWorkingDirectory =  fileLoadingStrategy.getCurrentWorkingDirectory();
	
	         String actualSavePath = fileLoadingStrategy.findStartingFrom(sessionSavePathFromConf,
	                                                                      currentWorkingDirectory,
	                                                                      true,  // doStreamOpen
	                                                                      true); // doReportErrors
	         boolean accessAllowed = environmentService.checkAgainstBaseDirectoryPaths(actualSavePath,
			       																	   sessionSavePathFromConf,
			        																   true); // createDocRefError
	         // A refused path ends the start with false; the check has already raised the warning.
	         if( ! accessAllowed ) {
	           return false;
	         }
         }
     }
   }
   catch(IOException ex)
   {
     // Error was already reported normally
     return false;
   }

   // save_path has the form "[depth;]path". For example, "2;/var/sess" gives depth 2 and path
   // "/var/sess", while a value without ";" is the path as a whole.
   sessionSavePath = sessionSavePathFromConf;
   
   // Use the provided separator ";" to extract info under the form : dir_depth ; path
   String [] result = sessionSavePath.split(";");
   
   // If depth is specified, separate it and keep the PATH
   if (result.length>1)
   {
    // Extract info from the session.save_path ini setting
     try
     {
      directoryDepth = Integer.parseInt(result[0]);
      sessionSavePath = result[1];
      assert sessionSavePath != null;
     }
     catch (NumberFormatException e)
     {
      // A non-numeric depth such as "x;/var/sess" raises a warning and fails the start.
      runtimeServices.raiseDocRefError(null,
                                       null,
                                       null,
                                       XAPIErrorType.Warning,
                                       null,
                                       "Session.WrongSessionSaveHandlerParameter",
                                       new Object[] {});
      return false;
     }
   }

   // Validate that the directory exists.
   File checkSavePath = new File(sessionSavePath);
   // A missing directory is not fatal: after the warning the handler falls back to java.io.tmpdir,
   // which still has to pass the base-directory check.
   if (!checkSavePath.exists())
   {
     runtimeServices.raiseDocRefError(null,
                                      null,
                                      null,
                                      XAPIErrorType.Warning,
                                      null,
                                      "Session.IncorrectSavePath",
                                      new Object[] { sessionSavePath});
     // Use the default java tmpdir
     sessionSavePath = System.getProperty("java.io.tmpdir");
     boolean accessAllowed = environmentService.checkAgainstBaseDirectoryPaths(sessionSavePath,
                                                                               sessionSavePath,
                                                                               true); // createDocRefError
     if( ! accessAllowed ) {
       return false;
     }
    }

    // The session file must not be open yet.
    assert randomAccessFile == null;


    // See if Session ID is not already set associated with current session
    String sessionId = getSessionId();

    // An ID already set on the handler wins over the cookie.
    if( sessionId != null  )
    {
      return true;
    }

    // set session based on session cookie if it is initially sent to user
    sessionId = SessionHandlerUtils.getCookieSessionId(runtimeServices);

    // A cookie ID is used only if it holds no path separator and its file already exists.
    // Otherwise a fresh ID is generated, so a client can neither name a file outside the save
    // directory nor start a session under an ID of its choosing.
    if( sessionId != null && isPlainFileName(sessionId) )
    {
      File sessionFile = getSessionFileName(sessionId);
      // if the session file referred by the cookie exists, use its session ID
      if (sessionFile.exists())
      {
        super.setSessionId(sessionId);
        return true;
      }
    }

    // generate session id if not already set
    sessionId = SessionHandlerUtils.createSessionId();

    assert sessionId != null;

    // Goes through the overriding setSessionId so the new ID is also sent as a cookie.
    setSessionId(sessionId);

    return true;
  }
 


  /**
   * Returns the session file for the given session ID
   * inside the session save directory.
   *
   * @param path
   * @return File
   */
  private File getSessionFileName(String path)
  {
    String current = sessionSavePath;

    // The name is "session_" plus the ID: ID "abc" in "/var/sess" gives "/var/sess/session_abc".
    return new File(current, SESSION_FILE_PREFIX+path);
  }

  /**
   * Tells whether the given session ID can only name a file
   * directly inside the session save directory.
   *
   * @param name
   * @return true if the name holds no path separator
   */
  private static boolean isPlainFileName(String name)
  {
    // Both '/' and '\\' are rejected on every platform, along with the platform's own separator,
    // so "../x" and "..\\x" fail everywhere.
    return name.indexOf('/') < 0
        && name.indexOf('\\') < 0
        && name.indexOf(File.separatorChar) < 0;
  }


  /**
   * This routine is responsible for closing the open session
   * resources. For instance, the lock on the open session file
   * is released and closed. A local reference to the open
   * session file is also released.
   */
  public void endSession()
  {
    // Only the file and lock are released; the ID and save path stay set.
    closeSessionFile();
  }

  @Override
  public void resetSessionHandler()
  {
    super.resetSessionHandler();

    // Releasing the lock lets a request waiting on the same file in openSessionFile go on.
    closeSessionFile();

    // Save path and depth are derived again by the next startSession.
    directoryDepth = DEFAULT_DIRECTORY_DEPTH;
    sessionSavePath = null;
  }


  /**
   * This destroys all of the session's data and closes the file.
   * Will reset the session data at the same time.
   *
   * @return true if the destroy succeeds, false if it fails
   */
  public boolean destroySession()
  {
    String sessionId = getSessionId();

    if(sessionId != null)
    {
      // Lock and handle are released before the file is deleted.
      closeSessionFile();

      // delete the file
      File currentSession = getSessionFileName(sessionId);

      if(currentSession.exists())
      {
        boolean fileDeleted = currentSession.delete();
        // A failed delete is only logged; the handler is still reset and true is returned.
        if (!fileDeleted)
        {
          if ( LOGGER.isLoggable(SAPILevel.INFO))
          {
            Object[] args = new Object[] { sessionId };
            LOGGER.log(SAPILevel.INFO, "2602", args);
          }
        }
      }

    }
    
    // reset session handler
    resetSessionHandler();

    // After resetSessionHandler all state is back at its defaults, whether or not an ID was set.
    assert randomAccessFile == null;

    assert fileLock == null;

    assert sessionSavePath == null;

    assert directoryDepth == DEFAULT_DIRECTORY_DEPTH;

    assert getSessionId() == null;

    return true;
  }




  /**
   * This method opens the session file, creating it if needed,
   * and locks it. It keeps trying to lock the file until
   * the lock is obtained.
   *
   * @param fullSessionFileName The path of the session file
   */
  private void openSessionFile(String fullSessionFileName) throws FileNotFoundException
  {
    // return if session file already open
    if (randomAccessFile != null)
    {
      // An open file means this handler already holds the lock, so a read and a later write in one
      // request share it.
      return;
    }

    // Mode "rw" creates the file if it is missing; a missing directory or denied access throws
    // FileNotFoundException to the caller.
    randomAccessFile = new RandomAccessFile(fullSessionFileName,
                                            FILE_ACCESS_MODE);

    FileChannel fileChannel = randomAccessFile.getChannel();

    // Infinite loop, do not attempt any timeout.

    while (fileLock == null)
    {
      try
      {
        // tryLock returns null while another process holds the lock, and throws
        // OverlappingFileLockException if this JVM already holds one; both lead to another
        // attempt.
        fileLock = fileChannel.tryLock();
           
        if (fileLock == null)
        {
          // sleep a bit
          Thread.sleep(LOCK_SLEEP_TIME);
        }        
      }
      catch (Exception ex)
      {
       // ignore the error and try again
       continue;
      }
    }
  }


  /**
   * The session file lock is released
   * and the file resource is closed.
   */
  private void closeSessionFile()
  {
    try
    {
	    // The lock belongs to this file's channel, so it is released before the file is closed.
	    if(fileLock!=null)
	    {
	      fileLock.release();
	      fileLock = null;
	    }

	    if(randomAccessFile!=null)
	    {
	      randomAccessFile.close();
	      randomAccessFile = null;
	    }
    }
    catch(IOException ioe)
    {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
        Object[] args = new Object[] { ioe };
        LOGGER.log(SAPILevel.DEBUG, "2601", args);
      }
    }
  }



  /**
   * This method is responsible for reading the session data.
   * The session file is read, stored into a byte array,
   * and then copied to a XAPIString session data.
   *
   * @return XAPIString The string session data read in from the session file.
   */
  public XAPIString readSession()
  {
    RuntimeServices runtimeServices = getRuntimeServices();

    XAPIString oSessionData = null;

    String sessionId = getSessionId();

    File sessionFile = getSessionFileName(sessionId);

    try
    {
      String fullSessionFileName = sessionFile.getCanonicalPath();

      // The lock taken here stays held until endSession, destroySession, a reset or an ID change,
      // so writeSession later writes under the same lock.
      openSessionFile(fullSessionFileName);

      // A write earlier in the request may have moved the file position.
      randomAccessFile.seek(0);

      // The length is cast to int, so the file must stay below 2 GiB.
      int session_size = (int)randomAccessFile.length();

      byte sessionByteArray[] = new byte[session_size];

      randomAccessFile.readFully(sessionByteArray);

      VariableService variableService = runtimeServices.getVariableService();

      oSessionData = variableService.createString(sessionByteArray);
    }
    catch(IOException ioe)
    {
      // A read failure is not fatal: a warning is raised and the session starts out empty.
      runtimeServices.raiseDocRefError(null,
                                       null,
                                       null,
                                       XAPIErrorType.Warning,
                                       null,
                                       "Session.SessionReadFileFailed",
                                       new Object[] { ioe.getMessage() });

      // set back default session value as a string
      oSessionData = SessionHandlerUtils.createDefaultSession(runtimeServices);
    }

    // return session data
    return oSessionData;
  }




  /**
   * This method is responsible for writing the session data
   * to the session file. The current position of the session
   * file is set to the beginning of the file. The session
   * file is truncated to the length of the session data after
   * the session data is written to it.
   *
   * @param sessionData
   */
  public void writeSession(XAPIString sessionData)
  {
    RuntimeServices runtimeServices = getRuntimeServices();

    String sessionId = getSessionId();

    File sessionFile = getSessionFileName(sessionId);

    try
    {
      String fullSessionFileName = sessionFile.getCanonicalPath();

      openSessionFile(fullSessionFileName);

      randomAccessFile.seek(0);

      byte sessionByteData[] = sessionData.getBinaryString();

      randomAccessFile.write(sessionByteData);

      // set the length of the file to the length of
      // the session data even if the file is larger
      randomAccessFile.setLength(sessionByteData.length);

      // Force the data to be written to disk.
      FileChannel fileChannel = randomAccessFile.getChannel();
      // force(true) also writes file metadata, such as the length just set.
      fileChannel.force(true);
    }
    catch(IOException ioe)
    {
      // The warning names the configured save_path, not the directory actually used.
      SessionService sessionService = runtimeServices.getSessionService();

      SessionConfiguration sessionConfiguration = sessionService.getSessionConfiguration();
      String sessionSavePathFromConf = sessionConfiguration.getSavePath();

      runtimeServices.raiseDocRefError(null,
                                       null,
                                       null,
                                       XAPIErrorType.Warning,
                                       null,
                                       "Session.SessionWriteFileFailed",
                                       new Object[] { FILES_SESSION_HANDLER, sessionSavePathFromConf });
    }
  }


   /**
   * Garbage collection of expired session files is not performed.
   */
  public void gcSessions(int maxlifetime)
  {
  }

}
