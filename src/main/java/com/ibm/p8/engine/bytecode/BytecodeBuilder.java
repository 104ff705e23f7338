/*
 * Turns a prepared AsmClassWriter into a loaded Java class, using itself as the defining class
 * loader. buildClass first emits the writer's remaining fields, constructor and source name, then
 * optionally dumps the bytes to a file. It rejects oversized output, defines the class and injects
 * its external values by reflection. When a PersistentCacheWriter is given, it verifies the bytes
 * and then either persists the class or aborts, depending on whether external values were set.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class BytecodeBuilder extends ClassLoader {
	
	private final String sourceFile;
	private final boolean shouldWriteToFile;
	private final String className;
	
	public BytecodeBuilder(ClassLoader parent, boolean shouldWrite, String sourceFile,
			String className) {
		super(parent);
		this.shouldWriteToFile = shouldWrite;
		this.sourceFile = sourceFile;
		this.className = className;
	}
	
	/**
	 * Supplies a placeholder for a missing source name and for one of 1024 characters or more;
	 * otherwise the name is passed through unchanged.
	 */
	private String getSourceFile() {
		if (sourceFile == null) {
			return "<source file not specified>";
		} else if (sourceFile.length() >= 1024) {
			return "<source ID too long>";
		} else {
			return sourceFile;
		}
	}
    
    /**
     * Every field and the constructor must be emitted before close() ends the class, and
     * toByteArray is read only after that point.
     */
    private byte[] buildBytecode(AsmClassWriter cw) {
    	cw.setSourceFile(getSourceFile());
    	cw.emitExternalValueFields();
    	cw.emitConstantFields();
    	cw.emitInvocableFields();
    	cw.emitExecutableFields();
    	cw.emitDefaultConstructor();
    	cw.close();
    	if (shouldWriteToFile) {
    		writeBytecodeToFile(cw);
    	}
    	return cw.toByteArray();
    }
    
    /**
     * Write the class to file in current directory useful for debugging 
     * @param cw
     */
    public void writeBytecodeToFile(AsmClassWriter cw) {
    	// Writes to the working directory under the class name. Failures are printed and
    	// swallowed, so the build carries on without the dump.
    	String fileName = className + ".class";
    	FileOutputStream fout = null;
    	try {
    		fout = new FileOutputStream( fileName );
    		fout.write( cw.toByteArray() );
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		if (fout != null) {
    			try {
    				fout.close();
    			} catch (IOException exc) {}
    		}
    	}
    	return;
    }

    public Class<?> buildClass(AsmClassWriter cw, PersistentCacheWriter pcw)
	       throws ClassCompilationException {
    	byte[] code = buildBytecode(cw);
    	if (pcw != null) {
    		pcw.verify(code,className);
    	}
   		String javaClassName = className.replace('/', '.');
   		boolean hasExts = false;
    	// The size limit is checked before defineClass, so an array of 200001 bytes is never
    	// loaded.
    	if (code.length > 200000) {
    		throw new ClassCompilationException(
    				new TranslationError("bytecode array size > 200000"));
    	}
    	Class<?> result = defineClass(javaClassName, code, 0, code.length);
    	// External values can only be stored once the class exists, because they go into its
    	// public static fields through reflection.
    	hasExts = cw.initializeExternalValues(result);
    	
    	if (pcw != null) {
    		// External values live only in the loaded class and not in the bytecode, so such a
    		// class is not persisted and the cache write is aborted.
    		if (hasExts) {
    			String vals = cw.printExternalValues();
    			if (vals != null) {
    				pcw.abort("Abort external values: " + vals);	
    			} else {
    				pcw.abort("Abort unknown external values");
    			}
    		} else {
    			pcw.persistClass(javaClassName,code);
    		}
    	} 
    	
   		
    	return result;
    }    
}
