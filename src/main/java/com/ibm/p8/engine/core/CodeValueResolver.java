package com.ibm.p8.engine.core;

import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ClassCompilationException;
import com.ibm.p8.engine.bytecode.level2.CodeTranslatorLevel2;
import com.ibm.p8.engine.bytecode.level2.ScriptBuilder;
import com.ibm.p8.engine.bytecode.level2.ScriptExecutable;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.OpCodeExecutable;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

/**
 * Computes a value on demand by running a piece of code. The op-code may first be compiled to a
 * Java class by compileToClass.
 */
public class CodeValueResolver implements XAPIValueCallback {

	private ExecutableCode code;

	private String javaClassName = null;

	public CodeValueResolver(ExecutableCode valueCode) {
		this.code = valueCode;
	}

	/** Compiles the op-code of this resolver to a Java class and returns the class name, or null on failure. */
	public String compileToClass(RuntimeInterpreter runtime, PersistentCacheWriter pcw) {

		/* Do not compile script JIT if it is already compiled */
		if (this.code instanceof ScriptExecutable) {
			// Already compiled code is not compiled again. The stored name is null if this
			// resolver did not compile the code itself.
			return this.javaClassName;
		}

		/* Do not compile classes added into this interface. Only op-code allowed for compilation */
		if (!(this.code instanceof OpCodeExecutable)) {
			return null;
		}

		/* Compile using the op-code provided */
		CodeType codetype = ((OpCodeExecutable)this.code).getCode();
		String level = runtime.getOptions().getOptimizationLevel();
		// The name is the cache root plus "_" when a writer is given, then a temporary name, then
		// "_resolver". It is capped at 254 characters, and a longer name loses its tail, suffix
		// included.
		this.javaClassName = "";

		if (pcw != null) {			
			this.javaClassName = pcw.getRoot() + "_";
		}		
		this.javaClassName += AsmMethodWriter.nextTemporaryName() + "_resolver" ;

		if (this.javaClassName.length() > 254)
			this.javaClassName = this.javaClassName.substring(0, 254);
		try {
			assert ("level2".equals(level));
			UserSpaceInvocable inv = new UserSpaceInvocable(false, "resolver", code.getFileName(), 0, 0, null, false, true);
			ScriptBuilder builder = new ScriptBuilder(CodeTranslatorLevel2.getLoader());  
			// code is replaced only after translate returns. On failure it keeps the op-code, so
			// resolveValue still works.
			this.code = CodeTranslatorLevel2.translate(runtime, inv, codetype, this.javaClassName, pcw, null, builder);
		} catch (ClassCompilationException e) {
			this.javaClassName = null;
			return null;	
		}
		return javaClassName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.types.XAPIValueCallback#resolveValue(java.lang.String)
	 */
	@Override
	public Object resolveValue(String variableName) {
		/* retrieve the Runtime instance cached */
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();

		// variableName is not used. The code runs with no arguments on the current thread's
		// runtime.
		return this.code.executeFunction(runtime, null);
	}

}
