package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.LockResult;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.Stream;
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
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;

@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl
{
	
	
	/**
	 * Enumeration that corresponds to the values expected in the parameter 
	 * to fseek(). See the php function fseek() and the constants SEEK_SET, SEEK_CUR
	 * and SEEK_END
	 */
	private static enum Position {SEEK_SET, SEEK_CUR, SEEK_END};
	
	/**
	 * Open a Stream, and return a Resource representing the stream.
	 * 
	 * PHP Function definition:
	 * resource fopen(string filename, string mode[, bool use_include_path[, resource context]])
	 * 
	 * @param runtimeContext
	 */
	@XAPICool( locals = XAPILocals.WRITE )
	@XAPIFunction("fopen")
	@XAPIArguments(ArgumentNames={"filename","mode", "use_include_path", "context"},
	               MandatoryArguments=2,
	               MaximumArguments=4, 
	               StrictChecking = XAPIStrictChecking.NONE,
	               DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fopen(RuntimeContext runtimeContext)
	{
		final int FOPEN_FILE_NAME = 0;
		final int FOPEN_ACCESS_MODES = 1;
		final int FOPEN_USE_INCLUDE_PATH = 2;
		final int FOPEN_CONTEXT = 3;
		
		// Two mandatory strings (filename and mode) are followed by an optional bool and an
		// optional resource. The indices above follow this order.
		final String FOPEN_TYPE_SPECIFIER = "ss|br";
		
		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
									
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), FOPEN_TYPE_SPECIFIER, false);
			
			// no error if incorrect number of parameters were passed, just warnings and messages.
			if(arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			String fileName = ((XAPIString)arguments[FOPEN_FILE_NAME]).getString();
			
			// Read <use_include_path>
			boolean useIncludePath = false;
			// <use_include_path> is read only when at least three arguments were parsed. Otherwise
			// the search stays off.
			if(arguments.length > 2)
			{
				useIncludePath = (Boolean)arguments[FOPEN_USE_INCLUDE_PATH];
			}
			
			// read <context>
			StreamContext streamContext = getStreamContext(arguments, FOPEN_CONTEXT, runtimeServices);
						
			// Streams opened by fopen are never persistent, and open errors are reported. The
			// include path is searched only when <use_include_path> was passed as true.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath(useIncludePath);
            
			String accessModes = ((XAPIString)arguments[FOPEN_ACCESS_MODES]).getString();

            Resource resource = streamService.open(configurationOptions, streamContext, fileName, accessModes);
            // False is set first and replaced only when open yields a resource, so a null result
            // still returns false.
            runtimeContext.setReturnValue(false);
            if(resource != null)
            {
                runtimeContext.setReturnValue(resource);
            }	
		}
		catch(XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
			
	}	

	
    /**
     *  Closes the file associated with a resource.
     *  bool fclose(resource fp)
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fclose")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fclose(RuntimeContext runtimeContext)
    {
        final int FCLOSE_FILE_RESOURCE = 0;
        final String FCLOSE_TYPE_SPECIFIER= "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            // A wrong argument count returns null. A resource or parse failure further down
            // returns false instead.
            if (!invocationService.checkArgumentCount(runtimeContext, FCLOSE_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, FCLOSE_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FCLOSE_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FCLOSE_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();

            // The stream is closed through the service rather than directly, and true is returned
            // once close completes without an exception.
            streamService.close(resource);
            runtimeContext.setReturnValue(true);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

    /**
     * Returns the current position of the file read/write pointer. 
     * 
     * 	PHP function definition:
     *  int ftell ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("ftell")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void ftell(RuntimeContext runtimeContext)
    {
        final int FTELL_FILE_RESOURCE = 0;
        final String FTELL_TYPE_SPECIFIER = "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FTELL_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, FTELL_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FTELL_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FTELL_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // The position is returned as a long. Any XAPIException returns false instead.
            long streamPosition = streamService.tell(resource);
            runtimeContext.setReturnValue(streamPosition);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }

    }

    /**
     * Rewinds the position of a file pointer
     * bool rewind ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("rewind")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void rewind(RuntimeContext runtimeContext)
    {
        final int REWIND_FILE_RESOURCE= 0;
        final String REWIND_TYPE_SPECIFIER = "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, REWIND_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, REWIND_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), REWIND_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[REWIND_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // Rewind is a seek to offset 0 from the start. It returns true whenever no exception
            // is thrown.
            streamService.seek(resource, 0, SeekPosition.Set);
            runtimeContext.setReturnValue(true);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

    
    /**
     * Seeks on a file pointer
     * int fseek ( resource $handle , int $offset [, int $whence = SEEK_SET ] )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fseek")
    @XAPIArguments(ArgumentNames={"fp", "offset", "whence"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fseek(RuntimeContext runtimeContext)
    {
        final int FSEEK_FILE_RESOURCE= 0;
        final int FSEEK_FILE_OFFSET = 1;
        final int FSEEK_FILE_WHENCE = 2;
        
        final int FSEEK_SUCCESS_CODE = 0;
        final int FSEEK_FAIL_CODE = -1;
        
        final String FSEEK_TYPE_SPECIFIER = "rz|z";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FSEEK_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            try
            {
            	// An invalid resource here returns false rather than -1, because this inner catch
            	// handles the exception before the outer one can. Errors raised later in the
            	// method still return -1.
            	checkStream(runtimeContext, FSEEK_FILE_RESOURCE);
            }
            catch(XAPIException e)
            {
            	runtimeContext.setReturnValue(false);
            	return;
            }
            
            Object[] arguments = invocationService.parseArguments2(runtimeContext,
                    runtimeContext.countArguments(), FSEEK_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FSEEK_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // extract <offset> and <whence> arguments
            SeekPosition seekPosition = SeekPosition.Set;       // default value
            // <offset> is read from the runtime context as a long rather than taken from the
            // parsed array. Only <whence> is optional.
            long offset = runtimeContext.getLongArgument(FSEEK_FILE_OFFSET);
            // Without <whence> the seek is relative to the start, matching SEEK_SET.
            if(arguments.length > 2) // lookup whence argument in SeekPosition enum
            {
                int whence = runtimeContext.getIntegerArgument(FSEEK_FILE_WHENCE);
                // The whence value is matched against the ordinals of Position, so SEEK_SET,
                // SEEK_CUR and SEEK_END must stay declared in that order to map to 0, 1 and 2.
                // Reordering the enum would silently change which seek each integer selects. Any
                // other value, such as 3 or -1, leaves seekPosition null and the call returns -1.
                if(whence == Position.SEEK_CUR.ordinal())
                    seekPosition = SeekPosition.Current;
                else if(whence == Position.SEEK_END.ordinal())
                    seekPosition = SeekPosition.End;
                else if(whence == Position.SEEK_SET.ordinal())
                    seekPosition = SeekPosition.Set;
                else
                    seekPosition = null; // invalid input
            }
            
            // perform the seek operation
            if(seekPosition != null)
            {
            	streamService.seek(resource, offset, seekPosition);
            	// 0 and -1 follow PHP's fseek convention of returning an int, not a bool.
            	runtimeContext.setReturnValue(FSEEK_SUCCESS_CODE);
            }
            else
            {
            	// 0 = Set, 1 = Current, and 2 = End
            	runtimeContext.setReturnValue(FSEEK_FAIL_CODE);
            }
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(FSEEK_FAIL_CODE);	        
        }

    }
    

    /**
     * Writes to a stream
     * This function is binary safe
     * int fwrite ( resource $handle , string $string [, int $length ] )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fwrite")
    @XAPIArguments(ArgumentNames={"fp","str", "length"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    @XAPIAliases("fputs")
    public void fwrite(RuntimeContext runtimeContext)
    {
        final int FWRITE_FILE_RESOURCE= 0;
        final int FWRITE_FILE_BUFFER = 1;
        final int FWRITE_FILE_LENGTH = 2;
        
        // The resource is declared as an untyped value here. It is checked later by checkStream,
        // after the length checks.
        final String FWRITE_TYPE_SPECIFIER = "zz|z";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FWRITE_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate arguments 
            Object[] arguments = invocationService.parseArguments(runtimeContext,
            		runtimeContext.countArguments(), FWRITE_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            // parse and validate <buffer> and <length> arguments
            XAPIString writeBuffer = runtimeContext.getStringArgument(FWRITE_FILE_BUFFER);
            byte[] buffer = writeBuffer.getBinaryString();
            // Without <length> the whole buffer is written.
            int bytesToWrite = buffer.length;
            
            if(arguments.length > 2)
            {
            	bytesToWrite = runtimeContext.getIntegerArgument(FWRITE_FILE_LENGTH);
            }
            
            // This check runs before the stream is validated, so a zero or negative length, or an
            // empty string, returns 0 without touching the resource. For example, fwrite($fp, "",
            // 10) and fwrite($fp, "abc", 0) both return 0.
            if(bytesToWrite <= 0 || buffer.length == 0)
            {
            	runtimeContext.setReturnValue(0);
            	return;
            }
            
            
            // finally validate stream
            checkStream(runtimeContext, FWRITE_FILE_RESOURCE);                        
                        
            XAPIResource resourceValue = (XAPIResource) arguments[FWRITE_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // The count reported back is what write returns, not the requested length.
            int bytesWritten = streamService.write(resource, buffer, 0, bytesToWrite);
            runtimeContext.setReturnValue(bytesWritten);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
	        
        }

    }
    

    /**
     * Reads from a stream
     * String fread ( resource $handle , int $length )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fread")
    @XAPIArguments(ArgumentNames={"fp", "length"},
                    MandatoryArguments=2,
                    MaximumArguments=2, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fread(RuntimeContext runtimeContext)
    {
        final int FREAD_FILE_RESOURCE= 0;
        final int FREAD_FILE_LENGTH = 1;
        
        final String FREAD_TYPE_SPECIFIER = "rZ";
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FREAD_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate arguments 
            checkStream(runtimeContext, FREAD_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FREAD_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            // read the <length> argument, error if length is not positive
            int bufferLength = runtimeContext.getIntegerArgument(FREAD_FILE_LENGTH);
            // Zero and negative lengths are rejected with a warning before any buffer is
            // allocated.
            if(bufferLength <= 0)
            {
            	runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.LengthParameterInvalid", null);
            	runtimeContext.setReturnValue(false);
            	return;
            }
            
            // create read buffer
            byte [] buffer = new byte[bufferLength];  
            
            XAPIResource resourceValue = (XAPIResource) arguments[FREAD_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // perform the read operation
            int bytesRead = streamService.read(resource, buffer, 0, bufferLength);
            // A result of -1 means nothing could be read and maps to false. Any other count,
            // including 0, produces a string of exactly that many bytes.
            if(bytesRead == -1)
            {
            	runtimeContext.setReturnValue(false);
            	return;
            }
            
            // create an XAPIString instance and return it
            XAPIString returnValue = runtimeContext.createString(buffer, 0, bytesRead);
            runtimeContext.setReturnValue(returnValue);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
	        
        }
    }
    
 
	
    /**
     * Outputs all remaining data on a file pointer
     * int fpassthru ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fpassthru")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fpassthru(RuntimeContext runtimeContext)
    {
        final int RESOURCE_ARGUMENT= 0;
        final String ARGUMENT_SPECIFIER = "r";

        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENT_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, RESOURCE_ARGUMENT);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), ARGUMENT_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }


            XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
            Resource resource = resourceValue.getResource();
            
            // The number of bytes passed through is returned as a long. An exception returns
            // false.
            long bytesPassedThru = streamService.passthru(resource);
            runtimeContext.setReturnValue(bytesPassedThru);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

	
    /**
     * Portable advisory file locking
     * bool flock(resource $handle, int $operation [, int &$wouldblock])
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("flock")
    @XAPIArguments(ArgumentNames={"fp", "operation", "wouldblock"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    PassSemantics={XAPIPassSemantics.ByValue,
    							   XAPIPassSemantics.ByValue,
    							   XAPIPassSemantics.ByReference})
    public void flock(RuntimeContext runtimeContext)
    {
        String ARGUMENTS_SPECIFIER = "rl|z";

        final int FILE_ARGUMENT= 0;
        final int OPERATION_ARGUMENT = 1;
        final int WOULDBLOCK_ARGUMENT = 2;
        
        // <operation> use this with bitwise & operator to mask the action and prevent blocking bits
        final int ACTION_MASK = 0x3;
        // With this bit set in <operation> the lock is requested without blocking, so a contended
        // lock comes back as WouldHaveBlocked instead of waiting.
        final int NO_BLOCKING_MASK = 0x4;
        
        // These lookups sit outside the try block, unlike in the other functions, so an exception
        // thrown here is not turned into false.
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
              
        try
        {          
            Object[] arguments = invocationService.parseArguments(runtimeContext,
            									runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
            
            if (arguments == null)
            {
            	// In flock and ftruncate a parse failure returns null, while the other functions
            	// return false for the same case.
            	runtimeContext.setReturnValue(null);
                return;
            }

            // validate file resource parameter, perform the lock operation and check results
            checkStream(runtimeContext, FILE_ARGUMENT);

            XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
            Resource resource = resourceValue.getResource();
            
        	// read operation argument
        	int operationArgument = runtimeContext.getIntegerArgument(OPERATION_ARGUMENT);
        	// Only the low two bits choose the action. For example, operation 6 (2 | 4) gives 2,
        	// an exclusive lock, and bit 0x4 separately turns off blocking. Bits above 0x4 are
        	// ignored.
        	int actionWithoutBlockingFlag = operationArgument & ACTION_MASK;
        	LockOperation lockOperation;
        	switch(actionWithoutBlockingFlag)
        	{
	        	case 1:
	        		lockOperation = LockOperation.SharedLock;
	        		break;        		
	        	case 2:
	        		lockOperation = LockOperation.ExclusiveLock;
	        		break;
	        	case 3:
	        		lockOperation = LockOperation.Unlock;
	        		break;
	        	// An action of 0, for example operation 0 or 4, raises a warning and returns false
	        	// before any lock is attempted.
	        	default:
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, 
							"Stream.FlockIllegalOperationArg", null);
					runtimeContext.setReturnValue(false);                                       		
                	return;
        	}
        	
        	// <wouldblock> variable
    		boolean allowBlocking = true;
    		if( (operationArgument & NO_BLOCKING_MASK) == NO_BLOCKING_MASK)
    			allowBlocking = false;
        	
    		// if <wouldblock> is present and is a reference, initialise it to 0
        	boolean wouldBlockArgumentPresent = false;
        	// <wouldblock> is written only when the caller passed a variable by reference. It is
        	// reset to 0 first, so after a success or a plain failure it reads 0.
        	if(arguments.length > 2 && runtimeContext.getValueArgument(2).isReference())
        	{
        		wouldBlockArgumentPresent = true;
        		runtimeContext.setIntegerArgument(WOULDBLOCK_ARGUMENT, 0);
        	}
       	
        	// perform the lock operation
        	LockResult result = streamService.lock(resource, lockOperation, allowBlocking);
        	
        	// return true on success, false on failure or wouldhaveblocked.
        	boolean returnValue;        	
        	switch(result)
        	{
        		case Success:
        			returnValue = true;
        			break;        			
        		case Failure:
        			returnValue = false;
        			break;
        		// Only this outcome sets <wouldblock> to 1. The function still returns false, as
        		// it does for Failure.
        		case WouldHaveBlocked:
        			returnValue = false;
        			if(wouldBlockArgumentPresent) // set WouldBlock to TRUE only if it's present
        				runtimeContext.setIntegerArgument(WOULDBLOCK_ARGUMENT, 1);
        			break;
        			
				// The assert fires only when assertions are enabled. The assignment is still
				// needed so returnValue is definitely assigned before it is returned.
				default:
					// unreachable code
					assert(false) : "unreachable code";
					returnValue = false;
        	}
        	
        	runtimeContext.setReturnValue(returnValue);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
        
    }

 	
    /**
     * Truncates a file to a given length
     * bool ftruncate ( resource $handle , int $size )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("ftruncate")
    @XAPIArguments(ArgumentNames={"fp", "size"},
                    MandatoryArguments=2,
                    MaximumArguments=2, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void ftruncate(RuntimeContext runtimeContext)
    {
        final String ARGUMENTS_SPECIFIER = "zz";
        
        final int STREAM_ARGUMENT = 0;
        final int LENGTH_ARGUMENT = 1;

        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            
            // validate resource parameter           
            Stream stream = checkStream(runtimeContext, STREAM_ARGUMENT);            
        	
            Object[] arguments = invocationService.parseArguments2(runtimeContext,
                    runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
            
            if (arguments == null)
            {
            	runtimeContext.setReturnValue(null);
                return;
            }
			            
            // read the length parameter
			long length = runtimeContext.getLongArgument(LENGTH_ARGUMENT);
			
			// ensure that the stream can be truncated			
			if(!stream.getStreamFeatures().getTruncate())
            {
            	runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.CannotTruncate", null);
            	runtimeContext.setReturnValue(false);
            	return;
            }
			
			// truncate the stream
            XAPIResource resourceValue = runtimeContext.getResourceArgument(STREAM_ARGUMENT);
            Resource resource = resourceValue.getResource();    			
			streamService.setLength(resource, length);

            runtimeContext.setReturnValue(true);
        }
        catch(XAPIException exc)
        {
            runtimeContext.setReturnValue(false);
        }
    }	
}
