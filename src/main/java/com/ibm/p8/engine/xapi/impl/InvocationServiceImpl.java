/*
 * Carries out XAPI invocation requests against one RuntimeInterpreter: looking up and listing
 * functions, evaluating script text, tokenising PHP source, parsing native-call arguments, raising
 * PHP exceptions, reporting the current file and line, building InvocableResultsImpl wrappers for
 * callables, and calling script functions by name. Most methods assert that the caller is on the
 * runtime's thread; getTokens and getTokenName do not. Values cross the boundary through
 * TypeConvertor. Java arguments become PHPValues through RuntimeContextInvokeImpl.toRuntimeArgs,
 * and results come back through convertToNativeType. Contexts passed in are cast to
 * RuntimeContextInvokeImpl for invocation and to RuntimeContextStack for argument parsing, so
 * callers must pass the matching kind.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ArgumentParser;
import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.EngineScriptResults;
import com.ibm.p8.engine.core.Evaluator;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Functions;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.custom.Factory;
import com.ibm.p8.engine.parser.custom.PHPScanner;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.IOException;
import java.util.logging.Logger;

public final class InvocationServiceImpl implements InvocationService {

	private ThreadCheck threadCheck;
	private RuntimeInterpreter runtimeInterpreter;
	/**
	 * A static logger shared by all instances; its debug messages are identified by numeric
	 * message keys.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	public InvocationServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtime)
	{
		runtimeInterpreter = runtime;
		// Taken once from the interpreter and used only in assertions.
		threadCheck = runtime.getThreadCheck();
	}

	@Override
	public boolean isFunctionDefined(String name) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();
		// The raw Java name is wrapped in a NameString, the key type Functions uses for lookup.
		return functions.isFunctionDefined(new NameString(name));
	}

	@Override
	public boolean isFunctionDefined(XAPIString xapiString) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();
		// The XAPIString is first converted to the runtime string type, then to a NameString.
		return functions.isFunctionDefined(TypeConvertor.convertToNativeString(xapiString).toNameString());
	}

	@Override
	public String[] getFunctions()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();
		return functions.getFunctions();
	}

	@Override
	public boolean isGlobalScope() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns true when the frame that called the current one is the first frame, meaning the
		// call came straight from the top-level script.
		if (runtimeInterpreter.getStackFrame().getCallingStackFrame().isFirstFrame()) {
			return true;
		}
		return false;
	}

	@Override
	public String getActiveFunction() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return runtimeInterpreter.getActiveFunction();
	}

	@Override
	public RuntimeContext createRuntimeContext(Object[] args, XAPIPassSemantics[] paramPassSemantics) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Builds the context type that invokeFunction and InvocableResultsImpl.invoke later cast
		// back to RuntimeContextInvokeImpl.
		return new RuntimeContextInvokeImpl(runtimeInterpreter, args, paramPassSemantics);
	}
	
	@Override
	public Object evaluateScript(String scriptText)
	{
		// A null path means the script is evaluated without a file path.
		return evaluateScript(scriptText, null);
	}

	@Override
	public ScriptResults evaluateScriptResults(String scriptText)
	{
		return evaluateScriptResults(scriptText, null);
	}

	@Override
	public Object evaluateScript(String scriptText, String path)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		// The second argument is always null, and the path is passed through as given, including
		// null.
		EngineScriptResults scriptResults = evaluator.evaluateString(scriptText, null, path);
		PHPValue returnValue = scriptResults.getReturnValue();
		// Only the return value is kept; use evaluateScriptResults to get the full results.
		return TypeConvertor.convertToNativeType(returnValue);
	}

	@Override
	public ScriptResults evaluateScriptResults(String scriptText, String path)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		EngineScriptResults scriptResults = evaluator.evaluateString(scriptText, null, path);
		return TypeConvertor.convertScriptResults(scriptResults);
	}
	
	@Override
	public XAPIArray getTokens(RuntimeContext runtimeContext, byte[] bytes) {

		// Factory.create(1) must return a PHPScanner, otherwise the cast throws
		// ClassCastException.
		PHPScanner phpScanner = (PHPScanner) Factory.create(1);
		try {
			// Scans the raw bytes in a single pass into a LexStream, without running them.
			LexStream lexStream = phpScanner.getAllTokens(runtimeInterpreter, bytes);
			XAPIArray returnArray = runtimeContext.createArray();
			for (Token token : lexStream.tokens) {
				if (token.getScanner() == null) {
					returnArray.putAtTail(token.getTokenKindName());
				} else {
					String tokenString = token.toString();
					XAPIArray tokenArray = runtimeContext.createArray();
					tokenArray.putAtTail(Integer.valueOf(token.getKind()));
					tokenArray.putAtTail(tokenString);
					tokenArray.putAtTail(Integer.valueOf(token.getLine()));
					returnArray.putAtTail(tokenArray);
				}
			}
			return returnArray;
		} catch (IOException e) {
			throw new XAPIException(e);
		}
	}

	@Override
	public String getTokenName(int tokenCode) {
		// A static name lookup that does not touch the interpreter.
		return Token.getTokenName(tokenCode);
	}

	@Override
	public void invokeFunction(String functionName, RuntimeContext runContext) {
		
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();
		// The cast requires a context from createRuntimeContext; any other RuntimeContext throws
		// ClassCastException.
		RuntimeContextInvokeImpl invokeContext = (RuntimeContextInvokeImpl)runContext;

		// The isLoggable guard keeps the message array from being built when debug logging is off.
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5540", objs);
		}

		// Looks the name up only among script functions, through the interpreter's Functions
		// table.
		Invocable function = functions.lookupScriptFunction(new NameString(functionName));
		// Arguments are prepared against the looked-up function, so its parameter declarations
		// shape what is passed.
		PHPValue[] args = invokeContext.prepareArguments(runtimeInterpreter, function);
		ExecutableCode functionExecutable = function.getExecutable(runtimeInterpreter);
		// Runs the function through its executable form on this interpreter.
		PHPValue phpReturnValue = functionExecutable.executeFunction(runtimeInterpreter, args);

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5541", objs);
		}

		Object returnValue = TypeConvertor.convertToNativeType(phpReturnValue);

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {returnValue};
			LOGGER.log(SAPILevel.DEBUG, "5542", objs);
		}

		// The result goes back through the context, matching the void signature.
		runContext.setReturnValue(returnValue);
	}

	@Override
	public Object[] parseArguments(RuntimeContext rtCtx, int argc, String varArgs,
			boolean failImmediately) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeContextStack rtCtxStack = (RuntimeContextStack)rtCtx;
		// The last two flags separate the variants: parseArguments passes false, false;
		// parseArguments2 and parseMethodArguments pass false, true; parseArgumentsExtended passes
		// true, false.
		return XAPIArgumentParser.parseXAPIArguments(rtCtxStack, argc, varArgs, null, failImmediately, false, false);
	}

	@Override
	public Object[] parseArguments2(RuntimeContext rtCtx, int argc, String varArgs,
			boolean failImmediately) {
		// Delegates with no class constraints.
		return parseArguments2(rtCtx, argc, varArgs, null, failImmediately);
	}

	@Override
	public Object[] parseArguments2(RuntimeContext rtCtx, int argc, String varArgs,
			XAPIClass[] classes, boolean failImmediately) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeContextStack rtCtxStack = (RuntimeContextStack)rtCtx;
		return XAPIArgumentParser.parseXAPIArguments(rtCtxStack, argc, varArgs, classes, failImmediately, false, true);
	}

	@Override
	public Object[] parseMethodArguments(RuntimeContext rtCtx, XAPIObject obj, XAPIClass scope,
			int argc, String varArgs, XAPIClass[] classes, boolean failImmediately)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeContextStack rtCtxStack = (RuntimeContextStack)rtCtx;
		return XAPIArgumentParser.parseXAPIArguments(rtCtxStack, argc, varArgs, classes, failImmediately, false, true);
	}

	@Override
	public Object[] parseArgumentsExtended(RuntimeContext rtCtx, int argc, String varArgs,
			boolean failImmediately) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeContextStack rtCtxStack = (RuntimeContextStack)rtCtx;
		// The only variant that sets the first of the two trailing flags.
		return XAPIArgumentParser.parseXAPIArguments(rtCtxStack, argc, varArgs, null, failImmediately, true, false);
	}

	@Override
	public boolean checkArgumentCount(RuntimeContext rtCtx, String varArgs, boolean failImmediately)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeContextStack rtCtxStack = (RuntimeContextStack)rtCtx;
		// Uses the core ArgumentParser rather than XAPIArgumentParser, and returns only pass or
		// fail.
		return ArgumentParser.checkArgumentCount(rtCtxStack, varArgs, failImmediately);
	}

	@Override
	public void throwException(String className, String message, int code) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The class name is wrapped as a NameString, and the exception is raised inside the
		// runtime through ExceptionFacade.
		ExceptionFacade.throwException(runtimeInterpreter, new NameString(className), message, code);
	}

	@Override
	public String getCurrentFileName() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return runtimeInterpreter.getCurrentFileName();
	}

	@Override
	public int getCurrentLineNumber() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The line number is read through a reference object and converted to an int at call time.
		return runtimeInterpreter.getCurrentLineNumberReference().toInt();
	}

	@Override
	public InvocableResults isInvocable(String callableFuncName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The Java name is wrapped as a PHP string value so that PHPCallback treats it as a string
		// callable.
		PHPValue function = PHPString.create(callableFuncName);
		PHPCallback phpCallback = new PHPCallback(function, runtimeInterpreter);
		return new InvocableResultsImpl(phpCallback, runtimeInterpreter);
	}

	@Override
	public InvocableResults isInvocable(XAPIString callableFuncName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		PHPCallback phpCallback = new PHPCallback(TypeConvertor.convertToNativeString(callableFuncName), runtimeInterpreter);
		return new InvocableResultsImpl(phpCallback, runtimeInterpreter);
	}
	
	@Override
	public InvocableResults isInvocable(byte[] callableFuncNameBytes) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
		StringEncoder stringEncoder = runtimeInterpreter.getRuntimeEncoder();
		// Decodes with the runtime encoder, the inverse of
		// InvocableResultsImpl.getCallableNameBytes.
		String callableFunctionName = stringEncoder.decode(callableFuncNameBytes);
		PHPCallback phpCallback = new PHPCallback(PHPString.create(callableFunctionName), runtimeInterpreter);
		return new InvocableResultsImpl(phpCallback, runtimeInterpreter);
	}

	@Override
	public InvocableResults isInvocable(XAPIArray callableFuncName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// An array callable such as an object-and-method pair is converted to a runtime value as a
		// whole.
		PHPCallback phpCallback = new PHPCallback(TypeConvertor.convertToRuntimeType(callableFuncName),
				runtimeInterpreter);
		return new InvocableResultsImpl(phpCallback, runtimeInterpreter);
	}

	@Override
	public Object invokeFunction(XAPIString functionName, XAPIPassSemantics[] paramPassSemantics, Object[] args) {
		
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5540", objs);
		}
		// Same lookup as the context-based invokeFunction, but the name is converted from
		// XAPIString.
		Invocable function = functions.lookupScriptFunction(TypeConvertor.convertToNativeString(functionName).toNameString());
		PHPValue[] runtimeArgs = null;
		// Pass semantics are applied only when args are supplied; with null args, runtimeArgs
		// stays null and no semantics are applied.
		if (args != null) {
			runtimeArgs = RuntimeContextInvokeImpl.toRuntimeArgs(args);
			ArgumentSemantics.passSemantics(function, runtimeArgs, paramPassSemantics);
		}
		ExecutableCode functionExecutable = function.getExecutable(runtimeInterpreter);
		// Unlike the context overload, the result is returned directly after conversion.
		PHPValue phpReturnValue = functionExecutable.executeFunction(runtimeInterpreter, runtimeArgs);

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5541", objs);
		}
		Object returnValue = TypeConvertor.convertToNativeType(phpReturnValue);

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {returnValue};
			LOGGER.log(SAPILevel.DEBUG, "5542", objs);
		}
		return returnValue;
	}

	@Override
	public void invokeVoidFunction(XAPIString functionName, XAPIPassSemantics[] paramPassSemantics, Object[] args) {
		
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Functions functions = runtimeInterpreter.getFunctions();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5540", objs);
		}
		Invocable function = functions.lookupScriptFunction(TypeConvertor.convertToNativeString(functionName).toNameString());
		PHPValue[] runtimeArgs = null;
		if (args != null) {
			runtimeArgs = RuntimeContextInvokeImpl.toRuntimeArgs(args);
			ArgumentSemantics.passSemantics(function, runtimeArgs, paramPassSemantics);
		}
		ExecutableCode functionExecutable = function.getExecutable(runtimeInterpreter);
		// Runs the void path, so there is no return value to convert or log.
		functionExecutable.executeVoidFunction(runtimeInterpreter, runtimeArgs);

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] objs = {functionName};
			LOGGER.log(SAPILevel.DEBUG, "5541", objs);
		}
	}

	@Override
	public Object invokeFunction(XAPIString functionName, Object... args) {
		// The cast makes the call bind to the three-argument overload, so the varargs array
		// becomes args and the semantics are null.
		return invokeFunction(functionName, (XAPIPassSemantics[])null, args);
	}

	@Override
	public void invokeVoidFunction(XAPIString functionName, Object... args) {
		invokeVoidFunction(functionName, (XAPIPassSemantics[])null, args);
	}

	@Override
	public Object invokeFunction(XAPIString functionName) {
		// Passes no arguments at all; runtimeArgs stays null inside the callee.
		return invokeFunction(functionName, null, null);
	}

	@Override
	public void invokeVoidFunction(XAPIString functionName) {
		invokeVoidFunction(functionName, null, null);
	}
}
