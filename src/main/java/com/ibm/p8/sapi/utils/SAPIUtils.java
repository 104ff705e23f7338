package com.ibm.p8.sapi.utils;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.GeneralUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationService;

import java.io.File;
import java.util.logging.Logger;

/**
 * Static helpers that turn command-line arguments into a script request and locate the php.ini
 * file. The class cannot be instantiated.
 */
public class SAPIUtils 
{
    // Configuration file name.
    private static final String DEFAULT_CONFIGURATION_FILE = "php.ini";
    
    // LOGGER is the logger to use
    private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
    
    //Cannot construct this class
    private SAPIUtils()
    {
        // Nothing to do
    }
    
    /**
     * Parses the command line arguments, separating the individual arguments from those used to setup the request/interpreter as we go
     * @param configurationService Configuration being built
     * @param arguments Command line arguments
     * @return The individual arguments
     */
    public static String[] parseCommandLineArguments(ConfigurationService configurationService, String[] arguments)
    {
		// This is checked only when assertions are enabled. Otherwise a null service fails later,
		// at the first -d assignment.
		assert(configurationService != null);

		// Size the response array same length just incase all items are args(unlikely)
		String[] request = new String[arguments.length];
		
		// Have we got the script filename
		boolean filenameSet = false;
		
		// Slot 0 of the result is kept for the script filename, so count is the index of the last
		// parameter stored and parameters start at slot 1.
		int count = 0;
        int request_offset = 0;
		// Each of -c, -d and -f takes its value from the next argument, so those options advance
		// the offset by two.
		while (request_offset < arguments.length) 
		{
		    // Skip -c fields
			if (arguments[request_offset].compareTo("-c")==0)
			    request_offset+=2;
			   
		    // The assignments to INI properties
			else if (arguments[request_offset].compareTo("-d")==0) 
			{
				String assignment = arguments[request_offset + 1];
				// The '=' must come after at least one character. A value without '=', or one
				// starting with '=', is ignored, but both of its slots are still consumed.
				if (assignment.indexOf("=") > 0) 
				{
					// Key is used only in the debug log inserts. The override itself is set
					// without a section.
					String Key = configurationService.getDefaultSectionName();
					
					// The split is at the first '=', so "a=b=c" sets a to "b=c". For example,
					// "memory_limit=128M" gives Variable "memory_limit" and Value "128M".
					int StartOfValue = assignment.indexOf("=");
					
					String Variable = assignment.substring(0, StartOfValue);
					String Value = assignment.substring(StartOfValue + 1);
					if ( LOGGER.isLoggable( SAPILevel.DEBUG )) 
					{
						Object inserts[] = new Object[] { Key, Variable, Value };
						LOGGER.log( SAPILevel.DEBUG, "5512", inserts);
					}
					configurationService.setOverride(Variable, Value);
				}
				request_offset+=2;
			}
		    // Force a scriptfile to be specified
			else if (arguments[request_offset].compareTo("-f")==0) 
			{
				// -f replaces any filename already taken from a bare argument. All bare arguments
				// after it become parameters.
				request[0] = arguments[request_offset+1];
				filenameSet = true;
				request_offset+=2;
			}
		    // Anything else is either a parameter or filename depending if we have a file yet
			else 
			{
				// Only the first bare argument is taken as the filename when no -f has come before
				// it.
				if (!filenameSet) 
				{
				    // The first unidentified thing is (hopefully) the script filename
					request[0] = arguments[request_offset];
					filenameSet = true;
				}
				else
				{
				    // Its an input variable for the script so add
    				count++;
    				request[count] = arguments[request_offset];
				} 
				request_offset++;
			}
		}
		
		// The array is cut to the filename and its parameters; slot 0 is null if no filename was
		// found. For example, {"-d","a=1","x.php","p"} gives {"x.php","p"}.
		return java.util.Arrays.copyOf(request, count + 1);
    }
    
    /**
     * Locate the php.ini, either as given with -c on the command line
     * or, failing that, the default one.
     *
     * @param arguments Command line arguments
     * @return absolute path of the file, or null if the given file does not exist
     */
    public static String locateConfigurationFile(String[] arguments)
    {   
        // Check if the php.ini file is specified on the command line
        String iniFilename = null;
        // The scan skips -c, -d and -f together with their values, as the argument parsing does,
        // and if -c appears more than once the last one wins.
        int pos = 0;
        // Options that take a value are examined with that value, other arguments one at a time
        while (pos < arguments.length) 
        {
            if (arguments[pos].compareTo("-c")==0) 
            {
                iniFilename = arguments[pos+1];
                pos += 2;
            }
            else if (arguments[pos].compareTo("-d")==0 || arguments[pos].compareTo("-f")==0)
            {
                pos += 2;
            }
            else
            {
                pos++;
            }
        }
        
        // If no ini file found on command line, try the default
        if(iniFilename==null)
        {
          // Without -c the class path is searched instead of the filesystem.
          return locateDefaultConfigurationFile();
        }
        
        // attempt to use the ini file specified on the command line
        File iniFile = new File(iniFilename);
        // A directory given with -c means the php.ini inside that directory.
        if(iniFile.isDirectory())
        {
          iniFile = new File(iniFile,DEFAULT_CONFIGURATION_FILE);
        }
        
        // The path is taken before the existence check so that it can be logged in both outcomes.
        String aPath = iniFile.getAbsolutePath();
        if(iniFile.isFile())
        {
          if(LOGGER.isLoggable(SAPILevel.DEBUG))
          {
            Object objects[] = {aPath};
            LOGGER.log(SAPILevel.DEBUG,"5509",objects);
          }
        }
        else
        {
          if(LOGGER.isLoggable(SAPILevel.WARNING))
          {
            Object objects[] = {aPath};
            LOGGER.log(SAPILevel.WARNING,"5510",objects);
          }
          // A -c target that is not a regular file gives null. There is no fall back to the
          // default file in that case.
          aPath = null;
        }
        return aPath;
    }
    
    /**
     * Locates the default php.ini file on the class path.
     *
     * @return String containing the absolute path of the file
     * or null if it could not be found
     */
    public static String locateDefaultConfigurationFile()
    {
        // Check for the default ini file on the class path
        return GeneralUtils.locateFileOnClassPath(DEFAULT_CONFIGURATION_FILE);
    }
}
