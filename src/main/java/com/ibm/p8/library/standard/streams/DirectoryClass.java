/*
 * Registers a script class "Directory" with read, rewind and close methods, and routes their calls
 * through `onInvokeMethod`. `createDirectoryObject` builds an instance that carries a "path" field
 * and a "handle" field holding an opened directory resource. Registration must come first, because
 * objects are created by looking the class up by name. On each call, `onInvokeMethod` checks the
 * argument count, the handle field, its type, and the resource's state, warning and returning
 * false on a failure. It then hands the resource to the matching `DirectoryLibrary` method.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

public class DirectoryClass extends XAPIObjectCallbacksBaseImpl
{
	/**
	 * Used both to register the class and to look it up in `createDirectoryObject`, and as the
	 * prefix of the function name shown in warnings.
	 */
	private static final String CLASS_NAME = "Directory";
	
	private static final String PATH_FIELD_NAME = "path";
	private static final String HANDLE_FIELD_NAME = "handle";
	
	private static final String READ_METHOD_NAME = "read";
	private static final String REWIND_METHOD_NAME = "rewind";
	private static final String CLOSE_METHOD_NAME = "close";
	
	private RuntimeServices runtimeServices;
	/**
	 * Library that performs the actual read, rewind and close work once `onInvokeMethod` has
	 * validated the handle.
	 */
	private DirectoryLibrary directoryLibrary;
	
	public DirectoryClass(RuntimeServices inRuntimeServices, DirectoryLibrary directoryLibrary)
	{
		 runtimeServices = inRuntimeServices;
		 this.directoryLibrary = directoryLibrary;
	}
	   
    /**
     * Declares only the three method names, with no argument information, and installs a new
     * instance of this class as the call handler under the library's extension id.
     */
    public static void registerDirectoryClass(RuntimeServices runtimeServices, DirectoryLibrary directoryLibrary)
    {
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();

        ClassInformation classInformation = objectClassService.createClassInformation();
        classInformation.setName(CLASS_NAME);

        MethodInformation closeMethod = classInformation.createMethodInformation();
        closeMethod.setName(CLOSE_METHOD_NAME);

        MethodInformation rewindMethod = classInformation.createMethodInformation();
        rewindMethod.setName(REWIND_METHOD_NAME);

        MethodInformation readMethod = classInformation.createMethodInformation();
        readMethod.setName(READ_METHOD_NAME);

        classInformation.setMethods(new MethodInformation[] {closeMethod, rewindMethod, readMethod});

        objectClassService.registerClass(classInformation, null, new DirectoryClass(runtimeServices, directoryLibrary), new XAPIObjectCallbackType[0], directoryLibrary.getExtensionId());
        
    }
    
    /**
     * The fields are added to this object instance rather than declared on the class, so a
     * Directory created any other way has no handle field and its calls fail with a warning.
     */
    public static XAPIObject createDirectoryObject(RuntimeServices runtimeServices, String fileName, Resource openedDir)
    {
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        VariableService variableService = runtimeServices.getVariableService();
        
        XAPIClass directoryClass = objectClassService.getXAPIClass(CLASS_NAME);
        
        XAPIObject directoryObject = objectClassService.createObject(directoryClass);

        /* set path field */
        FieldInformation pathFieldInfo = directoryObject.createFieldInformation();
        pathFieldInfo.setName(PATH_FIELD_NAME);
        
        XAPIField pathField = directoryObject.addField(pathFieldInfo);
        // Stores the path as given; method calls never read it back, since they use only the
        // handle.
        objectClassService.setFieldValue(pathField, directoryObject, variableService.createValue().setString(fileName)); 
        
        /* set handle field */
        FieldInformation handleFieldInfo = directoryObject.createFieldInformation();
        handleFieldInfo.setName(HANDLE_FIELD_NAME);

        XAPIField handleField = directoryObject.addField(handleFieldInfo);
        objectClassService.setFieldValue(handleField, directoryObject, variableService.createValue().setResource(openedDir));
        
        return directoryObject;
    }
    
	/**
	 * Checks run in a fixed order so each failure gives its own warning. Argument count comes
	 * first, then the handle field's presence, its resource type, and whether the resource exists
	 * and is not disposed. Only then is the call dispatched by method name.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
	{
        // None of the three methods take arguments; a wrong count returns null rather than false.
        if(runtimeContext.countArguments() != 0)
        {
            runtimeServices.wrongParameterCount();
            runtimeContext.setReturnValue(null);
            return;
        }
 
        XAPIField handleField = null;
        // The handle is found by name because it was added per instance; the first match wins.
        for(XAPIField field : objectInstance.getFields())
        {
            if(field.getName().equals(HANDLE_FIELD_NAME))
            {
                handleField = field;
                break;
            }
        }
        
        if(handleField == null)
        {
            InvocationService invocationService = runtimeServices.getInvocationService();
            // Warning text names the method as "Directory::" followed by the active function's
            // name.
            String functionName = CLASS_NAME + "::" + invocationService.getActiveFunction();
            
            runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.DirectoryClassNoHandle", new Object[] { functionName });
            
            runtimeContext.setReturnValue(false);
            return;
        }
        
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        XAPIValue handle = objectClassService.getFieldValue(handleField, objectInstance);
        
        // The handle field may hold a non-resource value, so its type is checked before
        // `getResource` is called.
        if(handle.getValueType() != XAPIValueType.Resource)
        {
            InvocationService invocationService = runtimeServices.getInvocationService();
            String functionName = CLASS_NAME + "::" + invocationService.getActiveFunction();
            
            runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidDirResource", new Object[] { functionName });
            
            runtimeContext.setReturnValue(false);
            return;
        }
        
        XAPIResource dir = handle.getResource();
        
        Resource rdir = dir.getResource();
        
        if(rdir==null || rdir.isDisposed())
        {
            InvocationService invocationService = runtimeServices.getInvocationService();
            String functionName = CLASS_NAME + "::" + invocationService.getActiveFunction();
            
            if (rdir==null)
            {
                // When no underlying resource exists, 0 stands in for the instance id in the
                // warning.
                runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidDir", new Object[] { functionName, 0 });	
            }
            else
            {
                runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidDir", new Object[] { functionName, rdir.getInstanceId() });
            }
            
            runtimeContext.setReturnValue(false);
            return;
        }
        
        // Names other than the three registered ones fall through without setting a return value.
        if(methodName.equals(READ_METHOD_NAME))
        {
        	Resource resource = dir.getResource();
        	directoryLibrary.readDirectory(runtimeContext, resource);
        }
        else if(methodName.equals(REWIND_METHOD_NAME))
        {
        	Resource resource = dir.getResource();
        	directoryLibrary.rewindDirectory(runtimeContext, resource);
        }
        else if(methodName.equals(CLOSE_METHOD_NAME))
        {
        	Resource resource = dir.getResource();
        	directoryLibrary.closeDirectory(runtimeContext, resource);
        }			
	}
}
