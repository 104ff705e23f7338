/*
 * Generates the bytecode of a cache loader method whose three arguments are the runtime, the
 * program cache entry and a URLClassLoader, the parameter list of AbstractCacheLoader.load. Each
 * emit method pushes some of those arguments plus baked-in constants, then ends with a static call
 * to a PersistHelpers method whose name the caller supplies; most go through
 * closeCompileDelegationWithExtraArgs, which puts RuntimeInterpreter first in the signature. Calls
 * nest through the operand stack. A loader call leaves a UserSpaceInvocable or PHPClass on the
 * stack, later calls duplicate it so each helper receives it, and a closing drop removes it.
 * Values that need code to compute are first compiled into resolver classes by
 * PersistentCacheWriter.writeResolverClass, and only the class names are embedded. Value types
 * that cannot be written raise CachingError.
 */
package com.ibm.p8.engine.bytecode.persist;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ComponentizedMethodCall;
import com.ibm.p8.engine.bytecode.EmbeddedConstantValue;
import com.ibm.p8.engine.bytecode.VirtualConstants;
import com.ibm.p8.engine.bytecode.level2.ScriptExecutable;
import com.ibm.p8.engine.core.CodeValueResolver;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPMethodMap;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptorMap;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class VirtualCacheLoaderWriter extends AsmMethodWriter {
	/**
	 * The reflected load(RuntimeInterpreter, ProgramCacheEntry, URLClassLoader) method of
	 * AbstractCacheLoader, looked up once when the class initialises; the static initialiser
	 * derives the offset constants from its parameter types.
	 */
	public final static Method OVERRIDEE;
	public final static int PARAM_THIS_OFFSET = 0;
	/**
	 * Both offsets are one plus the parameter's index in OVERRIDEE, counting the receiver at
	 * offset 0 (PARAM_THIS_OFFSET).
	 */
	public final static int PARAM_RUNTIME_OFFSET;
	public final static int PARAM_EXECUTIONCONTEXT_OFFSET;

	static {
    	try {
    		// getMethod only finds a public method with exactly these three parameter types, so
    		// the class fails to initialise if that signature changes.
    		OVERRIDEE = AbstractCacheLoader.class.getMethod("load", new Class[]{RuntimeInterpreter.class, ProgramCacheEntry.class, URLClassLoader.class});
    		Class[] params = OVERRIDEE.getParameterTypes();

    		int paramRuntimeOffset = 1;
    		int paramExecutionContextOffset = 2;
    		// Worked through the current signature: RuntimeInterpreter is at index 0, so the
    		// runtime offset becomes 1. No parameter is an ExecutionContext, so that offset keeps
    		// its starting value of 2.
    		for(int i = 0; i < params.length;i++) {
    			if(params[i] == RuntimeInterpreter.class) {
    				paramRuntimeOffset =1+i;
    			} else if(params[i] == ExecutionContext.class) {
    				paramExecutionContextOffset =1+i;
    			}
    		}
    		PARAM_RUNTIME_OFFSET = paramRuntimeOffset;
    		PARAM_EXECUTIONCONTEXT_OFFSET = paramExecutionContextOffset;
        
    	} catch(Exception ex) {
    		// Any reflection failure here escapes the static initialiser, so the JVM reports it as
    		// an ExceptionInInitializerError and the class cannot be used.
    		throw new RuntimeException("unexpected environment",ex);
    	}
    }

	public VirtualCacheLoaderWriter(
		AsmClassWriter cw,
		int access,
		String name,
		String desc,
		boolean isStatic,
		int length) {

		super(cw, access, name, desc, isStatic, length);
	}

	/**
	 * Argument positions 0, 1 and 2 follow the order of load's parameters: runtime, then cache
	 * entry, then class loader.
	 */
	protected void compilePushRuntime() {
		emitLoadArgument(0);
	}

	protected void compilePushEntry() {
		emitLoadArgument(1);
	}

	protected void compilePushLoader() {
		emitLoadArgument(2);
	}
	/**
	 * @see AsmMethodWriter#compileReturn()
	 */
	public void compileReturn() {
		emitReturn();
	}

	/**
	 * Starts a call whose first argument is the runtime; the matching
	 * closeCompileDelegationWithExtraArgs call must follow once the remaining arguments are
	 * pushed.
	 */
	public void openCompileDelegation() {
		compilePushRuntime();
	}

	/**
	 * Trace with object X on top: dup gives X X, pushing the runtime gives X X R, and swap gives X
	 * R X. The helper therefore receives (runtime, X, ...), and X stays underneath for the next
	 * call.
	 */
	public void openCompileDelegationWithDup() {
		// keep the loaded object on the stack and pass a copy of it after the runtime
		emitDup();
		compilePushRuntime();
		emitSwap();
	}


	/**
	 * A null string becomes a null constant. A string that constant_UTF8_64k_check rejects goes
	 * through emitLoadExternal rather than being embedded as an inline string constant.
	 */
	protected void compilePassStringConstant(String constantString) {
		if(constantString == null) {
			emitLoadNullConstant();
		} else if (!constant_UTF8_64k_check(constantString)) {
			emitLoadExternal(constantString);
		} else {
			emitLoadStringConstant(constantString);
		}

	}

	/**
	 * Describes how the loaded class rebuilds a ByteString: it calls VirtualConstants'
	 * create-ByteString method with the decoded Java string.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(
		String constantValue) {
		return new ComponentizedMethodCall(
			VirtualConstants.getCreateByteStringMethod(),
			constantValue);
	}

	/**
	 * The check runs on the decoded Java string. When it passes, the ByteString is embedded as a
	 * constant that is rebuilt through createMethodCallInfo. When it fails, the original
	 * ByteString object goes to emitLoadExternal instead.
	 */
	protected void compilePassStringConstant(ByteString constantString) {
		if(constantString == null) {
			emitLoadNullConstant();
		} else {
			String decoded = constantString.getJavaString();

			if(constant_UTF8_64k_check(decoded)) {
				EmbeddedConstantValue embedded = new EmbeddedConstantValue(ByteString.class, createMethodCallInfo(decoded));
				emitLoadConstant(embedded);
			} else {
				emitLoadExternal(constantString);
			}
		}
	}

	/**
	 * Builds the helper's parameter list as RuntimeInterpreter followed by extratypes, so the
	 * caller must have pushed the runtime first and then one value per extra type, in order. For
	 * example, three extra types produce a four-entry signature. A null extratypes array gives a
	 * one-parameter call.
	 */
	public void closeCompileDelegationWithExtraArgs(Class returntype, String name, Class... extratypes) {
		Class args[];
		if(extratypes == null) {
			args = new Class[1];
			args[0] = RuntimeInterpreter.class;
		} else {
			args = new Class[1+extratypes.length];
			args[0] = RuntimeInterpreter.class;
			for(int i = 0; i < extratypes.length;i++)
				args[i+1] = extratypes[i];
		}
		emitStaticCall(
			PersistHelpers.class,
			name,
			returntype,
			args);
	}

	/**
	 * Void-returning form. The helper's result is not left on the stack, so the duplicated owner
	 * object remains on top afterwards.
	 */
	public void closeCompileDelegationWithExtraArgs(String name, Class... extratypes) {
		closeCompileDelegationWithExtraArgs(void.class, name, extratypes);
	}


	/**
	 * Expects the owning UserSpaceInvocable on top of the stack. The helper receives (runtime,
	 * invocable, entry, varname, flag), and the invocable is still there afterwards for the next
	 * variable.
	 */
	public void emitFunctionVar(PersistentCacheWriter pcw, String name, ByteString varname, boolean value) {
		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadBooleanConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					boolean.class});	
	}


	/**
	 * Expects the PHPClass below the method's UserSpaceInvocable. Dup2 copies that pair, so after
	 * the void call consumes (class, invocable, runtime, entry, varname, flag), the original pair
	 * stays on the stack for further statics and the parameter list.
	 */
	public void emitMethodVar(PersistentCacheWriter pcw, String name, ByteString varname, boolean value, PHPClass phpClass) {
		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadBooleanConstant(value);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					boolean.class});
	}

	/**
	 * Top-level form with no owning object on the stack, so nothing is duplicated and the stack
	 * ends as it began.
	 */
	public void emitGlobalVar(String name, ByteString varname, boolean value) {
		openCompileDelegation();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadBooleanConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					boolean.class});	
	}

	/**
	 * Same stack pattern as the boolean overload, but the value is a long, which the helper
	 * signature declares as long.class.
	 */
	public void emitFunctionVar(PersistentCacheWriter pcw, String name, ByteString varname, long value) {
		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadLongConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					long.class});	
	}


	public void emitMethodVar(PersistentCacheWriter pcw, String name, ByteString varname, long value, PHPClass phpClass) {
		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadLongConstant(value);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					long.class});
	}

	public void emitGlobalVar(String name, ByteString varname, long value) {
		openCompileDelegation();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadLongConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					long.class});	
	}


	/**
	 * Variant with no value argument, used for statics whose value is null.
	 */
	public void emitFunctionVar(PersistentCacheWriter pcw, String name, ByteString varname) {
		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class});	
	}


	public void emitMethodVar(PersistentCacheWriter pcw, String name, ByteString varname, PHPClass phpClass) {
		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class});
	}

	public void emitGlobalVar(String name, ByteString varname) {
		openCompileDelegation();
		compilePushEntry();
		compilePassStringConstant(varname);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					ByteString.class});	
	}



	/**
	 * Double-valued counterpart of the function-static overloads.
	 */
	public void emitFunctionVar(PersistentCacheWriter pcw, String name, ByteString varname, double value) {
		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadDoubleConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					double.class});	
	}


	public void emitMethodVar(PersistentCacheWriter pcw, String name, ByteString varname, double value, PHPClass phpClass) {
		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadDoubleConstant(value);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					double.class});
	}

	/**
	 * Double-valued global counterpart; the stack ends as it began.
	 */
	public void emitGlobalVar(String name, ByteString varname, double value) {
		openCompileDelegation();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadDoubleConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					double.class});	
	}

	/**
	 * The value is loaded with emitLoadStringConstant directly, so it skips the null and
	 * emitLoadExternal branches that compilePassStringConstant applies to the variable name.
	 */
	public void emitFunctionVar(PersistentCacheWriter pcw, String name, ByteString varname, String value) {
		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadStringConstant(value);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					String.class});	
	}


	/**
	 * String-valued method static; the value is loaded directly as a string constant, like the
	 * function form.
	 */
	public void emitMethodVar(PersistentCacheWriter pcw, String name, ByteString varname, String value, PHPClass phpClass) {
		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadStringConstant(value);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					String.class});
	}

	/**
	 * The value is compiled into a resolver class first, and only its Java class name is embedded.
	 * The helper also receives the class loader, which it can use to find that class when the
	 * cache is loaded. A null name from writeResolverClass stops generation with CachingError.
	 */
	public void emitFunctionUnresolvedVar(PersistentCacheWriter pcw, String name, ByteString varname, PHPValue value) {
		// get the java class name
		String javaClassName = pcw.writeResolverClass(value);
		if(null == javaClassName) {
			throw new CachingError("function unresolved value did not compile");
		}

		openCompileDelegationWithDup();
		compilePushEntry();
		compilePassStringConstant(varname);
		compilePushLoader();
		emitLoadStringConstant(javaClassName);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					UserSpaceInvocable.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					URLClassLoader.class,
		  					String.class});	
	}
	
	/**
	 * Method counterpart of emitFunctionUnresolvedVar, with the same dup2 pair of class and
	 * invocable, and the class loader and resolver class name appended.
	 */
	public void emitMethodUnresolvedVar(PersistentCacheWriter pcw, String name, ByteString varname, PHPValue value, PHPClass phpClass){
		// get the java class name
		String javaClassName = pcw.writeResolverClass(value);
		if(null == javaClassName) {
			throw new CachingError("function unresolved value did not compile");
		}

		emitDup2();
		compilePushRuntime();
		compilePushEntry();
		compilePassStringConstant(varname);
		compilePushLoader();
		emitLoadStringConstant(javaClassName);
		emitStaticCall(PersistHelpers.class, name, void.class,
						new Class[]{
		  					PHPClass.class,
		  					UserSpaceInvocable.class,
		  					RuntimeInterpreter.class,
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					URLClassLoader.class,
		  					String.class});
	}

	/**
	 * Unlike the unresolved function and method forms, the resolver class name arrives already
	 * computed, and no class loader is pushed.
	 */
	public void emitGlobalVar(String name, ByteString varname, String javaClassName) {
		openCompileDelegation();
		compilePushEntry();
		compilePassStringConstant(varname);
		emitLoadStringConstant(javaClassName);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					ByteString.class,
		  					String.class});	
	}

	/**
	 * Argument order here puts the loader before varname (entry, loader, varname, class name),
	 * which differs from the var helpers; the helper's signature must match this order.
	 */
	public void emitResolver(String name, ByteString varname, String classname) {
		openCompileDelegation();
		compilePushEntry();
		compilePushLoader();
		compilePassStringConstant(varname);
		compilePassStringConstant(classname);
		closeCompileDelegationWithExtraArgs(
						name,
		  				new Class[]{
		  					ProgramCacheEntry.class,
		  					URLClassLoader.class,
		  					ByteString.class,
		  					String.class});	
	}

	/**
	 * Emits one helper call per parameter, each on a duplicate of the invocable on top of the
	 * stack, so parameters are added in list order. An empty list emits nothing.
	 */
	public void emitInfoList(
		PersistentCacheWriter pcw,
		RuntimeInterpreter runtime,
		String name,
		ArrayList<UserSpaceInvocableParamInfo> infos) {
		Iterator<UserSpaceInvocableParamInfo> i = infos.iterator();
		while(i.hasNext()) {
			UserSpaceInvocableParamInfo info = i.next();
			openCompileDelegationWithDup();
			compilePushEntry();
			compilePassStringConstant(info.getByteName());
			emitLoadBooleanConstant(info.isHinted());
			compilePassStringConstant(info.getHintClassName());
			emitLoadBooleanConstant(info.isPassedByRef());
			compilePushLoader();
			// Now compile the default value
			ExecutableCode defaultValue = info.getDefaultValueCode();
			// A default value is wrapped as an unresolved value over its code and compiled to a
			// resolver class. A parameter without one passes null in that argument slot.
			if(null != defaultValue) {
				// compile to Resolver class
				String resname = pcw.writeResolverClass(PHPUnresolved.createUnresolved(new CodeValueResolver(info.getDefaultValueCode()))); 
				if(null == resname) {
					throw new CachingError("parameter default value did not compile");
				}
				compilePassStringConstant(resname);				
			} else {
				emitLoadNullConstant();
			}
			// and write it all out
			closeCompileDelegationWithExtraArgs(name, new Class[] {
				UserSpaceInvocable.class,
				ProgramCacheEntry.class,
				ByteString.class,
				boolean.class,
				String.class,
				boolean.class,
				URLClassLoader.class,
				String.class });
		}
	}

	/**
	 * Pushes the function's metadata and calls the named helper, which returns a
	 * UserSpaceInvocable. That invocable then stays on the stack while its local statics and
	 * parameter infos are attached to it, and it is dropped at the end.
	 */
	public void emitInvocableLoader(
		PersistentCacheWriter pcw,
		RuntimeInterpreter runtime,
		String name,
		boolean conditional,
		String javaclassname,
		String fileName,
		UserSpaceInvocable iv,
		Map<Invocable, Map<ByteString, PHPValue>> vars) {

		openCompileDelegation();
		compilePushEntry();
		compilePushLoader();
		emitLoadBooleanConstant(conditional);
		compilePassStringConstant(javaclassname);
		compilePassStringConstant(iv.getFunctionName().toString());
		emitLoadBooleanConstant(iv.hasHints());
		compilePassStringConstant(iv.getFileName());
		emitLoadIntConstant(iv.getStartLineNumber());
		emitLoadIntConstant(iv.getEndLineNumber());
		compilePassStringConstant(fileName);
		// A doc comment of boolean type is passed as null; any other value is passed as its Java
		// string.
		if(iv.getDocComment().getType() != PHPValue.Types.PHPTYPE_BOOLEAN) {
			compilePassStringConstant(iv.getDocComment().getJavaString());
		} else {
			emitLoadNullConstant();
		}
		emitLoadBooleanConstant(iv.isReturnByReference());
		if (iv.getDeclaringClassName() != null) {
			compilePassStringConstant(iv.getDeclaringClassName().toString());
		} else {
			emitLoadNullConstant();
		}
		// Non-void form: the returned UserSpaceInvocable is left on top of the stack, where the
		// duplicating calls below expect it.
		closeCompileDelegationWithExtraArgs(
			UserSpaceInvocable.class,
			name,
			new Class[] {
				ProgramCacheEntry.class,
				URLClassLoader.class,
				boolean.class,
				String.class,
				String.class,
				boolean.class,
				String.class,
				int.class,
				int.class,
				String.class,
				String.class,
				boolean.class,
				String.class });

		// local static variables of the invocable
		Map<ByteString, PHPValue> localstatics = vars.get(iv);
		// Statics are looked up by this invocable in vars; if it has no entry, no static loaders
		// are written.
		if (localstatics != null) {
			Iterator<Map.Entry<ByteString, PHPValue>> it = localstatics.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<ByteString, PHPValue> entry = it.next();
				writeLocalFunctionStaticLoader(pcw, entry.getKey(), entry.getValue());
			}
		}
		
		// Now the parameter list (optional)
		ArrayList<UserSpaceInvocableParamInfo> infos = iv.getParameterInfoList();
		// Parameter infos come after the statics. Both sequences leave the invocable on the stack,
		// so the closing drop is the single step that removes it.
		if(null != infos) {
			emitInfoList(pcw, runtime, "addInfoList", infos);
		}

		// remove the loaded Invocable
		emitDrop();
	}

	/**
	 * Expects the PHPClass on top of the stack. Unlike most helpers, it takes no cache entry, so
	 * the arguments are the class, then the metadata, then a value whose type selects the helper.
	 */
	private void emitClassProperty(PersistentCacheWriter pcw, PHPPropertyDescriptor prop) {
		openCompileDelegationWithDup();
		compilePassStringConstant(prop.getName());
		compilePassStringConstant(prop.getFileName());
		emitLoadIntConstant(prop.getLineNumber());
		Visibility vis = prop.getVisibility(); 
		compilePassStringConstant(vis.toString());

		emitLoadBooleanConstant(prop.isFinal());
		emitLoadBooleanConstant(prop.isStatic());
		PHPValue doc = prop.getDocComment();
		// Same convention as elsewhere: a boolean doc comment is sent as null.
		if(doc.getType() == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitLoadNullConstant();
		} else {
			compilePassStringConstant(doc.getJavaString());
		}

		// Default value
		PHPValue def = prop.getDefaultValue();
		// Each supported default type picks its own addClassProp helper and appends a matching
		// final parameter. A null default appends nothing. Arrays, objects, resources and unknown
		// types raise CachingError, leaving the method partly emitted.
		PHPValue.Types type = def.getType();
		if(type == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitLoadBooleanConstant(def.getBoolean());
			closeCompileDelegationWithExtraArgs("addClassPropBoolean", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				boolean.class});
		} else if(type == PHPValue.Types.PHPTYPE_INT) {
			emitLoadLongConstant(def.getInt());
			closeCompileDelegationWithExtraArgs("addClassPropInt", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				long.class});
		} else if(type == PHPValue.Types.PHPTYPE_DOUBLE) {
			emitLoadDoubleConstant(def.getDouble());
			closeCompileDelegationWithExtraArgs("addClassPropDouble", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				double.class});
		} else if(type == PHPValue.Types.PHPTYPE_ARRAY){
			// This throws after the class, name and metadata are already pushed, so the generated
			// method is left unfinished and must not be used.
			throw new CachingError("class prop of type array found");
		} else if(type == PHPValue.Types.PHPTYPE_NULL) {
			closeCompileDelegationWithExtraArgs("addClassPropNull", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class});
		} else if(type == PHPValue.Types.PHPTYPE_OBJECT){
			throw new CachingError("class static of type object found");
		} else if(type == PHPValue.Types.PHPTYPE_RESOURCE){
			throw new CachingError("class prop of type resource found");
		} else if(type == PHPValue.Types.PHPTYPE_STRING){
			compilePassStringConstant(def.getJavaString());
			closeCompileDelegationWithExtraArgs("addClassPropString", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				String.class});
		} else if(type == PHPValue.Types.PHPTYPE_UNRESOLVED) {
			// get the Java class name
			String resname = pcw.writeResolverClass(def);
			// verify process
			if(null == resname) {
				// Only for unresolved defaults are the loader and resolver class name appended
				// after the metadata.
				throw new CachingError("class prop unresolved did not compile");
			}
			// resolver class name from result
			compilePushLoader();
			compilePassStringConstant(resname);

			closeCompileDelegationWithExtraArgs("addClassPropUnresolved", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				URLClassLoader.class,
				String.class});
		} else {
			throw new CachingError("class prop unknown type found");				
		}
	}

	/**
	 * Same dispatch and stack contract as emitClassProperty, but every branch calls the
	 * addClassConst helpers, so constants are registered separately from properties.
	 */
	private void emitClassConstant(PersistentCacheWriter pcw, PHPPropertyDescriptor prop) {
		openCompileDelegationWithDup();
		compilePassStringConstant(prop.getName());
		compilePassStringConstant(prop.getFileName());
		emitLoadIntConstant(prop.getLineNumber());
		Visibility vis = prop.getVisibility(); 
		compilePassStringConstant(vis.toString());

		emitLoadBooleanConstant(prop.isFinal());
		emitLoadBooleanConstant(prop.isStatic());
		PHPValue doc = prop.getDocComment();
		if(doc.getType() == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitLoadNullConstant();
		} else {
			compilePassStringConstant(doc.getJavaString());
		}

		// Default value
		PHPValue def = prop.getDefaultValue();
		PHPValue.Types type = def.getType();
		if(type == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitLoadBooleanConstant(def.getBoolean());
			closeCompileDelegationWithExtraArgs("addClassConstBoolean", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				boolean.class});
		} else if(type == PHPValue.Types.PHPTYPE_INT) {
			emitLoadLongConstant(def.getInt());
			closeCompileDelegationWithExtraArgs("addClassConstInt", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				long.class});
		} else if(type == PHPValue.Types.PHPTYPE_DOUBLE) {
			emitLoadDoubleConstant(def.getDouble());
			closeCompileDelegationWithExtraArgs("addClassConstDouble", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				double.class});
		} else if(type == PHPValue.Types.PHPTYPE_ARRAY){
			throw new CachingError("class prop of type array found");
		} else if(type == PHPValue.Types.PHPTYPE_NULL) {
			closeCompileDelegationWithExtraArgs("addClassConstNull", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class});
		} else if(type == PHPValue.Types.PHPTYPE_OBJECT){
			throw new CachingError("class static of type object found");
		} else if(type == PHPValue.Types.PHPTYPE_RESOURCE){
			throw new CachingError("class prop of type resource found");
		} else if(type == PHPValue.Types.PHPTYPE_STRING){
			compilePassStringConstant(def.getJavaString());
			closeCompileDelegationWithExtraArgs("addClassConstString", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				String.class});
		} else if(type == PHPValue.Types.PHPTYPE_UNRESOLVED) {
			// get the Java class name
			String resname = pcw.writeResolverClass(def);
			// verify process
			if(null == resname) {
				throw new CachingError("class prop unresolved did not compile");
			}
			// resolver class name from result
			compilePushLoader();
			compilePassStringConstant(resname);

			closeCompileDelegationWithExtraArgs("addClassConstUnresolved", new Class[]{
				PHPClass.class,
				ByteString.class,
				String.class,
				int.class,
				String.class,
				boolean.class, 
				boolean.class,
				String.class,
				URLClassLoader.class,
				String.class});
		} else {
			throw new CachingError("class prop unknown type found");				
		}
	}

	/**
	 * Registers one name from the class's preliminary interface list on the PHPClass that is on
	 * the stack.
	 */
	private void emitClassPrelim(NameString name) {
		openCompileDelegationWithDup();
		compilePassStringConstant(name.toString());

		closeCompileDelegationWithExtraArgs("addClassPrelim", new Class[]{
			PHPClass.class,
			String.class});
	}

	/**
	 * Only UserSpaceInvocable method bodies are written; any other Invocable emits nothing. Stack
	 * on entry and exit is just the PHPClass.
	 */
	private void emitClassMethod(PersistentCacheWriter pcw, RuntimeInterpreter runtime, PHPMethod method, PHPClass phpClass) {
		Invocable iv = method.getMethodBody();
		if (iv instanceof UserSpaceInvocable) {
			UserSpaceInvocable usi = (UserSpaceInvocable) iv;
			ExecutableCode ex = usi.getBodyCode();
			// The method body must already be a ScriptExecutable, because only its Java class name
			// is written, for the loader to instantiate later.
			if (!(ex instanceof ScriptExecutable)) {
				throw new CachingError("Uncompiled method code found");
			}

			// Trace: the stack holds class C; the dup form gives C R C, the call returns invocable
			// U, and the stack becomes C U. This is the pair that emitMethodVar duplicates and
			// emitInfoList works on.
			openCompileDelegationWithDup();
			compilePushLoader();
			compilePushEntry();
			compilePassStringConstant(ex.getClass().getName());

			compilePassStringConstant(method.getName().toString());
			compilePassStringConstant(method.getVisibility().toString());
			emitLoadIntConstant(usi.getStartLineNumber());
			emitLoadIntConstant(usi.getEndLineNumber());
			compilePassStringConstant(usi.getFileName());
			emitLoadBooleanConstant(method.isAbstract());
			emitLoadBooleanConstant(method.isStatic());
			emitLoadBooleanConstant(method.isFinal());
			emitLoadBooleanConstant(method.isConstructor());
			emitLoadBooleanConstant(usi.hasHints());
			emitLoadBooleanConstant(usi.isReturnByReference());
			PHPValue dc = usi.getDocComment();
			if (dc.getType() == PHPValue.Types.PHPTYPE_BOOLEAN) {
				emitLoadNullConstant();
			} else {
				compilePassStringConstant(dc.getJavaString());
			}

			closeCompileDelegationWithExtraArgs(
				UserSpaceInvocable.class,
				"addClassMethod",
				new Class[] {
					PHPClass.class,
					URLClassLoader.class,
					ProgramCacheEntry.class,
					String.class,
					String.class,
					String.class,
					int.class,
					int.class,
					String.class,
					boolean.class,
					boolean.class,
					boolean.class,
					boolean.class,
					boolean.class,
					boolean.class,
					String.class });
			// local static variables of the method
			Map localStatics = phpClass.getInitialLocalStaticVariables(iv, false);
			// Initial local statics of this method are fetched from the class. A null map means
			// there are none to write.
			if (localStatics != null) {
				Iterator it = localStatics.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<ByteString, PHPValue> entry = (Map.Entry<ByteString, PHPValue>) it.next();
					writeLocalMethodStaticLoader(pcw, entry.getKey(), entry.getValue(), phpClass);
				}
			}

			// Now the parameter list (optional)
			ArrayList<UserSpaceInvocableParamInfo> infos = usi.getParameterInfoList();
			// The parameter infos are attached to U on top of the stack; the drop below then
			// leaves only the class.
			if (null != infos) {
				emitInfoList(pcw, runtime, "addInfoList", infos);
			}

			// remove the loaded Invocable
			emitDrop();
		}
	}

	/**
	 * Creates the PHPClass through the named helper and keeps it on the stack while the class's
	 * members are attached.
	 */
	public void emitClassLoader(PersistentCacheWriter pcw, RuntimeInterpreter runtime, String name, boolean conditional, PHPClass clazz) {
		openCompileDelegation();
		compilePushEntry();
		compilePushLoader();
		emitLoadBooleanConstant(conditional);
		compilePassStringConstant(clazz.getName().toString());
		compilePassStringConstant(clazz.getSuperClassName());

		// Class kind is sent as an int: ABSTRACT is 1, CONCRETE is 2, and any other kind is 3. The
		// helper must decode the same numbers.
		PHPClass.PHPClassType type = clazz.getType();
		if (type == PHPClass.PHPClassType.ABSTRACT) {
			emitLoadIntConstant(1);
		} else if (type == PHPClass.PHPClassType.CONCRETE) {
			emitLoadIntConstant(2);
		} else {
			// interface
			emitLoadIntConstant(3);
		}

		compilePassStringConstant(clazz.getFileName());
		emitLoadIntConstant(clazz.getStartLineNumber());
		emitLoadIntConstant(clazz.getEndLineNumber());
		PHPValue dc = clazz.getDocComment();
		if (dc.getType() == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitLoadNullConstant();
		} else {
			compilePassStringConstant(dc.getJavaString());
		}
		emitLoadBooleanConstant(clazz.isFinal());

		// The helper returns a PHPClass, which stays on top of the stack for the member loops
		// below.
		closeCompileDelegationWithExtraArgs(
			PHPClass.class,
			name,
			new Class[] {
				ProgramCacheEntry.class,
				URLClassLoader.class,
				boolean.class,
				String.class,
				String.class,
				int.class,
				String.class,
				int.class,
				int.class,
				String.class,
				boolean.class });

		// Members are emitted in a fixed order: static properties, instance properties, constants,
		// methods, then preliminary interfaces. Each emit call returns the stack to the PHPClass
		// alone.
		PHPPropertyDescriptorMap staticprops = clazz.getStaticPropertyDescriptors();
		Iterator staticit = staticprops.iterator();
		while (staticit.hasNext()) {
			PHPPropertyDescriptor prop = (PHPPropertyDescriptor) staticit.next();
			emitClassProperty(pcw, prop);
		}

		PHPPropertyDescriptorMap props = clazz.getPropertyDescriptors();
		Iterator propit = props.iterator();
		while (propit.hasNext()) {
			PHPPropertyDescriptor prop = (PHPPropertyDescriptor) propit.next();
			emitClassProperty(pcw, prop);
		}

		PHPPropertyDescriptorMap consts = clazz.getConstantDescriptors();
		Iterator constit = consts.iterator();
		while (constit.hasNext()) {
			PHPPropertyDescriptor prop = (PHPPropertyDescriptor) constit.next();
			emitClassConstant(pcw, prop);
		}

		PHPMethodMap meths = clazz.getMethods();
		Iterator methit = meths.iterator();
		while (methit.hasNext()) {
			PHPMethod method = (PHPMethod) methit.next();
			emitClassMethod(pcw, runtime, method, clazz);
		}

		// Preliminary interface names are written last, after all methods have been emitted.
		ArrayList preliminterfaces = clazz.getPreliminaryInterfaceList();
		Iterator prelimit = preliminterfaces.iterator();
		while (prelimit.hasNext()) {
			NameString str = (NameString) prelimit.next();
			emitClassPrelim(str);
		}

		// When completed remove the PHPClass object from stack
		emitDrop();
	}

	/**
	 * Maps a function static's runtime type to the matching addFunction helper. For example, an
	 * INT value calls emitFunctionVar with "addFunctionIntStatic" and its long value. Arrays,
	 * objects, resources and unknown types throw CachingError.
	 */
	private void writeLocalFunctionStaticLoader(PersistentCacheWriter pcw, ByteString name, PHPValue value) {
		PHPValue.Types type = value.getType();
		if(type == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitFunctionVar(pcw, "addFunctionBooleanStatic", name, value.getBoolean());
		} else if(type == PHPValue.Types.PHPTYPE_INT) {
			emitFunctionVar(pcw, "addFunctionIntStatic", name, value.getInt());
		} else if(type == PHPValue.Types.PHPTYPE_DOUBLE) {
			emitFunctionVar(pcw, "addFunctionDoubleStatic", name, value.getDouble());
		} else if(type == PHPValue.Types.PHPTYPE_ARRAY){
			throw new CachingError("static of type array found");
		} else if(type == PHPValue.Types.PHPTYPE_NULL) {
			emitFunctionVar(pcw, "addFunctionNullStatic", name);
		} else if(type == PHPValue.Types.PHPTYPE_OBJECT){
			throw new CachingError("static of type object found");
		} else if(type == PHPValue.Types.PHPTYPE_RESOURCE){
			throw new CachingError("static of type resource found");
		} else if(type == PHPValue.Types.PHPTYPE_STRING){
			emitFunctionVar(pcw, "addFunctionStringStatic", name, value.getJavaString());
		} else if(type == PHPValue.Types.PHPTYPE_UNRESOLVED){
			emitFunctionUnresolvedVar(pcw, "addFunctionUnresolvedStatic", name, value);
		} else {
			throw new CachingError("static unknown type found");
		}		
	}

	/**
	 * Method counterpart of writeLocalFunctionStaticLoader. It relies on the class and invocable
	 * pair being on the stack, as left by emitClassMethod.
	 */
	private void writeLocalMethodStaticLoader(PersistentCacheWriter pcw, ByteString name, PHPValue value, PHPClass phpClass) {
		PHPValue.Types type = value.getType();
		if(type == PHPValue.Types.PHPTYPE_BOOLEAN) {
			emitMethodVar(pcw, "addMethodBooleanStatic", name, value.getBoolean(), phpClass);
		} else if(type == PHPValue.Types.PHPTYPE_INT) {
			emitMethodVar(pcw, "addMethodIntStatic", name, value.getInt(), phpClass);
		} else if(type == PHPValue.Types.PHPTYPE_DOUBLE) {
			emitMethodVar(pcw, "addMethodDoubleStatic", name, value.getDouble(), phpClass);
		} else if(type == PHPValue.Types.PHPTYPE_ARRAY){
			throw new CachingError("static of type array found");
		} else if(type == PHPValue.Types.PHPTYPE_NULL) {
			emitMethodVar(pcw, "addMethodNullStatic", name, phpClass);
		} else if(type == PHPValue.Types.PHPTYPE_OBJECT){
			throw new CachingError("static of type object found");
		} else if(type == PHPValue.Types.PHPTYPE_RESOURCE){
			throw new CachingError("static of type resource found");
		} else if(type == PHPValue.Types.PHPTYPE_STRING){
			emitMethodVar(pcw, "addMethodStringStatic", name, value.getJavaString(), phpClass);
		} else if(type == PHPValue.Types.PHPTYPE_UNRESOLVED){
			emitMethodUnresolvedVar(pcw, "addMethodUnresolvedStatic", name, value, phpClass);
		} else {
			throw new CachingError("static unknown type found");
		}		
	}

	/**
	 * Standalone call that passes the entry, the loader and two strings; either string may be
	 * null, since compilePassStringConstant handles null.
	 */
	public void emitProgramLoader(String name, String constantString, String fileName) {
		openCompileDelegation();
		compilePushEntry();
		compilePushLoader();
		compilePassStringConstant(constantString);
		compilePassStringConstant(fileName);
		closeCompileDelegationWithExtraArgs(
			name,
			new Class[] { ProgramCacheEntry.class, URLClassLoader.class, String.class, String.class });
	}

	/**
	 * Passes the two long values to the named helper with the runtime and entry; no owning object
	 * is involved, so the stack is unchanged afterwards.
	 */
	public void compileDelegationWithLocalEntry(
			String name,
			long lastmod,
			long lastused) {
		openCompileDelegation();
		compilePushEntry();
		emitLoadLongConstant(lastmod);
		emitLoadLongConstant(lastused);
		closeCompileDelegationWithExtraArgs(name, new Class[]{
			ProgramCacheEntry.class,
			long.class,
			long.class});
	}

}
