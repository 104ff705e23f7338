/*
 * Implements the PHP ReflectionExtension class as a singleton class descriptor whose static
 * methods are bound to PHP methods through XAPI annotations. The constructor looks up a loaded
 * extension by name through the extension manager. It stores the manager's name for it in a
 * ReflectionData attached to the object and mirrors it into the public "name" property. The
 * instance methods read that stored name back through getReflectedExtension and query the
 * extension manager, configuration service or variable service to build PHP arrays or strings.
 * Results go back by setting the runtime stack's return value, and getExtensionAsString builds the
 * text report shared by __toString and the static export.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassImpl;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

/**
 * Descriptor for php Extension class
 * 
 * 
 */
@XAPIClass(name="ReflectionExtension")
@XAPIImplements({ "Reflector" })

public class ReflectionExtension extends InternalPHPClassDescriptor{
	
	// Plain class name; the NameString form below is what createReflectionExtensionInstance uses
	// to look the registered class up.
	static final String PHP_CLASS_NAME = "ReflectionExtension";
	static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	// Shared by the property descriptor and by the constructor's assignment, so both refer to the
	// same property.
	static final String NAME_PROPERTY = "name";
	static final String DOUBLE_COLON = "::";
	
	// Public "name" property that starts as an empty string; the constructor overwrites it with
	// the reflected extension's name.
	@XAPIProperty
	public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, NAME_PROPERTY , PHPString.create(""));
	
	// Created eagerly when the class loads; with the private constructor this is the only
	// descriptor instance.
	private static InternalPHPClassDescriptor instance = new ReflectionExtension();
	
	/**
	 * Singleton. Can not create ReflectionExtension via new. Also prevents subclassing.
	 */
	private ReflectionExtension(){
	}
	
	// Returns the single descriptor created above.
	public static InternalPHPClassDescriptor getInstance(){
		return instance;
	}
	
	// Every object of this class gets the shared reflection object handlers as soon as it is
	// instantiated.
	@Override
	public void onInstantiation(RuntimeInterpreter runtime,
			PHPValue instantiatedObject, Object userData) {
		PHPObject runtimeObject = instantiatedObject.castToObject();
		runtimeObject.setObjectHandlers(ReflectionObjectHandlers
				.getHandlers());
	}

	
	@XAPIMethod(name = "__construct",visibility=XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = ("name"), MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public static void constructor(RuntimeContextStack runtime, int argsPassed) {
		
		// Passed as both minimum and maximum, so exactly one argument is accepted.
		final int EXPECTED_NUM_ARGS = 1;
	    // Check to see if the correct number of arguments were passed
	    if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
	      return;
	    }
	    
		// Get the first argument
	    PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "s", false);
	    if (arguments == null) {
		      return;
		}
	    RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue nameArgument = arguments[0];
		// Normalises the value to a PHP string before its Java string is used for the lookups
		// below.
		nameArgument = nameArgument.toPHPString();
		
		//Check to see if the extension exists
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		// An unknown name raises a ReflectionException whose message reads, for example,
		// "Extension foo does not exist".
		if ( !extensionManager.isExtensionLoaded(nameArgument.getJavaString())) {
			ExceptionFacade.throwException(interpreter,
					ReflectionException.PHP_CLASS_NAMESTRING, "Extension "
							+ nameArgument.getJavaString()
							+ " does not exist", 0);
		}
		
		// Resolves the id and then the name for that id, so the stored name is the manager's own
		// record rather than the caller's text; later methods compare against manager-side names
		// with this value.
		int extId = extensionManager.getExtensionId(nameArgument.getJavaString());
		String extName = extensionManager.getExtensionName(extId);
		
		//Create the reflection data
		ReflectionData reflectionData = new ReflectionData();
		// This custom data is what getReflectedExtension reads back in every other instance
		// method.
		reflectionData.setReflectedExtension(PHPString.create(extName));
		PHPValue thisObject = runtime.getThisObject();
		ObjectFacade.setCustomData(thisObject, reflectionData);
		// The property gets the same string, but getName returns the custom data, not this
		// property.
		ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(NAME_PROPERTY), PHPString.create(extName));
		
	}
		
	
	// Create a ReflectionExtension
		
	public static PHPValue createReflectionExtensionInstance(RuntimeContextStack runtime, String extensionName){

		// Builds a ReflectionExtension from PHP code paths other than "new": the registered class
		// creates the object and its constructor runs with the name. Unknown names therefore go
		// through the same existence check.
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		PHPClass reflectionExtensionClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);

		PHPValue reflectionExtension = PHPObject.createObject(reflectionExtensionClass);

		// Call constructor to initialize properties

		reflectionExtensionClass.invokeConstructor(interpreter,
				reflectionExtension,
				new PHPValue[] { PHPString.create(extensionName) });

		return reflectionExtension;
	}
	
	/**
	 * Reflection classes cannot be cloned  so call this method to let them know
	 * 
	 * @param runtime
	 *            {@link RuntimeContextStack} the runtime stack
	 * @param argsPassed
	 *            int the number of arguments passed in
	 */
	@XAPIMethod(name = "__clone", visibility = XAPIVisibility.Private)
	@XAPIFinal
	public static void clone(RuntimeContextStack runtime, int argsPassed) {
		// Cloning always raises a fatal E_ERROR using the message key Object.Uncloneable with the
		// class name as its insert.
		PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
		Object[] inserts = { phpClass.getName() };
		runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR,
				null, "Object.Uncloneable", inserts);
	}
	
	@XAPIMethod(name = "getName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getName(RuntimeContextStack runtime, int argsPassed) {
		// Any argument triggers the wrong-parameter-count handling and no return value is set.
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		runtime.setStackReturnValue(reflectedExtension);
	}

	// Casts the object's custom data to ReflectionData; this relies on the constructor having
	// attached it.
	private static PHPValue getReflectedExtension(RuntimeContextStack runtime) {
		PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(thisObject);
		return reflectionData.getReflectedExtension();
	}

	@XAPIMethod(name = "getFunctions", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getFunctions(RuntimeContextStack runtime, int argsPassed) {
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		// The manager returns functions from every extension, so the loop below filters them by
		// the reflected name.
		FunctionInformation[] functionInformation = extensionManager.getFunctions();

		PHPValue reflectedExtension = getReflectedExtension(runtime);
		
		PHPValue functionArray = PHPArray.createArray();

		// A function matches either through its primary extension name, keyed by its own name, or
		// through one of its extension aliases, keyed by the matching function alias.
		for(FunctionInformation function : functionInformation){
			ExtensionInformation extensionInformation = (ExtensionInformation)function.getExtensionInformation();
			String extensionName = extensionInformation.getExtensionName();
			String compareName = reflectedExtension.getJavaString();
			if(extensionName.equals(compareName)){
				PHPValue reflectedFunction = ReflectionFunction.createReflectionMethodInstance(runtime, function.getFunctionName());
				// newReference wraps the fresh object, which must not already be a reference.
				assert !reflectedFunction.isRef();
				PHPReference ref = reflectedFunction.newReference();
				// The array entry takes a reference count of its own before the reference is
				// stored.
				ref.incReferences();
				// Keys are function names, so an entry with an equal key replaces the earlier one.
				ArrayFacade.assignReference(functionArray,PHPString.create(function.getFunctionName()), ref);
			}else{
				// Extension aliases and function aliases are read as parallel arrays. For example,
				// with extension aliases ["a","b"] and function aliases ["f1","f2"], reflecting
				// "b" matches at count 1 and adds "f2".
				int count = 0;
				for(String extension : function.getExtensionAliases()){
					if(extension.equals(compareName)){
						String functionAliases[] = function.getFunctionAliases();
						PHPValue reflectedFunction = ReflectionFunction.createReflectionMethodInstance(runtime, functionAliases[count]);
						assert !reflectedFunction.isRef();
						PHPReference ref = reflectedFunction.newReference();
						ref.incReferences();
						ArrayFacade.assignReference(functionArray,PHPString.create(functionAliases[count]), ref);
					}
					// Incremented whether or not the alias matched, keeping the index aligned with
					// the function alias array.
					count++;
				}
			}
		}
				
		runtime.setStackReturnValue(functionArray);
	}
	
	@XAPIMethod(name = "getVersion", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getVersion(RuntimeContextStack runtime, int argsPassed) {
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		// Looks up the extension's information by the stored name and returns its version string.
		ExtensionInformation extensionInformation = extensionManager.getExtensionInformation(reflectedExtension.getJavaString());
				
		runtime.setStackReturnValue(PHPString.create(extensionInformation.getExtensionVersion()));
	}

	@XAPIMethod(name="getClasses",visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getClasses(RuntimeContextStack runtime, int argsPassed) {
		
		// The reflected name is read before the argument count is checked.
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		PHPValue classesArray = PHPArray.createArray();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension.getJavaString());
		// Walks every XAPI class and keeps those whose runtime class belongs to an extension with
		// the reflected id.
		for(com.ibm.phpj.reflection.XAPIClass oneClass : extensionManager.getXAPIClasses()){
			
			XAPIClassImpl xapiClass = (XAPIClassImpl)oneClass;
			
			// Classes with no owning extension are skipped before their id is compared.
			if(xapiClass.getRuntimeClass().getExtension(interpreter) != null) {
			
				if(reflectedExtensionId == xapiClass.getRuntimeClass().getExtension(interpreter).getExtensionId()){
					PHPValue reflectedClass = ReflectionClass.createReflectionClassInstance(runtime, xapiClass.getName());
					assert !reflectedClass.isRef();
					PHPReference ref = reflectedClass.newReference();
					ref.incReferences();
					// Each entry maps the class name to a reference to a new ReflectionClass
					// object.
					ArrayFacade.assignReference(classesArray, PHPString.create(xapiClass.getName()), ref);
				}
			}
			
		}
	
		runtime.setStackReturnValue(classesArray);
		
	}
	
	@XAPIMethod(name="getClassNames",visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getClassNames(RuntimeContextStack runtime, int argsPassed) {
		
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		PHPValue classesArray = PHPArray.createArray();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension.getJavaString());
		extensionManager.getXAPIClasses();
		// Same filter as getClasses, but the result is a list of plain class names rather than
		// ReflectionClass objects.
		for(com.ibm.phpj.reflection.XAPIClass oneClass : extensionManager.getXAPIClasses()){
			
			XAPIClassImpl xapiClass = (XAPIClassImpl)oneClass;
			
			if(xapiClass.getRuntimeClass().getExtension(interpreter) != null) {
			
				if(reflectedExtensionId == xapiClass.getRuntimeClass().getExtension(interpreter).getExtensionId()){
					
					// putAtTail appends, so the names get successive integer keys in iteration
					// order.
					ArrayFacade.putAtTail(classesArray, PHPString.create(xapiClass.getName()), true);
				}
			}
			
		}
	
		runtime.setStackReturnValue(classesArray);
		
	}
	
	@XAPIMethod(name = "getINIEntries", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getINIEntries(RuntimeContextStack runtime, int argsPassed) {
		
		//Create empty array, plus get the reflected extension
		PHPValue iniArray = PHPArray.createArray();
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());

		//Get the reflected extension's Id
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension.getJavaString());	

		ConfigurationService configurationService = runtime
		.getRuntimeServices().getConfigurationService();

		// Only settings in the configuration service's default section are reported.
		String sectionName = configurationService.getDefaultSectionName();

		Map<String, ConfigurationProperty> properties = configurationService
		.getPropertiesForExtension(sectionName, reflectedExtensionId);

		for (Map.Entry<String, ConfigurationProperty> entry : properties
		.entrySet()) {
			
			// Keys are setting names and values are the current setting values as strings.
			ArrayFacade.assignValue(iniArray, PHPString.create(entry.getKey()),
					PHPString.create(entry.getValue().getPropertyValue()));
		}
		
		runtime.setStackReturnValue(iniArray);
		
	}
	
	@XAPIMethod(name = "getDependencies", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getDependencies(RuntimeContextStack runtime, int argsPassed) {
		
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		
		PHPValue depArray = PHPArray.createArray();
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		ExtensionInformation extensionInformation = extensionManager.getExtensionInformation(reflectedExtension.getJavaString());
		
		// Each dependency entry is copied as a string-to-string pair into the result array.
		Map<String, String> dependencies = extensionInformation.getDependencies();
		
		for(java.util.Map.Entry<String, String> entry : dependencies.entrySet()){
			
			ArrayFacade.assignValue(depArray, PHPString.create(entry.getKey()), PHPString.create(entry.getValue()));
			
		}
		
		runtime.setStackReturnValue(depArray);
		
	}
	
	@XAPIMethod(name = "getConstants", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getConstants(RuntimeContextStack runtime, int argsPassed) {
		
		PHPValue constantArray = PHPArray.createArray();
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension.getJavaString());
		
		VariableService variableService = runtime.getRuntimeServices().getVariableService();
		
		// Constants are found by the id of the extension that registered them.
		Set<XAPIString> constants = variableService.getNamesByExtensionX(VariableScope.Constant, reflectedExtensionId);
		
		for(XAPIString constant : constants){
			
			XAPIValue constantValue = variableService.getValue(VariableScope.Constant, constant, false);
			
			// Integer and double constants keep their numeric type in the result; every other
			// value type is converted to a string.
			if(constantValue.getValueType() == XAPIValueType.Integer){
				ArrayFacade.assignValue(constantArray, PHPString.create(constant.getBinaryString()), PHPInteger.createInt(constantValue.convertToInteger()));
			}else if(constantValue.getValueType() == XAPIValueType.Double){
				ArrayFacade.assignValue(constantArray, PHPString.create(constant.getBinaryString()), PHPDouble.createDouble(constantValue.convertToDouble()));
			}else{
				ArrayFacade.assignValue(constantArray, PHPString.create(constant.getBinaryString()), PHPString.create(constantValue.convertToString().getString()));
			}
		}
		
		runtime.setStackReturnValue(constantArray);
		
	}
	
	@XAPIMethod(name = "info", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void info(RuntimeContextStack runtime, int argsPassed) {
		// Asks the extension instance for its own information text and returns the extension name,
		// a newline and that text.
		RuntimeServices runtimeServices = runtime.getRuntimeServices();
		PHPValue reflectedExtension = getReflectedExtension(runtime);
		ExtensionManager extensionManager = runtime.getRuntimeServices().getExtensionManager();
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension.getJavaString());
		ExtensionInformation extensionInformation = extensionManager.getExtensionInformationById(reflectedExtensionId);
		Extension extension = extensionManager.getExtensionInstance(extensionInformation.getExtensionId());
		StringBuffer extInfo = null;
		// An extension without an instance, or one that returns no text, leads to a null return
		// value.
		if(extension != null) {
			extInfo = extension.extensionInformation(runtimeServices);
		}
		
		if(extInfo != null) {
			runtime.setStackReturnValue(PHPString.create(reflectedExtension.getJavaString()+"\n" + extInfo.toString()));
		} else {
			runtime.setStackReturnValue(null);
		}
	}
	
	// Builds the multi-line report: a header line, then INI, Constants, Functions and Classes
	// sections that each appear only when non-empty, then a closing brace. For example, id 3, name
	// foo and version 1.0 produce "Extension [ <persistent> extension #3 foo version 1.0 ] {".
	static String getExtensionAsString(RuntimeContextStack runtime, String reflectedExtension){
		StringBuilder output = new StringBuilder();
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		int reflectedExtensionId = extensionManager.getExtensionId(reflectedExtension);
		// A null version is printed as "<no version>" in the header.
		String version = extensionManager.getExtensionInformation(reflectedExtension).getExtensionVersion();
		
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		output.append(String.format("Extension [ <persistent> extension #%d %s version ", reflectedExtensionId, reflectedExtension));
		if(version != null){
			output.append(version);
		}else{
			output.append("<no version>");
		}
		output.append(" ] {\n");
		
		ConfigurationService configurationService = runtime
		.getRuntimeServices().getConfigurationService();

		String sectionName = configurationService.getDefaultSectionName();

		Map<String, ConfigurationProperty> properties = configurationService
		.getPropertiesForExtension(sectionName, reflectedExtensionId);
		
		// The INI block is omitted entirely when the extension has no settings in the default
		// section.
		if (!properties.isEmpty()){
		
			output.append("\n  - INI {\n");
			
			for (Map.Entry<String, ConfigurationProperty> entry : properties
					.entrySet()) {
				
				ConfigurationAccess configurationAccess = entry.getValue().getPropertyAccess();
				configurationAccess.toString();
				// Each entry prints the setting name with its access mode, then its current value
				// on its own line, and closes its brace.
				output.append(String.format("    Entry [ %s <%s> ]\n", entry.getKey(), configurationAccess.toString()));
				
				output.append(String.format("      Current = '%s'\n    }\n", entry.getValue().getPropertyValue()));
			}		
		
		output.append("  }\n");
		
		}
		
		VariableService variableService = runtime.getRuntimeServices().getVariableService();
		
		Set<XAPIString> constants = variableService.getNamesByExtensionX(VariableScope.Constant, reflectedExtensionId);
		
		if(constants.size() >0){
			// The header carries the constant count, so the section is only opened when there is
			// at least one.
			output.append(String.format("\n  - Constants [%d] {\n", constants.size()));
		
		for(XAPIString constant : constants){
			
			XAPIValue constantValue = variableService.getValue(VariableScope.Constant, constant, false);
			
			if(constantValue.getValueType() == XAPIValueType.Integer){
				output.append(String.format("    Constant [ integer %s ] { %d }\n", constant.getString(), constantValue.getLong()));
			}else if(constantValue.getValueType() == XAPIValueType.Double){
				// %f prints six decimals, so 1.5 appears as 1.500000.
				output.append(String.format("    Constant [ double %s ] { %f }\n", constant.getString(), constantValue.getDouble()));
			}else{
				XAPIString constantValueString = constantValue.getString();
				output.append(String.format("    Constant [ string %s ] { %s }\n", constant.getString(), constantValueString.getString()));
			}
		}
		output.append("  }\n");
		}
		
		FunctionInformation[] functionInformation = extensionManager.getFunctions();
		// The Functions header is written lazily at the first match, and its closing brace only if
		// the header was written.
		boolean firstpass = true;

		for(FunctionInformation function : functionInformation){
			ExtensionInformation extensionInformation = (ExtensionInformation)function.getExtensionInformation();
			String extensionName = extensionInformation.getExtensionName();
			String compareName = reflectedExtension;
			// Only functions whose primary extension name matches are listed here; alias matches,
			// which getFunctions includes, are not.
			if(extensionName.equals(compareName)){
				
				if(firstpass){
					output.append("\n  - Functions {\n");
					firstpass = false;
				}
				
				NameString functionName = new NameString(function.getFunctionName()); 
				// The function is resolved in the interpreter's table to tell internal functions
				// from user functions in the printed tag.
				Invocable reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
				if(reflectedFunction.isInternalFunction()){
					output.append(String.format("    Function [ <internal:%s> function %s ] {\n", extensionName, functionName.toString()));
				}else{
					output.append(String.format("    Function [ <user:%s> function %s ] {\n", extensionName, functionName.toString()));
				}
				
				Parameter[] argInfo = reflectedFunction.getReflectionParameterInfo();
				
				if(argInfo.length>0){
					output.append("\n      - Parameters [" + argInfo.length + "] {\n");
					
					for (int paramIndex = 0; paramIndex < argInfo.length; paramIndex++) {
						
						// A ReflectionParameter object is built for each parameter so its string
						// formatting can be reused with an eight-space indent.
						PHPValue reflectionParameter = ReflectionParameter.createReflectionParameterInstance(runtime, argInfo[paramIndex], reflectedFunction, paramIndex);
						ReflectionData reflectionParameterData = (ReflectionData)ObjectFacade.getCustomData(reflectionParameter);
						
						output.append(ReflectionParameter.getParameterAsString(interpreter, reflectionParameterData.getReflectedParameter(), "        ") +"\n");
					
					}
					
					// Closes the parameter block and then the function block; functions without
					// parameters close with a single brace.
					output.append("      }\n    }\n");
					
				}else{
					output.append("    }\n");
				}
					
			}
			
		}
		
		if(!firstpass){
			output.append("  }\n");
		}
		
		// Matching classes are counted in a separate pass because the Classes header shows the
		// count before any class is printed.
		int classesInExt = 0;
		
		for(com.ibm.phpj.reflection.XAPIClass oneClass : extensionManager.getXAPIClasses()){
			
			XAPIClassImpl xapiClass = (XAPIClassImpl)oneClass;
			
			if(xapiClass.getRuntimeClass().getExtension(interpreter) != null) {
			
				if(reflectedExtensionId == xapiClass.getRuntimeClass().getExtension(interpreter).getExtensionId()){
					classesInExt++;
				}
			}
			
		}
		
		// The flag is reused for the Classes section header and closing brace.
		firstpass=true;
		
		for(com.ibm.phpj.reflection.XAPIClass oneClass : extensionManager.getXAPIClasses()){
			
			XAPIClassImpl xapiClass = (XAPIClassImpl)oneClass;
			
			if(xapiClass.getRuntimeClass().getExtension(interpreter) != null) {
			
				if(reflectedExtensionId == xapiClass.getRuntimeClass().getExtension(interpreter).getExtensionId()){
					
					if(firstpass){
						output.append(String.format("\n  - Classes [%d] {", classesInExt));
						firstpass = false;
					}
					
					// A ReflectionClass object is created only to obtain the PHPClass held in its
					// custom data, which is then formatted with a four-space indent.
					PHPValue reflectedClassInstance = ReflectionClass.createReflectionClassInstance(runtime, xapiClass.getName());
					CustomClassData customClassData = reflectedClassInstance.castToObject().getCustomData();
					ReflectionData reflectionData = (ReflectionData) customClassData;
					PHPClass phpClass = reflectionData.getReflectedClass();
					
					String classString = ReflectionClass.getClassAsString(interpreter, phpClass, null, "    ");
					output.append("\n" + classString);
				
				}
			}
			
		}
		
		if(!firstpass){
			output.append("  }\n");
		}
		
		output.append("}\n");
		return output.toString();
	}
	
	@XAPIMethod(name = "__toString", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void __toString(RuntimeContextStack runtime, int argsPassed) {
		
		// Uses the same report as export, built for this object's stored extension name.
		runtime.setStackReturnValue(PHPString.create(getExtensionAsString(runtime, getReflectedExtension(runtime).getJavaString())));
	}
	
	// Static form that takes an extension name and an optional boolean choosing between printing
	// the report and returning it.
	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name",
			"return" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIStatic
	public static void export(RuntimeContextStack runtime, int argsPassed) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();
		
		// get our param(s)
		String specifier = "s";
		// With a second argument the "sb" specifier also parses it as a boolean.
		if (argsPassed > 1) {
			specifier = "sb";
		}

		PHPValue[] arguments = runtime.parseStackArguments(
				runtime.countStackArguments(), specifier, false);
		if (arguments == null) {
			return;
		}

		PHPValue nameArgument = arguments[0];
		nameArgument = nameArgument.toPHPString();

		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) (runtime
				.getRuntimeServices().getExtensionManager());
		
		// The same existence check and ReflectionException message as the constructor.
		if ( !extensionManager.isExtensionLoaded(nameArgument.getJavaString())) {
			ExceptionFacade.throwException(interpreter,
					ReflectionException.PHP_CLASS_NAMESTRING, "Extension "
							+ nameArgument.getJavaString()
							+ " does not exist", 0);
		}
		
		// With one argument the report is printed; with two, true returns it as a string and false
		// prints it.
		if (argsPassed == 1) {
			printStream.println(getExtensionAsString(runtime, nameArgument.getJavaString()));
		} else {

			if (arguments[1].getBoolean()) {
				runtime.setStackReturnValue(PHPString.create(getExtensionAsString(runtime, nameArgument.getJavaString())));
			} else {
				printStream.println(getExtensionAsString(runtime, nameArgument.getJavaString()));
			}
		}
		
	}
	
}
