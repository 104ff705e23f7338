/*
 * Registers a PHP class named "php_user_filter" with the runtime and answers every method call on
 * its objects through one callback object. registerPHPUserFilterClass describes the class: three
 * fields (filtername, params, stream), the methods filter, onCreate and onClose, and the four
 * arguments of filter. It then registers that description with a new instance of this class as the
 * callback handler. createPHPUserFilterObject finds the class by name, so registration must happen
 * before any object is created. onInvokeMethod supplies the default behaviour: filter passes data
 * on unchanged, and the other methods return true.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.StreamFilterStatus;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * One instance is built during registration, and every method call on a php_user_filter object is
 * sent to its onInvokeMethod.
 */
public class PHPUserFilterClass extends XAPIObjectCallbacksBaseImpl
{ 
    //--------------------------------------------------------------------------
    // class name
    //--------------------------------------------------------------------------
    private static final String CLASS_NAME = "php_user_filter";

    //--------------------------------------------------------------------------
    // runtime services reference
    //--------------------------------------------------------------------------
    private RuntimeServices runtimeServices;

    //--------------------------------------------------------------------------
    // method names
    //--------------------------------------------------------------------------
    private static final String FILTER_METHOD_NAME = "filter";
    /**
     * onCreate and onClose share one path in onInvokeMethod, which takes any method name other
     * than filter and expects no arguments.
     */
    private static final String CREATE_METHOD_NAME = "onCreate";
    private static final String CLOSE_METHOD_NAME = "onClose";

    //--------------------------------------------------------------------------
    // member names
    //--------------------------------------------------------------------------
    private static final String NAME_FILTER_NAME = "filtername";
    /**
     * Unlike filtername, params and stream get no default value at registration.
     */
    private static final String PARAMETER_FILTER_NAME = "params";
    private static final String STREAM_FILTER_NAME = "stream";

     //--------------------------------------------------------------------------
    // Constructor
     //      inRuntimeServices represents the runtime services reference
     //      streamLibrary represents the stream library
    //--------------------------------------------------------------------------
    public PHPUserFilterClass(RuntimeServices inRuntimeServices,
                              StreamLibrary streamLibrary)
    {
       // The stream library is not stored; only the runtime services are kept, for the
       // wrongParameterCount calls in onInvokeMethod.
       runtimeServices = inRuntimeServices;
    }

    //--------------------------------------------------------------------------
    // static registerPHPUserFilterClass method to register the PHP "php_user_filter" class
    //   - a callback is attached to invoke the actual methods
    //--------------------------------------------------------------------------
    public static void registerPHPUserFilterClass(RuntimeServices runtimeServices,
                                                  StreamLibrary streamLibrary)
    {
        //
        // need service references
        //
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        // The variable service builds the empty-string default value for the filtername field.
        VariableService variableService = runtimeServices.getVariableService();
        //
        // create a class information structure
        //
        ClassInformation classInformation = objectClassService.createClassInformation();
        classInformation.setName(CLASS_NAME);
        //
        // create class fields
        //
        FieldInformation filterFiled = classInformation.createFieldInformation();
        filterFiled.setName(NAME_FILTER_NAME);
        // A new object starts with filtername set to the empty string.
        filterFiled.setDefaultValue(variableService.createValue().setString(""));
        FieldInformation paramsFiled = classInformation.createFieldInformation();
        paramsFiled.setName(PARAMETER_FILTER_NAME); 
        FieldInformation streamField = classInformation.createFieldInformation();
        streamField.setName(STREAM_FILTER_NAME);
        //
        // create class methods
        //
        MethodInformation closeMethod = classInformation.createMethodInformation();
        closeMethod.setName(CLOSE_METHOD_NAME);
        MethodInformation createMethod = classInformation.createMethodInformation();
        createMethod.setName(CREATE_METHOD_NAME);
        MethodInformation filterMethod = classInformation.createMethodInformation();
        filterMethod.setName(FILTER_METHOD_NAME);
        //
        // create method arguments
        //
        ArgumentInformation inArgument = filterMethod.createArgumentInformation();
        inArgument.setName("in");
        inArgument.setArgumentType(XAPIValueType.Resource);
        inArgument.setPassSemantics(XAPIPassSemantics.ByValue);
        ArgumentInformation outArgument = filterMethod.createArgumentInformation();
        outArgument.setName("out");
        outArgument.setArgumentType(XAPIValueType.Resource);
        outArgument.setPassSemantics(XAPIPassSemantics.ByValue);
        // consumed is the only argument passed by reference, so a filter method can write a new
        // integer back into the caller's variable.
        ArgumentInformation consumeArgument = filterMethod.createArgumentInformation();
        consumeArgument.setArgumentType(XAPIValueType.Integer);
        consumeArgument.setPassSemantics(XAPIPassSemantics.ByReference);
        consumeArgument.setName("consumed");
        ArgumentInformation closingArgument = filterMethod.createArgumentInformation();
        closingArgument.setName("closing");
        closingArgument.setArgumentType(XAPIValueType.Boolean);
        closingArgument.setPassSemantics(XAPIPassSemantics.ByValue);
        // The array order fixes the argument positions as in, out, consumed, closing;
        // onInvokeMethod expects exactly these four.
        filterMethod.setArguments(new ArgumentInformation[] {inArgument,outArgument,consumeArgument,closingArgument });
        //
        // store methods and fields in the class information
        //
        classInformation.setMethods(new MethodInformation[] { filterMethod,createMethod,closeMethod });
        // Fields and methods become part of the class only when they are stored in these arrays,
        // before registerClass is called.
        classInformation.setFields (new FieldInformation[]  { filterFiled, paramsFiled, streamField});
        //
        // register class
        //
        objectClassService.registerClass(classInformation,
                                         null,
                                         new PHPUserFilterClass(runtimeServices,streamLibrary),
                                         new XAPIObjectCallbackType[] {},
                                         streamLibrary.getExtensionId());
    }
      
    //--------------------------------------------------------------------------
    // static createPHPUserFilterObject method to create a php_user_filter object
    //      runtimeServices represents the runtime services reference
    //      resource represents the underlying stream resource 
    //--------------------------------------------------------------------------
    public static XAPIObject createPHPUserFilterObject(RuntimeServices runtimeServices,Resource resource )
    {
        //
        // get class entry resource
        //
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        // The class is looked up by CLASS_NAME, so this relies on registerPHPUserFilterClass
        // having run already; the resource parameter is not used to build the object.
        XAPIClass phpUserFilterClass = objectClassService.getXAPIClass(CLASS_NAME);
        //
        // create the php_user_filter class object
        //
        // The new object carries the field defaults set at registration.
        return objectClassService.createObject(phpUserFilterClass);
    }

    //--------------------------------------------------------------------------
    // onInvokeMethod method to process stream methods
    //    - handles the onCreate,filter,and onClose "callbacks"
    //--------------------------------------------------------------------------
    public void onInvokeMethod (XAPIObject objectInstance,
                                String methodName,
                                RuntimeContext runtimeContext)
    {
        // Dispatch is by exact, case-sensitive comparison with "filter"; any other name falls to
        // the else branch.
        if(FILTER_METHOD_NAME.equals(methodName))
        {
           // The default filter needs exactly four arguments; any other count reports a wrong
           // parameter count and returns null instead of a status.
           if(runtimeContext.countArguments() != 4)
           {
               runtimeServices.wrongParameterCount();
               runtimeContext.setReturnValue(null);
           }else
           {
             // The default filter does no work and returns PSFS_PASS_ON as an integer, its ordinal
             // position in the StreamFilterStatus enum, so the result depends on the order of that
             // enum.
             runtimeContext.setReturnValue(StreamFilterStatus.PSFS_PASS_ON.ordinal());
           }
        }else
        {
            // onCreate, onClose and any other method name take this branch and must be called with
            // no arguments.
            if(runtimeContext.countArguments() != 0)
            {
               runtimeServices.wrongParameterCount();
               // Unlike the filter branch, a wrong argument count still returns true after the
               // error is reported, so callers get the same result either way.
               runtimeContext.setReturnValue(true);
            }else
            {
                // With no arguments, onCreate and onClose both report success by returning true.
                runtimeContext.setReturnValue(true);
            }
        }
    }
}
