/*
 * Turns the opcode bodies of a script's main program, its functions and its class methods into
 * translated executable code, and sets the result back on each owner in place. Every public entry
 * point funnels into compileCodeNode. That method builds a generated class name from the target
 * id, or from the declaring class and function names, adding the persistent cache root as a prefix
 * when a writer is given. It then passes the opcode to CodeTranslatorLevel2 together with the
 * single ScriptBuilder owned by this compiler. If translation fails, the failure is logged and the
 * original opcode body is returned, so the owner keeps running its opcode.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.bytecode.level2.CodeTranslatorLevel2;
import com.ibm.p8.engine.bytecode.level2.ScriptBuilder;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPMethodMap;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.OpCodeExecutable;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Used to compile ASTs, and associated code.
 * 
 */
public class CodeNodeCompiler {

	/**
	 * Reports translation failures that compileCodeNode catches.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	/** Unique id used to identify this compilation */
	private final String targetID;
	private final RuntimeInterpreter runtime;
	/**
	 * A single builder, made with the level-2 translator's loader, is shared by every translation
	 * this compiler performs.
	 */
	private final ScriptBuilder builder;

	public CodeNodeCompiler(String targetID, RuntimeInterpreter runtime) {
		this.targetID = targetID;
		this.runtime = runtime;
		this.builder = new ScriptBuilder(CodeTranslatorLevel2.getLoader());
	}

	/**
	 * @param name
	 * @return true if this name represents a Lambda function declaration?
	 */
	private boolean isLambda(NameString name) {
		String str = name.toString();
		if (str.charAt(0) == '\0') {
			return true;
		}
		return false;
	}

	/**
	 * Translate the opcode body of an invocable to bytecode.
	 * 
	 * @param invocable
	 * @param originalNode
	 * @param functionName
	 *            the function name, or null for the main program
	 * @param pcw
	 * @return the translated code, or originalNode if translation failed
	 */
	@SuppressWarnings("null")
	private ExecutableCode compileCodeNode(UserSpaceInvocable invocable, OpCodeExecutable originalNode, NameString functionName, PersistentCacheWriter pcw) {
		CodeType code = originalNode.getCode();

		String level = runtime.getOptions().getOptimizationLevel();
		String javaClassName = "";
		if (pcw != null)
			javaClassName = pcw.getRoot() + "_";

		/* Attempt to translate... */
		if (functionName == null) {
			// For the main program the name comes from the target's file name, with each
			// non-alphanumeric character replaced by '_'; for example, a target ending in
			// "index.php" gives "..._index_php".
			File file = new File(targetID);
			javaClassName = javaClassName + AsmMethodWriter.nextTemporaryName() + "_" + file.getName().replaceAll("[^a-zA-Z0-9]", "_");
		} else {
			// A name beginning with NUL counts as a lambda and cannot be cached, so the cache
			// writer is aborted; translation itself still goes ahead.
			if (pcw != null && isLambda(functionName)) {
				pcw.abort("Not able to cache lambda functions");
			}
			// the declaring class name, if any, is included in the generated name
			NameString className = invocable.getDeclaringClassName();
			// A method "run" of class "Foo" yields tempName_Foo_run, and a free function "run"
			// yields tempName_run; the cache prefix, if any, comes first.
			javaClassName = javaClassName + AsmMethodWriter.nextTemporaryName() + "_" 
					+ ((className == null) ? "" : (className.toString() + "_")) + functionName;
		}
		// Only the tail is cut off, so the cache prefix and the temporary name at the front
		// survive, while a long file or function part may be shortened.
		if (javaClassName.length() > 249) {
			// generated class names are limited to 249 characters
			javaClassName = javaClassName.substring(0, 249);
		}
		try {
			// The level is checked only when assertions are enabled; with assertions off, the
			// level-2 translator is used whatever the option says.
			assert "level2".equals(level);
			assert builder != null;
			return CodeTranslatorLevel2.translate(runtime, invocable, code, javaClassName, pcw, functionName, builder);
		} catch (ClassCompilationException e) {
			// A class compilation failure is expected, so it is logged at INFO, and only when that
			// level is enabled. Message 3129 carries the function name and 3128 is used for the
			// main program. Control then falls through to return the opcode body.
			if (functionName != null) {
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object[] inserts = { functionName, e.getClass().getName(), e.getMessage() };
					LOGGER.log(SAPILevel.INFO, "3129", inserts);
				}
			} else {
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object[] inserts = { e.getClass().getName(), e.getMessage() };
					LOGGER.log(SAPILevel.INFO, "3128", inserts);
				}
			}
		} catch (TranslationError e) {
			// Unlike the case above, this SEVERE log is written unconditionally. The assertion
			// after it fires only when assertions are enabled; otherwise the opcode body is
			// returned.
			if (functionName != null) {
				Object[] inserts = { functionName, e.toString() };
				LOGGER.log(SAPILevel.SEVERE, "3203", inserts);
			} else {
				Object[] inserts = { e.toString() };
				LOGGER.log(SAPILevel.SEVERE, "3202", inserts);
			}
			// Translation errors are not expected: report it and fail the assertion.
			assert false : "TranslationError is not expected"+e;
		}
		return originalNode;
	}

	/**
	 * Compile and optimize the program referenced by this AST node.
	 * 
	 * @param main
	 * @param pcw
	 */
	public void compileProgram(UserSpaceInvocable main, PersistentCacheWriter pcw) {
		// The main body must be an OpCodeExecutable, or this cast throws ClassCastException.
		OpCodeExecutable node = (OpCodeExecutable) main.getBodyCode();
		ExecutableCode bytecodeNode = compileCodeNode(main, node, null, pcw);
		// The printing happens before setBodyCode, so it shows the body that main still holds at
		// that point.
		if (runtime.getOptions().isCodeDisplayedPostOptimisation()) {
			PrintStream ps = runtime.getPrintStream();
			ps.println("Post optimisation opcode :");
			ps.println("Main:");
			ps.println(main.getBodyCode());
		}
		// After a failed translation, this sets the same opcode node back on main.
		main.setBodyCode(bytecodeNode);
	}

	/**
	 * Compile the function associated with this AST node.
	 * 
	 * @param function
	 */
	public Invocable compileFunction(UserSpaceInvocable function, PersistentCacheWriter pcw) {
		NameString functionName = function.getFunctionName();
		ExecutableCode functionBody = function.getBodyCode();
		// Abstract functions, and bodies that are not opcode, are left untouched.
		if (!function.isAbstract() && functionBody instanceof OpCodeExecutable) {
			OpCodeExecutable node = (OpCodeExecutable) functionBody;
			ExecutableCode bytecodeNode = compileCodeNode(function, node, functionName, pcw);
			if (runtime.getOptions().isCodeDisplayedPostOptimisation()) {
				PrintStream ps = runtime.getPrintStream();
				ps.println(function+":");
				ps.println(function.getExecutable(null));
			}
			function.setBodyCode(bytecodeNode);
		}
		// Returns the same object that was passed in, now changed in place.
		return function;
	}
	
	/**
	 * Only user-space invocables are compiled; any other invocable is returned unchanged.
	 */
	private Invocable compileInvocable(Invocable inv, PersistentCacheWriter pcw) {
		if(inv instanceof UserSpaceInvocable) {
			return compileFunction((UserSpaceInvocable)inv, pcw);
		} else {
			return inv;
		}
	}

	/**
	 * Builds a new list in the same order, holding the same invocable objects.
	 */
	public Collection<Invocable> compileFunctions (Collection<Invocable> functions, PersistentCacheWriter pcw) {
		Collection<Invocable> result = new ArrayList<Invocable>();
		for (Invocable func : functions) {
			result.add(compileInvocable(func, pcw));
		}
		return result;
	}

	public ArrayList<Invocable> compileConditionalFunctions (ArrayList<Invocable> functions, PersistentCacheWriter pcw) {
		ArrayList<Invocable> result = new ArrayList<Invocable>();
		for(Invocable func : functions) {
			result.add(compileInvocable(func, pcw));
		}
		return result;
	}
	
	/**
	 * For a user-space body, compileInvocable hands back the same object, so the stored body stays
	 * the same invocable with its code replaced.
	 */
	private void compileMethod(PHPMethod method, PersistentCacheWriter pcw) {
		Invocable inv = method.getMethodBody();
		final Invocable compiledInv = compileInvocable(inv, pcw);
		method.setMethodBody(compiledInv);
	}
	
	/**
	 * Only the class header is printed here; each method prints itself through compileFunction.
	 */
	private void compileClass(PHPClass clazz, PersistentCacheWriter pcw) {
		if (runtime.getOptions().isCodeDisplayedPostOptimisation()) {
			PrintStream ps = runtime.getPrintStream();
			ps.println(clazz+":");
		}
		PHPMethodMap methods = clazz.getMethods();
		for (PHPMethod method : methods) {
			compileMethod(method, pcw);
		}
	}

	/**
	 * Compile the statements associated with each of the methods defined in each of the classes
	 * defined.
	 * 
	 * @param classes
	 */
	public Collection<PHPClass> compileClasses(Collection<PHPClass> classes, PersistentCacheWriter pcw) {
		// Classes are changed in place, and the returned list holds those same objects in the same
		// order.
		Collection<PHPClass> result = new ArrayList<PHPClass>();
		for(PHPClass ast : classes) {
			compileClass(ast, pcw);
			result.add(ast);
		}
		return result;
	}

	
	public ArrayList<PHPClass> compileConditionalClasses (ArrayList<PHPClass> classes, PersistentCacheWriter pcw) {
		ArrayList<PHPClass> result = new ArrayList<PHPClass>();
		for(PHPClass ast : classes) {
			compileClass(ast, pcw);
			result.add(ast);
		}
		return result;
	}
	
}
