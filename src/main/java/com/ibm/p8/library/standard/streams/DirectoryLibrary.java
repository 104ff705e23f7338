/*
 * Implements the script-level directory functions (dirname, basename, chdir, opendir, dir,
 * closedir, readdir, rewinddir, mkdir, rmdir, scandir) by parsing arguments through the
 * InvocationService and handing the real work to the StreamService or the FileLoadingStrategy. One
 * mutable field, defaultDirectory, is shared between calls: a successful opendir or dir stores the
 * opened handle, and closedir, readdir and rewinddir fall back to it when called with no argument.
 * That field is cleared at request start and end and when the handle it holds is closed.
 * initExtension registers the Directory class and publishes the separator and option constants.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.DirectoryWrapper;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Registers the class as the "directory" extension; each method carrying XAPIFunction becomes a
 * script function of that name, receiving its arguments and setting its result through the
 * RuntimeContext.
 */
@XAPIExtension("directory")
public final class DirectoryLibrary extends ExtensionBaseImpl
{
	
	/**
	 * The handle most recently opened by openDirectory in the current request, or null; used as
	 * the implicit handle by closedir, readdir and rewinddir when they get zero arguments.
	 */
	private Resource defaultDirectory = null;
	
	/**
	 * Each constant is published under its name with its ordinal as value, so STREAM_REPORT_ERRORS
	 * is 0 and STREAM_MKDIR_RECURSIVE is 1; reordering or inserting members changes what scripts
	 * see.
	 */
	private enum Options {
		STREAM_REPORT_ERRORS,
		STREAM_MKDIR_RECURSIVE
	};
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ExtensionBaseImpl#initExtension(com.ibm.phpj.xapi.RuntimeServices)
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) 
	{
		super.initExtension(runtimeServices);
		
		//Register the Directory class
		DirectoryClass.registerDirectoryClass(runtimeServices, this);
		
     	// The platform is chosen by a lowercase prefix test on os.name: for example "Windows
     	// Server" gives "\\" and ";", anything else gives "/" and ":".
     	if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			setConstant("DIRECTORY_SEPARATOR",DirectoryLibrary.DIRECTORY_SEPARATOR_WINDOWS);
			setConstant("PATH_SEPARATOR",DirectoryLibrary.PATH_SEPARATOR_WINDOWS);
		}
		else {
			setConstant("DIRECTORY_SEPARATOR",DirectoryLibrary.DIRECTORY_SEPARATOR);
			setConstant("PATH_SEPARATOR",DirectoryLibrary.PATH_SEPARATOR);
		}
		
     	// Publishes every Options member; setConstant skips names that already exist, so an
     	// earlier definition keeps its value.
     	for (Options option : Options.values()) {
     		setConstant(option.name(), option.ordinal());
     	}
	}

	@Override
	public void onStartRequest() 
	{
		super.onStartRequest();
		
		// Dropping the handle at request start stops an argument-less readdir or closedir from
		// reaching a handle opened by an earlier request.
		defaultDirectory = null;
	}

	@Override
	public void onEndRequest() {
		super.onEndRequest();
		
		defaultDirectory = null;
	}
	
	
    /**
     * Defines a script constant only when no constant of that name exists yet, so the first
     * definition wins and repeated initialisation does not overwrite values.
     */
    public void setConstant(String name, Object value)
    {
        RuntimeServices runtimeServices = getRuntimeServices();

        VariableService variableService = runtimeServices.getVariableService();
        ScriptVariables constants = variableService.getVariables(VariableScope.Constant);

        if (!constants.isVariable(name))
        {
            constants.set(name, value, 0);
        }
    }
	
	
	/**
	 * Passed as an insert into the NotValidDirectory and NotValidDirectoryToScan warnings raised
	 * by chdir and scandir.
	 */
	private static final int DIRECTORY_DEFAULT_ERROR = 9;
	private static final String DIRECTORY_SEPARATOR = "/";
	private static final String DIRECTORY_SEPARATOR_WINDOWS = "\\";
	private static final String PATH_SEPARATOR = ":";
	private static final String PATH_SEPARATOR_WINDOWS = ";";

	
	/**
	 * Returns the directory part of the path computed by StreamService.getDirectoryName; a failed
	 * argument-count check yields null, while a parse failure or any XAPIException yields ".".
	 */
	@XAPICool
	@XAPIFunction("dirname")
	@XAPIArguments(ArgumentNames ="path",
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void dirname(RuntimeContext rc)
	{
		//Formal parameters of the dirname function
		final int DIRNAME_FILE_NAME = 0;
		//Parsing code for dirname
		final String DIRNAME_TYPE_SPECIFIER="z";
		final String DEFAULT_DIRNAME=".";
		
		try {
			RuntimeServices rs = getRuntimeServices();
			InvocationService is = rs.getInvocationService();
			StreamService fs = rs.getStreamService();

			// The count is checked before parsing, so a wrong number of arguments returns null
			// instead of the "." fallback used below.
			if(is.checkArgumentCount(rc, DIRNAME_TYPE_SPECIFIER, false)==false) {
				rc.setReturnValue(null);
				return;
			}
			
			///Parse the incoming arguments of the dirname function
			Object[] arguments = is.parseArguments(rc, rc.countArguments(), DIRNAME_TYPE_SPECIFIER, true);
			if(arguments==null) {
				rc.setReturnValue(DEFAULT_DIRNAME);
				return;
			}

			///fetch the fileName parameter from the argument list
			String            fileName     = rc.getStringArgument(DIRNAME_FILE_NAME).getString();
			String            dirName      = fs.getDirectoryName(fileName);
			rc.setReturnValue(dirName);
		}
		catch(XAPIException e) {
			rc.setReturnValue(DEFAULT_DIRNAME);
		}
	}
	
	
	/**
	 * Returns the last path component via StreamService.getBaseName, stripping the optional
	 * suffix; parse failures and XAPIExceptions return null.
	 */
	@XAPICool
	@XAPIFunction("basename")
	@XAPIArguments(ArgumentNames = {"path","suffix"},
	MandatoryArguments = 1,
	MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void basename(RuntimeContext rc)
	{
		//formal parameters
		final int BASENAME_FILE_NAME=0;
		final int BASENAME_SUFFIX=1;
		final String DEFAULT_SUFFIX = "";
		final String BASENAME_TYPE_SPECIFIER="s|s";
		try {
			RuntimeServices rs = getRuntimeServices();
			InvocationService is = rs.getInvocationService();
			StreamService fs = rs.getStreamService();

			//Parse the incoming arguments of the basename function
			Object[] arguments = is.parseArguments(rc, rc.countArguments(), BASENAME_TYPE_SPECIFIER, false);
			if(arguments==null) {
				rc.setReturnValue(null);
				return;
			}

			String basename_suffix = DEFAULT_SUFFIX;
			// The parsed array only has a second element when a suffix was supplied, so with one
			// argument the empty default suffix is passed on.
			if(arguments.length>1) {
				basename_suffix = ((XAPIString)arguments[BASENAME_SUFFIX]).getString();
			}

			//call function to get baseName
			String fullname = ((XAPIString)arguments[BASENAME_FILE_NAME]).getString();
			String basename = fs.getBaseName(fullname, basename_suffix);
			rc.setReturnValue(basename);
		}
		catch(XAPIException e) {
			rc.setReturnValue(null);
		}
	}
	
	/**
	 * Resolves the requested directory against the current working directory, checks it against
	 * the base-directory restrictions, and only then makes it the new working directory, returning
	 * true or false.
	 */
	@XAPICool
	@XAPIFunction("chdir")
	@XAPIArguments(ArgumentNames = "directory",
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void chdir(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER="s";
		final int DIRECTORY_ARGUMENT = 0;
		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		EnvironmentService environmentService = runtimeServices.getEnvironmentService();
		// The strategy is fetched outside the try, so the IOException handler can use the services
		// for its warning.
		FileLoadingStrategy strategy = environmentService.getFileLoadingStrategy();
		
		try
		{
			Object arguments[] = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if(arguments==null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			String suppliedDirectory = runtimeContext.getStringArgument(DIRECTORY_ARGUMENT).getString();
			// An empty path is turned into a FileNotFoundException so it takes the same
			// IOException path as an unresolvable directory and raises the NotValidDirectory
			// warning.
			if(suppliedDirectory.length() == 0)
			{
				throw new FileNotFoundException();
			}
			String currentWorkingDirectory = strategy.getCurrentWorkingDirectory();
			String newWorkingDirectory = strategy.findStartingFrom(suppliedDirectory, currentWorkingDirectory, true);
			// When the resolved path fails the base-directory check, the working directory is left
			// unchanged and false is returned without raising a warning here.
			if(strategy.checkAgainstBaseDirectoryPaths(newWorkingDirectory, suppliedDirectory, true))
			{
				strategy.setCurrentWorkingDirectory(newWorkingDirectory);
			}
			else
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			runtimeContext.setReturnValue(true);
		}
		catch(IOException ex)
		{
			// Reached for an empty path or an IOException from the strategy; the warning names the
			// active function and carries DIRECTORY_DEFAULT_ERROR.
			String functionName = invocationService.getActiveFunction();
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.NotValidDirectory", new Object[] { functionName,DIRECTORY_DEFAULT_ERROR });
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(XAPIException e)
		{
			runtimeContext.setReturnValue(false);
		}

	}
	
	/**
	 * Returns the raw directory resource; shares all logic with dir through openDirectory.
	 */
	@XAPICool
	@XAPIFunction("opendir")
	@XAPIArguments(ArgumentNames = {"path","context"},
			MandatoryArguments = 1,
			MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void opendir(RuntimeContext runtimeContext)
	{
		openDirectory(runtimeContext, false);
	}
	
	/**
	 * Same as opendir, but wraps the opened resource in a Directory object before returning it.
	 */
	@XAPICool
	@XAPIFunction("dir")
	@XAPIArguments(ArgumentNames = {"directory","context"},
			MandatoryArguments = 1,
			MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void dir(RuntimeContext runtimeContext)
	{
		openDirectory(runtimeContext, true);
	}
		
	/**
	 * Parses "s|r" (path, optional context), opens the directory with error reporting enabled and
	 * returns either the resource or, when createObject is true, a Directory object built from it;
	 * either way the handle becomes the default directory. Parse failure returns null; any
	 * XAPIException returns false and leaves the default handle unchanged.
	 */
	private void openDirectory(RuntimeContext runtimeContext, boolean createObject) 
	{
		final int OPENDIR_FILE_NAME=0;
		final int OPENDIR_STREAM_CONTEXT=1;
		final String OPENDIR_TYPE_SPECIFIER="s|r";
		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		
		// Declared before the try so the catch block can name the path in its warning; it stays
		// empty if parsing fails before assignment.
		String directoryName = "";
		try {
			//Parse the incoming arguments of the opendir function
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), OPENDIR_TYPE_SPECIFIER, false);
			if(arguments==null) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			directoryName = ((XAPIString)arguments[OPENDIR_FILE_NAME]).getString();
			//Does the resource argument exist? if so, get the resource
			StreamContext streamContext = StreamLibrary.getStreamContext(arguments, OPENDIR_STREAM_CONTEXT, runtimeServices);			
			ConfigurationOptions options = new ConfigurationOptions();
			options.setReportErrors(true);
					
			Resource dir = streamService.openDirectory(options, directoryName, streamContext);

			// The resource is set as the result first; for dir it is then replaced by the wrapping
			// object.
			runtimeContext.setReturnValue(dir);
			
			if (createObject) {
				XAPIObject retObject = DirectoryClass.createDirectoryObject(runtimeServices, directoryName, dir);
				runtimeContext.setReturnValue(retObject);				
			}
			
			defaultDirectory = dir;		
			
		}
		catch(XAPIException e) {
			// Only a failed base-directory check gets an extra documented warning naming the path;
			// other failures just return false.
			if(e.getExceptionCode() == XAPIExceptionCode.BaseDirectoryCheckFailed) {
				runtimeServices.raiseDocRefError(null, directoryName, null, XAPIErrorType.Warning, null, "Stream.DirectoryOperationNotPermitted", new Object[0]);
			}
			runtimeContext.setReturnValue(false);
		}
	}
	
	/**
	 * With no argument the default directory is closed; more than one argument reports a wrong
	 * count; one argument is validated by getDirectoryArgument, which sets false itself when it
	 * returns null.
	 */
	@XAPICool
	@XAPIFunction("closedir")
	@XAPIArguments(ArgumentNames = "dir_handle",
		MandatoryArguments = 0,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void closedir(RuntimeContext rc)
	{
		
		if(rc.countArguments()==0) {
			closeDirectory(rc, defaultDirectory);
		}
		else if (rc.countArguments()!=1) {
			wrongArgumentCount();
			return;
		}
		else {
			XAPIResource xr = getDirectoryArgument(rc);
			if(xr != null) {
				Resource dir = xr.getResource();
				closeDirectory(rc, dir);
			}
		}
	}
	
	
	/**
	 * Closes the given handle through the StreamService and returns null on success, false for a
	 * null handle or on an XAPIException.
	 */
	@XAPICool
	public void closeDirectory(RuntimeContext rc, Resource dir) {
		if(dir==null) {
			rc.setReturnValue(false);
			return;
		}

		ConfigurationOptions options = new ConfigurationOptions();
		RuntimeServices runtimeServices = getRuntimeServices();
		StreamService streamService = runtimeServices.getStreamService();
		options.setReportErrors(true);
		
		try {
			streamService.closeDirectory(options, dir);
			// Reference comparison: only closing the exact default handle clears it, so later
			// argument-less calls do not reach a closed resource.
			if(dir == defaultDirectory) {
				defaultDirectory = null;
			}
			rc.setReturnValue(null);
		}
		catch(XAPIException e) {
			rc.setReturnValue(false);
		}
		
	}

	/**
	 * Same dispatch as closedir: zero arguments use the default directory, exactly one is
	 * validated first.
	 */
	@XAPICool
	@XAPIFunction("readdir")
	@XAPIArguments(ArgumentNames = "dir_handle",
		MandatoryArguments = 0,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void readdir(RuntimeContext rc) 
	{
		
		if(rc.countArguments()==0) {
			readDirectory(rc, defaultDirectory);
		}
		else if (rc.countArguments()!=1) {
			wrongArgumentCount();
			return;
		}
		else {
			XAPIResource xr = getDirectoryArgument(rc);
			if(xr != null) {
				Resource dir = xr.getResource();
				readDirectory(rc, dir);
			}
		}
	}

	
	/**
	 * Returns the next entry name from the handle, or false for a null handle, an exception, or
	 * when the service returns null or an empty string, which is taken as the end of the listing.
	 */
	public void readDirectory(RuntimeContext runtimeContext, Resource dir) {		
		if(dir==null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		
		ConfigurationOptions options = new ConfigurationOptions();
		RuntimeServices runtimeServices = getRuntimeServices();
		StreamService streamService = runtimeServices.getStreamService();
		options.setReportErrors(true);

		String readString;
		try
		{
			readString = streamService.readDirectory(options, dir);
			if(readString == null || readString.equals("")) {
				runtimeContext.setReturnValue(false);
				return;
			}
			runtimeContext.setReturnValue(readString);
		}
		catch(XAPIException ex)
		{
			runtimeContext.setReturnValue(false);
		}
		
	}

	/**
	 * Same dispatch as closedir and readdir, with rewinding as the operation.
	 */
	@XAPICool
	@XAPIFunction("rewinddir")
	@XAPIArguments(ArgumentNames = "dir_handle",
			MandatoryArguments = 0,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void rewinddir(RuntimeContext rc)
	{
		
		if(rc.countArguments()==0) {
			rewindDirectory(rc, defaultDirectory);
		}
		else if (rc.countArguments()!=1) {
			wrongArgumentCount();
			return;
		}
		else {
			XAPIResource xr = getDirectoryArgument(rc);
			if(xr != null) {
				Resource dir = xr.getResource();
				rewindDirectory(rc, dir);
			}
		}
	}
	
	/**
	 * Rewinds the handle so the next read starts from the first entry; success sets no return
	 * value, only a null handle or an XAPIException sets false.
	 */
	public void rewindDirectory(RuntimeContext runtimeContext, Resource dir) {
		if(dir==null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		
		ConfigurationOptions options = new ConfigurationOptions();
		RuntimeServices runtimeServices = getRuntimeServices();
		StreamService streamService = runtimeServices.getStreamService();
		options.setReportErrors(true);

		try {
			streamService.rewindDirectory(options, dir);
		}
		catch(XAPIException ex) {
			runtimeContext.setReturnValue(false);
		}
		
	}
	
	
	/**
	 * Accepts any value via "z", then requires an XAPIResource wrapping a live, undisposed
	 * resource whose implementation is a DirectoryWrapper. On any failure it raises a warning,
	 * sets false as the result and returns null, so callers only need a null check.
	 */
	private XAPIResource getDirectoryArgument(RuntimeContext runtimeContext) {
		//Formal parameter: the directory handle
		final int DIR_RESOURCE = 0;
		//parsing code for the directory handle
		final String DIR_TYPE_SPECIFIER="z";

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), DIR_TYPE_SPECIFIER, false);
		if(arguments==null) {
			runtimeContext.setReturnValue(false);
			return null;
		}

		// A non-resource argument, such as a string path, gets the InvalidDirResource warning
		// before any resource check.
		if(!(arguments[DIR_RESOURCE] instanceof XAPIResource)) {
            String functionName = invocationService.getActiveFunction();
            runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidDirResource", new Object[] { functionName });
            runtimeContext.setReturnValue(false);
            return null;
       }

		XAPIResource          xr    = (XAPIResource)arguments[DIR_RESOURCE];
		Resource            dir     = xr.getResource();

		if(dir==null || dir.isDisposed() || !(dir.getImplementation() instanceof DirectoryWrapper)) {
            String functionName = invocationService.getActiveFunction();
            // The warning reports instance id 0 when the wrapper holds no resource at all.
            int instanceId = 0;
            if(dir!=null) {
            	instanceId = dir.getInstanceId();
            }
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidDir", new Object[] { functionName, instanceId });
            runtimeContext.setReturnValue(false);
            return null;
       }
		
		return xr;
		
	}

	
	/**
	 * Parses "s|lbr" (path, mode, recursive, context) and returns the boolean from
	 * StreamService.createDirectory, or false on parse failure or an XAPIException.
	 */
	@XAPICool
	@XAPIFunction("mkdir")
	@XAPIArguments(ArgumentNames = {"pathname","mode","recursive","context"},
		MandatoryArguments = 1,
		MaximumArguments = 4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void mkdir(RuntimeContext rc)
	{
		//Formal parameters of the mkdir function
		final int MKDIR_FILE_NAME=0;
		final int MKDIR_MODE=1;
		final int MKDIR_RECURSIVE=2;
		final int MKDIR_STREAM_CONTEXT=3;
		final String MKDIR_TYPE_SPECIFIER="s|lbr";
		// Octal literal: 0777 is 511 in decimal, full read, write and execute permission for all.
		final int DEFAULT_MKDIR_MODE = 0777;
		
		try {
			RuntimeServices rs = getRuntimeServices();
			InvocationService is = rs.getInvocationService();
			StreamService fs = rs.getStreamService();

			//Parse the incoming arguments of the mkdir function
			Object[] arguments = is.parseArguments(rc, rc.countArguments(), MKDIR_TYPE_SPECIFIER, false);
			if(arguments==null) {
				rc.setReturnValue(false);
				return;
			}

			///fetch the fileName parameter from the argument list
			String            fileName     = ((XAPIString)arguments[MKDIR_FILE_NAME]).getString();

			//MKDIR_MODE (default is 0777)
			int mode = DEFAULT_MKDIR_MODE;
			// The casts assume the "l" and "b" specifiers yield Integer and Boolean objects; the
			// array length shows which optional arguments were supplied.
			if(arguments.length>1){ mode=(Integer)arguments[MKDIR_MODE]; }

			//MKDIR_RECURSIVE (default is false)
			boolean recursive = false;
			if(arguments.length>2){ recursive=(Boolean)arguments[MKDIR_RECURSIVE]; }

			//Does the context exist? if so, get the STREAM resource
			StreamContext msc = StreamLibrary.getStreamContext(arguments, MKDIR_STREAM_CONTEXT, rs);
			ConfigurationOptions options = new ConfigurationOptions();
			options.setReportErrors(true);
	
			boolean retval = fs.createDirectory(options, msc, fileName, recursive, mode);

			rc.setReturnValue(retval);

		}
		catch(XAPIException e) {
			rc.setReturnValue(false);
		}
	}
	
	/////////////////////////////
	// function: rmdir
	////////////////////////////
	@XAPICool
	@XAPIFunction("rmdir")
	@XAPIArguments(ArgumentNames = {"dirname","context"},
		MandatoryArguments = 1,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void rmdir(RuntimeContext rc)
	{
		//Formal parameters of the rmdir function
		final int RMDIR_FILE_NAME=0;
		final int RMDIR_STREAM_CONTEXT=1;
		final String RMDIR_TYPE_SPECIFIER="s|r";
		
		// Parses "s|r" (path, optional context) and returns the boolean from
		// StreamService.removeDirectory, or false on parse failure or an XAPIException.
		try {
			RuntimeServices rs = getRuntimeServices();
			InvocationService is = rs.getInvocationService();
			StreamService fs = rs.getStreamService();
			
			//Parse the incoming arguments of the rmdir function
			Object[] arguments = is.parseArguments(rc, rc.countArguments(), RMDIR_TYPE_SPECIFIER, false);
			if(arguments==null) {
				rc.setReturnValue(false);
				return;
			}
			
			///fetch the fileName parameter from the argument list
			String            fileName     = ((XAPIString)arguments[RMDIR_FILE_NAME]).getString();
	
			ConfigurationOptions options = new ConfigurationOptions();
	
			//Does the context exist? if so, get the STREAM resource
			StreamContext msc = StreamLibrary.getStreamContext(arguments, RMDIR_STREAM_CONTEXT, rs);
			options.setReportErrors(true);
			
			boolean retval = fs.removeDirectory(options, msc, fileName);
			
			rc.setReturnValue(retval);
						
		}
		catch(XAPIException e) {
			rc.setReturnValue(false);
		}
	}
	
	/**
	 * function scandir
	 * 
	 */
	@XAPICool
	@XAPIFunction("scandir")
	@XAPIArguments(ArgumentNames = {"dir","sorting_order","context"},
			MandatoryArguments = 1,
			MaximumArguments = 3,
			StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void scandir(RuntimeContext rc)
	{
		//Formal parameters of the scandir function
		final int SCANDIR_DIRECTORY = 0;
		final int SCANDIR_SORT_ORDER = 1;
		final int SCANDIR_STREAM_CONTEXT = 2;
		// Default Value
		final int SCANDIR_SORT_ASCENDING = 0;
		//Parsing code for scandir
		final String SCANDIR_TYPE_SPECIFIER="s|lr";
		
		
		// Lists a directory into a new array sorted by natural String order, ascending for sort
		// order 0 and descending for any other value. Parse failure returns null; an empty path
		// may return false with a warning; any XAPIException raises NotValidDirectoryToScan and
		// returns false.
		RuntimeServices rs = getRuntimeServices();
		InvocationService is = rs.getInvocationService();
		StreamService fs = rs.getStreamService();
		
		try
		{
			//  Get the arguments, we allow a default sort order when none supplied
			int numArgs = rc.countArguments();

			//Parse the incoming arguments of the scandir function
			// "s|lr" = string, ( [long], [resource] )

			Object[] arguments = is.parseArguments(rc, numArgs, SCANDIR_TYPE_SPECIFIER, false);

			if(arguments==null) {
				rc.setReturnValue(null);
				return;
			}

			//Does the context exist? if so, get the STREAM resource
			StreamContext streamContext = StreamLibrary.getStreamContext(arguments, SCANDIR_STREAM_CONTEXT, rs);						

			//If the sort order param exists, use it
			int sortAscending = SCANDIR_SORT_ASCENDING;
			if (arguments.length > 1) {
				// The sort order is read from the context as an integer rather than from the
				// parsed array.
				sortAscending = rc.getIntegerArgument(SCANDIR_SORT_ORDER);
			}		
			
			//fetch the directory name parameter from the argument list
			XAPIArray returnArray = rc.createArray();
			String dirName = ((XAPIString)arguments[SCANDIR_DIRECTORY]).getString();

			ConfigurationOptions options = new ConfigurationOptions();

			if (dirName.length() == 0) {
				String functionName = is.getActiveFunction();
				// Whether an empty name is rejected here depends on the freshly created options;
				// if they do not report errors, execution continues and the empty name goes to
				// openDirectory.
				if (options.getReportErrors()) {
					rs.raiseError(XAPIErrorType.Warning, null, "Stream.DirectoryNameCannotBeEmpty", new Object[] {functionName});
					rc.setReturnValue(false);
					return;
				}
			}

			//	We will not use stream persistence for these DIR paths, we clean up the DIR in this function
			options.setPersistent(false);
			// These settings are applied after the empty-name check, so that check saw the
			// options' initial state.
			options.setUsePath(true);
			options.setReportErrors(true);

			//	We need to sort the list but dont know how much data we have until we have read the data, so fill in a simple TreeSet, which provides
			// for simple sort order.
			SortedSet<String> sortedList = new TreeSet<String>();

			// The handle is not stored in defaultDirectory; it is private to this call and closed
			// in the finally block even if reading throws.
			Resource dir = fs.openDirectory(options, dirName, streamContext);
			try {
			// loop through the files and subdirs, build the return array
			while(true)
			{					
				// As in readDirectory, null or an empty name ends the listing.
				String fSystemName = fs.readDirectory(options, dir);
				if (fSystemName == null || fSystemName.length() == 0) {
					break;
				}
				// The TreeSet sorts by UTF-16 code units, so "B" comes before "a", and identical
				// names collapse into one entry.
				sortedList.add(fSystemName);
			}	
			}
			finally {
			// close the directory
			fs.close(dir);
			}
			
			//	Put the entries into the array in the sorted order
			Object[] listEntrys = sortedList.toArray();
			// Ascending appends each sorted entry at the tail; descending prepends each one at the
			// head, so sorted [".", "..", "a"] becomes ["a", "..", "."].
			for (int i = 0; i < listEntrys.length; ++i) {
				String listEntry = (String)listEntrys[i];
				if (sortAscending == SCANDIR_SORT_ASCENDING) {
					returnArray.putAtTail(listEntry);
				}
				else {
					returnArray.putAtHead(listEntry);
				}
			}
			
			rc.setReturnValue(returnArray);
			return;
		}
		catch(XAPIException e) {
			String functionName = is.getActiveFunction();
	        // Covers failures opening, reading or closing the directory; the warning carries the
	        // function name and DIRECTORY_DEFAULT_ERROR.
	        rs.raiseError(XAPIErrorType.Warning, null, "Stream.NotValidDirectoryToScan", new Object[] {functionName, DIRECTORY_DEFAULT_ERROR});
	        rc.setReturnValue(false);
		}
	}


}
