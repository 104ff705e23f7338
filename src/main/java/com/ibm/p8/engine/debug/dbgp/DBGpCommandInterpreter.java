/*
 * Parses DBGp command lines and dispatches each one to a private handler, found through a static
 * table that maps command names to reflected methods. executeCommand splits a line into the
 * lowercase command, the transaction id given by -i, and the other options, which go into
 * cmdProps. invokeCommand then calls the handler, which reads cmdProps, cmd and txnId, asks the
 * DebugProvider or wire protocol for data, and fills a DBGpResponse. Run-control handlers return
 * null, and invokeCommand records their command and id as the last continuation. cmd, txnId and
 * cmdProps are overwritten on every executeCommand call, so handlers see only the command
 * currently being executed.
 */
package com.ibm.p8.engine.debug.dbgp;

import com.ibm.p8.engine.debug.DebugHitCondition;
import com.ibm.p8.engine.debug.DebugProvider;
import com.ibm.p8.engine.debug.DebugStackFrame;
import com.ibm.p8.engine.debug.InvalidContextException;
import com.ibm.p8.engine.debug.InvalidDepthException;
import com.ibm.p8.engine.debug.InvalidNewValueException;
import com.ibm.p8.engine.debug.UnknownPropertyException;
import com.ibm.p8.utilities.util.Base64;
import com.ibm.phpj.reflection.XAPIDebugProperty;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBGpCommandInterpreter implements DBGpFeatures {

	/**
	 * Lowercase name of the command being executed; it is also the key into functionTable.
	 */
	private String cmd;
	private String txnId;
	/**
	 * Set by invokeCommand whenever a handler returns null; starts empty until the first run,
	 * step, stop or detach.
	 */
	private String lastContinuationCmd = "";
	private String lastContinuationTxnId = "";
	private DBGpWireProtocol protocol;
	private DebugProvider debugProvider;
	/**
	 * Option letters without their leading dash, mapped to their values; cleared for each command.
	 */
	private Properties cmdProps = new Properties();
	/**
	 * Static and shared by every instance; built once under the class lock.
	 */
	private static Map<String, Method> functionTable;
	private Logger logger;

	public DBGpCommandInterpreter(DBGpWireProtocol protocol){
		this.protocol = protocol;
		this.debugProvider = protocol.getDebugProvider();
		this.logger = protocol.getLogger();
		// The logger is assigned first so that handlers missing from the table can be logged while
		// the table is built.
		createFunctionTable();
	}

	/**
	 * The first constructor fills the table; later ones find it non-null and skip the work. A
	 * command whose handler cannot be found is left out, so executeCommand answers it with error
	 * 4.
	 */
	private void createFunctionTable(){
		synchronized (DBGpCommandInterpreter.class) {
		if (functionTable == null) {
			functionTable = new HashMap<String, Method>();

			createMethodEntry("breakpoint_set");
			createMethodEntry("breakpoint_remove");
			createMethodEntry("stack_get");
			createMethodEntry("stack_depth");
			createMethodEntry("status");
			createMethodEntry("run");
			createMethodEntry("step_into");
			createMethodEntry("step_over");
			createMethodEntry("step_out");
			createMethodEntry("stop");
			createMethodEntry("detach");
			createMethodEntry("feature_set");
			createMethodEntry("feature_get");
			createMethodEntry("context_get");
			createMethodEntry("context_names");
			createMethodEntry("property_get");
			createMethodEntry("property_value");
			createMethodEntry("eval");
			createMethodEntry("property_set");
			createMethodEntry("stdout");
			createMethodEntry("stderr");
		}
		}
	}

	/**
	 * Add an entry to the function table. The handler method name is the command with the underscore
	 * removed and the character following it capitalized.
	 *
	 * @param cmd
	 *            the DBGp command in lowercase format, e.g. "breakpoint_set"
	 */
	private void createMethodEntry(String cmd) {
		// For example, "breakpoint_set" becomes "breakpointSet", "step_out" becomes "stepOut", and
		// "run" stays "run"; only the first underscore is converted.
		String methodName = cmd;

		Method entry = null;

		// "break" is a Java keyword, so its handler would have to be named "break_".
		if (cmd.equalsIgnoreCase("break")) {
			methodName = "break_";
		} else {
			int underscore = cmd.indexOf('_');
			// Requires a character after the underscore; a trailing underscore leaves the name
			// unchanged.
			if (underscore != -1 && underscore + 2 <= cmd.length()) {
				StringBuilder newCmd = new StringBuilder(cmd.substring(0, underscore));
				newCmd.append(cmd.substring(underscore + 1, underscore + 2).toUpperCase());
				newCmd.append(cmd.substring(underscore + 2));
				methodName = newCmd.toString();
			}
		}

		try {
			// Looked up with no parameter types, so every handler must take no arguments;
			// getDeclaredMethod also finds private methods.
			entry = DBGpCommandInterpreter.class.getDeclaredMethod(methodName);
		} catch (Exception e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "failed to locate method: " + methodName, e);
			}
		}
		if (entry != null) {
			functionTable.put(cmd, entry);
		}
	}

	/**
	 * Parse and execute the DBGp command.
	 *
	 * @param cmdStr
	 *            The DBGp command
	 * @return Returns the dbgp Response object which will contain the response information for that command.
	 */
	public DBGpResponse executeCommand(String cmdStr) {

		// Reset first so that error responses built before parsing carry null for whatever was not
		// yet read.
		cmd = null;
		txnId = null;

		if (cmdStr != null) {
			cmdProps.clear();
			// Consecutive spaces produce no empty tokens, so extra spacing is tolerated.
			StringTokenizer st = new StringTokenizer(cmdStr, " ");
			if (st.hasMoreTokens()) {
				// Only the command is lowercased; option letters keep their case, and only -i is
				// matched ignoring case.
				cmd = st.nextToken().toLowerCase();
			}

			if (cmd != null && functionTable.containsKey(cmd)) {
				boolean isTxnId = false;
				String key = null;
				String value = null;
				boolean previousWasKey = false;

				// Tokens must alternate between option and value. For "breakpoint_set -i 7 -t line
				// -n 12", txnId becomes "7" and cmdProps holds t=line and n=12.
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					// A token such as "-5" is an integer, so it is read as a value rather than as
					// an option.
					if (token.startsWith("-") && !isInteger(token)) {
						previousWasKey = true;
						if (token.equalsIgnoreCase("-i")) {
							// A second -i in the same command gets error 2.
							if (txnId == null) {
								isTxnId = true;
							} else {
								DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
								resp.errorResponse(2, 0);
								return resp;
							}
						} else {
							// The DBGp data marker "--" becomes key "-", which eval, property_set
							// and breakpoint_set read as their base64 payload; a lone "-" gets
							// error 1.
							if (token.length() > 1) {
								key = token.substring(1);
							} else {
								DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
								resp.errorResponse(1, 0);
								return resp;
							}
						}
						continue;
					}

					// if this is value
					if (!previousWasKey) {
						// A value with no option before it, or a second value in a row, gets error
						// 1.
						DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
						resp.errorResponse(1, 0);
						return resp;
					} else {
						previousWasKey = false;
					}
					value = token;

					// The value after -i becomes the transaction id and is not stored in cmdProps.
					if (isTxnId) {
						txnId = value;
						value = null;
						isTxnId = false;
						continue;
					}
					if (key != null) {
						// A repeated option gets error 2. If an option is followed directly by
						// another option, the first key is overwritten and dropped, so "-a -b x"
						// stores only b=x.
						if (!cmdProps.containsKey(key)) {
							cmdProps.put(key, value);
							key = null;
							value = null;
						} else {
							DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
							resp.errorResponse(2, 0);
							return resp;
						}
					}
				}
				// A final option with no value is stored as an empty string; for example,
				// "feature_get -i 1 -n" stores n="", which featureGet rejects.
				if (key != null) {
					if (!cmdProps.containsKey(key)) {
						if (value == null) {
							value = "";
						}
						cmdProps.put(key, value);
					}
				}
				// Every command must carry -i; without it the reply is error 3 with a null id.
				if (txnId == null) {
					DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
					resp.errorResponse(3, 0);
					return resp;
				} else {
					return invokeCommand();
				}
			} else {
				// An empty or unknown command gets error 4.
				DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
				resp.errorResponse(4, 0);
				return resp;
			}
		} else {
			DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
			resp.errorResponse(4, 0);
			return resp;
		}
	}

	/**
	 * The handler runs reflectively on this instance and reads cmd, txnId and cmdProps, which
	 * executeCommand has just set.
	 */
	private DBGpResponse invokeCommand() {
		DBGpResponse resp = null;
		Method toInvoke = functionTable.get(cmd);
		try {
			resp = (DBGpResponse) toInvoke.invoke(this);
			// A null result means the command continues execution and its reply is sent later, so
			// the caller can recover it through getLastContinuationCmd and
			// getLastContinuationTxnId.
			if (resp == null) {
				lastContinuationCmd = cmd;
				lastContinuationTxnId = txnId;
			}
		} catch (InvocationTargetException ite) {
			Throwable throwable = ite.getTargetException();
			// An Error thrown by a handler ends the debug session and is thrown on; any other
			// exception becomes error 998.
			if (throwable instanceof Error) {
				// reraise this on the expectation that something a level up knows how to deal with it.
				// We don't want to support responding to the client so let's get out of here as fast as possible.
				protocol.endDebugSession();
				throw (Error) throwable;
			} else {
				if (logger != null && logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "exception invoking method: " + toInvoke.getName(), throwable);
				}
				resp = protocol.createResponse(this.cmd, txnId);
				resp.errorResponse(998, 0);
			}
		} catch (Exception e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "failed to invoke method: " + toInvoke.getName(), e);
			}
			resp = protocol.createResponse(this.cmd, txnId);
			resp.errorResponse(998, 0);
		}
		return resp;
	}



	/* all the functions to process the commands */

	private DBGpResponse breakpointSet() {
		// The -t option is required (error 3,1). The hit value comes from -h, default 0, and the
		// hit condition from -o, default >=. Only the "line" type is accepted; any other type gets
		// error 201.
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
		String type = (String) cmdProps.get("t");
		if (type != null) {
			String hitCondition = cmdProps.getProperty("o", null);
			// A non-numeric -h records error 3 and yields 0, so the rest is skipped.
			long hitValue = getNumValue(cmdProps.getProperty("h", "0"), resp);
			if (!resp.isErrorResponse()) {
				DebugHitCondition debugCondition = DebugHitCondition.GreaterThanOrEqual;
				if (hitCondition != null) {
					debugCondition = convertToCondition(hitCondition);
					// Any -o other than "==", ">=" or "%" is rejected with error (3,4).
					if(debugCondition == DebugHitCondition.NoCondition){
						resp.errorResponse(3, 4);
					}
				}
				// A negative hit count is rejected with error (3,5).
				if(hitValue < 0){
					resp.errorResponse(3, 5);
				}
				if(!resp.isErrorResponse()){
					if (type.toLowerCase().equals("line")) {
						doLineBreakpoint(resp, hitValue, debugCondition);
					}else{
						 resp.errorResponse(201, 0);
					}
				}
			}
		} else {
			resp.errorResponse(3, 1);
		}
		return resp;
	}

	/**
	 * Reads the file URI from -f and the line from -n, plus an optional base64 condition
	 * expression from "--". The file is converted from a URI to a filename before the provider is
	 * called.
	 */
	private void doLineBreakpoint(DBGpResponse resp, long hitValue, DebugHitCondition debugCondition) {
		String fileURI = cmdProps.getProperty("f", null);
		// A missing -n goes through getNumValue's null path, which records error 3.
		int lineNo = getNumValue(cmdProps.getProperty("n", null), resp);
		String encodedExpression = cmdProps.getProperty("-", null);
		String decodedExpression = null;

		if (encodedExpression != null) {
			try {
				// The expression is decoded with the session encoding; an unsupported encoding
				// records error (998,2).
				decodedExpression = new String(Base64.decode(encodedExpression),
						protocol.getDebugSessionEncoding());
			} catch (UnsupportedEncodingException e) {
				if (logger != null && logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "debug session set to unsupported encoding:"+
							protocol.getDebugSessionEncoding(), e);
				}
				resp.errorResponse(998, 2);
			}
		}

		// A missing -f, or any error recorded earlier, leads to error (3,3).
		if (fileURI != null && !resp.isErrorResponse()) {
			int id = debugProvider.addLineBreakpoint(DBGpFilenameCodec.getFilenameFromURIString(fileURI, logger),
                    lineNo, hitValue, debugCondition, decodedExpression);
			if (id >= 0) {
				resp.bpSetResponse(id);
			} else {
				resp.errorResponse(998, 0);
			}
		} else {
			resp.errorResponse(3, 3);
		}
	}

	/**
	 * Matches the strings exactly; NoCondition is used as the marker for an unrecognised operator.
	 */
	private DebugHitCondition convertToCondition(String hitCondition){
		if(hitCondition.equals("==")){
			return DebugHitCondition.Equal;
		}else if(hitCondition.equals(">=")){
			return DebugHitCondition.GreaterThanOrEqual;
		}else if(hitCondition.equals("%")){
			return DebugHitCondition.Multiple;
		}

		return DebugHitCondition.NoCondition;
	}

	/**
	 * The breakpoint id comes from -d. The provider's boolean result is not checked, and the reply
	 * always carries type "line", state "toberetrieved" and hit count 0.
	 */
	private DBGpResponse breakpointRemove() {
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
		int id = getNumValue(cmdProps.getProperty("d"), resp);
		if (!resp.isErrorResponse()) {
			debugProvider.removeBreakpoint(id);
			resp.bpRemoveResponse("line", id, "toberetrieved", 0);
		}
		return resp;
	}

	/**
	 * Adds one stack element for each provider frame, in the order the provider returns them.
	 */
	private DBGpResponse stackGet() {
		DebugStackFrame[] frames = debugProvider.getStackFrames();
		DBGpResponse resp = protocol.createResponse(cmd, txnId);

		for (int i = 0; i < frames.length; i++) {
			resp.addStackFrame(frames[i]);
		}

		return resp;
	}

	private DBGpResponse stackDepth() {
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
		int stackDepth = debugProvider.getStackDepth();
		resp.stackDepthResponse(stackDepth);
		return resp;
	}

	private DBGpResponse status() {
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		// Reports the protocol's current state with reason code ok.
		resp.statusResponse(protocol.getState(), DBGpResponse.ReasonCodes.ok);
		return resp;
	}

	/**
	 * Returns null, like the other run-control handlers, so no reply is built now and
	 * invokeCommand records this command as the last continuation.
	 */
	private DBGpResponse run() {
		debugProvider.run();
		return null;
	}

	private DBGpResponse stepInto() {
		debugProvider.stepInto();
		return null;
	}

	private DBGpResponse stepOver() {
		debugProvider.stepOver();
		return null;
	}

	private DBGpResponse stepOut() {
		debugProvider.stepReturn();
		return null;
	}

	/**
	 * Stops the provider before ending the session on the protocol side.
	 */
	private DBGpResponse stop() {
		debugProvider.stop();
		protocol.endDebugSession();
		return null;
	}

	/**
	 * The provider is detached before the client connection is dropped.
	 */
	private DBGpResponse detach() {
		debugProvider.detach();
		protocol.disconnectDebugClient();
		return null;
	}

	/**
	 * Content supplied by the protocol takes priority. Otherwise a name that is a key in the
	 * command table reports "Supported"; for example, "-n breakpoint_set" does, but "-n
	 * Breakpoint_Set" does not, because table keys are lowercase.
	 */
	private DBGpResponse featureGet() {
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
		String featureName = cmdProps.getProperty("n", null);
		if(featureName == null || featureName.length() == 0){
			resp.errorResponse(3,0);
		}else{
			String content = protocol.getFeatureContent(featureName);
			if(content == null && functionTable.containsKey(featureName)){
				content = "Supported";
			}
			resp.featureGetResponse(featureName, content);
		}
		return resp;
	}

	/**
	 * Both -n and -v must be present and non-empty, or the reply is error 3.
	 */
	private DBGpResponse featureSet() {
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);
		String featureName = cmdProps.getProperty("n", null);
		String newVal = cmdProps.getProperty("v", null);
		if(featureName == null || featureName.length() == 0 ||
		   newVal == null || newVal.length() == 0){
			resp.errorResponse(3,0);
		}else{
			boolean isSuccess = protocol.setFeatureContent(featureName, newVal);
			resp.featureSetResponse(featureName, isSuccess);
		}
		return resp;
	}
	
	/**
	 * The context comes from -c and the depth from -d, both defaulting to "0". The depth is
	 * checked against 0..getStackDepth inclusive before the provider is asked, and null entries in
	 * the result are skipped.
	 */
	private DBGpResponse contextGet(){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);

		String contextId = cmdProps.getProperty("c", "0");

		int depth = getNumValue(cmdProps.getProperty("d", "0"), resp);
		if(!resp.isErrorResponse()){
			if(depth < 0 || depth > debugProvider.getStackDepth()){
				resp.errorResponse(301, 0);
				return resp;
			}

			try {
				XAPIDebugProperty[] properties = debugProvider.getContext(contextId, depth);
				for(int i = 0; i < properties.length; i++){
					if(properties[i] != null){
						resp.addProperty(properties[i], true, 0);
					}
				}
			} catch (InvalidDepthException e) {
				resp.errorResponse(301, 0);
			} catch (InvalidContextException e) {
				resp.errorResponse(302, 0);
			}
		}

		return resp;
	}

	/**
	 * Each provider property key is a context id and its value is the context name; the order
	 * follows the Properties enumeration.
	 */
	private DBGpResponse contextNames(){
		DBGpResponse resp = protocol.createResponse(this.cmd, txnId);

		Properties prop = debugProvider.getAvailableContexts();

		Enumeration ids = prop.propertyNames();
		while(ids.hasMoreElements()){
			String id = (String)ids.nextElement();
			resp.addContext(prop.getProperty(id), id);
		}
		return resp;
	}

	private DBGpResponse propertyGet(){
		return propertyGetOrValue(true);
	}

	/**
	 * isGet is true for property_get and false for property_value and is passed to addProperty.
	 * The page comes from -p, default 0. The provider's depth, context and unknown-property
	 * exceptions map to errors 301, 302 and 300, and a null property maps to 998.
	 */
	private DBGpResponse propertyGetOrValue(boolean isGet){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		String contextId = cmdProps.getProperty("c", "0");
		int depth = getNumValue(cmdProps.getProperty("d", "0"), resp);
		int page = getNumValue(cmdProps.getProperty("p", "0"), resp);
		String fullPropertyName;
		if(!resp.isErrorResponse()){
			if(depth < 0 || depth > debugProvider.getStackDepth()){
				resp.errorResponse(301, 0);
				return resp;
			}
			fullPropertyName = cmdProps.getProperty("n", null);
			if(fullPropertyName == null){
				resp.errorResponse(3, 0);
				return resp;
			}

			try {
				XAPIDebugProperty prop = debugProvider.getProperty(contextId, depth, fullPropertyName);
				if(prop != null){
					resp.addProperty(prop, isGet, page);
				} else {
					if (logger != null && logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unexpected null from DebugProvider.getProperty");
					}
					resp.errorResponse(998, 0);
				}
			} catch (InvalidDepthException e) {
				resp.errorResponse(301, 0);
			} catch (InvalidContextException e) {
				resp.errorResponse(302, 0);
			} catch (UnknownPropertyException e){
				resp.errorResponse(300, 0);
			}
		}

		return resp;
	}

	private DBGpResponse propertyValue(){
		return propertyGetOrValue(false);
	}

	/**
	 * -p is parsed only so that a non-numeric value records an error. The new value is the base64
	 * "--" payload, and the provider receives both the decoded string and the raw bytes.
	 */
	private DBGpResponse propertySet(){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		String contextId = cmdProps.getProperty("c", "0");
		int depth = getNumValue(cmdProps.getProperty("d", "0"), resp);
		getNumValue(cmdProps.getProperty("p", "0"), resp); // do this to verify the 'p' value passed in
		String fullPropertyName;
		if (!resp.isErrorResponse()) {
			if (depth < 0 || depth > debugProvider.getStackDepth()) {
				resp.errorResponse(301, 0);
				return resp;
			}
			fullPropertyName = cmdProps.getProperty("n", null);
			if (fullPropertyName == null) {
				resp.errorResponse(3, 0);
				return resp;
			}

			try {
				String encodedExpression = cmdProps.getProperty("-", null);
				if (encodedExpression != null) {
					byte[] orgBytes = Base64.decode(encodedExpression);
					String decodedExpression = new String(orgBytes, protocol.getDebugSessionEncoding());

					debugProvider.setProperty(contextId, depth, fullPropertyName, decodedExpression, orgBytes);
					resp.setSuccess(true);
				} else {
					resp.errorResponse(3, 0);
				}
			} catch (InvalidDepthException e) {
				resp.errorResponse(301, 0);
			} catch (InvalidContextException e) {
				resp.errorResponse(302, 0);
			} catch (UnknownPropertyException ee){
				resp.errorResponse(300, 0); // not exact, but close enough
			} catch (UnsupportedEncodingException uee){
				resp.errorResponse(900, 0); // not exact, but close enough
				uee.printStackTrace();
			} catch (InvalidNewValueException inve){
				resp.errorResponse(207, 1); // not exact, but close enough
			}
		}
		return resp;
	}

	/**
	 * The expression is the base64 "--" payload decoded with the session encoding. A null result
	 * from the provider gets error 206, and a missing payload gets error 3.
	 */
	private DBGpResponse eval(){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		String encodedExpression = cmdProps.getProperty("-", null);
		if(encodedExpression != null){
			try {
				String decodedExpression = new String(Base64.decode(encodedExpression),
						protocol.getDebugSessionEncoding());
				XAPIDebugProperty property = debugProvider.evaluate(decodedExpression);
				if(property != null){
					resp.setSuccess(true);
					resp.addProperty(property, true, 0);
				}else{
					resp.errorResponse(206, 0);
				}
			} catch (UnsupportedEncodingException uee) {
				if (logger != null && logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "debug session set to unsupported encoding:"+
							protocol.getDebugSessionEncoding(), uee);
				}
				resp.errorResponse(998, 6);
			}
		}else{
			resp.errorResponse(3, 0);
		}
		return resp;
	}

	/**
	 * Not supported: replies with success set to false, as stderr does.
	 */
	private DBGpResponse stdout(){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		resp.setSuccess(false); // not supported for now.
		return resp;
	}

	private DBGpResponse stderr(){
		DBGpResponse resp = protocol.createResponse(cmd, txnId);
		resp.setSuccess(false); // not supported for now.
		return resp;
	}

	/* helper functions */
	public String getLastContinuationCmd(){
		// Returns "" until the first continuation, because the field starts empty; it falls back
		// to the current cmd only when the field is null.
		String ret;
		if(lastContinuationCmd != null){
			ret = lastContinuationCmd;
		}else{
			ret = cmd;
		}
		return ret;
	}

	public String getLastContinuationTxnId(){
		String ret;
		if(lastContinuationTxnId != null){
			ret = lastContinuationTxnId;
		}else{
			ret = txnId;
		}
		return ret;
	}

	/**
	 * On a parse failure, error 3 is recorded and 0 is returned, so callers check
	 * resp.isErrorResponse before using the result. For example, "abc" and "2147483648" both give
	 * 0 with an error.
	 */
	public int getNumValue(String numStr, DBGpResponse resp){
		int res = 0;
		if(numStr != null){
			try{
				res = Integer.parseInt(numStr);
			}catch(NumberFormatException nfe){
				resp.errorResponse(3, 0);
			}
		} else {
			// With assertions enabled, a null argument throws AssertionError, which invokeCommand
			// treats as an Error: it ends the session and rethrows.
			assert(false);
			resp.errorResponse(3, 0);
		}

		return res;
	}

	/**
	 * Lets executeCommand treat negative numbers such as "-12" as values rather than options.
	 */
	private boolean isInteger(String token){
		try{
		   Integer.parseInt(token);
		   return true;
		} catch(NumberFormatException nfe){
		   return false;
		}
	}
}
