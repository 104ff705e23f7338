/*
 * Exposes PHP's DirectoryIterator by calling the runtime's own opendir, readdir, rewinddir and
 * basename functions and keeping the results in a DirectoryIteratorObject that onObjectCreated
 * attaches to each instance. The constructor opens the directory, makes the path end in the
 * separator and loads the first entry. next and rewind read further entries through the same
 * stored handle, while valid, key, current and the name getters only read what those calls stored.
 * Each stored name is the directory path plus the entry name, so getFilename and getBasename cut
 * it at the path's length. The end of the listing is marked by storing a name made of a single NUL
 * character, which valid checks.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.File;

@XAPIClass(name="DirectoryIterator", extendsClass = "SplFileInfo")
@XAPIImplements (value = {"Iterator"})
public class DirectoryIteratorProxy extends SplFileInfoProxy 
{
	
	// Services that every PHP method here uses to call runtime functions, switch error handling
	// and build runtime strings.
	private RuntimeServices runtimeServices;
	
	public DirectoryIteratorProxy(RuntimeServices inRuntimeServices) 
	{
		super(inRuntimeServices);
		this.runtimeServices = inRuntimeServices;
	}
	
	@Override
	@XAPIMethod(name="__construct")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void construct (RuntimeContext runtimeContext, XAPIObject instanceObject)
    {
		// While this mode is on, argument-parsing errors are thrown as a PHP RuntimeException
		// rather than reported as a warning.
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "RuntimeException");
		
		InvocationService invocation = runtimeServices.getInvocationService();
		// Expects exactly one string; a null result or a non-string first element is reported
		// below as a missing argument.
		Object[] args = invocation.parseArguments(runtimeContext, 1, "s", false);
				
		if (args == null || !(args[0] instanceof XAPIString))
		{
			// Emulation of default arg checking exception
			splInfoException(new Object[]{"DirectoryIterator::__construct() expects at least 1 parameter, 0 given", 0}, invocation, runtimeServices, "RuntimeException");
		}

		String path = ((XAPIString)args[0]).getString();
		
		// An empty path is rejected before opendir is tried.
		if (path.length() < 1)
		{
			splInfoException(new Object[]{"Directory name must not be empty.", 0}, invocation, runtimeServices, "RuntimeException");
		}
		
		
		// Suppress keeps opendir's own warning from being printed, so a failure shows up only as
		// the exception below.
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);
		
		Object directoryResource = invocation.invokeFunction(runtimeServices.getVariableService().createString("opendir"), new Object[]{path});
		
		// opendir returns false on failure; any other result is kept as the directory handle.
		if (directoryResource instanceof Boolean)
		{
			if (!(Boolean)directoryResource)
			{
				splInfoException(new Object[]{"DirectoryIterator::__construct(" + path + "): failed to open dir: No such file or directory", 0}, invocation, runtimeServices, "RuntimeException");
			}
		}

		// Appending the separator lets every stored name be built as path plus entry and cut back
		// at path.length(); with "/" as separator, "/tmp" becomes "/tmp/", the entry "." is stored
		// as "/tmp/.", and getFilename returns the text from index 5, which is ".".
		if (! path.endsWith(File.separator)) {
			path = path.concat(File.separator);
		}
		
		// Set directory
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setDirectoryPath(path);
		
		// Set resource handle
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setDirectoryResource(directoryResource);

		// Construct SplFileInfo
		
		Object firstFileName = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
		// The first entry is loaded here so that current, key and valid have something to report
		// before any next or rewind; the key starts at 0.
		String pathAndFileName = path + ((XAPIString)firstFileName).getString();
		
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).construct(pathAndFileName);
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setPathLength(pathAndFileName);
		
		// Set key
		int key = 0;
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setKey(key);
	
		// Restore reporting level
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		
    }
    
    @Override
	@XAPIMethod (name = "__toString")
	public void toString (RuntimeContext runtimeContext, XAPIObject instanceObject)
    {
    	
    	// getFilename sets the return value, so the string form is the entry name without its
    	// directory.
    	getFilename(runtimeContext, instanceObject);
    	
    }
    
	@XAPIMethod (name = "current")
	public void current (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		
		// Returns the iterator object itself, whose getters reflect the current entry, rather than
		// a separate object for each entry.
		runtimeContext.setReturnValue(instanceObject);
		
	}
	
	@XAPIMethod (name = "key")
	public void key (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		
		// The key is the zero-based position kept by the constructor, next and rewind.
		runtimeContext.setReturnValue(((DirectoryIteratorObject)instanceObject.getNativeObject()).getKey());
		
	}
	
	@XAPIMethod (name = "next")
	public void next (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		
		InvocationService invocation = runtimeServices.getInvocationService();
		Object directoryResource = ((DirectoryIteratorObject)instanceObject.getNativeObject()).getDirectoryResource();
		// Reads from the handle stored by the constructor; readdir yields false once the listing
		// is exhausted.
		Object output = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
		
		// At the end of the listing the NUL-character name is stored instead of a path, so valid
		// returns false; the key is left unchanged.
		if (output instanceof Boolean && !(Boolean)output) {
				
			( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setFileName("\0");
			
		}
		else {
				
			String path = ((DirectoryIteratorObject)instanceObject.getNativeObject()).getDirectoryPath();
			String pathAndFileName = path + ((XAPIString)output).getString();
				
			(((DirectoryIteratorObject)instanceObject.getNativeObject())).construct(pathAndFileName);
			( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setPathLength(pathAndFileName);
			
			// The key grows by one for each entry read: 0 after construction, 1 after the first
			// next.
			int oldKey = ( (DirectoryIteratorObject)instanceObject.getNativeObject() ).getKey();
			( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setKey(++oldKey);
				
		}
		
	}
	
	@XAPIMethod (name = "rewind")
	public void rewind (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
	
		InvocationService invocation = runtimeServices.getInvocationService();
		Object directoryResource =  ((DirectoryIteratorObject)instanceObject.getNativeObject()).getDirectoryResource();
		
		// Resets the handle so that the following readdir returns the first entry again, as it
		// does in the constructor.
		invocation.invokeFunction(runtimeServices.getVariableService().createString("rewinddir"), new Object[]{directoryResource});
		
		// Re-initialize SplFileInfo
		
		Object firstFileName = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
		String path = ((DirectoryIteratorObject)instanceObject.getNativeObject()).getDirectoryPath();
		String pathAndFileName = path + ((XAPIString)firstFileName).getString();
		
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).construct(pathAndFileName);
		( (DirectoryIteratorObject)instanceObject.getNativeObject() ).setKey(0);
		
	}
	
	@XAPIMethod (name = "valid")
	public void valid (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		
		// Only the NUL-character sentinel that next stores at the end of the listing makes this
		// false.
		boolean isValid = !(((DirectoryIteratorObject)instanceObject.getNativeObject()).getFileName().equals("\0"));
		runtimeContext.setReturnValue(isValid);
		
	}
	
	@XAPIMethod (name = "isDot")
	public void isDot (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		
		runtimeContext.setReturnValue(((DirectoryIteratorObject)instanceObject.getNativeObject()).isDot());
		
	}
	
	@Override
	@XAPIMethod (name = "getBasename")
	@XAPIArguments(ArgumentNames={"suffix"}, MandatoryArguments=0, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void getBasename (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		// redirect to global basename function
		InvocationService invocation = runtimeServices.getInvocationService();
		// "|s" makes the suffix optional; a null result means parsing failed, and the method
		// returns without setting a value.
		Object[] args = invocation.parseArguments(runtimeContext, 1, "|s", false);
		if (args == null)
		{
			return;
		}
		
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);

		// Stays null when no suffix is given and is passed to basename that way.
		String suffix = null;
		
		if (args.length > 0)
		{
			suffix = ((XAPIString)args[0]).getString();
		}
		
		String fileName = ((DirectoryIteratorObject)instanceObject.getNativeObject()).getFileName();
		int index = ((DirectoryIteratorObject)instanceObject.getNativeObject()).getDirectoryPath().length();
		// Strips the stored directory path and leaves only the entry name; for example, "file.txt"
		// with suffix ".txt" gives "file".
		fileName = fileName.substring(index);
		Object returnValue = invocation.invokeFunction(runtimeServices.getVariableService().createString("basename"), new Object[]{fileName, suffix});
		
		// A false result from basename is turned into a RuntimeException that names the file.
		if (returnValue instanceof Boolean) 
		{
			if (!((Boolean)returnValue).booleanValue())
			{
				// Emulation of custom arg checking exception				
				splInfoException(new Object[]{"SplFileInfo::getBasename(): stat failed for " + fileName, 0}, invocation, runtimeServices, "RuntimeException");
			}
		}
		// Restores normal reporting after the Suppress mode set above.
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
		
		runtimeContext.setReturnValue(returnValue);
		
	}
    
    @Override
	@XAPIMethod (name = "getFilename")
	public void getFilename (RuntimeContext runtimeContext, XAPIObject instanceObject) 
	{
		
		String pathAndFileName = ( (DirectoryIteratorObject)instanceObject.getNativeObject() ).getFileName();
		int index = ( (DirectoryIteratorObject)instanceObject.getNativeObject() ).getDirectoryPath().length();
		
		// Uses the same cut as getBasename: the directory path's length marks where the entry name
		// starts in the stored full name.
		runtimeContext.setReturnValue(pathAndFileName.substring(index));
		
	}
    
    @Override
    public void onObjectCreated(XAPIObject instantiatedObject)
	{

		// Every PHP method here casts the native object to DirectoryIteratorObject, so this must
		// run before any of them.
		DirectoryIteratorObject backingObject = new DirectoryIteratorObject(runtimeServices);
		instantiatedObject.setNativeObject(backingObject);
	
	}
    
    //(iterator support)
     
	@Override
	public XAPIIterator onIteratorRequested (XAPIObject objectInstance) {

		// Gives foreach a default iterator built over this object.
		return new XAPIDefaultIterator(objectInstance, runtimeServices);
		
	}
		 
	@Override
	public boolean providesIterator (com.ibm.phpj.reflection.XAPIClass runtimeClass) {

		return true;
		
	}
	
}
