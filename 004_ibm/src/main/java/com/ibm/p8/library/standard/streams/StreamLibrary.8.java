package com.ibm.p8.library.standard.streams;
import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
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
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * Functionality related exclusively to Streams.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * implements file_put_contents
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("file_put_contents")
	@XAPIArguments(
		ArgumentNames = { "filename", "data", "flags", "context" },
		MandatoryArguments = 2,
		MaximumArguments = 4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void filePutContents(RuntimeContext runtimeContext) {
		String ARGUMENTS_SPECIFIER="sz/|lr!";
		int FILENAME_ARGUMENT = 0;
		int DATA_ARGUMENT = 1;
		int FLAGS_ARGUMENT = 2;
		int CONTEXT_ARGUMENT = 3;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),ARGUMENTS_SPECIFIER, false);
		// Failed argument parsing returns null, not false, and nothing is opened.
		if (arguments == null){
			runtimeContext.setReturnValue(null);
			return;
		}

		String fileName = runtimeContext.getStringArgument(FILENAME_ARGUMENT).getString();

		// If the data to write is a stream, we validate it with checkStream
		if (arguments[DATA_ARGUMENT] instanceof XAPIResource) {
			// The source stream is checked before the target is opened. An invalid stream
			// therefore returns false without creating or truncating the file.
			try {
				checkStream(runtimeContext, DATA_ARGUMENT);
			} catch (XAPIException e) {
				// the stream isn't valid
				runtimeContext.setReturnValue(false);
				return;
			}
		}

		//figure out our flags
		int flags = 0;
		if (arguments.length > FLAGS_ARGUMENT) {
			flags = runtimeContext.getIntegerArgument(FLAGS_ARGUMENT); 
		}

		StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

		// Try to open the file up
		Resource resource = null;
		try{
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(true);
			configurationOptions.setEnforceSafeMode(true);
			// Flag bit 1 searches the include path, bit 2 takes an exclusive lock and bit 8
			// appends instead of truncating. Other bits have no effect here.
			configurationOptions.setUsePath((flags & 1) != 0);
			String accessModes = "wb";
			//if flag says to append, change it
			if ((flags & 8) != 0) {
				accessModes = "ab";
			}
			resource = streamService.open(configurationOptions, streamContext, fileName, accessModes );
		} catch (XAPIException exc){
			runtimeContext.setReturnValue(false);
			return;
		}
		// If we opened it, set it as our current value
		if (resource != null) {
			runtimeContext.setReturnValue(resource);
		} else {
			//out return value should be false here:
			runtimeContext.setReturnValue(false);
		}

		// if they said to lock, then lock!
		if ((flags & 2) != 0) {
			// The lock is taken after the open and before any data is written, so the whole write
			// happens under it.
			streamService.lock(resource, LockOperation.ExclusiveLock, true);
		}

		// Based on type what do we do...
		long totalBytesWritten = 0; 
		Object data = arguments[DATA_ARGUMENT];
		switch(runtimeContext.getArgumentType(DATA_ARGUMENT)) {
		case Resource:  // if it is a resource... then we copy directly to the other stream
			Resource inputResource = ((XAPIResource)data).getResource();
			totalBytesWritten = streamService.copy(inputResource, resource, -1);
			break;
		// Each element is converted to a string and written in order, and a short write stops the
		// loop and makes the call return false. An empty array writes nothing and returns 0, but
		// the file has still been opened in "wb" or "ab" mode.
		case Array:  // If it is an array, then we have to write all the values...
			XAPIArray arr = (XAPIArray) data;
			if (arr.count(false) != 0) {
				arr.getPosition().start();
				while (arr.getPosition().hasCurrent()) {
					XAPIString str = (XAPIString)arr.getPosition().current(XAPIValueType.String);
					byte[] binaryData = str.getBinaryString();
					int bytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
					if (bytesWritten != binaryData.length) {
						// ok we have an error!
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Integer.valueOf(bytesWritten), Integer.valueOf(binaryData.length)});
						totalBytesWritten = -1;
						break; // out of while
					} else if (bytesWritten < 0) {
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.writeFailed", new Object[] {Integer.valueOf(binaryData.length), fileName });
						totalBytesWritten = -1;
						break; // out of while
					} else {
						totalBytesWritten += bytesWritten;
						arr.getPosition().next();
					}
				}
			}
			break;
		case Object:  // if it is an Object... then call __toString on the object
			// A null result from __toString makes the call return false, after the file has
			// already been opened.
			XAPIString toStringResult = LibraryUtils.invokeMagicToString(runtimeContext, DATA_ARGUMENT);
			if (toStringResult != null) {
				byte[] binaryData = toStringResult.getBinaryString();
				totalBytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
				if (totalBytesWritten != binaryData.length) {
					// ok we have an error!
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Long.valueOf(totalBytesWritten), Integer.valueOf(binaryData.length)});
					totalBytesWritten = -1;
				}
			} else {
				totalBytesWritten = -1;
			}
			break;
		default: // Just write what we were given!
			byte[] binaryData = runtimeContext.getStringArgument(DATA_ARGUMENT).getBinaryString();
			totalBytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
			if (totalBytesWritten != binaryData.length) {
				// ok we have an error!
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Long.valueOf(totalBytesWritten), Integer.valueOf(binaryData.length)});
				totalBytesWritten = -1;
			}

		}
		// Every path that gets past the open reaches this close. A negative total marks any write
		// failure and becomes false; otherwise the byte count is returned.
		streamService.close(resource);
		if (totalBytesWritten < 0) {
			runtimeContext.setReturnValue(false);
		} else {
			runtimeContext.setReturnValue(totalBytesWritten);
		}
	}

	/**
	 * implements file
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool(locals = { XAPILocals.WRITE })
	@XAPIFunction("file")
	@XAPIArguments(
		ArgumentNames = { "filename",  "flags", "context" },
		MandatoryArguments = 1,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void file(RuntimeContext runtimeContext) {
		/* Used to parse and verify function arguments */
		String ARGUMENTS_SPECIFIER = "s|lr!";
		int FILENAME_ARGUMENT = 0;
		int FLAGS_ARGUMENT = 1;
		int STREAM_CONTEXT_ARGUMENT = 2;

		String FILE_OPEN_MODE = "rb";

		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}

			int flags = 0;
			if (arguments.length > FLAGS_ARGUMENT) {
				flags = (Integer)arguments[FLAGS_ARGUMENT];
				// Only values 0 to 23 are accepted. Anything else raises a warning and returns
				// false before the file is opened.
				if ((flags < 0) || (flags > 23)) {
					Object[] inserts = new Object[] {flags};
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.InvalidFlags", inserts);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			boolean useIncludePath = ((flags & 1) == 1);			// flag 1: search the include path
			boolean includeNewLine =  ((flags & 2) != 2);	// flag 2: drop line endings
			boolean skipBlankLines =  ((flags & 4) == 4);	// flag 4: skip empty lines

			StreamContext streamContext = getStreamContext(arguments, STREAM_CONTEXT_ARGUMENT, runtimeServices);

			String filename = ((XAPIString)arguments[FILENAME_ARGUMENT]).getString();
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = new Object[] {filename};
				LOGGER.log(SAPILevel.DEBUG, "2538", inserts);
			}
	
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath( useIncludePath );
			configurationOptions.setDisableOpenBaseDirectory( false );

			XAPIArray returnValue = runtimeContext.createArray();

			Resource file = streamService.open(configurationOptions, streamContext, filename, FILE_OPEN_MODE);

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);
			// readStream reports failure as -1 and an empty file as 0. The stream is closed before
			// either result is checked, so it is released on every outcome after a successful
			// open.
			int bytesRead = readStream(streamService, file, -1, streamContents);
			streamService.close(file);

			if (bytesRead == -1) {
				runtimeContext.setReturnValue(false);
				return;
			}
			// An empty file gives an empty array, not false.
			if (bytesRead == 0) {
				//we read zero bytes so, we set the blank return value we created above
				runtimeContext.setReturnValue(returnValue);
				return;
			}

			byte[] buffer = streamContents.toByteArray();
			int lineStart = 0;
			int lineEnd = 0;
			// Each pass takes one line as the range [lineStart, lineEnd). For "a\nb" with endings
			// kept, locateEOL gives 2, so "a\n" is added. The next start is then 2, no further
			// ending is found, and the tail "b" is added after the loop.
			while ((lineEnd = locateEOL(buffer, lineStart, includeNewLine)) != -1) {
				// With endings kept, a blank line still spans its line ending, so lineStart never
				// equals lineEnd. Blank lines are therefore skipped only when flag 2 drops the
				// endings.
				if (!skipBlankLines || (lineStart != lineEnd) ) {
					addToArray(returnValue, buffer, lineStart, lineEnd);
				}
				// The next start is found by scanning again from lineStart, which meets the same
				// ending locateEOL just found. A result of -1 means the buffer ends on a line
				// ending, so "a\n" yields one element and no trailing empty one.
				lineStart = locateLineStart(buffer, lineStart);
				if (lineStart == -1){
					break;
				}
			}

			// This is reached only with a start inside the buffer, so the last element is the text
			// after the final line ending and is never empty.
			if (lineStart != -1) {
				addToArray(returnValue, buffer, lineStart, buffer.length);
			}

			runtimeContext.setReturnValue(returnValue);
			return;
		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	//Utility method created for handling the addition of segments to the array
	private static void addToArray(XAPIArray returnValue, byte[] buffer, int offset, int end){
		// Copies bytes [offset, end) so each element owns its bytes. Offset 3 and end 7 give a
		// 4-byte element, and offset equal to end gives an empty one.
		byte [] subset = new byte[end - offset];
		System.arraycopy(buffer, offset, subset, 0, subset.length);
		returnValue.putAtTail(subset);
	}

	/**
	 * Returns the end of the first line at or after offset, or -1 when no line ending remains. A
	 * nonzero isNewLine result is taken as the length of the ending at i. With includeEOL the end
	 * is placed after the ending, so a two-byte ending at 4 gives 6; otherwise it gives 4.
	 */
	private int locateEOL(byte[] buffer, int offset, boolean includeEOL){
		for (int i = offset; i < buffer.length; i++){
			final int nlLen = isNewLine(buffer, i);
			if (nlLen != 0) {
				if (includeEOL) {
					return i + nlLen;
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	//WARNING: this will return -1 if it walks off the end of the array
	//remember to check!
	private int locateLineStart(byte[] buffer, int offset){
		// Returns the index just past the first line ending at or after offset. -1 covers both
		// cases where there is no ending and where the ending closes the buffer, since neither
		// leaves another line to read.
		for (int i = offset; i < buffer.length; i++){
			final int nlLen = isNewLine(buffer, i);
			if (nlLen != 0) {
				//we end up returning one past the end of this line
				int rv = i + nlLen;
				if(rv >= buffer.length){
					return -1;
				}
				return rv;
			}
		}
		return -1;
	}

	/**
	 * implements unlink
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("unlink")
	@XAPIArguments(ArgumentNames={"filename", "context"}, MandatoryArguments=1, MaximumArguments=2, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void unlink(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int UNLINK_FILE_NAME = 0;
		final int UNLINK_STREAM_CONTEXT = 1;
		/**
		 * Used to parse and verify function arguments
		 * "s|r" - we expect 1 string argument (our file name)
		 * "r" is a resource argument (our stream context)
		 * | is used to specify that all arguments after this are optional arguments 
		 */
		final String UNLINK_TYPE_SPECIFIER = "s|r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), UNLINK_TYPE_SPECIFIER, false);

			// Here failed argument parsing returns false rather than the null returned by file and
			// file_put_contents.
			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, UNLINK_STREAM_CONTEXT, runtimeServices);
			String fileName = ((XAPIString)arguments[UNLINK_FILE_NAME]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);

			boolean returnCode = streamService.unlink(configurationOptions, streamContext, fileName);
			runtimeContext.setReturnValue(returnCode);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements fflush
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("fflush")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void flush(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FLUSH_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FLUSH_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// The count check runs before checkStream. A wrong number of arguments returns null,
			// while an invalid stream throws and returns false through the catch.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FLUSH_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FLUSH_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FLUSH_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FLUSH_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			streamService.flush(resource);

			runtimeContext.setReturnValue(true);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements feof
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("feof")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void feof(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FEOF_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FEOF_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// As in fflush, a wrong argument count returns null, and an invalid stream throws and
			// returns false.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FEOF_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FEOF_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FEOF_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FEOF_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			boolean endOfStream = streamService.getEndOfStream(resource);

			runtimeContext.setReturnValue(endOfStream);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements fstat
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("fstat")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void fstat(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FSTAT_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FSTAT_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// As in fflush, a wrong argument count returns null, and an invalid stream throws and
			// returns false. A null stat result also gives false.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FSTAT_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FSTAT_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FSTAT_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FSTAT_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			StatInformation statInformation = streamService.stat(resource);
			if (statInformation == null) {
				runtimeContext.setReturnValue(false);
				return;
			}			

			createReturnFromStatInformation(runtimeContext, statInformation);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Provides file information (size, permissions, inode, owner, group, times, type) for a filename
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIAliases({"fileperms", "fileinode", "fileowner", "filegroup", "fileatime", "filemtime", "filectime", "filetype"})
	@XAPIFunction("filesize")
	@XAPIArguments(ArgumentNames={"filename"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void fileInformation(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FILESTAT_FILE_NAME = 0;
		/**
		 * Used to parse and verify function arguments
		 * "z" is just the argument (our file name)
		 */
		final String FILESTAT_TYPE_SPECIFIER = "z";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FILESTAT_TYPE_SPECIFIER, false)) {
				return;
			}


			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			XAPIValue pathValue = runtimeContext.getValueArgument(FILESTAT_FILE_NAME);
			XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();
			String url = convertedValue.getString();
			// An empty name returns false without calling statUrl.
			if (url.length() == 0){
				runtimeContext.setReturnValue(false);
				return;
			}

			//have to determine whether the url is to a symlink or not
			//this is done by comparing the active function: only filetype uses lstat

			final String activeFunction = invocationService.getActiveFunction();
			// Only filetype asks for lstat, so it alone can report "link". The other aliases
			// report on whatever a link points to.
			final boolean useLstat = activeFunction.equals("filetype");

			StatInformation statInformation = streamService.statUrl(configurationOptions, (StreamContext) null, url, useLstat);
			if (statInformation == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			if (LOGGER.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = new Object[] {url, activeFunction};
				LOGGER.log(SAPILevel.DEBUG, "4066", inserts);
			}

			//returning based on the active function... 
			if (activeFunction.equals("filesize")) {
				// One method serves every alias, and the name the script called selects which stat
				// field is returned.
				long fileSize = statInformation.getSize();
				runtimeContext.setReturnValue(fileSize);
			} else if (activeFunction.equals("fileperms")){
				int filePermissions = (int)statInformation.getAccessModeFlags();
				runtimeContext.setReturnValue(filePermissions);
			} else if (activeFunction.equals("fileinode")){
				int fileNode = (int) statInformation.getNode();
				runtimeContext.setReturnValue(fileNode);
			} else if (activeFunction.equals("fileowner")){
				int fileOwnerUser = (int)statInformation.getOwnerUser();
				runtimeContext.setReturnValue(fileOwnerUser);
			} else if (activeFunction.equals("filegroup")){
				int fileOwnerGroup = (int)statInformation.getOwnerGroup();
				runtimeContext.setReturnValue(fileOwnerGroup);
			} else if (activeFunction.equals("fileatime")){
				int lastAccessedTime = (int)statInformation.getLastAccessedTime();
				runtimeContext.setReturnValue(lastAccessedTime);
			} else if (activeFunction.equals("filemtime")){
				int lastModifiedTime = (int)statInformation.getLastModifiedTime();
				runtimeContext.setReturnValue(lastModifiedTime);
			} else if (activeFunction.equals("filectime")){
				int lastChangedTime = (int)statInformation.getLastChangedTime();
				runtimeContext.setReturnValue(lastChangedTime);
			} else if(activeFunction.equals("filetype")){
				runtimeContext.setReturnValue(getFileType(runtimeServices, statInformation));
			}

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Maps a stat result to the type name returned by filetype.
	 */
	private String getFileType(RuntimeServices runtimeServices, StatInformation statInformation) {

		// Links are checked first so an lstat result for a link always reports "link". A result
		// matching none of the types raises a notice with the raw type value and returns
		// "unknown".
		if (statInformation.getIsLink()) {
			return "link";
		} else if (statInformation.getIsFifo()) {
			return "fifo";
		} else if (statInformation.getIsChrDev()) {
			return "char";
		} else if (statInformation.getIsDirectory()) {
			return "dir";
		} else if (statInformation.getIsBlkDev()) {
			return "block";
		} else if (statInformation.getIsFile()) {
			return "file";
		} else if (statInformation.getIsSocket()) {
			return "socket";
		} else {
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "FileType.unknown", new Object[] {Long.valueOf(statInformation.getFiletype())});
		}
		return "unknown";
	}
}
