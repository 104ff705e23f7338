package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.standard.xapic.XAPICGlobResults;
import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Exposes stream and filesystem functions to scripts. Each wrapper reads its arguments from the
 * runtime context and reports its result only through setReturnValue, so XAPIException never
 * escapes to the caller and becomes false.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {
	
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Wrapper for the fsockopen function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	
	@XAPIFunction("fsockopen")
	@XAPIArguments(ArgumentNames={"hostname", "port", "errno", "errstr", "timeout"}, MandatoryArguments=2, MaximumArguments=5, 
			StrictChecking=XAPIStrictChecking.NONE, 
			PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public void fsockopen(RuntimeContext runtimeContext){
		// The false flag to openSocket is the only difference from pfsockopen. errno and errstr
		// are passed by reference so they can be written back.
		this.openSocket(runtimeContext, false);
		return;
	}

	/**
	 * Wrapper for the pfsockopen function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("pfsockopen")
	@XAPIArguments(ArgumentNames={"hostname", "port", "errno", "errstr", "timeout"}, MandatoryArguments=2, MaximumArguments=5, 
			StrictChecking=XAPIStrictChecking.NONE, 
			PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public void pfsockopen(RuntimeContext runtimeContext){
		// Same as fsockopen, except openSocket gets true.
		this.openSocket(runtimeContext, true);
		return;
	}

	/**
	 * Wrapper for the disk_free_space & diskfreespace functions.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 *
	 */
	@XAPICool
	@XAPIAliases("diskfreespace")
	@XAPIFunction("disk_free_space")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void diskFreeSpace(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "s"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		RuntimeServices runtimeServices = this.getRuntimeServices();
		EnvironmentService environmentService = runtimeServices.getEnvironmentService();
		FileLoadingStrategy fileLoadingStrategy = environmentService.getFileLoadingStrategy();
		
		InvocationService invocationService = runtimeServices.getInvocationService();		
		XAPICLibrary nativeLibrary = this.getNativeLibrary();

		try {
			Object[] arguments = 
				invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			// A parse failure returns null rather than false.
			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}

			String path = ((XAPIString)arguments[PATH_ARGUMENT]).getString();
			
			String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
			String actualPath = fileLoadingStrategy.findStartingFrom(path, currentDirectory, false);

			// A path outside the allowed base directories gives false before any native call.
			boolean accessCheck = fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualPath, path, true);
			
			if (!accessCheck){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			double freeSpace = nativeLibrary.getDiskFreeSpace(actualPath);
			
			// A negative value is the native call's failure signal. The warning carries the native
			// last error, and the result is false.
			if (freeSpace < 0){
				Object[] inserts = {nativeLibrary.getLastError()};
				runtimeServices.raiseDocRefError(null,null,null,XAPIErrorType.Warning,null,"Stream.DiskFreeSpace",inserts); //$NON-NLS-1$
				runtimeContext.setReturnValue(false);
				return;
			}

			runtimeContext.setReturnValue(freeSpace);
			return;
		}
		catch(IOException exception){
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(XAPIException exception){
			runtimeContext.setReturnValue(false);
			return;
		}
	}

	/**
	 * Wrapper for the glob function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("glob")
	@XAPIArguments(ArgumentNames={"pattern", "flags"}, MandatoryArguments=1, MaximumArguments=2, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void glob(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "s|l"; //$NON-NLS-1$
		final int PATTERN_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			
			Object[] arguments = 
				invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			int flags = 0;
			
			//If flags is present, set it
			if ((arguments.length) >  1){
				// Flags default to 0 when the optional "l" argument is absent.
				flags = (Integer)arguments[FLAGS_ARGUMENT];
			}
			
			String pattern = ((XAPIString)arguments[PATTERN_ARGUMENT]).getString();
			
			//Limit the pattern to MAX_PATH length
			final int MAX_LENGTH = 260;
			// The length is checked before the working directory is prefixed, so the string passed
			// to the native glob can be longer than 260.
			if (pattern.length() > MAX_LENGTH){
				runtimeServices.raiseDocRefError(null,null,null,
						XAPIErrorType.Warning,
						null,
						"Stream.GlobPatternTooLong", //$NON-NLS-1$
						new Object[]{Integer.valueOf(MAX_LENGTH)});
				runtimeContext.setReturnValue(false);
				return;
			}
			
			
			String currentDirectory = ""; //$NON-NLS-1$

			//if it's a relative path, we need to affix the start of the path
			File patternFile = new File(pattern);
			// An empty pattern is never prefixed. A leading '/' or '\\' counts as absolute even
			// where File.isAbsolute says otherwise.
			if (!patternFile.isAbsolute() && (pattern.length() > 0) && (pattern.charAt(0) != '/') && (pattern.charAt(0) != '\\')){
				currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory() + File.separatorChar;
				pattern = currentDirectory + pattern;
			}
						
			XAPICLibrary nativeLibrary = this.getNativeLibrary();

			XAPICGlobResults results = new XAPICGlobResults();
			//The only-directories flag (0x40000000) is handled below, not by the native glob
			boolean status = nativeLibrary.callGlob(pattern, flags & 0xbfffffff, results);
			
			if (!status){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			XAPIArray returnArray = runtimeContext.createArray();
			ArrayList<String> resultsList = results.getResults();
			
			//if there aren't any results, check if it's a directory -- then don't return false
			if (resultsList.size() == 0){
				// With no matches, the result is an empty array when the pattern itself names a
				// directory. The stat ignores open_basedir and reports no errors. Without base
				// directory checking, no matches always gives an empty array.
				if (fileLoadingStrategy.isBaseDirectoryCheckingAvailable()){
					StreamService streamService = runtimeServices.getStreamService();

					ConfigurationOptions options = new ConfigurationOptions();
					
					options.setReportErrors(false);
					options.setDisableOpenBaseDirectory(true);
					
					StatInformation statInformation = streamService.statUrl(options,(StreamContext)null,pattern,false);

					if ((statInformation != null) && (statInformation.getIsDirectory())){
						runtimeContext.setReturnValue(returnArray);
					}
					else{
						runtimeContext.setReturnValue(false);
					}
				}
				else{
					runtimeContext.setReturnValue(returnArray);
				}

				return;
			}
			
			boolean basedirRestricted = false;
			
			for (String path : resultsList){
				if (!fileLoadingStrategy.checkAgainstBaseDirectoryPaths(path,path, false)){
					basedirRestricted = true;
					continue;
				}
				
				//Only directories requested
				if (((flags & 0x40000000) == 0x40000000)){
					File tmpFile = new File(path);
					if (!tmpFile.isDirectory()){
						continue;
					}
				}
				
				// Relative patterns were prefixed with the working directory and a separator, and
				// that prefix is cut off again here. For example, with working directory
				// "/var/www" and pattern "*.txt", the match "/var/www/a.txt" is cut at 9 and gives
				// "a.txt". Absolute patterns leave currentDirectory empty, so nothing is cut.
				String actualPath = path.subSequence(currentDirectory.length(), path.length()).toString();
				
				returnArray.putAtTail(actualPath);
			}
			
			// The result is false only when the base directory check removed something and nothing
			// is left. If the directory filter alone empties the list, the result is an empty
			// array.
			if (basedirRestricted && (returnArray.count(false) == 0)){
				runtimeContext.setReturnValue(false);
			}
			else{
				runtimeContext.setReturnValue(returnArray);
			}

			return;
			
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
			return;
		}
	}
	
	/**
	 * Wrapper for the move_uploaded_file function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("move_uploaded_file")
	@XAPIArguments(ArgumentNames={"path", "new_path"}, MandatoryArguments=2, MaximumArguments=2, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void moveUploadedFile(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "zz"; //$NON-NLS-1$
		final int SOURCE_ARGUMENT = 0;
		final int DESTINATION_ARGUMENT = 1;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			InvocationService invocationService = runtimeServices.getInvocationService();
			ResourceService resourceService = runtimeServices.getResourceService();
			StreamService streamService = runtimeServices.getStreamService();
			
			ArrayList<String> uploadedFileList = fileLoadingStrategy.getUploadedFileNames();
			
			// A wrong argument count returns null, while a parse failure returns false.
			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String source = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();
			String destination = runtimeContext.getStringArgument(DESTINATION_ARGUMENT).getString();
			
			// Only names present in the uploaded-file list can be moved. The match uses String
			// equality, so the path must be spelled exactly as registered.
			if (!uploadedFileList.contains(source)){
				runtimeContext.setReturnValue(false);
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {source};
					LOGGER.log(SAPILevel.DEBUG,"2562",inserts); //$NON-NLS-1$
				}
				return;
			}
			
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(false);
			configurationOptions.setDisableOpenBaseDirectory(false);

			// Any existing destination is removed first. The result of the unlink is ignored, and
			// with errors unreported a missing destination is silent.
			streamService.unlink(configurationOptions, streamContext, destination);

			status = streamService.rename(configurationOptions, streamContext, source, destination);
			
			// When rename fails, the file is copied and then the source is deleted. If the delete
			// fails, that is only logged and the move still counts as a success.
			if (!status){
				status = this.performCopy(runtimeContext, source, destination);
				
				if (status){
					File uploadedFile = new File(source);
					boolean deleted = uploadedFile.delete();
					
					if (!deleted){
						if (LOGGER.isLoggable(SAPILevel.INFO)){
							Object[] inserts = {uploadedFile.getAbsolutePath()};
							LOGGER.log(SAPILevel.INFO,"2606",inserts); //$NON-NLS-1$
						}						
					}
				}
			}

			if (status){
				// The source is dropped from the uploaded-file list only on success, so a failed
				// move can be retried with the same name.
				uploadedFileList.remove(source);
			}
			else{
				Object[] inserts = {source, destination};
				runtimeServices.raiseDocRefError(null,null,null,
						XAPIErrorType.Warning,
						null, "Stream.MoveUploadedFailed", inserts); //$NON-NLS-1$
			}
			
			runtimeContext.setReturnValue(status);
			return;
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
			return;
		}
	}
	
	//helper function for move_uploaded_file -- uses copy()...
	private boolean performCopy(
			RuntimeContext runtimeContext,
			String sourceUrl,
			String destUrl){
		final String SOURCE_FILE_MODE = "rb"; //$NON-NLS-1$
		final String DEST_FILE_MODE = "wb"; //$NON-NLS-1$
		
		RuntimeServices runtimeServices = this.getRuntimeServices();
		ResourceService resourceService = runtimeServices.getResourceService();
		StreamService streamService = runtimeServices.getStreamService();

		Resource streamResource = resourceService.createStreamContext(false);
		StreamContext streamContext = getStreamContext(streamResource);

		ConfigurationOptions configurationOptions = new ConfigurationOptions();
		// Unlike the rename attempt, this copy reports errors and enforces safe mode.
		configurationOptions.setReportErrors(true);
		configurationOptions.setEnforceSafeMode(true);
		
		Resource sourceStream = streamService.open(configurationOptions, streamContext, sourceUrl, SOURCE_FILE_MODE);

		Resource destStream = streamService.open(configurationOptions, streamContext, destUrl, DEST_FILE_MODE);

		// Both streams are closed only after the copy finishes.
		streamService.copy(sourceStream, destStream, -1L);

		streamService.close(sourceStream);
		streamService.close(destStream);

		return true;
	}

	/**
	 * Wrapper for is_uploaded_file function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("is_uploaded_file")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void isUploadedFile(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "z"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			InvocationService invocationService = runtimeServices.getInvocationService();
			
			ArrayList<String> uploadedFileList = fileLoadingStrategy.getUploadedFileNames();
			
			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String path = runtimeContext.getStringArgument(PATH_ARGUMENT).getString();
			
			// Exact string match against the registered names; the path is not resolved or
			// canonicalized first.
			if (uploadedFileList.contains(path)){
				runtimeContext.setReturnValue(true);
			}
			else{
				runtimeContext.setReturnValue(false);
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {path};
					LOGGER.log(SAPILevel.DEBUG,"2560",inserts); //$NON-NLS-1$
				}
			}
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
		return;
	}

	/**
	 * Wrapper for realpath function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("realpath")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void realpath(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "z"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();

			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String path = runtimeContext.getStringArgument(PATH_ARGUMENT).getString();

			//If it's just whitespace, return false
			if (path.matches("\\A\\s+\\z")){ //$NON-NLS-1$
				runtimeContext.setReturnValue(false);
				return;
			}
			
			//If it's an empty string, return current working directory
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();

			// An empty path gives the working directory as is, without the base directory or
			// existence checks.
			if (path.length() == 0){
				runtimeContext.setReturnValue(fileLoadingStrategy.getCurrentWorkingDirectory());
				return;
			}
			
			String realPath = null;
			
			try {
								
				// The path is resolved against the working directory and then canonicalized. An
				// IOException from either step is logged at debug level and gives false.
				realPath = fileLoadingStrategy.findStartingFrom(path, fileLoadingStrategy.getCurrentWorkingDirectory());
				realPath =  fileLoadingStrategy.getCanonicalPath(realPath);

			} catch (IOException exception) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {exception};
					LOGGER.log(SAPILevel.DEBUG,"2583",inserts); //$NON-NLS-1$
				}
				runtimeContext.setReturnValue(false);
				return;
			}

			//Paths outside open_basedir give false
			if (!fileLoadingStrategy.checkAgainstBaseDirectoryPaths(realPath, realPath, true)){
				runtimeContext.setReturnValue(false);
				return;
			}

			//Check if it actually exists
            Resource streamResource = resourceService.createStreamContext(false);
            StreamContext streamContext = getStreamContext(streamResource);
            
            ConfigurationOptions configurationOptions = new ConfigurationOptions();
            configurationOptions.setEnforceSafeMode(true);
            
			// A path that resolves but does not exist gives false. Only an existing path returns
			// its canonical form.
			boolean fileExists = streamService.checkAccess(configurationOptions, streamContext, realPath, CheckAccessType.Exists);

			if (!fileExists){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			runtimeContext.setReturnValue(realPath);
		}
		catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

}
