/*
 * Implements the RecursiveDirectoryIterator script class on top of DirectoryIteratorProxy, keeping
 * per-instance state in a RecursiveDirectoryIteratorObject that onObjectCreated attaches. The
 * flags given to the constructor steer key (full path or bare name), current (path, the iterator
 * itself, or file info) and hasChildren (whether links are followed). rewind and next read entries
 * through the script functions rewinddir and readdir, skipping . and .. entries. At the end of the
 * directory they set the file name to a single NUL character. getChildren, getSubPath and
 * getSubPathname support recursion, and registerConstants exposes the Constants fields as class
 * constants.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents PHP's SPL RecursiveDirectoryIterator class
 * 
 *
 */
@SuppressWarnings("unused")
@XAPIClass(name = "RecursiveDirectoryIterator", extendsClass = "DirectoryIterator")
@XAPIImplements({"RecursiveIterator"})
public class RecursiveDirectoryIteratorProxy extends DirectoryIteratorProxy
{
	// Flag bits for the constructor's flags argument. registerConstants publishes each public
	// static final field here as a class constant with the same name.
	static public abstract class Constants
	{
	    /**
	     * CURRENT_AS_FILEINFO is 0, so file info is the current mode whenever neither bit 16 nor
	     * bit 32 is set.
	     */
	    public static final int CURRENT_MODE_MASK = 0xf0;
	    public static final int CURRENT_AS_PATHNAME = 32;
	    public static final int CURRENT_AS_FILEINFO = 0;
	    public static final int CURRENT_AS_SELF = 16;
	    public static final int KEY_MODE_MASK = 0xf00;
	    public static final int KEY_AS_PATHNAME = 0;
	    /**
	     * hasChildren tests this bit to report symbolic links to directories as having children.
	     */
	    public static final int FOLLOW_SYMLINKS = 512;
	    /**
	     * KEY_AS_FILENAME and NEW_CURRENT_AND_KEY share the value 256, so either one makes key
	     * return the bare file name.
	     */
	    public static final int KEY_AS_FILENAME = 256;
	    public static final int NEW_CURRENT_AND_KEY = 256;
	}

	private RuntimeServices runtimeServices;
	  
  /**
   * Constructor
   * 
   * @param inRuntimeServices
   */
  public RecursiveDirectoryIteratorProxy(RuntimeServices inRuntimeServices)
  {
    super(inRuntimeServices);
    runtimeServices = inRuntimeServices;
  }
  
  @Override
  @XAPIMethod(name = "__construct")
  @XAPIArguments(
    ArgumentNames = "path",
    MandatoryArguments = 1,
    MaximumArguments = 1,
    StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue
  )
  public void construct(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
    // From here until the mode is reset at the end, parse errors and failures in the parent
    // constructor are raised as UnexpectedValueException.
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "UnexpectedValueException");
    InvocationService invocation = runtimeServices.getInvocationService();
    // s|l means a required string path and an optional integer flags value.
    Object[] args = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "s|l", false);
    super.construct(runtimeContext, instanceObject);
    ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setRuntimeServices(runtimeServices);
    // Without a second argument, flags default to 0, so current yields file info and key yields
    // the full path.
    if(args.length > 1)
    {
    	((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFlags((Integer)args[1]);
    } else {
    	((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFlags(0);
    }
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
  }

  @XAPIMethod(name = "getChildren")
  public void getChildren(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
      XAPIObject returnObj;

      // The backing object builds the child iterator on the current entry's path.
      returnObj = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getChildren();
      
      runtimeContext.setReturnValue(returnObj);
  }

  @XAPIMethod(name = "getSubPath")
  public void getSubPath(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
      String subPath;

      subPath = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getSubPath();
      
      // A top-level iterator has no sub path, so an empty string is returned instead of null.
      if(subPath != null)
        runtimeContext.setReturnValue(subPath);
      else
    	runtimeContext.setReturnValue("");
  }
  
  @XAPIMethod(name = "getSubPathname")
  public void getSubPathname(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	  String subPath;
	  String fileName;
	  
      subPath = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getSubPath();
      fileName = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFileName();
      
      // Strips the directory prefix and its separator. Example: path length 8 and file
      // /var/www/a.txt give a.txt; with subPath img the result is img/a.txt where File.separator
      // is /.
      fileName = fileName.substring(((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getPathLength()+1);
      
      if(subPath != null)
    	  runtimeContext.setReturnValue(subPath + File.separator + fileName);
      else
    	  runtimeContext.setReturnValue(fileName);
  }  
  
  @XAPIMethod(name = "hasChildren")
  public void hasChildren(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	  boolean isDot = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).isDot();
	  boolean isValid = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).valid();
	  
	  // Returns false early only when the entry is a dot entry and the iterator is also not valid.
	  // Any other entry goes on to the checks below.
	  if(isDot && (! isValid))
	  {
		  runtimeContext.setReturnValue(false);
		  return;
	  }
	  	  
      InvocationService invocation = runtimeServices.getInvocationService();
      // "|b" allows one optional boolean. A missing or false value leaves links unfollowed.
      Object[] args = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(), "|b", false);
      
      int flags = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFlags();
	  
      // With no true argument and no FOLLOW_SYMLINKS bit, a link is reported as having no children,
      // even when it points to a directory.
      if((args.length == 0 || !((Boolean)args[0])) && ((flags & Constants.FOLLOW_SYMLINKS) != Constants.FOLLOW_SYMLINKS))
      {
    	  if(((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).isLink() == true)
    	  {
    		  runtimeContext.setReturnValue(false);
    		  return;
    	  }
      }
      
      // What reaches this point is a directory, a followed link or a plain file, and only the
      // first two have children.
      if(((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).isDir())
    	  runtimeContext.setReturnValue(true);
      else
    	  runtimeContext.setReturnValue(false);
  }
  
  @Override
  @XAPIMethod(name = "key")
  public void key(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	  int flags = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFlags();
	  
	  String fullPath =  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFileName();
	  
	  // Example: with flags 256, file /tmp/x/y.txt and path length 6, the key is y.txt. With flags
	  // 0 it is the full path.
	  if((flags & Constants.KEY_AS_FILENAME) == Constants.KEY_AS_FILENAME)
	  {
	      int pathLength = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getPathLength();
		  runtimeContext.setReturnValue(fullPath.substring(pathLength + 1));
	  } else {
		  runtimeContext.setReturnValue(fullPath);
	  }
  }
  
  @Override
  @XAPIMethod(name = "current")
  public void current(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	 int flags = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFlags();
     String fullPath =  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFileName();
     
     // The pathname bit is tested first, so flags with both 32 and 16 set return the path string.
     if((flags & Constants.CURRENT_AS_PATHNAME) == Constants.CURRENT_AS_PATHNAME)
     {
   	  runtimeContext.setReturnValue(fullPath);
     } else if ((flags & Constants.CURRENT_AS_SELF) == Constants.CURRENT_AS_SELF) {
   	  // Returns the script iterator object itself, so callers can call getSubPath or getChildren
   	  // on the element.
   	  runtimeContext.setReturnValue(instanceObject);
     } else {
   	  runtimeContext.setReturnValue(((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getFileInfo());
     }    
   }
  
  @Override
  @XAPIMethod(name = "next")
  public void next(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	  InvocationService invocation = runtimeServices.getInvocationService();
	  Object directoryResource = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getDirectoryResource();
	  // Reads the next entry name from the stored directory handle with the script readdir
	  // function, which returns false when no entries remain.
	  Object output = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
	  
	  // With no entry left, the file name becomes a single NUL character and the key is left
	  // unchanged.
	  if((output instanceof Boolean) && ((Boolean)output) == false)
	  {
		  /* set name to null and return */
          ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFileName("\0");
          return;
	  }
	  
	  String path = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getDirectoryPath();
	  // Loops until an entry other than . or .. is read. Each dot entry costs one more readdir
	  // call, and reaching the end during this skip finishes the same way as above.
	  do
	  {
		      /* need to check for "." or ".." */
			  if(((XAPIString) output).getString().equals(".") || ((XAPIString)output).getString().equals(".."))
			  {
				  output = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
			  
				  if((output instanceof Boolean) && ((Boolean)output) == false)
				  {
						  /* set name to null and return */
				          ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFileName("\0");
				          return;
				  }
			  } else {
				  
			      // The directory path is joined to the entry name with no separator added here.
			      // The backing object is then rebuilt for that name and its key is incremented by
			      // one.
			      String pathAndFileName = path + ((XAPIString)output).getString();

	    		  /* have filename, need to construct rest of structure data */
				  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).construct(pathAndFileName);
				  
	    		  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setPathLength(pathAndFileName);
	    		  
	    		  /* need to set key */
	    		  int oldKey = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getKey();
	    		  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setKey(++oldKey);
				  break;
			  }

	  } while(true);

  }
  
  @Override
  @XAPIMethod(name = "rewind")
  public void rewind(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
	  InvocationService invocation = runtimeServices.getInvocationService();
	  Object directoryResource = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getDirectoryResource();
	  // Resets the directory handle, then reads forward to the first entry that is not . or ..,
	  // skipping entries in the same way as next.
	  invocation.invokeFunction(runtimeServices.getVariableService().createString("rewinddir"), new Object[]{directoryResource});
	  
	  Object output = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
	  
	  // An empty directory ends here with the NUL file name and no key change.
	  if((output instanceof Boolean) && ((Boolean)output) == false)
	  {
		  /* set name to null and return */
          ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFileName("\0");
          return;
	  }
	  
	  do {
		  
		  if(((XAPIString) output).getString().equals(".") || ((XAPIString)output).getString().equals(".."))
		  {
			  output = invocation.invokeFunction(runtimeServices.getVariableService().createString("readdir"), new Object[]{directoryResource});
			  
			  if((output instanceof Boolean) && ((Boolean)output) == false)
			  {
					  /* set name to null and return */
			          ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setFileName("\0");
			          return;
			  }
		  } else {
			  
    		  // Get current directory
    		  String path = ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).getDirectoryPath();
    		 
    		  // The first non-dot entry becomes current, and its key restarts at 0.
    		  String pathAndFileName = path + ((XAPIString)output).getString();
    		  
    		  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).construct(pathAndFileName);
    		  
    		  /* need to set key */
    		  
    		  ((RecursiveDirectoryIteratorObject) instanceObject.getNativeObject()).setKey(0);

    		  break;
		  }
	  } while(true);
  }
  
  @Override
  public void onObjectCreated(XAPIObject instantiatedObject) 
  {
    // Each handler in this class casts the native object to RecursiveDirectoryIteratorObject, so
    // this backing object must be attached when the instance is created.
    RecursiveDirectoryIteratorObject backingObject = new RecursiveDirectoryIteratorObject(runtimeServices);
    instantiatedObject.setNativeObject(backingObject);
  }
    
  // Uses reflection to make one FieldInformation for each public static final field of Constants,
  // then installs them all at once as the class's constants. The nine fields shown give nine
  // constants.
  public static void registerConstants(ClassInformation classInformation, RuntimeServices runtimeServices) {
	    Field[] fields = Constants.class.getDeclaredFields();
	    List<FieldInformation> constantsList = new LinkedList<FieldInformation>();
	    VariableService variableService = runtimeServices.getVariableService();
	    for (Field field : fields) {
	      int modifiers = field.getModifiers();
	      if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
	        XAPIValue value = variableService.createValue();
	        try {
	          // field.get(null) reads the static value. An IllegalAccessException is rethrown
	          // wrapped as an unchecked RuntimeException.
	          value.set(field.get(null));
	        } catch (IllegalAccessException e) {
	          RuntimeException runtimeException = new RuntimeException();
	          runtimeException.initCause(e);
	          throw runtimeException;
	        }
	        FieldInformation constant = classInformation.createFieldInformation();
	        constant.setName(field.getName());
	        constant.setDefaultValue(value);
	        constantsList.add(constant);
	      }
	    }
	    FieldInformation[] constants = constantsList.toArray(new FieldInformation[constantsList.size()]);
	    classInformation.setConstants(constants);
	  }

}
