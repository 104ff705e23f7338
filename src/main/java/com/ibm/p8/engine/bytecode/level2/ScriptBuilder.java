package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.ClassCompilationException;
import com.ibm.p8.engine.bytecode.TranslationError;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.ThreadLocalRuntime;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class to provide a hook on {@link ClassLoader#defineClass(String, byte[], int, int)} method, which is protected and
 * can be executed only by subclass of {@link ClassLoader ClassLoader}.
 */
public class ScriptBuilder extends ClassLoader {

    public ScriptBuilder(ClassLoader parent) { super(parent); }

    public void writeToFile(AsmClassWriter cw, String fileName) {
        byte result[] = cw.toByteArray();
        writeToFile(result, fileName);
    }

    private void writeToFile(byte[] code, String fileName) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(fileName);
            fout.write(code);
        } catch (Exception ex) {
            // Dump failures are only printed; building carries on.
            ex.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException exc) {}
        }
    }

    /**
     * Builds the class from the class writer given, and (optionally) add it to the persistent cache.
     *
     * @param cw input class writer.
     * @param pcw persistent cache writer if it is necessary to add compiled class to the cache, or <code>null</code>
     * otherwise.
     * @param className name of class to build.
     * @return the built class.
     */
    public Class<?> build(AsmClassWriter cw, PersistentCacheWriter pcw, String className)
            throws ClassCompilationException {
        byte[] code = cw.toByteArray();

        Options options = ThreadLocalRuntime.getRuntimeInterpreter().getOptions();
        // The dump happens before the size check, so an oversized class is still written to disk.
        if (options.getWriteBytecodeToFile()) {
            writeToFile(code, className + ".class");
        }

        // Bytecode larger than 200000 bytes is rejected before defineClass is called.
        if (code.length > 200000) throw new ClassCompilationException(new TranslationError("bytecode array size > 200000"));
        Class<?> result = defineClass(className, code, 0, code.length);

        boolean hasExts = cw.initializeExternalValues(result);

        if (pcw != null) {
            // Bytes are verified with the cache writer before either persisting or aborting.
            pcw.verify(code, className);

            // The cache is given the dotted Java name, while defineClass receives className
            // unchanged.
            String javaClassName = className.replace('/', '.');
            // A class that needed external values is never persisted; the cache entry is aborted
            // instead, naming the values when they can be printed.
            if (hasExts) {
                String vals = cw.printExternalValues();
                if (vals != null) {
                    pcw.abort("Abort external values: " + vals);
                } else {
                    pcw.abort("Abort unknown external values");
                }
            } else {
                pcw.persistClass(javaClassName, code);
            }
        }

        return result;
    }

}
