/*
 * Backing state for RecursiveDirectoryIterator: the construction flags and, for a child iterator,
 * its sub path below the top directory. getChildren builds a new RecursiveDirectoryIterator on the
 * current entry with the same flags. It then records the child's sub path, so nested iterators can
 * report paths relative to the starting directory.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.types.XAPIObject;

/* java backing object for RecursiveDirectoryIterator class */


public class RecursiveDirectoryIteratorObject extends DirectoryIteratorObject
{
    /**
     * Path of this iterator's directory relative to the top iterator. It stays null unless
     * setSubPath is called, as it is for children made by getChildren.
     */
    private String subPath;
    /**
     * Bit set built from the constants in RecursiveDirectoryIteratorProxy.Constants. It is 0
     * unless the constructor passes a value.
     */
    private int flags;

    public RecursiveDirectoryIteratorObject(RuntimeServices runtimeServices)
    {
        super(runtimeServices);
        flags = 0;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
        return;
    }

    public int getFlags()
    {
        return this.flags;
    }
    
    public XAPIObject getChildren()
    {
    	XAPIObject returnObj;
    	// Errors raised while the child is created or constructed surface as
    	// UnexpectedValueException.
    	getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "UnexpectedValueException");
    	
    	String fileName = getFileName();
    	XAPIClass className = getRuntimeServices().getObjectClassService().getXAPIClass("RecursiveDirectoryIterator");
    	XAPIObject ourObj = getRuntimeServices().getObjectClassService().createObject(className);
    	
    	XAPIMethod[] ourCon = ourObj.getMethodsByName("__construct", XAPIInvocationMagic.ImplicitInstanceMethod);
    	// The child is constructed on the current entry's full name with this iterator's flags, so
    	// options such as FOLLOW_SYMLINKS carry down the tree.
    	getRuntimeServices().getObjectClassService().invokeMethod(ourCon[0], ourObj, new Object[]{fileName, getFlags()});
    	  	    	
    	/* set sub path to full filename with out base directory */
    	String childSubPath = fileName.substring(getPathLength()+1);
    	// Example: with getPathLength() 8 and fileName /var/www/img, childSubPath is img. If
    	// subPath is already a, the result is a/img, using the separator character found in
    	// fileName.
    	if (subPath != null && subPath.length() > 0)
    	{
    		childSubPath = subPath + fileName.charAt(getPathLength()) + childSubPath;
    	}
    	((RecursiveDirectoryIteratorObject) ourObj.getNativeObject()).setSubPath(childSubPath);
    	
    	getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
    	
    	returnObj = ourObj;
    	
    	return returnObj;
    }
    
    public void setSubPath(String subPath)
    {
    	this.subPath = subPath;
    	return;
    }
    
    public String getSubPath()
    {
    	return subPath;
    }
  
}
