/*
 * Provides the bcmath arbitrary-precision functions (add, subtract, multiply, divide, modulus,
 * power, modular power, square root, compare, and setting the default scale) as a runtime
 * extension. Each function reads its operands as strings from the RuntimeContext, parses them into
 * BigDecimal, and computes the value. It truncates the result toward zero to a scale and hands it
 * back through setReturnValue. The instance field scale is the shared default. It is written by
 * the bcmath.scale configuration handler registered in initExtension and by bcscale, and it is
 * read at the start of every call. An optional per-call scale argument overrides it for that call
 * only, and negative scales are clamped to zero when used.
 */
package com.ibm.p8.library.bcmath;

import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIString;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

@XAPIExtension("bcmath")
public final class BcmathLibrary extends ExtensionBaseImpl
{
	/**
	 * Default count of fraction digits for calls without an explicit scale. The configuration path
	 * can store a negative value here, so every reader clamps it to zero rather than relying on
	 * this field being non-negative.
	 */
	private int scale = 0;
	
	/**
	 * A single static handler serves every instance; it finds the instance to update through the
	 * userData passed at registration.
	 */
	private static ConfigurationUpdateHandler propertyUpdater = new ConfigurationUpdateHandler()
	{
		public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage)
		{
			// Updates whose userData is not one of these libraries are ignored but still reported
			// as accepted by returning true.
			if (!(userData instanceof BcmathLibrary))
			{
				return true;
			}
			
			BcmathLibrary my = (BcmathLibrary)userData;
			
			// Only bcmath.scale changes state; any other property name is accepted without effect.
			if (propertyName.equals("bcmath.scale")) {
				// The value is read back from the configuration service as an integer rather than
				// parsed from propertyValue, and it is stored unclamped.
				my.scale = cs.getIntegerProperty(null, propertyName);
			}
			
			return true;
		}
	};
	
	public void initExtension(RuntimeServices runtimeServices)
	{
		super.initExtension(runtimeServices);
		
		XAPIExtension extensionAnnotation = getClass().getAnnotation(XAPIExtension.class);
		// The id is looked up from the annotation's value, so the property registered below and
		// the properties printed by extensionInformation belong to the same extension.
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		
		ConfigurationService cs = getRuntimeServices().getConfigurationService();
		assert cs != null;
		// Registers bcmath.scale with a default of 0 and passes this instance as userData, which
		// is what the handler's instanceof check expects.
		cs.registerIntegerProperty(null, "bcmath.scale", 0, extensionId, ConfigurationAccess.ALL, propertyUpdater, null, this);
	}
	
	/**
	 * Builds the information page: a one-row table marking support as enabled, followed by the
	 * configuration properties registered under this extension's id.
	 */
	public StringBuffer extensionInformation(RuntimeServices runtimeServices)
	{
		StringBuffer buffer = new StringBuffer();
		
		XAPIExtension extensionAnnotation = getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		
		InfoUtils.php_info_print_table_start(runtimeServices, buffer);
		InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[]{"BCMath Support", "enabled"} ,true);
		InfoUtils.php_info_print_table_end(runtimeServices, buffer);
		
		InfoUtils.php_info_print_configuration_properties(runtimeServices, buffer, extensionId);
		
		return buffer;
	}
	
	@XAPICool
	@XAPIFunction("bcadd")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcadd(RuntimeContext runtimeContext)
	{
		// Clamps the default, so a configured scale of -3 behaves as 0.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		// Two arguments use the default scale and three use the explicit one. Any other count, or
		// a getter returning null, reports wrongParameterCount and returns without setting a
		// value.
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 // The explicit scale replaces localScale for this call only; the field scale
					 // is left unchanged.
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		// BigDecimal(String) throws NumberFormatException for text that is not a plain decimal
		// number.
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		BigDecimal result = arbPrecLeftOp.add(arbPrecRightOp);
		// RoundingMode.DOWN truncates toward zero and also pads. For example, 1.239 + 0 at scale 2
		// gives 1.23, -1.239 + 0 gives -1.23, and 1 + 2 at scale 3 gives 3.000.
		result = result.setScale(localScale, RoundingMode.DOWN);
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcsub")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcsub(RuntimeContext runtimeContext)
	{	
		// Same argument handling as bcadd: the clamped default scale, optionally replaced by a
		// third argument.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		BigDecimal result = arbPrecLeftOp.subtract(arbPrecRightOp);
		// For example, 5 - 0.005 is 4.995, which truncates to 4.99 at scale 2.
		result = result.setScale(localScale, RoundingMode.DOWN);
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcmul")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcmul(RuntimeContext runtimeContext)
	{
		// Same argument handling as bcadd.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		BigDecimal result = arbPrecLeftOp.multiply(arbPrecRightOp);
		// The exact product carries the sum of the operand scales. For example, 1.25 * 1.25 =
		// 1.5625, which truncates to 1.56 at scale 2.
		result = result.setScale(localScale, RoundingMode.DOWN);
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcdiv")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcdiv(RuntimeContext runtimeContext)
	{
		// Same argument handling as bcadd.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		// compareTo is used rather than equals, so zeros written with any scale, such as 0.00, are
		// caught too. The exception leaves no return value set.
		if (arbPrecRightOp.compareTo(BigDecimal.ZERO) == 0)
		{
			throw new DocRefException("Math.DivByZero");
		}
		// The division is truncated directly at the target scale, so no exact quotient is needed.
		// For example, 1 / 3 at scale 4 gives 0.3333, and -2 / 3 at scale 2 gives -0.66.
		BigDecimal result = arbPrecLeftOp.divide(arbPrecRightOp, localScale, RoundingMode.DOWN);
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcmod")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand"}, MandatoryArguments=0, MaximumArguments=2, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcmod(RuntimeContext runtimeContext)
	{		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1;
		XAPIString leftOperand = null, rightOperand = null;
		
		// Only exactly two non-null string arguments are computed; every other case reports
		// wrongParameterCount.
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
						BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
						BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
						
						if (arbPrecRightOp.compareTo(BigDecimal.ZERO) == 0)
						{
							throw new DocRefException("Math.DivByZero");
						}
						
						// BigDecimal.remainder truncates, so the sign follows the dividend (-7 mod
						// 3 gives -1), and no scale is applied (7.5 mod 2 gives 1.5).
						BigDecimal result = arbPrecLeftOp.remainder(arbPrecRightOp);
						
						runtimeContext.setReturnValue(result);
				     }
				     else
				     {
						wrongParameterCount();
						return;
				     }
					 break;
					 
			default: wrongParameterCount();
					 break;
		}
	}
	
	@XAPICool
	@XAPIFunction("bcpowmod")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "mod", "scale"}, MandatoryArguments=3, MaximumArguments=4, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcpowmod(RuntimeContext runtimeContext)
	{
		// The default scale applies unless a fourth argument is supplied.
		int localScale = (scale < 0 ? 0 : scale);
		
		// A null result means the arguments could not be parsed, and the function returns without
		// setting a value.
		Object args[] = getRuntimeServices().getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "sss|l", false);
		if (args == null)
			return;
		
		BigDecimal base = new BigDecimal(((XAPIString)args[0]).getString());
		BigDecimal exponent = new BigDecimal(((XAPIString)args[1]).getString());
		BigDecimal mod = new BigDecimal(((XAPIString)args[2]).getString());
		
		// A '.' in any operand only raises a warning. The computation then continues using the
		// integer parts, because toBigInteger drops the fraction, so a base of 3.7 is used as 3.
		if (base.toString().indexOf('.') != -1)
		{
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "BCMath.BaseNonZeroScale", null);
		}
		if (exponent.toString().indexOf('.') != -1)
		{
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "BCMath.ExpNonZeroScale", null);
		}
		if (mod.toString().indexOf('.') != -1)
		{
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "BCMath.ModNonZeroScale", null);
		}
		// When a fourth element is present it is taken as the scale, with negatives clamped to 0.
		if (args.length > 3)
		{
			localScale = ((Integer)args[3] < 0 ? 0 : (Integer)args[3]);
		}
		
		// A negative exponent or a zero modulus returns without setting any value.
		if (exponent.compareTo(BigDecimal.ZERO) == -1 || mod.toBigInteger().signum() == 0)
		{
			return;
		}
		
		// modPow needs a positive modulus (BigInteger throws ArithmeticException otherwise), so the
		// modulus is taken without its sign, as the truncating remainder ignores it. The result is
		// in [0, |mod|).
		BigInteger modulus = mod.toBigInteger().abs();
		BigInteger result = base.toBigInteger().modPow(exponent.toBigInteger(), modulus);
		
		boolean isBaseNegative = (base.compareTo(BigDecimal.ZERO) == -1);
		// Parity of the integer part of the exponent decides whether a negative base gives a
		// negative power.
		boolean isExponentOdd = exponent.toBigInteger().mod(new BigInteger("2")).compareTo(BigInteger.ONE) == 0;
		
		// Moves a nonzero result to the sign of base^exp. For -3^3 mod 5, modPow gives 3 and
		// subtracting 5 gives -2, the truncating remainder of -27 by 5.
		if (isBaseNegative && isExponentOdd && result.signum() != 0)
		{
			result = result.subtract(modulus);
		}
		
		// A nonzero scale turns the integer result into a padded decimal, so 4 at scale 2 is
		// returned as 4.00. At scale 0 the BigInteger is returned as is.
		if (localScale != 0)
		{
			BigDecimal scaledResult = new BigDecimal(result);
			scaledResult = scaledResult.setScale(localScale, RoundingMode.DOWN);
			
			runtimeContext.setReturnValue(scaledResult);
			return;
		}
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcpow")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcpow(RuntimeContext runtimeContext)
	{
		// Same argument handling as bcadd.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		final int UPPER_EXPONENT = Integer.MAX_VALUE;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		// A '.' in either operand only warns; processing continues below.
		if (leftOperand.toString().indexOf('.') != -1)
		{
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "BCMath.BaseNonZeroScale", null);
		}
		if (rightOperand.toString().indexOf('.') != -1)
		{
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "BCMath.ExpNonZeroScale", null);
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		// A negative exponent returns 0 without raising an error.
		if (arbPrecRightOp.compareTo(BigDecimal.ZERO) == -1)
		{
			runtimeContext.setReturnValue(0);
		}
		else if (arbPrecRightOp.compareTo(new BigDecimal(UPPER_EXPONENT)) == 1)
		{
			runtimeContext.setReturnValue(1);
			throw new DocRefException("BCMath.ExpTooLarge");
		}
		else
		{
			// The base is truncated to the scale before the power is taken, so at scale 1 a base
			// of 1.55 becomes 1.5. The exponent's fraction is dropped by intValue, so 2.9 is used
			// as 2.
			arbPrecLeftOp = arbPrecLeftOp.setScale(localScale, RoundingMode.DOWN);
			arbPrecRightOp = arbPrecRightOp.setScale(localScale, RoundingMode.DOWN);
			
			BigDecimal result = arbPrecLeftOp.pow(arbPrecRightOp.intValue());
			// pow multiplies the base's scale by the exponent, so 1.5 squared is 2.25, which
			// truncates back to 2.2 at scale 1.
			result = result.setScale(localScale, RoundingMode.DOWN);
			
			runtimeContext.setReturnValue(result);
		}
	}
	
	@XAPICool
	@XAPIFunction("bcsqrt")
	@XAPIArguments(ArgumentNames={"operand", "scale"}, MandatoryArguments=1, MaximumArguments=2, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcsqrt(RuntimeContext runtimeContext)
	{
		// Default scale, replaced by the optional second argument; any other argument count
		// reports wrongParameterCount.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, SCALE = 1;
		XAPIString leftOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 1 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 if ( (leftOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		
		// Negative operands throw. A zero operand returns BigDecimal.ZERO at once, without
		// applying the scale, so the Newton loop never divides by a zero guess.
		if (arbPrecLeftOp.compareTo(BigDecimal.ZERO) == -1)
		{
			throw new DocRefException("Math.SquareRootOfNegative");
		}
		else if (arbPrecLeftOp.compareTo(BigDecimal.ZERO) == 0)
		{
			runtimeContext.setReturnValue(BigDecimal.ZERO);
			return;
		}
		
		BigDecimal result = newtonsSqrt(arbPrecLeftOp, localScale);
		runtimeContext.setReturnValue(result);
	}
	
	/**
	 * Newton's iteration guess = (operand / guess + guess) / 2, with both divisions truncated to
	 * scale. Every guess is therefore a multiple of one unit in the last place, which makes the
	 * stopping test below exact.
	 */
	private BigDecimal newtonsSqrt(BigDecimal operand, int scale)
	{           
		final int MAX_ITERATIONS = 50;
		
		BigDecimal ZERO = new BigDecimal("0");
		BigDecimal ONE = new BigDecimal("1");
		BigDecimal TWO = new BigDecimal("2");
		
		// Worked run for 2 at scale 2: the guesses go 1, 1.50, 1.41, 1.41. The guess stops
		// falling, so 1.41 is returned.
		BigDecimal initialGuess = initialApprox(operand);
		BigDecimal lastGuess = ZERO;
		// The guess is rebuilt from the string form of the starting value, giving a separate
		// BigDecimal with the same value and scale.
		BigDecimal guess = new BigDecimal(initialGuess.toString());
		int currentIterationCount = 0;
			
		boolean keepIterating = true;
		while (keepIterating)
		{
			// lastGuess keeps the previous step so the loop can return it once the guesses stop
			// falling.
			lastGuess = guess;
			guess = operand.divide(guess, scale, BigDecimal.ROUND_DOWN);
			guess = guess.add(lastGuess);
			guess = guess.divide(TWO,scale, BigDecimal.ROUND_DOWN);
			
			// MAX_ITERATIONS bounds the loop. A zero guess means the root is below the scale's
			// last digit. After the first step the truncated guesses never fall below the
			// truncated root, so once a guess stops falling the last guess is the root.
			if (++currentIterationCount >= MAX_ITERATIONS || guess.signum() == 0)
			{
				keepIterating = false;
			}
			else if (currentIterationCount > 1 && guess.compareTo(lastGuess) >= 0)
			{
				guess = lastGuess;
				keepIterating = false;
			}
		}
		
		return guess;
	}
	
	// Starting guess for the square root: a power of ten with about half as many digits as the integer part.
	private BigDecimal initialApprox(BigDecimal op)
	{
		// Precision minus scale counts the digits left of the point. For example, 12345 gives 5 -
		// 0 = 5, 1.5 gives 2 - 1 = 1, and 0.25 gives 2 - 2 = 0.
		int length = op.precision() - op.scale();
		
		// 12345 has 5 digits, giving 2 and a guess of 100. 1234 has 4 digits, becoming 3 and then
		// 1, giving 10. Operands below 1 count their leading fraction zeros as negative digits:
		// 0.25 gives 0 and starts at 1, 0.00001 gives -4, becoming -5 and then -2, giving 0.01.
		if (length % 2 == 0)
		{
			length--;
		}
		length = length / 2;
		
		// A negative length moves the point left, so -2 gives 0.01.
		return BigDecimal.ONE.movePointRight(length);
	}
		
	@XAPICool
	@XAPIFunction("bccomp")
	@XAPIArguments(ArgumentNames={"leftOperand", "rightOperand", "scale"}, MandatoryArguments=2, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bccomp(RuntimeContext runtimeContext)
	{
		// Same argument handling as bcadd.
		int localScale = (scale < 0 ? 0 : scale);
		
		final int LEFT_OPERAND = 0, RIGHT_OPERAND = 1, SCALE = 2;
		XAPIString leftOperand = null, rightOperand = null;
		Integer scaleParam = null;
		
		switch (runtimeContext.countArguments())
		{
			case 2 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 if ( (leftOperand != null) && (rightOperand != null) )
				     {
					 // do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
					 
			case 3 : leftOperand = runtimeContext.getStringArgument(LEFT_OPERAND);
					 rightOperand = runtimeContext.getStringArgument(RIGHT_OPERAND);
					 scaleParam = (Integer) runtimeContext.getIntegerArgument(SCALE);
					 if ( (leftOperand != null) && (rightOperand != null) && (scaleParam != null))
				     {
				        localScale = (scaleParam < 0 ? 0 : (int)scaleParam);
					    
						// do nothing -- continue processing
				     }
				     else
				     {
					wrongParameterCount();
					return;
				     }
					 break;
			default: wrongParameterCount();
					 return;
		}
		
		BigDecimal arbPrecLeftOp = new BigDecimal(leftOperand.getString());
		BigDecimal arbPrecRightOp = new BigDecimal(rightOperand.getString());
		
		// Both operands are truncated before comparing. For example, 1.234 and 1.239 at scale 2
		// both become 1.23 and compare as 0, while at scale 3 they compare as -1.
		BigDecimal scaledArbPrecLeftOp = arbPrecLeftOp.setScale(localScale, RoundingMode.DOWN);
		BigDecimal scaledArbPrecRightOp = arbPrecRightOp.setScale(localScale, RoundingMode.DOWN);
		
		// BigDecimal.compareTo ignores scale and yields -1, 0 or 1, which is returned as is.
		int result = scaledArbPrecLeftOp.compareTo(scaledArbPrecRightOp);
		
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("bcscale")
	@XAPIArguments(ArgumentNames={"scale"}, MandatoryArguments=0, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void bcscale(RuntimeContext runtimeContext)
	{
		Integer newScale = null;
		
		// Exactly one argument is required; zero or two report wrongArgumentCount and leave the
		// scale unchanged.
		if (runtimeContext.countArguments() != 1)
		{
			wrongArgumentCount();
			return;
		}
		
		newScale = runtimeContext.getIntegerArgument(0);
		if (newScale == null)
		{
			wrongArgumentCount();
			return;
		}
		
		// A negative request is stored as 0. The new default persists on this instance for later
		// calls until another bcscale call or a bcmath.scale configuration update replaces it.
		scale = (newScale < 0 ? 0 : (int)newScale);
		
		runtimeContext.setReturnValue(true);
	}
}
