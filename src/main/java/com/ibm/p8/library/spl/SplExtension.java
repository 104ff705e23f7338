/*
 * Implements the SPL autoload functions and spl_object_hash for PHP scripts, and at extension
 * start-up registers the SPL iterator, file and object-storage proxy classes with the object class
 * service. The autoload functions work with the runtime's AutoloadService queue:
 * spl_autoload_register and spl_autoload_unregister edit it, spl_autoload_functions reports it,
 * and spl_autoload_call triggers it through a class lookup. spl_autoload is the default loader; it
 * tries the class name plus each configured file extension. Two instance fields are shared across
 * calls: the extension list, set by spl_autoload_extensions, and the doThrow flag, set by
 * spl_autoload_register, which decides whether failures raise a LogicException. onStartRequest
 * resets both for each request.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPIException;
import com.ibm.phpj.xapi.AutoloadService;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

@XAPIExtension("SPL2")
public class SplExtension extends ExtensionBaseImpl {

	/**
	 * Current extension list used by spl_autoload when no extensions are passed; it is null until
	 * onStartRequest points it at the defaults, and spl_autoload_extensions replaces it with a new
	 * array rather than editing it.
	 */
	private String[] FILE_EXTENSIONS;
	/**
	 * Default extensions, tried in this order, so ".inc" is looked for before ".php".
	 */
	private final String[] DEFAULT_FILE_EXTENSIONS = {".inc", ".php"};
	
	private static final String AUTOLOAD_NAME = "__autoload";
	private static final String SPL_AUTOLOAD = "spl_autoload";
	private static final String SPL_AUTOLOAD_CALL = "spl_autoload_call";

	/**
	 * Positions in the parsed argument array: the class name is always first, the optional
	 * extension list second.
	 */
	private static final int ARGUMENTS_CLASS_NAME = 0;
	private static final int ARGUMENTS_EXTENSIONS = 1;
	
	/**
	 * Set by each spl_autoload_register call that has arguments and read by
	 * spl_autoload_exception; while false, every error routed through that helper is dropped
	 * silently.
	 */
	private boolean doThrow = true;

	private static final String ERROR_MESSAGES = "com.ibm.p8.library.cics.ErrorMessages";

	/**
	 * Builds the PHP return value from the autoload queue, converting each entry to a PHP callable
	 * form. Example: a static entry "Loader::load" becomes the array {"Loader", "load"}, an
	 * instance entry becomes {object, "load"}, and a plain function stays as its name string. With
	 * no queue it returns {"__autoload"} if that function exists, otherwise false.
	 */
	@XAPIFunction("spl_autoload_functions")
	@XAPIArguments(MandatoryArguments = 0, MaximumArguments = 0, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_autoload_functions(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		AutoloadService autoloadService = runtimeServices.getAutoloadService();
		
		if(autoloadService.isAutoloadSet()) { //Case 1: autoload functions set
			ArrayList<Object> autoloadNames = new ArrayList<Object>();
			List<InvocableResults> autoloaders = autoloadService.getAutoloadFunc();
			
			for(InvocableResults autoloader : autoloaders) {
				String callableName = autoloader.getCallableName();
				// Method callables are reported by the service as "Class::method"; splitting on
				// "::" gives the class at index 0 and the method at index 1.
				if (callableName.contains("::")) { // Static or non static method in a array format
					String[] classAndMethodNames = callableName.split("::");
					if(autoloader.isStaticMethodCall()) { // Case 2
						autoloadNames.add(classAndMethodNames);
					}
					else { // Case 1				
						// For instance methods the object itself replaces the class name, so the
						// caller gets back the callable that was registered.
						XAPIObject instance = autoloader.getInstance();
						String methodName = classAndMethodNames[1];
						autoloadNames.add(new Object[]{instance, methodName}); 
					}
				}
				else { // Function in string format, for Case 3
					autoloadNames.add(callableName);
				}
			}
			runtimeContext.setReturnValue(autoloadNames.toArray(new Object[]{}));
		}	
		else {
			if(invocation.isFunctionDefined(AUTOLOAD_NAME)) { // Case 3: default autoload functions exist
				String[] s = {AUTOLOAD_NAME};
				runtimeContext.setReturnValue(s);
			}
			else { // No autoload functions registered, return false
				runtimeContext.setReturnValue(false);
			}
		}
    }
	
	/**
	 * Default autoloader: tries to include a file named after the lowercased class name with each
	 * extension, stopping once the class exists. Example: class "Foo" with extensions ".inc,.php"
	 * tries "foo.inc", then "foo.php". If the class is still missing and at most one loader is
	 * queued, it reports the failure, since no later loader would get a chance to define the
	 * class.
	 */
	@XAPIFunction("spl_autoload")
	@XAPIArguments(ArgumentNames = { "class_name", "file_extensions" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void spl_autoload(RuntimeContext runtimeContext) throws SAPIException
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		RuntimeManager runtimeManager = runtimeServices.getRuntimeManager();
		AutoloadService autoloadService = runtimeServices.getAutoloadService();
		
		// The "s|s" spec asks for one required string and one optional string, so the array has
		// length 1 or 2.
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "s|s", false);

		String className = ((XAPIString) arguments[ARGUMENTS_CLASS_NAME]).getString();
		String[] userExtensions;
		
		if(arguments.length > 1) { // User defined extensions exist, extract into array
			String inputExtensions = ((XAPIString) arguments[ARGUMENTS_EXTENSIONS]).getString();		
			// An empty extension list means no file can be tried, so the call fails at once; with
			// doThrow false it simply returns.
			if("".equals(inputExtensions)) { // No extensions are given / Empty string given
				spl_autoload_exception(new Object[]{((Object) ("Class " + className + " could not be loaded")),0}, invocation, runtimeServices);
				return;
			}		
			// Extensions are split on commas with no trimming, so ".inc, .php" would yield " .php"
			// with its leading space.
			userExtensions = inputExtensions.split(",");			
		}
		else { // No user defined extensions, therefore defaults are used
			userExtensions = FILE_EXTENSIONS;
		}
		
		for(String ext : userExtensions) { // Append each extension and check if file exists
			String filename = className.toLowerCase().concat(ext);
			
			try {
		    	// Resolves the name against the include path; a file that is not found raises
		    	// IOException and the loop moves on to the next extension.
		    	filename = runtimeManager.getFileLoadingStrategy().findInIncludePaths(filename);
		    	// Files already evaluated are not run again, so a second autoload of the same name
		    	// does not re-execute the file.
		    	if (!runtimeManager.isEvaluatedFile(filename)) {
		    		runtimeManager.evaluateFile(filename);
		    	}    	
		    } catch (IOException e) {
		    	// Ignore files that could not be found and try the next extension
		    }
			
			if(runtimeServices.getObjectClassService().isClassDefined(className)) { //If the class is defined after loading the file, exit loop
				break;
			}
		}
		
		// With more than one queued loader, this one stays silent on failure so the remaining
		// loaders can still try.
		boolean isOnlyFunctionInQueue = autoloadService.getAutoloadFunc().toArray().length <= 1; //if there is only 1 or no functions in the autoload queue

		if (!runtimeServices.getObjectClassService().isClassDefined(className) && isOnlyFunctionInQueue) {
			// When the engine itself triggered autoloading, a fatal error from the resource key
			// "spl.ClassCouldNotBeLoaded" is raised instead of an exception.
			if(autoloadService.autoloadCalledByEngine()) { //if __autoload call error is raised by the engine
				ErrorService errorService = runtimeServices.getErrorService();
				errorService.raiseError(XAPIErrorType.Error, null, "spl.ClassCouldNotBeLoaded", new Object[]{className});
			}
			else{
				spl_autoload_exception(new Object[]{((Object)("Class " + className + " could not be loaded")),0}, invocation, runtimeServices);
			}
		}
    }
	
	/**
	 * Adds a callable to the autoload queue. With no arguments it queues the default spl_autoload.
	 * Otherwise the optional second argument sets doThrow, the first argument is checked as an
	 * array or a string callable, and only a callback that passed the checks is appended.
	 */
	@XAPIFunction("spl_autoload_register")
	@XAPIArguments(ArgumentNames = { "autoload_function" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_autoload_register(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		AutoloadService autoloadService = runtimeServices.getAutoloadService();

		// The "|zb" spec makes both arguments optional: any value first and a boolean second, so
		// the array length is 0, 1 or 2.
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "|zb", false);
		
		if (arguments.length == 0) { // Case 1a: no arguments given so default to autoloader
			InvocableResults ir = invocation.isInvocable("spl_autoload");
			autoloadService.addAutoloadFunction(ir);
			return;
		}
		
		if (arguments.length > 1) { // Second argument exists
			// doThrow is set before the callback is validated, so a second argument of false also
			// suppresses the exceptions for this call's own validation errors.
			doThrow = (Boolean) arguments[1];
		}
		else{doThrow = true;} //If no second argument given, default to true
		
		InvocableResults callback = null;
		
		if( arguments[0] instanceof XAPIArray) { // Case 2: argument is an array
			callback = spl_autoload_registerArray(runtimeServices, invocation, arguments);	
		}
		
		else if(arguments[0] instanceof XAPIString) { // Case 3: argument is a string
			callback = spl_autoload_registerString(runtimeContext, runtimeServices, invocation);
		}
		else{ // Case 4: argument is neither a string nor an array 
			spl_autoload_exception(new Object[]{((Object)("Illegal value passed")),0}, invocation, runtimeServices); // Throws an exception since autoloader not callable
			return;
		}
		
		// A null callback means validation failed and has already been reported, or suppressed by
		// doThrow.
		if (callback != null) { //If the callback was made, and passed
			assert(callback.isInvocable(false)) : "Error checking failed to spot uninvocable callback";
			
			//Append onto the autoload queue
			autoloadService.addAutoloadFunction(callback);
		}
    }
	
	/**
	 * Validates an array callable such as {object, "method"} or {"Class", "method"} and returns
	 * it, or null after reporting why it cannot be used. The status is read with lenient flags
	 * because the callback is only checked, not changed. The messages say "static" only when the
	 * first element is a class name rather than an object.
	 */
	private InvocableResults spl_autoload_registerArray(RuntimeServices runtimeServices, InvocationService invocation, Object[] arguments) {
		XAPIArray arrayArg = ((XAPIArray) arguments[0]);
		// The first element decides the wording of the messages and whether a non-static method is
		// allowed.
		Object classNameOrObject = arrayArg.get2(0, false, XAPIValueType.Mixed);
		
		boolean instanceSupplied = classNameOrObject instanceof XAPIObject;
		InvocableResults callback = invocation.isInvocable(arrayArg);
				
		String message = null;
		switch (callback.isInvocableStatusCode(false, false)) { // We could be lenient with the semantics here as we won't actually modify the callback
		case CallbackMethodDoesNotExist:
			// Example: with an object supplied this gives "Passed array does not specify an
			// existing method"; with a class name it gives "...existing static method".
			message = String.format("Passed array does not specify an existing %smethod", instanceSupplied ? "" : "static ");
			// fall through
		case InvalidFunction:
		case InvalidClass:
			// The fall-through keeps the message formatted above; only InvalidFunction and
			// InvalidClass arrive here with no message and use the fixed static-method text.
			if (message == null) {
				message = "Passed array does not specify an existing static method";
			}
			spl_autoload_exception(new Object[] { message, 0 }, invocation, runtimeServices);
			return null;
		case InvalidMethod:
		case PrivateMethodNotAccessible:
		case ProtectedMethodNotAccessible:
			message = String.format("Passed array does not specify a callable %smethod", instanceSupplied ? "" : "static ");
			spl_autoload_exception(new Object[] { message, 0 }, invocation, runtimeServices);
			return null;
		case CallbackValid:
			// ok, but a non-static method needs an object
			if (!instanceSupplied) {
				// A valid non-static method named by class name alone has no object to be called
				// on, so it is rejected.
				if (!callback.isStaticMethodCall()) {
					message = "Passed array specifies a non static method but no object";
					spl_autoload_exception(new Object[] { message, 0 }, invocation, runtimeServices);
					return null;
				}
			}
			break;
		default:
			assert false : "Unexpected status code: " + callback.isInvocableStatusCode(false, false).name();
		}
		
		return callback;
	}
	
	/**
	 * Validates a string callable, either a function name or "Class::method", and returns it, or
	 * null after reporting the failure. spl_autoload_call is refused by name before any status
	 * check, so the queue cannot contain the function that runs it.
	 */
	private InvocableResults spl_autoload_registerString(
			RuntimeContext runtimeContext,
			RuntimeServices runtimeServices,
			InvocationService invocation) {
		XAPIString stringArg = runtimeContext.getStringArgument(0);
		InvocableResults callback = invocation.isInvocable(stringArg.getString());
		
		if(stringArg.getString().equals(SPL_AUTOLOAD_CALL)) {
			spl_autoload_exception(new Object[]{((Object)("Function spl_autoload_call() cannot be registered")),0}, invocation, runtimeServices);
			return null;
		}

		// Function lookups that fail report "not found", bad class or method parts report the
		// static-method message, and access failures report "not callable".
		switch (callback.isInvocableStatusCode(false, false)) { // TODO: Validate lenient settings
		case CallbackMethodDoesNotExist:
		case InvalidFunction:
			spl_autoload_exception(new Object[]{((Object)("Function '" + stringArg.getString() + "' not found")),0}, invocation, runtimeServices);
			return null;
		case InvalidClass: // fall through
		case InvalidMethod:
			spl_autoload_exception(new Object[]{((Object)("Passed array does not specify an existing static method")),0}, invocation, runtimeServices);
			return null;
		case PrivateMethodNotAccessible:
		case ProtectedMethodNotAccessible:
			spl_autoload_exception(new Object[]{((Object)("Function '" + stringArg.getString() + "' not callable")),0}, invocation, runtimeServices);
			return null;
		case CallbackValid:
			// ok, but be careful about non-static methods being specified
			// with the :: syntax
			if (stringArg.getString().contains("::") && !callback.isStaticMethodCall()) {
				spl_autoload_exception(new Object[]{((Object)("Function '" + stringArg.getString() + "' not callable")),0}, invocation, runtimeServices);
				return null;
			}
			break;
		default:
			assert false : "Unexpected status code: " + callback.isInvocableStatusCode(false, false).name();			
		}

		return callback;
	}
	
	/**
	 * Removes a callable from the autoload queue. Naming spl_autoload or spl_autoload_call does
	 * not remove a single entry; it calls setAutoloadStack(false) and returns. Arguments that are
	 * neither a string nor an array are ignored with no error.
	 */
	@XAPIFunction("spl_autoload_unregister")
	@XAPIArguments(ArgumentNames = { "autoload_function" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_autoload_unregister(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		AutoloadService autoloadService = runtimeServices.getAutoloadService();
		
		// parseArguments returns null when the argument does not match "z"; the method then
		// returns with no value set.
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "z", false);
		
		if(arguments == null) {
			return;
		}
		
		
		if(arguments[0] instanceof XAPIString) {
			String function = ((XAPIString) arguments[0]).getString();
			if(function.equals(SPL_AUTOLOAD_CALL) || function.equals(SPL_AUTOLOAD)) {
				autoloadService.setAutoloadStack(false);
				return;
			}
			//Case 1c: the string error check is in the invocableResult
		}
		//Cases 1-2: functions can be removed and checks are in the invocableResult
		

		InvocableResults callback = null;
		
		if(arguments[0] instanceof XAPIString) {
			XAPIString stringArg = (XAPIString) arguments[0];
			// The callable is rebuilt from the argument so that removeAutoloadFunc can match it
			// against the queued entries.
			callback = invocation.isInvocable(stringArg.getString());
		}
		else if( arguments[0] instanceof XAPIArray) {
			XAPIArray arrayArg = ((XAPIArray) arguments[0]);
			callback = invocation.isInvocable(arrayArg);
		}
		else{return;} //Case 3: argument is neither a string nor an array
	
		autoloadService.removeAutoloadFunc(callback); //Remove the function
    }
	
	/**
	 * Runs the autoload queue for a class name on request by asking the object class service for
	 * the class. A non-string argument is ignored. If the class is still undefined and at most one
	 * loader is queued, it fails in the same way as spl_autoload, except that the engine-triggered
	 * error text is built here rather than taken from a resource key.
	 */
	@XAPIFunction("spl_autoload_call")
	@XAPIArguments(ArgumentNames = { "class_name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_autoload_call(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		AutoloadService autoloadService = runtimeServices.getAutoloadService();
		
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "z", false);
		if(arguments == null || !(arguments[ARGUMENTS_CLASS_NAME] instanceof XAPIString)) { // Only a class name string is looked up
			return;
		}
		String className = ((XAPIString) arguments[ARGUMENTS_CLASS_NAME]).getString();

		// Looking up the class triggers the autoload queue
		objectClassService.getXAPIClass(className);
		
		if (!runtimeServices.getObjectClassService().isClassDefined(className) && autoloadService.getAutoloadFunc().toArray().length <= 1) {
			if(autoloadService.autoloadCalledByEngine()) { //if __autoload call error is raised by the engine
				ErrorService errorService = runtimeServices.getErrorService();
				errorService.raiseError(XAPIErrorType.Error, "spl_autoload(): Class " + className + " could not be loaded");
			}
			else{
				spl_autoload_exception(new Object[]{((Object)("Class " + className + " could not be loaded")),0}, invocation, runtimeServices);
			}
		}
    }
	
	/**
	 * Resets the per-request state before the base class runs, so extensions and doThrow set in
	 * one request do not carry into the next; the default array is shared, not copied, which works
	 * because it is only ever replaced and never edited.
	 */
	@Override
	public void onStartRequest(){
		FILE_EXTENSIONS = DEFAULT_FILE_EXTENSIONS;
		doThrow = true;
		super.onStartRequest();
	}
	
	/**
	 * Gets or sets the default extension list for spl_autoload. With an argument it splits the
	 * string on commas, stores the result and returns the string unchanged; without one it joins
	 * the current list with commas. Example: ".inc,.php" is stored as {".inc", ".php"} and later
	 * read back as ".inc,.php".
	 */
	@XAPIFunction("spl_autoload_extensions")
	@XAPIArguments(ArgumentNames = { "file_extensions" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_autoload_extensions(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "|s", false);
		
		if(arguments.length > 0) {
			// A null parsed argument returns early, leaving the extension list unchanged and no
			// return value set.
			if(arguments[0] == null){
				return;
			}
			XAPIString extensionList = ((XAPIString) arguments[0]);
			FILE_EXTENSIONS = extensionList.getString().split(",");
	
			runtimeContext.setReturnValue(extensionList.getString());
		}
		else { 
			// Starting from element 0 and adding ",element" for each later one gives a
			// comma-separated list with no trailing comma.
			String currentExtensions = FILE_EXTENSIONS[0];
			for(int i = 1; i < FILE_EXTENSIONS.length; ++i) {
				currentExtensions = currentExtensions + "," + FILE_EXTENSIONS[i];
			}
			runtimeContext.setReturnValue(currentExtensions);
		}
    }

	/**
	 * Raises a PHP LogicException built from the argument array, which holds the message and the
	 * code 0. When doThrow is false it does nothing, so callers must return on their own after
	 * calling it.
	 */
	private void spl_autoload_exception(Object[] errorMessage, InvocationService invocationServices, RuntimeServices runtimeServices) {
		if(doThrow) {
			XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass("LogicException");
			XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
			
			runtimeServices.getObjectClassService().throwException(exceptionInstance);
		}
	} 
	
	/**
	 * Returns a 32-character lowercase hex MD5 digest of the decimal identity hash code of the
	 * parsed argument object, or null when the argument is not an object. The same Java object
	 * always gives the same string within one JVM run.
	 */
	@XAPIFunction("spl_object_hash")
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPICool
    public void spl_object_hash(RuntimeContext runtimeContext)
    {
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();
		
		Object[] arguments = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "o", false);
		
		if (arguments == null){ 
			runtimeContext.setReturnValue(null);
		}
		else{

		String hash = Integer.toString(System.identityHashCode(arguments[0]));

		  try {
			byte[] bytesOfMessage = hash.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytesOfMessage);
			// The signum 1 makes the digest a non-negative number, but toString(16) drops leading
			// zeros, so the loop below pads the result. Example: a digest whose first byte is 0x0a
			// gives 31 hex digits, and one "0" is prepended.
			BigInteger bigInt = new BigInteger(1,digest);
			String hashtext  = bigInt.toString(16);

			    while(hashtext.length() < 32 ){
			      hashtext = "0"+hashtext;
			    }
		    runtimeContext.setReturnValue(hashtext);
		    	
		  } catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		  } catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		  }
		}
	}
	
	/**
	 * Static cache for the error-message bundle, shared by all instances and loaded on first use.
	 */
	private static java.util.ResourceBundle errorBundle = null;

	/**
	 * Loads the bundle named by ERROR_MESSAGES on the first call and returns the cached bundle on
	 * later calls.
	 */
	public static java.util.ResourceBundle getErrorMessages() {
		if (errorBundle == null) {
			errorBundle = java.util.ResourceBundle.getBundle(ERROR_MESSAGES);
		}
		return errorBundle;
	}

	/**
	 * Registers each proxy class with the object class service after base initialisation. Each
	 * proxy instance serves as both the callback handler and the instance passed to registerClass,
	 * and all classes share the same callback types and extension id. For the classes that define
	 * constants, the constants are attached to their class information before registerClass is
	 * called.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		
		int extensionId = getExtensionId();
		XAPIClassCallbacks2 classCallbacks = null;
		ClassInformation classInformation = null;
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		
		// build array of magic methods supported
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[] {
				XAPIObjectCallbackType.CloneObject,
				XAPIObjectCallbackType.UndefinedMethodInvoked };


		IteratorIteratorProxy iiproxy = new IteratorIteratorProxy(runtimeServices);
		classCallbacks = iiproxy;
		classInformation = objectClassService.createClassInformation(IteratorIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, iiproxy, callbackTypes, extensionId);
		
		EmptyIteratorProxy eproxy = new EmptyIteratorProxy(runtimeServices);
		classCallbacks = eproxy;
		classInformation = objectClassService.createClassInformation(EmptyIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, eproxy, callbackTypes, extensionId);
		
		FilterIteratorProxy fiproxy = new FilterIteratorProxy(runtimeServices);
		classCallbacks = fiproxy;
		classInformation = objectClassService.createClassInformation(FilterIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, fiproxy, callbackTypes, extensionId);

		// Held in a FilterIteratorProxy variable because RecursiveFilterIteratorProxy is a
		// subclass of it; the class information still comes from the subclass.
		FilterIteratorProxy rfiproxy = new RecursiveFilterIteratorProxy(runtimeServices);
		classCallbacks = rfiproxy;
		classInformation = objectClassService.createClassInformation(RecursiveFilterIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, rfiproxy, callbackTypes, extensionId);
		
		LimitIteratorProxy lproxy = new LimitIteratorProxy(runtimeServices);
		classCallbacks = lproxy;
		classInformation = objectClassService.createClassInformation(LimitIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, lproxy, callbackTypes, extensionId);
		
		AppendIteratorProxy aiproxy = new AppendIteratorProxy(runtimeServices);
		classCallbacks = aiproxy;
		classInformation = objectClassService.createClassInformation(AppendIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, aiproxy, callbackTypes, extensionId);
		
		InfiniteIteratorProxy infiproxy = new InfiniteIteratorProxy(runtimeServices);
		classCallbacks = infiproxy;
		classInformation = objectClassService.createClassInformation(InfiniteIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, infiproxy, callbackTypes, extensionId);
		
		NoRewindIteratorProxy norewindproxy = new NoRewindIteratorProxy(runtimeServices);
		classCallbacks = norewindproxy;
		classInformation = objectClassService.createClassInformation(NoRewindIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, norewindproxy, callbackTypes, extensionId);
		
		CachingIteratorProxy cachingproxy = new CachingIteratorProxy(runtimeServices);
		classCallbacks = cachingproxy;
		classInformation = objectClassService.createClassInformation(CachingIteratorProxy.class);
		CachingIteratorProxy.registerConstants(classInformation, runtimeServices);
		objectClassService.registerClass(classInformation, classCallbacks, cachingproxy, callbackTypes, extensionId);

		RecursiveIteratorIteratorProxy riproxy = new RecursiveIteratorIteratorProxy(runtimeServices);
		classCallbacks = riproxy;
		classInformation = objectClassService.createClassInformation(RecursiveIteratorIteratorProxy.class);
		RecursiveIteratorIteratorProxy.registerConstants(classInformation, runtimeServices);
		objectClassService.registerClass(classInformation, classCallbacks, riproxy, callbackTypes, extensionId);

		SplFileInfoProxy dproxy = new SplFileInfoProxy(runtimeServices);
		classCallbacks = dproxy;
		classInformation = objectClassService.createClassInformation(SplFileInfoProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, dproxy, callbackTypes, extensionId);
		
		SplFileObjectProxy splFOproxy = new SplFileObjectProxy(runtimeServices);
		classCallbacks = splFOproxy;
		classInformation = objectClassService.createClassInformation(SplFileObjectProxy.class);
		SplFileObjectProxy.registerConstants(classInformation, runtimeServices);
		objectClassService.registerClass(classInformation, classCallbacks, splFOproxy, callbackTypes, extensionId);
	
		DirectoryIteratorProxy dipoxy = new DirectoryIteratorProxy(runtimeServices);
		classCallbacks = dipoxy;
		classInformation = objectClassService.createClassInformation(DirectoryIteratorProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, dipoxy, callbackTypes, extensionId);
		
		RecursiveDirectoryIteratorProxy rdipoxy = new RecursiveDirectoryIteratorProxy(runtimeServices);
		classCallbacks = rdipoxy;
		classInformation = objectClassService.createClassInformation(RecursiveDirectoryIteratorProxy.class);
		RecursiveDirectoryIteratorProxy.registerConstants(classInformation, runtimeServices);
		objectClassService.registerClass(classInformation, classCallbacks, rdipoxy, callbackTypes, extensionId);
		
		SplObjectStorageProxy stoproxy = new SplObjectStorageProxy(runtimeServices);
		classCallbacks = stoproxy;
		classInformation = objectClassService.createClassInformation(SplObjectStorageProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, stoproxy, callbackTypes, extensionId);
	}
}
