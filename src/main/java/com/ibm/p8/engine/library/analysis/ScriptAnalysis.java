/*
 * Defines the PHP class ScriptAnalysis. Its constructor takes a script file name, reads the file
 * through the PHP function file_get_contents, and fills public object properties with lists of the
 * functions, classes and methods the script declares and invokes. The constructor stores the name,
 * fetches and decodes the bytes, then hands the text to analyseScript. analyseScript asks the
 * runtime manager for a ScriptAnalysisData and passes each of its lists to updateProperty.
 * updateProperty turns a Java string list into a PHP array and assigns it to the object being
 * constructed. One class descriptor instance is kept statically and registered by the extension.
 */
package com.ibm.p8.engine.library.analysis;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.ScriptAnalysisData;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.sapi.impl.RuntimeManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.ArrayList;

/*
 * Exposes methods for obtaining a summary of a PHP script.
 */

@XAPIClass(name = "ScriptAnalysis")
public final class ScriptAnalysis extends InternalPHPClassDescriptor {

    /**
     * Name of the ScriptAnalysis class
     */
    public static final String PHP_CLASS_NAME = "ScriptAnalysis";

    /**
     * NameString for PHP_CLASS_NAME
     */
    public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

    /*
     * Result constants
     */
    private static final String FILENAME = "filename";

    /**
     * These keys name the PHP properties declared below, and the same strings are encoded with
     * getCommonEncode whenever a property is assigned.
     */
    private static final String FUNCTION_DECLARATIONS = "declared_functions";

    private static final String CLASS_DECLARATIONS = "declared_classes";

    private static final String METHOD_DECLARATIONS = "declared_methods";

    private static final String INVOKED_FUNCTIONS = "invoked_functions";

    private static final String INVOKED_METHODS = "invoked_methods";

    private static final String INVOKED_COMPLEX_FUNCTIONS = "invoked_complex_functions";

    private static final String INVOKED_COMPLEX_METHODS = "invoked_complex_methods";

    private static final String INVOKED_CLASS_STATIC_METHODS = "invoked_class_static_methods";

    private static final String INVOKED_COMPLEX_CLASS_STATIC_METHODS = "invoked_complex_class_static_methods";

    /*
     * Public properties exposed.
     */
    @XAPIProperty
    public static PHPPropertyDescriptor filename = new PHPPropertyDescriptor(Visibility.PUBLIC, false, FILENAME,
            PHPValue.createString(""));

    /**
     * Each array property starts as an empty array and is replaced only once analysis data is
     * obtained, so if reading or analysis fails the object keeps these defaults.
     */
    @XAPIProperty
    public static PHPPropertyDescriptor functionDeclarations = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            FUNCTION_DECLARATIONS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor classDeclarations = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            CLASS_DECLARATIONS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor methodDeclarations = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            METHOD_DECLARATIONS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedfunctions = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_FUNCTIONS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedMethods = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_METHODS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedClassStaticMethods = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_CLASS_STATIC_METHODS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedComplexFunctions = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_COMPLEX_FUNCTIONS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedComplexMethods = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_COMPLEX_METHODS, PHPValue.createArray());

    @XAPIProperty
    public static PHPPropertyDescriptor invokedComplexClassStaticMethods = new PHPPropertyDescriptor(Visibility.PUBLIC, false,
            INVOKED_COMPLEX_CLASS_STATIC_METHODS, PHPValue.createArray());

    /**
     * Created eagerly when the class loads and handed out unchanged by getInstance.
     */
    private static InternalPHPClassDescriptor instance = new ScriptAnalysis();

    /*
     * Private constructor enforces class-singleton behaviour.
     */
    private ScriptAnalysis() { }

    /**
     * ScriptAnalysisLibrary uses this to build and register the XAPI class when the extension
     * initialises.
     */
    public static InternalPHPClassDescriptor getInstance() {
        return instance;
    }

    /**
     * Runs as the PHP __construct, and every early return leaves the properties not yet assigned
     * at their defaults.
     */
    @XAPIMethod(name = "__construct")
    public static void constructor(RuntimeContextStack runtime, int argsPassed) {
        // This value is used as both the minimum and the maximum, so exactly one argument is
        // accepted, and a failed count check returns before anything is assigned.
        int EXPECTED_NUM_ARGS = 1;
        if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
            return;
        }

        // The s format asks for one string argument, and a null result means parsing failed, so
        // the object is left untouched.
        PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "s", false);

        if (arguments == null) {
            return;
        } else {
            PHPValue filenameArgument = arguments[0];
            // The filename property is set before the file is read, so it holds the argument even
            // when reading or analysis fails later.
            ObjectFacade.assignPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), runtime.getInterpreter().getCommonEncode(FILENAME), filenameArgument);

            // Get file contents. Take advantage of the file_get_contents code to perform this in the
            // sapis available rather than writing an alternate solution.
            InvocationService invocation = runtime.getInterpreter().getRuntimeManager().getRuntimeServices()
                    .getInvocationService();

            Object[] argumentsObjects = new Object[1];
            // file_get_contents receives the plain Java string of the name, passed by value in a
            // fresh runtime context.
            argumentsObjects[0] = arguments[0].getJavaString();

            RuntimeContext fileContext = invocation.createRuntimeContext(argumentsObjects, new XAPIPassSemantics[] {
                XAPIPassSemantics.ByValue
            });

            invocation.invokeFunction("file_get_contents", fileContext);
            // The result is read back from the same context the call was made with.
            Object returnObject = fileContext.getReturnValue();

            if (returnObject == null) {
                return;
            }

            // file_get_contents returns false on failure
            if (returnObject instanceof Boolean) {
                // A false result, like the null case above, ends construction with only filename
                // set.
                if (((Boolean) returnObject).booleanValue() == false) {
                    return;
                }
            }

            // Any return type other than XAPIString is ignored; its raw bytes are decoded into a
            // String by the environment service before analysis.
            if (returnObject instanceof XAPIString) {
                byte[] scriptBytes = ((XAPIString) returnObject).getBinaryString();

                if (null != scriptBytes) {
                    String scriptContents = runtime.getInterpreter().getRuntimeManager().getRuntimeServices()
                            .getEnvironmentService().decodeScriptBytes(scriptBytes);
                    analyseScript(runtime, scriptContents);
                }
            }
        }
    }

    private static void analyseScript(RuntimeContextStack runtime, String scriptContents) {
        ScriptAnalysisData data = null;

        // Only RuntimeManagerImpl offers evaluateScriptForAnalysis, so with any other runtime
        // manager the data stays null and no array property changes.
        RuntimeManager runtimeManager = runtime.getInterpreter().getRuntimeManager().getRuntimeServices().getRuntimeManager();
        if (runtimeManager instanceof RuntimeManagerImpl) {
            // safe to cast
            data = ((RuntimeManagerImpl) runtimeManager).evaluateScriptForAnalysis(scriptContents);
        }

        if (data == null) {
            return;
        }

        // All of the APIs are the same, so just have a helper function used for all array transformations
        updateProperty(runtime, data.getDeclaredFunctions(), FUNCTION_DECLARATIONS);
        updateProperty(runtime, data.getDeclaredClasses(), CLASS_DECLARATIONS);
        updateProperty(runtime, data.getDeclaredMethods(), METHOD_DECLARATIONS);
        updateProperty(runtime, data.getInvokedClassStaticMethods(), INVOKED_CLASS_STATIC_METHODS);
        updateProperty(runtime, data.getInvokedComplexClassStaticMethods(), INVOKED_COMPLEX_CLASS_STATIC_METHODS);
        updateProperty(runtime, data.getInvokedComplexFunctions(), INVOKED_COMPLEX_FUNCTIONS);
        updateProperty(runtime, data.getInvokedFunctions(), INVOKED_FUNCTIONS);
        updateProperty(runtime, data.getInvokedMethods(), INVOKED_METHODS);
    }

    /**
     * Builds a new PHP array by appending the strings in list order, so a list of foo then bar
     * gives an array with foo first and bar second; an empty list yields an empty array that still
     * replaces the previous value.
     */
    private static void updateProperty(RuntimeContextStack runtime, ArrayList<String> list, String propertyName) {
        PHPValue property = PHPValue.createArray();
        PHPArray arrayProperty = property.getArray();
        for (String value : list) {
            arrayProperty.putAtTail(PHPValue.createString(value), false);
        }

        // Assigns to the object under construction, replacing whatever value the property held
        // rather than merging into it.
        ObjectFacade.assignPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), runtime.getInterpreter().getCommonEncode(propertyName), property);
    }
}
