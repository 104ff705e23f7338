/*
 * Implements the script-level output buffering functions on top of the runtime's OutputService,
 * which owns the stack of user buffers. initExtension registers three ini settings and the handler
 * flag constants. The implicit_flush handler applies its value to the OutputService at once, while
 * output_buffering and output_handler are only cached in fields that onStartRequest later reads to
 * open a starting buffer. ob_start and the request start both go through initializeOutputBuffer,
 * which turns a callback value into one or more pushed buffers. Functions that read, flush, clear
 * or remove the top buffer first call verifyTopBuffer, which checks that a buffer exists and, for
 * clearing or removal, that it is not permanent.
 */
package com.ibm.p8.library.standard;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.OutputBufferInformation;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * <p>
 * Output Control Extension for the base language.
 * </p>
 */
@XAPIExtension("output-control")
public final class OutputControlLibrary extends ExtensionBaseImpl {
	
	/**
	 * Shared by every instance; each debug message below is built only after isLoggable passes, so
	 * the insert arrays are not allocated when debug logging is off.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Extensions);
	
	/**
	 * Documentation reference passed with every raiseDocRefError call in this class.
	 */
	private static final String DOC_REF = "ref.output";
	/**
	 * Splits a string callback such as "a,b" into one handler name per buffer in
	 * initializeOutputBuffer.
	 */
	private static final String CALLBACK_STRING_SEPARATOR=",";
	/**
	 * Message keys handed to verifyTopBuffer, which raises them as notices when the buffer stack
	 * is empty.
	 */
	private static final String CANT_FLUSH = "Output.NoBufferToFlush";
	private static final String CANT_DELETE = "Output.NoBufferToDelete";
	private static final String CANT_DELETE_OR_FLUSH = "Output.NoBufferToDeleteOrFlush";
	/**
	 * Bit values published as the PHP_OUTPUT_HANDLER_* constants in initExtension; they are powers
	 * of two, so they can be combined as flags.
	 */
	private static final int OUTPUT_HANDLER_START = 1;
	private static final int OUTPUT_HANDLER_CONT = 2;
	private static final int OUTPUT_HANDLER_END = 4;

	/**
	 * Cached by the output_buffering update handler and read only in onStartRequest; 0 means no
	 * starting buffer and 1 means a buffer with no chunk size.
	 */
	private int iniOutputBufferSize = 0; // "output_buffering"
	/**
	 * Cached by the output_handler update handler; a non-empty value starts a buffer at request
	 * start even when output_buffering is 0.
	 */
	private String iniOutputBufferHandler=null; // "output_handler"
	
	@Override
	public void initExtension(RuntimeServices runtimeServices) {

		// The base class must be initialised first so that getRuntimeServices works for the
		// handlers and request methods that follow.
		super.initExtension(runtimeServices);

		// A null section places all three settings in the default ini section; the same null is
		// used again when the handlers read values back.
		final String defaultSection = null;
		final int RUNTIME_EXTENSION_ID = 0;
		ConfigurationService cs = runtimeServices.getConfigurationService();

		
		// Register and process "implicit_flush" phpini setting
		cs.registerBooleanProperty(defaultSection, "implicit_flush", 
							true /*default*/,
							RUNTIME_EXTENSION_ID,
							ConfigurationAccess.ALL, 
							new ConfigurationUpdateHandler() {
						    	// Reads the stored boolean back from the service, not the raw
						    	// propertyValue string, and applies it to the OutputService right
						    	// away.
						    	public boolean onUpdate(ConfigurationService cs,
						        		String propertyName, 
						        		String propertyValue, 
						        		Object userData,
						    			ConfigurationStage stage)
								{
						    		boolean iniImplicitFlush = cs.getBooleanProperty(defaultSection, propertyName);
						    		if (LOGGER.isLoggable(SAPILevel.DEBUG))
						    		{
						    			Object[] inserts = { iniImplicitFlush };
						    			LOGGER.log(SAPILevel.DEBUG, "3106", inserts);					    							                                    
						    		}
						    		// This call passes true as the second argument, while
						    		// ob_implicit_flush passes false for the same setting.
						    		runtimeServices.getOutputService().setImplicitFlushing(iniImplicitFlush, true); 
									return true;
						    	}},
						null,
						null);
		
		
		// Unlike implicit_flush, this setting has SYSTEM_AND_PERDIR access rather than ALL, and
		// its handler only caches the value for onStartRequest.
		cs.registerIntegerProperty(defaultSection, "output_buffering", 
							Integer.valueOf(0) /*default*/,
							RUNTIME_EXTENSION_ID,
							ConfigurationAccess.SYSTEM_AND_PERDIR,
							new ConfigurationUpdateHandler() {
						    	public boolean onUpdate(ConfigurationService cs,
						        		String propertyName, 
						        		String propertyValue, 
						        		Object userData,
						    			ConfigurationStage stage) 												    
						    	{
						    		// Reads the parsed integer back from the service, so the field
						    		// holds the converted value rather than the text.
						    		iniOutputBufferSize = cs.getIntegerProperty(defaultSection, propertyName);						    								    						    	                 
						    		if (LOGGER.isLoggable(SAPILevel.DEBUG))
						    		{
						    			Object[] inserts = { iniOutputBufferSize };
						    			LOGGER.log(SAPILevel.DEBUG, "3111", inserts);						    								                                    
						    		}
						    		return true; 
						    	}},
						null,
						null);
		
		// The handler keeps propertyValue exactly as given; its default of "" is what
		// onStartRequest compares against to decide that no handler is set.
		cs.registerStringProperty(defaultSection, "output_handler", 
								"" /*default*/,
								RUNTIME_EXTENSION_ID,  
								false /*case*/, 
								ConfigurationAccess.SYSTEM_AND_PERDIR,
								new ConfigurationUpdateHandler() {
							    	public boolean onUpdate(ConfigurationService cs,
							        		String propertyName, 
							        		String propertyValue, 
							        		Object userData,
							    			ConfigurationStage stage) 												    
							    	{
							    		iniOutputBufferHandler = propertyValue;
							    		if (LOGGER.isLoggable(SAPILevel.DEBUG))
							    		{
							    			Object[] inserts = { iniOutputBufferHandler };
							    			LOGGER.log(SAPILevel.DEBUG, "3112", inserts);
							    		}
							    		return true; 
							    	}},
						null,
						null);

		final VariableService variableService = runtimeServices.getVariableService();
		
		// Values 1, 2 and 4 are taken from the constants above so script code and this class agree
		// on the flag bits.
		variableService.set(VariableScope.Constant, "PHP_OUTPUT_HANDLER_START", Integer.valueOf(OUTPUT_HANDLER_START), 0);
		variableService.set(VariableScope.Constant, "PHP_OUTPUT_HANDLER_CONT", Integer.valueOf(OUTPUT_HANDLER_CONT), 0);
		variableService.set(VariableScope.Constant, "PHP_OUTPUT_HANDLER_END", Integer.valueOf(OUTPUT_HANDLER_END), 0);
		
	} // initExtension

	@Override
	public void onStartRequest() {
		// Called at the start of each request, so a starting buffer is opened from the cached
		// settings for every request, not once per process.
		super.onStartRequest();
		
		final VariableService variableService = getRuntimeServices().getVariableService();
		
		// Start the buffer configured by the cached "output_buffering" and
		// "output_handler" phpini settings.
		
		if ((iniOutputBufferSize != 0) || (!iniOutputBufferHandler.equals(""))) 
		{
			// Stays null when no handler name is set, which makes initializeOutputBuffer add a
			// buffer without a callback.
			XAPIValue callback = null;
			int bufferSize = 0;
			
			// A value of 1 means buffering without a chunk size
			if (iniOutputBufferSize == 1)
				bufferSize = 0;
			else
				bufferSize = iniOutputBufferSize; 
			
			// A handler name overrides the size: with output_buffering=4096 and a handler set,
			// bufferSize ends up 0, not 4096.
			if (!iniOutputBufferHandler.equals("")) 
			{
				callback = variableService.createValue().setString(iniOutputBufferHandler);
				bufferSize = 0;
			}
			
			// Permanent is false, so scripts can flush or remove this starting buffer like any
			// other.
			boolean success = initializeOutputBuffer( callback, bufferSize, false);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = { bufferSize, iniOutputBufferHandler, Boolean.valueOf(success) };
				LOGGER.log(SAPILevel.DEBUG, "3113", inserts);										
			}
			
		}
		
	}
	
	/*** PHP Functions ***/

    @XAPICool
    @XAPIFunction("ob_start")
    @XAPIArguments( ArgumentNames = {"user_function","chunk_size","flags"} , 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 3 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_start(  RuntimeContext runtimeContext )
    {
    	// Positions match ArgumentNames; the parse format "|zlb" means every argument is optional:
    	// any value, an integer, then a boolean.
    	final int ARG_CALLBACK = 0;
    	final int ARG_CHUNK_SIZE = 1;
    	final int ARG_ERASE = 2;
    	
    	XAPIValue callback = null;
    	int chunksize = 0;
    	boolean permanent = false;
    	
		InvocationService invocationService = getRuntimeServices().getInvocationService();
		// A null result means argument parsing failed, which ob_start reports by returning false
		// without adding a buffer.
		Object[] args = invocationService.parseArguments( runtimeContext, runtimeContext.countArguments(),"|zlb", false );
		if (args == null)
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		// The callback is fetched as the raw argument value rather than from args, so strings,
		// arrays and objects all reach initializeOutputBuffer unchanged.
		if (args.length > ARG_CALLBACK)
		{
			callback = runtimeContext.getValueArgument(ARG_CALLBACK);
		}
		
		if (args.length > ARG_CHUNK_SIZE)
		{
			// The "l" format yields an Integer here; a negative size such as -5 becomes 0.
			chunksize = (Integer)args[ARG_CHUNK_SIZE];
			if (chunksize<0)
				chunksize=0; // fall over to the default if less than zero.
		}

		if (args.length > ARG_ERASE)
		{
			// The script passes whether the buffer may be erased, and the service is told the
			// inverse: erase=false gives a permanent buffer.
			boolean erase = (Boolean)args[ARG_ERASE];
			permanent = !erase;
		}

		boolean result = initializeOutputBuffer( callback, chunksize, permanent );
		runtimeContext.setReturnValue( result );
    }

	/**
	 * Pushes one or more user buffers for the given callback and returns false on the first failed
	 * add; buffers already pushed before a failure stay on the stack.
	 */
	private boolean initializeOutputBuffer(XAPIValue callback, int chunksize, boolean permanent) {
		final OutputService outputService = getRuntimeServices().getOutputService();

		// ob_start(null, 1) therefore gets a 4096 chunk size, while onStartRequest turns
		// output_buffering=1 into 0 before calling here, so it never reaches this mapping.
		if (chunksize == 1 ) // A chunk size of 1 means 4096
			chunksize = 4096;

		if (callback == null)
		{
			return outputService.addUserBuffer( null, chunksize, permanent );
		}

		boolean success = false;
		switch (callback.getValueType())
		{
		case String:
		{
			XAPIString callbackXAPIString = callback.getString();

			// NOTE: This behavior is different than that of user handlers.
			// When a callback is specified as a string we use the string
			// as the name of the callback and ALSO check if it contains 
			// comma separated element(s), adding one buffer per element.
			
			String[] callbackFunctions = callbackXAPIString.getString().split(CALLBACK_STRING_SEPARATOR);

			for (String callbackFunction:callbackFunctions)
			{
				InvocationService invocationService = getRuntimeServices().getInvocationService();
				// Invocability is resolved here and passed to addUserBuffer as is; an unresolvable
				// name is left for addUserBuffer to reject, which stops the loop.
				InvocableResults invocableResults = invocationService.isInvocable( callbackFunction );
				success = outputService.addUserBuffer( invocableResults, chunksize, permanent );
				if (!success)
				{
					return success;
				}
			}
			break;
		}
		case Array:
		{
			XAPIArray  callbackArray = callback.getArray();  
			InvocationService invocationService = getRuntimeServices().getInvocationService();
			// The whole array is tried first as one callable, such as an object and method pair,
			// and gets a single buffer if it resolves.
			InvocableResults invocableResults = invocationService.isInvocable( callbackArray );
			if(invocableResults.isInvocable(false) == true)
			{
				success = outputService.addUserBuffer( invocableResults, chunksize, permanent );
				break;
			}
			// Otherwise each element is treated as its own callback through recursion, so nested
			// strings and arrays follow the same rules, stopping at the first element whose buffer
			// cannot be added.
			Iterator<Object> iter = callbackArray.iterator()	;
			while(iter.hasNext())
			{
				Object key = iter.next();
				XAPIValue value = (XAPIValue)callbackArray.get(key, false, XAPIValueType.Value);
				success = initializeOutputBuffer( value, chunksize, permanent );
				if(!success)
				{
					break;
				}
			}
			break;
		}
		case Object:
		{
			XAPIObject object = callback.getObject();
			// The class name of the object is inserted into the Output.NoMethod message.
			Object[] inserts = { object.getXAPIClass().getName() };				    	
			getRuntimeServices().raiseDocRefError( DOC_REF, null, null, XAPIErrorType.Error, null, "Output.NoMethod", inserts);
		}
		// The Object case has no break, so once the error call returns it continues here and still
		// adds a buffer without a callback.
		default:      // Other types get a buffer without a callback
			success = outputService.addUserBuffer( null, chunksize, permanent );
			break;
		}
		
		return success;
	}
	
	/**
	 * Returns false when no user buffer exists, raising a notice only if a message key is given,
	 * so a null key gives a silent failure. With requireNonPermanent, a permanent top buffer fails
	 * whatever it holds.
	 */
	private boolean verifyTopBuffer( String errorMessageIfNone, boolean requireNonPermanent ) {
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		
		// Are output buffers empty?
		
		if (outputService.getUserBufferCount() < 1)
		{
			if (errorMessageIfNone != null)
				getRuntimeServices().raiseDocRefError( DOC_REF, null, null, XAPIErrorType.Notice, null, errorMessageIfNone, null);
			
			return false;
		}
		
		// Is the top buffer permanent?
		
		if (requireNonPermanent)
		{
			// The last element of the information array is treated as the top of the buffer stack.
			OutputBufferInformation[] info = outputService.getUserBufferInformation();
			OutputBufferInformation topBufferInfo = info[info.length-1];
			
			// A permanent buffer cannot be removed
			final boolean isPermBuffer = topBufferInfo.isPermanent();
			
			if (isPermBuffer)
			{
				Object[] inserts = { topBufferInfo.getCallbackName() };
				getRuntimeServices().raiseDocRefError( DOC_REF, null, null, XAPIErrorType.Notice, null, "Output.FailedToDeleteBuffer", inserts);
				return false;
			}
		}		
		
		return true;
	}

    @XAPICool
	@XAPIFunction("ob_get_contents")
	@XAPIArguments( MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public void ob_get_contents( RuntimeContext runtimeContext )
	{
		// Each zero-argument function below checks the count itself and calls wrongParameterCount
		// before touching any buffer.
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		// A null message key makes an empty stack fail silently, so ob_get_contents returns false
		// with no notice.
		if (!verifyTopBuffer( null, false ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		final VariableService variableService = getRuntimeServices().getVariableService();
		final OutputService outputService = getRuntimeServices().getOutputService();
		// Reads only what is still unflushed in the top buffer; the buffer is left in place.
		final XAPIString content = variableService.createString( outputService.getCurrentBufferUnflushedContent() );
		
		runtimeContext.setReturnValue( content );	
	}

    @XAPICool
    @XAPIFunction("ob_flush")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_flush( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		// Flushing does not remove the buffer, so a permanent top buffer is allowed here.
		if (!verifyTopBuffer( CANT_FLUSH, false ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();

		outputService.flushCurrentBuffer();
		runtimeContext.setReturnValue( true );
    }

    @XAPICool
    @XAPIFunction("ob_end_flush")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_end_flush( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		// Both flushing and removing are requested, so an empty stack gives the combined notice
		// and a permanent buffer is refused.
		if (!verifyTopBuffer( CANT_DELETE_OR_FLUSH, true ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		// Mark the buffer for removal before flushing it
		outputService.markCurrentBufferForRemoval();
		try
		{
			// The finally block means an exception from the handler during flush still pops the
			// buffer, keeping the stack depth consistent with the call.
			outputService.flushCurrentBuffer();
		}
		finally
		{
			// Remove the buffer even if the flush fails
			outputService.removeUserBuffer();
		}
		runtimeContext.setReturnValue( true );

    }

    @XAPICool
    @XAPIFunction("ob_get_flush")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_get_flush( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		// The empty-stack notice uses the flush key even though the buffer is also removed, and a
		// permanent top buffer is refused as in ob_end_flush.
		if (!verifyTopBuffer( CANT_FLUSH , true ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		final VariableService variableService = getRuntimeServices().getVariableService();
		// Content has to be read before flushing, because the flush empties the unflushed content.
		// The buffer is then removed, as in ob_end_flush.
		XAPIString content = variableService.createString( outputService.getCurrentBufferUnflushedContent() );
		outputService.markCurrentBufferForRemoval();
		try
		{
			outputService.flushCurrentBuffer();
		}
		finally
		{
			// Remove the buffer even if the flush fails
			outputService.removeUserBuffer();
		}
	
		runtimeContext.setReturnValue( content );
    }

    @XAPICool
    @XAPIFunction("ob_clean")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_clean( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		// Clearing is refused on a permanent top buffer, the same rule
		// as for removal.
		if (!verifyTopBuffer( CANT_DELETE, true ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		outputService.resetCurrentBuffer();

		runtimeContext.setReturnValue( true );    	
    }

    @XAPICool
	@XAPIFunction("ob_end_clean")
	@XAPIArguments( 
					MandatoryArguments = 0 ,
					MaximumArguments = 0 ,
					StrictChecking = XAPIStrictChecking.NONE ,
	                DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public void ob_end_clean( RuntimeContext runtimeContext )
	{
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		if (!verifyTopBuffer( CANT_DELETE , true ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		// Same sequence as ob_end_flush with a reset instead of a flush, so the unflushed content
		// is discarded rather than sent on.
		outputService.markCurrentBufferForRemoval();
		try
		{
			outputService.resetCurrentBuffer();
		}
		finally
		{
			// Remove the buffer even if the reset fails
			outputService.removeUserBuffer();
		}
		runtimeContext.setReturnValue( true );
	}

    @XAPICool
	@XAPIFunction("ob_get_clean")
	@XAPIArguments( 
					MandatoryArguments = 0 ,
					MaximumArguments = 0 ,
					StrictChecking = XAPIStrictChecking.NONE ,
	                DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public void ob_get_clean( RuntimeContext runtimeContext )
	{
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		if (!verifyTopBuffer( CANT_DELETE , true ))
		{
			runtimeContext.setReturnValue( false );
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		final VariableService variableService = getRuntimeServices().getVariableService();
		// Copied before the reset, which would otherwise discard it; the result is the same text
		// ob_get_contents would have returned.
		XAPIString content = variableService.createString( outputService.getCurrentBufferUnflushedContent() );
		
		outputService.markCurrentBufferForRemoval();
		try
		{
			outputService.resetCurrentBuffer();
		}
		finally
		{
			// Remove the buffer even if the reset fails
			outputService.removeUserBuffer();
		}
	
		runtimeContext.setReturnValue( content );
	}

    @XAPICool
    @XAPIFunction("ob_get_level")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_get_level( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		// The level is the number of user buffers, 0 when none are open; it needs no notice
		// because an empty stack is a valid answer.
		final int level = outputService.getUserBufferCount();
	
		runtimeContext.setReturnValue( level );
    }

    @XAPICool
    @XAPIFunction("ob_get_length")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_get_length( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}

		final OutputService outputService = getRuntimeServices().getOutputService();

		// Checks the count directly instead of calling verifyTopBuffer, so an empty stack returns
		// false without a notice.
		if (!(outputService.getUserBufferCount() < 1))
		{
			final int length = outputService.getCurrentBufferUnflushedLength();
			runtimeContext.setReturnValue( length );
		}
		else
		{
			runtimeContext.setReturnValue( false );
		}
    }

    @XAPICool
    @XAPIFunction("ob_list_handlers")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_list_handlers( RuntimeContext runtimeContext )
    {
		if (runtimeContext.countArguments()!=0)
		{
			wrongParameterCount();
			return;
		}
		
		final OutputService outputService = getRuntimeServices().getOutputService();
		final OutputBufferInformation[] bufferInfoList = outputService.getUserBufferInformation();
		final VariableService variableService = getRuntimeServices().getVariableService();
		XAPIArray handlerList = variableService.createArray();
		
		// Names are appended in the order the information array gives them, the same order in
		// which verifyTopBuffer takes the last element as the top.
		for (OutputBufferInformation bufferInfo:bufferInfoList)
		{
			String callBack = bufferInfo.getCallbackName();
			handlerList.putAtTail(callBack);
		}
		
		runtimeContext.setReturnValue( handlerList );
    }

    @XAPICool
    @XAPIFunction("flush")
    @XAPIArguments( 
    				MandatoryArguments = 0 ,
    				MaximumArguments = 0 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void flush( RuntimeContext runtimeContext )
    {
    	// Unlike the ob_* functions, flush takes no buffer stack check and runs whether or not
    	// buffers exist.
    	RuntimeServices runtimeServices = getRuntimeServices();
    	
		OutputService outputService = runtimeServices.getOutputService();
		// The service flush runs first so its data reaches the underlying stream before that
		// stream is flushed.
		outputService.flush();
		OutputStream sapiOutput = outputService.getOutputStream();

		// A null stream means there is nothing further to flush, and the function ends quietly.
		if (sapiOutput != null)
		{
			try {
				sapiOutput.flush();
			} 
			catch (IOException e) 
			{
				// An IOException is turned into a script-level error instead of propagating out of
				// the function.
				runtimeServices.raiseError(XAPIErrorType.Error, null, "Output.ExceptionFlushingOutput", new Object[0]);
			}
		}
		
    }

    @XAPICool
    @XAPIFunction("ob_implicit_flush")
    @XAPIArguments( 
    				ArgumentNames = { "flag" },
    				MandatoryArguments = 0 ,
    				MaximumArguments = 1 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_implicit_flush( RuntimeContext runtimeContext )
    {
    	final int NUM_ARGS_NO_FLAG = 0;
    	final int NUM_ARGS_WITH_FLAG = 1;
    	final int FLAG_ARG_POS = 0;
    	
    	boolean enableAutoFlush = false;
    	// No argument enables implicit flushing, one argument enables it when nonzero (so 0
    	// disables it), and any other count is an error that leaves the setting unchanged.
    	switch ( runtimeContext.countArguments() )
    	{
    	case NUM_ARGS_NO_FLAG:
    		enableAutoFlush = true;
    		break;
    	case NUM_ARGS_WITH_FLAG:
    		if (runtimeContext.getIntegerArgument( FLAG_ARG_POS )!=0)
    			enableAutoFlush = true;
    		break;
    	default:
    		wrongParameterCount();
    		return;
    	}
    	
    	OutputService outputService = getRuntimeServices().getOutputService();
    	outputService.setImplicitFlushing( enableAutoFlush, false);
    }
    
    @XAPICool
    @XAPIFunction("ob_get_status")
    @XAPIArguments( 
    				ArgumentNames = { "full_status" },
    				MandatoryArguments = 0 ,
    				MaximumArguments = 1 ,
    				StrictChecking = XAPIStrictChecking.NONE ,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue )
    public void ob_get_status( RuntimeContext runtimeContext )
    {
       	final InvocationService invocationService = getRuntimeServices().getInvocationService();	       	
		// Parsing failure returns without setting a return value; the optional boolean is parsed
		// but the output below does not depend on it.
		final Object[] args = invocationService.parseArguments( runtimeContext, runtimeContext.countArguments(),"|b", false );
		if (args == null)
		{
			return;
		}
        	
     	final OutputService outputService = getRuntimeServices().getOutputService();
     	final OutputBufferInformation[] bufferInfoList = outputService.getUserBufferInformation();
    	final VariableService variableService = getRuntimeServices().getVariableService();
    	XAPIArray bufferList = variableService.createArray();	    	

    	// Build the list of buffers and add them to the array that we will return
    	
		for (OutputBufferInformation bufferInfo:bufferInfoList)
		{
			// One entry per buffer, in stack order, with chunk size, a fixed type of 1, the
			// service status, the callback name and a del flag.
			XAPIArray bufferListEntry = variableService.createArray();
			
			bufferListEntry.put( "chunk_size", Long.valueOf(bufferInfo.getChunkSize()));
			bufferListEntry.put( "type", Integer.valueOf(1));
			bufferListEntry.put( "status", Integer.valueOf(bufferInfo.getStatus()));
			bufferListEntry.put( "name", bufferInfo.getCallbackName());
			// del is the inverse of the permanent flag, so it is true exactly when ob_clean and
			// the ob_end_* functions would accept this buffer at the top.
			bufferListEntry.put( "del", Boolean.valueOf(!bufferInfo.isPermanent()));

			bufferList.putAtTail( bufferListEntry );
		}
		
		runtimeContext.setReturnValue( bufferList );	   	
    }
	
}
