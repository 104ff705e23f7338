package com.ibm.p8.library.standard;

import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Implements the PHP file functions chmod, link with its symlink alias, linkinfo, readlink,
 * clearstatcache and tempnam. File system work is done by the native XAPICLibrary extension, and
 * every function reports failure through its return value (false, or -1 for linkinfo) rather than
 * by letting an exception escape.
 */
@XAPIExtension(value = "file")
public final class FileLibrary extends ExtensionBaseImpl {

	// Shared Logger for the Standard library
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	/**
	 * The base initialization runs first so that getRuntimeServices() returns the services used
	 * further down.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		
		// The link functions are not registered on Windows.
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		// This is a case-insensitive prefix match on the os.name property, so any Windows variant
		// unregisters all four names. That includes symlink, which is registered only as an alias
		// of link.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			extensionManager.unregisterFunction("link");
			extensionManager.unregisterFunction("symlink");
			extensionManager.unregisterFunction("linkinfo");
			extensionManager.unregisterFunction("readlink");
		}
		
		ConfigurationService cs = this.getRuntimeServices().getConfigurationService();
		// The assert runs only when the JVM has assertions enabled. Otherwise a null service fails
		// on the next line with a NullPointerException.
		assert(cs != null);
		// Defaults are passed as strings. file_uploads may be set only at system level, while
		// upload_max_filesize may also be set per directory.
		cs.registerIntegerProperty(null, "file_uploads", "1", 0, 
				ConfigurationAccess.SYSTEM, null, null, this);
		cs.registerIntegerProperty(null, "upload_max_filesize", "2M", 0, 
				ConfigurationAccess.SYSTEM_AND_PERDIR, null, null, this);
	}

	/* ***************************************************************************************************
	 * PHP 'CHMOD' function. Change the file permissions for the specified file.
	 * ******************************************************************************************************/
	@XAPIFunction(value = "chmod")
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, 
					StrictChecking=XAPIStrictChecking.NONE, 
					ArgumentNames={"filename", "mode"}, 
					MandatoryArguments=2, 
					MaximumArguments=2)
					
	public void chmod(RuntimeContext runtimeContext) {
		// Specify the chmod positional argument index values e.g. CHMOD_FILE_NAME is the position of the file argument in the arguments.
		final int CHMOD_FILE_NAME = 0;
		final int CHMOD_MODE_FLAGS = 1;
		// Define the string type specifier for the argument expected.
		final String CHMOD_TYPE_SPECIFIER = "zz";

		// Add a try block to catch any XAPIException (unexpected) and return
		// false.
		try {
			// Returns true or false. Each failure after the argument checks sets false, and any
			// XAPIException thrown inside, including a missing native library, is turned into
			// false by the catch at the end.
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invSvc = runtimeServices.getInvocationService();
			ExtensionManager extMgr = runtimeServices.getExtensionManager();
			EnvironmentService environment = runtimeServices.getEnvironmentService();

			// On a wrong argument count the return value is left unset.
			if (!invSvc.checkArgumentCount(runtimeContext,	CHMOD_TYPE_SPECIFIER, false)) {
				return;
			}

			// Parse the arguments passed to the function
			Object[] arguments = invSvc.parseArguments(runtimeContext, runtimeContext.countArguments(), 
					CHMOD_TYPE_SPECIFIER, false);
			if (arguments == null) {
				// errors already raised by parse.
				runtimeContext.setReturnValue(false);
				return;
			}
			// Values are read from the runtime context by position, not from the parsed array. The
			// mode arrives as an integer: a script passing octal 0755 gives 493 (7*64 + 5*8 + 5).
			String fileName = runtimeContext.getStringArgument(CHMOD_FILE_NAME).getString();
			int modeFlags = runtimeContext.getIntegerArgument(CHMOD_MODE_FLAGS);
			String currentDirectory = environment.getCurrentWorkingDirectory();
			
			// Check that there is a file name provided.
			if (fileName.length() == 0) {
				// An empty name warns with "Stream.NoFileOrDir" and returns false before any path
				// resolution. Here a name of only spaces is not treated as empty, unlike in link.
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// Enforce suhosin/open base dir restrictions
			String actualFileName = null;
			try {
				// The name is resolved against the working directory first, so both the
				// base-directory check and the native call see the resolved path. An IOException
				// here becomes an XAPIException and therefore a false return.
				actualFileName = environment.findStartingFrom(fileName, currentDirectory);
			} catch (IOException ioe) {
				throw new XAPIException(ioe, actualFileName);
			}
			// A refused path returns false, and no warning is raised at this point.
			boolean accessCheck = environment.checkAgainstBaseDirectoryPaths(actualFileName, fileName, true);
			if (!accessCheck) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// The inserts array is built only when debug logging is enabled.
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { fileName, modeFlags };
				LOGGER.log(SAPILevel.DEBUG, "4079", inserts);
			}
			
			// Get the native library extension to get the Native C Library Java Native  Interface 
			ExtensionInformation extInfo = extMgr.getExtensionInformation(XAPICLibrary.class);
			// An absent extension and an instance without its native library both throw
			// NoNativeObjectAvailable. The outer catch turns this into false with no warning.
			if (extInfo == null) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			int extId = extInfo.getExtensionId();

			/*
			 The native library performs the file system operation.
			 */
		    XAPICLibrary nativeLibrary = (XAPICLibrary) extMgr.getExtensionInstance(extId);
			if (nativeLibrary == null || !nativeLibrary.isNativeLibraryAvailable()) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			// Call the native library function to change the file mode
			boolean successCode = nativeLibrary.changeMode(actualFileName, modeFlags);
			
			// A false return indicates an error
			if (!successCode) {
				// The native library's last error text becomes the warning message, so it is read
				// straight after the failing call.
				String lastError = nativeLibrary.getLastError();
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, lastError);
			}

			// successCode is returned in both cases, so a failed chmod gives false after its
			// warning.
			runtimeContext.setReturnValue(successCode);
		} catch (XAPIException xapiException) {
			// Return false because the extension has failed.
			runtimeContext.setReturnValue(false);
		}
	}

	/* ***************************************************************************************************
	 * PHP 'LINK' function. Create a hard link, or a symbolic link when called as 'symlink'.
	 * ******************************************************************************************************/
	@XAPIFunction(value = "link")
	@XAPIAliases("symlink")
	@XAPICool	
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, 
					StrictChecking=XAPIStrictChecking.NONE, 
					ArgumentNames={"target", "link"}, 
					MandatoryArguments=2, 
					MaximumArguments=2)
	public void link(RuntimeContext runtimeContext) {
		// Specify the link positional argument index values e.g. LINK_FILE_NAME is the position of the file argument in the arguments.
		final int LINK_TARGET_FILE_NAME = 0;
		final int LINK_FILE_NAME = 1;

		// Define the string type specifier for the argument expected.
		final String LINK_TYPE_SPECIFIER = "ss";

		// Add a try block to catch any XAPIException (unexpected) and return
		// false.
		try {
			// Serves both link and symlink; the name the script called decides which kind of link
			// is made. Returns true or false, as chmod does.
			RuntimeServices runtimeServices = getRuntimeServices();
			ExtensionManager extMgr = runtimeServices.getExtensionManager();
			EnvironmentService environment = runtimeServices.getEnvironmentService();
			ResourceService resourceService = runtimeServices.getResourceService();
			InvocationService invSvc = runtimeServices.getInvocationService();
			
			// getActiveFunction gives the name actually called, so "symlink" here selects a
			// symbolic link further down.
			String functionName = invSvc.getActiveFunction();
			// functionName will be 'symlink' if used in the script rather than 'link'.

			if (!invSvc.checkArgumentCount(runtimeContext,	LINK_TYPE_SPECIFIER, false)) {
				return;
			}

			// Parse the arguments passed to the function
			Object[] arguments = invSvc.parseArguments(runtimeContext, runtimeContext.countArguments(), 
					LINK_TYPE_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// Names come from the parsed "ss" array. A name that is empty or only whitespace warns
			// and returns false.
			String targetFileName = ((XAPIString) arguments[LINK_TARGET_FILE_NAME]).getString();
			if (targetFileName == null || targetFileName.trim().length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
				runtimeContext.setReturnValue(false);
				return;
			}
			// A non-null stream type marks the name as a URL-style stream. Linking to it is
			// refused with a warning that names the called function, and the thrown XAPIException
			// ends in false.
			String targetStreamType = resourceService.getStreamTypeName(targetFileName);
			if(targetStreamType!=null) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.CannotLinkToURL", new Object[] { functionName });
				throw new XAPIException(XAPIExceptionCode.InvalidArgument, functionName);
			}
			
			// The link name gets the same two checks as the target, in the same order: emptiness
			// first, then stream type.
			String linkFileName = ((XAPIString) arguments[LINK_FILE_NAME]).getString();
			if (linkFileName == null || linkFileName.trim().length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
				runtimeContext.setReturnValue(false);
				return;
			}
			String linkStreamType = resourceService.getStreamTypeName(linkFileName);
			if(linkStreamType!=null) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.CannotLinkToURL", new Object[] { functionName });
				throw new XAPIException(XAPIExceptionCode.InvalidArgument, functionName);
			}
			
			// Enforce suhosin/open base dir restrictions
			String actualTargetFileName, actualLinkFileName;
			// Both names are resolved before either is checked, so an IOException on either one
			// fails the call before any access check runs.
			try {
				String currentDirectory = environment.getCurrentWorkingDirectory();
				actualTargetFileName = environment.findStartingFrom(targetFileName, currentDirectory, false, true);
				actualLinkFileName = environment.findStartingFrom(linkFileName, currentDirectory, false, true);
				// Each resolved path is passed as both arguments. The target is checked before the
				// link name, and a refusal of either returns false.
				boolean checkTarget = environment.checkAgainstBaseDirectoryPaths(actualTargetFileName, actualTargetFileName, true);
				if (!checkTarget) {
					runtimeContext.setReturnValue(false);				
					return;
				}
				boolean checkLink = environment.checkAgainstBaseDirectoryPaths(actualLinkFileName, actualLinkFileName, true);
				if (!checkLink) {
					runtimeContext.setReturnValue(false);				
					return;
				}				
			} catch (IOException exception) {
				throw new XAPIException(exception);
			}
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { actualLinkFileName, actualTargetFileName };
				LOGGER.log(SAPILevel.DEBUG, "4080", inserts);
			}

			// Get the native library extension to get the Native C Library Java Native  Interface 
			ExtensionInformation extInfo = extMgr.getExtensionInformation(XAPICLibrary.class);
			if (extInfo == null) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			int extId = extInfo.getExtensionId();

			/* The native library performs the file system operation. */
		    XAPICLibrary nativeLibrary = (XAPICLibrary) extMgr.getExtensionInstance(extId);
			if (nativeLibrary == null || !nativeLibrary.isNativeLibraryAvailable()) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			// Call the native library function to create the link
			
			boolean symbolicLink = functionName.equals("symlink");
			// The flag is true only when the script called symlink, so link makes a hard link. The
			// argument order is target first, then link name.
			boolean successCode = nativeLibrary.createLink(actualTargetFileName, actualLinkFileName, symbolicLink);
			
			// A false return indicates an error
			if (!successCode) {
				String lastError = nativeLibrary.getLastError();
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, lastError);
			}

			runtimeContext.setReturnValue(successCode);
		} catch (XAPIException xapiException) {
			// Return false because the extension has failed.
			runtimeContext.setReturnValue(false);
		}
	}

	/* ***************************************************************************************************
	 * PHP 'LINKINFO' function. 
	 * ******************************************************************************************************/
	@XAPIFunction(value = "linkinfo")
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, 
					StrictChecking=XAPIStrictChecking.NONE, 
					ArgumentNames={"filename"}, 
					MandatoryArguments=1, 
					MaximumArguments=1)

	public void linkinfo(RuntimeContext runtimeContext) {
		// Specify the linkinfo positional argument index value, e.g. LINK_INFO_FILE_NAME is the position of the file argument in the arguments.
		final int LINK_INFO_FILE_NAME = 0;

		// Define the string type specifier for the argument expected.
		final String LINK_INFO_TYPE_SPECIFIER = "s";

		// Default value to return if error occurs.
		final int DEFAULT_DEVICE_VALUE = -1;
		
		// Add a try block to catch any XAPIException (unexpected) and return -1.
		try {
			// Returns the device number from the link's stat information, or -1 on any failure.
			RuntimeServices runtimeServices = getRuntimeServices();
			ExtensionManager extMgr = runtimeServices.getExtensionManager();
			EnvironmentService environment = runtimeServices.getEnvironmentService();
			InvocationService invSvc = runtimeServices.getInvocationService();
			
			// On a wrong argument count the return value is left unset.
			if (!invSvc.checkArgumentCount(runtimeContext,	LINK_INFO_TYPE_SPECIFIER, false)) {
				return;
			}

			// Parse the arguments passed to the function
			Object[] arguments = invSvc.parseArguments(runtimeContext, runtimeContext.countArguments(), 
					LINK_INFO_TYPE_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(DEFAULT_DEVICE_VALUE);
				return;
			}
			
			String linkFileName = ((XAPIString) arguments[LINK_INFO_FILE_NAME]).getString();
			// Empty or whitespace-only names warn and return -1 rather than false.
			if (linkFileName == null || linkFileName.trim().length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
				runtimeContext.setReturnValue(DEFAULT_DEVICE_VALUE);				
				return;
			}
			String currentDirectory = environment.getCurrentWorkingDirectory();
			
			// Enforce suhosin/open base dir restrictions
			String actualLinkFileName = null;
			try {
				actualLinkFileName = environment.findStartingFrom(linkFileName, currentDirectory);
			} catch (IOException ioe) {
				throw new XAPIException(ioe, actualLinkFileName);
			}
			// The check gets the resolved path together with the name as given; a refusal returns
			// -1.
			boolean accessCheck = environment.checkAgainstBaseDirectoryPaths(actualLinkFileName, linkFileName, true);
			if (!accessCheck) {
				runtimeContext.setReturnValue(DEFAULT_DEVICE_VALUE);
				return;
			}
			
			// Get the native library extension to get the Native C Library Java Native  Interface 
			ExtensionInformation extInfo = extMgr.getExtensionInformation(XAPICLibrary.class);
			if (extInfo == null) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			int extId = extInfo.getExtensionId();

			/* The native library performs the file system operation. */
		    XAPICLibrary nativeLibrary = (XAPICLibrary) extMgr.getExtensionInstance(extId);
			if (nativeLibrary == null || !nativeLibrary.isNativeLibraryAvailable()) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}
			
			// Call native library to stat the link and return the stat info
			StatInformation statInfo = nativeLibrary.getStatInformation(actualLinkFileName, true);
			// A null result warns with the native error text and returns -1, the same value as
			// DEFAULT_DEVICE_VALUE.
			if (statInfo == null) {
				// Native library call failed to return stat info.
				String lastError = nativeLibrary.getLastError();
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, lastError);
				runtimeContext.setReturnValue(-1);
				return;
			}
			// The cast narrows the device value to int before it is returned.
			int device = (int) statInfo.getDevice();
			runtimeContext.setReturnValue(device);
		} catch (XAPIException xapiException) {
			// Return -1 because the extension has failed.
			runtimeContext.setReturnValue(DEFAULT_DEVICE_VALUE);
		}
	}

	/* ***************************************************************************************************
	 * PHP 'READLINK' function. 
	 * ******************************************************************************************************/
	@XAPIFunction(value = "readlink")
	@XAPICool

	public void readlink(RuntimeContext runtimeContext) {
		// Specify the readlink positional argument index value, e.g. READ_LINK_FILE_NAME is the position of the file argument in the arguments.
		final int READ_LINK_FILE_NAME = 0;

		// Define the string type specifier for the argument expected.
		final String READ_LINK_TYPE_SPECIFIER = "z";

		// Add a try block to catch any XAPIException (unexpected) and return false.
		try {
			// Returns the link's target string, or false on failure. The name is resolved against
			// the working directory, without following the link, before it is checked and passed
			// to the native call.
			RuntimeServices runtimeServices = getRuntimeServices();
			ExtensionManager extMgr = runtimeServices.getExtensionManager();
			EnvironmentService environment = runtimeServices.getEnvironmentService();
			InvocationService invSvc = runtimeServices.getInvocationService();
			
			// On a wrong argument count the return value is left unset.
			if (!invSvc.checkArgumentCount(runtimeContext,	READ_LINK_TYPE_SPECIFIER, false)) {
				return;
			}

			// Parse the arguments passed to the function
			Object[] arguments = invSvc.parseArguments(runtimeContext, runtimeContext.countArguments(), 
					READ_LINK_TYPE_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String linkFileName = runtimeContext.getStringArgument(READ_LINK_FILE_NAME).getString();

			// Enforce suhosin/open base dir restrictions
			String actualLinkFileName = null;
			try {
				String currentDirectory = environment.getCurrentWorkingDirectory();
				actualLinkFileName = environment.findStartingFrom(linkFileName, currentDirectory);
			} catch (IOException ioe) {
				throw new XAPIException(ioe, actualLinkFileName);
			}
			boolean accessCheck = environment.checkAgainstBaseDirectoryPaths(actualLinkFileName, linkFileName, true);
			if (!accessCheck) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// Get the native library extension to get the Native C Library Java Native  Interface 
			ExtensionInformation extInfo = extMgr.getExtensionInformation(XAPICLibrary.class);
			if (extInfo == null) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			int extId = extInfo.getExtensionId();

			/* The native library performs the file system operation. */
		    XAPICLibrary nativeLibrary = (XAPICLibrary) extMgr.getExtensionInstance(extId);
			if (nativeLibrary == null || !nativeLibrary.isNativeLibraryAvailable()) {
				//TODO: add the error message.
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
			}

			// Call the native library function to read the link target
			
			String linkTarget = nativeLibrary.readLink(actualLinkFileName);
			
			// A null target indicates an error
			if (linkTarget == null) {
				// A null target warns with the native error text and returns false.
				String lastError = nativeLibrary.getLastError();
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, lastError);
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// Enforce suhosin/open base dir restrictions on the result
			accessCheck = environment.checkAgainstBaseDirectoryPaths(linkTarget, linkFileName, true);
			// The target read from the link is checked too, with the link name as the second
			// argument. A link pointing outside the permitted directories therefore returns false
			// instead of its target.
			if (!accessCheck) {
				runtimeContext.setReturnValue(false);
				return;
			}
			runtimeContext.setReturnValue(linkTarget);
		} catch (XAPIException xapiException) {
			// Return false because the extension has failed.
			runtimeContext.setReturnValue(false);
		}
	}

	/* ***************************************************************************************************
	 * PHP 'CLEARSTATCACHE' function. Clear the PHP stat cache.
	 * ******************************************************************************************************/
	@XAPIFunction(value = "clearstatcache")
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, 
					StrictChecking=XAPIStrictChecking.NONE, 
					ArgumentNames={"clear_realpath_cache", "filename"}, 
					MandatoryArguments=0, 
					MaximumArguments=2)
					
	public void clearstatcache(RuntimeContext runtimeContext) {
		// Define the string type specifier for the argument expected.
		final String CLEAR_STAT_CACHE_TYPE_SPECIFIER = "";

		// Add a try block to catch any XAPIException (unexpected) and return false.
		try {
			// Clears the stream service's stat cache. The optional arguments are never read, and
			// clearStatCache is called with none.
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invSvc = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			// On success no return value is set here.
			if (!invSvc.checkArgumentCount(runtimeContext,CLEAR_STAT_CACHE_TYPE_SPECIFIER, false)) {
				return;
			}

			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				//Debug statement - clear cache
				LOGGER.log(SAPILevel.DEBUG, "4083");
			}
			
			streamService.clearStatCache();
			
		} catch (XAPIException xapiException) {
			// Return false because the extension has failed.
			runtimeContext.setReturnValue(false);
		}
	}

	/* *******************************************************************
	 * PHP 'TEMPNAM()' function
	 * *******************************************************************/
	@XAPIFunction(value="tempnam")
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, 
					StrictChecking=XAPIStrictChecking.NONE, 
					ArgumentNames={"dir", "prefix"}, 
					MandatoryArguments=2, 
					MaximumArguments=2)

	public void tempnam(RuntimeContext runtimeContext) {
		// Define the 'TEMPNAM' specific function positional arguments and argument specifier.
		final String ARGUMENTS_SPECIFIER = "zz";
		final int DIRECTORY_ARGUMENT = 0;
		final int PREFIX_ARGUMENT = 1;

		// Add a try block to catch any 'XAPIException' and return.
		RuntimeServices runtimeServices = getRuntimeServices();
		// The services are fetched outside the try, so only the steps that follow are covered by
		// the false return.
		InvocationService invSvc = runtimeServices.getInvocationService();
		EnvironmentService environmentService = runtimeServices.getEnvironmentService();
		try {
			// A wrong argument count sets a null return value, not false.
			if (!invSvc.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Retrieve the function arguments.
			Object[] arguments = invSvc.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			String directory = runtimeContext.getStringArgument(DIRECTORY_ARGUMENT).getString();
			String prefix = runtimeContext.getStringArgument(PREFIX_ARGUMENT).getString();

			// The prefix string (max 64 characters) to the returned filename is simplified to the base name.
			StreamService streamService = runtimeServices.getStreamService();
			// The prefix is reduced to its base name and then cut to at most 64 characters, so a
			// 70-character base name keeps its first 64.
			String newPrefix = streamService.getBaseName(prefix, "");
			if (newPrefix.length() > 64) {
				// Reduce the string to just 64 characters.
				newPrefix = newPrefix.substring(0, 64);
			}
			// A null name from createTempFile means no file was created and gives false; otherwise
			// the created name is returned.
			String createdFileName = environmentService.createTempFile(directory, newPrefix);
			if (createdFileName == null) {
				runtimeContext.setReturnValue(false);
			} else {
				runtimeContext.setReturnValue(createdFileName);
			}
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
	}
}
