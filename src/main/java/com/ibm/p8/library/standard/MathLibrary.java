package com.ibm.p8.library.standard;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

/**
 * Provides the entry points for the Math library functions.
 *
 */
@XAPIExtension("math")
public final class MathLibrary {


  /**
   * Only static entry points are used, so no instances are created.
   */
  private MathLibrary(){
  }



	/**
	 * This function implements the 'abs' PHP function.
	 * @param runtimeContext	RuntimeContext to use.
	 */
	@XAPIFunction("jabs")
	@XAPICool
	public static void abs(RuntimeContext runtimeContext){
		int NUMBER_ARG = 0;
		if(runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
		}

		// Get argument

		Object argument = runtimeContext.getArgCoaxNumber2(NUMBER_ARG, true);
		if(argument instanceof Double){
			runtimeContext.setReturnValue(Math.abs((Double) argument));
		}else if(argument instanceof Long){
			long value = (Long) argument;
			// Math.abs(Long.MIN_VALUE) overflows and stays negative, so this value is returned as
			// a double instead: 9.223372036854775808E18.
			if(value == Long.MIN_VALUE){
				runtimeContext.setReturnValue(Math.abs((double)value));
			}else{
				runtimeContext.setReturnValue(Math.abs(value));
			}
		}else{
			// Only Double and Long results are handled; anything else reports a conversion error
			// naming its class.
			RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
			String className = argument.getClass().getName();
			runtimeServices.raiseError(XAPIErrorType.Error, null, "Engine.TypeConversionError", new Object[] {className});
		}
	}



	/**
	 * This function implements the 'ceil' PHP function.
	 * @param runtimeContext	RuntimeContext to use.
	 */
	@XAPIFunction("jceil")
	@XAPICool
	public static void ceil(RuntimeContext runtimeContext){
		int VALUE_ARG = 0;
		if(runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
		}

		// Get argument
		double value = runtimeContext.getDoubleArgument(VALUE_ARG);

		// Calculate and set return value
		runtimeContext.setReturnValue(Math.ceil(value));

	}


	/**
	 * This function implements the 'floor' PHP function.
	 * @param runtimeContext	RuntimeContext to use.
	 */
	@XAPIFunction("jfloor")
	@XAPICool
	public static void floor(RuntimeContext runtimeContext){
		int VALUE_ARG = 0;
		if(runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
		}

		// Get argument
		double value = runtimeContext.getDoubleArgument(VALUE_ARG);

		// Calculate and set return value
		runtimeContext.setReturnValue(Math.floor(value));

	}


	/**
	 * This function implements the 'round' PHP function.
	 * @param runtimeContext	RuntimeContext to use.
	 */
	@XAPIFunction("jround")
	@XAPICool
	public  static void round(RuntimeContext runtimeContext){
		int VALUE_ARG = 0;
		int PRECISION_ARG = 1;

		if(runtimeContext.countArguments() < 1 || runtimeContext.countArguments() > 2) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
		}


		double value = runtimeContext.getDoubleArgument(VALUE_ARG);

		if(runtimeContext.countArguments() > 1) {
			// Calculate and set return value in the case with two arguments
			int precision = runtimeContext.getIntegerArgument(PRECISION_ARG);
			// Scale, round, then unscale. For example, 3.14159 with precision 2 gives 314.159,
			// then 314, then 3.14. Precision -1 turns 1234 into 123.4, then 123, then 1230.
			double mult = Math.pow(10, precision);

			value *= mult;
			// Math.round breaks ties toward positive infinity, so it is given the magnitude and
			// ties go away from zero: -2.5 becomes -3. Past the long range, where Math.round would
			// clamp, doubles are already whole and are kept.
			value = (Math.abs(value) >= Long.MAX_VALUE ? value : value < 0.0 ? -Math.round(-value) : Math.round(value));  // round to nearest integer
			value /= mult;
			// If 10^precision underflows to 0 (for example precision -400), the division is 0/0
			// and gives NaN, so the result is 0.
			if(Double.isNaN(value)){
				value = 0;
			}

		}else{

			// Calculate and set return value in the case with one argument
			value = (Math.abs(value) >= Long.MAX_VALUE ? value : value < 0.0 ? -Math.round(-value) : Math.round(value));  // round to nearest integer
		}
		runtimeContext.setReturnValue(value);

	}



}
