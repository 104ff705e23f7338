/*
 * Checks that a persistent cache location is a writable directory, creating it when absent; each
 * failed check logs a debug message and raises a pre-execution warning, then returns false.
 */
package com.ibm.p8.engine.bytecode.persist;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.File;
import java.util.logging.Logger;

public class PersistentCacheVerifier { 

 	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
 	private static final String PATH_SEP = "/";
 
	private PersistentCacheVerifier() {};
 
    /**
     * The location is the only insert, used by both the debug log message keyed by errno and the
     * warning keyed by error.
     */
    private static void fail(RuntimeInterpreter runtimeInterpreter,
 			String location, String error, String errno){
 		Object[] inserts = new Object[1];
 		inserts[0] = location;
 		if (LOGGER.isLoggable(SAPILevel.DEBUG))
 			LOGGER.log(SAPILevel.DEBUG, errno, inserts); 
 		runtimeInterpreter.raisePreExecError(ErrorType.E_WARNING, error,
 				inserts, "Persistent Cache Initialization", 0);
 	}

    public static boolean verify(RuntimeInterpreter runtimeInterpreter, String location){
 		if (!location.endsWith(PATH_SEP))
 			location += PATH_SEP;
 		try {
 			File ftest = new File(location);
 			// Create it if required:
 			if (!ftest.exists()) {
 				// Location does not exist: cache directory needs it.
 				boolean result = new File(location).mkdir();
 				if (!result)
 				{
 					fail(runtimeInterpreter, location,"Cache.CantCreate","1573");
 					return false;
 				}
 			}
 			// This also rejects a location that already exists as a plain file.
 			if (!ftest.isDirectory()){
				fail(runtimeInterpreter, location,"Cache.NotDir","1574");
				return false;
			}
			// Check that directory is writable
			if(!ftest.canWrite()){
				fail(runtimeInterpreter, location,"Cache.NotWritable","1575");
				return false;
			}
			return true;
		}
		catch(Exception e){
			// Any exception during the checks is reported with the same message as a failed mkdir.
			fail(runtimeInterpreter, location,"Cache.CantCreate","1573");
			return false;
		}
    }
	
}
