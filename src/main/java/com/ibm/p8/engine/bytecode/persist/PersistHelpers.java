package com.ibm.p8.engine.bytecode.persist;

import com.ibm.p8.engine.bytecode.level2.ScriptExecutable;
import com.ibm.p8.engine.core.CodeValueResolver;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.lang.reflect.Constructor;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *         Common helpers used by the bytecode cache
 *         Rebuilds the functions, classes, methods, properties and global statics definitions loaded from the cache
  */		
public class PersistHelpers {
	
	/**
	 * These visibility strings are read once, when this class is initialised, from the runtime
	 * interpreter of the current thread. A RuntimeInterpreter must therefore be available through
	 * ThreadLocalRuntime the first time PersistHelpers is touched. The visibility arguments passed
	 * to getProperty and addClassMethod must equal these messages exactly.
	 */
	private static String vpublic = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.public");
	private static String vprotected = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.protected");
	private static String vprivate = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.private");
	
	/**
	 * Adds the main script body to the program cache
	 * @param pc PHP program cache entry to configure
	 * @param loader the URLClassLoader used to load the definitions
	 * @param classname script body class name to load
	 * @param filename file name of the loaded script body
	 */
	public static void addProgramToEntry(RuntimeInterpreter runtime, ProgramCacheEntry pc, URLClassLoader loader, String classname, String filename) {
		
		Class<?> clazz = null;
		
		try {
			
			// initialize=true runs the generated class's static initialisers during the load, so
			// failures there surface here and are wrapped in CachingError.
			clazz = Class.forName(classname, true, loader);
			
			if(clazz!=null){	
				
				int startLineNumber = 0;
				int endLineNumber = 0;
				String docComment = null;
		        // The main body has no source range or doc comment, so its lines are 0 and 0. It
		        // is the only invocable built here with isMain=true apart from resolver
		        // placeholders.
		        UserSpaceInvocable main  = createUserSpaceInvocable(false, "main", filename, startLineNumber, endLineNumber, docComment, false, true);
		        main.setProgramCacheEntry(pc);

				// Asserts run only when enabled. Otherwise a class of the wrong type fails on the
				// cast below with ClassCastException, which the catch turns into CachingError.
				assert(ScriptExecutable.class.isAssignableFrom(clazz));
				// The generated class must expose a public constructor taking a
				// UserSpaceInvocable. The executable receives main before main has its body code.
				ScriptExecutable p = (ScriptExecutable) clazz.getConstructor(UserSpaceInvocable.class).newInstance(main);
			 	
		        main.setBodyCode(p);        

		        // main is published on the entry only after its body is set, so a load failure
		        // leaves pc without a main.
		        pc.setMain(main);			
			}
		
		} catch (Throwable e) {
			// Every Throwable, Errors included, becomes a CachingError. The superclass is added to
			// the message to help tell a wrong class from one that failed to load.
			throw new CachingError("Unable to load the program class." + e + " super" + (clazz == null ? null : clazz.getSuperclass()));
		}
	}
	
	/**
	 * initialize a PHP program cache entry
	 * @param runtime Current running RuntimeInterpreter 
	 * @param cacheEntry PHP program cache entry to configure
	 * @param lastmod php script last modification time in the file system
	 * @param lastused last use of the php script by the runtime
	 */
	public static void initProgramCacheEntry(RuntimeInterpreter runtime, ProgramCacheEntry cacheEntry, long lastmod, long lastused) {	
		// lastmod is the script's file-system modification time. lastused is the runtime's last
		// use of the script.
		cacheEntry.init();
		cacheEntry.setLastModified(lastmod);
		cacheEntry.setLastUsed(lastused);
	}

	/**
	 * Add a boolean static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv function or method object to add the static variables to
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param boolean value of the static variable
	 */
	public static void addFunctionBooleanStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, boolean value) {	
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map!=null) map.put(name, PHPBoolean.createBool(value));
		}
	}
	
	/**
	 * Add a boolean static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param boolean value of the static variable
	 */	
	public static void addMethodBooleanStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, boolean value) {		
		if(inv!=null){
			// Method statics are stored on the PHP class, not in pc. The pc and runtime arguments
			// are not used here, and the returned map is used without a null check.
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, PHPBoolean.createBool(value));
		}
	}

	/**
	 * Add a boolean static to a global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param boolean value of the static variable
	 */
	public static void addGlobalBooleanStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, boolean value) {		
		// Global statics share one map per cache entry, so a repeated name overwrites the earlier
		// value.
		pc.getGlobalStaticVariables().put(name, PHPBoolean.createBool(value));
	}
	
	/**
	 * Add an integer static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv function or method object to add the static variables to
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param int value of the static variable
	 */	
	public static void addFunctionIntStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, long value) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map!=null) map.put(name, PHPInteger.createInt(value));
		}		
	}
	
	/**
	 * Add an integer static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param int value of the static variable
	 */	
	public static void addMethodIntStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, long value) {		
		if(inv!=null){
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, PHPInteger.createInt(value));
		}
	}
		
	/**
	 * Add an integer static to a global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param int value of the static variable
	 */	
	public static void addGlobalIntStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, long value) {			
		pc.getGlobalStaticVariables().put(name, PHPInteger.createInt(value));
	}
		
	/**
	 * Add a double static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv function or method object to add the statics to
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param double value of the static variable
	 */	
	public static void addFunctionDoubleStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, double value) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);			
			if (map!=null) map.put(name, PHPDouble.createDouble(value));
		}	
	}
	
	/**
	 * Add a double static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param double value of the static variable
	 */		
	public static void addMethodDoubleStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, double value) {
		if(inv!=null){
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, PHPDouble.createDouble(value));
		}
	}
	
	/**
	 * Add a double static to a global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param double value of the static variable
	 */	
	public static void addGlobalDoubleStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, double value) {
		pc.getGlobalStaticVariables().put(name, PHPDouble.createDouble(value));
	}
	
	/**
	 * add a null static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv function or method invocable object to add the statics to
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 */
	public static void addFunctionNullStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map!=null) map.put(name, PHPNull.NULL);
		}		
	}
	
	/**
	 * add a null static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 */	
	public static void addMethodNullStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name) {
		if(inv!=null){
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, PHPNull.NULL);
		}		
	}
	
	/**
	 * add a null static to a global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 */	
	public static void addGlobalNullStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name) {
		pc.getGlobalStaticVariables().put(name, PHPNull.NULL);
	}
	
	/**
	 * Utility method to return a map of statics associated to a function or a method.
	 * This method creates a map if it does not exist
	 * @param pc PHP program cache entry to configure
	 * @param inv invocable object to return the static map to
	 * @return Map<ByteString, PHPValue> the existing or newly created map
	 */
	public static Map<ByteString, PHPValue> getFunctionStaticMap(ProgramCacheEntry pc, UserSpaceInvocable inv) {	
		// Local statics of functions live in the cache entry, keyed by the invocable. Methods keep
		// theirs on the PHPClass instead.
		Map<ByteString, PHPValue> map = pc.getLocalStaticVariables().get(inv);
		
		// On first use for an invocable, a LinkedHashMap is stored, so statics keep the order in
		// which they are added. A second add with the same name replaces the earlier value and
		// does not append.
		if(map==null) {
			pc.getLocalStaticVariables().put(inv, new LinkedHashMap<ByteString, PHPValue>());
			// The map is read back from the cache entry, so the caller writes into the instance
			// the entry actually holds.
			map = pc. getLocalStaticVariables().get(inv);
		}
		
		return map;
	}
	
	/**
	 * add a String static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv invocable object to add the statics
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param String value of the static variable
	 */	
	public static void addFunctionStringStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, String value) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map!=null) map.put(name, PHPString.create(value));
		}			
	} 
	
	/**
	 * add a String static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param String value of the static variable
	 */		
	public static void addMethodStringStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, String value) {				
		if(inv!=null){
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, PHPString.create(value));
		}			
	} 
	
	/**
	 * add an unresolved static to a function
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv invocable object to add the statics to
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param loader the URLClassLoader used to load the definitions
	 * @param value name of the class to load that implements the static
	 */	
	public static void addFunctionUnresolvedStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, URLClassLoader loader, String value) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map!=null) map.put(name, createUnresolved(runtime, loader, value));
		}
	}
	
	/**
	 * add an unresolved static to a method
	 * @param phpClass the PHP class object the method is associated with
	 * @param inv the method object which owns the statics
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param loader the URLClassLoader used to load the definitions
	 * @param value name of the class to load that implements the static
	 */		
	public static void addMethodUnresolvedStatic(PHPClass phpClass, UserSpaceInvocable inv, RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, URLClassLoader loader, String value) {
		
		if(inv!=null){
			Map<ByteString, PHPValue> map = phpClass.getInitialLocalStaticVariables(inv, true);
			map.put(name, createUnresolved(runtime, loader, value));
		}
	}  	
	
	/**
	 * add a String static to the global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param name name of the variable
	 * @param String value of the static variable
	 */		
	public static void addGlobalStringStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, ByteString name, String value) {
		pc.getGlobalStaticVariables().put(name, PHPString.create(value));
	}
	
	/**
	 * add an unresolved static to the global definitions
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param loader the URLClassLoader used to load the definitions
	 * @param name name of the variable
	 * @param javaclass name of the class to load that implements the static
	 */		
	public static void addGlobalUnresolvedStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc, URLClassLoader loader, ByteString name, String javaclass) {
		pc.getGlobalStaticVariables().put(name, createUnresolved(runtime, loader, javaclass));
	}
	
	/**
	 * add parameter information to a function declaration
	 * @param runtime Current running RuntimeInterpreter
	 * @param inv invocable object to add the parameter information
	 * @param pc PHP program cache entry to configure
	 * @param name name of the parameter
	 * @param isHinted is the parameter hinted
	 * @param hintClassName if hinted this is the class name of the hint
	 * @param isPassByRef is it a referenced parameter
	 * @param loader the URLClassLoader used to load the definitions
	 * @param defaultClass name of the class to load that implements the default value
	 */		
	public static void addInfoList(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc, ByteString name, 
																									boolean isHinted, 
																									String hintClassName, 
																									boolean isPassByRef, 
																									URLClassLoader loader, 
																									String defaultClass) {
		ExecutableCode code = null;
		
		// The default-value resolver is loaded before inv is checked, so an unloadable default
		// class throws CachingError even when inv is null. With no default class, the parameter
		// gets a null default code.
		if (defaultClass != null){ //need to create the ExecutableCode associated with the default value.
			code = loadResolver(runtime, loader, defaultClass);
		}
		
		if(inv!=null) {
			UserSpaceInvocableParamInfo info = new UserSpaceInvocableParamInfo(name, hintClassName, isHinted, isPassByRef, code);		
			// Parameters are appended, so callers must add them in declaration order.
			inv.addParamInfo(info);
		}
	}

	/**
	 * add function body definition to the program cache entry
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param loader the URLClassLoader used to load the definitions
	 * @param conditional is the function conditionally defined
	 * @param classname name of the function body program to load
	 * @param functionname name of the function
	 * @param hasHints does the function have any hinted parameters
	 * @param filename file name where the function is defined
	 * @param startLineNumber starting line number of the function definition
	 * @param endLineNumber end line number of the function definition
	 * @param exFileName auxilliary file name 
	 * @param docComment associated document comment
	 * @param isReturnByReference is the function a referenced return
	 * @param className associated class name
	 * @return UserSpaceInvocable the function body definition associated with the function
	 */		
	public static UserSpaceInvocable addFunctionToEntry(RuntimeInterpreter runtime, ProgramCacheEntry pc, URLClassLoader loader, boolean conditional, String classname, String functionname, boolean hasHints, String filename, int startLineNumber, int endLineNumber, String exFileName, String docComment, boolean isReturnByReference, String className) {
		
		try {
			Class<?> clazz = Class.forName(classname, true, loader);

			
			if(clazz==null) return null;
			
			UserSpaceInvocable function = createUserSpaceInvocable(hasHints, functionname, filename, startLineNumber, endLineNumber, docComment, isReturnByReference, false);
		    function.setProgramCacheEntry(pc);
		    // A declaring class name is recorded only when className is non-null. Plain functions
		    // keep none.
		    if(className!=null) function.setDeclaringClassName(new NameString(className));
		    
			assert(ScriptExecutable.class.isAssignableFrom(clazz));
			
			// The function receives its body only after the executable is built around it, the
			// same pattern as addProgramToEntry.
			ScriptExecutable scriptExecutable = (ScriptExecutable) (clazz.getConstructor(UserSpaceInvocable.class).newInstance(function));
	        function.setBodyCode(scriptExecutable);
	       
	        // Conditional functions go to a separate list from unconditional ones. The function is
	        // added to exactly one list.
	        if(conditional)
				pc.getConditionalFunctions().add(function);
			else
				pc.getFunctions().add(function);
	        
	        return function;
	        
		} catch (Throwable e) {
			// Only the message of the cause is kept, not its type or stack.
			throw new CachingError("Unable to new the function class." + e.getMessage());
		}	
	}
	
	
	/**
	 * add a class definition to the program cache entry
	 * @param runtime Current running RuntimeInterpreter
	 * @param pc PHP program cache entry to configure
	 * @param loader the URLClassLoader used to load the definitions
	 * @param conditional is the class conditionally defined
	 * @param classname name of the PHP class
	 * @param superclass name of the super class, or null
	 * @param type 1 for abstract, 2 for concrete, anything else for an interface
	 * @param filename file name where the class is defined
	 * @param startline starting line number of the class definition
	 * @param endline end line number of the class definition
	 * @param doccomment associated document comment
	 * @param isfinal is the class final
	 * @return PHPClass the created class definition
	 */	
	public static PHPClass addClassToEntry(RuntimeInterpreter runtime, ProgramCacheEntry pc, URLClassLoader loader, boolean conditional, String classname, String superclass, int type, String filename, int startline, int endline, String doccomment, boolean isfinal) {
		
		try {
			PHPClass clazz = PHPClass.createUserspaceClass(new NameString(classname), filename, startline, endline);
			clazz.setFinal(isfinal);
			
			if(superclass!=null)
				clazz.setSuperClassName(new NameString(superclass));
			
			// Type code 1 means abstract and 2 means concrete. Any other value, including 0 or a
			// negative number, produces an interface.
			switch(type){
				case 1:
					clazz.setType(PHPClass.PHPClassType.ABSTRACT);
					break;
				case 2:
					clazz.setType(PHPClass.PHPClassType.CONCRETE);
					break;
				default:
					clazz.setType(PHPClass.PHPClassType.INTERFACE);
					break;
			}
			
			// A missing doc comment is stored as the PHP value false, not as null. getProperty
			// does the same for properties.
			if(doccomment==null){
				clazz.setDocComment(PHPBoolean.createBool(false));
			}else{
				clazz.setDocComment(PHPString.create(doccomment));			
			}
			
			// Like functions, a class is placed in exactly one of the conditional or unconditional
			// lists.
			if(conditional)
				pc.getConditionalClasses().add(clazz);
			else
				pc.getClasses().add(clazz);
	       
	        return clazz;
	        
		} catch (Throwable e) {
			throw new CachingError("Unable to create PHPClass." + e.getMessage());
		}
		
	}
	
	public static UserSpaceInvocable createUserSpaceInvocable(boolean inHasHints,
			 String functionName,
			 String fileName,
			 int startLineNumber,
			 int endLineNumber,
			 String docComment,
			 boolean isReturnByReference,
			 boolean isMain) 
	{
	    return new UserSpaceInvocable(inHasHints, functionName, fileName, startLineNumber, endLineNumber, docComment, isReturnByReference, isMain);	
	}
	
	/**
	 * Unlike the other helpers, this and addParamInfo are instance methods, so they need a
	 * PersistHelpers object.
	 */
	public UserSpaceInvocableParamInfo createParamInfo(ByteString inName, 
  			 String inHintClassName, 
  			 boolean inIsHinted, 
  			 boolean inIsRef, 
  			 ExecutableCode inDefaultValueNode) 
	{
		return new UserSpaceInvocableParamInfo(inName, inHintClassName, inIsHinted, inIsRef, inDefaultValueNode);
	}
	
	public void addParamInfo(UserSpaceInvocable usi, UserSpaceInvocableParamInfo ininfo) {
		usi.addParamInfo(ininfo);
	}
	
	private static PHPPropertyDescriptor  getProperty(String visibility, boolean isStatic, ByteString propName, int lineNumber, String fileName, String docComment, PHPValue value) {
		
		PHPPropertyDescriptor prop = null;
	
		// Visibility is matched by exact string equality against the error-handler messages. An
		// unmatched string leaves prop null, and every addClassProp/addClassConst caller then adds
		// nothing, without any error.
		if(visibility.equals(vprivate))	{
			prop = new PHPPropertyDescriptor(Visibility.PRIVATE, isStatic, propName, value);
		} else if(visibility.equals(vprotected)) {
			prop = new PHPPropertyDescriptor(Visibility.PROTECTED, isStatic, propName, value);
		} else if(visibility.equals(vpublic)) {
			prop = new PHPPropertyDescriptor(Visibility.PUBLIC, isStatic, propName, value);
		}
		
		// The line, file and doc comment are applied only when the visibility matched. Otherwise
		// null is returned unchanged.
		if(prop!=null) {
			
			prop.setLineNumber(lineNumber);
			prop.setFileName(fileName);
			
			//add the docComment
			if(docComment!=null) {
				prop.setDocComment(PHPString.create(docComment));
			}else{
				prop.setDocComment(PHPBoolean.createBool(false));
			}
		}		
		return prop;
	}
	
	public static void addClassPropBoolean(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, boolean value) {
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		// The static flag passed here is replaced by setStatic(isStatic) below. isStatic alone
		// decides whether the descriptor joins the static or the instance property list.
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, PHPBoolean.createBool(value));
	
		if(prop!=null) {
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			// Each property descriptor records its declaring class before it is added to a list.
			prop.setDeclaringPHPClass(clazz);
			
			if(isStatic) {
				// isStatic picks the list: static properties go to getStaticPropertyDescriptors
				// and all others to getPropertyDescriptors.
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}	
	
	public static void addClassPropInt(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, long value) {	
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, PHPInteger.createInt(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			
			if(isStatic) {
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}	
	
	public static void addClassPropDouble(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, double value) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, PHPDouble.createDouble(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);

			if(isStatic) {
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}	
	
	public static void addClassPropNull(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, PHPNull.NULL);
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			
			if(isStatic) {
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}	
		
	public static void addClassPropString(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, String value) {
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, PHPString.create(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			
			if(isStatic) {
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}
	
	public static void addClassPropUnresolved(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, URLClassLoader loader, String value) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, false, propName, lineNumber, fileName, docComment, createUnresolved(runtime, loader, value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			
			if(isStatic) {
				clazz.getStaticPropertyDescriptors().add(prop);
			} else {
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}
	
	public static void addClassConstBoolean(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, boolean value) {
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		// Constants are built with true here, but setStatic(isStatic) below sets the final flag.
		// Constants always go to the constant list, whatever isStatic says.
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, PHPBoolean.createBool(value));
	
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			// Constants always go to the constant list, whatever isStatic says.
			clazz.getConstantDescriptors().add(prop);
		}
	}	
	
	public static void addClassConstInt(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, long value) {	
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, PHPInteger.createInt(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			
			clazz.getConstantDescriptors().add(prop);
		}
	}	
	
	public static void addClassConstDouble(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, double value) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, PHPDouble.createDouble(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);

			clazz.getConstantDescriptors().add(prop);
		}
	}	
	
	public static void addClassConstNull(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, PHPNull.NULL);
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			
			clazz.getConstantDescriptors().add(prop);
		}
	}	
		
	public static void addClassConstString(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, String value) {
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, PHPString.create(value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			
			clazz.getConstantDescriptors().add(prop);
		}
	}
	
	public static void addClassConstUnresolved(RuntimeInterpreter runtime, PHPClass clazz, ByteString propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, URLClassLoader loader, String value) {		
		
		PHPPropertyDescriptor prop;
		
		if(clazz==null) return;
		
		prop = getProperty(visibility, true, propName, lineNumber, fileName, docComment, createUnresolved(runtime, loader, value));
		
		if(prop!=null) {
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			
			clazz.getConstantDescriptors().add(prop);
		}
	}
	
	public static void addClassPrelim(RuntimeInterpreter runtime, PHPClass clazz, String name){
		// A null class is ignored. Names are appended in the order given.
		if(clazz==null) return;
		
		// Interfaces are recorded only as names here.
		clazz.getPreliminaryInterfaceList().add(new NameString(name));
	}
	
	/**
	 * Create a PHPUnresolved, that has a CodeValueResolver to do the real build work af a given resolver class
	 * This is used to create the default values of parameters and class definitions, as they can be PHPValue.UNRESOLVED
	 * @param loader the URLClassLoader used to load the definitions
	 * @param javaClassName name of the class to load that implements the unresolved
	 */
	private static PHPValue createUnresolved(RuntimeInterpreter runtime, URLClassLoader loader, String javaClassName){	
		
		// Each call loads and instantiates the resolver class eagerly and wraps it in a new
		// CodeValueResolver. Two statics naming the same class do not share a value object.
		ExecutableCode code = loadResolver(runtime, loader, javaClassName);
		CodeValueResolver res = new CodeValueResolver(code);
		return PHPUnresolved.createUnresolved(res);
	}
	
	private static ExecutableCode loadResolver(RuntimeInterpreter runtime, URLClassLoader loader, String classname) {
		try{
			Class<?> clazz = Class.forName(classname, true, loader);

			if(clazz==null) return null;
			
			// As elsewhere, this check runs only with assertions enabled. A class of the wrong
			// type otherwise fails on the cast and is rethrown as CachingError.
			assert(ScriptExecutable.class.isAssignableFrom(clazz));
				
			Constructor constructor = clazz.getConstructor(UserSpaceInvocable.class);
				
			//build a dummy UserSpaceInvocable and associate it with the class...
		    UserSpaceInvocable inv = new UserSpaceInvocable(false, "resolver", "resolver_file", 0, 0, null, false, true);
            // The executable itself is returned as the ExecutableCode. No body code is set on the
            // placeholder invocable.
            return (ScriptExecutable) constructor.newInstance(inv);
        
		} catch (Throwable e) {          
			throw new CachingError("Unable to create a resolver. " + e.getMessage());
		}
	}  
	
	public static UserSpaceInvocable addClassMethod(RuntimeInterpreter runtime, PHPClass theclazz, URLClassLoader loader, ProgramCacheEntry pc, String javaClassName, String methodName, String visibility, int startLineNumber, int endLineNumber, String fileName, boolean isAbstract, boolean isStatic, boolean isFinal, boolean isConstructor, boolean hasHints, boolean isReturnByRef, String docComment) {
     
		//the PHP class the method is added to
		if(theclazz==null) return null;
		
		try{
			Class<?> clazz = Class.forName(javaClassName, true, loader);
			// A null PHP class returns null before any Java class is loaded.
			if(clazz==null) return null;
        
			UserSpaceInvocable body  = createUserSpaceInvocable(hasHints, methodName, fileName, startLineNumber, endLineNumber, docComment, isReturnByRef, false);
	        // The declaring class name is taken from the PHP class, so method bodies always carry
	        // their owner's name.
	        body.setDeclaringClassName(theclazz.getName());
			body.setProgramCacheEntry(pc);
		
			assert(ScriptExecutable.class.isAssignableFrom(clazz));
						
			ScriptExecutable scriptExecutable = (ScriptExecutable) (clazz.getConstructor(UserSpaceInvocable.class).newInstance(body));
	        body.setBodyCode(scriptExecutable);  
	        // The static flag is set on the body invocable. isAbstract and isFinal are set on the
	        // PHPMethod instead.
	        body.setStatic(isStatic);
         
			PHPMethod meth = new PHPMethod();
			meth.setMethodBody(body);
			
			if(isAbstract){
				meth.setAbstract();		    	 
			}
		    
		    meth.setName(new NameString(methodName));

			// An unmatched visibility string leaves the method's visibility at whatever PHPMethod
			// starts with. No error is raised.
			if(visibility.equals(vprivate)) {
				meth.setVisibility(Visibility.PRIVATE);
			} else if(visibility.equals(vprotected)) {
				meth.setVisibility(Visibility.PROTECTED);
			} else if(visibility.equals(vpublic)) {
				meth.setVisibility(Visibility.PUBLIC);
			}
			
			meth.setFinal(isFinal);
		    
			// The method is registered on the class only after its body, name, visibility and
			// flags are all set. Any failure before this point leaves the class unchanged.
			theclazz.addMethod(runtime, meth);
			
			return body;
		 } catch (Throwable e) {          
			// Like the other loaders, this wraps every Throwable into CachingError. The cause's
			// text is included in the message.
			throw new CachingError("Unable to instanciate the class:" + e );
		 }		
	   }
}
