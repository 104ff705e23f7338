package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.ast.Astunticked_class_declaration_statement;
import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.VarMapPHPArray;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.IterableIdentityHashMap;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The PHPClass represents a class in the PHP language.
 * It is not used to represent an instance of a class; for that see PHPObject.
 */
public class PHPClass implements ReflectionDeclarationInfo {
	
	/**
	 * Logger instance as a static private member
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
	
	private ObjectHandlers objectHandlers;
	
	/**
	 * The type of this class.
	 */
	public enum PHPClassType {
		CONCRETE,
		ABSTRACT,
		INTERFACE
	}
	
	private Map<ByteString, BitSet> magicMethodGuards = new HashMap<ByteString, BitSet>();
	
	public enum ClassGuardType {
		GETSTATIC,
		SETSTATIC,
		UNSETSTATIC,
		ISSETSTATIC;
		public static final int TOTAL_GUARDS = 4;
	}
	
	private PHPClassType type = PHPClassType.CONCRETE;

	/**
	 * Where a class was defined.
	 */
	enum PHPClassDefinitionSpace {
		USER,
		INTERNAL
	}

	public static final String THIS_VARNAME = "this";
	
	public static final NameString SELF   = new NameString("self");
	public static final NameString PARENT   = new NameString("parent");
	
	/** The name of this class */
	private NameString name;
	
	/** Whether this class may be extended if it is concrete **/
	private boolean isFinal = false;
	
	/** The class's static property descriptors */
	private PHPPropertyDescriptorMap staticPropertyDescriptors;
	
	/**
	 * Keeps track of any static property values of this class
	 */
	private PHPArray staticProperties;
	
	/** The class's object property descriptors */
	private PHPPropertyDescriptorMap instancePropertyDescriptors;
	
	/** The class's constant descriptors */
	private PHPConstantMap constantDescriptors;
	
	/** The class's method descriptors */
	private PHPMethodMap methods;
	
	/** The class's constructor */
	private PHPMethod constructor;
	
	/** The class's magic methods */
	private Map<MagicMethodInfo, PHPMethod> magicMethods;
	
	/** The name of the super class specified in the class definition, or null */
	private NameString superClassName;
	
	/** The super class of this class, or null (if superClassName is null) */
	private PHPClass superClass;
	
	/** The interfaces implemented by this class, keyed by lower-case name */
	private IterableIdentityHashMap<String, PHPClass> interfaces;
	
	/** The interface names specified in the class definition for this class */
	private ArrayList<NameString> preliminaryInterfaceList;
	
	/**
	 * Indicates where the class was defined: user space or internal.
	 */
	private PHPClassDefinitionSpace definitionSpace;
	
	public IterableIdentityHashMap<String, PHPClass> getInterfaces() {
		return interfaces;
	}
	
	// The following apply only to user space class (i.e., ast-defined)
	private String fileName = null;
	private int startLineNumber = 0;
	private int endLineNumber = 0;
	
	/** The doc-comment associated with this class, or boolean false if unknown */
	private PHPValue docComment = PHPBoolean.FALSE;
		
	/**
	 * Whether this class has been resolved.
	 */
	private boolean isResolved = false;
	
	/**
	 * The event handler associated with the PHPClass
	 */
	private PHPClassEventHandler eventHandler;
	
	/**
	 * Whether the delayed initialisation of the class in this thread has been done
	 */
	private boolean requiresDelayedInitialisation = true;
	
	/**
	 * Whether the delayed initialisation of the class is currently running
	 */
	private boolean delayedInitialisationInProgress;
	
	/**
	 * The unique id of the extension in the ExtensionManager this class is part of,
	 * if any (id == 0 => no extension)
	 */
	private int extensionId = 0;
	
	private XAPIClass myXAPIClass;
	
	/**
	 * Space reserved for use by the XAPI layer */
	private Object xapicToken;	
	
	// Private Constructors

	/**
	 * Internal 'helper' constructor used by others.
	 */
	private PHPClass(NameString inName, PHPClassDefinitionSpace inDefinitionSpace) {
		definitionSpace = inDefinitionSpace;
		name = inName; 
		objectHandlers = StandardObjectHandlers.getHandlers();
		staticPropertyDescriptors = new PHPPropertyDescriptorMap(this);
		instancePropertyDescriptors = new PHPPropertyDescriptorMap(this);
		constantDescriptors = new PHPConstantMap(this);
		methods = new PHPMethodMap(this);
		magicMethods = new IdentityHashMap<MagicMethodInfo, PHPMethod>();
		interfaces = new IterableIdentityHashMap<String, PHPClass>();
		preliminaryInterfaceList = new ArrayList<NameString>();
	}

	/**
	 * To create static variables for user-defined functions.
	 */
	private final HashMap<Invocable, VarMapPHPArray> localStaticVariables = new HashMap<Invocable, VarMapPHPArray>();

	/**
	 * To save the initial static variable values for user-defined functions.
	 * When the class is copied, these values are cloned into a VarMapPHPArray
	 * per invocable, which is the working copy.
	 */
	private Map<Invocable, Map<ByteString,PHPValue>> InitialLocalStaticVariables =
			new HashMap<Invocable, Map<ByteString,PHPValue>>();

	
	/**
	 * Creates a new PHPClass.  
	 * @param name  
	 * @return the newly created PHPClass.
	 */
	public static PHPClass createUserspaceClass(NameString name, Astunticked_class_declaration_statement node) {
		// User classes start with the behaviourless event handler; setSuperClass may later replace
		// it.
		PHPClass newClass = new PHPClass(name, PHPClassDefinitionSpace.USER);
		newClass.setFileName(node.getFileName());
		newClass.setStartLineNumber(node.getLineNumber());
		
		/**
		 * This code assumes that the last child of the Astunticked_class_declaration_statement node
		 * is the node that represents the closing }, i.e., the end of the class.
		 */
		Ast lastChildNode = node.getChild(node.getNumChildren() - 1);
		newClass.setEndLineNumber(lastChildNode.getLineNumber());
		newClass.setEventHandler(BehaviourlessPHPClassEventHandler.getInstance());
		return newClass;
	}

	/**
	 * Creates a new PHPClass from a file name and line range.
	 * @param name the (proposed) name of the new class
	 * @return the newly created PHPClass.
	 */
	public static PHPClass createUserspaceClass(NameString name, String fileName, int startLine, int endLine) {
		PHPClass newClass = new PHPClass(name, PHPClassDefinitionSpace.USER);
		newClass.setFileName(fileName);
		newClass.setStartLineNumber(startLine);
		newClass.setEndLineNumber(endLine);
		newClass.setEventHandler(BehaviourlessPHPClassEventHandler.getInstance());
		return newClass;
	}
	
	/**
	 * Creates a new internal PHPClass.
	 * @param className the name of the class
	 * @return the newly created PHPClass.
	 */
	public static PHPClass createClass(NameString className) {
		return new PHPClass(className, PHPClassDefinitionSpace.INTERNAL);
	}
	
	/**
	 * Creates a new (internal) PHPClass from
	 * an existing Java class definition (annotated with XAPI and incl. members; but no user code)
	 * @param runtime
	 * @param classDescriptor
	 * @return the newly created PHPClass.
	 */
	public static PHPClass createInternalClass(RuntimeInterpreter runtime, PHPClassEventHandler classDescriptor) {
		// The descriptor's own runtime class must carry the XAPIClass annotation. Its annotated
		// public methods become PHP methods, and its annotated static fields become properties or
		// constants.
		Class<?> javaClass = classDescriptor.getClass();
		
		// ----------------- Check annotations, and construct all the classes members from the XAPI annotations ----------------
		com.ibm.phpj.xapi.annotations.XAPIClass classAnnotation = javaClass.getAnnotation(com.ibm.phpj.xapi.annotations.XAPIClass.class);
		if (classAnnotation == null){
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {LOGGER.log(SAPILevel.SEVERE, "2511");}
			throw new FatalError("Java class does not have XAPIClass annotation");
		}
		NameString newClassName = new NameString(classAnnotation.name());
		PHPClass newClass = new PHPClass(newClassName, PHPClassDefinitionSpace.INTERNAL);
		newClass.setEventHandler(classDescriptor);
		
		// Only one extendsClass value is allowed and it is optional (default == "")
		String superClassName = classAnnotation.extendsClass();
		// An empty extendsClass means no superclass.
		if (!superClassName.equals("")){
			newClass.setSuperClassName(new NameString(superClassName));
		}
		
		XAPIImplements implementsAnnotation = javaClass.getAnnotation(XAPIImplements.class);
		if (implementsAnnotation != null){
			String [] interfaceList = implementsAnnotation.value();
			for (String currentInterface : interfaceList){
				// Interfaces are recorded by name only and bound to classes in
				// populateInterfaceMap during resolve.
				newClass.addInterface(new NameString(currentInterface));
			}
		}
		
		// getMethods and getFields return public members, including inherited ones.
		Method [] methodsInJavaClass = javaClass.getMethods();
		for (Method currentMethod : methodsInJavaClass){
			if (currentMethod.isAnnotationPresent(XAPIMethod.class)){
				// Create new PHPMethod from this
				newClass.addMethod(runtime, new PHPMethod(runtime, currentMethod, newClass));
			}
		}
		Field [] fieldsInJavaClass = javaClass.getFields();
		for (int fieldIndex = 0; fieldIndex < fieldsInJavaClass.length; fieldIndex++ ){
			final Field currentField = fieldsInJavaClass[fieldIndex];
			currentField.setAccessible(true);
			// A field carrying both annotations becomes a property only.
			if (currentField.isAnnotationPresent(XAPIProperty.class)){
				// Create new PHPProperty from this
				try {
					// The field (annotated with XAPIProperty) is expected to be a PropertyDescriptor
					final PHPPropertyDescriptor newProp = new PHPPropertyDescriptor((PHPPropertyDescriptor) currentField.get(null)); //.get() takes a null argument because it's static
					newClass.addProperty(runtime, newProp);
				} catch (final IllegalArgumentException e) {
				    	if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				    		Object[] inserts = {currentField}; LOGGER.log(SAPILevel.SEVERE, "3078", inserts);
				    }
				    throw new FatalError("Annotated property was invalid: {0}");
				} catch (final IllegalAccessException e) {
				    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				    		Object[] inserts = {currentField}; LOGGER.log(SAPILevel.SEVERE, "3079", inserts);
				    }
				    throw new FatalError("Annotated property was not visible: {0}");
				}
			} else if (currentField.isAnnotationPresent(XAPIClassConstant.class)){
				// Create new ClassConstant from this
				try {
					// The field (annotated with XAPIClassConstant) is expected to be a PropertyDescriptor
					final PHPPropertyDescriptor newConstant = new PHPPropertyDescriptor((PHPPropertyDescriptor) currentField.get(null)); //.get() takes a null argument because it's static
					newClass.addConstant(runtime, newConstant);
				} catch (final IllegalArgumentException e) {
					if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			    		Object[] inserts = {currentField}; LOGGER.log(SAPILevel.SEVERE, "3124", inserts);
					}
					throw new FatalError("Annotated constant was invalid: {0}");
				} catch (final IllegalAccessException e) {
				    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			    		Object[] inserts = {currentField}; LOGGER.log(SAPILevel.SEVERE, "3125", inserts);
				    }
				    throw new FatalError("Annotated constant was not visible: {0}");
				}
			}
		}

		// ----------------- End check annotations, etc. ----------------
				
		return newClass;
	}
	
	
	/**
	 * Creates a new (internal) PHPClass from
	 * an existing Java interface definition (annotated with XAPI and incl. members; but no user code)
	 * @param runtime
	 * @param interfaceDescriptor the descriptor of the interface
	 * @return the newly created PHPClass.
	 */
	public static PHPClass createInternalInterface(RuntimeInterpreter runtime, 
											InternalPHPClassDescriptor interfaceDescriptor	) {
		Class<?> javaClass = interfaceDescriptor.getClass();
		
		// ----------------- Check annotations, and construct all the classes' members from the XAPI annotations ----------------
		XAPIInterface interfaceAnnotation = javaClass.getAnnotation(XAPIInterface.class);
		if (interfaceAnnotation == null){
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3077");
			}
			throw new FatalError("Java class does not have XAPIInterface annotation");
		}
		final NameString newInterfaceName = new NameString(interfaceAnnotation.name());
		PHPClass newClass = new PHPClass(newInterfaceName, PHPClassDefinitionSpace.INTERNAL);
		newClass.setEventHandler(interfaceDescriptor);
		
		//Interfaces only extend other interfaces.  They cannot implement them.
		newClass.setType(PHPClassType.INTERFACE);
		final String[] superInterfaceList = interfaceAnnotation.extendsInterfaces();
		for (String iface : superInterfaceList){
			// Empty names in extendsInterfaces are skipped.
			if (!iface.equals("")){
				newClass.addInterface(new NameString(iface));
			}
		}

		Method [] methodsInJavaClass = javaClass.getMethods();
		for (Method currentMethod : methodsInJavaClass){
			if (currentMethod.isAnnotationPresent(XAPIMethod.class)){
				final PHPMethod newMethod = new PHPMethod(runtime, currentMethod, newClass);
				newMethod.setAbstract();
				newClass.addMethod(runtime, newMethod);
			}
		}
		
		//Internal interfaces do not have properties or constants.
		
		return newClass;
	}

	
	public ObjectHandlers getObjectHandlers() {
		return objectHandlers;
	}

	public void setObjectHandlers(ObjectHandlers objectHandlers) {
		this.objectHandlers = objectHandlers;
	}

	/**
	 * True only while the magic method of that type is running for that property name on this
	 * class. A name never guarded has no entry.
	 */
	public boolean isGuarded(ClassGuardType guardType, ByteString propName) {
		BitSet activeGuardMask = magicMethodGuards.get(propName);
		if (activeGuardMask == null) {
			return false;
		}
		return activeGuardMask.get(guardType.ordinal());
	}
	
	/**
	 * Each property name has a BitSet with one bit per ClassGuardType ordinal, 0 to 3. Entries are
	 * created on first use and never removed.
	 */
	private void setGuard(ByteString propName, ClassGuardType guardType, boolean isActive) {
		if (magicMethodGuards.containsKey(propName) == false) {
			magicMethodGuards.put(propName, new BitSet(ClassGuardType.TOTAL_GUARDS));
		}
		BitSet activeGuardMask = magicMethodGuards.get(propName);
		activeGuardMask.set(guardType.ordinal(), isActive);
	}
	
	public PHPValue invokeStaticGetter(RuntimeInterpreter runtime, ByteString propName) {
		assert hasMagicMethod(MagicMethodInfo.GETSTATIC);
		PHPMethod getter = getMagicMethod(MagicMethodInfo.GETSTATIC);
		// The name is adapted to the pass semantics of the magic method's first parameter. It is
		// invoked statically, with no instance.
		PHPValue arg = ArgumentSemantics.passSemanticsWarn(
				PHPString.create(propName),
				getter.getMethodBody().getParameterPassSemantics(0)
			);
		// Set before the call and cleared in finally, so an exception from the getter does not
		// leave the guard on. The bit is not a counter: a nested call for the same name and type
		// clears it when it returns.
		setGuard(propName, ClassGuardType.GETSTATIC, true);
		PHPValue rvalue = PHPNull.NULL;
		try {
			rvalue = getter.invokeStatic(runtime, null, arg);
		}
		finally {
			setGuard(propName, ClassGuardType.GETSTATIC, false);
		}
		return rvalue;
	}

	public void invokeStaticSetter(RuntimeInterpreter runtime, ByteString propName, PHPValue valueToAssign) {
		assert hasMagicMethod(MagicMethodInfo.SETSTATIC);
		PHPMethod setter = getMagicMethod(MagicMethodInfo.SETSTATIC);
		PHPValue propNameArg = ArgumentSemantics.passSemanticsWarn(
				PHPString.create(propName),
				setter.getMethodBody().getParameterPassSemantics(0)
			);
		// The value is adapted to the setter's second parameter.
		PHPValue valueArg = ArgumentSemantics.passSemanticsWarn(
				valueToAssign,
				setter.getMethodBody().getParameterPassSemantics(1)
			);
		setGuard(propName, ClassGuardType.SETSTATIC, true);
		try {
			setter.invokeVoidStatic(runtime, null, propNameArg, valueArg);
		}
		finally {
			setGuard(propName, ClassGuardType.SETSTATIC, false);
		}
	}
	
	public void invokeStaticUnsetter(RuntimeInterpreter runtime, ByteString propName) {
		assert hasMagicMethod(MagicMethodInfo.UNSETSTATIC);
		PHPMethod unsetter = getMagicMethod(MagicMethodInfo.UNSETSTATIC);
		PHPValue arg = ArgumentSemantics.passSemanticsWarn(
				PHPString.create(propName),
				unsetter.getMethodBody().getParameterPassSemantics(0)
			);
		setGuard(propName, ClassGuardType.UNSETSTATIC, true);
		try {
			unsetter.invokeStatic(runtime, null, arg); // return value ignored
		}
		finally {
			setGuard(propName, ClassGuardType.UNSETSTATIC, false);
		}
	}
	
	public PHPValue invokeStaticIssetter(RuntimeInterpreter runtime, ByteString propName) {
		assert hasMagicMethod(MagicMethodInfo.ISSETSTATIC);
		PHPMethod issetter = getMagicMethod(MagicMethodInfo.ISSETSTATIC);
		PHPValue arg = ArgumentSemantics.passSemanticsWarn(
				PHPString.create(propName),
				issetter.getMethodBody().getParameterPassSemantics(0)
			);
		PHPValue rvalue = null;
		setGuard(propName, ClassGuardType.ISSETSTATIC, true);
		try {
			rvalue = issetter.invokeStatic(runtime, null, arg);
		}
		finally {
			setGuard(propName, ClassGuardType.ISSETSTATIC, false);
		}
		return rvalue;
	}
	
	/**
	 * Sets the superclass name of this class (used during loading).  The referenced
	 * class need not yet be loaded - resolve will check this.
	 */
	public void setSuperClassName(NameString nameOfSuperClass) {
		assert !isResolved :
			"Attempting to set superclass name for a class that has already been finalized.";
		superClassName = nameOfSuperClass;
	}
	
	/**
	 * Looks up and validates the superclass, and takes over its non-default
	 * event and object handlers unless this class is bridged.
	 */
	private void setSuperClass(RuntimeInterpreter runtime, PHPClass definedSuperclass) {
		// No-op when no superclass name was set. Otherwise the superclass is the one passed in, or
		// is looked up by name.
		if (superClassName == null) {
			return;
		}
		assert getType() != PHPClassType.INTERFACE : "Interface classes should never have a superclass.";
		Classes classes = runtime.getClasses();
		PHPClass superclass = definedSuperclass;
		if (superclass == null) {
			superclass = classes.getPHPClassNoDefaults(superClassName);
		}
		if (superclass.getType() == PHPClassType.INTERFACE) {
			Object[] inserts = {getName(), superclass.getName()};
			// Superclass errors are reported at the end line of this class.
			runtime.raisePreExecError(ErrorType.E_ERROR, "Class.ClassExtendsInterface", inserts, fileName, endLineNumber); //$NON-NLS-1$
		}
		if (superclass.isFinal) {
			Object[] inserts = {getName(), superclass.getName()};
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.ClassExtendsFinalClass", inserts, fileName, endLineNumber); //$NON-NLS-1$
		}
		superClass = superclass;
		// Unless this class's handler is bridged, a non-default event handler or object handlers
		// on the superclass replace this class's own, so custom behaviour passes to subclasses.
		// Default ones on the superclass leave this class's settings as they are.
		if (getEventHandler() == null || !getEventHandler().isBridged()) {
			PHPClassEventHandler superEventHandler = superClass.getEventHandler();
			if (!superEventHandler.getClass().equals(BehaviourlessPHPClassEventHandler.class)) {
				setEventHandler(superEventHandler);
			}
			ObjectHandlers superObjectHandler = superClass.getObjectHandlers();
			if (!superObjectHandler.getClass().equals(StandardObjectHandlers.class)) {
				setObjectHandlers(superObjectHandler);
			}
		}
	}
	
	public void resolve(RuntimeInterpreter runtime, boolean resolveAtCompileTime) {
		resolve(runtime, null, resolveAtCompileTime);
	}
	
	/**
	 * This method must be run before any other methods are called.  It loads up all the
	 * methods, properties, etc that are shared with any ancestors of this class.
	 * 
	 * @param runtime The main runtime
	 * @param definedSuperClass Normally null and the superclass is looked up. If non-null then
	 *   use this class as the superclass.
	 * @param resolveAtCompileTime Whether to do any compile-time instrumentation that may be
	 *   possible. 
	 */
	public void resolve(RuntimeInterpreter runtime, PHPClass definedSuperclass, boolean resolveAtCompileTime) {
		// Order matters here. Interfaces and the superclass are bound first. Magic methods are set
		// up only after superclass members are inherited, so inherited magic methods and an
		// inherited constructor are found. Superclass interfaces are merged before interface
		// members are inherited, so they contribute too. isResolved is set last, so a failure part
		// way leaves the class unresolved.
		if (!isResolved) {
			populateInterfaceMap(runtime);
			setSuperClass(runtime, definedSuperclass);
			
			methods.checkAbstractMethods(runtime);
			inheritSuperClassMembers(runtime, resolveAtCompileTime);
			
			setupMagicMethods(runtime);
			inheritInterfaces(runtime);
			
			inheritMembersFromInterfaces(runtime, resolveAtCompileTime);
			isResolved = true;
		}
		// Runs on every call, including for classes already resolved, and only when assertions are
		// enabled.
		assert checkIntegrity();
	}
	
	
	/**
	 * This is a variant of {@link #resolve} that operates before runtime execution.
	 * 
	 * It looks up the superclass first and defers resolution if the superclass is
	 * missing or unresolved, or if this user class implements interfaces.
	 * 
	 * @param runtime
	 * @param classesToSearch
	 */
	public void resolveBeforeExecution(RuntimeInterpreter runtime, Collection<PHPClass> classesToSearch) {
		PHPClass foundSuperClass = null;
		
		if (superClassName != null) {
			// Search any classes that we have just created that haven't been inserted into
			// the global class table yet, otherwise the global class table.
			if (classesToSearch != null) {
				// When classesToSearch is given, only those classes are searched and the global
				// class table is not consulted.
				for (PHPClass phpClass : classesToSearch) {
					if (phpClass.getName().sameAs(superClassName)) {
						foundSuperClass = phpClass; 
						break;
					}
				}
			} else {
				foundSuperClass = runtime.getClasses().getPHPClassWithoutChecks(superClassName); 
			}
				
			// Returning here leaves isResolved false.
			if (foundSuperClass == null) {
				// The PHPClass didn't exist yet (throw back)
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object[] traceInserts = {getName(), superClassName}; LOGGER.log(SAPILevel.INFO, "3114", traceInserts); //$NON-NLS-1$
				}
				return;
			}
			if (!foundSuperClass.isResolved()) {
				// The PHPClass exists but hasn't been resolved itself yet (throw back)
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object[] traceInserts = {getName(), superClassName}; LOGGER.log(SAPILevel.INFO, "3115", traceInserts); //$NON-NLS-1$
				}
				return;
			}
		}
		
		// Only user classes are deferred for interfaces; internal classes with interfaces resolve
		// now.
		if (!isInternal() && preliminaryInterfaceList.size() > 0) {
			// User classes that implement interfaces are deferred
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object[] traceInserts = {getName(), superClassName}; LOGGER.log(SAPILevel.INFO, "3116", traceInserts); //$NON-NLS-1$
			}
			return;
		}
			
		// The found superclass is passed in so setSuperClass does not look it up again. It is null
		// when there is no superclass name.
		resolve(runtime, foundSuperClass, true);
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] traceInserts = {hashCode(), getName(), Boolean.valueOf(isResolved)}; LOGGER.log(SAPILevel.DEBUG, "3117", traceInserts); //$NON-NLS-1$
		}
	}
	
	public void setResolved(boolean resolved) {
		isResolved = resolved;
	}
	
	public boolean isResolved() {
		return isResolved;
	}
	
	/**
	 * Sets up magic methods. Do not call from non-resolve() methods, as magic methods must
	 * be set up after inheritance.
	 */
	private void setupMagicMethods(RuntimeInterpreter runtime){
		for (MagicMethodInfo magicMethodInfo : MagicMethodInfo.values()) {
			// Verify the magic method's declaration, if present
			PHPMethod magicMethod;
			// The constructor is taken from the constructor slot rather than by name, so an
			// old-style constructor named after the class is also checked as CONSTRUCT.
			if (magicMethodInfo == MagicMethodInfo.CONSTRUCT) {
				magicMethod = getConstructorWithoutChecks();
			} else {
				magicMethod = getMethodWithoutChecks(magicMethodInfo.getName());
			}
			if (magicMethod != null) {
				if (magicMethodInfo.hasFixedNumArgs()) {
					Invocable magicMethodBody = magicMethod.getMethodBody();
					// Bodies that are InvocableFunction skip the argument count check.
					if (!(magicMethodBody instanceof InvocableFunction)) {
						int requiredArgs = magicMethodInfo.getRequiredNumArgs();
						int declaredArgs = magicMethodBody.getExpectedNumberOfParams();
						// Verify the number of arguments
						if (declaredArgs != requiredArgs) {
							// The switch only picks the message wording: 0 gives none expected, 1
							// gives singular, anything else gives plural.
							switch (requiredArgs) {
								case 0:
									Object[] inserts = {getName(), magicMethodInfo.getName(), requiredArgs}; runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.WrongNumArgsNoneExpected", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
									break;
								case 1:
									inserts = new Object[] {getName(), magicMethodInfo.getName(), requiredArgs}; runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.WrongNumArgsSingular", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
									break;
								default:
									inserts = new Object[] {getName(), magicMethodInfo.getName(), requiredArgs}; runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.WrongNumArgsPlural", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
									break;
							}
						}
					}
				}
				if (magicMethodInfo.forbidPassByReference()) {
					Invocable magicMethodBody = magicMethod.getMethodBody();
					int numArgs = magicMethodBody.getExpectedNumberOfParams();
					// A separate error is raised for each parameter that is not passed by value.
					for (int curArg = 0; curArg < numArgs; curArg ++) {
						Object[] inserts = {getName(), magicMethodInfo.getName()};
						if (magicMethodBody.getParameterPassSemantics(curArg) != XAPIPassSemantics.ByValue) {
							runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotTakeByRef", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
						}
					}
				}
				if (magicMethodInfo.forbidStaticDeclaration()) {
					if (magicMethod.isStatic()) {
						NameString magicMethodName = magicMethod.getName();
						String magicMethodLongName = runtime.getErrorHandler().getUnformattedMsg(null, "MagicMethod." + magicMethodInfo.getName().mixedCase()); //$NON-NLS-1$
						Object[] inserts = {magicMethodLongName, getName(), magicMethodName}; runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.IllegalStaticDeclaration", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
					} else {
						magicMethod.getMethodBody().setForbidStaticCalls(true);
					}
				}
				if (magicMethodInfo.forbidInstanceDeclaration()) {
					if (!magicMethod.isStatic()) {
						NameString magicMethodName = magicMethod.getName();
						String magicMethodLongName = runtime.getErrorHandler().getUnformattedMsg(null, "MagicMethod." + magicMethodInfo.getName().mixedCase()); //$NON-NLS-1$
						Object[] inserts = {magicMethodLongName, getName(), magicMethodName}; runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.IllegalNonStaticDeclaration", inserts, magicMethod.getFileName(), magicMethod.getStartLineNumber()); //$NON-NLS-1$
					}
				}
				
				// Set up static call forbidding
				if (magicMethodInfo != MagicMethodInfo.WAKEUP && magicMethodInfo != MagicMethodInfo.SLEEP) {
					// For every magic method except WAKEUP and SLEEP, this overrides the setting
					// made in the forbidStaticDeclaration branch. Instance magic methods refuse
					// static calls and static ones allow them.
					magicMethod.getMethodBody().setForbidStaticCalls(!magicMethod.isStatic());
				}
				magicMethods.put(magicMethodInfo, magicMethod);
			}
		}
	}
	
	/**
	 * Transfers the PHPPropertyDescriptors, PHPMethods, and ClassConstants  from the super class.
	 */
	private void inheritSuperClassMembers(RuntimeInterpreter runtime, boolean resolveAtCompileTime) {
		if (superClass == null) {
			// Nothing to inherit
			return;
		}
		
		staticPropertyDescriptors.inherit(runtime, superClass.staticPropertyDescriptors);
		instancePropertyDescriptors.inherit(runtime, superClass.instancePropertyDescriptors);
		methods.inherit(runtime, superClass.methods, resolveAtCompileTime);
		constantDescriptors.inherit(runtime, superClass.constantDescriptors);
		
		if(superClass.hasConstructor()) {
			PHPMethod superConstructor = superClass.getConstructorWithoutChecks();
			if(constructor == null) {
				// If this class does not have a declared constructor,
				// it uses the same constructor as our superclass.
				constructor = superConstructor;
				
				// An old-style constructor (named after its declaring class) is also
				// added under this class's name, unless a method of that name exists.
				if (constructor.getName().sameAs(constructor.getDeclaringPHPClass().getName())) {
					// Example: A declares A() and B extends A without a constructor. B uses A::A
					// as its constructor, and unless B declares a method named B, B's method map
					// also gets an entry B pointing at it.
					if (!methods.contains(getName())) {
						methods.add(getName(), constructor);
					}
				}
			} else {
				// This class has its own constructor, which must not override a final one.
				if(superConstructor.isFinal()) {
					Object[] inserts = {superConstructor.getNameWithClass(), constructor.getNameWithClass()}; 
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotOverrideFinalConstructor", inserts, fileName, endLineNumber); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Retrieves the name of this class (not qualified with a namespace).
	 */
	public NameString getName() {
		return name;
	}
	
	/**
	 * Retrieves the superclass of this class; valid only once this class has been resolved
	 * (and the superclass has been loaded up)
	 */
	public PHPClass getSuperClass() {
		return superClass;
	}
	
	public PHPObject createObjectInstance(Object userData) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		PHPObject result = createObjectInstance(runtime);
		getEventHandler().onInstantiation(runtime, result, userData);
		return result;
	}
	
	public PHPObject createObjectInstance() {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		return createObjectInstance(runtime);
	}
	
	private PHPObject createObjectInstance(RuntimeInterpreter runtime) {
		// Only CONCRETE classes are instantiated. The default branch is reached only if a
		// PHPClassType constant has no case here.
		if (getType() != PHPClassType.CONCRETE) {
			Object[] inserts = {getName()};
			switch(getType()) {
				case ABSTRACT:
					runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.InstantiateAbstract", inserts); //$NON-NLS-1$
					break;
				case INTERFACE:
					runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.InstantiateInterface", inserts); //$NON-NLS-1$
					break;
				default:
					if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
						Object[] traceInserts = {getType().toString()}; LOGGER.log(SAPILevel.SEVERE, "3072", traceInserts); //$NON-NLS-1$
					}
					throw new FatalError("Unreachable code"); //$NON-NLS-1$
			}
		}
		Classes classes = runtime.getClasses();
		long instanceValue = 0L;
		// The lock is the Class object of this runtime type, shared by every instance, so instance
		// counter reads are serialized across classes.
		synchronized (getClass()){
			instanceValue = classes.getNextInstanceCounter();
		}
		PHPObject object = new PHPObject(this, instanceValue);
		if (hasMagicMethod(MagicMethodInfo.DESTRUCT)) {
			classes.addDestructible(object);
		}
		return object;
	}
		
	/**
	 * Returns a new object instance of this class.  
	 */
	public PHPValue createInstance(PHPValue value) {
		return createInstance(value, (Object)null);	// Cast to avoid ambiguity with other userData createInstance methods
	}
	
	/**
	 * Returns a new object instance of this class.  
	 */
	public PHPValue createInstance(PHPValue value, Object userData) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		// The new object is stored into the caller's container before onInstantiation, and the
		// handler receives that container rather than the bare object.
		value.set(createObjectInstance(runtime));
		getEventHandler().onInstantiation(runtime, value, userData);
		return value;
	}

	public PHPObject createInstance() {
		return createInstance((Object)null);	// Cast to avoid ambiguity with other userData createInstance methods
	}
	
	public PHPObject createInstance(Object userData) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		PHPObject object = createObjectInstance(runtime);
		getEventHandler().onInstantiation(runtime, object, userData);
		return object;
	}
	
	/**
	 * Returns a clone of the passed instance, invoking this class's clone magic method
	 * if one exists.
	 */
	public PHPValue cloneInstance(PHPValue instanceToClone) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		// Create an empty new instance of this class
		PHPObject internalObjectToClone = instanceToClone.castToObject();
		// The clone is always an instance of this class. Its properties are replaced by a clone of
		// the source's property array before the clone magic method runs, so that method sees the
		// copied values.
		PHPValue clonedObject = createObjectInstance(runtime);
		PHPObject internalClonedObject = clonedObject.castToObject();
		
		// Copy the values of the properties of the object to clone
		PHPArray propertiesToClone = internalObjectToClone.getProperties();
		PHPArray clonedProperties = propertiesToClone.clone();
		internalClonedObject.setProperties(clonedProperties);
		
		// If the class has a clone magic method, then invoke it
		if (hasMagicMethod(MagicMethodInfo.CLONE)) {
			internalClonedObject.invokeClone(runtime);
		}
		
		return clonedObject;
	}
	
	//
	// Static and Object Properties 
	//
	
	public void addProperty(RuntimeInterpreter runtime, PHPPropertyDescriptor descriptor) {
		// Null visibility defaults to public. The duplicate check covers both static and instance
		// descriptors, so a static and an instance property may not share a name.
		if (descriptor.getVisibility() == null) {
			descriptor.setVisibility(Visibility.PUBLIC);
		}
		if (descriptor.isFinal()) {
			Object[] inserts = {name, descriptor.getName().getJavaString(runtime)};
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.FinalProperty", inserts, descriptor.getFileName(), descriptor.getLineNumber()); //$NON-NLS-1$
		}
		
		ByteString propName = descriptor.getName();
		if (hasProperty(propName)) {
			Object[] inserts = {name, propName.getJavaString(runtime)};
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.DuplicateProperty", inserts, descriptor.getFileName(), descriptor.getLineNumber()); //$NON-NLS-1$
		}

		descriptor.setDeclaringPHPClass(this);
		
		// Put the descriptor in the correct descriptor map
		if (descriptor.isStatic()) {
			staticPropertyDescriptors.add(descriptor);
		} else {			
			instancePropertyDescriptors.add(descriptor);						 			
		}
	}
	
	public boolean hasProperty(ByteString propName) {		
		return (hasinstanceProperty(propName) || hasStaticProperty(propName));		
	}
	
	boolean hasinstanceProperty(ByteString propName) {
		return instancePropertyDescriptors.contains(propName);
	}

	boolean hasStaticProperty(ByteString propName) {
		return staticPropertyDescriptors.contains(propName);
	}
	
	/**
	 * Return the constant descriptors
	 * 
	 * @return the PHPPropertyDescriptorMap 
	 */
	public PHPPropertyDescriptorMap getConstantDescriptors() {
		return constantDescriptors;
	}		
	
	public PHPPropertyDescriptorMap getStaticPropertyDescriptors() {
		return staticPropertyDescriptors;
	}

	public PHPArray getStaticProperties() {
		// Built once, on first use, from the static descriptors. Descriptors added afterwards do
		// not appear in the cached array.
		if (staticProperties == null) {
			staticProperties = PHPPropertyHelpers.initStaticPropertyValues(staticPropertyDescriptors);
		}
		return staticProperties;
	}
	
	public PHPPropertyDescriptorMap getPropertyDescriptors() {
		return instancePropertyDescriptors;
	}
	
	public ArrayList<PHPPropertyDescriptor> getAllPropertyDescriptors() {
		  ArrayList<PHPPropertyDescriptor> properties = new ArrayList<PHPPropertyDescriptor>();
		  Iterator<PHPPropertyDescriptor> descriptorIter = instancePropertyDescriptors.iterator();
		  while(descriptorIter.hasNext()) {
		    properties.add(descriptorIter.next());
		  }
		  descriptorIter = staticPropertyDescriptors.iterator();
		  while(descriptorIter.hasNext()) {
		    properties.add(descriptorIter.next());
		  }
		  return properties;
		}
	
	/**
	 * Returns the property descriptor for a property, or null if it is not found.
	 */
	public PHPPropertyDescriptor getPropertyDescriptor(ByteString propertyName) {
		if(hasinstanceProperty(propertyName)) {
			return instancePropertyDescriptors.getWithoutChecks(propertyName);
		} else if(hasStaticProperty(propertyName)) {
			return staticPropertyDescriptors.getWithoutChecks(propertyName);
		}
		return null;
	}

	/**
	 * Retrieves a static property array node, acting in scope of currentScopeClass.
	 * Visibility checks are NOT done in this method.
	 */
	public ArrayNode getStaticProperty(RuntimeInterpreter runtime, ByteString plainPropName) {
		// We need to calculate the current scope class before we can fetch the property.
		PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
		
		PHPPropertyref prepref = new PHPPropertyref(currentScopeClass, plainPropName, false);						
		return PHPPropertyHelpers.getBestForScope(runtime, getStaticProperties(), this, prepref);
	}
	
	/**
	 * Retrieves a static property array node, using the precalculated property reference.
	 */
	public ArrayNode getStaticProperty(RuntimeInterpreter runtime, PHPPropertyref plainPropName) {
		return PHPPropertyHelpers.getBestForScope(runtime, getStaticProperties(), this, plainPropName);
	}
	
	/**
	 * Retrieves a static property array node, using the mangled property name.
	 */
	public ArrayNode getStaticPropertyUsingMangledName(ByteString mangledName) {
		return getStaticProperties().findNode(mangledName);
	}

	/**
	 * Retrieves the value for a static property array node, acting in scope of currentScopeClass.
	 * Visibility checks ARE done in this method.
	 */
	public PHPValue getStaticPropertyValue(RuntimeInterpreter runtime, ByteString propName, boolean errorIfNone, boolean requireWritable) {
		ArrayNode property = getStaticProperty(runtime, propName);
		if(property == null) {
			if(errorIfNone) {
				Object[] inserts = {name, propName.toString()}; runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts); //$NON-NLS-1$
			}
			return PHPNull.NULL;
		}
		
		// Visibility is asserted only once a node is found. A missing property yields NULL unless
		// errorIfNone is set.
		property.assertVisible(runtime);
		if(requireWritable) {
			return property.getWritableValue();
		}
		return property.getValue();
	}

	public PHPValue getStaticPropertyValue(RuntimeInterpreter runtime, PHPPropertyref propName, boolean errorIfNone, boolean requireWritable) {
		ArrayNode property = getStaticProperty(runtime, propName);
		if(property == null) {
			if(errorIfNone) {
				Object[] inserts = {name, propName.toString()}; runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts); //$NON-NLS-1$
			}
			return PHPNull.NULL;
		}
		
		property.assertVisible(runtime);
		if(requireWritable) {
			return property.getWritableValue();
		}
		return property.getValue();
	}

	public void assignStaticPropertyValue(RuntimeInterpreter runtime, ByteString propName, PHPValue valueToAssign) {
		ArrayNode property = getStaticProperty(runtime, propName);
		if(property == null) {
			Object[] inserts = {name, propName.toString()}; runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts); //$NON-NLS-1$
		}
		
		property.assertVisible(runtime);
		property.putValue(valueToAssign);
	}
	
	public void assignStaticPropertyValue(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue valueToAssign) {
		ArrayNode property = getStaticProperty(runtime, propName);
		if(property == null) {
			Object[] inserts = {name, propName.getPublicPropertyKey().getJavaString()}; runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts); //$NON-NLS-1$
		}
		
		property.assertVisible(runtime);
		property.putValue(valueToAssign);
	}

	/**
	 * Assigns a reference to a static property.
	 */
	public void assignStaticPropertyReference(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue valueToAssign) {
		ArrayNode property = getStaticProperty(runtime, propName);
		if(property == null) {
			Object[] inserts = {name, propName.getPublicPropertyKey().getJavaString()}; runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts); //$NON-NLS-1$
		}
		
		property.assertVisible(runtime);
		// Only non-temporary values are bound by reference; a temporary is never stored.
		if(!valueToAssign.isTemporary()) {
			property.putReference(valueToAssign);
		} else {
			assert false : "Attempt to assign a temporary value by reference";
		}
	}
	
	//
	// Constants 
	//
	
	/*
	 * Add a constant descriptor to this class.
	 */
	public void addConstant(RuntimeInterpreter runtime, PHPPropertyDescriptor constant) {
		ByteString constName = constant.getName();
		
		if (hasConstant(constName)) {
			Object[] inserts = {name, constName.getJavaString(runtime)};
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.DuplicateConstant", inserts, constant.getFileName(), constant.getLineNumber()); //$NON-NLS-1$
			assert false : "Should never continue past an E_ERROR.";
		}
		
		constant.setDeclaringPHPClass(this);		
		constantDescriptors.add(constant);
	}
	
	boolean hasConstant(ByteString constName) { //NOTE: does not check parent classes for the constant.
		return constantDescriptors.contains(constName);
	}
	
	/**
	 * Returns the value of a class constant, resolving its default value if needed,
	 * and raises an error if no constant is found.
	 */
	public PHPValue getConstantValue(RuntimeInterpreter runtime, ByteString constName) {
		
		// Looks only in this class's own constant map.
		if (!hasConstant(constName)) {
			Object[] inserts = {constName.getJavaString(runtime)}; 
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndefinedConstant", inserts); //$NON-NLS-1$
			
			assert false : "Should never continue past an E_ERROR.";
		}
		
		PHPPropertyDescriptor constant = constantDescriptors.getWithoutChecks(constName);
		// A constant's default is resolved on its first read and reused afterwards.
		if (constant.isDefaultValueUnresolved()) {
			constant.resolveDefaultValue(runtime);
		}
		return constant.getDefaultValue();
	}
	
	//
	// Methods
	//
	
	/**
	 * Adds a method descriptor to this class, validating its declaration.
	 */
	public void addMethod(RuntimeInterpreter runtime, PHPMethod method) {
		if (method.getVisibility() == null) {
			method.setVisibility(Visibility.PUBLIC);
		}
		method.setDeclaringPHPClass(this);
		
		// Interface methods are always abstract
		if(getType() == PHPClassType.INTERFACE) {
			// Forcing abstract here means an interface method that has a body fails the
			// abstract-with-body check below and is reported as InterfaceMethodWithBody.
			method.setAbstract();
		}
		
		/* The rule is: Any userspace function cannot use $this as an argument name */
		Invocable methodInvocable = method.getMethodBody() ;
		if( ! methodInvocable.isInternalFunction() ) {
			// A body that is not internal is taken to be a UserSpaceInvocable. The $this parameter
			// check applies only to instance methods.
			UserSpaceInvocable userspaceInvocable = (UserSpaceInvocable)methodInvocable ;
			if(!method.isStatic() && userspaceInvocable.isThisUsedAsParamName()){
				runtime.raisePreExecError( ErrorType.E_COMPILE_ERROR , "Class.CannotReassignThis",
										   	null, userspaceInvocable.getFileName(), 
										   	userspaceInvocable.getStartLineNumber()) ;
			}
		}
		
		// User interface methods must not be final, private or protected
		if(!isInternal()) {
			if(getType() == PHPClassType.INTERFACE) {
				Visibility visibility = method.getVisibility();
				if(method.isFinal() || visibility == Visibility.PRIVATE || visibility == Visibility.PROTECTED) {
					Object[] inserts = {method.getNameWithClass()};
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InterfaceAccess", inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
				}
			}
		}
		
		// Static abstract methods are reported only outside interfaces, and at a different error
		// level from the other checks.
		if(method.isAbstract() && method.isStatic() && getType() != PHPClassType.INTERFACE) {
			Object[] inserts = {method.getNameWithClass()};
			runtime.raisePreExecError(ErrorType.E_STRICT, "Class.AbstractStatic", inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
		}
		
		// Check that no methods with same name exist
		NameString methodName = method.getName();
		if(hasMethod(methodName)) {
			Object[] inserts = {name, methodName}; 
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.DuplicateMethod", inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
		}
		
		if(method.isAbstract() && method.getVisibility() == Visibility.PRIVATE) {
			Object[] inserts = {name, methodName};
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.PrivateAbstract", inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
		}
		
		// Internal functions are exempt, so internal interface methods made abstract in
		// createInternalInterface pass even though they have a body.
		if(method.isAbstract() && !method.isDeclarationOnly() && !(methodInvocable.isInternalFunction())) {
			Object[] inserts = {getName(), method.getName()};
			String errorMessage = (getType() == PHPClassType.INTERFACE) ? "Class.InterfaceMethodWithBody" : "Class.AbstractMethodWithBody"; //$NON-NLS-1$
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, errorMessage, inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
		}
		
		// Together with the check above, a user method is abstract exactly when it has no body.
		if(!method.isAbstract() && method.isDeclarationOnly()) {
			Object[] inserts = {getName(), method.getName()};
			String errorMessage = (getType() == PHPClassType.INTERFACE) ? "Class.InterfaceMethodWithBody" : "Class.NonAbstractMethodWithoutBody"; //$NON-NLS-1$
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, errorMessage, inserts, method.getFileName(), method.getStartLineNumber()); //$NON-NLS-1$
		}
		
		// Keep track of the constructor
		if(method.hasConstructorName()) {
			setConstructor(runtime, method);
		}

		methods.add(method);
		// Cannot check magic method signature - need to call setupMagicMethods() 
	}
	
	public boolean hasMethod(NameString methodName) {
		return methods.contains(methodName);
	}
	
	public PHPMethod getMethod(RuntimeInterpreter runtime, NameString methodName) {
		return methods.getBestForScope(runtime, methodName);
	}
	
	public PHPMethod getMethodWithoutChecks(NameString methodName) {
		return methods.getWithoutChecks(methodName);
	}
	
	public PHPMethodMap getMethods() {
		return methods;
	}

	/**
	 * Sets the constructor to be the given method
	 * 
	 * @param newConstructor
	 */
	private void setConstructor(RuntimeInterpreter runtime, PHPMethod newConstructor) {
		// __construct wins whichever is declared first. If it is already set, a later old-style
		// constructor only warns and is dropped. If an old-style one is set, a later __construct
		// warns and replaces it.
		if(hasConstructor()) {
			if(constructor.hasNewConstructorName())	{
				// The class already has a constructor defined with the new rules (__construct()) -
				// this means that the new constructor is invalid.
				assert newConstructor.hasOldConstructorName();
				Object[] inserts = {name};
				runtime.raisePreExecError(ErrorType.E_STRICT, "Class.CtorAlreadyDefined", inserts, newConstructor.getFileName(), newConstructor.getStartLineNumber()); //$NON-NLS-1$
				// Do not overwrite the old constructor
				return;
			} else {
				// The class already has a constructor defined with the old rules (<classname>()),
				// but the new one is used despite the old one existing.
				assert constructor.hasOldConstructorName();
				assert newConstructor.hasNewConstructorName();
				Object[] inserts = {name};
				runtime.raisePreExecError(ErrorType.E_STRICT, "Class.RedefiningCtor", inserts, newConstructor.getFileName(), newConstructor.getStartLineNumber()); //$NON-NLS-1$
			}
		}
		
		constructor = newConstructor;
	}
	
	public boolean hasConstructor() {
		return !(constructor == null);
	}
	
	/**
	 * Invokes the constructor on the given instance.
	 * 
	 * @param instance
	 * @param arguments
	 */
	public void invokeConstructor(RuntimeInterpreter runtime, PHPValue instance, PHPValue[] arguments) {
		// Need to check that the exposed 'valid' instance is of the right class
		assert ObjectFacade.getPHPClass(instance).isDerivedFrom(this);
		assert hasConstructor();
		
		// Arguments are adjusted to the constructor's pass semantics before the call.
		ArgumentSemantics.passSemantics(constructor.getMethodBody(), arguments);
		constructor.invokeVoid(runtime, instance, arguments);
	}
	
	/**
	 * Invokes the constructor if the arguments pass the semantics check.
	 * Returns whether the constructor was invoked.
	 */
	public boolean invokeConstructorCheck(RuntimeInterpreter runtime, PHPValue instance, PHPValue[] arguments) {
		// Need to check that the exposed 'valid' instance is of the right class
		assert ObjectFacade.getPHPClass(instance).isDerivedFrom(this);
		assert hasConstructor();
		
		// Returns false without invoking when the arguments fail the pass semantics check.
		if (ArgumentSemantics.passSemanticsCheck(constructor.getMethodBody(), arguments) == true) {
			// Success!
			constructor.invokeVoid(runtime, instance, arguments);
			return true;
		}
		// Failure!
		return false;
	}

	/**
	 * Provides the constructor after checking its visibility, or null if there is none.
	 */
	PHPMethod getVisibleConstructor(RuntimeInterpreter runtime) {
		if (hasConstructor()) {
			// Visibility is asserted before the constructor is returned.
			constructor.assertVisible(runtime);
			return constructor;
		}
		return null;
	}
	
	public PHPMethod getConstructorWithoutChecks() {
		return constructor;
	}

	public void setConstructorWithoutChecks(PHPMethod meth) {
		constructor = meth;
	}

	public boolean hasMagicMethod(MagicMethodInfo magicMethodInfo) {
		return magicMethods.containsKey(magicMethodInfo);
	}

	public PHPMethod getMagicMethod(MagicMethodInfo magicMethodInfo) {
		return magicMethods.get(magicMethodInfo);
	}
	
	/**
	 * Walks the superclass chain by identity, then looks up this class's interface map by
	 * lower-cased name; after resolve, that map also holds ancestors' interfaces. A null argument
	 * gives false, and a class matches itself.
	 */
	public boolean isDerivedFrom(PHPClass classToMatch) {
		if (classToMatch == null) {
			return false;
		}
		PHPClass classUnderTest = this;
		do {
			if (classUnderTest == classToMatch) {
				return true;
			}
			classUnderTest = classUnderTest.getSuperClass();
		} while(classUnderTest != null);
		
		if (interfaces.containsKey(classToMatch.name.lowerCase())) {
			return true;
		}
		return false;
	}
	
	public boolean implementsInterface(NameString interfaceToMatch) {
		return interfaces.containsKey(interfaceToMatch.lowerCase());
	}
	
	public IterableIdentityHashMap<String, PHPClass> getImplementedInterfaces() {
		return interfaces;
	}
	
	public void setType(PHPClassType classType) {
		type = classType;
	}
	
	public PHPClassType getType() {
		return type;
	}
	
	public void setFinal(boolean isClassFinal) {
		isFinal = isClassFinal;
	}
	
	public boolean isFinal() {
		return isFinal;
	}

	public void addInterface(NameString interfaceName) {
		preliminaryInterfaceList.add(interfaceName);
	}

	private void populateInterfaceMap(RuntimeInterpreter runtime) {
		Classes classes = runtime.getClasses(); 
		for (NameString interfaceName : preliminaryInterfaceList) {
			// An interface may not list itself among the interfaces it extends.
			if (getType() == PHPClassType.INTERFACE && interfaceName.sameAs(getName())) {
				Object[] inserts = {interfaceName};
				runtime.raisePreExecError(ErrorType.E_ERROR, "Class.RecursiveInterface", inserts, fileName, startLineNumber); //$NON-NLS-1$
			}
			if (!classes.isClassDefined(interfaceName, true)) {
				Object[] inserts = {interfaceName};
				runtime.raisePreExecError(ErrorType.E_ERROR, "Class.InterfaceNotFound", inserts, fileName, startLineNumber); //$NON-NLS-1$
			}
			PHPClass interfaceToImplement = classes.getPHPClassNoDefaults(interfaceName);
			
			if (interfaceToImplement.getType() != PHPClassType.INTERFACE) {
				Object[] inserts = {name, interfaceName};
				runtime.raisePreExecError(ErrorType.E_ERROR, "Class.ImplementClass", inserts, fileName, startLineNumber); //$NON-NLS-1$
			}
			
			// Keys are lower-cased, so names differing only in case count as the same interface.
			if (interfaces.containsKey(interfaceName.lowerCase())) {
				Object[] inserts = {name, interfaceName};
				runtime.raisePreExecError(ErrorType.E_ERROR, "Class.CannotReimplementInterface", inserts, fileName, startLineNumber); //$NON-NLS-1$
			}
			
			interfaces.put(interfaceName.lowerCase(), interfaceToImplement);
			// Merging the interface's own map pulls in the interfaces it extends. addInterfaceMap
			// skips names already present, so an interface reached by several paths is stored once
			// and raises no error. The reimplement check above still fires when an earlier name
			// already brought in a later one. For example, with implements A, B where A extends B,
			// the name B raises it.
			addInterfaceMap(runtime, interfaceToImplement.interfaces);
			
		}
		
		// Only concrete and abstract classes notify their interfaces. At this point the map holds
		// the declared interfaces and what they extend, but not the superclass's interfaces,
		// because inheritInterfaces adds those later in resolve. So each handler is called only
		// for interfaces reached from this class's own declaration.
		if (getType() != PHPClassType.INTERFACE) {
			// For concrete and abstract classes, we must call out to the event handler of
			// each implemented interface.
			for(String interfaceName : interfaces) {
				interfaces.get(interfaceName).getEventHandler().onImplementation(runtime, this);
			}
		}
	}
	
	private void addInterfaceMap(RuntimeInterpreter runtime, IterableIdentityHashMap<String, PHPClass> interfaceMap) {
		for (String interfaceName: interfaceMap) {
			if (!interfaces.containsKey(interfaceName)) {
				PHPClass interfaceToImplement = interfaceMap.get(interfaceName);
				interfaces.put(interfaceName, interfaceToImplement);
			}
		}
	}
	
	private void inheritInterfaces(RuntimeInterpreter runtime) {
		if (superClass != null) {
			addInterfaceMap(runtime, superClass.interfaces);
		}
	}
	
	private void inheritMembersFromInterfaces(RuntimeInterpreter runtime, boolean resolveAtCompileTime) {
		for (String interfaceName: interfaces) {
			PHPClass currentInterface = interfaces.get(interfaceName);
			assert currentInterface.getType() == PHPClassType.INTERFACE;
			methods.inherit(runtime, currentInterface.methods, resolveAtCompileTime);
			constantDescriptors.inherit(runtime, currentInterface.constantDescriptors);
		}
	}
	
	/**
	 * Checks the PHP class for consistency.
	 */
	private boolean checkIntegrity() {
		// Called only from an assert in resolve. CONCRETE falls through to ABSTRACT after checking
		// that no method is abstract.
		switch(type) {
			case CONCRETE:
				// All methods must be concrete
				for(PHPMethod method : methods)	{
					if(method.isAbstract()) {
						if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
							Object[] inserts = {getName(), method.getName()}; LOGGER.log(SAPILevel.SEVERE, "3040", inserts); //$NON-NLS-1$
						}
						throw new FatalError("Class " + getName() + " is concrete but contains abstract method " + method.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				// Continue to abstract...
			case ABSTRACT:
				break;
			case INTERFACE:
				// No superclass
				assert superClass == null;
				
				// All methods must be abstract
				for(PHPMethod method : methods) {
					assert method.isAbstract();
				}
				
				assert staticPropertyDescriptors.count() == 0;
				assert instancePropertyDescriptors.count() == 0;
				break;
			default:
				assert false : "Unreachable code";
		}
		return true;
	}

	
	/**
	 * Sets the fileName.
	 * 
	 * @param filename the fileName to set
	 */
	private void setFileName(String filename) {
		// Location setters are for user classes only; internal classes keep a null file name and
		// zero lines.
		assert definitionSpace == PHPClassDefinitionSpace.USER ;
		this.fileName = filename;
	}
	
	/**
	 * Sets the start line number
	 * 
	 * @param start line number
	 */
	private void setStartLineNumber(int lineNumber) {
		assert definitionSpace == PHPClassDefinitionSpace.USER ;
		startLineNumber = lineNumber ;
	}

	/**
	 * Sets the end line number
	 * 
	 * @param end line number
	 */
	private void setEndLineNumber(int lineNumber) {
		assert definitionSpace == PHPClassDefinitionSpace.USER ;
		endLineNumber = lineNumber ;
	}
	
	/**
	 * The user space fileName
	 * @see ReflectionDeclarationInfo#getFileName()
	 */
	public String getFileName() {
		return fileName;
	}
	
	public String getSuperClassName() {
		if (superClassName != null) {
			return superClassName.toString();
		}
		else {
			return null;
		}
	}
	
	/**
	 * @see ReflectionDeclarationInfo#getStartLineNumber()
	 */
	public int getStartLineNumber() {
		return startLineNumber;
	}

	/**
	 * @see ReflectionDeclarationInfo#getEndLineNumber()
	 */
	public int getEndLineNumber() {
		return endLineNumber;
	}

	PHPClassDefinitionSpace getDefinitionSpace() {
		return definitionSpace;
	}
	
	public boolean isInternal() {
		return definitionSpace == PHPClassDefinitionSpace.INTERNAL;
	}

	/**
	 * Gets the modifier bitmap in the Java reflection format
	 * for class modifiers.
	 * 
	 * @return the modifier bitmap
	 */
	 int getModifierBitMap() {
		// Example: an abstract final class gives 0x20 | 0x40 = 0x60, and an interface gives 0x80.
		// The constants are long, but the compound |= narrows the result back to int.
		final long EXPLICIT_ABSTRACT_CLASS = 0x00000020;
		final long FINAL_CLASS = 0x00000040;
		final long INTERFACE = 0x00000080;
		
		// Note: we use ints through out.
		int flags = 0;
		if (getType() == PHPClassType.ABSTRACT) {
			flags |= EXPLICIT_ABSTRACT_CLASS;
		}
		if (getType() == PHPClassType.INTERFACE) {
			flags |= INTERFACE;
		}
		if (isFinal()) {
			flags |= FINAL_CLASS;
		}
		return flags;
	}
	
	/**
	 * The user defined class's doc comment
	 * @see ReflectionDeclarationInfo#getDocComment()
	 */
	public PHPValue getDocComment() {
		return docComment;
	}
	
	public void setDocComment(PHPValue docComment) {
		this.docComment = docComment;
	}
	
	public PHPClassEventHandler getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(PHPClassEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public ObjectIterator getObjectIterator(RuntimeInterpreter runtime, PHPValue iteratedInstance) {
		assert ObjectFacade.getPHPClass(iteratedInstance).isDerivedFrom(this);
		ObjectIterator iterator = getEventHandler().onIteratorRequested(runtime, iteratedInstance);
		assert iterator != null : 
			"Requested a custom iterator for an instance of a class that does not provide one.";
		return iterator;
	}
	
	public boolean isIterable(RuntimeInterpreter runtime) {
		// Interfaces are never iterable, whatever their handler says.
		return (getType() != PHPClassType.INTERFACE) && getEventHandler().providesObjectIterator(runtime, this);
	}

	/**
	 * Set the extension ID (part of ExtensionManager) of the extension of this class.
	 */
	public void setExtensionId(int inExtensionId) {
		extensionId = inExtensionId;
	}
	
	/**
	 * Get the extension information of the extension this class is part of (if any).
	 * Return null if class is not part of an extension.
	 */
	public ExtensionInformation getExtension(RuntimeInterpreter runtime) {
		// An id of 0 means the class is not part of an extension.
		if (extensionId == 0) {
			return null;   // Not part of an extension
		}
		else {
			return runtime.getExtensionManager().getExtensionInformationById(extensionId);
		}
	}
	
	/**
	 * Build the runtime values for all the constants, static and instance properties
	 */
	public void resolveDefaultValues(RuntimeInterpreter runtime) {
		// The flag is cleared before any work, so a re-entrant call for the same class during
		// resolution returns at once instead of recursing. Superclass values are built first.
		if (requiresDelayedInitialisation) {
			requiresDelayedInitialisation = false;
			if (getSuperClass() != null) {
				getSuperClass().resolveDefaultValues(runtime);
			}
			StackFrame stackFrame = runtime.getStackFrame();
			PHPClass savedActiveClass = stackFrame.getActiveClass();
			// Making this class active lets default value expressions be evaluated in its scope.
			// Constants are resolved first, then static, then instance properties, and the
			// previous active class is restored afterwards.
			stackFrame.setActiveClass(this);
			delayedInitialisationInProgress = true;
			constantDescriptors.resolveDefaultValues(runtime);
			staticPropertyDescriptors.resolveDefaultValues(runtime);
			instancePropertyDescriptors.resolveDefaultValues(runtime);
			delayedInitialisationInProgress = false;
			stackFrame.setActiveClass(savedActiveClass);
		}
	}

	// Constructor for cloning an existing PHPClass
	public PHPClass(PHPClass inPHPClass, HashMap<PHPMethod, PHPMethod> oldToNewMethods, HashMap<PHPPropertyDescriptor, PHPPropertyDescriptor> oldToNewProperties) {
		// Copy constructor for duplicating a class. Methods and properties go through the
		// old-to-new tables, so one shared by several classes is copied only once. superClass and
		// interfaces still point at the source classes until fixClassReferences runs. Magic method
		// guards, cached static property values, the XAPI class and the XAPIC token start empty
		// rather than copied.
		objectHandlers = StandardObjectHandlers.getHandlers();
		name = inPHPClass.name;
		definitionSpace = inPHPClass.definitionSpace;
		extensionId = inPHPClass.extensionId;
		isFinal = inPHPClass.isFinal;
		
		if (inPHPClass.constructor != null) {
			// Reuse a copy already made for another class, or make one and record it so later
			// classes reuse it.
			constructor = oldToNewMethods.get(inPHPClass.constructor);
			if (constructor == null) {
				constructor = new PHPMethod(inPHPClass.constructor, oldToNewMethods);
				oldToNewMethods.put(inPHPClass.constructor, constructor);
			}
		}
		
		superClassName = inPHPClass.superClassName;
		superClass = inPHPClass.superClass;  // Fixed up in fixClassReferences
		fileName = inPHPClass.fileName;
		startLineNumber = inPHPClass.startLineNumber;
		endLineNumber = inPHPClass.endLineNumber;
		docComment = inPHPClass.docComment;
		isResolved = inPHPClass.isResolved;
		eventHandler = inPHPClass.eventHandler;
		requiresDelayedInitialisation = inPHPClass.requiresDelayedInitialisation;
		type = inPHPClass.type;

		// These map copy methods fix up the references to methods and properties.
		constantDescriptors = new PHPConstantMap(this, inPHPClass.constantDescriptors, oldToNewProperties);
		instancePropertyDescriptors = new PHPPropertyDescriptorMap(this, inPHPClass.instancePropertyDescriptors, oldToNewProperties);
		staticPropertyDescriptors = new PHPPropertyDescriptorMap(this, inPHPClass.staticPropertyDescriptors, oldToNewProperties);
		methods = new PHPMethodMap(this, inPHPClass.methods, oldToNewMethods);
		preliminaryInterfaceList = new ArrayList<NameString>(inPHPClass.preliminaryInterfaceList);
		interfaces = new IterableIdentityHashMap<String, PHPClass>(inPHPClass.interfaces);

		// Point magic methods at the copied methods
		magicMethods = new IdentityHashMap<MagicMethodInfo, PHPMethod>(inPHPClass.magicMethods.size());
		// Every magic method must already have been copied by the method map copy above; the
		// assert checks this.
		for (Map.Entry<MagicMethodInfo, PHPMethod> entry: inPHPClass.magicMethods.entrySet()) {
			PHPMethod oldMethod = entry.getValue();
			PHPMethod newMethod = oldToNewMethods.get(oldMethod);
			assert(newMethod != null);
			magicMethods.put(entry.getKey(), newMethod);
		}

		// Initialize local static variables to original values, if any
		if (!inPHPClass.InitialLocalStaticVariables.isEmpty()) {
			// Propagate definitions from initial
			for (Map.Entry<Invocable, Map<ByteString,PHPValue>> entry:
				inPHPClass.getInitialLocalStatics().entrySet()) {

				// For each invocable, get HashMap of each var and value defn
				Map<ByteString,PHPValue> inMap = entry.getValue();

				// Convert each defn in map to PHPArray
				PHPArray outArray = new PHPArray();
				// Working statics for the copy are rebuilt from the initial values, not from the
				// source's current working values.
				for (Map.Entry<ByteString,PHPValue> mapEntry: inMap.entrySet()) {
					// Note: clone so we don't share initial values across copies
					PHPValue outValue = mapEntry.getValue().clone();
					outArray.putValue(mapEntry.getKey(), outValue);
				}

				// Create var map from that for each invocable
				VarMapPHPArray outMap = new VarMapPHPArray(outArray);

				// Stash in map as working copy
				getLocalStatics().put(entry.getKey(), outMap);
			}
		}
	}
	
	/**
	 * Every referenced class must have an entry in oldToNewClasses; the asserts check the
	 * superclass and interfaces. Values are replaced for existing keys only, so the key set does
	 * not change while it is iterated.
	 */
	public void fixClassReferences(HashMap<PHPClass, PHPClass> oldToNewClasses) {
		
		if (superClass != null) {
			superClass = oldToNewClasses.get(superClass);
			assert(superClass != null);
		}
		
		constantDescriptors.fixClassReferences(oldToNewClasses);	
		instancePropertyDescriptors.fixClassReferences(oldToNewClasses);
		staticPropertyDescriptors.fixClassReferences(oldToNewClasses);
		
		if (constructor != null) {
			constructor.fixClassReferences(oldToNewClasses);
		}									 

		methods.fixClassReferences(oldToNewClasses);
		
		// Fix up interfaces
		for (String key : interfaces) {
			PHPClass oldClass = interfaces.get(key);
			PHPClass newClass = oldToNewClasses.get(oldClass);
			assert(newClass != null);
			interfaces.put(key, newClass);
		}
		
	}

	public boolean isDelayedInitialisationInProgress() {
		return delayedInitialisationInProgress;
	}
	
	public ArrayList<NameString> getPreliminaryInterfaceList() {
		return preliminaryInterfaceList;
	}
	  
	public XAPIClass getXAPIClass(RuntimeInterpreter runtime) {
		if (myXAPIClass == null) {
			myXAPIClass = new XAPIClassImpl(runtime, this);	
		} 		 
		return myXAPIClass;
	}
	
	public Object getXAPICToken() {
		return xapicToken;
	}

	public void setXAPICToken(Object xapicToken) {
		this.xapicToken = xapicToken;
	}

	public PHPPropertyDescriptorMap getInstancePropertyDescriptors() {
		return instancePropertyDescriptors;
	}

	/**
	 * @return the localStaticVariables
	 */
	public HashMap<Invocable, VarMapPHPArray> getLocalStatics() {
		return localStaticVariables;
	}
	private Map<Invocable, Map<ByteString, PHPValue>> getInitialLocalStatics() {
		return InitialLocalStaticVariables;
	}

	public VarMapPHPArray getLocalStaticVariables(Invocable invocable,
			  						boolean createIfEmpty) {
		VarMapPHPArray varMap = localStaticVariables.get(invocable);

		// Returns null when there is no entry and createIfEmpty is false. Otherwise an empty map
		// is registered and reused on later calls.
		if ((varMap == null) && createIfEmpty) {

			// Create a new var map (initially empty)
			varMap = new VarMapPHPArray();

			// Put var map into map as working copy
			localStaticVariables.put(invocable, varMap);
		}
		return varMap;
	}
	 	
	public Map<ByteString,PHPValue> getInitialLocalStaticVariables(Invocable invocable, boolean createIfEmpty) {
		Map<ByteString,PHPValue> varMap;
		varMap = InitialLocalStaticVariables.get(invocable);
		// Same rule as getLocalStaticVariables, applied to the initial values that copies of this
		// class start from.
		if ((varMap == null) && createIfEmpty) {
			varMap = new HashMap<ByteString, PHPValue>();
			InitialLocalStaticVariables.put(invocable, varMap);
		}
		return varMap;
	}
	
	public void setInitialLocalStaticVariables(Invocable invocable, Map<ByteString, PHPValue> map) {
		// Replaces any existing initial values for the invocable.
		InitialLocalStaticVariables.put(invocable, map);
	}

	@Override
	public String toString() {
	     return name.toString();
	}
}
