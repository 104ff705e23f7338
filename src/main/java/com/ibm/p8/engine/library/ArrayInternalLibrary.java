/*
 * Implements the script-level array functions, each bound by XAPIFunction and driven through a
 * RuntimeContextStack. Every entry point counts and parses its stack arguments, returns early when
 * parsing yields null, and raises warnings through raiseDocRefError for arguments of the wrong
 * type. It then hands the work to ArrayFacade, PHPArray iterators, Operators or PHPCallback, and
 * places one value with setStackReturnValue. Shared private helpers serve whole families:
 * arrayMergeRecursiveWrapper for the merges, phpSearchArray for in_array and array_search,
 * phpArraySubset for every diff and intersect variant, array_walker and php_array_walk for the
 * walks, and mapSortFlags for turning script flags into internal sort bits. initExtension
 * registers the COUNT_, CASE_ and SORT_ constants that these functions compare against, and the
 * class keeps no mutable state of its own.
 */
package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayWriteIterator;
import com.ibm.p8.engine.core.array.FindType;
import com.ibm.p8.engine.core.array.SortComparator;
import com.ibm.p8.engine.core.array.SortFlags;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.SetFunction;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStackImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Function set for arrays. Also contains the definitions for the constants.
 *
 */
@XAPIExtension("array-internal")
public final class ArrayInternalLibrary
{
	/**
	 * Mode values for count. count treats only a mode exactly equal to COUNT_RECURSIVE as
	 * recursive, so COUNT_NORMAL, an omitted mode and any other integer all give a flat count.
	 */
	public static final int COUNT_NORMAL     = 0;
	public static final int COUNT_RECURSIVE  = 1;

	/**
	 * Case selectors for array_change_key_case. That function reads the argument with getBoolean,
	 * so CASE_LOWER (0) gives lower case and CASE_UPPER (1), or any other non-zero integer, gives
	 * upper case.
	 */
	public static final int CASE_LOWER       = 0;
	public static final int CASE_UPPER       = 1;

	/**
	 * The class has only static members, and the private constructor keeps other code from
	 * creating instances.
	 */
	private ArrayInternalLibrary() {};

	/**
	 * Writes each constant into the Constant scope of the variable service, so that scripts use
	 * the same integers that count, array_change_key_case, the sort functions and array_multisort
	 * compare against.
	 */
	public static void initExtension(RuntimeServices runtimeServices)
	{
		VariableService variables = runtimeServices.getVariableService();
		// All the constants below go into this one ScriptVariables object. Each set call passes
		// the value boxed as an Integer and 0 as its third argument.
		ScriptVariables constantValues = variables.getVariables(
				VariableScope.Constant);
		// The SORT_* values are the SortFlags constants that array_multisort and mapSortFlags
		// test.
		constantValues.set("COUNT_NORMAL", Integer.valueOf(COUNT_NORMAL), 0);
		constantValues.set("CASE_LOWER", Integer.valueOf(CASE_LOWER), 0);
		constantValues.set("CASE_UPPER", Integer.valueOf(CASE_UPPER), 0);
		constantValues.set("COUNT_RECURSIVE", Integer.valueOf(COUNT_RECURSIVE), 0);
		constantValues.set("SORT_REGULAR", Integer.valueOf(SortFlags.SORT_REGULAR), 0);
		constantValues.set("SORT_NUMERIC", Integer.valueOf(SortFlags.SORT_NUMERIC), 0);
		constantValues.set("SORT_STRING", Integer.valueOf(SortFlags.SORT_STRING), 0);
		constantValues.set("SORT_LOCALE_STRING", Integer.valueOf(SortFlags.SORT_LOCALE_STRING), 0);
		constantValues.set("SORT_NAT_CASE_SENSITIVE", Integer.valueOf(SortFlags.SORT_NAT_CASE_SENSITIVE), 0);
		constantValues.set("SORT_NAT_CASE_INSENSITIVE", Integer.valueOf(SortFlags.SORT_NAT_CASE_INSENSITIVE), 0);
		constantValues.set("SORT_ASC", Integer.valueOf(SortFlags.SORT_ASC), 0);
		constantValues.set("SORT_DESC", Integer.valueOf(SortFlags.SORT_DESC), 0);
	}

	/**
	 * Reads the element at the array's current position through ArrayFacade.current without moving
	 * it. The 'H' spec together with PreferByReference lets the caller's own variable be passed
	 * where possible. XAPIAliases also registers this method as current.
	 */
	@XAPICool
	@XAPIFunction("pos")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = {XAPIPassSemantics.PreferByReference})
	@XAPIAliases("current")
	public static void pos(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		// A null from parseStackArguments means the arguments did not fit the spec. The functions
		// in this class then return at once without touching any array, mostly with NULL.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Get the value referenced to by the current key.
		PHPValue result = ArrayFacade.current(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Returns the key at the array's current position, boxed as a script value by
	 * ArrayFacade.boxedKey. Like pos, it only reads and leaves the position where it was.
	 */
	@XAPICool
	@XAPIFunction("key")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.PreferByReference)
	public static void key(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Get the current key.
		PHPValue result = ArrayFacade.boxedKey(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Moves the position with ArrayFacade.reset and then returns whatever ArrayFacade.current
	 * reports at the new position. next, prev and end follow the same two steps and differ only in
	 * the call that moves the position.
	 */
	@XAPICool
	@XAPIFunction("reset")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void reset(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Call into ArrayFacade to do the work
		ArrayFacade.reset(runtime.getInterpreter(), array);

		// Get the value referenced to by the current key.
		PHPValue result = ArrayFacade.current(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Advances the position with ArrayFacade.next and then returns the element now current, in the
	 * same two steps as reset.
	 */
	@XAPICool
	@XAPIFunction("next")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void next(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Call into ArrayFacade to do the work
		ArrayFacade.next(runtime.getInterpreter(), array);

		// Get the value referenced to by the current key.
		PHPValue result = ArrayFacade.current(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Steps the position back with ArrayFacade.prev and then returns the element now current, in
	 * the same two steps as reset and next.
	 */
	@XAPICool
	@XAPIFunction("prev")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void prev(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Call into ArrayFacade to do the work
		ArrayFacade.prev(runtime.getInterpreter(), array);

		// Get the value referenced to by the current key.
		PHPValue result = ArrayFacade.current(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Moves the position with ArrayFacade.end and then returns the element there. Its annotation
	 * gives only PassSemantics and no DefaultPassSemantics, unlike reset, next and prev.
	 */
	@XAPICool
	@XAPIFunction("end")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void end(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "H", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Call into ArrayFacade to do the work
		ArrayFacade.end(runtime.getInterpreter(), array);

		// Get the value referenced to by the current key.
		PHPValue result = ArrayFacade.current(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Uses the 'z' spec, so a value of any type parses. Values that are neither arrays nor objects
	 * are then turned away with a warning and NULL, so only arrays and objects reach
	 * ArrayFacade.each.
	 */
	@XAPICool
	@XAPIFunction("each")
	@XAPIArguments(
		ArgumentNames = "arr",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics= XAPIPassSemantics.ByReference)
	public static void each(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		// Unpack the arguments
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "z", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// Arg may not be an array or object
		if (!isArrayOrObject(array))
		{
			// This raises an error and returns NULL
			runtime.getInterpreter().raiseExecError(
					ErrorType.E_WARNING,
					null,
					"Array.NotArrayOrObjectEach",
					null);

			PHPValue result = PHPNull.NULL;

			runtime.setStackReturnValue(result);
			return;
		}

		// Call into ArrayFacade to do all the work
		PHPValue result = ArrayFacade.each(runtime.getInterpreter(), array);

		// Place the result on the stack.
		runtime.setStackReturnValue(result);
	}

	/**
	 * Counts through ArrayFacade.count. A second argument only matters when it equals
	 * COUNT_RECURSIVE. The alias sizeof maps to the same method.
	 */
	@XAPICool
	@XAPIAliases("sizeof")
	@XAPIFunction("count")
	@XAPIArguments(
		ArgumentNames = {"var","mode"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void count(RuntimeContextStack runtime)
	{
		final int VALUE_ARGUMENT = 0;
		final int MODE_ARGUMENT = 1;

		// argumentCount is kept from before parsing, so the check below can tell whether a mode
		// was actually passed instead of relying on the length of the parsed array.
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "Z|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		boolean recursive = false;
		// For example, count($a, 1) counts recursively, while count($a, 2) and count($a) do not,
		// because only the value 1 sets recursive.
		if(argumentCount > 1)
		{
			recursive = (arguments[MODE_ARGUMENT].getInt() == COUNT_RECURSIVE);
		}

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue value = arguments[VALUE_ARGUMENT];
		PHPValue result = ArrayFacade.count(interpreter, value, recursive);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Appends every argument after the first to the array passed by reference. A first argument
	 * that is not an array gives a warning and false.
	 */
	@XAPICool
	@XAPIFunction("array_push")
	@XAPIArguments(
			ArgumentNames = {"stack", "var", "..."},
			MandatoryArguments = 2,
			MaximumArguments = 3,
			StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = XAPIPassSemantics.ByReference,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_push(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a+", false);

		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;

			runtime.setStackReturnValue(result);
			return;
		}

		// Takes the writable stack argument instead of the parsed copy, so that the appended
		// values land in the caller's own array.
		PHPValue array = runtime.getWritableStackArgument(ARRAY_ARGUMENT);

		if (array.getType() != PHPValue.Types.PHPTYPE_ARRAY)
		{
			runtime.getInterpreter().raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null,
					"Array.FirstArgArray",
					null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}

		// Collects the values in argument order. For example, array_push($a, x, y) has
		// argumentCount 3, so values = {x, y} with length 3 - 1 = 2.
		PHPValue values[] = new PHPValue[argumentCount - 1];
		for (int index = 1; index < argumentCount; index++)
		{
			values[index - 1] = runtime.getStackArgument(index);
		}

		// The result of putAtTail is returned to the script unchanged. This function does not
		// compute a count itself.
		PHPValue result = ArrayFacade.putAtTail(array, values, false);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Removes the last element through ArrayFacade.removeTail and returns it, with the array
	 * passed by reference.
	 */
	@XAPICool
	@XAPIFunction("array_pop")
	@XAPIArguments(
			ArgumentNames = "stack",
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = XAPIPassSemantics.ByReference)
	public static void array_pop(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "a", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		PHPValue result = ArrayFacade.removeTail(runtime.getInterpreter(), array);
		// Resets the position after the removal, so after a pop the position is back at the start
		// rather than pointing at the removed slot.
		ArrayFacade.reset(runtime.getInterpreter(), array);

		// The clone is made only when the script uses the return value. The popped value is then
		// detached from any reference it still has, and when the result is discarded the copy is
		// skipped.
		if (!((RuntimeContextStackImpl)runtime).isReturnValueRedundant())
		{
			result = result.cloneIfReferenced();
		}
		runtime.setStackReturnValue(result);
	}

	/**
	 * Removes the first element through ArrayFacade.removeHead and then resets the position, in
	 * the same way array_pop works on the tail.
	 */
	@XAPICool
	@XAPIFunction("array_shift")
	@XAPIArguments(
			ArgumentNames = "stack",
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = XAPIPassSemantics.ByReference)
	public static void array_shift(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "a", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		PHPValue result = ArrayFacade.removeHead(runtime.getInterpreter(), array);
		ArrayFacade.reset(runtime.getInterpreter(), array);

		// When the result is used, deref is applied instead of the cloneIfReferenced that
		// array_pop uses, so the script gets the value behind any reference.
		if (!((RuntimeContextStackImpl)runtime).isReturnValueRedundant())
		{
			result = result.deref();
		}
		runtime.setStackReturnValue(result);
	}

	/**
	 * Prepends one or more values to the array passed by reference and returns the new element
	 * count. It refuses a non-array with a warning and false.
	 */
	@XAPICool
	@XAPIFunction("array_unshift")
	@XAPIArguments(
			ArgumentNames = {"stack", "var", "..."},
			MandatoryArguments = 2,
			MaximumArguments = 3,
			StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = XAPIPassSemantics.ByReference,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_unshift(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int MINIMUM_ARGUMENTS = 2;

		int argumentCount = runtime.countStackArguments();
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a+", false);
		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		// As in array_push, the writable form of the first argument is what gets changed, so the
		// caller's array receives the new head values.
		PHPValue array = runtime.getWritableStackArgument(ARRAY_ARGUMENT);
		if (array.getType() != PHPValue.Types.PHPTYPE_ARRAY)
		{
			interpreter.raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null, "Array.TheFirstArgArray", null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}

		// With exactly one value to prepend, the single-value form of putAtHead is used and no
		// temporary array is built.
		if (argumentCount == MINIMUM_ARGUMENTS)
		{
			PHPValue value = runtime.getStackArgument(1);
			ArrayFacade.putAtHead(array, value, false);

			PHPValue result = ArrayFacade.count(runtime.getInterpreter(), array, false);
			runtime.setStackReturnValue(result);
			return;
		}

		// For three or more arguments the array has argumentCount - 1 slots. For example, with
		// argumentCount 4 and MINIMUM_ARGUMENTS 2, stack indices 1..3 fill positions 0..2, so the
		// values are prepended in one call and keep their argument order.
		PHPValue values[] = new PHPValue[argumentCount - MINIMUM_ARGUMENTS + 1];
		for (int index = 1; index < argumentCount; index++)
		{
			values[index - MINIMUM_ARGUMENTS + 1] = runtime.getStackArgument(index);
		}

		ArrayFacade.putAtHead(array, values, false);

		// Both branches return the element count after the insert rather than the array itself.
		PHPValue result = ArrayFacade.count(interpreter, array, false);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Returns what ArrayFacade.changeKeyCase builds from the input and the case flag. The input is
	 * passed by value, so the caller's array is not the one handed in.
	 */
	@XAPICool
	@XAPIFunction("array_change_key_case")
	@XAPIArguments(
			ArgumentNames = {"input","case"},
			MandatoryArguments = 1,
			MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public static void array_change_key_case(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int TOUPPER_ARGUMENT = 1;

		int argsPassed = runtime.countStackArguments();
		boolean toUpper = false;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "a|l", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];

		// toUpper stays false when no case argument is given. When one is given, it is read with
		// getBoolean, so 0 means lower and any non-zero integer means upper.
		if(argsPassed > 1)
		{
			toUpper = args[TOUPPER_ARGUMENT].getBoolean();
		}

		PHPValue result = ArrayFacade.changeKeyCase(runtime.getInterpreter(), array, toUpper);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Looks up a key with ArrayFacade.keyExists after checking the key's type. The alias
	 * key_exists maps here, and the array is accepted with the 'H' spec.
	 */
	@XAPICool
	@XAPIFunction("array_key_exists")
	@XAPIAliases("key_exists")
	@XAPIArguments(
		ArgumentNames = {"key","search"},
		MandatoryArguments=2,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_key_exists(RuntimeContextStack runtime)
	{
		final int KEY_ARGUMENT = 0;
		final int ARRAY_ARGUMENT = 1;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "zH", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue key = args[KEY_ARGUMENT];
		PHPValue.Types keyType = key.getType();

		PHPValue array = args[ARRAY_ARGUMENT];
		PHPValue result;

		// Only integer, null and string keys are accepted. A float, boolean, array or object key
		// gives a warning and false without the array being consulted.
		if ((keyType != PHPValue.Types.PHPTYPE_INT) &&
		      (keyType != PHPValue.Types.PHPTYPE_NULL) &&
		      (keyType != PHPValue.Types.PHPTYPE_STRING))
		{
			runtime.getInterpreter().raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null,
					"Array.FirstArgNotStringOrInteger",
					null);
			result = PHPBoolean.createBool(false);
		}
		else
		{
			result = ArrayFacade.keyExists(runtime.getInterpreter(), key, array);
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Returns the keys through ArrayFacade.keys, optionally limited to those whose value matches a
	 * search value, with an optional strict flag.
	 */
	@XAPICool
	@XAPIFunction("array_keys")
	@XAPIArguments(
		ArgumentNames = {"arg", "search_value", "strict"},
		MandatoryArguments = 1,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_keys(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int SEARCHVALUE_ARGUMENT = 1;
		final int STRICT_ARGUMENT = 2;

		int argsPassed = runtime.countStackArguments();
		boolean strictCompare = false;
		PHPValue searchValue = null;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "a|zb", false);
		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}
		
		PHPValue array = args[ARRAY_ARGUMENT];

		// searchValue stays null unless a second argument was passed, so ArrayFacade.keys receives
		// null in place of a search value. The strict flag is read only when a third argument
		// exists.
		if (argsPassed > 1)
		{
			searchValue = args[SEARCHVALUE_ARGUMENT];
			if (argsPassed > 2)
			{
				strictCompare = args[STRICT_ARGUMENT].getBoolean();
			}
		}

		PHPValue result = ArrayFacade.keys(runtime.getInterpreter(),
				array,
				searchValue,
				strictCompare);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Slices through ArrayFacade.slice. The offset is required, while the length and the preserve
	 * flag are optional and stay null when they are omitted.
	 */
	@XAPICool
	@XAPIFunction("array_slice")
	@XAPIArguments(
		ArgumentNames = {"arg","offset","length","preserve_keys"},
		MandatoryArguments=2,
		MaximumArguments=4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_slice(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int OFFSET_ARGUMENT = 1;
		final int LENGTH_ARGUMENT = 2;
		final int PRESERVE_ARGUMENT = 3;

		int argumentCount = runtime.countStackArguments();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "al|zb", false);

		if (arguments == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		PHPValue length = null;
		PHPValue offset = arguments[OFFSET_ARGUMENT];

		// A length passed explicitly as NULL is replaced by the array's element count. For
		// example, on a five-element array it becomes 5, which is at least as long as any run left
		// after the offset.
		if(argumentCount > LENGTH_ARGUMENT)
		{
			length = arguments[LENGTH_ARGUMENT];
			if(length.getType() == PHPValue.Types.PHPTYPE_NULL)
			{
				PHPArray arrayValue = array.castToArray();
				length = PHPInteger.createInt(arrayValue.count());
			}
		}

		PHPValue preserveKeys = null;
		if (argumentCount > PRESERVE_ARGUMENT)
		{
			preserveKeys = arguments[PRESERVE_ARGUMENT];
		}

		// The array type is checked after the optional arguments have been read. A non-array first
		// argument gives a warning and NULL rather than false.
		if (array.getType() != PHPValue.Types.PHPTYPE_ARRAY)
		{
			interpreter.raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null, "Array.TheFirstArgArray", null);
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue result = ArrayFacade.slice(interpreter,
				array, offset, length, preserveKeys);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Delegates to the shared wrapper with MERGE_SIMPLE. array_merge_recursive differs only in
	 * passing MERGE_RECURSIVE.
	 */
	@XAPICool
	@XAPIFunction("array_merge")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_merge(RuntimeContextStack runtime)
	{
		arrayMergeRecursiveWrapper(runtime, ArrayFacade.ArrayMergeOptions.MERGE_SIMPLE);
	}

	@XAPICool
	@XAPIFunction("array_merge_recursive")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_merge_recursive(RuntimeContextStack runtime)
	{
		arrayMergeRecursiveWrapper(runtime, ArrayFacade.ArrayMergeOptions.MERGE_RECURSIVE);
	}

	/**
	 * Shared body of both merge functions. It collects every argument, requires each one to be an
	 * array, and passes the whole list with the chosen option to ArrayFacade.merge.
	 */
	@XAPICool
	public static void arrayMergeRecursiveWrapper(
			RuntimeContextStack runtime,
			ArrayFacade.ArrayMergeOptions options)
	{
		int argsPassed = runtime.countStackArguments();
		PHPValue[] arrays = new PHPValue[argsPassed];
		boolean argsOK = true;

		// The '+' spec accepts one or more values of any type. The array check is done by hand
		// below so that the warning can name the exact argument.
		PHPValue[] arguments = runtime.parseStackArguments(argsPassed, "+", false);
		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		// Stops at the first argument that is not an array. The warning carries its 1-based
		// position, so a bad third argument reports 3, and the whole call returns NULL instead of
		// merging the valid arrays.
		for (int i = 0; i < argsPassed; i++)
		{
			arrays[i] = runtime.getStackArgument(i);
			if (arrays[i].getType() != PHPValue.Types.PHPTYPE_ARRAY)
			{
				Object[] inserts = new Object[] {i + 1};
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null,
						"Array.ArgumentNoArray",
						inserts);
				argsOK = false;
				break;
			}
		}

		PHPValue result;
		if(argsOK)
		{
			result = ArrayFacade.merge(runtime.getInterpreter(),
					arrays,
					options);
		}
		else
		{
			result = PHPNull.NULL;
		}
		runtime.setStackReturnValue(result);
	}


	/**
	 * Returns ArrayFacade.values for a single array argument, with the usual NULL when parsing
	 * fails.
	 */
	@XAPICool
	@XAPIFunction("array_values")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_values(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a", false);

		if (arguments == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		PHPValue result = ArrayFacade.values(interpreter, array);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Tells phpSearchArray what a match produces: true for in_array (RETURN_BOOLEAN), or the
	 * matching key for array_search (RETURN_KEY).
	 */
	private enum PhpSearchArrayReturnBehaviour
	{
		RETURN_BOOLEAN,
		RETURN_KEY
	}

	/**
	 * Works on a copy, so the caller's array is left unchanged. ArrayFacade.unique is applied in
	 * place to the copy, and the copy is what gets returned.
	 */
	@XAPICool
	@XAPIFunction("array_unique")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_unique(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int SORT_TYPE_ARGUMENT = 1;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		int sortFlags = 0;
		PHPValue result = PHPBoolean.createBool(false);
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];

		// A second argument is turned into internal bits with mapSortFlags. Without one, sortFlags
		// stays 0 when it reaches unique.
		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[SORT_TYPE_ARGUMENT]);
		}

		result = ArrayFacade.copy(array);
		ArrayFacade.unique(interpreter, sortFlags, result);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Searches for a value and returns true or false through the shared phpSearchArray.
	 */
	@XAPICool
	@XAPIFunction("in_array")
	@XAPIArguments(
		ArgumentNames = {"needle", "haystack", "strict"},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void in_array(RuntimeContextStack runtime)
	{
		phpSearchArray(runtime, PhpSearchArrayReturnBehaviour.RETURN_BOOLEAN);
	}

	/**
	 * Searches for a value and returns its key, or false, through the same shared body as
	 * in_array.
	 */
	@XAPICool
	@XAPIFunction("array_search")
	@XAPIArguments(
		ArgumentNames = {"needle", "haystack", "strict"},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_search(RuntimeContextStack runtime)
	{
		phpSearchArray(runtime, PhpSearchArrayReturnBehaviour.RETURN_KEY);
	}

	/**
	 * Shared search for in_array and array_search. It scans the haystack once in iteration order
	 * and stops at the first element that compares equal.
	 */
	public static void phpSearchArray(
		RuntimeContextStack runtime,
		PhpSearchArrayReturnBehaviour behaviour)
	{
		final int NEEDLE_ARGUMENT = 0;
		final int HAYSTACK_ARGUMENT = 1;
		final int STRICT_ARGUMENT = 2;

		int argumentCount = runtime.countStackArguments();
		boolean strictCompare = false;

		// false is the result when nothing matches, and also when the haystack is not an array,
		// since the warning branch leaves this value in place.
		PHPValue result = PHPBoolean.createBool(false);
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "za|b", false);

		if (arguments == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue needle = arguments[NEEDLE_ARGUMENT];
		PHPValue haystack = arguments[HAYSTACK_ARGUMENT];

		// The strict flag is read only when a third argument was passed. It is handed unchanged to
		// Operators.compare for every element.
		if(argumentCount > STRICT_ARGUMENT)
		{
			strictCompare = arguments[STRICT_ARGUMENT].getBoolean();
		}

		if(haystack.getType() == PHPValue.Types.PHPTYPE_ARRAY)
		{
			PHPArray array = haystack.castToArray();
			ArrayIterator iterator = array.iterator();

			// For example, searching for 2 in [5, 2, 2] returns key 1, the first of the two
			// matches, because the loop breaks as soon as one is found.
			while (iterator.hasCurrent())
			{
				PHPValue value = iterator.getValue();
				if (Operators.compare(needle, value, strictCompare))
				{
					if (behaviour == PhpSearchArrayReturnBehaviour.RETURN_BOOLEAN)
					{
						result = PHPBoolean.createBool(true);
					}
					else
					{
						// The key is boxed by the iterator, so array_search returns an integer or
						// string key as a script value.
						result = iterator.getBoxedKey();
					}
					break;
				}
				iterator.next();
			}
		}
		else
		{
			// When the second argument is not an array, the only effect is this warning, and the
			// call still returns false.
			interpreter.raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null, "Array.WrongSecondArgument", null);
		}

		// Push the result
		runtime.setStackReturnValue(result);
	}

	/**
	 * Applies a callback across one or more arrays, or zips them into arrays when there is no
	 * callback, and returns a new array. The longest input decides how many results there are.
	 */
	@XAPICool
	@XAPIFunction("array_map")
	@XAPIArguments(
		ArgumentNames = {"callback","arg", "..."},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_map(final RuntimeContextStack runtime)
	{
		final int CALLBACK_ARGUMENT = 0;

		int argumentCount = runtime.countStackArguments();
		PHPValue result = null;
		// The instanceof test leaves callback null whenever the first parsed entry is not a
		// PHPCallback, and that null selects the no-callback paths below.
		Object[] arguments =
			runtime.parseStackArgumentsExtended(runtime.countStackArguments(), "f!+", false);

		if (arguments == null)
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		PHPCallback callback = null;

		// If a callback was specified in the arguments, get it out

		if (arguments[CALLBACK_ARGUMENT] instanceof PHPCallback)
		{
			callback = (PHPCallback)arguments[CALLBACK_ARGUMENT];
		}

		
		// Fill in the arrays from the arguments
		
		int arrayCount = argumentCount - 1;
		PHPValue[] arrays = new PHPValue[arrayCount];
		ArrayWriteIterator[] iterators = new ArrayWriteIterator[arrayCount];
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int maxElements = 0;
		PHPValue currentValue;

		// Every argument after the callback must be an array. The first failure warns with its
		// 1-based argument position (the first array is position 2) and returns NULL before any
		// callback runs.
		for (int index = 1; index < argumentCount; index++)
		{
			currentValue = runtime.getStackArgument(index);

			if (currentValue.getType() != PHPValue.Types.PHPTYPE_ARRAY)
			{
				Object[] inserts = new Object[] {index + 1};

				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null,
						"Array.ArgumentShouldBeArray",
						inserts);
				result = PHPNull.NULL;
				runtime.setStackReturnValue(result);
				return;
			}
			int actualIndex = index - 1;
			
			arrays[actualIndex] = currentValue;
			iterators[actualIndex] = currentValue.castToArray().writeIterator();
			
			// maxElements becomes the count of the longest input, and the main loop runs that many
			// times. For example, inputs of sizes 2 and 5 give five results.
			int count = iterators[actualIndex].count();
			if(count > maxElements)
			{
				maxElements = count;
			}
		}
		
		// With a single array and no callback, the writable form of that array is returned
		// directly and no new array is built.
		if(argumentCount == 2 && callback == null)
		{
			// Special case one. Only one array is provided and no callback
			// We can just return the first array.
			PHPValue returnValue = arrays[0].getWriteable();
			runtime.setStackReturnValue(returnValue);
			return;
		}
		result = PHPArray.createArray();

		
		// Gather the values at the same position of each array, keyed by the first array
		PHPValue[] callbackArgs = new PHPValue[arrayCount];
		XAPIPassSemantics[] passSems = new XAPIPassSemantics[arrayCount];

		// Each pass reads the first array's key before any iterator advances, and then takes one
		// value from every iterator in argument order.
		for(int index = 0; index < maxElements; index++)
		{
			Object key = iterators[0].getKey();
			for (int iteratorIndex = 0; iteratorIndex < arrayCount; iteratorIndex++)
			{
				PHPValue value = iterators[iteratorIndex].getValueForWriting();
				// When getValueForWriting returns null, NULL is substituted. So with arrays [1, 2]
				// and [3] and no callback, the second pass gathers (2, NULL).
				if (value == null)
				{
					value = PHPNull.NULL;
				}
				iterators[iteratorIndex].next();
				callbackArgs[iteratorIndex] = value;
				// Elements that are user references are passed by reference, so a callback that
				// takes its parameter by reference can change the source element. All other
				// elements are passed by value.
				passSems[iteratorIndex] = value.isUserRef() ? XAPIPassSemantics.ByReference : XAPIPassSemantics.ByValue;
			}
			
			// Now compute the mapped value
			PHPValue value = null;
			
			if (callback != null)
			{
				try
				{
					// A thrown exception first gets a warning naming the map callback and is then
					// rethrown unchanged, so the script still sees the exception.
					value = callback.invoke(callbackArgs, passSems);
				}
				catch (ExceptionWrapper e)
				{
					// Thrown exceptions should make their way out.
					runtime.getInterpreter().raiseDocRefError(null, null, null,
							ErrorType.E_WARNING, null, "Array.ErrorMapCallback", null);
					throw e;
				}
			}
			else
			{
				// With no callback, we just gather them together into an array
				// and put them in to the return (vs. version above).
				value = ArrayFacade.makeArrayFromValues(interpreter, callbackArgs);
			}
			
			// Keys from the first array are kept only when there is exactly one input array and it
			// supplied a key. With two or more arrays, for example ['a'=>1] and ['b'=>2], the
			// result is appended at index 0 instead.
			if (key == null || arrayCount > 1)
			{
				ArrayFacade.putAtTail(result, value, false);
			}
			else
			{
				ArrayFacade.assignValue(result, key, value);
			}
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Delegates to ArrayFacade.reverse. The preserve flag is taken straight from the stack, or is
	 * null when omitted, and the third argument to reverse is always true.
	 */
	@XAPICool
	@XAPIFunction("array_reverse")
	@XAPIArguments(
		ArgumentNames = {"input","preserve_keys"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = XAPIPassSemantics.ByValue)
	public static void array_reverse(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int PRESERVE_ARGUMENT = 1;

		RuntimeInterpreter interpreter = runtime.getInterpreter();

		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "a|b", false);
		if (arguments == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue preserveKeys = null;
		if (runtime.countStackArguments() > 1)
		{
			preserveKeys = runtime.getStackArgument(PRESERVE_ARGUMENT);
		}

		PHPValue array = runtime.getStackArgument(ARRAY_ARGUMENT);
		PHPValue result = ArrayFacade.reverse(interpreter, array, true, preserveKeys);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Picks random keys with a single forward pass. One key is returned on its own, and more than
	 * one are returned as an array in the input's order.
	 */
	@XAPICool
	@XAPIFunction("array_rand")
	@XAPIArguments(
		ArgumentNames = {"arg","num_req"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_rand(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int COUNT_ARGUMENT = 1;
		final int DEFAULT_REQUEST_COUNT = 1;

		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "a|l", false);

		if (arguments == null)
		{
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		int argumentCount = runtime.countStackArguments();
		// A fresh java.util.Random is created on every call, and no seed is passed.
		Random random = new Random();
		PHPValue inputValue = arguments[ARRAY_ARGUMENT];

		PHPArray input = inputValue.castToArray();
		ArrayIterator scan = input.iterator();

		long requiredRemaining = DEFAULT_REQUEST_COUNT;
		long requestCount = DEFAULT_REQUEST_COUNT;
		if(argumentCount > DEFAULT_REQUEST_COUNT)
		{
			requestCount = arguments[COUNT_ARGUMENT].getInt();
			// The requested count must lie in 1..count. For example, asking for 4 keys from a
			// 3-element array warns and returns NULL, and on an empty array any explicit count
			// fails this check.
			if(requestCount <= 0 || requestCount > input.count())
			{
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null, "Array.SecondOutOfRange", null);
				runtime.setStackReturnValue(PHPNull.NULL);
				return;
			}
		}
		requiredRemaining = requestCount;

		PHPValue returnValue = PHPNull.NULL; // Will be the result of this function
		int availableRemaining = input.count();
		// NULL is placed on the stack first, so the empty-array return below leaves NULL as the
		// result.
		runtime.setStackReturnValue(returnValue);

		if(input.count() == 0)
		{
			// Special case for an empty array
			return;
		}
		PHPValue outputArray = PHPArray.createArray();

		// Main selection loop.
		while(requiredRemaining > 0 && scan.hasCurrent())
		{
			double randval = random.nextDouble();
			// For example, choosing 2 keys from 5 gives the first element a chance of 2/5 = 0.4.
			// If it is skipped, the second element's chance becomes 2/4 = 0.5.
			if(randval < ((double)requiredRemaining / availableRemaining))
			{
				// A request for one key returns that key directly rather than a one-element array,
				// and it ends the scan at the first hit.
				if(requestCount == 1)
				{
					runtime.setStackReturnValue(scan.getBoxedKey());
					return;
				}

				ArrayFacade.putAtTail(outputArray, scan.getBoxedKey(), false);
				requiredRemaining--;
			}
			// availableRemaining counts the elements not yet examined, including the current one,
			// so it goes down on every step whether or not the element was chosen.
			scan.next();
			availableRemaining--;
		}

		runtime.setStackReturnValue(outputArray);
	}

	/**
	 * Returns what ArrayFacade.shuffle reports for the array passed by reference, or false when
	 * the argument does not parse as an array.
	 */
	@XAPICool
	@XAPIFunction("shuffle")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void shuffle(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue result = PHPBoolean.createBool(false);
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a", false);

		if (arguments != null)
		{
			PHPValue array = arguments[ARRAY_ARGUMENT];
			result = ArrayFacade.shuffle(interpreter, array);
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts by value with SORT_RENAME_ALL_KEYS always set, plus any bits mapSortFlags gives for
	 * the optional flag. Unlike the callback sorts, a parse failure returns false.
	 */
	@XAPICool
	@XAPIFunction("sort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void sort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		// The base flags set the difference between the members of the sort family: asort drops
		// this bit, rsort adds SORT_DESCENDING, and ksort uses SORT_USING_KEY instead.
		int sortFlags = SortFlags.SORT_RENAME_ALL_KEYS;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);

			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		if (argumentCount > 1)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		// The null comparator argument makes ArrayFacade.sort use the flag bits alone, whereas
		// usort, uasort and uksort pass a PHPCallback here.
		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Same as sort, but SORT_DESCENDING is already set, so the optional flag can only add ordering
	 * bits and cannot turn the sort back to ascending.
	 */
	@XAPICool
	@XAPIFunction("rsort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void rsort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		// Sort's base plus the bit that mapSortFlags returns for SORT_DESC.
		int sortFlags = SortFlags.SORT_RENAME_ALL_KEYS | SortFlags.SORT_DESCENDING;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts by value starting from no flags at all, so SORT_RENAME_ALL_KEYS is not set, which is
	 * the difference from sort.
	 */
	@XAPICool
	@XAPIFunction("asort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void asort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		int sortFlags = 0;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];

		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Like asort, but SORT_DESCENDING is set from the start.
	 */
	@XAPICool
	@XAPIFunction("arsort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void arsort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		int sortFlags = SortFlags.SORT_DESCENDING;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts with SORT_USING_KEY set, plus any bits from the optional flag argument.
	 */
	@XAPICool
	@XAPIFunction("ksort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void ksort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		int sortFlags = SortFlags.SORT_USING_KEY;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Like ksort, with SORT_DESCENDING added to the base flags.
	 */
	@XAPICool
	@XAPIFunction("krsort")
	@XAPIArguments(
		ArgumentNames = {"arg", "sort_flags"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void krsort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		// Ksort's base plus the SORT_DESC bit.
		int sortFlags = SortFlags.SORT_USING_KEY | SortFlags.SORT_DESCENDING;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPBoolean.createBool(false);
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];
		if (argumentCount >= 2)
		{
			sortFlags |= mapSortFlags(arguments[FLAGS_ARGUMENT]);
		}

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts with a user comparison callback and SORT_RENAME_ALL_KEYS set. Both arguments are
	 * required, and a parse failure returns NULL rather than the false that sort returns.
	 */
	@XAPICool
	@XAPIFunction("usort")
	@XAPIArguments(
		ArgumentNames = {"arg", "cmp_function"},
		MandatoryArguments=2,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = {XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public static void usort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int CALLBACK_ARGUMENT = 1;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int sortFlags = SortFlags.SORT_RENAME_ALL_KEYS;
		int argumentCount = runtime.countStackArguments();
		PHPCallback callback = null;
		Object[] arguments = runtime.parseStackArgumentsExtended(argumentCount, "af",false);

		PHPValue result;
		if (arguments == null)
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		// The 'af' spec puts the array at index 0 and the callback at index 1 of the extended
		// result, which holds plain Objects, hence the casts.
		callback = (PHPCallback) arguments[CALLBACK_ARGUMENT];
		PHPValue array = (PHPValue) arguments[ARRAY_ARGUMENT];

		result = ArrayFacade.sort(interpreter, array, callback , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Callback sort with sortFlags 0, so only the comparator and ArrayFacade.sort's default
	 * handling apply.
	 */
	@XAPICool
	@XAPIFunction("uasort")
	@XAPIArguments(
		ArgumentNames = {"arg", "cmp_function"},
		MandatoryArguments = 2,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = {XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public static void uasort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int CALLBACK_ARGUMENT = 1;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int sortFlags = 0;
		int argumentCount = runtime.countStackArguments();
		PHPCallback callback;
		Object[] arguments = runtime.parseStackArgumentsExtended(argumentCount, "af", false);

		PHPValue result;
		if (arguments == null)
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		callback = (PHPCallback) arguments[CALLBACK_ARGUMENT];
		PHPValue array = (PHPValue) arguments[ARRAY_ARGUMENT];

		result = ArrayFacade.sort(interpreter, array, callback , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Callback sort with SORT_USING_KEY, so the callback is given to ArrayFacade.sort together
	 * with the key bit.
	 */
	@XAPICool
	@XAPIFunction("uksort")
	@XAPIArguments(
		ArgumentNames = {"arg", "cmp_function"},
		MandatoryArguments = 2,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = {XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public static void uksort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int CALLBACK_ARGUMENT = 1;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int sortFlags = SortFlags.SORT_USING_KEY;
		int argumentCount = runtime.countStackArguments();
		PHPCallback callback;
		Object[] arguments = runtime.parseStackArgumentsExtended(argumentCount, "af",false);

		PHPValue result;
		if (arguments == null)
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		callback = (PHPCallback)arguments[CALLBACK_ARGUMENT];
		PHPValue array = (PHPValue)arguments[ARRAY_ARGUMENT];

		result = ArrayFacade.sort(interpreter, array, callback , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts with the flags fixed to SORT_NAT_CASE_SENSITIVE and no comparator. Whatever is passed
	 * as a second argument does not change the flags.
	 */
	@XAPICool
	@XAPIFunction("natsort")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void natsort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int sortFlags = SortFlags.SORT_NAT_CASE_SENSITIVE;
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a|l", false);

		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Same as natsort, but with SORT_NAT_CASE_INSENSITIVE and a spec that allows exactly one
	 * array.
	 */
	@XAPICool
	@XAPIFunction("natcasesort")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments = 1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void natcasesort(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		int sortFlags = SortFlags.SORT_NAT_CASE_INSENSITIVE;
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "a", false);

		if (arguments == null)
		{
			PHPValue result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue array = arguments[ARRAY_ARGUMENT];

		PHPValue result = ArrayFacade.sort(interpreter, array, null , sortFlags);
		runtime.setStackReturnValue(result);
	}

	/**
	 * Sorts several equally sized arrays together. Each array may be followed by at most one
	 * direction flag and at most one order flag. The arrays are changed in place and then
	 * renumbered.
	 */
	@XAPICool
	@XAPIFunction("array_multisort")
	@XAPIArguments(
		ArgumentNames = {"arr1",
				"SORT_ASC_or_SORT_DESC",
				"SORT_REGULAR_or_SORT_NUMERIC_or_SORT_STRING",
				"arr2",
				"SORT_ASC_or_SORT_DESC",
				"SORT_REGULAR_or_SORT_NUMERIC_or_SORT_STRING"},
		MandatoryArguments = 1,
		MaximumArguments = 6,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.PreferByReference)
	public static void array_multisort(RuntimeContextStack runtime)
	{
		final int SORT_DIRECTION_FLAG = 0;
		final int SORT_ORDER_FLAG = 1;

		// Firstly, parse off the whole set of arguments as arrays.
		int argumentCount = runtime.countStackArguments();
		PHPValue[] arguments = runtime.parseStackArguments(argumentCount, "+", false);
		if (arguments == null)
		{
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		ArrayList<PHPArray> arrayList = new ArrayList<PHPArray>();
		// flagList holds one two-slot Long array per array argument: slot 0 is the direction and
		// slot 1 the order. A null slot means that flag was not given.
		ArrayList<Long[]> flagList = new ArrayList<Long[]>();
		ArrayList<Integer> mappedFlags = new ArrayList<Integer>();

		PHPValue currentArgument;
		PHPArray currentArgumentArray;
		Integer arraySize = null;
		PHPValue.Types currentArgType;

		// A single pass classifies each argument: an array opens a new flag slot pair, an integer
		// fills a slot of the latest array, and any other type ends the call with a warning and
		// false.
		for (int argIndex = 0; argIndex < argumentCount; argIndex++)
		{
			currentArgument = runtime.getStackArgument(argIndex);
			currentArgType = currentArgument.getType();

			if (currentArgType == PHPValue.Types.PHPTYPE_ARRAY)
			{
				// getWriteable is taken before casting, so tableSort and renumberIntegerNodes work
				// on arrays that reach the caller.
				currentArgument = currentArgument.getWriteable();
				currentArgumentArray = currentArgument.castToArray();
				arrayList.add(currentArgumentArray);
				flagList.add(new Long[2]);
				if (arraySize == null)
				{
					arraySize = currentArgumentArray.count();
				}
				else
				{
					// Every array must match the size of the first one. For example, a 3-element
					// array followed by a 4-element one warns and returns false before anything is
					// sorted.
					if (currentArgumentArray.count() != arraySize)
					{
						runtime.getInterpreter().raiseDocRefError(null, null, null,
								ErrorType.E_WARNING, null,
								"Array.InconsistentSizes", null);
						runtime.setStackReturnValue(PHPBoolean.createBool(false));
						return;
					}
				}
			}
			else if (currentArgType == PHPValue.Types.PHPTYPE_INT)
			{
				// If it is a sort flag, and one has not been set for this
				// element of the list, then set it, and exit cleanly.
				long newFlag = currentArgument.getInt();
				Long[] flagArray = null;

				if ((newFlag == SortFlags.SORT_ASC) || (newFlag == SortFlags.SORT_DESC))
				{
					// A flag applies to the most recent array. At argIndex 0 there is none, so
					// flagArray stays null and a flag in the first position is reported with the
					// same RepeatedSortFlag message.
					if (argIndex != 0)
					{
						flagArray = flagList.get(arrayList.size() - 1);
					}

					// The direction slot can be filled once per array. For example, (a, SORT_DESC,
					// SORT_ASC) fails at argument position 3.
					if ((flagArray != null) && (flagArray[SORT_DIRECTION_FLAG] == null))
					{
						flagArray[SORT_DIRECTION_FLAG] = newFlag;
					}
					else
					{
						Object[] inserts = new Object[] {argIndex + 1};
						runtime.getInterpreter().raiseDocRefError(null, null, null,
								ErrorType.E_WARNING, null,
								"Array.RepeatedSortFlag", inserts);
						runtime.setStackReturnValue(PHPBoolean.createBool(false));
						return;
					}
				}
				else if (newFlag == SortFlags.SORT_REGULAR ||
				   newFlag == SortFlags.SORT_NUMERIC ||
				   newFlag == SortFlags.SORT_STRING ||
				   newFlag == SortFlags.SORT_LOCALE_STRING)
				{
					if (argIndex != 0)
					{
						flagArray = flagList.get(arrayList.size() - 1);
					}
					// The order slot follows the same rule: SORT_REGULAR, SORT_NUMERIC,
					// SORT_STRING or SORT_LOCALE_STRING may appear once for each array.
					if ((flagArray != null) && (flagArray[SORT_ORDER_FLAG] == null))
					{
						flagArray[SORT_ORDER_FLAG] = newFlag;
					}
					else
					{
						Object[] inserts = new Object[] {argIndex + 1};
						runtime.getInterpreter().raiseDocRefError(null, null, null,
								ErrorType.E_WARNING, null,
								"Array.RepeatedSortFlag", inserts);
						runtime.setStackReturnValue(PHPBoolean.createBool(false));
						return;
					}
				}
				else
				{
					// Any other integer, for example one of the natural-order constants, is
					// rejected as an unknown sort flag.
					Object[] inserts = new Object[] {argIndex + 1};
					runtime.getInterpreter().raiseDocRefError(null, null, null,
							ErrorType.E_WARNING, null,
							"Array.UnknownSortFlag", inserts);
					runtime.setStackReturnValue(PHPBoolean.createBool(false));
					return;
				}
			}
			else
			{
				// Argument must have been either an array or a PHPValue integer
				// for the sort flag.
				Object[] inserts = new Object[] {argIndex + 1};
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null,
						"Array.ArgNotArrayOrFlag", inserts);
				runtime.setStackReturnValue(PHPBoolean.createBool(false));
				return;
			}
		}

		// At this point, we should have a list of arrays, plus a list of sort
		// flags for each array.
		assert arraySize != null; // We should have parsed enough to create the array size
		// All arrays have the same size by now, so zero means there is nothing to sort, and true
		// is returned without tableSort being called.
		if (arraySize == 0)
		{
			// Number of array elements is zero. That kind of defeats the purpose.
			// Return a smiling "true"
			runtime.setStackReturnValue(PHPBoolean.createBool(true));
			return;
		}

		// Put the flags in an arraylist
		for (Long[] flags : flagList)
		{
			// Each array's two slots are merged into one int. For example, [SORT_DESC,
			// SORT_STRING] becomes mapSortFlags(SORT_STRING) | mapSortFlags(SORT_DESC), while
			// [null, null] stays 0.
			int mappedFlag = 0;

			// Unspecified order or direction flags are added as zero (which
			// happen to be both defaults)
			if (flags[SORT_ORDER_FLAG] != null)
			{
				mappedFlag |= mapSortFlags(flags[SORT_ORDER_FLAG]);
			}
			if (flags[SORT_DIRECTION_FLAG] != null)
			{
				mappedFlag |= mapSortFlags(flags[SORT_DIRECTION_FLAG]);
			}
			mappedFlags.add(mappedFlag);
		}

		// arrayList and mappedFlags were both appended once per array, in argument order, so index
		// i in one list belongs to index i in the other.
		PHPArray.tableSort(arrayList, mappedFlags);

		// In the case that the keys were integers, the user wants them
		// renumbered to start from zero
		for (PHPArray array : arrayList)
		{
			// Runs after the shared sort for each array, passing true each time.
			array.renumberIntegerNodes(true);
		}

		// All done
		runtime.setStackReturnValue(PHPBoolean.createBool(true));
	}

	/**
	 * Reads the script value as an integer and maps it with the long overload.
	 */
	private static int mapSortFlags(PHPValue flags)
	{
		return mapSortFlags(flags.getInt());
	}

	// Maps a script-level sort flag to the internal sort flag bits
	private static int mapSortFlags(long flag)
	{
		// Only SORT_NUMERIC, SORT_STRING, SORT_DESC and SORT_LOCALE_STRING produce non-zero bits.
		// SORT_REGULAR, SORT_ASC and any other value all map to 0, so they add nothing when ORed
		// into a base flag.
		if (flag == SortFlags.SORT_NUMERIC)
		{
			return SortFlags.SORT_NUMERIC;
		}
		if (flag == SortFlags.SORT_STRING)
		{
			return SortFlags.SORT_STRING;
		}
		if (flag == SortFlags.SORT_DESC)
		{
			return SortFlags.SORT_DESCENDING;
		}
		if (flag == SortFlags.SORT_ASC)
		{
			return SortFlags.SORT_ASCENDING;
		}
		if (flag == SortFlags.SORT_LOCALE_STRING)
		{
			return SortFlags.SORT_LOCALE_STRING;
		}
		return 0;
	}

	/**
	 * Used by each to admit arrays and objects alike. Every other type, including null, returns
	 * false.
	 */
	private static boolean isArrayOrObject(PHPValue value)
	{
		return (value.getType() == PHPValue.Types.PHPTYPE_ARRAY)
			|| (value.getType() == PHPValue.Types.PHPTYPE_OBJECT);
	}

	/**
	 * Finds the largest value, either within a single array argument or across two or more
	 * arguments.
	 */
	@XAPICool
	@XAPIFunction("max")
	@XAPIArguments(
			ArgumentNames = {"arg1", "arg2", "..."},
			MandatoryArguments = 1,
			MaximumArguments = 3,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void max(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue result;
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "+", false);
		if (args == null)
		{
			// Argument count must be at least 1
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		int argsPassed = runtime.countStackArguments();
		if (argsPassed == 1)
		{
			// If you're calling this with a non-array argument, you get a
			// warning.
			if (runtime.getStackArgumentType(ARRAY_ARGUMENT)
					!= PHPValue.Types.PHPTYPE_ARRAY)
			{
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null, "Array.ArgOneMustBeAnArray", null);
				result = PHPNull.NULL;
			}
			else
			{
				PHPValue array = runtime.getStackArgument(ARRAY_ARGUMENT);
				// An empty array warns and returns false, while a non-array single argument
				// returns NULL. Only a non-empty array reaches ArrayFacade.findMinMax.
				if (array.castToArray().count() < 1)
				{
					runtime.getInterpreter().raiseDocRefError(null, null, null,
							ErrorType.E_WARNING, null,
							"Array.AtLeastOneElement", null);
					result = PHPBoolean.createBool(false);
				}
				else
				{
					result = ArrayFacade.findMinMax(runtime.getInterpreter(),
							array, FindType.FIND_MAXIMUM);
				}
			}
		}
		else
		{
			// User has passed in multiple arguments.
			PHPValue max = runtime.getStackArgument(0);
			// Keeps a running maximum and replaces it only when it compares below the next
			// argument, so ties keep the earlier one. For example, max(3, 7, 5) gives 3 → 7, and
			// then 7 stays.
			for (int i = 0; i < argsPassed; i++)
			{
				PHPValue arg = runtime.getStackArgument(i);
				if (Operators.compare(max, arg, CompareType.COMPARE_EQUAL) < 0)
				{
					max = arg;
				}
			}
			result = max;
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Mirrors max with FIND_MINIMUM and the opposite comparison.
	 */
	@XAPICool
	@XAPIFunction("min")
	@XAPIArguments(
			ArgumentNames = {"arg1", "arg2", "..."},
			MandatoryArguments = 1,
			MaximumArguments = 3,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void min(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		PHPValue result;
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "+", false);
		if (args == null)
		{
			// Argument count must be at least 1
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		int argsPassed = runtime.countStackArguments();
		if (argsPassed == 1)
		{
			// If you're calling this with a non-array argument, you get a
			// warning.
			if (runtime.getStackArgumentType(ARRAY_ARGUMENT)
					!= PHPValue.Types.PHPTYPE_ARRAY)
			{
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null, "Array.ArgOneMustBeAnArray", null);
				result = PHPNull.NULL;
			}
			else
			{
				PHPValue array = runtime.getStackArgument(ARRAY_ARGUMENT);
				if (array.castToArray().count() < 1)
				{
					runtime.getInterpreter().raiseDocRefError(null, null, null,
							ErrorType.E_WARNING, null,
							"Array.AtLeastOneElement", null);
					result = PHPBoolean.createBool(false);
				}
				else
				{
					result = ArrayFacade.findMinMax(runtime.getInterpreter(),
							array, FindType.FIND_MINIMUM);
				}
			}
		}
		else
		{
			// User has passed in multiple arguments.
			PHPValue max = runtime.getStackArgument(0);
			// Here the variable named max holds the running minimum. For example, min(3, 1, 2)
			// replaces 3 with 1 and keeps it, because 1 > 2 is false.
			for (int i = 0; i < argsPassed; i++)
			{
				PHPValue arg = runtime.getStackArgument(i);
				if (Operators.compare(max, arg, CompareType.COMPARE_EQUAL) > 0)
				{
					max = arg;
				}
			}
			result = max;
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Chooses which comparators phpArraySubset builds: values only, keys only, or both for the
	 * assoc variants.
	 */
	private enum CompareBehaviour { VALUE, KEY, ASSOC }

	/**
	 * Whether values are compared internally or by a user callback, which adds a trailing callback
	 * argument.
	 */
	private enum DataCompareLocation {COMPARE_INTERNAL, COMPARE_USER }

	/**
	 * Whether keys are compared internally or by a user callback, which also takes a trailing
	 * argument.
	 */
	private enum KeyCompareLocation { COMPARE_INTERNAL, COMPARE_USER }

	/**
	 * Shared body of every diff and intersect function. It works out how many trailing callbacks
	 * to expect, builds a value comparator and/or a key comparator, checks the arrays, and hands
	 * everything to ArrayFacade.arraySubset.
	 */
	private static PHPValue phpArraySubset(
		RuntimeContextStack runtime,
		CompareBehaviour behaviour,
		DataCompareLocation dataCompare,
		KeyCompareLocation keyCompare,
		SetFunction setFunction)
	{
		int argsPassed = runtime.countStackArguments();
		int requiredArguments = 2;
		String parameterSpec = "+";
		int arrayCount = argsPassed;

		// Each user comparator adds one 'f' to the spec, raises the minimum argument count and
		// takes one slot away from the arrays. For example, array_udiff_uassoc(a, b, dcb, kcb) has
		// argsPassed 4, requiredArguments 4 and arrayCount 2.
		if (dataCompare == DataCompareLocation.COMPARE_USER)
		{
			requiredArguments++;
			parameterSpec += "f";
			arrayCount--;
		}
		if (keyCompare == KeyCompareLocation.COMPARE_USER)
		{
			requiredArguments++;
			parameterSpec += "f";
			arrayCount--;
		}

		// This explicit check raises AtLeastRequiredGiven with both numbers. For example,
		// array_udiff with two arguments reports 3 required and 2 given.
		if (argsPassed < requiredArguments)
		{
			Object[] inserts = new Object[] {requiredArguments, argsPassed};
			runtime.getInterpreter().raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null, "Argument.AtLeastRequiredGiven", inserts);
			return PHPNull.NULL;
		}

		PHPValue nullReturn = PHPNull.NULL;
		Object[] args = runtime.parseStackArgumentsExtended(runtime.countStackArguments(), parameterSpec, false);
		if (args == null)
		{
			return nullReturn;
		}

		SortComparator dataComparator = null;
		SortComparator keyComparator = null;

		if ((behaviour == CompareBehaviour.VALUE) || (behaviour == CompareBehaviour.ASSOC))
		{
			if (dataCompare == DataCompareLocation.COMPARE_USER)
			{
				// The value callback sits right after the arrays at args[arrayCount]. When both
				// callbacks are present, that is the second to last argument.
				dataComparator = new SortComparator((PHPCallback)args[arrayCount], SortFlags.SORT_CALLBACK);
			}
			else
			{
				// Internal value comparison uses SORT_STRING without a callback.
				dataComparator = new SortComparator(null, SortFlags.SORT_STRING);
			}
		}

		if ((behaviour == CompareBehaviour.KEY) || (behaviour == CompareBehaviour.ASSOC))
		{
			if (keyCompare == KeyCompareLocation.COMPARE_USER)
			{
				// The key callback is always the last argument, args[argsPassed - 1]. It is
				// combined with SORT_USING_KEY so the comparator receives keys.
				keyComparator = new SortComparator((PHPCallback)args[argsPassed - 1], SortFlags.SORT_CALLBACK | SortFlags.SORT_USING_KEY);
			}
			else
			{
				// The ksort base bit plus the bit that mapSortFlags gives for SORT_STRING.
				keyComparator = new SortComparator(null, SortFlags.SORT_USING_KEY | SortFlags.SORT_STRING);
			}
		}

		PHPArray[] arrays = new PHPArray[arrayCount];
		// Only the first arrayCount entries are checked, so the trailing callbacks are not
		// mistaken for bad arrays. The first non-array stops the call with its 1-based position
		// and NULL.
		for (int argIndex = 0; argIndex < arrayCount; argIndex++)
		{
			if ((!(args[argIndex] instanceof PHPValue)) ||
				((PHPValue) args[argIndex]).getType() != PHPValue.Types.PHPTYPE_ARRAY)
			{
				Object[] inserts = new Object[] {argIndex + 1};
				runtime.getInterpreter().raiseDocRefError(null, null, null,
						ErrorType.E_WARNING, null,
						"Array.ArgumentNoArray",
						inserts);
				return nullReturn;
			}
			arrays[argIndex] = ((PHPValue) args[argIndex]).castToArray();
		}

		// The same arrays, comparators and set function are used for all variants; DIFF or
		// INTERSECT is the only difference the caller supplies.
		return ArrayFacade.arraySubset(arrays, dataComparator, keyComparator, setFunction);
	}

	/**
	 * Diff that compares both values and keys internally.
	 */
	@XAPICool
	@XAPIFunction("array_diff_assoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_diff_assoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}


	/**
	 * Diff by keys only, with no value comparator built.
	 */
	@XAPICool
	@XAPIFunction("array_diff_key")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_diff_key(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.KEY,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Diff on values and keys, where the keys are compared by the trailing user callback.
	 */
	@XAPICool
	@XAPIFunction("array_diff_uassoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_data_comp_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_diff_uassoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Diff on values and keys, where the values are compared by the user callback and the keys
	 * internally.
	 */
	@XAPICool
	@XAPIFunction("array_udiff_assoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_key_comp_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_udiff_assoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Diff with two trailing callbacks, the value comparator first and the key comparator last.
	 */
	@XAPICool
	@XAPIFunction("array_udiff_uassoc")
	@XAPIArguments(
		ArgumentNames = {
			"arr1", "arr2",
			"callback_data_comp_func",
			"callback_key_comp_func"},
		MandatoryArguments = 4,
		MaximumArguments = 4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_udiff_uassoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Key-only diff with a user key comparator.
	 */
	@XAPICool
	@XAPIFunction("array_diff_ukey")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_key_comp_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_diff_ukey(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.KEY,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Value-only diff with a user value comparator.
	 */
	@XAPICool
	@XAPIFunction("array_udiff")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_data_comp_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_udiff(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.VALUE,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Plain value diff with SORT_STRING comparison and no callbacks.
	 */
	@XAPICool
	@XAPIFunction("array_diff")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_diff(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.VALUE,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.DIFF);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Intersection that compares values and keys internally.
	 */
	@XAPICool
	@XAPIFunction("array_intersect_assoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_intersect_assoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Intersection by keys only.
	 */
	@XAPICool
	@XAPIFunction("array_intersect_key")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_intersect_key(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.KEY,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Intersection on values and keys, with the keys compared by the user callback.
	 */
	@XAPICool
	@XAPIFunction("array_intersect_uassoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_key_compare_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_intersect_uassoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Intersection on values and keys, with the values compared by the user callback.
	 */
	@XAPICool
	@XAPIFunction("array_uintersect_assoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_data_compare_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_uintersect_assoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Intersection with both a value callback and a key callback, in that order.
	 */
	@XAPICool
	@XAPIFunction("array_uintersect_uassoc")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_data_compare_func", "callback_key_compare_func"},
		MandatoryArguments = 4,
		MaximumArguments = 4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_uintersect_uassoc(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.ASSOC,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Key-only intersection with a user key comparator.
	 */
	@XAPICool
	@XAPIFunction("array_intersect_ukey")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_key_compare_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_intersect_ukey(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.KEY,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_USER,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Value-only intersection with a user value comparator.
	 */
	@XAPICool
	@XAPIFunction("array_uintersect")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "callback_data_compare_func"},
		MandatoryArguments = 3,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_uintersect(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.VALUE,
				DataCompareLocation.COMPARE_USER,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Plain value intersection with no callbacks.
	 */
	@XAPICool
	@XAPIFunction("array_intersect")
	@XAPIArguments(
		ArgumentNames = {"arr1", "arr2", "..."},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_intersect(RuntimeContextStack runtime)
	{
		PHPValue result = phpArraySubset(runtime, CompareBehaviour.VALUE,
				DataCompareLocation.COMPARE_INTERNAL,
				KeyCompareLocation.COMPARE_INTERNAL,
				SetFunction.INTERSECT);

		runtime.setStackReturnValue(result);
	}

	/**
	 * Builds a new array from the elements that pass a test: the callback's boolean result, or
	 * without a callback the element's own truth value. Each kept element keeps its key.
	 */
	@XAPICool
	@XAPIFunction("array_filter")
	@XAPIArguments(
		ArgumentNames = {"arg","callback"},
		MandatoryArguments=1,
		MaximumArguments=2,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public static void array_filter(final RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int CALLBACK_ARGUMENT = 1;

		PHPCallback callback;
		int argumentCount = runtime.countStackArguments();
		PHPValue result;
		Object[] args = runtime.parseStackArgumentsExtended(runtime.countStackArguments(), "a|f", false);

		if (args == null)
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		callback = null;
		// The callback is taken only when a second argument was passed. Otherwise the loop below
		// filters by each value's truth value.
		if (argumentCount > 1)
		{
			callback = (PHPCallback)args[CALLBACK_ARGUMENT];
		}

		result = PHPArray.createArray();
		PHPValue array = (PHPValue) args[ARRAY_ARGUMENT];
		PHPArray phpArray = array.castToArray();
		ArrayIterator scan = phpArray.iterator();
		while (scan.hasCurrent())
		{
			PHPValue value = scan.getValue();
			if (callback != null)
			{
				PHPValue[] callbackArgs = {value};

				// Each element's value is the callback's only argument. The callback never sees
				// the key.
				PHPValue callbackReturn = callback.invoke(
						callbackArgs, null, false);
				if (!callbackReturn.getBoolean())
				{
					scan.next();
					continue;
				}
			}
			else
			{
				// Without a callback, falsy values such as 0, an empty string or NULL are dropped.
				// For example, [1, 0, 2] keeps keys 0 and 2.
				if (!value.getBoolean())
				{
					scan.next();
					continue;
				}
			}

			Object key = scan.getKey();
			// User references are copied across as references, so a kept element that was a
			// reference in the input stays linked to the same variable in the result.
			if (!value.isUserRef())
			{
				ArrayFacade.assignValue(result, key, value);
			}
			else
			{
				ArrayFacade.assignReference(result, key, value);
			}
			scan.next();
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Walks nested arrays, calling the callback only on elements that are not arrays. Recursion
	 * into a table that is already being walked stops the walk with a warning.
	 */
	@XAPICool
	@XAPIFunction("array_walk_recursive")
	@XAPIArguments(
		ArgumentNames = {"input","funcname","userdata"},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void array_walk_recursive(final RuntimeContextStack runtime)
	{
		array_walker(runtime, true);
	}

	/**
	 * Walks one level only. Nested arrays are passed to the callback like any other value.
	 */
	@XAPICool
	@XAPIFunction("array_walk")
	@XAPIArguments(
		ArgumentNames = {"input","funcname","userdata"},
		MandatoryArguments=2,
		MaximumArguments=3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue,
		PassSemantics = XAPIPassSemantics.ByReference)
	public static void array_walk(final RuntimeContextStack runtime)
	{
		array_walker(runtime, false);
	}

	/**
	 * Shared setup for both walks. It parses the array, the callback and optional userdata, builds
	 * the argument array reused for every callback call, and returns the boolean result of
	 * php_array_walk.
	 */
	private static void array_walker(final RuntimeContextStack runtime, final boolean recursive)
	{
		final int INPUT_ARRAY_ARGUMENT = 0;
		final int INPUT_CALLBACK_ARGUMENT = 1;
		final int INPUT_PARAMETER_ARGUMENT = 2;

		final int CALLBACK_PARAMETER_ARGUMENT = 2;

		int argumentCount = runtime.countStackArguments();

		Object[] arguments = runtime.parseStackArgumentsExtended(argumentCount,
				"Hf|z/",
				false);

		PHPValue result;

		if ((arguments == null))
		{
			result = PHPNull.NULL;
			runtime.setStackReturnValue(result);
			return;
		}

		PHPValue arrayVal = (PHPValue) arguments[INPUT_ARRAY_ARGUMENT];
		PHPArray array = ArrayFacade.getArray(arrayVal);

		PHPCallback callback = (PHPCallback) arguments[INPUT_CALLBACK_ARGUMENT];
		// callbackArgs has argumentCount slots: two (value, key) without userdata, three when
		// userdata is given. Slot 2 holds the userdata for every call.
		PHPValue[] callbackArgs = new PHPValue[argumentCount];

		if (argumentCount > 2)
		{
			// The optional userdata argument is passed on to the callback
			// as its third argument.

			callbackArgs[CALLBACK_PARAMETER_ARGUMENT] =
					(PHPValue) arguments[INPUT_PARAMETER_ARGUMENT];
		}

		// array_walk_recursive can emit errors for recursively nested tables
		Set<PHPArray> walked = new HashSet<PHPArray>();
		// The walked set starts empty for each top-level call and is shared by every level of the
		// recursion.
		result = PHPBoolean.createBool(php_array_walk(array, callback, callbackArgs, recursive, walked));

		runtime.setStackReturnValue(result);
	}

	/**
	 * Walks one array with a write iterator, refilling the value and key slots of callbackArgs for
	 * each element, and returns false as soon as recursion into an array already being walked is
	 * detected.
	 */
	private static boolean php_array_walk(PHPArray array,
	                                      PHPCallback callback,
	                                      PHPValue[] callbackArgs,
	                                      boolean recursive,
	                                      Set<PHPArray> walked)
	{
		final int CB_VALUE_ARGUMENT = 0;
		final int CB_KEY_ARGUMENT   = 1;

		// walked holds the chain of arrays being walked at the moment. The array is added on entry
		// and removed on a normal exit, so the same sub-array appearing twice as a sibling is not
		// reported.
		walked.add(array);

		ArrayWriteIterator iter = array.writeIterator();
		while (iter.hasCurrent())
		{
			if (callback != null)
			{
				// getValueForWriting gives the callback the element itself rather than a copy,
				// which matters because the walk arguments are passed by reference.
				PHPValue value = iter.getValueForWriting();
				if (recursive && value.getType() == PHPValue.Types.PHPTYPE_ARRAY)
				{
					PHPArray subArray = value.castToArray();
					// For example, an array that contains itself as an element is found in walked
					// on the second visit, which raises RecursionDetected.
					if (walked.contains(subArray))
					{
						RuntimeInterpreter interpreter =
								ThreadLocalRuntime.getRuntimeInterpreter();
						interpreter.raiseDocRefError(null, null, null,
								ErrorType.E_WARNING, null,
								"Array.RecursionDetected", null);
						return false;
					}
					// A false result from a nested level is passed straight up, so one detected
					// cycle ends the entire walk with false.
					boolean walkedOK = php_array_walk(subArray, callback,
							callbackArgs, recursive, walked);
					if (!walkedOK)
					{
						return false;
					}
				}
				else
				{
					// The value and key slots are overwritten for every element, while the
					// userdata slot 2 stays the same for the whole walk.
					callbackArgs[CB_VALUE_ARGUMENT] = value;
					callbackArgs[CB_KEY_ARGUMENT] = iter.getBoxedKey();

					callback.invoke(callbackArgs);
				}
			}
			iter.next();
		}
		walked.remove(array);
		return true;
	}

	/**
	 * Adds up the elements of an array with Operators.add, skipping arrays and objects.
	 */
	@XAPICool
	@XAPIFunction("array_sum")
	@XAPIArguments(
		ArgumentNames = "arg",
		MandatoryArguments=1,
		MaximumArguments=1,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = XAPIPassSemantics.ByValue)
	public static void array_sum(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;

		// The total starts as integer 0, so an empty array, or one that holds only arrays and
		// objects, sums to 0.
		PHPValue result = PHPInteger.createInt(0L);
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "a", false);

		if (args == null)
		{
			// Argument count does not meet requirements
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];
		ArrayIterator iterator = array.castToArray().iterator();
		while (iterator.hasCurrent())
		{
			PHPValue value = iterator.getValue();
			// Nested arrays and objects are skipped silently instead of being added. Every other
			// value type goes through Operators.add.
			if ((value.getType() != PHPValue.Types.PHPTYPE_ARRAY) &&
				 (value.getType() != PHPValue.Types.PHPTYPE_OBJECT))
			{
				result = Operators.add(result, value);
			}
			iterator.next();
		}
		runtime.setStackReturnValue(result);
	}

	/**
	 * Splits an array into arrays of at most size elements. The final chunk holds whatever is left
	 * over.
	 */
	@XAPICool
	@XAPIFunction("array_chunk")
	@XAPIArguments(
		ArgumentNames = {"arg", "size", "preserve_keys"},
		MandatoryArguments = 2,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		PassSemantics = XAPIPassSemantics.ByValue)
	public static void array_chunk(RuntimeContextStack runtime)
	{
		final int ARRAY_ARGUMENT = 0;
		final int SIZE_ARGUMENT = 1;
		final int PRESERVE_ARGUMENT = 2;

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "al|b", false);
		int argsPassed = runtime.countStackArguments();
		PHPValue result;

		if (args == null)
		{
			// Argument count does not match
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue array = args[ARRAY_ARGUMENT];
		long size = args[SIZE_ARGUMENT].getInt();

		boolean preserveKeys = false;
		if (argsPassed > 2)
		{
			preserveKeys = args[PRESERVE_ARGUMENT].getBoolean();
		}

		// Sizes below 1 are rejected before the loop, and this also keeps the modulo below from
		// dividing by zero.
		if (size < 1)
		{
			runtime.getInterpreter().raiseDocRefError(null, null, null,
					ErrorType.E_WARNING, null,
					"Array.SizeParamExpectedGreaterZero",
					null);
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		// Return value is an array
		result = PHPArray.createArray();

		ArrayIterator iterator = array.castToArray().iterator();
		PHPValue chunk = null;
		int counter = 0;

		// Iterate over the array & work out the chunks we need to use.
		while (iterator.hasCurrent())
		{
			if (chunk == null)
			{
				chunk = PHPArray.createArray();
			}

			PHPValue value = iterator.getValue();

			// Put the element into the current chunk;
			PHPArray chunkArray = chunk.castToArray();
			// With preserve_keys, each element goes in under its original key and references stay
			// references. Otherwise, elements are appended to the chunk starting at index 0.
			if (preserveKeys)
			{
				// Option to preserve the original keys
				Object key = iterator.getKey();
				if (value.isRef())
				{
					chunkArray.putReference(key, value);
				}
				else
				{
					chunkArray.putValue(key, value);
				}
			}
			else
			{
				// Add a value to the next free index in the chunk
				chunkArray.putAtTail(value, value.isRef());
			}
			// counter counts elements across all chunks. For example, with size 2 and five
			// elements, chunks close after elements 2 and 4, and the fifth is left for the tail
			// check.
			counter++;

			// We've now completed a chunk
			if (counter % size == 0)
			{
				result.castToArray().putAtTail(chunk, false);
				chunk = null;
			}

			iterator.next();
		}

		// A chunk that is open but not full is appended last. When the element count divides
		// exactly by size, chunk is already null and nothing more is added.
		if (chunk != null)
		{
			// The final chunk isn't complete.
			result.castToArray().putAtTail(chunk, false);
		}

		runtime.setStackReturnValue(result);
	}

	/**
	 * Pairs the values of the first array, used as keys, with the values of the second in
	 * iteration order. It needs equal counts above zero.
	 */
	@XAPICool
	@XAPIFunction("array_combine")
	@XAPIArguments(
		ArgumentNames = {"keys", "values"},
		MandatoryArguments = 2,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void array_combine(final RuntimeContextStack runtime)
	{
		final int KEYSARG = 0;
		final int VALUESARG = 1;

		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "aa", false);
		if (arguments == null)
		{
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPArray keysArray = arguments[KEYSARG].castToArray();
		PHPArray valuesArray = arguments[VALUESARG].castToArray();

		int keyCount = keysArray.count();
		int valueCount = valuesArray.count();
		PHPValue returnValue;

		// Unequal counts are reported before the empty check, so only two empty arrays reach the
		// CombineTooFewElements warning.
		if ((keyCount != valueCount))
		{
			runtime.getRuntimeServices().raiseDocRefError(null, null, null,
					XAPIErrorType.Warning, null, "Array.CombineWrongElementCount", null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}
		if (keyCount == 0 || valueCount == 0)
		{
			runtime.getRuntimeServices().raiseDocRefError(null, null, null,
					XAPIErrorType.Warning, null, "Array.CombineTooFewElements", null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}

		returnValue = PHPArray.createArray();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		// Both arguments have their positions reset, although the pairing below is driven by
		// separate iterators.
		ArrayFacade.reset(interpreter, arguments[KEYSARG]);
		ArrayFacade.reset(interpreter, arguments[VALUESARG]);

		ArrayIterator keyIter = keysArray.iterator();
		ArrayIterator valueIter = valuesArray.iterator();

		while (keyIter.hasCurrent() && valueIter.hasCurrent())
		{
			PHPValue key = keyIter.getValue();
			PHPValue value = valueIter.getValue();
			PHPValue.Types type = key.getType();

			// Keys that are neither integers nor strings are converted with getPHPString after
			// cloneIfReferenced, so a float or boolean key becomes its string form before it is
			// assigned.
			if ((type != PHPValue.Types.PHPTYPE_INT) && (type != PHPValue.Types.PHPTYPE_STRING))
			{
				key = key.cloneIfReferenced().getPHPString();
			}

			ArrayFacade.assignValue(returnValue, key, value);
			keyIter.next();
			valueIter.next();
		}

		runtime.setStackReturnValue(returnValue);
	}
}
