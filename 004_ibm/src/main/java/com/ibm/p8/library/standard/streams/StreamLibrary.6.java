package com.ibm.p8.library.standard.streams;
import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.OutputService;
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
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {

	private byte[] ESCAPE_BYTES;
	/**
	 * umask treats -1 as no mask recorded yet and stores the first mask it reads here.
	 */
	int originalUMaskValue;

	// Result of a search for the next CSV delimiter
	private static class findResults {
		ByteArrayOutputStream subEntity = new ByteArrayOutputStream();
		/**
		 * Index just past the delimiter, or readData.length when the buffer ended without one.
		 */
		int newOffset = 0;
		/**
		 * Set when the buffer ended inside an open enclosure.
		 */
		boolean danglingEnclosure = false;
	}

	@XAPICool
	@XAPIFunction("touch")
	@XAPIArguments(
		ArgumentNames = {
			"filename", "time", "atime"
		},
		MandatoryArguments = 1,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void touch(RuntimeContext runtimeContext) {
	
		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "z|zz";
		final int FILENAME_ARGUMENT = 0;
		final int TIME_ARGUMENT = 1;
		final int ACCESS_TIME_ARGUMENT = 2;
		final String ACCESS_MODE = "a";
		
		RuntimeServices runtimeServices = getRuntimeServices();
		try {
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();
	
			// A wrong argument count returns null, while a parse failure below returns false.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			boolean setModTime = false;
			boolean setAccessTime = false;
			int accessTime = 0;
			int modTime = 0;
	
			// Times are applied only for the arguments actually passed, and are read from the
			// runtime context as integers.
			if (arguments.length > TIME_ARGUMENT) {
				setModTime = true;
				modTime = runtimeContext.getIntegerArgument(TIME_ARGUMENT);
			}
	
			if (arguments.length > ACCESS_TIME_ARGUMENT) {
				setAccessTime = true;
				accessTime = runtimeContext.getIntegerArgument(ACCESS_TIME_ARGUMENT);
			}
	
			String fileName = runtimeContext.getStringArgument(FILENAME_ARGUMENT).getString();
	
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);
	
			EnvironmentService environmentService = runtimeServices.getEnvironmentService();
			FileLoadingStrategy fileLoadingStrategy = environmentService.getFileLoadingStrategy();
			String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
	
			String actualFileName = null;
			ErrorService errorService = runtimeServices.getErrorService();
			try {
				// Relative names are resolved against the current working directory; a path that
				// cannot be resolved gives a warning and false.
				actualFileName = fileLoadingStrategy.findStartingFrom(fileName, currentDirectory, false);
			} catch (IOException exception) {
				String reason = errorService.getMessageFromBundle(null, "Stream.NoFileOrDir");
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchCantCreate", new Object[] {fileName, reason});
				runtimeContext.setReturnValue(false);
				return;
			}
	
			boolean accessCheck = fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualFileName, fileName, true);
			if (!accessCheck) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			// The stream service does not report errors for this open; the catch below raises the
			// single warning instead.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(false);
			configurationOptions.setEnforceSafeMode(true);
	
			// The file is created only when missing. An existing file keeps its contents, because
			// only its times change below.
			File checkFileExists = new File(actualFileName);
			if (!checkFileExists.exists()) {
				Resource file;
				try {
					// Mode "a" creates the file without truncating it, and it is closed straight
					// away.
					file = streamService.open(configurationOptions, streamContext, actualFileName, ACCESS_MODE);
					//We create the resource and close it - it was created when we opened it
					streamService.close(file);
				} catch (XAPIException exception) {
					String reason = null;
					switch (exception.getExceptionCode()) {
					case PermissionDenied:
						reason = errorService.getMessageFromBundle(null, "Stream.PermissionDenied");
						break;
					case IsADirectory:
						reason = errorService.getMessageFromBundle(null, "Stream.IsADirectory");
						break;
					case InvalidArgument:
						reason = errorService.getMessageFromBundle(null, "Stream.InvalidArgument");
						break;
					default:
						reason = errorService.getMessageFromBundle(null, "Stream.NoFileOrDir");
					}
					// The message of the underlying cause, when there is one, replaces the generic
					// reason.
					if (exception.getCause()!=null)
					{						
						reason = exception.getCause().getMessage();
					}
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchCantCreate", new Object[] {fileName, reason});
					runtimeContext.setReturnValue(false);
					return;
				}
			}
	
			XAPICLibrary nativeLibrary = getNativeLibrary();
			// On failure a warning carries the native library's last error message.
			boolean status = nativeLibrary.setFileTimes(actualFileName, setModTime, modTime, setAccessTime, accessTime);
			if (!status) {
				// Unable to perform time change
				Object[] inserts = new Object[] {nativeLibrary.getLastError()};
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchUtimeFailed", inserts);
				runtimeContext.setReturnValue(false);
				return;
			}
	
			runtimeContext.setReturnValue(true);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("umask")
	@XAPIArguments(ArgumentNames = {
		"mask"
	}, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void umask(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "z";
		final int MASK_ARGUMENT = 0;
		//Temporary umask set while the current one is read
		final int TEMP_UMASK = 077;
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();

			int argCount = runtimeContext.countArguments();

			XAPICLibrary nativeLibrary = getNativeLibrary();
			// The umask can only be read by changing it, so set a temporary one and restore it afterwards
			int currentUMask = nativeLibrary.changeUMask(TEMP_UMASK);
			
			//Save off the first value we see, that is the original
			if(originalUMaskValue==-1)
			{
				originalUMaskValue = currentUMask;
			}
			// With no argument the temporary mask is put back, so the process mask ends up
			// unchanged; 077 is octal.
			if (argCount == 0) {
				// They're just checking
				nativeLibrary.changeUMask(currentUMask);
			} else {
				// They're changing it
				if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
					runtimeContext.setReturnValue(null);
					return;
				}

				Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
				if (arguments == null) {
					runtimeContext.setReturnValue(false);
					return;
				}

				int mask = runtimeContext.getIntegerArgument(MASK_ARGUMENT);
				// The requested mask replaces the temporary one.
				nativeLibrary.changeUMask(mask);
			}

			// Both branches return the mask that was in effect before this call, not the new one.
			runtimeContext.setReturnValue(currentUMask);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPICool(locals = XAPILocals.WRITE)
	@XAPIFunction("readfile")
	@XAPIArguments(ArgumentNames = {
		"filename", "flags", "context"
	}, MandatoryArguments = 1, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void readfile(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "s|br!";
		final int FILENAME_ARGUMENT = 0;
		final int USE_INCLUDE_PATH_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;
		final String FILE_OPEN_MODE = "rb";
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			OutputService outputService = runtimeServices.getOutputService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

			boolean useIncludePath = false;
			if (arguments.length > USE_INCLUDE_PATH_ARGUMENT)
				useIncludePath = (boolean) (Boolean) arguments[USE_INCLUDE_PATH_ARGUMENT];

			String filename = ((XAPIString) arguments[FILENAME_ARGUMENT]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			// The optional second argument turns on the include path lookup.
			configurationOptions.setUsePath(useIncludePath);

			Resource file = streamService.open(configurationOptions, streamContext, filename, FILE_OPEN_MODE);

			ByteArrayOutputStream outputStream = outputService.getByteArrayOutputStream();

			// readStream is given a length of -1, and a -1 result is reported as 0 bytes rather
			// than as a failure.
			int totalBytesRead = readStream(streamService, file, -1, outputStream);
			if (totalBytesRead == -1)
				totalBytesRead = 0;

			streamService.close(file);
			runtimeContext.setReturnValue(totalBytesRead);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPICool
	@XAPIFunction("pathinfo")
	@XAPIArguments(ArgumentNames = {
		"path", "options"
	}, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void pathinfo(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "s|l";
		final int PATH_ARGUMENT = 0;
		final int OPTIONS_ARGUMENT = 1;
		final String DIRNAME_KEY= "dirname";
		final String BASENAME_KEY= "basename";
		final String EXTENSION_KEY= "extension";
		final String FILENAME_KEY= "filename";

		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();

		try {
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			boolean returnDirname = true;
			boolean returnBasename = true;
			boolean returnExtension = true;
			boolean returnFilename = true;

			// Without options every part is returned. With options, each bit selects one part.
			if (arguments.length > OPTIONS_ARGUMENT) {
				int optionsParam = (int) (Integer) arguments[OPTIONS_ARGUMENT];

				// Option bits: 1 = dirname, 2 = basename, 4 = extension, 8 = filename
				returnDirname = ((optionsParam & 1) == 1);
				returnBasename = ((optionsParam & 2) == 2);
				returnExtension = ((optionsParam & 4) == 4);
				returnFilename = ((optionsParam & 8) == 8);
			}

			String path = ((XAPIString) arguments[PATH_ARGUMENT]).getString();

			XAPIArray returnArray = runtimeContext.createArray();

			if (returnDirname) {
				String dirname = streamService.getDirectoryName(path);
				// The dirname is only returned if it isn't an empty string
				if (!dirname.equals("")) {
					returnArray.put(DIRNAME_KEY, dirname);
				}
			}

			// The basename is computed at most once and reused for the extension and filename.
			String basename = null;

			if (returnBasename) {				
				basename = streamService.getBaseName(path, "");
				returnArray.put(BASENAME_KEY, basename);
			}
		
			if (returnExtension) {
				if (basename==null)
				{
					basename = streamService.getBaseName(path, "");
				}
				// For basename "lib.inc.php" the extension is "php", and for ".htaccess" it is
				// "htaccess". A name without a period gets no extension key.
				int lastPeriodIndex = basename.lastIndexOf('.');
				if (lastPeriodIndex != -1) {
					String extension = basename.substring(lastPeriodIndex + 1);
					returnArray.put(EXTENSION_KEY, extension);
				}
			}

			if (returnFilename) {
				if (basename==null)
				{
					basename = streamService.getBaseName(path, "");
				}
				// With no period the whole basename is the filename. "lib.inc.php" gives
				// "lib.inc", and ".htaccess" gives "".
				int lastPeriodIndex = basename.lastIndexOf('.');
				if (lastPeriodIndex == -1)
					lastPeriodIndex = basename.length();
				String filename = basename.substring(0, lastPeriodIndex);
				returnArray.put(FILENAME_KEY, filename);
			}

			// An array comes back only when all four bits are set, e.g. 15. Otherwise the first
			// stored part is returned alone, in the order dirname, basename, extension, filename.
			// Options 6 returns just the basename, and options 0 returns an empty string.
			if (returnDirname & returnBasename & returnExtension & returnFilename) {
				runtimeContext.setReturnValue(returnArray);
			} else if (returnArray.count(false)>0) {
				Object returnObject = returnArray.removeHead(XAPIValueType.Mixed);
				runtimeContext.setReturnValue(returnObject);
			}	
			else 
			{
				runtimeContext.setReturnValue(runtimeContext.createString(""));
			}
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}
	}
	
	
	@XAPICool
	@XAPIFunction("fgetc")
	@XAPIArguments(ArgumentNames = {
		"fp"
	}, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgetc(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "r";
		final int FILE_ARGUMENT = 0;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();		

		try {
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			// The stream argument is checked before the arguments are parsed.
			checkStream(runtimeContext, FILE_ARGUMENT);
	
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
	
			byte[] buffer = new byte[1];
			int result = streamService.read(resource, buffer, 0, buffer.length);
			// Only a one-byte read returns data; -1 at end of stream, or a zero-byte read, returns
			// false.
			switch (result) {
			case 1:
				runtimeContext.setReturnValue(buffer);
				break;
	
			case -1:
			default:
				runtimeContext.setReturnValue(false);
				break;
			}
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}
	
	
	@XAPICool
	@XAPIFunction("fgetcsv")
	@XAPIArguments(ArgumentNames = {
		"fp", "length", "delimiter", "enclosure"
	}, MandatoryArguments = 1, MaximumArguments = 4, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgetcsv(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "r|Zss";
		final int FILE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;
		final int DELIMITER_ARGUMENT = 2;
		final int ENCLOSURE_ARGUMENT = 3;		

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		
		try {
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			int length = 0;
			String delimiter = ",";
			String enclosure = "\"";
	
			// The cases fall through on purpose: four arguments also read the delimiter and
			// length, and three also read the length.
			switch (arguments.length) {
			case 4:
				enclosure = runtimeContext.getStringArgument(ENCLOSURE_ARGUMENT).getString();
			case 3:
				delimiter = runtimeContext.getStringArgument(DELIMITER_ARGUMENT).getString();
			case 2:
				length = runtimeContext.getIntegerArgument(LENGTH_ARGUMENT);
			}
	
			// An empty delimiter or enclosure fails with a warning; a longer one is cut to its
			// first character after a notice.
			if (delimiter.length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.DelimiterMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			} else if (delimiter.length() > 1) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.DelimiterMustBeSingle", null);
				delimiter = delimiter.substring(0, 1);
			}
	
			if (enclosure.length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.EnclosureMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			} else if (enclosure.length() > 1) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.EnclosureMustBeSingle", null);
				enclosure = enclosure.substring(0, 1);
			}
	
			if (length < 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.LengthNotNeg", null);
				runtimeContext.setReturnValue(false);
				return;
			}
	
			byte[] readData = null;
			// A length of 0 means no limit on the line; negative lengths were rejected above.
			if (length == 0)
				// Read until we find a newline
				readData = streamService.getLine(resource, -1);
			else
				// Read until length bytes are read or we find a newline
				readData = streamService.getLine(resource, length + 1);
	
			// An empty read, as at the end of the stream, returns false instead of an array.
			if (readData.length > 0) {
				XAPIArray arr = runtimeServices.getVariableService().createArray();
				try {
					// Delimiter and enclosure are encoded to bytes so they can be matched directly
					// against the raw line.
					parseCSV(streamService, resource, runtimeServices.getEnvironmentService().encodeString(delimiter), 
							 runtimeServices.getEnvironmentService().encodeString(enclosure), ESCAPE_BYTES, readData, arr);
					runtimeContext.setReturnValue(arr);
				} catch (IOException e) {
					// This really shouldn't happen because the buffer already contains
					// the entire line
					assert false;
					runtimeContext.setReturnValue(false);
				}
			} else
				runtimeContext.setReturnValue(false);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	private void parseCSV(StreamService streamService, Resource resource, byte[] delimiter, byte[] enclosure, byte[] escape, byte[] readData, XAPIArray arr) throws IOException {
		int offset = 0;
		boolean danglingEnclosure = false;
		ByteArrayOutputStream entity = new ByteArrayOutputStream();

		findResults results = null;
		boolean firstField = true; //Used to detect a blank line
		// Each pass adds one field; "a,b\n" yields "a" then "b". A delimiter just before the
		// newline, as in "a,\n", adds an empty last field, but a delimiter at the very end of the
		// buffer adds none.
		while (offset < readData.length) {
			// Strip off leading spaces - if there is a danglingEnclosure,
			// then spaces are part of the entity
			while (!danglingEnclosure && offset < readData.length && isNewLine(readData, offset) == 0 
					&& isspace(readData, offset) && !testBytes(readData, offset, delimiter)) {
				offset++;
			}

			// A line holding only whitespace and a newline yields an array with one null element
			// rather than an empty array.
			if(firstField && isNewLine(readData, offset)!=0)
			{
				//Just an empty line
				arr.putAtTail(null);
				break;
			}
			firstField = false;
			
			// Bail if we have advanced to the end of the buffer
			if (offset < readData.length) {
				// Find the next delimiter and collect the entity
				results = findNextDelimiter(readData, offset, delimiter, enclosure, escape, danglingEnclosure);
				danglingEnclosure = results.danglingEnclosure;

				if (results.subEntity.size() > 0)
					entity.write(results.subEntity.toByteArray());

				// entity is not reset here, so the fragments from each line of a multi-line field
				// accumulate into one value, newlines included.
				if (danglingEnclosure) {
					// Grab the next line of data from the stream
					readData = streamService.getLine(resource, -1);
					offset = 0;
				} else {
					// Add the entity to the array
					arr.putAtTail(entity.toByteArray());
					entity.reset();
					offset = results.newOffset;
				}
			}
		}

		// An enclosure that is never closed before the end of the stream still yields a field
		// holding the bytes gathered so far.
		if (danglingEnclosure) {
			// Stuff the current side of the dangling enclosure into the array,
			// it may be blank
			arr.putAtTail(entity.toByteArray());
		}
	}

	// Attempts to find the next delimiter starting from offset
	private findResults findNextDelimiter(byte[] readData, int offset, byte[] delimiter, byte[] enclosure, byte[] escape, boolean danglingEnclosure) throws IOException {
		// State machine for enclosures:
		//
		// State 0: at the beginning of an entity, or just after a closing enclosure
		// State 1: inside an enclosure
		// State 2: unenclosed
		//
		// State 0 -> State 1 on an enclosure
		// State 1 -> State 0 on an enclosure
		// State 0 -> State 2 on any other byte
		// A delimiter outside an enclosure ends the entity

		findResults fr = new findResults();
		final int BEGINNING_STRING = 0;
		final int IN_ENCLOSURE = 1;
		final int UNENCLOSED = 2;
		boolean escapeNext = false;
		boolean includeEnclosure = false;
		int enclosureState = UNENCLOSED;

		// A field continued from an earlier line starts inside the enclosure, so the new line is
		// read as quoted content up to its closing enclosure.
		if (danglingEnclosure)
			enclosureState = IN_ENCLOSURE;
		else if (testBytes(readData, offset, enclosure))
			enclosureState = BEGINNING_STRING;
		else
			enclosureState = UNENCLOSED;

		boolean entityFound = false;
		while (offset < readData.length && !entityFound) {
			// An enclosure only counts as a quote at the start of a field, inside one, or right
			// after a closing one. In an unenclosed field such as ab"c it falls through and is
			// kept as an ordinary byte.
			if (testBytes(readData, offset, enclosure) && enclosureState != UNENCLOSED) {
				if (escapeNext) {
					// Write the enclosure to the sub-entity, this clears the
					// escape
					escapeNext = false;
					fr.subEntity.write(readData, offset, enclosure.length);
				} else {
					// Not escaped
					if (enclosureState == BEGINNING_STRING) {
						// An enclosure right after a closing enclosure
						// stands for a literal enclosure
						if (includeEnclosure) {
							fr.subEntity.write(readData, offset, enclosure.length);
						}
						enclosureState = IN_ENCLOSURE;
					} else if (enclosureState == IN_ENCLOSURE) {
						// Closing enclosure; a directly following enclosure
						// is written as a literal one
						includeEnclosure = true;
						enclosureState = BEGINNING_STRING;
					}
				}

				// Seek Ahead - done with the enclosure
				offset += enclosure.length;
			} else if (testBytes(readData, offset, delimiter) && enclosureState != IN_ENCLOSURE) {
				// Forget about state
				escapeNext = false;
				entityFound = true;
				fr.newOffset = offset + delimiter.length;
			} else if (testBytes(readData, offset, escape)) {
				// Toggle escaping and seek ahead
				escapeNext = !escapeNext;
				fr.subEntity.write(escape);
				offset += escape.length;

				// Only change states if we are at the beginning
				if (enclosureState == BEGINNING_STRING)
					enclosureState = UNENCLOSED;
			} else {
				escapeNext = false;

				// Only change states if we are at the beginning
				if (enclosureState == BEGINNING_STRING)
					enclosureState = UNENCLOSED;

				// Anything else can be checked for in-band characters
				// - stuff them into the sub-entity.
				int nlLen = isNewLine(readData, offset);
				if (nlLen == 0) {
					fr.subEntity.write(readData[offset]);
					offset++;
				} else {
					// If we're inside an enclosure, then we keep newlines
					if (enclosureState == IN_ENCLOSURE)
						fr.subEntity.write(readData, offset, nlLen);

					offset += nlLen;
				}
			}
		}

		if (!entityFound) {
			//To signal that we haven't encountered the end of an entity
			fr.newOffset = readData.length;
		}
		// Reaching the end of the buffer while inside an enclosure tells parseCSV to fetch the
		// next line and keep appending to the same field.
		if (enclosureState == IN_ENCLOSURE) {
			//To signal that we are in the middle of an enclosed entity that may span multiple lines
			fr.danglingEnclosure = true;			
		}
			
		return fr;
	}
}
