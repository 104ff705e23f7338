package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * Proxy for the SplFileInfo class, returns PHP results via the XAPI layer
 */
@XAPIClass(name = "SplFileInfo")
public class SplFileInfoProxy
extends XAPIObjectCallbacks4BaseImpl
implements XAPIDirectObjectCallbacks,
XAPIObjectCallbacks4,
XAPIClassCallbacks2{

	/**
	 * This is set once by the constructor and used by every method to reach the PHP runtime
	 * services.
	 */
	private RuntimeServices runtimeServices;

	public SplFileInfoProxy(RuntimeServices inRuntimeServices) {
		setRuntimeServices(inRuntimeServices);
	}

	/**
	 * Public constructor.
	 * @param runtimeContext The Java-PHP runtime scope for the constructor invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod(name = "__construct")
	@XAPIArguments(ArgumentNames = {"file_name"}, MandatoryArguments = 1 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void construct(RuntimeContext runtimeContext, XAPIObject instanceObject){
		// Errors raised during argument parsing and construction are thrown as RuntimeException
		// rather than reported as warnings. The mode is set back to Normal at the end of this
		// method.
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"RuntimeException");
		InvocationService invocation = getRuntimeServices().getInvocationService();
		// The format "|s" means one optional string, so the explicit length check below covers a
		// call with no arguments.
		Object [] args = invocation.parseArguments(runtimeContext,1,"|s",false);
		if(args.length <1){
			// The exception is built with the message and a code of 0 as its constructor
			// arguments.
			splInfoException(new Object[] {"SplFileInfo::__construct() expects at least 1 parameter, 0 given", 0},invocation,getRuntimeServices(),"RuntimeException");
		}
		
		((SplFileInfoObject)instanceObject.getNativeObject()).construct((((XAPIString)args[0]).getString()));
		((SplFileInfoObject)instanceObject.getNativeObject()).setPathLength((((XAPIString)args[0]).getString()));
		
		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	/**
	 * Gets the time the file was last accessed.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getATime") 
	public void getATime(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Suppress Errors
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Errors are suppressed while the PHP function runs, so a failed stat shows up only as a
		// false return. That false is then turned into a RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("fileatime"),new Object[] {fileName});
		
		// Only a Boolean false counts as failure. A numeric result, including 0, is passed through
		// as the access time.
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getATime(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
		}

	/**
	 * Returns filename component of path.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 * 
	 */
	@XAPIMethod (name = "getBasename") 
	@XAPIArguments(ArgumentNames = {"suffix"}, MandatoryArguments = 0 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void getBasename(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		InvocationService invocation = getRuntimeServices().getInvocationService();
		Object [] args = invocation.parseArguments(runtimeContext,1,"|s",false);
		if(args == null){
			return;
		}
		//Suppress errors
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		String suffix = null;
		if(args.length >0){
			suffix = ((XAPIString)args[0]).getString();
		}
		
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// When the stored path length is exactly one less than the name length, the name is
		// replaced by an empty string before basename() runs. For example, "/tmp/" (length 5) with
		// a path length of 4 passes an empty name.
		if((((SplFileInfoObject)instanceObject.getNativeObject()).getPathLength()) > 0
				&& (((SplFileInfoObject)instanceObject.getNativeObject()).getPathLength()) == (fileName.length() - 1)){
			fileName = "";
		}

		// suffix stays null when no argument was given, and it is passed as the second argument to
		// basename().
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("basename"),new Object[] {fileName,suffix});
		// A false from basename() is reported as a stat failure for the (possibly emptied) name.
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getBasename(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the inode change time.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getCTime") 
	public void getCTime(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		// The value comes straight from the native object. Unlike the other time getters, errors
		// are not suppressed and false is not checked here.
		Object returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getCTime();

		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets an info object for the file, optionally of the given class.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getFileInfo") 
	@XAPIArguments(ArgumentNames = {"class_name"}, MandatoryArguments = 0 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void getFileInfo(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Set error mode
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"UnexpectedValueException");
		InvocationService invocation = getRuntimeServices().getInvocationService();
		Object [] args = invocation.parseArguments(runtimeContext,1,"|s",false);
		if(args.length >0){
			com.ibm.phpj.reflection.XAPIClass splFileInfoClass = getRuntimeServices().getObjectClassService().getXAPIClass("SplFileInfo");
			com.ibm.phpj.reflection.XAPIClass argsClass = getRuntimeServices().getObjectClassService().getXAPIClass(((XAPIString)args[0]).getString());

			// getXAPIClass gives null for an unknown class name, and that case raises
			// UnexpectedValueException.
			if(argsClass == null){
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}
			// An instance is created only so that inheritance can be tested with isInstanceOf. Any
			// creation callbacks of the named class therefore run during validation.
			XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(argsClass);

			if(!ourObj.isInstanceOf(splFileInfoClass)){
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}

			((SplFileInfoObject)instanceObject.getNativeObject()).setClassNameSplFileInfo((((XAPIString)args[0]).getString()));  
		}

		// The info object is built by the native object, using whatever class name it currently
		// holds.
		XAPIObject returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileInfo();
		
		runtimeContext.setReturnValue(returnValue);
		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	/**
	 * Returns the filename of the file.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getFilename") 
	public void getFilename(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		String returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		// The name starts one character after the path length, which skips the separator. For
		// example, "/tmp/a.txt" with a path length of 4 gives substring(5) = "a.txt".
		returnValue = returnValue.substring((((SplFileInfoObject)instanceObject.getNativeObject()).getPathLength() + 1));
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the file group - the group that owns the file, via filegroup().
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getGroup") 
	public void getGroup(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// Suppression hides the warning from filegroup(), and a false return becomes a
		// RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("filegroup"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getGroup(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the inode for the file.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getInode") 
	public void getInode(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Suppression hides the warning from fileinode(), and a false return becomes a
		// RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("fileinode"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getInode(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the target of a symbolic link; always fails on Windows.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getLinkTarget") 
	public void getLinkTarget(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		Object returnValue;
		// On Windows the result is forced to false, so this method always raises "Unable to read
		// link" there and readlink() is never called.
		if(System.getProperty("os.name").startsWith("Windows")){
			returnValue = false;
		}
		else
			returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("readlink"),new Object[] {fileName});

		// The message is the same for every readlink() failure, whatever the actual cause.
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("Unable to read link "+ fileName+", error: No such file or directory"), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the file modification time
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getMTime") 
	public void getMTime(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Supress error
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// Suppression hides the warning from filemtime(), and a false return becomes a
		// RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("filemtime"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getMTime(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the file owner - the user ID of the file's owner, via fileowner().
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getOwner") 
	public void getOwner(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Suppress Errors
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Suppression hides the warning from fileowner(), and a false return becomes a
		// RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("fileowner"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getOwner(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Returns path without file name.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getPath") 
	public void getPath(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		String returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		int pathLength = ((SplFileInfoObject)instanceObject.getNativeObject()).getPathLength();
		if(pathLength > 0){
			// The path is the first pathLength characters of the stored name. For example,
			// "/tmp/a.txt" with 4 gives "/tmp". A path length of zero or below gives an empty
			// string.
			returnValue = returnValue.substring(0, pathLength);
		}
		else{
			returnValue = "";
		}
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Returns an info for the current file.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getPathInfo") 
	@XAPIArguments(ArgumentNames = {"class_name"}, MandatoryArguments = 0 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void getPathInfo(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Set error mode
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"UnexpectedValueException");
		InvocationService invocation = getRuntimeServices().getInvocationService();
		Object [] args = invocation.parseArguments(runtimeContext,1,"|s",false);
		// This is the same validation as in getFileInfo(). On success it replaces the stored class
		// name before the new object is built.
		if(args.length >0){
			com.ibm.phpj.reflection.XAPIClass splFileInfoClass = getRuntimeServices().getObjectClassService().getXAPIClass("SplFileInfo");
			com.ibm.phpj.reflection.XAPIClass argsClass = getRuntimeServices().getObjectClassService().getXAPIClass(((XAPIString)args[0]).getString());

			if(argsClass == null){
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}
			XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(argsClass);

			if(!ourObj.isInstanceOf(splFileInfoClass)){
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}

			((SplFileInfoObject)instanceObject.getNativeObject()).setClassNameSplFileInfo((((XAPIString)args[0]).getString()));  
		}

		//Get the filename from the object and create a new object with that class name and then set the construct
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		//If no filename on windows, throw an error; elsewhere use the root path
		if(fileName.length() == 0){
			// An empty name is handled by OS. On Windows it raises a RuntimeException, and on
			// other systems it is replaced with the root path "/".
			if(System.getProperty("os.name").startsWith("Windows")){
				splInfoException(new Object[] {("Cannot create SplFileInfo for empty path"), 0},invocation,getRuntimeServices(),"RuntimeException");
				runtimeContext.setReturnValue(null);
			}
			else{
				fileName = "/";
			}
			//Set error mode to throw RuntimeException
			getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"RuntimeException");
		}
		// From here on the error mode is Normal, whichever branch ran above.
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		
		// The class used here is whatever class name the native object holds. getFileInfo(),
		// getPathInfo() and setInfoClass() all overwrite it, so a class passed to any one of them
		// persists for later calls on this instance.
		com.ibm.phpj.reflection.XAPIClass splFileInfoClass = getRuntimeServices().getObjectClassService().getXAPIClass(((SplFileInfoObject)instanceObject.getNativeObject()).getClassNameSplFileInfo());
		XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(splFileInfoClass);
		// Index 0 is used directly, so the chosen class must resolve at least one __construct
		// method.
		com.ibm.phpj.reflection.XAPIMethod[] ourCon = ourObj.getMethodsByName("__construct",XAPIInvocationMagic.ImplicitInstanceMethod);
		// The new object is built from the full stored name, not from its directory part. On
		// non-Windows systems an empty name becomes "/".
		getRuntimeServices().getObjectClassService().invokeMethod(ourCon[0], ourObj,new Object[]{fileName});
		
		runtimeContext.setReturnValue(ourObj);
		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	/**
	 * Returns path and filename.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getPathname") 
	public void getPathname(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		// This is the full stored name, with no splitting into path and file parts.
		String returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets the file permissions.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getPerms") 
	public void getPerms(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Suppression hides the warning from fileperms(), and a false return becomes a
		// RuntimeException carrying the file name.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("fileperms"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getPerms(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets absolute path to file
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getRealPath") 
	public void getRealPath(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		// Because && binds tighter than ||, this reads (not BEOS and not NetWare) or ZTS. So the
		// body runs on every OS name except those starting with BEOS or NetWare, and a ZTS prefix
		// always runs it. When the body is skipped, no return value is set.
		if((((!System.getProperty("os.name").startsWith("BEOS"))) && (!System.getProperty("os.name").startsWith("NetWare")) || System.getProperty("os.name").startsWith("ZTS"))){
			InvocationService invocation = getRuntimeServices().getInvocationService();
			String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

			Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("realpath"),new Object[] {fileName});
			// If realpath() fails, the result falls back to the stored name cut to its directory
			// part. For example, with "/tmp/a.txt" and a path length of 4, the result is "/tmp".
			if(returnValue instanceof Boolean && (Boolean) returnValue == false){
				returnValue = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
				int pathLength = ((SplFileInfoObject)instanceObject.getNativeObject()).getPathLength();
				// Unlike getPath(), a path length of 0 still takes the substring branch here and
				// yields "". Only a negative length reaches the else branch.
				if(pathLength >= 0){
					returnValue = ((String) returnValue).substring(0, pathLength);
				}
				else{
					returnValue = "";
				}
			}
			
			runtimeContext.setReturnValue(returnValue);
		}
	}

	/**
	 * Gets the file size.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getSize") 
	public void getSize(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// A size of 0 is a valid result. Only a Boolean false raises the exception.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("filesize"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getSize(): stat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Gets file type.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "getType") 
	public void getType(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// The message for a filetype() failure names Lstat rather than stat.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("filetype"),new Object[] {fileName});
		if(returnValue instanceof Boolean && (Boolean) returnValue == false){
			splInfoException(new Object[] {("SplFileInfo::getType(): Lstat failed for "+ fileName), 0},invocation,getRuntimeServices(),"RuntimeException");
		}

		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Tells if the file is a directory.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isDir") 
	public void isDir(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		// The answer comes from the native object, not from a PHP function call.
		runtimeContext.setReturnValue(((SplFileInfoObject)instanceObject.getNativeObject()).isDir());
	}

	/**
	 * Tells if file is executable.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isExecutable") 
	public void isExecutable(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Errors are not suppressed here, and the function's result, including false, is returned
		// as is.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("is_executable"),new Object[] {fileName});
		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Tells if the object references a regular file.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isFile") 
	public void isFile(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// Errors are not suppressed here, and the function's result, including false, is returned
		// as is.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("is_file"),new Object[] {fileName});

		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Tells if the file is a link.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isLink") 
	public void isLink(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		// The answer comes from the native object, not from a PHP function call.
		runtimeContext.setReturnValue(((SplFileInfoObject)instanceObject.getNativeObject()).isLink());
	}

	/**
	 * Tells if file can be read.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isReadable") 
	public void isReadable(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();

		// Errors are not suppressed here, and the function's result, including false, is returned
		// as is.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("is_readable"),new Object[] {fileName});

		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Tells if the entry is writable.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "isWritable") 
	public void isWritable(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		InvocationService invocation = getRuntimeServices().getInvocationService();
		String fileName = ((SplFileInfoObject)instanceObject.getNativeObject()).getFileName();
		
		// Errors are not suppressed here, and the function's result, including false, is returned
		// as is.
		Object returnValue = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("is_writable"),new Object[] {fileName});

		runtimeContext.setReturnValue(returnValue);
	}

	/**
	 * Not implemented; does nothing.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	//INCOMPLETE METHOD
	@XAPIMethod (name = "openFile") 
	@XAPIArguments(ArgumentNames = {"open_mode","use_include_path","context"}, MandatoryArguments = 0 , MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void openFile(RuntimeContext runtimeContext, XAPIObject instanceObject) {	
	}

	/**
	 * Not implemented; does nothing.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	//INCOMPLETE METHOD
	@XAPIMethod (name = "setFileClass") 
	@XAPIArguments(ArgumentNames = {"class_name"}, MandatoryArguments = 0 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void setFileClass(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	}

	/**
	 * Sets the class used with getFileInfo() and getPathInfo().
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "setInfoClass") 
	@XAPIArguments(ArgumentNames = {"class_name"}, MandatoryArguments = 0 , MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void setInfoClass(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Set error mode
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"UnexpectedValueException");
		InvocationService invocation = getRuntimeServices().getInvocationService();
		Object [] args = invocation.parseArguments(runtimeContext,1,"|s",false);
		// With no argument, the stored class name is left unchanged and only the error mode is
		// reset.
		if(args.length >0){
			com.ibm.phpj.reflection.XAPIClass splFileInfoClass = getRuntimeServices().getObjectClassService().getXAPIClass("SplFileInfo");
			com.ibm.phpj.reflection.XAPIClass argsClass = getRuntimeServices().getObjectClassService().getXAPIClass(((XAPIString)args[0]).getString());

			if(argsClass == null){
				// The messages name getFileInfo() because the same validation is shared by
				// getFileInfo(), getPathInfo() and setInfoClass().
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}
			XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(argsClass);

			if(!ourObj.isInstanceOf(splFileInfoClass)){
				splInfoException(new Object[] {("SplFileInfo::getFileInfo() expects parameter 1 to be a class name derived from SplFileInfo, "), 0},invocation,getRuntimeServices(),"UnexpectedValueException");
			}

			((SplFileInfoObject)instanceObject.getNativeObject()).setClassNameSplFileInfo((((XAPIString)args[0]).getString()));  
		}
		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	/**
	 * Gets the path to the file.
	 * @param runtimeContext The Java-PHP runtime scope for the method invocation.
	 * @param instanceObject The object instance called from.
	 */
	@XAPIMethod (name = "__toString") 
	public void toString(RuntimeContext runtimeContext, XAPIObject instanceObject) {
		//Set error mode
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw,"RuntimeException");
		// This returns the full stored name, the same value as getPathname().
		runtimeContext.setReturnValue(((SplFileInfoObject)instanceObject.getNativeObject()).getFileName());
		//Set the error mode back to normal
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	/**
	 * SplFileInfo supplies no iterator, so this returns null.
	 */
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
	{
		return null;
	}

	/**
	 * Consistent with onIteratorRequested, no class handled here provides an iterator.
	 */
	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass)
	{
		return false;
	}

	/**
	 * Every instance gets its own SplFileInfoObject at creation. All methods here cast
	 * getNativeObject() to that type and rely on it being present.
	 */
	public void onObjectCreated(XAPIObject instantiatedObject){
		//Attach the native backing object to the new instance
		SplFileInfoObject backingObject = new SplFileInfoObject(getRuntimeServices());
		// The backing object is attached before any PHP method such as __construct can run on the
		// instance.
		instantiatedObject.setNativeObject(backingObject);
	}

	/**
	 * Creates and throws an exception of the given type with the given constructor arguments.
	 */
	public void splInfoException(Object[] errorMessage ,InvocationService invocationServices,RuntimeServices runtimeServices,String exceptionType){
		// The exception class is looked up by name, so exceptionType must name a class known to
		// the runtime.
		com.ibm.phpj.reflection.XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
		// errorMessage is passed through as the exception's constructor arguments; callers pass
		// the message and a code of 0.
		XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
		runtimeServices.getObjectClassService().throwException(exceptionInstance);
	}

	/**
	 * Configure our stored reference to the RuntimeServices
	 * 
	 * @param runtimeServices
	 */
	public void setRuntimeServices(RuntimeServices runtimeServices) {
		this.runtimeServices = runtimeServices;
	}

	/**
	 * Returns the RuntimeServices
	 *  
	 * @return RuntimeServices
	 */
	public RuntimeServices getRuntimeServices() {
		return runtimeServices;
	}
}
