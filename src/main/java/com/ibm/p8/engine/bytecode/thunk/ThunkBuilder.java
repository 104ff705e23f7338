package com.ibm.p8.engine.bytecode.thunk;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.core.Options;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * We extend our own ClassLoader so that we can un-protect the defineClass method.
 * We also use this to intercept and write the generated class binaries to file for
 * debugging purposes.
 */
public class ThunkBuilder extends ClassLoader {

	/**
	 * The parent loader is delegated to for every class these thunks refer to that this loader
	 * does not define itself.
	 */
	public ThunkBuilder(ClassLoader classLoader) {
		super(classLoader);
	}
	
	/**
	 * Open and write failures are printed, not thrown, so a failed dump never stops the class from
	 * being defined.
	 */
	public void writeToFile(byte[] b, String name) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(name);
			fout.write(b);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();	
				} catch (IOException exc) {
					
				}
			}
		}
	}
	
	/**
	 * When thunk file output is on, the bytes are written to "<className>.class" in the working
	 * directory before the class is defined.
	 */
	public Class<?> build(AsmClassWriter cls, String className) {
		byte[] code = cls.toByteArray();
		if (Options.isThunkWriteToFile()) {
			writeToFile(code, className + ".class");			
		}
		return super.defineClass(className, code, 0, code.length);
	}
}
