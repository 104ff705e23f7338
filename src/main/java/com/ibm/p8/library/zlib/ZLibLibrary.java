package com.ibm.p8.library.zlib;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * "zlib-2" is the same extension name that every alias registration below passes.
 */
@XAPIExtension(value = "zlib-2")
public final class ZLibLibrary extends ExtensionBaseImpl {
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Extensions);

	/**
	 * Runs once at initialization Must call the base class' implementation.
	 * @param runtimeServices The RuntimeServices object
	 * that provides access to the runtime services
	 */
	@Override
    public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		
		// Register aliases
		registerAliases(runtimeServices);
		
		//Create the zlib stream type
		FileStreamType fileStreamType = new ZLibStreamTypeImpl(runtimeServices);

		//Register the stream type to this runtime
		ResourceService resourceService = runtimeServices.getResourceService();
		resourceService.registerFileStreamType(fileStreamType);
		
	}

	/**
	 * Registers aliases
	 * @param runtimeServices
	 */
	private void registerAliases(RuntimeServices runtimeServices) {
		InvocationService invocationService = runtimeServices.getInvocationService();
		
		// Aliases are registered only when gzread is not yet defined, so an existing gzread and
		// its siblings are left alone. gzwrite and gzputs both map to fwrite.
		if(!  invocationService.isFunctionDefined("gzread") ){

			//Set up aliases for standard functions

			ExtensionManager extensionManager = runtimeServices.getExtensionManager();
			extensionManager.registerFunctionAlias ("fread", "gzread", "zlib-2");
			extensionManager.registerFunctionAlias ("fwrite", "gzwrite", "zlib-2");
			extensionManager.registerFunctionAlias ("fwrite", "gzputs", "zlib-2");
			extensionManager.registerFunctionAlias  ("rewind", "gzrewind", "zlib-2");
			extensionManager.registerFunctionAlias ("ftell", "gztell", "zlib-2");
			extensionManager.registerFunctionAlias ("fseek", "gzseek", "zlib-2");
			extensionManager.registerFunctionAlias ("fpassthru", "gzpassthru", "zlib-2");
			extensionManager.registerFunctionAlias ("fgets", "gzgets", "zlib-2");
			extensionManager.registerFunctionAlias ("fgetc", "gzgetc", "zlib-2");
			extensionManager.registerFunctionAlias ("feof", "gzeof", "zlib-2");
			extensionManager.registerFunctionAlias ("fclose", "gzclose", "zlib-2");
		}
		
	}

	@XAPICool
	@XAPIFunction("gzopen")
	@XAPIArguments(
		ArgumentNames = {"filename", "mode", "use_include_path" },
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void gzopen(RuntimeContext runtimeContext ) {

		final int GZOPEN_FILE_NAME  = 0;
		final int GZOPEN_ACCESS_MODES = 1;  
		final int GZOPEN_USE_INCLUDE_PATH  = 2;
		final String  FOPEN_TYPE_SPECIFIER  ="ss|l" ; //Argument parsing string. 


		try {
			//Verify arguments

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// Two required strings, then an optional long. A null result means the arguments were
			// rejected, so return before any return value is set.
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FOPEN_TYPE_SPECIFIER, false);
			if(arguments == null) {
			    return;
			}
			//Initially set the return result to false(this value means an
			//error has occurred)
			runtimeContext.setReturnValue(false);

			//Extract stream options and context
			boolean useIncludePath = false;
			if(arguments.length > GZOPEN_USE_INCLUDE_PATH ){
				// The flag is read from the context, not from the parsed array. It is present only
				// when a third argument was passed.
				useIncludePath = runtimeContext.getBooleanArgument(GZOPEN_USE_INCLUDE_PATH);
			}

			String fileName = ((XAPIString) arguments[GZOPEN_FILE_NAME]).getString();
			String accessModes = ((XAPIString) arguments[GZOPEN_ACCESS_MODES]).getString();
			// A missing or empty mode is refused before any file is opened.
			if (accessModes == null || accessModes.length() == 0) { // empty 'mode' parameter 
				throw new DocRefException(null, fileName, null, XAPIErrorType.Warning, null, "zlib.BadMode", (Object[]) null);
			}
			// Any mode containing '+', for example "r+" or "w+", is refused.
			if (accessModes.contains("+")) { // the '+' can't just be ignored 
				throw new DocRefException("zlib.InvalidMode", (Object[]) null);
			}

			//Create the zlib stream resource
			Resource resource = createZlibStreamResource(fileName, accessModes, useIncludePath, true);
			if(resource != null){
				//gzopen was successful therefore return the created resource
				runtimeContext.setReturnValue(resource);				
			} 

		//Note that XAPIException extends RuntimeException so we should catch it first
		} catch (XAPIException e) {
			// An XAPIException is only logged, so the call returns false.
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5603", e);
			}
		} catch (IOException e) {
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5602", e);
			}
			// An IOException is also raised to the script as a warning.
			raiseExceptionError(e);
		}
	}

	/**
	 * Builds a fresh stream type on every call. Passing includeType false opens the stream without
	 * a stream type.
	 */
	private Resource createZlibStreamResource(String fileName, String mode, boolean useIncludePath, boolean reportErrors) throws IOException {
		ConfigurationOptions configOptions = new ConfigurationOptions();
		// The stream is non-persistent and honours the caller's report and include-path flags.
		configOptions.setPersistent(false);
		configOptions.setReportErrors(reportErrors);
		configOptions.setUsePath(useIncludePath);

		RuntimeServices runtimeServices = getRuntimeServices();

		ZLibStreamTypeImpl zlibStreamType = new ZLibStreamTypeImpl(runtimeServices);

		return zlibStreamType.open(configOptions, null, fileName, mode, false);
	}

	@XAPICool
	@XAPIFunction("readgzfile")
	@XAPIArguments(
		ArgumentNames = {"filename", "use_include_path" },
		MandatoryArguments = 1,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void readgzfile(RuntimeContext runtimeContext ) {

		final int GZOPEN_FILE_NAME  = 0;
		final int GZOPEN_USE_INCLUDE_PATH  = 1;
		final String  FOPEN_TYPE_SPECIFIER  ="s|l" ; //Argument parsing string. 


		try {
			//Verify arguments

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FOPEN_TYPE_SPECIFIER, false);
			if(arguments == null) {
			    return;
			}
			//Initially set the return result to false(this value means an
			//error has occurred)
			runtimeContext.setReturnValue(false);

			//Extract stream options and context
			boolean useIncludePath = false;
			if(arguments.length > GZOPEN_USE_INCLUDE_PATH ){
				useIncludePath = runtimeContext.getBooleanArgument(GZOPEN_USE_INCLUDE_PATH);
			}

			String fileName = ((XAPIString) arguments[GZOPEN_FILE_NAME]).getString();

			//Create the zlib stream resource
			Resource resource = createZlibStreamResource(fileName, "r", useIncludePath, false);
			if(resource != null){
				//gzopen was successful therefore get the stream service
				//Get the stream service so that we can close the stream safely
				StreamService streamService = runtimeServices.getStreamService();
				try{
					// On success the return value is the count passthru returns.
					long uncompressedBytes = streamService.passthru(resource);
					runtimeContext.setReturnValue(uncompressedBytes);				
				} finally{
					// The close sits in finally, so the resource is released even when passthru
					// throws.
					streamService.close(resource);
				}
			} 

		//Note that XAPIException extends RuntimeException so we should catch it first
		} catch (XAPIException e) {
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5605", e);
			}
		} catch (IOException e) {
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5604", e);
			}
			raiseExceptionError(e);
		}
	}

	private void raiseExceptionError(Exception e) {
		//Take the cause from the exception if it exists as this will be more specific
		Throwable realException = e;
		// The cause is preferred, so the warning names the underlying exception class and message.
		if(e.getCause() != null){
			realException = e.getCause();
		}

		Object [] inserts = new Object[2];
		inserts[0] = realException.getClass().getName();
		inserts[1] = realException.getMessage();

		getRuntimeServices().getErrorService().raiseDocRefError(
				null, null, null, XAPIErrorType.Warning, null, "zlib.Exception",
				inserts );

	}

	@XAPICool
	@XAPIFunction("gzfile")
	@XAPIArguments(
		ArgumentNames = {"filename", "use_include_path" },
		MandatoryArguments = 1,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void gzfile(RuntimeContext runtimeContext ) {

		final int GZOPEN_FILE_NAME  = 0;
		final int GZOPEN_USE_INCLUDE_PATH  = 1;
		final String  FOPEN_TYPE_SPECIFIER  ="s|l" ; //Argument parsing string. 


		try {
			//Verify arguments

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FOPEN_TYPE_SPECIFIER, false);
			if(arguments == null) {
			    return;
			}
			//Initially set the return result to false(this value means an
			//error has occurred)
			runtimeContext.setReturnValue(false);

			//Extract stream options and context
			boolean useIncludePath = false;
			if(arguments.length > GZOPEN_USE_INCLUDE_PATH ){
				useIncludePath = runtimeContext.getBooleanArgument(GZOPEN_USE_INCLUDE_PATH);
			}

			String fileName = ((XAPIString) arguments[GZOPEN_FILE_NAME]).getString();

			//Create the zlib stream resource
			Resource resource = createZlibStreamResource(fileName, "r", useIncludePath, true);
			if(resource != null){
				//gzopen was successful therefore get the returnValue and stream service
				XAPIArray returnValue = runtimeContext.createArray();
				StreamService streamService = runtimeServices.getStreamService();
				byte[] line = null;
				try {
					
					do{
						// A length of -1 reads each line without a limit. The loop stops on an
						// empty line or at end of stream, and empty lines are never added.
						line = streamService.getLine(resource, -1); //length is -1 read as much as possible
						if(line.length != 0){
							returnValue.putAtTail(line);
						}
					} while (line.length != 0 && !streamService.getEndOfStream(resource)) ;
					
				} catch (XAPIException e) {
					//Ignore any exceptions reading the stream.
				}

				//Close the stream.
				streamService.close(resource);
				
				//Set the return to the result from get line
				runtimeContext.setReturnValue(returnValue);

			} 
			
		//Note that XAPIException extends RuntimeException so we
		//should catch it first
		} catch (XAPIException e) {
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5607", e);
			}
		} catch (IOException e) {
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				LOGGER.log(SAPILevel.WARNING, "5606", e);
			}
			raiseExceptionError(e);
		}
	}

}
