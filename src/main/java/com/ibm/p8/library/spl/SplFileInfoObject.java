package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.HashMap;

/**
 * PHPSplFileInfoObject
 */
public class SplFileInfoObject
{	
    private RuntimeServices runtimeServices;
    private String fileName;
    private int pathLength;
    private String classNameSplFileInfo;
    protected HashMap<String, HashMap<String, XAPIMethod>> methodcache = new HashMap<String, HashMap<String, XAPIMethod>>();
    protected HashMap<String, XAPIMethod> currentmethodcache = null;
    protected XAPIMethod currentmethod = null;
    protected String currentmethodname = null;
    protected String currentclassname = null;


    /**
     * Constructor
     * @param runtimeServices
     */
    public SplFileInfoObject(RuntimeServices runtimeServices)
    {
        setRuntimeServices(runtimeServices);
    }
     
    /**
     * Construct an SplFileInfoObject
     * @param fileName file name of file to open
     */
    public void construct(String fileName)
    {
      setFileName( fileName );
      setClassNameSplFileInfo("SplFileInfo");
    }
 
    /**
     * Returns whatever filectime yields. A false result means the stat failed and raises a
     * RuntimeException whose message names the path, for example "SplFileInfo::getCTime(): stat
     * failed for /tmp/x", with code 0.
     */
    public Object getCTime()
    {
        // Suppress errors while calling filectime in case the file cannot be stat'ed
        getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null); 
        // Errors are suppressed first so that filectime's own failure warning is not reported
        // alongside the exception.
        InvocationService invocation = getRuntimeServices().getInvocationService();
        String fileName = this.getFileName();
        Object cTime = invocation.invokeFunction(getRuntimeServices().getVariableService().createString("filectime"), new Object[]{fileName});
        if ((cTime instanceof Boolean) && (!((Boolean)cTime).booleanValue()))
        {
            Object[] errorValues = new Object[]{"SplFileInfo::getCTime(): stat failed for "+fileName,0};
            splInfoException(errorValues,invocation,getRuntimeServices(),"RuntimeException");
        }
        // Error handling goes back to Normal only after the call, so a successful stat leaves the
        // mode as it was before suppression.
        getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null); 
        return cTime;
    }
    
    /**
     * Execute method "This method returns TRUE if the entry is a directory."
     */
    public boolean isDir()
    {
        InvocationService invocation = getRuntimeServices().getInvocationService();

    	 Object result = invocation.invokeFunction(
        		 getRuntimeServices().getVariableService().createString( "is_dir" ), 
        		 new Object[] { getFileName() });
      
        // The cast relies on is_dir returning a Boolean; any other type would throw
        // ClassCastException.
        return ((Boolean)result).booleanValue();
    }
    
    /**
     * Execute method "This method returns TRUE if the entry is a symbolic link."
     */
    public boolean isLink()
    {
        InvocationService invocation = getRuntimeServices().getInvocationService();

    	 Object result = invocation.invokeFunction(
        		 getRuntimeServices().getVariableService().createString( "is_link" ), 
        		 new Object[] { getFileName() });
      
        // The cast relies on is_link returning a Boolean; any other type would throw
        // ClassCastException.
        return ((Boolean)result).booleanValue();
    }

	/**
	 * Execute method "Retrieves an SplFileInfo object for the current file or directory."
	 */
    public XAPIObject getFileInfo()
    {
 		// Define the exception type
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "UnexpectedValueException");
        InvocationService invocation = getRuntimeServices().getInvocationService();
    	String fileName = this.getFileName();
    	// An empty path is rejected with RuntimeException, returning null, when the JVM host
    	// reports Windows. Elsewhere it is replaced by the root "/".
    	if ( fileName.length() == 0 )
    	{
            if(System.getProperty("os.name").startsWith("Windows"))
            {
                // An empty path is not allowed on Windows
                Object[] errorValues = new Object[]{"Cannot create SplFileInfo for empty path",0};
                splInfoException(errorValues,invocation,getRuntimeServices(),"RuntimeException");
                return null;
            }
            else
            {
                fileName = "/";
                // Set the error handling mode to throw our exception
                getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "RuntimeException");
            }
    	}
		// Set the error handling mode back
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
        // The result is an instance of the class named by classNameSplFileInfo, which construct
        // sets to "SplFileInfo", and is built through that class's PHP __construct.
        XAPIClass splFileInfoClass = getRuntimeServices().getObjectClassService().getXAPIClass(getClassNameSplFileInfo());
         XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(splFileInfoClass);
         // Only the first __construct found is invoked, with the possibly substituted file name as
         // its single argument.
         XAPIMethod[] ourCon = ourObj.getMethodsByName("__construct",XAPIInvocationMagic.ImplicitInstanceMethod);
         getRuntimeServices().getObjectClassService().invokeMethod(ourCon[0],ourObj,new Object[]{fileName});
		// Set the error handling mode back
		getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
    	return ourObj;
    }
    
     /**
     * Creates and throws an exception of the given type
     */
    public void splInfoException(Object[] errorMessage, InvocationService invocationServices, RuntimeServices runtimeServices, String exceptionType)
    {
         XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
         XAPIObject exceptionInstance;
         // errorMessage becomes the exception constructor's arguments, for example {message,
         // code}.
         exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
         runtimeServices.getObjectClassService().throwException(exceptionInstance);
    }

    /**
     * Gets the RuntimeServices
     * @return RuntimeServices 
     */
    protected RuntimeServices getRuntimeServices()
    {
    	return runtimeServices;
    }

    /**
     * Sets the RuntimeServices
     * @param runtimeServices
     */
    protected void setRuntimeServices(RuntimeServices runtimeServices)
    {
    	this.runtimeServices = runtimeServices;
    }
       
    /**
     * Sets the fully qualified name to the path
     * @param fileName
     */
    public void setFileName(String fileName)
    {
      this.fileName = fileName;
    }
    
    /**
     * Gets the fully qualified name of the path
     * @return String
     */
    public String getFileName()
    {
      return fileName;
    }

    /**
     * Sets the path length
     * @param tempFileName
     */
    public void setPathLength(String tempFileName)
    {
        // Stores the index of the last path separator, or -1 if there is none, which equals the
        // length of the directory part. On Windows and NetWare a backslash is searched for first
        // and a forward slash only if none exists: "C:\dir\a.txt" gives 6. Elsewhere only "/"
        // counts: "dir/a.txt" gives 3.
        if( System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("NetWare"))
        {
            pathLength = tempFileName.lastIndexOf("\\");
            if ( pathLength < 0 )
            {
                pathLength = tempFileName.lastIndexOf("/");
            }
        }
        else
        {
            pathLength = tempFileName.lastIndexOf("/");
        }
    }
    
    /**
     * Gets the path length
     * @return
     */
    public int getPathLength()
    {
    	return pathLength;
    }
    
        
    /**
     * Sets the classname
     * @param classNameSplFileInfo
     */
    public void setClassNameSplFileInfo(String classNameSplFileInfo)
    {
       this.classNameSplFileInfo = classNameSplFileInfo;
    }
    
    /**
     * Gets the classname
     * @return
     */
    public String getClassNameSplFileInfo()
    {
    	return classNameSplFileInfo;
    }
}
