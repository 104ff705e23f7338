package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Implementations for the built-in class/object functions described in the PHP manual.
 * 
 */
@XAPIExtension("class")
public final class ClassObjectLibrary {
    
	// Nobody else gets to create one of these...
    private ClassObjectLibrary() {}

    /**
     * <p>Access the class name of the current active class.
     * <p>Illegal in global scope (an error is raised)
     */
	@XAPIFunction("get_class")
	public static void get_class(RuntimeContext runtime) {
		
	    // Zero arguments means the class of the calling scope. One argument means the class of the
	    // given object.
	    final int NUM_ARGS_GET_CURRENT_CLASS = 0;
	    final int ARG_OBJECT = 0; 
	    final int NUM_ARGS_GET_OBJECT_CLASS = 1;
	    
	    // Retrieve active class name
		ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
		String condClassName = null;
		
		// Check the parm count - is it within the range required by the function
		switch ( runtime.countArguments() ) {
		    case NUM_ARGS_GET_CURRENT_CLASS:
		        condClassName = objectClassService.getActiveClass()[0];
		        // An empty name means there is no active class, as in global scope. That case
		        // warns and returns false.
		        if ( condClassName.equals("") ) {
		            runtime.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "get_class.NoArgNoActiveClass", null);
		            runtime.setReturnValue(false);
		            return;
		        }
		        break;
		    case NUM_ARGS_GET_OBJECT_CLASS:
		        // If arg is not an object, return false
		        if ( runtime.getArgumentType(ARG_OBJECT) != XAPIValueType.Object ) {
		            // A non-object argument returns false without raising any error.
		            runtime.setReturnValue(false);
		            return;
		        }
                // Here we know we have an object - load it and set return to class name of object
		        XAPIObject condObjectArg = runtime.getObjectArgument(ARG_OBJECT);
		        condClassName = condObjectArg.getXAPIClass().getName();
		        break;
		    default:
		        // Wrong parm count
		        runtime.getRuntimeServices().getErrorService().wrongArgumentCount();
                // Any other argument count raises the wrong-count error and returns null, not
                // false.
                runtime.setReturnValue(null);
                return;
		}
		
		// Set return value and return
		runtime.setReturnValue( condClassName );
		return;	    
	}

	/**
	 * <p>Retrieves the parent class name for object or class. 
	 * <p>Returns false when called without arguments in global scope
	 */	
	@XAPIFunction("get_parent_class")
	public static void get_parent_class(RuntimeContext runtime) {
		
		final int NUM_ARGS_GET_CURRENT_CLASS = 0;
		final int ARG_OBJECT_OR_CLASSNAME = 0; 
		final int NUM_ARGS_GET_OBJECT_CLASS = 1;

		// Retrieve active class name
		ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
		XAPIClass xapiClass = null;

		// Check the parm count - is if within the range required by the function
		switch ( runtime.countArguments() ) {
		    // No parms implies we should use object scope
		    case NUM_ARGS_GET_CURRENT_CLASS:
		        String condClassName = objectClassService.getActiveClass()[0];
		        // Unlike get_class, there is no warning here. With no active class, as in global
		        // scope, this simply returns false.
		        if ( condClassName.equals("") ) {
		        	runtime.setReturnValue(false);
		            return;
		        }
		        
		        // Here we have class name.  Find corresponding class object
		        xapiClass = objectClassService.getXAPIClass(condClassName);
		        break;
		        
		    // Single argument is an object or class name
		    case NUM_ARGS_GET_OBJECT_CLASS:
		        
		        // Arg could be object or string
		        XAPIValue classOrObjectArg = runtime.getValueArgument(ARG_OBJECT_OR_CLASSNAME);
		        // An object yields its own class and a string is looked up by name. Any other type
		        // returns false.
		        switch ( classOrObjectArg.getValueType() ) {
		            
		            // This is an object arg
		            case Object:
		                
		                // Here we know we have an object - load it and set return to class name of object
	                    xapiClass = classOrObjectArg.getObject().getXAPIClass();
	                    break;
	                    
		            // This is an string arg
		            case String:
		                
	                    // Here we have class name.  Find corresponding class object
		                XAPIString condClassNameXAPI = classOrObjectArg.getString();
		                String xapiClassName = condClassNameXAPI.getString();		                
	                    // Passing true lets the named class be autoloaded before the lookup. A
	                    // name that is still undefined returns false.
	                    if ( objectClassService.isClassDefined(xapiClassName, true) ) {
	                        xapiClass = objectClassService.getXAPIClass(xapiClassName);                                            
	                    } else {
	                    	runtime.setReturnValue(false);
	                    	return;
	                    }
	                    break;
	                    
		            // This ought to be an object but isn't, return false
		            default:
		            	runtime.setReturnValue(false);
		            	return;
		        }
		        break;
		    default:
		        // Wrong parm count
		        runtime.getRuntimeServices().getErrorService().wrongArgumentCount();
                // A wrong argument count raises the error and returns null, unlike the false
                // returned for other failures here.
                runtime.setReturnValue(null);
                return;
		}
		
		// At this point we're wound into some XAPIClass object
        // If this class has no parent, return false
        XAPIClass parentClass = xapiClass.getSuperClass();
        // A class that extends nothing has no superclass, so asking about it gives false rather
        // than a name.
        if (parentClass == null ) {
            runtime.setReturnValue(false);
        } else {
            runtime.setReturnValue( parentClass.getName() );
        }
	}

	/**
	 * <p>Checks if a class exists
	 * <p><code>class_exists(string $classname [, bool $autoload = true]) : bool</code>
	 */	
	@XAPIFunction("class_exists")
	public static void class_exists(RuntimeContext runtime) {
		
		// Define needed constants
        final int ARG_CLASS_NAME = 0; 
        final int ARG_USE_AUTOLOAD = 1;
        
        // The return from this function is a boolean
        boolean classExists = false;
		
		// Create an invoker to verify the arg types
		InvocationService invoker = runtime.getRuntimeServices().getInvocationService();
		// "s|b" means one required string and an optional boolean. Passing false means a type
		// mismatch makes this return null without raising an error.
		Object[] condParms = invoker.parseArguments( runtime 			/* current runtime */
				                                   , runtime.countArguments() 	/* parm count */
				                                   , "s|b" 				/* type string */ 
				                                   , false 					/* don't raise error */ );
		
		// If bad parm types, return null
		if ( condParms == null ) {
		    runtime.setReturnValue(null);
		    return;
		}
		
		// Retrieve arguments
		String condClassName = runtime.getStringArgument(ARG_CLASS_NAME).getString();
		
		// Default use autoload
		boolean condUseAutoload = true;
		// Autoload stays true unless a second argument is supplied.
		if (runtime.countArguments()> 1) {
		    condUseAutoload = runtime.getBooleanArgument(ARG_USE_AUTOLOAD);
		}
		
        // Check if class/interface name is defined
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        // isClassDefined also answers true for interfaces, so the member type check below is what
        // turns an interface name into false.
        if ( objectClassService.isClassDefined(condClassName, condUseAutoload) == true ) {
        	XAPIClass classObject = objectClassService.getXAPIClass(condClassName);
        	classExists = (classObject.getMemberType() != XAPIMemberType.Interface);
        }

        // Set return value and return
        runtime.setReturnValue( classExists );
        return;	    		
	}

	/**
	 * <p>Checks if a interface exists
	 * <p><code>interface_exists(string $interface [, bool autoload = true]) : bool</code>
	 */	
	@XAPIFunction("interface_exists")
	public static void interface_exists(RuntimeContext runtime) {		

		// Define needed constants
        final int ARG_CLASS_NAME = 0; 
        final int ARG_USE_AUTOLOAD = 1;
        
        // The return from this function is a boolean
        boolean classExists = false;
		
		// Create an invoker to verify the arg types
		InvocationService invoker = runtime.getRuntimeServices().getInvocationService();
		Object[] condParms = invoker.parseArguments( runtime 			    /* current runtime */
				                                   , runtime.countArguments()  	/* parm count */
				                                   , "s|b" 				        /* type string */ 
				                                   , false 					/* don't raise error */ );
		
		// If bad parm types, return null
		if ( condParms == null ) {
		    runtime.setReturnValue(null);
		    return;
		}
		
		// Retrieve arguments
		String condClassName = runtime.getStringArgument(ARG_CLASS_NAME).getString();
		
		// Default use autoload
		boolean condUseAutoload = true;
		// As in class_exists, autoload defaults to true when only the name is given.
		if (runtime.countArguments()> 1) {
		    condUseAutoload = runtime.getBooleanArgument(ARG_USE_AUTOLOAD);
		}
		
        // Check if class/interface name is defined
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        // Same lookup as class_exists, but only an interface counts here, so the name of an
        // ordinary class gives false.
        if ( objectClassService.isClassDefined(condClassName, condUseAutoload) == true ) {
        	XAPIClass classObject = objectClassService.getXAPIClass(condClassName);
        	classExists = (classObject.getMemberType() == XAPIMemberType.Interface);
        }

        // Set return value and return
        runtime.setReturnValue( classExists );
        return;	    		
	}

	/**
	 * <p>Checks if the object is of the given class or has it as one of its parents
	 * <p><code>is_a(object $object, string $class_name) : bool</code>
	 */	
	@XAPIFunction("is_a")
	public static void is_a(RuntimeContext runtime) {		

		// Define needed constants
        final int ARG_OBJECT = 0; 
        final int ARG_CLASSTOMATCH = 1;
        final int REQUIRED_ARGS = 2;
        
        // The return from this function is a boolean
        boolean classIsA = false;

		// Raise a strict notice, the function is deprecated
		runtime.getRuntimeServices().raiseError(XAPIErrorType.Strict, null, "is_a.deprecated", null );

		// Check number of parms
        if (runtime.countArguments()!= REQUIRED_ARGS) {
            // The deprecation notice above has already been raised at this point, so even a call
            // with the wrong argument count emits it.
            runtime.getRuntimeServices().getErrorService().wrongArgumentCount();
            runtime.setReturnValue(null);
            return;
        }
		
        // Check that first parm is an object
        XAPIValue objectParm = runtime.getValueArgument(ARG_OBJECT);
        // A non-object first argument returns false rather than raising an error.
        if ( objectParm.getValueType() != XAPIValueType.Object ) {
            runtime.setReturnValue(false);
            return;            
        }
        XAPIObject condObject = objectParm.getObject();
        String condClassName = runtime.getStringArgument(ARG_CLASSTOMATCH).getString();
        
        // Now find the class we're being asked to match
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        // Autoload is off for this lookup, so a class that has not been loaded yet gives false,
        // even if it could be autoloaded.
        if ( objectClassService.isClassDefined(condClassName, false) ) {
            XAPIClass condClass = objectClassService.getXAPIClass(condClassName);
            classIsA = condObject.isInstanceOf(condClass);
        } else {
            // Couldn't find the class named
            runtime.setReturnValue(false);
            return;
        }

        // Set return value and return
        runtime.setReturnValue( classIsA );
        return;	    		
	}	

    /**
     * <p>Returns the class methods' names.
     * <p><code>get_class_methods(mixed $class_name)/mixed</code>
     */
    @XAPIFunction("get_class_methods")
    public static void get_class_methods(RuntimeContext runtime) {
        
        // Important numbers for function parms
        final int ARG_CLASSTOLOOKUP = 0;
        final int REQUIRED_ARGS = 1;
        
        // Check arg count
        if (runtime.countArguments() != REQUIRED_ARGS) {
            runtime.getRuntimeServices().getErrorService().wrongArgumentCount();
            runtime.setReturnValue(null);
            return;
        }
        
        // Retrieve the XAPI class object
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        XAPIValue classToGetParm = runtime.getValueArgument(ARG_CLASSTOLOOKUP);
        XAPIClass condClass = null;
        switch (classToGetParm.getValueType()) {
            
            case String:
                String condClassName = classToGetParm.getString().getString();
                // Autoloading is allowed here. A name that is still unknown afterwards returns
                // null, not false.
                if ( objectClassService.isClassDefined(condClassName, true) ) {
                    condClass = objectClassService.getXAPIClass(condClassName);
                } else {
                    runtime.setReturnValue(null);
                    return;
                }
                break;
                
            case Object:
                condClass = classToGetParm.getObject().getXAPIClass();
                break;
                
            // An argument that is neither a string nor an object also returns null.
            default:
                runtime.setReturnValue(null);
                return;
        }

        // Loop over the methods for the selected class
        XAPIArray nameArray = runtime.createArray();
        for ( XAPIMethod condMethod: condClass.getAllMethods() ) {
            // Only methods reported as visible are listed. Names are appended in the order
            // getAllMethods returns them.
            if ( condMethod.isVisible() ) {
                XAPIString condMethodName = runtime.createString(condMethod.getName());
                nameArray.putAtTail(condMethodName);
            }
        }
        runtime.setReturnValue(nameArray);
    }

    /**
     * <p>Returns an array with the name of the defined classes
     * <p><code>get_declared_classes()/array</code>
     */
    @XAPIFunction("get_declared_classes")
    public static void get_declared_classes(RuntimeContext runtime) {
        
        // Important numbers for function parms
        final int REQUIRED_ARGS = 0;
        
        // Check arg count
        if (runtime.countArguments() != REQUIRED_ARGS) {
            ExtensionBaseImpl.wrongArgumentCount(runtime);
            runtime.setReturnValue(null);
            return;
        }
        
        // Retrieve the XAPI class objects whose member type isn't 'interface' 
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        XAPIArray nameArray = runtime.createArray();
        for ( XAPIClass condClass: objectClassService.getXAPIClasses() ) {
            // Interfaces are listed among the classes, so they are filtered out here.
            // get_declared_interfaces keeps exactly the complement of this list.
            if ( condClass.getMemberType() != XAPIMemberType.Interface ) {
                XAPIString condClassName = runtime.createString(condClass.getName());
                nameArray.putAtTail(condClassName);
            }
        }
       runtime.setReturnValue(nameArray);
       return;
    }

    /**
     * <p>Returns an array with the name of the defined interfaces
     * <p><code>get_declared_interfaces()/array</code>
     */
    @XAPIFunction("get_declared_interfaces")
    public static void get_declared_interfaces(RuntimeContext runtime) {
        
        // Important numbers for function parms
        final int REQUIRED_ARGS = 0;
        
        // Check arg count
        if (runtime.countArguments() != REQUIRED_ARGS) {
            ExtensionBaseImpl.wrongArgumentCount(runtime);
            runtime.setReturnValue(null);
            return;
        }
        
        // Retrieve the XAPI class objects whose member type is 'interface' 
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        XAPIArray nameArray = runtime.createArray();
        for ( XAPIClass condClass: objectClassService.getXAPIClasses() ) {
            // Keeps only interfaces, the complement of get_declared_classes. If none are defined,
            // the result is an empty array.
            if ( condClass.getMemberType() == XAPIMemberType.Interface ) {
                XAPIString condClassName = runtime.createString(condClass.getName());
                nameArray.putAtTail(condClassName);
            }
        }
       runtime.setReturnValue(nameArray);
       return;
    }

    /**
     * <p>Get the default properties of the class
     * <p><code>get_class_vars(string $class_name) : array</code>
     */	
	@XAPIFunction("get_class_vars")
    public static void get_class_vars(RuntimeContext runtime) {
		
	    // Important integers for parms
	    final int CLASS_ARG = 0;
	    
        // Build parameter string
        InvocationService invocationService = runtime.getRuntimeServices().getInvocationService();
        // "s" requires exactly one string argument. On a mismatch, null is returned without an
        // error being raised.
        Object[] params = invocationService.parseArguments(runtime,
                                                           runtime.countArguments(),
                                                           "s", 
                                                           false);
        if (params == null) {
            runtime.setReturnValue(null);
            return;
        }
        // The single parsed string is at index 0 of the parse result.
        String className = ((XAPIString)params[CLASS_ARG]).getString();
        
        // Locate the XAPI class object.  If it's not defined, return false
        ObjectClassService objectClassService = runtime.getRuntimeServices().getObjectClassService();
        // No isClassDefined call comes before this lookup, so an unknown name is caught only by
        // this null check, and it returns false.
        XAPIClass theClass = objectClassService.getXAPIClass(className);
        if (theClass == null) {
            runtime.setReturnValue(false);
            return;
        }

        // Pluck all of the fields from the class and populate an array with
        // name/value pairs.
        XAPIField[] fields = theClass.getFields();
        VariableService variableService = runtime.getRuntimeServices().getVariableService();
        XAPIArray results = variableService.createArray();
        for (int index = 0; index < fields.length; ++index) {
            // Only visible fields are included. Each is keyed by its name and holds its declared
            // default, not any instance's current value.
            if ( fields[index].isVisible()) {
                results.put(fields[index].getName(), fields[index].getDefaultValue(), false);
            }
        }
        runtime.setReturnValue(results);
    }
}
