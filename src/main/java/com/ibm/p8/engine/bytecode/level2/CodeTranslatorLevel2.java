/*
 * Translates one PHP user-space invocable's opcode list into a generated JVM class that extends
 * ScriptExecutable, loads that class and returns an instance of it. translate() first picks a
 * local mode (MAIN, COOL or UNCOOL) from the debug, error-tracking and option flags. It then
 * builds the LocalMap, optionally runs type propagation, and writes entry methods through
 * writeEntranceMethods and writePublicMethod. Each entry method wraps the translated body
 * (translateBody, then translateOp and its per-category helpers) in a prolog, an epilog and, for
 * non-main code, a catch-all handler that releases references. The localMap and isTypeSpecialised
 * fields are set in translate() before any writer reads them. The arrayConstantMap is filled while
 * method bodies are written, which is why the constructor and clone are emitted afterwards.
 */
package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ClassCompilationException;
import com.ibm.p8.engine.bytecode.ExecutableSignature;
import com.ibm.p8.engine.bytecode.InstanceField;
import com.ibm.p8.engine.bytecode.TranslationError;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.bytecode.thunk.ThunkHelpers;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.VarMapHash;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.CodeWalker;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.OpCodeExecutable;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.optimisers.LocalMap;
import com.ibm.p8.engine.optimisers.LocalSymbol;
import com.ibm.p8.engine.optimisers.Optimiser;
import com.ibm.p8.engine.optimisers.SparseConditionalTypePropagator;
import com.ibm.p8.engine.optimisers.Symbol;
import com.ibm.p8.engine.optimisers.TypePropagator;
import com.ibm.p8.engine.optimisers.TypeSpecialiser;
import com.ibm.p8.engine.parser.model.Ast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Each instance serves one translation: the private constructor captures one invocable and its
 * code, and the static translate creates an instance, runs translate() once and hands back the
 * compiled executable.
 */
public class CodeTranslatorLevel2 {

	/**
	 * Superclass of every generated class; the reflected constructor and clone method below are
	 * taken from it, and the generated constructor and clone call them with invokespecial.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<ScriptExecutable> BASE = ScriptExecutable.class;

	/**
	 * The loader that defined ScriptExecutable, exposed through getLoader for callers that need to
	 * resolve translated classes.
	 */
	private static final ClassLoader LOADER = BASE.getClassLoader();

	/**
	 * Return the class loader for translated classes
	 */
	public static final ClassLoader getLoader() {
		return LOADER;
	}

	/**
	 * The superclass constructor taking a UserSpaceInvocable. writeConstructor chains to it, so
	 * every generated class gets a constructor with that single parameter, which translate() later
	 * looks up with getConstructor(UserSpaceInvocable.class).
	 */
	private static final Constructor<?> CONSTRUCTOR = AsmMethodWriter.reflectConstructor(BASE, UserSpaceInvocable.class);
	/**
	 * writeClone overrides this method: it calls the superclass version and then re-runs each
	 * array constant initialiser on the copy.
	 */
	private static final Method CLONE = AsmMethodWriter.reflectMethod(BASE, "clone");
	private static final Class<ThunkHelpers> THUNK_HELPERS = ThunkHelpers.class;
	/**
	 * Called in the prolog when a PHP instance method is entered through a signature that carries
	 * no explicit $this argument; its result is both passed to the frame helper and kept in the
	 * localThis slot.
	 */
	private static final Method INHERIT_THIS_WITH_ERRORS = AsmMethodWriter.reflectMethod(THUNK_HELPERS, "inheritThisWithErrors",
			ExecutableCode.class, RuntimeInterpreter.class);
	public static final Method INC_REFERENCES = AsmMethodWriter.reflectMethod(PHPValue.class, "incReferences");
	/**
	 * Emitted by writeFinally and by COOL-mode UNSET_LOCAL to release a non-null local slot's
	 * value.
	 */
	private static final Method DEC_REFERENCES = AsmMethodWriter.reflectMethod(PHPValue.class, "decReferences");

	/**
	 * LOCAL_U and LOCAL_FE test IS_WRITABLE, and LOCAL_W tests IS_WRITABLE_REFERENCE. When the
	 * test is false, the value goes through SPLIT or SPLIT_REF (or their UNCOOL forms) and the
	 * result is stored back into the slot.
	 */
	private static final Method IS_WRITABLE = AsmMethodWriter.reflectMethod(PHPValue.class, "isWritable");
	private static final Method IS_WRITABLE_REFERENCE = AsmMethodWriter.reflectMethod(PHPValue.class, "isWritableReference");

	/**
	 * The int constructor of VarMapHash; the prolog passes it the count of declared parameters
	 * plus locals.
	 */
	private static final Constructor VARMAPHASH_CTOR = AsmMethodWriter.reflectConstructor(VarMapHash.class, int.class);

	/**
	 * Frame setup helpers called at the end of the non-main prolog. Their parameter order matches
	 * what writeProlog pushes: runtime, PHP class or null, $this or null, the arguments (one array
	 * or three single values), the VarMapHash or null, and this executable.
	 */
	private static final Method SET_NEW_FRAME_ARRAY_ARGS = AsmMethodWriter.reflectMethod(ScriptHelpers.class, //
			"setNewStackFrameArrayArgs", RuntimeInterpreter.class, PHPClass.class, PHPValue.class, PHPValue[].class, VarMapHash.class,
			ExecutableCode.class);
	private static final Method SET_NEW_FRAME_SINGLE_ARGS = AsmMethodWriter.reflectMethod(ScriptHelpers.class, //
			"setNewStackFrameSingleArgs", RuntimeInterpreter.class, PHPClass.class, PHPValue.class, PHPValue.class, PHPValue.class,
			PHPValue.class, VarMapHash.class, ExecutableCode.class);

	/**
	 * The class holding most helper methods. It is also handed to every ScriptCodeWriter, so names
	 * given to compileHelper and emitStaticCall(HELPERS, ...) are resolved against it.
	 */
	private static final Class<ScriptHelpers> HELPERS = ScriptHelpers.class;
	/**
	 * Reached only when a COOL or UNCOOL local slot holds null on read. It receives that null
	 * together with the runtime and the variable name, and its return value replaces the null on
	 * the operand stack.
	 */
	private static final Method UNDEF_R = AsmMethodWriter.reflectMethod(HELPERS, "undef", PHPValue.class, RuntimeInterpreter.class,
			ByteString.class);
	/**
	 * The COOL variants of split, splitRef and defNull take only the value. Their UNCOOL
	 * counterparts also receive the runtime, the variable name and the frame's VarMap.
	 */
	private static final Method SPLIT = AsmMethodWriter.reflectMethod(HELPERS, "split", PHPValue.class);
	private static final Method SPLIT_UNCOOL = AsmMethodWriter.reflectMethod(HELPERS, "splitUncool", PHPValue.class,
			RuntimeInterpreter.class, ByteString.class, VarMap.class);
	private static final Method SPLIT_REF = AsmMethodWriter.reflectMethod(HELPERS, "splitRef", PHPValue.class);
	private static final Method SPLIT_REF_UNCOOL = AsmMethodWriter.reflectMethod(HELPERS, "splitRefUncool", PHPValue.class,
			RuntimeInterpreter.class, ByteString.class, VarMap.class);
	private static final Method DEF_NULL = AsmMethodWriter.reflectMethod(HELPERS, "defNull", PHPValue.class);
	private static final Method DEF_NULL_UNCOOL = AsmMethodWriter.reflectMethod(HELPERS, "defNullUncool", PHPValue.class,
			RuntimeInterpreter.class, ByteString.class, VarMap.class);
	/**
	 * Used for LOCAL_RW in COOL mode; the UNCOOL form adds the frame's VarMap. In both forms the
	 * result is always written back into the local slot.
	 */
	public static final Method LOAD_RW = AsmMethodWriter.reflectMethod(HELPERS, "loadRW", PHPValue.class, RuntimeInterpreter.class,
			ByteString.class);
	private static final Method LOAD_RW_UNCOOL = AsmMethodWriter.reflectMethod(HELPERS, "loadRWUncool", PHPValue.class,
			RuntimeInterpreter.class, ByteString.class, VarMap.class);

	/** argument 0 is "runtime" leading additional arguments to handlers and opcodes. */
	private final int ARG_RUNTIME = 0;

	/**
	 * Inputs fixed for the lifetime of the translator. runtime supplies the option and mode flags
	 * read in translate(); className and pcw are passed to the builder when the class is built.
	 */
	private final RuntimeInterpreter runtime;
	private final UserSpaceInvocable invocable;
	private final CodeType code;
	private final String className;
	private final PersistentCacheWriter pcw;

	/** The ScriptBuilder performing the classbuilding. */
	private final ScriptBuilder builder;

	/** The preferred localMap according to the PHP source analysis. */
	private LocalMap localMap;

	/** Whether this code was type specialised. */
	private boolean isTypeSpecialised;

	/**
	 * Holds a value only after translate() has run, because the field is assigned there.
	 */
	public LocalMap getLocalMap() {
		return localMap;
	}

	/**
	 * Stays false unless performTypeSpecialisation ran in COOL mode and the TypePropagator
	 * reported success.
	 */
	public boolean isTypeSpecialised() {
		return isTypeSpecialised;
	}

	/** Creates a new instance to translate the given code to Java bytecode. */
	@SuppressWarnings("unchecked")
	private CodeTranslatorLevel2(RuntimeInterpreter runtime, UserSpaceInvocable invocable, CodeType code, String className,
			PersistentCacheWriter pcw, NameString functionName, ScriptBuilder builder) {
		// Only stores the arguments; no translation work happens until translate() is called.
		this.runtime = runtime;
		this.invocable = invocable;
		this.code = code;
		this.className = className;
		this.pcw = pcw;
		this.builder = builder;
	}

	/**
	 * Translate the given code to Java bytecode and return an instance of the compiled class.
	 */
	@SuppressWarnings("unchecked")
	public static ScriptExecutable translate(RuntimeInterpreter runtime, UserSpaceInvocable invocable, CodeType code,
			String className, PersistentCacheWriter pcw, NameString functionName, ScriptBuilder builder)
			throws ClassCompilationException {
		// Convenience entry point: builds a throwaway translator and returns the executable
		// produced by its instance translate().
		return new CodeTranslatorLevel2(runtime, invocable, code, className, pcw, functionName, builder).translate();
	}

	/** Inspects the current configuration and returns an instance of a class that implements ScriptExecutable. */
	public ScriptExecutable translate() throws ClassCompilationException {
		// These flags feed the mode choice below: debug mode, disabled COOL, and error tracking
		// combined with disabled COOL error messages all force the MAIN mode.
		boolean isDebug = runtime.getDebugProvider().isDebugMode();
		boolean isCoolDisabled = runtime.getOptions().isCoolDisabled();
		boolean trackErrors = runtime.getErrorHandler().isTrackErrors();
		boolean isCoolErrormsgDisabled = runtime.getOptions().isCoolErrormsgDisabled();
		boolean mapLocals = runtime.getOptions().isMapLocals();

		// mode selection
		LocalMode localMode = invocable.getLocalMode();
		// Mode selection trace: with any of the three forcing flags set, the mode is MAIN whatever
		// the invocable requested. An invocable asking for COOL with mapLocals on and no forcing
		// flag ends as UNCOOL. One asking for UNCOOL while errors are tracked ends as MAIN.
		if (isDebug || isCoolDisabled || (trackErrors && isCoolErrormsgDisabled)) {
			localMode = LocalMode.MAIN;
		}
		// The UNCOOL-to-MAIN test is made before the COOL-to-UNCOOL conversion, so with
		// trackErrors and mapLocals both set (and COOL error messages enabled), a COOL request
		// ends as UNCOOL and is not lowered further.
		if (trackErrors && localMode == LocalMode.UNCOOL) {
			localMode = LocalMode.MAIN;
		} else if (mapLocals && localMode == LocalMode.COOL) {
			localMode = LocalMode.UNCOOL;
		}

		// prepare the local map according to the mode
		localMap = LocalMap.build(invocable, localMode);

		// perform optional optimisations
		switch (localMode) {
		// MAIN keeps variables in the runtime's VarMap, so slot indices are not initialised. COOL
		// may be type-specialised first, and indices are initialised only after that pass has run
		// on the freshly built map.
		case MAIN:
			break;
		case COOL:
			if (Options.getThreadLocal().isTypeSpecialisationEnabled()) {
				performTypeSpecialisation();
			}
			localMap.initIndices();
			break;
		case UNCOOL:
			localMap.initIndices();
			break;
		default:
			assert false;
		}

		// create the class file wrapper.
		AsmClassWriter classWriter = new AsmClassWriter(className, BASE, null);

		// Shared with every ScriptCodeWriter created for the entry methods. Each array constant
		// met while translating bodies gets an InstanceField here, and those fields are
		// initialised by the constructor and clone.
		final Map<PHPValue, InstanceField> arrayConstantMap = new HashMap<>();

		ExecutableSignature functionSign = ExecutableSignature.FUNCTION;
		ExecutableSignature function3ArgsSign = ExecutableSignature.FUNCTION_INDIVIDUAL_ARGS;
		ExecutableSignature staticSign = ExecutableSignature.STATIC;
		ExecutableSignature static3ArgsSign = ExecutableSignature.STATIC_INDIVIDUAL_ARGS;
		ExecutableSignature methodSign = ExecutableSignature.METHOD;
		ExecutableSignature method3ArgSign = ExecutableSignature.METHOD_INDIVIDUAL_ARGS;

		// create entry methods
		if (invocable.getDeclaringClassName() == null) {
			writeEntranceMethods(classWriter, functionSign, function3ArgsSign, isDebug, arrayConstantMap, localMode);
			writeEntranceMethods(classWriter, ExecutableSignature.VOID_FUNCTION,
					ExecutableSignature.VOID_FUNCTION_INDIVIDUAL_ARGS, isDebug, arrayConstantMap, localMode);
			writeEntranceMethods(classWriter, staticSign, static3ArgsSign, isDebug, arrayConstantMap, localMode);
		} else {
			writeEntranceMethods(classWriter, methodSign, method3ArgSign, isDebug, arrayConstantMap, localMode);
			writeEntranceMethods(classWriter, ExecutableSignature.VOID_METHOD, ExecutableSignature.VOID_METHOD_INDIVIDUAL_ARGS, isDebug,
					arrayConstantMap, localMode);
			writeEntranceMethods(classWriter, staticSign, static3ArgsSign, isDebug, arrayConstantMap, localMode);
			writeEntranceMethods(classWriter, ExecutableSignature.VOID_STATIC, ExecutableSignature.VOID_STATIC_INDIVIDUAL_ARGS,
					isDebug, arrayConstantMap, localMode);
		}

		// create the constructor after the arrayConstantMap is filled by other writers
		writeConstructor(classWriter, arrayConstantMap);

		if (!arrayConstantMap.isEmpty()) {
			// if there are arrayConstants, clones must re-initialize them
			writeClone(classWriter, arrayConstantMap);
		}

		// debug info
		if (invocable.getFileName() == null) {
			// Sets the source file attribute, so stack traces through the generated code name the
			// PHP script; code without a file name gets a fixed placeholder.
			classWriter.setSourceFile("<dynamic script>");
		} else {
			classWriter.setSourceFile(invocable.getFileName());
		}

		// assemble class
		classWriter.emitExternalValueFields();
		classWriter.emitInvocableFields();
		classWriter.emitExecutableFields();
		classWriter.emitConstantFields();
		classWriter.emitInstanceFields();

		classWriter.close();

		// convert asm to class
		ScriptExecutable bytecode = null;
		try {
			Class<ScriptExecutable> clazz = null;
			// When the option's code replace map has entries, replaceWithGiven may return a
			// ready-made class; the builder is asked to compile the written class only if no
			// replacement was found.
			Map<String, String> crm = Options.getThreadLocal().getCodeReplaceMap();
			if (!crm.isEmpty()) {
				// look in map and replace if name is found
				clazz = replaceWithGiven();
			}
			if (clazz == null) {
				clazz = (Class<ScriptExecutable>) builder.build(classWriter, pcw, className);
			}
			if (clazz == null) {
				throw new TranslationError("failed to create a class");
			}
			// Instantiated through the single-argument constructor produced by writeConstructor
			// (or provided by a replacement class).
			Constructor<ScriptExecutable> constructor = clazz.getConstructor(UserSpaceInvocable.class);
			bytecode = constructor.newInstance(invocable);
			return bytecode;
		} catch (VerifyError ve) {
			builder.writeToFile(classWriter, className + ".class");
			throw new TranslationError(ve);
		} catch (InvocationTargetException ite) {
			// Reflection wraps exceptions thrown by the generated constructor, so the cause is
			// unwrapped before being printed and rethrown.
			Throwable e = ite.getCause();
			e.printStackTrace();
			throw new TranslationError(e);
		} catch (ClassFormatError e) {
			// A malformed class is reported as the checked ClassCompilationException that this
			// method declares; every other reflection failure becomes an unchecked
			// TranslationError.
			throw new ClassCompilationException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new TranslationError(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new TranslationError(e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TranslationError(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new TranslationError(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new TranslationError(e);
		}
	}

	// code with branches is only type specialised when the CFG variant is enabled
	private void performTypeSpecialisation() {
		// Three cases: with branches and the CFG option on, the TypePropagator runs and, if it
		// succeeds, the SparseConditionalTypePropagator follows. Without branches, only the
		// TypePropagator runs. With branches but the CFG option off, nothing runs and
		// isTypeSpecialised stays false.
		boolean hasBranches = code.hasBranches();

		if (hasBranches && Options.getThreadLocal().isTypeSpecialisationCFGEnabled()) {
			Optimiser propagator = new TypePropagator(code, localMap);
			isTypeSpecialised = propagator.perform();

			if (isTypeSpecialised) {
				Optimiser sparseConditionalTypePropagator = new SparseConditionalTypePropagator(code, localMap);

				boolean isPassed = sparseConditionalTypePropagator.perform();
				// The sparse pass's result is checked only when assertions are enabled;
				// isTypeSpecialised reflects the first pass alone.
				assert isPassed;
			}
		} else if (!hasBranches) {
			Optimiser propagator = new TypePropagator(code, localMap);
			isTypeSpecialised = propagator.perform();
		}
	}

	/** Inspects the map from Options and returns a class from the map. Or null if no such class is defined. */
	private Class<ScriptExecutable> replaceWithGiven() {
		// Lookup order: the generated class name first. Then, for code without a function name,
		// the script's base file name with each non-alphanumeric character turned into '_', so
		// "/x/my-page.php" becomes "my_page_php". Otherwise the lowercased "class::function" (for
		// example "foo::bar") or the bare lowercased function name is used.
		final Map<String, String> map = Options.getThreadLocal().getCodeReplaceMap();
		String given = map.get(className);

		if (given == null) {
			final NameString functionName = invocable.getFunctionName();
			if (functionName == null) {
				// no function name - look up by script file name
				String fileName = invocable.getFileName();
				if (fileName != null) {
					File file = new File(fileName);
					given = map.get(file.getName().replaceAll("[^a-zA-Z0-9]", "_"));
				}
			} else {
				NameString className = invocable.getDeclaringClassName();
				given = map.get((className == null ? "" : className.lowerCase() + "::") + functionName.lowerCase());
			}
		}

		if (given == null) {
			return null;
		}
		try {
			// The mapped value is a fully qualified Java class name. Any loading failure is
			// rethrown as TranslationError, and the class is not checked to be a ScriptExecutable
			// before the cast.
			return (Class<ScriptExecutable>) Class.forName(given);
		} catch (Exception ex) {
			throw new TranslationError(ex);
		}
	}

	/**
	 * Stack trace per field: the cast clone c gives [c], dup gives [c c], dup again gives [c c c].
	 * The init call consumes the top copy and pushes its value, giving [c c v]. The field store
	 * consumes c and v, leaving [c] for the final areturn.
	 */
	private void writeClone(AsmClassWriter classWriter, Map<PHPValue, InstanceField> arrayConstantMap) {
		ScriptCodeWriter out = new ScriptCodeWriter(classWriter, Opcodes.ACC_PUBLIC, CLONE.getName(), classWriter.getDesc(CLONE),
				Modifier.isStatic(CLONE.getModifiers()), CLONE.getParameterTypes().length, HELPERS);

		out.emitLoadThis();
		out.emitSpecialCall(CLONE);
		out.emitCheckCast(classWriter.getInternalClassName());

		for (InstanceField field : arrayConstantMap.values()) {
			out.emitDup();
			out.emitDup();
			out.emitVirtualCall(classWriter.getInternalClassName(), "init" + field.getName(), PHPValue.class);
			out.emitStoreField(field);
		}

		out.emitAReturn();
		out.close();
	}

	/**
	 * The descriptor is written by hand and must stay in step with the
	 * getConstructor(UserSpaceInvocable.class) lookup in translate().
	 */
	private void writeConstructor(AsmClassWriter classWriter, Map<PHPValue, InstanceField> arrayConstantMap) {
		ScriptCodeWriter out = new ScriptCodeWriter(classWriter, Opcodes.ACC_PUBLIC, "<init>",
				"(Lcom/ibm/p8/engine/core/UserSpaceInvocable;)V", false, /* args */1, HELPERS);

		out.emitLoadThis();
		out.emitLoadArgument(0);
		out.emitSpecialCall(CONSTRUCTOR);

		// Per field: [this] becomes [this this] after dup, then [this v] after the init call, and
		// storeField consumes both. This way each instance builds its own array constant values
		// after the superclass constructor has run.
		for (InstanceField field : arrayConstantMap.values()) {
			out.emitLoadThis();
			out.emitDup();
			out.emitVirtualCall(classWriter.getInternalClassName(), "init" + field.getName(), PHPValue.class);
			out.emitStoreField(field);
		}

		out.emitReturn();
		out.close();
	}

	private void writeEntranceMethods(AsmClassWriter classWriter, ExecutableSignature signatureArrayArgs,
			ExecutableSignature signature3Args, boolean isDebug, Map<PHPValue, InstanceField> arrayConstantMap, LocalMode localMode) {
		OutsourceMode outsourceMode;
		// The outsource choice is read from the thread's current runtime options, not from the
		// runtime field of this translator.
		if (ThreadLocalRuntime.getRuntimeInterpreter().getOptions().isOutsourceEnabled()) {
			outsourceMode = OutsourceMode.OUTSOURCE;
		} else {
			outsourceMode = OutsourceMode.ORIGINAL;
		}
		if (outsourceMode == OutsourceMode.ORIGINAL) {
			writePublicMethod(classWriter, signatureArrayArgs, isDebug, arrayConstantMap, localMode, outsourceMode);
			writePublicMethod(classWriter, signature3Args, isDebug, arrayConstantMap, localMode, outsourceMode);
		} else {
			assert outsourceMode == OutsourceMode.OUTSOURCE;

			// This is for the OUTSOURCE mode, which is currently disabled.
			assert false : "OUTSOURCE mode is currently disabled. Refer to comments in the code at this assertion failure";

			// public method & private Body method as the real implementation of the body
			writePublicMethod(classWriter, signatureArrayArgs, isDebug, arrayConstantMap, localMode, outsourceMode);
			// The body method receives 1 (array form) or 3 (individual form) fewer argument slots
			// than the public method, so the local map is shifted down by that amount while the
			// body is written. It is shifted back right after, so later writers see the original
			// numbering.
			int shiftedPosition = signatureArrayArgs.isArgsArray() ? 1 : 3;
			localMap.shift(-shiftedPosition);
			writeBodyMethod(classWriter, signatureArrayArgs, isDebug, arrayConstantMap, localMode);
			localMap.shift(shiftedPosition);

			writePublicMethod(classWriter, signature3Args, isDebug, arrayConstantMap, localMode, outsourceMode);
		}
	}

	/**
	 * Layout of each entry method: prolog, then the translated body inside a try range, then the
	 * epilog. Non-main code also gets a Throwable handler after the epilog.
	 */
	private void writePublicMethod(AsmClassWriter classWriter, ExecutableSignature signature, boolean isDebug,
			Map<PHPValue, InstanceField> arrayConstantMap, LocalMode localMode, OutsourceMode outsourceMode) {
		ScriptCodeWriter out = new ScriptCodeWriter(classWriter, Opcodes.ACC_PUBLIC, signature.getName(),
				classWriter.getDesc(signature.getMethod()), signature.isStatic(), signature.getParameterTypes().length, HELPERS,
				arrayConstantMap, localMap);

		Label tryStart1 = new Label();
		Label tryEnd1 = new Label();
		Label catchBlock1 = new Label();

		writeProlog(out, signature, isDebug, localMode);

		out.emitLabel(tryStart1);

		// In ORIGINAL mode the whole opcode body is inlined between the try labels.
		if (outsourceMode == OutsourceMode.ORIGINAL) {
			translateBody(out, signature, code, isDebug, localMode);
		} else {
			assert outsourceMode == OutsourceMode.OUTSOURCE;
			// outsourcing to XBody method
			Class returnType = signature.getMethod().getReturnType();
			Class[] paramTypes = expandParamTypesForDelegation(signature, localMode, localMap);

			// The delegating call pushes this, the runtime, the PHP class for static calls,
			// lastActive or null, and the frame's VarMap. For COOL or UNCOOL it also pushes
			// localThis for instance methods and then the remaining argument slots. The argument
			// order matches expandParamTypesForDelegation.
			out.emitLoadThis();
			out.emitLoadArgument(ARG_RUNTIME); // runtime

			if (signature.isStaticCall()) {
				out.emitLoadArgument(1);
			}

			// offset starts at the public method's parameter count and grows by 2 for the two
			// frame values, plus 1 when $this is pushed. The loop then loads argument indices from
			// offset up to paramTypes.length plus the count of PHP argument slots.
			int offset = signature.getParameterTypes().length;

			if (invocable.isMain()) {
				out.emitLoadLocalVar(localMap.lastActive());
			} else {
				out.emitLoadNullConstant(); // null
			}
			out.emitLoadLocalVar(localMap.varMap());
			offset += 2;

			if (localMode != LocalMode.MAIN) {
				boolean isPHPMethod = invocable.getDeclaringClassName() != null;
				boolean isPHPStatic = invocable.isStatic();
				boolean isPHPInstanceMethod = isPHPMethod && !isPHPStatic;

				// in case we are in a php object method we need to pass $this ref as well
				if (isPHPInstanceMethod) {
					out.emitLoadLocalVar(localMap.localThis());
					offset++;
				}

				// in case of a regular method(with 3 args) we pass the remaining parameters to the bodyMethod
				int userspaceArgsNum = (signature.isArgsArray()) ? 1 : 3;
				for (int i = offset; i < paramTypes.length + userspaceArgsNum; i++) {
					out.emitLoadArgument(i);
				}
			}

			out.emitPrivateCall(signature.getName() + "Body", returnType, paramTypes);
		}

		out.emitLabel(tryEnd1);

		writeEpilog(out, signature, isDebug, localMode);

		// since main code doesn't need to free arguments then only when not main we catch throwable
		if (!(invocable.isMain())) {
			// The handler runs writeFinally, which releases the arguments and locals and collapses
			// the stack frame, and then rethrows the caught Throwable. The normal path runs
			// writeFinally inside the epilog, so the cleanup is emitted once on each exit route.
			out.emitLabel(catchBlock1);
			writeFinally(out, signature, localMode);
			out.emitThrow();
			// The handler range covers only the body between tryStart1 and tryEnd1; the prolog and
			// epilog lie outside it.
			out.emitTryCatchBlock(tryStart1, tryEnd1, catchBlock1, Throwable.class);
		}

		out.close();
	}

	/**
	 * Example: a 4-parameter array-form signature gives offset 3, so the first 3 types are kept
	 * and ExecutableCode and VarMap follow. In MAIN that yields 5 types. In other modes with 5
	 * locals, varNum is 7, giving 10 types whose last 5 are PHPValue. The PHP argument parameters
	 * themselves are dropped.
	 */
	private Class[] expandParamTypesForDelegation(ExecutableSignature signature, LocalMode localMode,
			Map<ByteString, LocalSymbol> localMap) {
		// create parameters for new outsource method
		Class[] paramTypes = signature.getMethod().getParameterTypes();
		int varNum = 2;
		if (localMode != LocalMode.MAIN) {
			varNum += localMap.size();
		}

		int userspaceArgsNum = (signature.isArgsArray()) ? 1 : 3;
		int offset = paramTypes.length - userspaceArgsNum;

		Class[] newParamTypes = new Class[offset + varNum];
		System.arraycopy(paramTypes, 0, newParamTypes, 0, offset);

		// ExecutableCode thisScript,
		// VarMap localsMap,
		// local var generated in prolog
		newParamTypes[offset++] = ExecutableCode.class;
		newParamTypes[offset++] = VarMap.class;

		Arrays.fill(newParamTypes, offset, newParamTypes.length, PHPValue.class);
		return newParamTypes;
	}

	// method for outsourcing XBody
	private void writeBodyMethod(AsmClassWriter classWriter, ExecutableSignature signature, boolean isDebug,
			Map<PHPValue, InstanceField> arrayConstantMap, LocalMode localMode) {
		// The private body method takes the expanded parameter list. The writer is still given the
		// public signature's parameter count, as the comment below notes, and there is no prolog
		// or epilog: only the body and a return matching the signature.
		Class returnType = signature.getMethod().getReturnType();
		Class[] paramTypes = expandParamTypesForDelegation(signature, localMode, localMap);
		String desc = classWriter.getDesc(returnType, paramTypes);

		int fakeArgc = signature.getParameterTypes().length; // dummy arguments (context plus args)

		ScriptCodeWriter out = new ScriptCodeWriter(classWriter, Opcodes.ACC_PRIVATE, signature.getName() + "Body", desc,
				signature.isStatic(), fakeArgc, HELPERS, arrayConstantMap, localMap);

		translateBody(out, signature, code, isDebug, localMode);

		// return
		if (signature.isValue()) {
			out.emitAReturn();
		} else {
			out.emitReturn();
		}

		out.close();
	}

	/**
	 * Creates the prolog of a public method.
	 * <ul>
	 * <li>sets the active code (main code) or a new stack frame (other code),</li>
	 * <li>creates or fetches the {@link VarMap},</li>
	 * <li>loads passed parameters into the frame,</li>
	 * <li>and traces the function call.</li>
	 * </ul>
	 */
	private void writeProlog(ScriptCodeWriter out, ExecutableSignature signature, boolean isDebug, LocalMode localMode) {

		// Argument index examples: a method signature without a static call has $this at 1 and
		// arguments at 2. A function signature has arguments at 1, or at 2 with the PHP class at 1
		// when called statically.
		boolean isMethodSig = signature.isMethod();
		boolean isStaticCall = signature.isStaticCall();
		boolean isPHPMethod = (invocable.getDeclaringClassName() != null); // not global space
		boolean isPHPStatic = invocable.isStatic();
		boolean isPHPInstanceMethod = isPHPMethod && !isPHPStatic;

		final int ARG_THIS = isMethodSig ? 1 : -1;
		// a static call passes the PHP class as an extra argument, shifting the args by one
		final int ARG_ARGS = (isMethodSig ? 2 : 1) + (isStaticCall ? 1 : 0);
		final int ARG_PHPCLASS = 1;

		// Main code saves the previously active code returned by setActiveCode in lastActive, and
		// the epilog restores it. Main code also caches the runtime's current locals VarMap
		// instead of creating a new one.
		if (invocable.isMain()) {
			assert localMode == LocalMode.MAIN;
			out.emitLineNumber(-1);
			// retrieve the currently active code from the runtime
			out.emitLoadArgument(ARG_RUNTIME); // runtime
			// push current script as next active code
			out.emitLoadThis(); // this
			out.emitVirtualCall(RuntimeInterpreter.class, "setActiveCode", ExecutableCode.class, ExecutableCode.class);

			// Pop the returned current "active code" into the local var
			out.emitStoreLocalVar(localMap.lastActive());

			// Also store the current local var map into a local var for quick access
			out.emitLoadArgument(ARG_RUNTIME); // runtime
			out.emitVirtualCall(RuntimeInterpreter.class, "getLocals", VarMap.class); // VarMap
			out.emitStoreLocalVar(localMap.varMap());
		} else { // code for not main code

			out.emitLineNumber(-3);

			// The values pushed from here up to the frame helper call form the helper's argument
			// list, in the same order as the reflected SET_NEW_FRAME_* signatures.
			out.emitLoadArgument(ARG_RUNTIME); // runtime
			if (isStaticCall) {
				out.emitLoadArgument(ARG_PHPCLASS); // phpclass
			} else {
				out.emitLoadNullConstant(); // phpclass
			}
			if (isMethodSig) {
				out.emitLoadArgument(ARG_THIS);// $this
			} else {
				// inheritThisWithErrors(this, runtime) is called and its result duplicated: one
				// copy stays on the stack as the helper's $this argument, and the other goes into
				// localThis for the null test further down.
				if (isPHPInstanceMethod) {
					out.emitLoadThis();
					out.compilePushRuntime();
					out.emitStaticCall(INHERIT_THIS_WITH_ERRORS);
					out.emitDup();
					out.emitStoreLocalVar(localMap.localThis());
				} else {
					out.emitLoadNullConstant(); // null
				}
			}
			if (signature.isArgsArray()) {
				out.emitLoadArgument(ARG_ARGS); // args array
			} else {
				out.emitLoadArgument(ARG_ARGS + 0);
				out.emitLoadArgument(ARG_ARGS + 1);
				out.emitLoadArgument(ARG_ARGS + 2);
			}

			// create a new VarMap
			if (localMode == LocalMode.COOL) {
				out.emitLoadNullConstant();
			} else {
				out.emitNew(VarMapHash.class);
				out.emitDup();

				// set HashVarMap size based on invocable params & locals
				out.emitLoadIntConstant(invocable.getParameterInfoList().size() + invocable.getLocals().size());
				out.emitSpecialCall(VARMAPHASH_CTOR);
			}

			out.emitDup();
			out.emitStoreLocalVar(localMap.varMap());

			out.emitLoadThis(); // this

			if (signature.isArgsArray()) {
				// frame from array
				out.emitStaticCall(SET_NEW_FRAME_ARRAY_ARGS);
			} else {
				// frame from args
				out.emitStaticCall(SET_NEW_FRAME_SINGLE_ARGS);
			}

			// When $this comes from the explicit argument, it is assigned without a null test.
			// Otherwise a null localThis drops the duplicate and jumps past the assignment, and a
			// non-null one is left on the stack for compileThisAssign.
			if (isPHPInstanceMethod) {
				Label nullSkip = new Label();
				Label nonNull = new Label();

				// check if the obj was supplied via the explicit ctx arg
				if (isMethodSig) {
					out.emitLoadArgument(ARG_THIS); // $this
				} else {
					// branch on whether the trampoline supplied the thisObject
					out.emitLoadLocalVar(localMap.localThis());
					out.emitDup();
					out.emitBranchIfNonNull(nonNull);

					// there's no argument or trampoline object, skip the $this assignment
					out.emitDrop();
					out.emitBranch(nullSkip);
					out.emitLabel(nonNull);
				}

				// create the $this variable ...
				ByteString thisName = ThreadLocalRuntime.getRuntimeInterpreter().getCommonEncode("this");
				out.compileThisAssign(thisName, localMap, localMode);

				out.emitLabel(nullSkip);
			}

			// if there are declared parameters then we initialize them.
			writeArgumentExtraction(out, signature, localMode, ARG_ARGS);
		}

		// The function call is traced.
		if (invocable.isFunctionTraceOn()) {
			out.emitLoadThis(); // $this
			out.emitGetField(ScriptExecutable.class, "invocable", UserSpaceInvocable.class); // invocable
			writeLoadArgs(out, signature, ARG_ARGS);

			out.emitLoadArgument(ARG_RUNTIME); // rtc
			out.emitStaticCall(HELPERS, "functionTraceCall", void.class, Invocable.class, PHPValue.class, PHPValue.class,
					PHPValue.class, PHPValue[].class, RuntimeInterpreter.class);
		}

		out.emitLoadThis();
		writeLoadArgs(out, signature, ARG_ARGS);

		out.emitStaticCall(HELPERS, "traceCall", void.class, ExecutableCode.class, PHPValue.class, PHPValue.class, PHPValue.class,
				PHPValue[].class);
	}

	/** @param argsIndex Argument index of the PHP argument array. */
	private void writeArgumentExtraction(ScriptCodeWriter out, ExecutableSignature signature, LocalMode localMode, int argsIndex) {
		// The argument count is pushed once. Each parameter before the last duplicates it, so each
		// compileLessBranch consumes its own copy and the last one consumes the original.
		ArrayList<UserSpaceInvocableParamInfo> params = invocable.getParameterInfoList();
		int numParams = params.size();
		if (numParams > 0) {
			out.emitLineNumber(-4);
			out.compileArgsLength(argsIndex, signature.isArgsArray());
		}
		// Counts skipped duplicate parameters so the missing-parameter warning reports a position
		// that ignores them. With parameters a, a (duplicate) and b, a missing b at index 2 is
		// reported as 1.
		int duplicates = 0;

		for (int i = 0; i < numParams; ++i) {
			if (params.get(i).isDuplicate()) {
				// duplicate - skip
				duplicates++;
				continue;
			}

			if (i + 1 < numParams) {
				out.emitDup();
			}

			// label if no arg is given
			Label noArg = new Label();
			Label next = new Label();

			// if the argument is set we optionally check its type and assign it to the parameter.
			out.compileLessBranch(i, noArg);

			// The hint check runs through the invocable stored in the executable's field, with the
			// argument value, its index and the runtime; the value is loaded a second time
			// afterwards for the assignment.
			if (invocable.isHinted(i)) {
				// check the type hint
				out.emitLoadThis();
				out.emitGetField(ScriptExecutable.class, "invocable", UserSpaceInvocable.class);
				writeArgumentLoad(out, signature, argsIndex, i);
				out.emitLoadIntConstant(i);
				out.emitLoadArgument(ARG_RUNTIME);
				out.emitVirtualCall(UserSpaceInvocable.class, "checkHint", void.class, PHPValue.class, int.class,
						RuntimeInterpreter.class);
			}

			writeArgumentLoad(out, signature, argsIndex, i);
			out.compileArgumentAssign(params.get(i).getByteName(), localMap, localMode);

			out.emitBranch(next);

			// if the argument is not set and the parameter has a default expression then we assign the value of it,
			// otherwise we warn the user that the called method requires the parameter to be given
			out.emitLabel(noArg);
			// A missing argument for a hinted parameter without a default is passed to checkHint
			// as null before the missing-parameter warning is raised.
			if (invocable.isHinted(i) && !params.get(i).hasDefaultValue()) {
				// check the type hint
				out.emitLoadThis();
				out.emitGetField(ScriptExecutable.class, "invocable", UserSpaceInvocable.class);
				out.emitLoadNullConstant();
				out.emitLoadIntConstant(i);
				out.emitLoadArgument(ARG_RUNTIME);
				out.emitVirtualCall(UserSpaceInvocable.class, "checkHint", void.class, PHPValue.class, int.class,
						RuntimeInterpreter.class);
			}

			if (params.get(i).hasDefaultValue() == true) {
				// The default expression is compiled inline at this point, and the value it leaves
				// on the stack is assigned like a supplied argument.
				compileInDefaultFragment(out, params.get(i).getDefaultValueCode());
				out.compileArgumentAssign(params.get(i).getByteName(), localMap, localMode);
			} else {
				// there's no default value, raise a warning
				out.compilePushRuntime();
				out.emitLoadStringConstant(invocable.getFileName());
				out.emitLoadIntConstant(invocable.getStartLineNumber());
				out.emitLoadIntConstant(i - duplicates);

				out.emitStaticCall(HELPERS, "raiseMissingParamWarning", void.class, RuntimeInterpreter.class, String.class, int.class,
						int.class);
				// Outside MAIN, the parameter's slot is set to null explicitly, so later reads of
				// that slot take the undefined-variable path.
				if (localMode != LocalMode.MAIN) {
					Symbol paramLocal = localMap.get(params.get(i).getByteName());
					out.emitLoadNullConstant();
					out.emitStoreLocalVar(paramLocal);
				}
			}

			out.emitLabel(next);
		}

		// Outside MAIN, every non-parameter local slot is nulled before the body runs, except
		// long-typed slots, which hold primitives and cannot take null. Type-specialised code uses
		// the SSA local set instead of the plain map values.
		if (localMode != LocalMode.MAIN) {
			// initialize the locals with nulls
			Collection<LocalSymbol> locals = isTypeSpecialised ? localMap.getSSALocalValues() : localMap.values();
			for (LocalSymbol local : locals) {
				if (!local.isParam() && local.getJavaClass() != long.class) {
					out.emitLoadNullConstant();
					out.emitStoreLocalVar(local);
				}
			}
		}
	}

	/**
	 * The individual-argument form has only three argument slots, so parameter index 3 or higher
	 * loads null there. The array form indexes the argument array, and compileLessBranch has
	 * already guarded the index.
	 */
	private void writeArgumentLoad(ScriptCodeWriter out, ExecutableSignature signature, int argsIndex, int argNumber) {
		if (signature.isArgsArray()) {
			out.emitLoadArgument(argsIndex);
			out.emitLoadIntConstant(argNumber);
			out.emitAArrayLoad();
		} else {
			if (argNumber >= 3) {
				out.emitLoadNullConstant();
			} else {
				out.emitLoadArgument(argsIndex + argNumber);
			}
		}
	}

	/**
	 * Always pushes four values to match the trace helpers' parameter list: null, null, null and
	 * the array for the array form, or the three single arguments and null for the other form.
	 */
	private static void writeLoadArgs(ScriptCodeWriter out, ExecutableSignature signature, int argsIndex) {
		if (signature.isArgsArray()) {
			out.emitLoadNullConstant();
			out.emitLoadNullConstant();
			out.emitLoadNullConstant();
			out.emitLoadArgument(argsIndex);
		} else {
			out.emitLoadArgument(argsIndex + 0);
			out.emitLoadArgument(argsIndex + 1);
			out.emitLoadArgument(argsIndex + 2);
			out.emitLoadNullConstant();
		}

	}

	/**
	 * Creates the epilog of a method
	 * <ul>
	 * <li>traces the method's value,</li>
	 * <li>prepares the value according to whether it should be passed by reference or value,</li>
	 * <li>turns back to the "upper" currently active code,</li>
	 * <li>collapses the local frame and returns,</li>
	 * </ul>
	 */
	private void writeEpilog(ScriptCodeWriter out, ExecutableSignature signature, boolean debug, LocalMode localMode) {

		// When the signature returns a value, that value is expected on the operand stack on
		// entry; the trace and return-preparation helpers pass it through.
		boolean returnsValue = signature.isValue();

		// the value is logged.
		if (invocable.isFunctionTraceOn()) {
			out.emitLineNumber(-20);
			if (returnsValue) {
				out.compilePushRuntime();
				out.emitStaticCall(HELPERS, "functionTraceReturn", PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
			} else {
				out.compilePushRuntime();
				out.emitStaticCall(HELPERS, "functionTraceReturn", void.class, RuntimeInterpreter.class);
			}
		}

		// Main code restores the active code saved in lastActive by the prolog and discards the
		// code that setActiveCode returns.
		if (invocable.isMain()) {
			out.emitLineNumber(-21);
			out.emitLoadArgument(ARG_RUNTIME);// runtime
			out.emitLoadLocalVar(localMap.lastActive());// LocalX, code
			// replace the current active code with the one pushed in the prolog
			out.emitVirtualCall(RuntimeInterpreter.class, "setActiveCode", ExecutableCode.class, ExecutableCode.class);
			// drop the code returned by setActiveCode
			out.emitDrop();
		}

		// A null return value goes to prepareForReturningNull with the runtime. A non-null one is
		// prepared by reference or by value, depending on whether the invocable returns by
		// reference.
		if (returnsValue) {
			out.emitLineNumber(-22);
			out.emitDup();

			Label label = new Label();

			// returnValue null/not null
			out.emitBranchIfNull(label);

			if (invocable.isReturnByReference()) {
				out.emitStaticCall(HELPERS, "prepareForReturnByReference", PHPValue.class, PHPValue.class);
			} else {
				out.emitStaticCall(HELPERS, "prepareForReturnByValue", PHPValue.class, PHPValue.class);
			}

			Label l = new Label();
			out.emitBranch(l);

			out.emitLabel(label);
			out.compilePushRuntime();
			out.emitStaticCall(HELPERS, "prepareForReturningNull", PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
			out.emitLabel(l);

		}

		// Cleanup runs after the return value is prepared and before the return instruction, so
		// the value stays on the stack underneath the cleanup calls.
		if (!(invocable.isMain())) {
			// Since main code doesn't need to free arguments
			// then only when not main we release them
			writeFinally(out, signature, localMode);
		}

		out.emitLineNumber(-23);
		if (returnsValue) {
			out.emitAReturn();
		} else {
			out.emitReturn();
		}
	}

	/**
	 * Creates a finally block decreasing the reference counts of the argument and the frame's locals.
	 */
	private void writeFinally(ScriptCodeWriter out, ExecutableSignature signature, LocalMode localMode) {

		// release arguments
		int argsIndex = (signature.isMethod() ? 2 : 1) + (signature.isStaticCall() ? 1 : 0);

		if (signature.isArgsArray()) {
			out.emitLoadArgument(argsIndex);
			out.emitStaticCall(ExecutableCode.class, "decrementArgumentReferences", void.class, PHPValue[].class);
		} else {
			out.emitLoadArgument(argsIndex + 0);
			out.emitLoadArgument(argsIndex + 1);
			out.emitLoadArgument(argsIndex + 2);
			out.emitStaticCall(ExecutableCode.class, "decrementArgumentReferences", void.class, PHPValue.class, PHPValue.class,
					PHPValue.class);
		}

		out.emitLineNumber(-51);

		// MAIN drops references for every value in the frame's VarMap. Other modes release each
		// non-null, non-long local slot separately.
		if (localMode == LocalMode.MAIN) {
			out.emitLoadLocalVar(localMap.varMap());
			out.emitVirtualCall(VarMap.class, "decReferencesAllValues", void.class);
		} else {
			// Copying the SSA values into a HashSet means a symbol that appears more than once in
			// that collection is released only once.
			Collection<LocalSymbol> locals = isTypeSpecialised ? new HashSet<>(localMap.getSSALocalValues())
					: localMap.values();

			for (Iterator iterator = locals.iterator(); iterator.hasNext();) {
				Symbol local = (LocalSymbol) iterator.next();
				if (local.getJavaClass() != long.class) {
					Label nullSkip = new Label();
					out.emitLoadLocalVar(local);
					out.emitBranchIfNull(nullSkip);
					out.emitLoadLocalVar(local);
					out.emitVirtualCall(DEC_REFERENCES);
					out.emitLabel(nullSkip);
				}
			}
		}

		// pop the stack frame for the method.
		out.emitLineNumber(-52);
		// Collapsing the stack frame comes last and pairs with the setNewStackFrame call made in
		// the prolog.
		out.compilePushRuntime();
		out.emitVirtualCall(RuntimeInterpreter.class, "collapseStackFrame", void.class);
	}

	/**
	 * The default value's opcodes are cloned, so removing the trailing RETURN does not change the
	 * parameter's stored code. Without the RETURN, the expression's value stays on the stack for
	 * the caller's assignment.
	 */
	private void compileInDefaultFragment(ScriptCodeWriter out, ExecutableCode defaultCode) {
		if (defaultCode instanceof OpCodeExecutable) {
			CodeType codeFragment = ((OpCodeExecutable) defaultCode).getCode();

			// clone the fragment first as we'll modify it
			codeFragment = (CodeType) codeFragment.clone();

			// the fragment ends with a RETURN opcode; check and remove it.
			assert (codeFragment.get(codeFragment.size() - 1).getOperation() == Op.Opcodes.RETURN) : "last opcode of fragment is not RETURN, it's "
					+ codeFragment.get(codeFragment.size() - 1);
			codeFragment.remove(codeFragment.size() - 1);

			// The fragment is always translated as MAIN code with a void signature, whatever the
			// mode of the enclosing method.
			translateBody(out, ExecutableSignature.VOID_FUNCTION, codeFragment, /* debug */false, LocalMode.MAIN);

			// The fragment's opcodes are numbered from pc 0, like the enclosing body, so the pc
			// labels are reset before the body is translated.
			out.resetPCLabels();
		} else {
			throw new FatalError("default code expected to be OpCodeExecutable");
		}
	}

	private void translateAssignLocal(ScriptCodeWriter out, ByteString varName, boolean returnsValue, boolean isByReference,
			boolean referable, LocalMode localMode) {
		Class valueType = PHPValue.class;
		Symbol local;

		// A null varName means the variable name is on the stack as a PHPValue, and
		// INTERNED_STRING converts it to a ByteString. COOL mode has no name-based slots, so that
		// case only asserts.
		if (varName == null) {
			switch (localMode) {
			case MAIN:
				out.compileHelper(ByteString.class, "INTERNED_STRING", new Class[] { valueType });

				if (isByReference) {
					if (referable) {
						out.compileHelper(void.class, "ASSIGN_REF_LOCAL", new Class[] { PHPValue.class, ByteString.class,
								RuntimeInterpreter.class });
					} else {
						out.compileHelper(void.class, "ASSIGN_REF_LOCAL_WARNING_NOT_REFERABLE", new Class[] { PHPValue.class,
								ByteString.class, RuntimeInterpreter.class });
					}
				} else if (returnsValue) {
					out.compileHelper(valueType, "ASSIGN_VAL_LOCAL_RETURN", new Class[] { valueType, ByteString.class,
							RuntimeInterpreter.class });
				} else {
					out.compileHelper(void.class, "ASSIGN_VAL_LOCAL", new Class[] { valueType, ByteString.class,
							RuntimeInterpreter.class });
				}
				break;
			case COOL:
				assert false : "variable variable assign in cool mode";
				break;
			case UNCOOL:
				// Stack trace for UNCOOL by name: [value, nameValue] becomes [value, name], and
				// dupX1 gives [name, value, name]. Pushing the map gives [name, value, name, map],
				// and the helper reduces that to [name, result]. The swap gives [result, name] for
				// compileAssignLocalByName.
				out.compileHelper(ByteString.class, "INTERNED_STRING", new Class[] { valueType });
				out.emitDupX1();
				out.emitLoadLocalVar(localMap.varMap());
				if (isByReference) {
					if (referable) {
						out.emitStaticCall(HELPERS, "assignRefUncool", PHPValue.class, PHPValue.class, ByteString.class, VarMap.class);
					} else {
						out.compilePushRuntime();
						out.emitStaticCall(HELPERS, "assignRefAsValUncool", PHPValue.class, PHPValue.class, ByteString.class,
								VarMap.class, RuntimeInterpreter.class);
					}
				} else {
					out.emitStaticCall(HELPERS, "assignValUncool", PHPValue.class, valueType, ByteString.class, VarMap.class);
				}
				out.emitSwap();
				out.compileAssignLocalByName(localMap, returnsValue);
				break;
			default:
				assert false;
			}
		} else {
			switch (localMode) {
			case MAIN:
				out.compilePassStringConstant(varName);
				if (isByReference) {
					if (referable) {
						out.compileHelper(void.class, "ASSIGN_REF_LOCAL", new Class[] { PHPValue.class, ByteString.class,
								RuntimeInterpreter.class });
					} else {
						out.compileHelper(void.class, "ASSIGN_REF_LOCAL_WARNING_NOT_REFERABLE", new Class[] { PHPValue.class,
								ByteString.class, RuntimeInterpreter.class });
					}
				} else if (returnsValue) {
					out.compileHelper(valueType, "ASSIGN_VAL_LOCAL_RETURN", new Class[] { valueType, ByteString.class,
							RuntimeInterpreter.class });
				} else {
					out.compileHelper(void.class, "ASSIGN_VAL_LOCAL", new Class[] { valueType, ByteString.class,
							RuntimeInterpreter.class });
				}
				break;
			case COOL:
				// COOL: the helper receives the new value and the slot's current content and
				// returns what the slot should hold. With returnsValue, a copy is stored and the
				// remaining one is unwrapped and left as the expression result.
				local = localMap.get(varName);
				out.emitLoadLocalVar(local);
				if (isByReference) {
					// Non-referable sources take the by-value helpers, which also receive the
					// runtime.
					if (referable) {
						out.emitStaticCall(HELPERS, "assignRefCool", PHPValue.class, PHPValue.class, PHPValue.class);
					} else {
						out.compilePushRuntime();
						out.emitStaticCall(HELPERS, "assignRefByValCool", PHPValue.class, PHPValue.class, PHPValue.class,
								RuntimeInterpreter.class);
					}
				} else {
					out.emitStaticCall(HELPERS, "assignValCool", PHPValue.class, valueType, PHPValue.class);
				}

				if (!returnsValue) {
					out.emitStoreLocalVar(local);
				} else {
					out.emitDup();
					out.emitStoreLocalVar(local);
					out.emitPHPValueUnwrapping();
				}
				break;
			case UNCOOL:
				// UNCOOL follows the same pattern as COOL, but each helper also receives the
				// variable name and the frame's VarMap, and the returned value is stored back into
				// the slot.
				local = localMap.get(varName);
				out.emitLoadLocalVar(local);
				if (isByReference) {
					if (referable) {
						out.compilePassStringConstant(varName);
						out.emitLoadLocalVar(localMap.varMap());
						out.emitStaticCall(HELPERS, "assignRefUncool", PHPValue.class, PHPValue.class, PHPValue.class, ByteString.class,
								VarMap.class);
					} else {
						out.compilePushRuntime();
						out.compilePassStringConstant(varName);
						out.emitLoadLocalVar(localMap.varMap());
						out.emitStaticCall(HELPERS, "assignRefAsValUncool", PHPValue.class, PHPValue.class, PHPValue.class,
								RuntimeInterpreter.class, ByteString.class, VarMap.class);
					}
				} else {
					out.compilePassStringConstant(varName);
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(HELPERS, "assignValUncool", PHPValue.class, valueType, PHPValue.class, ByteString.class,
							VarMap.class);
				}

				if (!returnsValue) {
					out.emitStoreLocalVar(local);
				} else {
					out.emitDup();
					out.emitStoreLocalVar(local);
					out.emitPHPValueUnwrapping();
				}
				break;
			default:
				assert false;
			}
		}
	}

	private void translateMakeGlobal(ScriptCodeWriter out, ByteString varName, LocalMode localMode) {
		Class valueType = PHPValue.class;
		Symbol local;

		// With a null name, MAIN passes the stack value to MAKE_GLOBAL. In UNCOOL, the interned
		// name is duplicated: one copy goes to getGlobalUncool, and the other is swapped under the
		// returned reference for compileAssignLocalByName.
		if (varName == null) {
			switch (localMode) {
			case MAIN:
				out.compileHelper(void.class, "MAKE_GLOBAL", new Class[] { valueType, RuntimeInterpreter.class });
				break;
			case COOL:
				assert false : "variable variable global in cool mode";
				break;
			case UNCOOL:
				out.compileHelper(ByteString.class, "INTERNED_STRING", new Class[] { valueType });
				out.emitDup();

				// getGlobalUncool
				out.compilePushRuntime();
				out.emitStaticCall(HELPERS, "getGlobalUncool", PHPReference.class, ByteString.class, RuntimeInterpreter.class);

				// assign by name
				out.emitSwap();
				out.compileAssignLocalByName(localMap, false);
				break;
			default:
				assert false;
			}
		} else {
			switch (localMode) {
			case MAIN:
				out.compileHelper(void.class, "MAKE_GLOBAL", varName, new Class[] { RuntimeInterpreter.class });
				break;
			// COOL and UNCOOL fetch the global's PHPReference and bind it into the local slot with
			// the assignRef helper, so the slot holds that reference from then on.
			case COOL:

				// get the global
				out.compilePassStringConstant(varName);
				out.compilePushRuntime();
				out.emitStaticCall(HELPERS, "getGlobalCool", PHPReference.class, ByteString.class, RuntimeInterpreter.class);

				// make local COOL
				local = localMap.get(varName);
				out.emitLoadLocalVar(local);
				out.emitStaticCall(HELPERS, "assignRefCool", PHPValue.class, PHPValue.class, PHPValue.class);
				out.emitStoreLocalVar(local);
				break;
			case UNCOOL:

				// get the global
				out.compilePassStringConstant(varName);
				out.compilePushRuntime();
				out.emitStaticCall(HELPERS, "getGlobalUncool", PHPReference.class, ByteString.class, RuntimeInterpreter.class);

				// make local
				local = localMap.get(varName);
				out.emitLoadLocalVar(local);
				out.compilePassStringConstant(varName);
				out.emitLoadLocalVar(localMap.varMap());
				out.emitStaticCall(HELPERS, "assignRefUncool", PHPValue.class, PHPValue.class, PHPValue.class, ByteString.class,
						VarMap.class);
				out.emitStoreLocalVar(local);
				break;
			default:
				assert false;
			}
		}
	}

	private void translateLoadStatic(ScriptCodeWriter out, ByteString varName, LocalMode localMode) {
		Symbol local;

		// Static declarations always carry a constant name; there is no variable-variable form.
		assert varName != null;

		switch (localMode) {
		case MAIN:
			out.compileHelper(void.class, "LOAD_STATIC", varName, new Class[] { RuntimeInterpreter.class });
			break;
		case COOL:

			// getStatic returns the static variable's value, which is bound by reference into the
			// local slot in the same way as translateMakeGlobal binds a global.
			local = localMap.get(varName);
			out.compilePushRuntime();
			out.compilePassStringConstant(varName);
			out.emitStaticCall(HELPERS, "getStatic", PHPValue.class, RuntimeInterpreter.class, ByteString.class);
			out.emitLoadLocalVar(local);
			out.emitStaticCall(HELPERS, "assignRefCool", PHPValue.class, PHPValue.class, PHPValue.class);
			out.emitStoreLocalVar(local);
			break;
		case UNCOOL:

			local = localMap.get(varName);
			out.compilePushRuntime();
			out.compilePassStringConstant(varName);
			out.emitStaticCall(HELPERS, "getStatic", PHPValue.class, RuntimeInterpreter.class, ByteString.class);
			out.emitLoadLocalVar(local);
			out.compilePassStringConstant(varName);
			out.emitLoadLocalVar(localMap.varMap());
			out.emitStaticCall(HELPERS, "assignRefUncool", PHPValue.class, PHPValue.class, PHPValue.class, ByteString.class,
					VarMap.class);
			out.emitStoreLocalVar(local);
			break;
		default:
			assert false;
		}
	}

	/**
	 * Translates the body of the method. This includes label creation and translation of all opcodes in the method.
	 */
	private void translateBody(ScriptCodeWriter out, ExecutableSignature signature, CodeType codeBody, boolean isDebug, LocalMode localMode) {
		// Type-specialised COOL code is translated entirely by the TypeSpecialiser, which calls
		// back into translateOp; the plain walk below is skipped.
		if (isTypeSpecialised && localMode == LocalMode.COOL) {
			TypeSpecialiser typeSpecialiser = new TypeSpecialiser(this, out, signature, codeBody, isDebug, localMode);
			typeSpecialiser.translateBody();
			return;
		}

		CodeWalker codeWalker = new CodeWalker(codeBody);

		int pc = 0; // current opcode pc
		int lineNumber = -1;
		int lastCheckForSuspendLine = -1;

		// the label used to store end
		Label endLabel = new Label();

		for (Op op : codeWalker) {
			// The label for each opcode is emitted under the opcode's zero-based index before pc
			// is incremented. A line-number entry is written only when the line changes from the
			// previous opcode.
			out.emitLabelForPC(pc);

			if (op.getLineNumber() != lineNumber) {
				lineNumber = op.getLineNumber();
				out.emitLineNumber(pc, lineNumber);
			}

			// In debug mode a suspend check is emitted before any opcode that can be stepped into.
			// It is also emitted before the first line-step opcode on each new line;
			// lastCheckForSuspendLine prevents repeats within that line.
			if (isDebug && (op.canBeSteppedInto() || (lineNumber != lastCheckForSuspendLine && op.checkLineStep()))) {
				out.compileHelper(void.class, "CheckForSuspend", lineNumber, new Class[] { RuntimeInterpreter.class });
				lastCheckForSuspendLine = lineNumber;

			}

			// pc is incremented before translation, so an opcode sees its index plus one. A branch
			// at index 4 with distance -3 therefore targets label 2.
			pc++;

			translateOp(out, localMap, signature, localMode, pc, endLabel, op);

			// A tick helper call is emitted after each opcode flagged as a tick.
			if (op.isTick()) {
				out.compileHelper(void.class, "Tick", new Class[] { RuntimeInterpreter.class });
			}
		}

		// RETURN opcodes receive endLabel and jump here, so control reaches the caller's epilog
		// with the value on the stack.
		out.emitLabel(endLabel);
	}

	public void translateOp(ScriptCodeWriter out, Map<ByteString, LocalSymbol> localMap, ExecutableSignature signature, LocalMode localMode,
			int pc, Label endLabel, Op op) {
		Op.Opcodes operation = op.getOperation();

		// Dispatches on the opcode to a category translator or an inline helper call; an opcode
		// not listed here raises a TranslationError.
		switch (operation) {
		// misc
		case REVERSE:
			out.compileReverse(op.getInteger());
			break;

		// referances
		case LOCAL_R:
		case LOCAL_U:
		case LOCAL_W:
		case LOCAL_RW:
		case LOCAL_I:
		case LOCAL_FE:

		case INDIRECT:
		case INDIRECT_W:

		case ISSET_LOCAL:
		case UNSET_LOCAL:
		case GLOBAL_R:
		case GLOBAL_U:
		case GLOBAL_W:
		case GLOBAL_RW:
		case GLOBAL_I:
		case GLOBAL_FE:
		case ISSET_GLOBAL:
		case UNSET_GLOBAL:
			translateVariableOpcode(out, op, localMode);
			break;

		// PHPValue prepared
		case PUSH:
		case PUSHTEMP:
			out.emitLoadPHPValue(op.getPHPValue());
			break;

		case RETURN:
			out.compileReturn(op, endLabel, !signature.isValue());
			break;

		// branches
		case BRANCH:
		case BRTRUE:
		case BRFALSE:
			translateBranchOpcode(out, op, pc);
			break;

		// assignments:
		case ASSIGN_REF_LOCAL:
		case ASSIGN_VAL_LOCAL:
		case ASSIGN_REF_GLOBAL:
		case ASSIGN_VAL_GLOBAL:
			translateAssignmentOpcode(out, op, localMap, localMode);
			break;

		// general stack manipulation
		case SWAP:
			out.emitSwap();
			break;

		// classics
		case CMPLT:
		case CMPLE:
		case CMPGT:
		case CMPGE:
		case CMPID:
		case CMPEQ:
		case CMPNE:
		case CMPNI:
		case ADD:
		case SUB:
		case REM:
		case MUL:
		case DIV:
		case CASTARRY:
		case CASTBOOL:
		case CASTDOUB:
		case CASTINT:
		case CASTOBJ:
		case CASTSTR:
		case BITAND:
		case BITNOT:
		case BITOR:
		case BITSLEFT:
		case BITSRIGHT:
		case BITXOR:
		case CONCAT:
		case CONCAT_ASBUF:
		case PREDEC:
		case PREINC:
		case POSTDEC:
		case POSTINC:
		case LOGAND:
		case LOGOR:
		case LOGXOR:
		case LOGNOT:
		case NEG:
		case PLUS:
		case MULTI_CONCAT:
			translateOperatorOpcode(out, op);
			break;

		case CALL:
			translateCallOpcode(out, op, pc);
			break;

		case ECHO:
			out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case DROP:
			out.emitDrop();
			break;

		case DUP:
			out.emitDup();
			break;

		// Stack trace: [w] becomes [w w] after dup, then [w rw] after the top copy is unwrapped,
		// then [rw w] after the swap.
		case DUP_W_TO_RW:
			out.emitDup();
			out.emitPHPValueUnwrapping();
			out.emitSwap();
			break;

		case BREAK:
			out.compileBreak(op, pc);
			break;

		case FE_INIT:
			out.compileForeachInit(op, pc);
			break;
		case FE_NEXT:
			out.compileForeachNext(op, pc);
			break;
		case FE_FREE:
			out.compileForeachFree();
			break;

		// helpers
		case ERROR:
			out.compileHelper(void.class, op.getName(), op.getInteger(), op.getString(), new Class[] { RuntimeInterpreter.class });
			break;

		case SILENCE:
			// One SILENCE opcode kind serves both ends: its boolean selects the _BEGIN or the _END
			// helper.
			if (op.getBool()) {
				out.compileHelper(void.class, op.getName() + "_BEGIN", new Class[] { RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName() + "_END", new Class[] { RuntimeInterpreter.class });
			}
			break;

		// ADDFUNC and ADDCLASS pass the executable's invocable to the helper together with the
		// integer operand.
		case ADDFUNC:
			out.emitLoadThis();
			out.emitGetField(ScriptExecutable.class, "invocable", UserSpaceInvocable.class);
			out.compileHelper(void.class, op.getName(), op.getInteger(), new Class[] { UserSpaceInvocable.class, RuntimeInterpreter.class });
			break;

		case ADDCLASS:
			out.emitLoadThis();
			out.emitGetField(ScriptExecutable.class, "invocable", UserSpaceInvocable.class);
			out.compileHelper(void.class, op.getName(), op.getInteger(), new Class[] { UserSpaceInvocable.class, RuntimeInterpreter.class });
			break;

		case CHKCLASS:
			out.compileHelper(void.class, op.getName(), op.getNameOperand(), new Class[] { RuntimeInterpreter.class });
			break;

		case INSTANCEOF:
			if (op.getNameOperand() == null) {
				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName(), op.getNameOperand(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		// Throw, try-exit and new-class targets are computed as the current pc plus the operand's
		// relative offset.
		case THROW:
			out.compileThrow(pc + op.getInteger());
			break;

		case TRY_ENTER:
			out.compileTryEnter(op, pc);
			break;

		case CATCH_ENTER:
			out.compileCatchEnter(op, pc);
			break;

		case TRY_EXIT:
			out.compileTryExit(pc + op.getInteger());
			break;

		case ARG_CONTEXT:
		case PREPARE_ARG_BY_VALUE:
		case PREPARE_ARG_BY_TEMPREF:
		case PREPARE_ARG_BY_REFERENCE:
		case PREPARE_ARG_PREFER_REFERENCE:
		case PREPARE_ARG_DYNAMIC_TARGET:
		case PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE:
		case PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE:
		case PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE:
		case PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET:

		case FIND_FUNCTION:
		case FIND_VAR_FUNCTION:

		case FIND_METHOD:
		case FIND_VAR_METHOD:
		case FIND_STATIC_METHOD:
		case FIND_STATIC_VAR_METHOD:

		case INVOKE_METHOD:
		case INVOKE_CONSTRUCTOR:
		case INVOKE_FUNCTION:
		case INVOKE_STATIC_METHOD:
		case PREPARE_CALL:
			translateCallOpcode(out, op, pc);
			break;

		case NEW_ARRAY:
		case ARRAY_CONSTANT:
		case ARRAY_CONSTANT_W:

		case ASSIGN_REF_ARRAY:
		case ASSIGN_VAL_ARRAY:
		case ASSIGN_REF_INDEX:
		case ASSIGN_VAL_INDEX:

		case ARRAY_APPEND:
		case ARRAY_INSERT:

		case INDEX_R:
		case INDEX_FE:
		case INDEX_W:
		case INDEX_RW:
		case INDEX_RW_OPASSIGN:
		case INDEX_U:
		case INDEX_I:

		case ISSET_INDEX:
		case UNSET_INDEX:

		case ARRAY_INIT_CHECK:
			translateArrayOpcode(out, op);
			break;

		case STATIC_PROPERTY:
		case ASSIGN_REF_PROPERTY:
		case ASSIGN_VAL_PROPERTY:
		case ASSIGN_VAL_PROPERTY_INPLACE:
		case ASSIGN_VAL_PROP_INDEXED:
		case ISSET_PROPERTY:
		case UNSET_PROPERTY:
		case PROPERTY_R:
		case PROPERTY_I:
		case PROPERTY_U:
		case PROPERTY_RW:
		case PROPERTY_FE:
		case PROPERTY_INCDEC:
		case PROPERTY_RW_INPLACE:
		case ASSIGN_REF_STATIC_PROPERTY:
		case ASSIGN_VAL_STATIC_PROPERTY:
		case OBJECT_INIT_CHECK:
		case UNSET_STATIC_PROPERTY_ERROR:
		case ISSET_STATIC_PROPERTY:
		case CLASS_CONSTANT:
		case STATIC_PROPERTY_INCDEC:
			translateObjectOpcode(out, op);
			break;

		case LOAD_STATIC:
			translateLoadStatic(out, op.getByteString(), localMode);
			break;

		case MAKE_GLOBAL:
			translateMakeGlobal(out, op.getByteString(), localMode);
			break;

		case INCLUDE:
			out.compileHelper(PHPValue.class, op.getName(), op.getInteger(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		case EVAL:
			out.compileHelper(PHPValue.class, op.getName(), op.getString(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		case INDEX_ENCAPS:
			out.compileIndexEncaps(op);
			break;

		case CLASS_CLONE:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case PREP_RET_BY_REF_CHECK:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case NEW_CLASS:
			out.compileClassNew(pc + op.getInteger(), op.getInteger2());
			break;

		case NEW_CLASS_CONST:
			out.compileConstClassNew(op.getNameOperand(), pc + op.getInteger(), op.getInteger2());
			break;

		case PREP_NEW_BY_REF:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case PREP_RET_BY_REF:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case PREPARE_RETURN_BY_VALUE:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case CONSTANT:
			out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
			break;

		case EXIT:
			// EXIT with an operand passes the value and the runtime; without one, the helper is
			// called with no arguments.
			if (op.getBool()) {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName());
			}
			break;

		case LIST_INIT:
			out.compileListInit(op);
			break;

		case LIST_NEXT:
			out.compileListNext(op);
			break;

		case LIST_FREE:
			out.compileListFree(op);
			break;

		// The boolean selects TICK_PUSH, which consumes a value, or TICK_POP.
		case TICKER:
			if (op.getBool()) {
				out.compileHelper(void.class, "TICK_PUSH", new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, "TICK_POP", new Class[] { RuntimeInterpreter.class });
			}
			break;

		default:
			throw new TranslationError("unsupported opcode: " + op);
		}

	}

	/**
	 * Translate variable related opcodes which might be either handled by runtime helpers or stored in a local variable depending on the
	 * local mode.
	 */
	public void translateVariableOpcode(ScriptCodeWriter out, Op op, LocalMode localMode) {
		Label notnull;
		Label done;
		Symbol local;

		// MAIN resolves every variable through a helper named after the opcode. COOL and UNCOOL
		// work on the variable's slot inline and fall back to helpers only for undefined or
		// non-writable values.
		switch (op.getOperation()) {
		case LOCAL_R:
			// we check for NULL and raise a notice if the value is not set
			// we load the reference
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL:
				local = localMap.get(op.getByteString());
				// Stack trace: [v] becomes [v v], and the non-null test consumes one copy. For
				// null, [null] gains the runtime and the name, and UNDEF_R replaces all three with
				// its result.
				out.emitLoadLocalVar(local);
				out.emitDup();
				notnull = new Label();
				out.emitBranchIfNonNull(notnull);
				out.compilePushRuntime();
				out.compilePassStringConstant(op.getByteString());
				out.emitStaticCall(UNDEF_R);
				out.emitLabel(notnull);
				break;
			default:
				assert false;
			}
			break;

		case LOCAL_U:
			// we check for NULL and raise a notice if the value is not set
			// otherwise, if the value is not writable, we split it and store the split value
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL:
				// An undefined local yields UNDEF_R's result and is not stored back. A defined
				// local is returned as is when writable; otherwise it is split, and the split
				// value is stored into the slot and returned.
				done = new Label();
				local = localMap.get(op.getByteString());
				out.emitLoadLocalVar(local);
				out.emitDup();
				notnull = new Label();
				out.emitBranchIfNonNull(notnull);
				out.compilePushRuntime();
				out.compilePassStringConstant(op.getByteString());
				out.emitStaticCall(UNDEF_R);
				out.emitBranch(done);
				out.emitLabel(notnull);
				out.emitDup();
				out.emitVirtualCall(IS_WRITABLE);
				out.emitIfNE(done);
				if (localMode == LocalMode.COOL)
					out.emitStaticCall(SPLIT);
				else {
					out.compilePushRuntime();
					out.compilePassStringConstant(op.getByteString());
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(SPLIT_UNCOOL);
				}
				out.emitDup();
				out.emitStoreLocalVar(local);
				out.emitLabel(done);
				break;
			default:
				assert false;
			}
			break;

		case LOCAL_W:
			// if the value was not set then NULL is assigned to it, otherwise we splitRef it if needed; the local
			// is returned.
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPReference.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL:
				// An undefined local is created through DEF_NULL (or its UNCOOL form) and stored.
				// A defined one is kept when it is a writable reference; otherwise it is passed
				// through splitRef and stored back.
				done = new Label();
				local = localMap.get(op.getByteString());
				out.emitLoadLocalVar(local);
				out.emitDup();
				notnull = new Label();
				out.emitBranchIfNonNull(notnull);
				if (localMode == LocalMode.COOL)
					out.emitStaticCall(DEF_NULL);
				else {
					out.compilePushRuntime();
					out.compilePassStringConstant(op.getByteString());
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(DEF_NULL_UNCOOL);
				}
				out.emitDup();
				out.emitStoreLocalVar(local);
				out.emitBranch(done);
				out.emitLabel(notnull);
				out.emitDup();
				out.emitVirtualCall(IS_WRITABLE_REFERENCE);
				out.emitIfNE(done);
				if (localMode == LocalMode.COOL)
					out.emitStaticCall(SPLIT_REF);
				else {
					out.compilePushRuntime();
					out.compilePassStringConstant(op.getByteString());
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(SPLIT_REF_UNCOOL);
				}
				out.emitDup();
				out.emitStoreLocalVar(local);
				out.emitLabel(done);
				break;
			default:
				assert false;
			}
			break;

		case LOCAL_RW:
			// the local is loaded for read/write and the result is stored back and returned
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPReference.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL:
				local = localMap.get(op.getByteString());
				out.emitLoadLocalVar(local);
				out.compilePushRuntime();
				out.compilePassStringConstant(op.getByteString());
				if (localMode == LocalMode.COOL)
					out.emitStaticCall(LOAD_RW);
				else {
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(LOAD_RW_UNCOOL);
				}
				out.emitDup();
				out.emitStoreLocalVar(local);
				break;
			default:
				assert false;
			}
			break;

		case LOCAL_FE:
			// handled like LOCAL_U
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL:
				done = new Label();
				local = localMap.get(op.getByteString());
				out.emitLoadLocalVar(local);
				out.emitDup();
				notnull = new Label();
				out.emitBranchIfNonNull(notnull);
				out.compilePushRuntime();
				out.compilePassStringConstant(op.getByteString());
				out.emitStaticCall(UNDEF_R);
				out.emitBranch(done);
				out.emitLabel(notnull);
				out.emitDup();
				out.emitVirtualCall(IS_WRITABLE);
				out.emitIfNE(done);
				if (localMode == LocalMode.COOL)
					out.emitStaticCall(SPLIT);
				else {
					out.compilePushRuntime();
					out.compilePassStringConstant(op.getByteString());
					out.emitLoadLocalVar(localMap.varMap());
					out.emitStaticCall(SPLIT_UNCOOL);
				}
				out.emitDup();
				out.emitStoreLocalVar(local);
				out.emitLabel(done);
				break;
			default:
				assert false;
			}
			break;

		case LOCAL_I:
			// we check for NULL and return null
			switch (localMode) {
			case MAIN:
				out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				break;
			case COOL:
			case UNCOOL: {
				// we load the reference
				Label notnull3 = new Label();
				// A null slot is replaced by the PHP null value without raising a notice, unlike
				// LOCAL_R.
				out.emitLoadLocalVar(localMap.get(op.getByteString()));
				out.emitDup();
				out.emitBranchIfNonNull(notnull3);
				out.emitDrop();
				out.compilePHPNull();
				out.emitLabel(notnull3);
			}
				break;
			default:
				assert false;
			}
			break;

		case INDIRECT:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case INDIRECT_W:
			out.compileHelper(PHPReference.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case ISSET_LOCAL:
			// variable variable: the name is on the stack
			if (op.getByteString() == null) {
				assert localMode != LocalMode.COOL;
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, "EMPTY_LOCAL", new Class[] { PHPValue.class, RuntimeInterpreter.class });
				} else {
					out.compileHelper(PHPValue.class, "ISSET_LOCAL", new Class[] { PHPValue.class, RuntimeInterpreter.class });
				}
			} else {
				switch (localMode) {
				case MAIN:
					if (op.getBool()) {
						out.compileHelper(PHPValue.class, "EMPTY_LOCAL", op.getByteString(), new Class[] { RuntimeInterpreter.class });
					} else {
						out.compileHelper(PHPValue.class, "ISSET_LOCAL", op.getByteString(), new Class[] { RuntimeInterpreter.class });
					}
					break;
				case COOL:
				case UNCOOL:
					if (op.getBool()) {
						out.emitLoadLocalVar(localMap.get(op.getByteString()));
						out.compileHelper(PHPValue.class, "EMPTY_LOCAL_COOL", new Class[] { PHPValue.class });
					} else {
						out.emitLoadLocalVar(localMap.get(op.getByteString()));
						out.compileHelper(PHPValue.class, "ISSET_LOCAL_COOL", new Class[] { PHPValue.class });
					}
					break;
				default:
					assert false;
				}
			}
			break;

		case UNSET_LOCAL:
			switch (localMode) {
			case MAIN:
				if (op.getByteString() == null) {
					out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
				} else {
					out.compileHelper(void.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
				}
				break;
			case COOL: {
				// COOL unset: a non-null slot has its value released and is then nulled; an
				// already null slot is left untouched.
				assert op.getByteString() != null;
				Label alreadyUnset = new Label();
				local = localMap.get(op.getByteString());
				out.emitLoadLocalVar(local);
				out.emitBranchIfNull(alreadyUnset);

				out.emitLoadLocalVar(local);
				out.emitVirtualCall(DEC_REFERENCES);

				out.emitLoadNullConstant();
				out.emitStoreLocalVar(local);

				out.emitLabel(alreadyUnset);
			}
				break;
			case UNCOOL:
				if (op.getByteString() == null) {
					// Stack trace: [nameValue] plus the map, swapped, gives [map, nameValue], and
					// interning gives [map, name]. dupX1 gives [name, map, name], and unset leaves
					// [name]. Pushing null and swapping gives [null, name], so the matching slot
					// is cleared by name.
					out.emitLoadLocalVar(localMap.varMap());
					out.emitSwap();
					out.compileHelper(ByteString.class, "INTERNED_STRING", new Class[] { PHPValue.class });
					out.emitDupX1();
					out.emitVirtualCall(VarMap.class, "unset", void.class, ByteString.class);
					out.emitLoadNullConstant();
					out.emitSwap();
					out.compileAssignLocalByName(localMap, false);
				} else {
					out.emitLoadLocalVar(localMap.varMap());
					out.compilePassStringConstant(op.getByteString());
					out.emitVirtualCall(VarMap.class, "unset", void.class, ByteString.class);
					out.emitLoadNullConstant();
					out.emitStoreLocalVar(localMap.get(op.getByteString()));
				}
				break;
			default:
				assert false;
			}
			break;

		// Global variables are always resolved through helpers, whatever the local mode.
		case GLOBAL_R:
		case GLOBAL_I:
			out.compileHelper(PHPValue.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
			break;

		case GLOBAL_U:
		case GLOBAL_W:
		case GLOBAL_RW:
		case GLOBAL_FE:
			out.compileHelper(PHPReference.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
			break;

		case ISSET_GLOBAL:
			if (op.getBool()) {
				out.compileHelper(PHPValue.class, "EMPTY_GLOBAL", op.getByteString(), new Class[] { RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPValue.class, "ISSET_GLOBAL", op.getByteString(), new Class[] { RuntimeInterpreter.class });
			}
			break;

		case UNSET_GLOBAL:
			if (op.getByteString() == null) {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName(), op.getByteString(), new Class[] { RuntimeInterpreter.class });
			}
			break;

		default:
			throw new TranslationError("unsupported variable opcode: " + op);
		}
	}

	public void translateBranchOpcode(ScriptCodeWriter out, Op op, int pc) {
		int relativeDistance = op.getInteger();
		switch (op.getOperation()) {
		case BRANCH:
			out.compileBranch(pc, relativeDistance);
			break;

		// A backward conditional branch calls CHECK_TIMEOUT before the test. The test takes a
		// PHPBoolean parameter only when the expected type is exactly PHPBoolean, and a PHPValue
		// otherwise.
		case BRTRUE:
			// backward branches check for timeout
			if (relativeDistance < 0) {
				out.compileHelper(void.class, "CHECK_TIMEOUT", new Class[] { RuntimeInterpreter.class });
			}
			out.compileHelper(boolean.class, "IF_TRUE", new Class[] { op.getExpectingType() != PHPBoolean.class ? PHPValue.class
					: PHPBoolean.class });
			out.emitBranchIfNonZero(pc + relativeDistance);
			break;

		case BRFALSE:
			if (relativeDistance < 0) {
				out.compileHelper(void.class, "CHECK_TIMEOUT", new Class[] { RuntimeInterpreter.class });
			}
			out.compileHelper(boolean.class, "IF_FALSE", new Class[] { op.getExpectingType() != PHPBoolean.class ? PHPValue.class
					: PHPBoolean.class });
			out.emitBranchIfNonZero(pc + relativeDistance);
			break;

		default:
			throw new TranslationError("unsupported branch opcode: " + op);
		}
	}

	public void translateAssignmentOpcode(ScriptCodeWriter out, Op op, Map<ByteString, LocalSymbol> localMap, LocalMode localMode) {
		switch (op.getOperation()) {
		// Local assignments go to translateAssignLocal. The by-value form passes false for
		// referable, which is ignored there because isByReference is false.
		case ASSIGN_REF_LOCAL:
			translateAssignLocal(out, op.getByteString(), op.getBool(), true,
				op.getReferability() != Ast.Referability.IS_NOT_REFERABLE, localMode);
			return;
		case ASSIGN_VAL_LOCAL:
			translateAssignLocal(out, op.getByteString(), op.getBool(), false, false, localMode);
			return;
		default:
			// Global assignments take the name either as a constant or interned from the stack;
			// the boolean selects the _RETURN helper that leaves the assigned value on the stack.
			if (op.getByteString() == null) {
				out.compileHelper(ByteString.class, "INTERNED_STRING", new Class[] { PHPValue.class });
			} else {
				out.compilePassStringConstant(op.getByteString());
			}
			if (op.getBool()) {
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, ByteString.class,
						RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, ByteString.class, RuntimeInterpreter.class });
			}
			return;
		}
	}

	public void translateOperatorOpcode(ScriptCodeWriter out, Op op) {
		switch (op.getOperation()) {
		case CMPLT:
		case CMPLE:
		case CMPGT:
		case CMPGE:
		case CMPID:
		case CMPEQ:
		case CMPNE:
		case CMPNI:
			out.compileHelper(PHPBoolean.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
			break;

		case ADD:
		case SUB:
		case REM:
		case MUL:
		case DIV:
		case BITAND:
		case BITOR:
		case BITSLEFT:
		case BITSRIGHT:
		case BITXOR:
			// The boolean selects the compound-assignment form, whose second operand is the target
			// PHPReference instead of a value.
			if (op.getBool()) {
				out.compileHelper(AbstractDirectPHPValue.class, op.getName() + "_INPLACE", new Class[] { PHPValue.class, PHPReference.class });
			} else {
				out.compileHelper(AbstractDirectPHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
			}
			break;

		case CASTARRY:
		case CASTDOUB:
		case CASTINT:
		case CASTOBJ:
		case CASTSTR:
		case PLUS:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case CASTBOOL:
		case LOGNOT:
			out.compileHelper(PHPBoolean.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case BITNOT:
			out.compileHelper(AbstractDirectPHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case CONCAT:
			if (op.getBool()) {
				out.compileHelper(PHPReference.class, op.getName() + "_INPLACE", new Class[] { PHPValue.class, PHPReference.class });
			} else {
				out.compileHelper(PHPStringMutable.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
			}
			break;

		case CONCAT_ASBUF:
			// The second parameter type is PHPString when the expected type is PHPString or one of
			// its subclasses, and PHPValue otherwise.
			out.compileHelper(PHPStringMutable.class, op.getName(),
					new Class[] { PHPStringMutable.class,
							PHPString.class.isAssignableFrom(op.getExpectingType()) ? PHPString.class : PHPValue.class });
			break;

		case PREDEC:
		case PREINC:
		case POSTDEC:
		case POSTINC:
			// The boolean chooses whether the incremented or decremented value is returned or the
			// _NORETURN helper is used.
			if (op.getBool()) {
				out.compileHelper(AbstractDirectPHPValue.class, op.getName(), new Class[] { PHPReference.class });
			} else {
				out.compileHelper(void.class, op.getName() + "_NORETURN", new Class[] { PHPReference.class });
			}
			break;

		case LOGAND:
		case LOGOR:
		case LOGXOR:
			if (op.getBool()) {
				out.compileHelper(PHPBoolean.class, op.getName() + "_INPLACE", new Class[] { PHPValue.class, PHPReference.class });
			} else {
				out.compileHelper(PHPBoolean.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
			}
			break;

		case NEG:
			out.compileHelper(AbstractNumberPHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		case MULTI_CONCAT:
			out.compileMultiConcat(op);
			break;
		default:
			throw new TranslationError("unsupported operator opcode: " + op);
		}
	}

	public void translateCallOpcode(ScriptCodeWriter out, Op op, int pc) {
		switch (op.getOperation()) {
		case CALL:
			out.compileCall(op);
			break;
		case ARG_CONTEXT:
			out.compileArgContext(op, pc);
			break;
		// The prepared-argument opcodes fall into two groups: by value, by temporary reference and
		// by reference with a not-referable warning pass false, while by reference and prefer
		// reference pass true.
		case PREPARE_ARG_BY_VALUE:
		case PREPARE_ARG_BY_TEMPREF:
		case PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE:
			out.compilePrepareArg(op, false);
			break;
		case PREPARE_ARG_BY_REFERENCE:
		case PREPARE_ARG_PREFER_REFERENCE:
			out.compilePrepareArg(op, true);
			break;
		case PREPARE_ARG_DYNAMIC_TARGET:
			out.compilePrepareArgForDynamicTarget(op, op.getInteger());
			break;
		case PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE:
		case PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE:
			out.compilePrepareArgForDynamicTargetNR(op);
			break;
		case PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET:
			out.compilePrepareObjectForDynamicTarget(op, op.getInteger());
			break;

		case FIND_FUNCTION:
			out.compileFindFunction(op);
			break;
		case FIND_VAR_FUNCTION:
			out.compileFindVarFunction(op);
			break;

		case FIND_METHOD:
			out.compileFindMethod(op);
			break;
		case FIND_VAR_METHOD:
			out.compileFindVarMethod(op);
			break;
		case FIND_STATIC_METHOD:
			out.compileFindStaticMethod(op);
			break;
		case FIND_STATIC_VAR_METHOD:
			out.compileFindStaticVarMethod(op);
			break;

		case INVOKE_METHOD:
			out.compileInvokeMethod(op);
			break;
		case INVOKE_CONSTRUCTOR:
			out.compileInvokeConstructor(op);
			break;
		case INVOKE_FUNCTION:
			out.compileInvoke(op);
			break;
		case INVOKE_STATIC_METHOD:
			out.compileInvokeStatic(op);
			break;
		case PREPARE_CALL:
			out.compilePrepareCall(op);
			break;

		default:
			throw new TranslationError("unsupported call opcode: " + op);
		}
	}

	public void translateArrayOpcode(ScriptCodeWriter out, Op op) {
		switch (op.getOperation()) {
		case NEW_ARRAY:
			out.compileHelper(PHPValue.class, op.getName());
			break;

		case ARRAY_CONSTANT:
			out.compileArrayConstant(op);
			break;

		case ARRAY_CONSTANT_W:
			out.compileWritableArrayConstant(op);
			break;

		case ASSIGN_REF_ARRAY:
			// A non-referable source selects the _WARNING_NOT_REFERABLE variants; the boolean
			// selects the _RETURN form that leaves the value on the stack.
			if (op.getReferability() != Ast.Referability.IS_NOT_REFERABLE) {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
				}
			} else {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN_WARNING_NOT_REFERABLE", new Class[] { PHPValue.class,
							PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName() + "_WARNING_NOT_REFERABLE", new Class[] { PHPValue.class, PHPValue.class });
				}
			}
			break;

		case ASSIGN_VAL_ARRAY:
			if (op.getBool()) {
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class });
			} else {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class });
			}
			break;

		case ASSIGN_REF_INDEX:
			// A constant key stored in the opcode selects the _CONSTANTKEY helpers, which receive
			// the key as an operand and take one fewer stack value.
			if (op.getPHPValue() == null) {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
				}
			} else {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
							PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class, PHPValue.class });
				}
			}
			break;

		case ASSIGN_VAL_INDEX:
			if (op.getPHPValue() == null) {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
				}
			} else {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
							PHPValue.class });
				} else {
					out.compileHelper(void.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class, PHPValue.class });
				}
			}
			break;

		case ARRAY_APPEND:
			if (op.getBool()) {
				out.compileHelper(PHPValue.class, op.getName() + "_REF", new Class[] { PHPValue.class, PHPValue.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName() + "_VAL", new Class[] { PHPValue.class, PHPValue.class });
			}
			break;

		case ARRAY_INSERT:
			if (op.getBool()) {
				out.compileHelper(PHPValue.class, op.getName() + "_REF", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName() + "_VAL", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class });
			}
			break;

		case INDEX_R:
		case INDEX_I:
			if (op.getPHPValue() != null) {
				out.compileHelper(PHPValue.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
						RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case INDEX_FE:
			if (op.getPHPValue() != null) {
				out.compileHelper(PHPValue.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
						RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case INDEX_W:
		case INDEX_RW:
			// Three forms: no constant key and a false boolean pass only the container; a constant
			// key is passed as an operand; otherwise both container and key come from the stack.
			if (!op.getBool() && op.getPHPValue() == null) {
				out.compileHelper(PHPReference.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else if (op.getPHPValue() != null) {
				out.compileHelper(PHPReference.class, op.getName(), op.getPHPValue(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPReference.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case INDEX_RW_OPASSIGN:
			out.compileIndexRWOpassign(op);
			break;

		case INDEX_U:
			if (op.getPHPValue() != null) {
				out.compileHelper(PHPValue.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
						RuntimeInterpreter.class });
			} else {
				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case ISSET_INDEX:
			if (op.getPHPValue() == null) {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, "EMPTY_INDEX", new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				} else {
					out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				}
			} else {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, "EMPTY_INDEX_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
							RuntimeInterpreter.class });
				} else {
					out.compileHelper(PHPValue.class, op.getName() + "_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class,
							RuntimeInterpreter.class });
				}
			}
			break;

		case UNSET_INDEX:
			if (op.getPHPValue() == null) {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName(), op.getPHPValue(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case ARRAY_INIT_CHECK:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });
			break;

		default:
			throw new TranslationError("unsupported array opcode: " + op);
		}
	}

	private void translateObjectOpcode(ScriptCodeWriter out, Op op) {
		switch (op.getOperation()) {

		// A constant property name is wrapped in a PHPPropertyref with the declaring class name; a
		// null name means the name is on the stack. The boolean selects the writable _W form,
		// which returns a PHPReference.
		case STATIC_PROPERTY: {

			if (op.getBool()) {

				if (op.getByteString() == null) {

					out.compileHelper(PHPReference.class, op.getName() + "_W", op.getNameOperand(),
							new Class[] { PHPValue.class, RuntimeInterpreter.class });
				} else {

					final PHPPropertyref propertyref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(PHPReference.class, op.getName() + "_W", op.getNameOperand(), propertyref,
							new Class[] { RuntimeInterpreter.class });
				}
			} else {

				if (op.getByteString() == null) {
					out.compileHelper(PHPValue.class, op.getName() + "_R", op.getNameOperand(),
							new Class[] { PHPValue.class, RuntimeInterpreter.class });
				} else {

					final PHPPropertyref propertyref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(PHPValue.class, op.getName() + "_R", op.getNameOperand(), propertyref,
							new Class[] { RuntimeInterpreter.class });
				}
			}
		}
			break;

		// The helper always returns the assigned value, and it is dropped when the opcode does not
		// need a result.
		case ASSIGN_REF_PROPERTY: {
			if (op.getByteString() == null) {
				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, PHPValue.class,
						RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(PHPValue.class, op.getName(), propref, new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}

			if (!op.getBool()) {
				out.emitDrop();
			}
		}
			break;

		case ASSIGN_VAL_PROPERTY:
		case ASSIGN_VAL_PROPERTY_INPLACE: {

			if (op.getByteString() == null) {
				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class,
							RuntimeInterpreter.class });
				} else {
					out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, PHPValue.class,
							RuntimeInterpreter.class });
				}
			} else {
				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				if (op.getBool()) {
					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", propref,
							new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				} else {
					out.compileHelper(void.class, op.getName(), propref, new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				}
			}
		}
			break;

		case ASSIGN_VAL_PROP_INDEXED:

			if (op.getBool()) {
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class[] { PHPValue.class, PHPValue.class, PHPValue.class,
						RuntimeInterpreter.class });
			} else {
				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;

		case ISSET_PROPERTY: {

			if (op.getBool()) {

				if (op.getByteString() == null) {

					out.compileHelper(PHPValue.class, "EMPTY_PROPERTY", new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				} else {

					final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(PHPValue.class, "EMPTY_PROPERTY", propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
				}
			} else {

				if (op.getByteString() == null) {

					out.compileHelper(PHPValue.class, "ISSET_PROPERTY", new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				} else {

					final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(PHPValue.class, "ISSET_PROPERTY", propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
				}
			}
		}
			break;

		case UNSET_PROPERTY: {

			if (op.getByteString() == null) {

				out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(void.class, op.getName(), propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
		}
			break;

		case PROPERTY_R:
		case PROPERTY_I: {

			if (op.getByteString() == null) {

				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(PHPValue.class, op.getName(), propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
		}
			break;

		case PROPERTY_U:
		case PROPERTY_FE: {

			if (op.getByteString() == null) {

				out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(PHPValue.class, op.getName(), propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
		}
			break;

		// The opcode's boolean is passed to the helper as an extra operand instead of choosing
		// between two helper names.
		case PROPERTY_RW: {

			if (op.getByteString() == null) {

				out.compileHelper(PHPReference.class, op.getName(), op.getBool(),
						new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(PHPReference.class, op.getName(), propref, op.getBool(),
						new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
		}
			break;

		case PROPERTY_INCDEC:
			out.compilePropertyIncDec(op, invocable);
			break;

		case PROPERTY_RW_INPLACE:
			out.compilePropertyRWOpAssign(op, invocable);
			break;

		// As with ASSIGN_REF_PROPERTY, the returned value is dropped unless the opcode asks for a
		// result.
		case ASSIGN_REF_STATIC_PROPERTY: {

			if (op.getByteString() == null) {
				out.compileHelper(PHPValue.class, op.getName(), op.getNameOperand(), new Class[] { PHPValue.class, PHPValue.class,
						RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(PHPValue.class, op.getName(), op.getNameOperand(), propref, new Class[] { PHPValue.class, RuntimeInterpreter.class });
			}
			if (!op.getBool()) {
				out.emitDrop();
			}
		}
			break;

		case ASSIGN_VAL_STATIC_PROPERTY: {

			if (op.getBool()) {

				if (op.getByteString() == null) {

					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", op.getNameOperand(),
							new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				} else {
					final PHPPropertyref propertyref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(PHPValue.class, op.getName() + "_RETURN", op.getNameOperand(), propertyref,
							new Class[] { PHPValue.class, RuntimeInterpreter.class });
				}
			} else {
				if (op.getByteString() == null) {
					out.compileHelper(void.class, op.getName(), op.getNameOperand(), new Class[] { PHPValue.class, PHPValue.class,
							RuntimeInterpreter.class });
				} else {
					final PHPPropertyref propertyref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

					out.compileHelper(void.class, op.getName(), op.getNameOperand(), propertyref, new Class[] { PHPValue.class,
							RuntimeInterpreter.class });
				}
			}
		}
			break;

		case OBJECT_INIT_CHECK:
			out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case UNSET_STATIC_PROPERTY_ERROR: {
			if (op.getByteString() == null) {
				out.compileHelper(void.class, op.getName(), op.getNameOperand(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			} else {

				final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());

				out.compileHelper(void.class, op.getName(), op.getNameOperand(), propref, new Class[] { RuntimeInterpreter.class });
			}
		}
			break;

		// The boolean selects EMPTY_STATIC_PROPERTY or ISSET_STATIC_PROPERTY; the class name
		// operand is always passed.
		case ISSET_STATIC_PROPERTY: {
			if (op.getBool()) {
				if (op.getByteString() == null) {
					out.compileHelper(PHPValue.class, "EMPTY_STATIC_PROPERTY", op.getNameOperand(),
							new Class[] { PHPValue.class, RuntimeInterpreter.class });
				} else {
					final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());
					out.compileHelper(PHPValue.class, "EMPTY_STATIC_PROPERTY", op.getNameOperand(), propref, new Class[] { RuntimeInterpreter.class });
				}
			} else {
				if (op.getByteString() == null) {
					out.compileHelper(PHPValue.class, "ISSET_STATIC_PROPERTY", op.getNameOperand(), new Class[] { PHPValue.class,
							RuntimeInterpreter.class });
				} else {
					final PHPPropertyref propref = new PHPPropertyref(invocable.getDeclaringClassName(), op.getByteString());
					out.compileHelper(PHPValue.class, "ISSET_STATIC_PROPERTY", op.getNameOperand(), propref, new Class[] { RuntimeInterpreter.class });
				}
			}
		}
			break;

		case CLASS_CONSTANT:
			out.compileHelper(PHPValue.class, op.getName(), op.getNameOperand(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
			break;

		case STATIC_PROPERTY_INCDEC:
			out.compileStaticPropertyIncDec(op, invocable);
			break;

		default:
			throw new TranslationError("unsupported object opcode: " + op);
		}
	}
}
