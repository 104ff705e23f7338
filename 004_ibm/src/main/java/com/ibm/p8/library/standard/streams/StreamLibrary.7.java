package com.ibm.p8.library.standard.streams;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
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
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * The stream extension functions (CSV writing, line reading, copy, rename, and
 * whole-content reads) together with their byte-level helpers.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl
{

	/**
	 * Only used for debug tracing of the file names given to copy and file_get_contents.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Shared byte sequences so methods can compare against encoded strings.
	 */
	private byte[] NEW_LINE;
	private byte[] CARRIAGE_RETURN;
	private byte[] ESCAPE_BYTES;
	private byte[] TAB;
	private byte[] SPACE;

	/*
	 * In order to determine whether two byte arrays match, we pull each test against a single function.
	 */
	private boolean testBytes(byte[] readData, int offset, byte[] bytesToTest)
	{
		boolean matches = true;
		if(offset + bytesToTest.length <= readData.length)
		{
			for(int i = 0; i < bytesToTest.length; i++)
			{
				if(readData[offset + i] != bytesToTest[i])
				{
					matches = false;
					break;
				}
			}
		}
		else
		{
			matches = false;
		}

		return matches;
	}

	@XAPICool
	@XAPIFunction("fputcsv")
	@XAPIArguments(
		ArgumentNames =
			{ "fp", "fields", "delimiter", "enclosure" },
			MandatoryArguments = 2,
			MaximumArguments = 4,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void fputcsv(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "ra|ss";
		final int FILE_ARGUMENT = 0;
		final int ARRAY_ARGUMENT = 1;
		final int DELIMITER_ARGUMENT = 2;
		final int ENCLOSURE_ARGUMENT = 3;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();

		try
		{
			//Obtain the arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			
			if (arguments == null)
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();

			XAPIArray outputData = null;
			String delimiter = ",";
			String enclosure = "\"";
			// The cases fall through on purpose: four arguments set the enclosure, then the
			// delimiter, then the fields array; with two, only the fields are read and the
			// defaults stay.
			switch (arguments.length)
			{
				case 4:
				{
					enclosure = runtimeContext.getStringArgument(ENCLOSURE_ARGUMENT).getString();
				}
				case 3:
				{
					delimiter = runtimeContext.getStringArgument(DELIMITER_ARGUMENT).getString();
				}
				case 2:
				{
					outputData = runtimeContext.getArrayArgument(ARRAY_ARGUMENT);
					break;
				}
			}

			// An empty delimiter is rejected with a warning and false, and nothing is written.
			if(delimiter.length() == 0)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.DelimiterMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			// A longer delimiter only raises a notice and is cut to its first character, so "ab"
			// acts as "a".
			if(delimiter.length() > 1)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.DelimiterMustBeSingle", null);
				delimiter = delimiter.substring(0, 1);
			}

			// The enclosure follows the same rules as the delimiter: empty fails, longer is cut to
			// one character.
			if(enclosure.length() == 0)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.EnclosureMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			if(enclosure.length() > 1)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.EnclosureMustBeSingle", null);
				enclosure = enclosure.substring(0, 1);
			}

			// The whole line is built in memory first, so it reaches the stream as a single write.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeArray(outputData, baos, runtimeServices.getEnvironmentService().encodeString(delimiter),
					runtimeServices.getEnvironmentService().encodeString(enclosure), ESCAPE_BYTES);

			// The return value is whatever count the stream service reports for this write.
			int ret = streamService.write(resource, baos.toByteArray(), 0, baos.size());

			runtimeContext.setReturnValue(ret);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * This function takes an array and writes it to a byte buffer in CSV format.
	 * 
	 * @param outputData
	 *            The array of fields to write.
	 * @param baos
	 *            The buffer to write to.
	 * @param delimiter
	 *            The field delimiter.
	 * @param enclosure
	 *            The field enclosure.
	 * @param escape
	 *            The escape sequence.
	 */
	private void writeArray(XAPIArray outputData, ByteArrayOutputStream baos, byte[] delimiter, byte[] enclosure, byte[] escape)
	{
		// Fields are written in the array's iteration order; keys are ignored.
		Iterator it = outputData.iterator();

		try
		{

			while (it.hasNext())
			{
				Object key = it.next();
				Object check = outputData.get(key, false, XAPIValueType.Value);
				// An entry that is not an XAPIValue writes nothing, but the delimiter after it is
				// still written, so it shows up as an empty field.
				if (check instanceof XAPIValue)
				{
					XAPIValue value = (XAPIValue)check;
					byte[] toWrite = null;

					toWrite = value.getString().getBinaryString();

					// Only fields holding whitespace, the delimiter, the enclosure or the escape
					// sequence get enclosed; all others are written unchanged.
					if (containsSpecial(toWrite, delimiter, enclosure, escape))
					{
						baos.write(enclosure);
						boolean escaped = false;
						for(int i = 0; i < toWrite.length; i++)
						{
							// An escape sequence is copied as it is and marks the next byte as
							// escaped, so an enclosure right after it is not doubled. For example,
							// with enclosure " and escape \, a\"b is written as "a\"b".
							if(testBytes(toWrite, i, escape))
							{
								escaped = true;
								baos.write(escape);
								i += escape.length - 1; //Subtract 1 to account for the loop increment
							}
							else if(!escaped && testBytes(toWrite, i, enclosure))
							{
								baos.write(enclosure);
								baos.write(enclosure);
								i+= enclosure.length - 1; //Subtract 1 to account for the loop increment
							}
							else
							{
								escaped = false;
								baos.write(toWrite[i]);
							}
						}
						baos.write(enclosure);
					}
					else
					{
						baos.write(toWrite);
					}
				}

				// The delimiter goes only between fields, never after the last one.
				if (it.hasNext())
				{
					baos.write(delimiter);
				}
			}
			// Every record ends with a newline, so an empty array writes just the newline.
			baos.write(NEW_LINE);
		}
		catch (IOException e)
		{
			// should not happen.
			return;
		}

	}

	/**
	 * This function tests to see if a byte array contains special characters
	 * that would require enclosing.
	 * 
	 * @param data
	 *            The data to parse
	 * @return Whether or not the data needs enclosing.
	 */
	private boolean containsSpecial(byte[] data, byte[] delimiter, byte[] enclosure, byte[] escape)
	{
		// Returns at the first offset where any special sequence starts.
		for (int i = 0; i < data.length; i++)
		{
			if (testBytes(data, i, NEW_LINE) || testBytes(data, i, CARRIAGE_RETURN))
			{
				return true;
			}

			if (testBytes(data, i, TAB))
			{
				return true;
			}

			if (testBytes(data, i, SPACE))
			{
				return true;
			}

			if (testBytes(data, i, delimiter) || testBytes(data, i, enclosure) || testBytes(data, i, escape))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the input at the given offset is whitespace.
	 * 
	 * @param val
	 *            The byte array to check
	 * @param offset
	 *            The offset to check at
	 * @return true if whitespace, false otherwise.
	 */
	private boolean isspace(byte[] val, int offset)
	{
		// Only newline, tab, carriage return and space count as whitespace here.
		boolean result = false;

		result = testBytes(val, offset, NEW_LINE) || testBytes(val, offset, TAB) ||
				testBytes(val, offset, CARRIAGE_RETURN) || testBytes(val, offset, SPACE);

		return result;
	}

	/**
	 * Tests to see if the data contains a new line (\n or \r\n) at the offset
	 * 
	 * @param b
	 *            the byte array
	 * @param offset
	 *            the current offset
	 * @return 0 for no match, or the number of bytes to skip to get to
	 *         the end
	 */
	private int isNewLine(byte[] b, int offset)
	{
		// A lone carriage return is not a line ending and yields 0. With single-byte newline and
		// carriage return, "\r\n" yields 2 and "\n" yields 1.
		int len = 0;
		if (testBytes(b, offset, NEW_LINE))
		{
			len = NEW_LINE.length;
		}
		else if (testBytes(b, offset, CARRIAGE_RETURN) && testBytes(b, offset + CARRIAGE_RETURN.length, NEW_LINE))
		{
			len = CARRIAGE_RETURN.length + NEW_LINE.length;
		}

		return len;
	}

	private static class findResults
	{
		ByteArrayOutputStream subEntity = new ByteArrayOutputStream();
		int newOffset = 0;
		boolean danglingEnclosure = false;
	}	

	@XAPICool
	@XAPIFunction("fgets")
	@XAPIArguments(
		ArgumentNames =
	{ "fp", "length" },
	MandatoryArguments = 1,
	MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgets(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "r|z";	//r|z
		final int FILE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		try
		{
			// The argument count is checked before the stream argument and before parsing.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			checkStream(runtimeContext, FILE_ARGUMENT);
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null)
			{
				//If we couldn't reach it, it's false.
				runtimeContext.setReturnValue(false);
				return;
			}

			// -1 means no length limit is passed to getLine.
			int lengthArgument = -1;
			if (arguments.length > LENGTH_ARGUMENT)
			{
				lengthArgument = runtimeContext.getIntegerArgument(LENGTH_ARGUMENT);
				// A given length must be positive; zero and negative values warn and return false.
				if (lengthArgument <= 0)
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.LengthParameterInvalid", null);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			byte [] lineBuffer = streamService.getLine(resource, lengthArgument);
			// An empty read is reported as false, not as an empty string.
			if (lineBuffer.length == 0)
			{
				runtimeContext.setReturnValue(false);
			}
			else
			{
				XAPIString returnValue = runtimeContext.createString(lineBuffer);
				runtimeContext.setReturnValue(returnValue);
			}
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("copy")
	@XAPIArguments(
	ArgumentNames =
	{ "source_file", "destination_file" },
	MandatoryArguments = 2,
	MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void copy(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "zz";
		final int SOURCE_ARGUMENT = 0;
		final int DESTINATION_ARGUMENT = 1;
		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			String sourceFile = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();
			String destFile = runtimeContext.getStringArgument(DESTINATION_ARGUMENT).getString();
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object [] inserts = {sourceFile, destFile};
				LOGGER.log(SAPILevel.DEBUG, "2537", inserts);
			}

			StreamContext streamContext = (StreamContext)resourceService.createStreamContext(false).
					getImplementation();

			// Errors are not reported during stat, so a source that cannot be stat'ed does not
			// warn here; it only matters whether the source is a directory.
			ConfigurationOptions statConfigOptions = new ConfigurationOptions();
			statConfigOptions.setReportErrors(false);
			try
			{
				StatInformation statInfo = streamService.statUrl(statConfigOptions, streamContext, sourceFile, false);
				// A null stat result lets the copy go ahead.
				if (statInfo != null && statInfo.getIsDirectory())
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.SourceIsDirectory", null);
					runtimeContext.setReturnValue(false);
					return;
				}						
			}
			catch(XAPIException exception) 
			{
				// Any other stat failure ends the call with false before anything is copied.
				if (exception.getExceptionCode() != XAPIExceptionCode.StreamFeatureNotSupported)
				{
					runtimeContext.setReturnValue(false);
					return;
				}
				// a wrapper without stat support does not prevent the copy
			}
			// The copy itself uses default options, so its errors follow those defaults rather
			// than the silenced stat options.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			boolean returnValue = streamService.copy(configurationOptions, streamContext, sourceFile, destFile);
			runtimeContext.setReturnValue(returnValue);
		}
		catch(XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("rename")
	@XAPIArguments(
	ArgumentNames =
	{ "old_name", "new_name", "context" },
	MandatoryArguments = 2,
	MaximumArguments = 3,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void rename(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "ss|r";
		final int OLD_NAME_ARGUMENT = 0;
		final int NEW_NAME_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

			String oldFileName = ((XAPIString)arguments[OLD_NAME_ARGUMENT]).getString();
			String newFileName = ((XAPIString)arguments[NEW_NAME_ARGUMENT]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			// Rename failures are reported to the script as well as returned as false.
			configurationOptions.setReportErrors(true);

			boolean returnValue = streamService.rename (configurationOptions, streamContext, oldFileName, newFileName);
			runtimeContext.setReturnValue(returnValue);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool(
	locals = XAPILocals.WRITE
	)
	@XAPIFunction("file_get_contents")
	@XAPIArguments(
	ArgumentNames =
	{ "filename", "flags", "context", "offset", "maxlen" },
	MandatoryArguments = 1,
	MaximumArguments = 5,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fileGetContents(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "s|br!ll";
		final int FILENAME_ARGUMENT = 0;
		final int USE_INCLUDE_PATH_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;
		final int OFFSET_ARGUMENT = 3;
		final int MAXLEN_ARGUMENT = 4;
		final String FILE_OPEN_MODE = "rb";

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			// maxLengthSet tells an explicit maxlen of 0 apart from an absent one. 0 returns an
			// empty string; absent reads to the end.
			int lengthToGet = 0;
			boolean maxLengthSet = false;
			if (arguments.length > MAXLEN_ARGUMENT)
			{
				lengthToGet = (Integer)arguments[MAXLEN_ARGUMENT];
				maxLengthSet = true;
				// A negative maxlen warns and returns false before the file is opened, so there is
				// nothing to close.
				if (lengthToGet < 0)
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.FileGetContents.InvalidLength", null);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			int offset = 0;
			if (arguments.length > OFFSET_ARGUMENT)
			{
				offset = (Integer)arguments[OFFSET_ARGUMENT];
				// A negative offset is treated as the start of the file.
				if (offset < 0)
				{
					offset = 0;
				}
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);
			boolean useIncludePath = false;
			if (arguments.length > USE_INCLUDE_PATH_ARGUMENT)
			{
				useIncludePath = (Boolean)arguments[USE_INCLUDE_PATH_ARGUMENT];
			}

			String fileName = ((XAPIString)arguments[FILENAME_ARGUMENT]).getString();
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object [] inserts = {fileName};
				LOGGER.log(SAPILevel.DEBUG, "2539", inserts);
			}
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath(useIncludePath);
			Resource file = streamService.open(configurationOptions, streamContext, fileName, FILE_OPEN_MODE);

			if (file == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			if (offset > 0)
			{
				// The offset is absolute from the start of the stream.
				streamService.seek(file, offset, SeekPosition.Set);
			}

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);

			if (maxLengthSet == false)
			{
				// -1 tells readStream to read until end of stream.
				lengthToGet = -1;
			}

			int bytesRead = readStream(streamService, file, lengthToGet, streamContents);

			if (bytesRead < 0)
			{
				runtimeContext.setReturnValue(false);
				// The stream opened here is closed on both the failure and the success path.
				streamService.close(file);
				return;
			}

			byte[] byteContents = streamContents.toByteArray();

			XAPIString returnValue = runtimeContext.createString(byteContents);

			runtimeContext.setReturnValue(returnValue);

			streamService.close(file);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("stream_get_contents")
	@XAPIArguments(
	ArgumentNames =
	{ "source", "maxlen", "offset" },
	MandatoryArguments = 1,
	MaximumArguments = 3,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamGetContents(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "r|ll";
		final int HANDLE_ARGUMENT = 0;
		final int MAXLEN_ARGUMENT = 1;
		final int OFFSET_ARGUMENT = 2;

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			int offset = 0;
			if (arguments.length > OFFSET_ARGUMENT)
			{
				offset = (Integer)arguments[OFFSET_ARGUMENT];
				if (offset < 0)
				{
					offset = 0;
				}
			}

			int lengthToGet = -1;
			if (arguments.length > MAXLEN_ARGUMENT)
			{
				lengthToGet = (Integer)arguments[MAXLEN_ARGUMENT];
				// Unlike file_get_contents, a negative maxlen here means read everything, and no
				// warning is raised.
				if (lengthToGet < 0)
				{
					lengthToGet = -1;
				}
			}

			// The handle belongs to the caller, so it is read from its current or sought position
			// and is left open.
			XAPIResource resourceValue = runtimeContext.getResourceArgument(HANDLE_ARGUMENT);
			Resource file = resourceValue.getResource();
			// The seek starts from the beginning of the stream, not from the current position.
			if (offset > 0)
			{
				streamService.seek(file, offset, SeekPosition.Set);
			}		

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);

			int bytesRead = readStream(streamService, file, lengthToGet, streamContents);
			if (bytesRead < 0)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			byte[] byteContents = streamContents.toByteArray();
			XAPIString returnValue = runtimeContext.createString(byteContents);

			runtimeContext.setReturnValue(returnValue);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Reads in chunks of at most 1024 bytes until lengthToGet bytes are read or the stream ends,
	 * and returns the number of bytes appended. For example, lengthToGet 2500 reads 1024, 1024,
	 * then 452.
	 */
	private int readStream(StreamService streamService, Resource file, int lengthToGet, ByteArrayOutputStream outputStream)
	{
		int totalBytesRead = 0;
		byte[] buffer = new byte[1024];

		StreamNotificationCallback snc = new StreamNotificationCallback(getRuntimeServices(), ((Stream)file.getImplementation()).getStreamContext());
		// Progress is reset once before the first read and advanced after each chunk.
		snc.notifyProgressInit(0, 0);
		
		while (lengthToGet == -1 || lengthToGet > 0)
		{
			int bytesToRead = lengthToGet;
			//-1 means read it all.
			if (lengthToGet == -1 || lengthToGet > buffer.length)
			{
				bytesToRead = buffer.length;
			}

			int bytesRead = streamService.read(file, buffer, 0, bytesToRead);

			// Any read returning less than one byte ends the loop, so a short stream returns fewer
			// bytes than asked without error.
			if (bytesRead < 1)
			{
				// EOF
				break;
			}

			totalBytesRead += bytesRead;
			// The remaining count is only tracked when a limit was given; -1 stays -1.
			if (lengthToGet != -1)
			{
				lengthToGet -= bytesRead;
			}

			outputStream.write(buffer, 0, bytesRead);
			snc.notifyProgressIncrement(bytesRead, bytesRead);
		}
		return totalBytesRead;
	}

}
