/*
 * Opens a jar in the persistent cache directory when constructed, after deleting older jars for
 * the same script. It then collects the script's translated class bytes through persistClass.
 * persistProgramCacheEntry generates a loader class whose method replays a ProgramCacheEntry's
 * program, functions, classes and global statics, builds it, and closes the jar. Any failure goes
 * to abort, which closes and deletes the jar and nulls the stream, so every later persist call
 * returns without doing anything. The trace stream and the cache-root check are static and shared
 * by all instances; the trace option is re-read in each constructor.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.CodeValueResolver;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.log.Version;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import p8.org.objectweb.asm.ClassReader;
import p8.org.objectweb.asm.Opcodes;
import p8.org.objectweb.asm.util.CheckClassAdapter;

/**
 * Writes the translated classes of a script and a generated loader class
 * into a jar file in the persistent class cache.
 */
public class PersistentCacheWriter {
    private static final String DYNAMIC_SCRIPT_HEAD = "Dynamic_"; //$NON-NLS-1$
    private static final String STATIC_SCRIPT_HEAD = "Static_";   //$NON-NLS-1$
    private static final String LOADER_NAME = "_loader";   //$NON-NLS-1$
    private static final String CLAZZ_EXT = ".class";   //$NON-NLS-1$
    private static final String JAR_EXT = ".jar";   //$NON-NLS-1$
    private static final String PATH_SEP = "/";   //$NON-NLS-1$
     
    /**
     * Tracks whether the shared trace stream was opened successfully; each constructor compares it
     * with the trace option to decide whether to open or close the stream.
     */
    private static boolean debugging = false;
    private static PrintStream debugStream = null;

    /**
     * Runs ASM's class checker on the generated bytes only while tracing is on and writes its
     * report to the trace stream. A checker exception is logged there instead of being thrown, so
     * verification never stops persisting.
     */
    public void verify(byte[] code, String className) {
        if(debugStream != null) {
            try {   
                debugPrint("Verifying " + className);//$NON-NLS-1$
                CheckClassAdapter.verify(new ClassReader(code), false, new PrintWriter(debugStream));
            } catch (Exception ex) {
                debugPrint("Checker exception "+ex.getMessage());//$NON-NLS-1$
            }
        }
    }
    
    private static void initializeDebug(String location) {
        try {
            // Opens the trace file in append mode, so traces from successive writers collect in
            // one file. If opening fails, debugging stays false and the next constructor tries
            // again.
            debugStream = new PrintStream(new FileOutputStream(location+"/debugWriter.dat",true));//$NON-NLS-1$
            debugging = true;
        } catch (Exception e) {
            debugStream = null;
        }
    }
    
    private static void terminateDebug() {
        try {
            // The flag is cleared before closing, so a failure while closing still leaves tracing
            // marked off.
            debugging = false;
            if(debugStream != null) {
                debugStream.flush();
                debugStream.close();
                debugStream = null;
            }           
        } catch (Exception e) {
            debugStream = null;
        }
    }
    
    private void debugPrint(String output) {
        if(debugStream != null) {
            debugStream.println(output);
        }
    }
    
    private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
    private String cachelocation = "./"; //$NON-NLS-1$
    /**
     * Static, so the cache root is checked once for all writers. It is set only after a successful
     * check, so a failed check is repeated by the next writer.
     */
    private static boolean cacheValid = false;
    private static ClassLoader theLoader = AbstractBytecode.class.getClassLoader();
    private final RuntimeInterpreter runtime;
    private String key;
    private String absolutePath;
    private long lastModified;
    private boolean ticks;
    private boolean debug;
    private String root;
    private String base;
    private String loaderClassName;
    private VirtualCacheLoaderWriter out;
    private BytecodeBuilder builder;
    private JarOutputStream outfile;
    private FileOutputStream outbase;
    private File outbasefile;
    
    /**
     * Fields are assigned in a fixed order: key, absolutePath, ticks and debug must be set before
     * getStaticRoot or getDynamicRoot runs, because both names are built from them. The
     * constructor always calls prepareClassCache, even when the cache root failed validation.
     */
    public PersistentCacheWriter(final RuntimeInterpreter runtime, final String key, final String absolutePath, final boolean ticks, final boolean debug) {
        cachelocation = runtime.getOptions().getPersistentClassCacheRoot();    
        if(!cachelocation.endsWith(PATH_SEP)) {
            cachelocation += PATH_SEP;
        }
        this.key = key;
        this.absolutePath = absolutePath;
        this.ticks = ticks;
        this.debug = debug;
        // A script with a file path gets a static name keyed by the path, plus its modification
        // time in the jar base name. For example, root Static_42_t_f with lastModified 1000 gives
        // the jar Static_42_t_f_1000.jar. Code without a path uses a name keyed by the key string,
        // and its base equals its root.
        if(absolutePath != null) {
            File file = new File(absolutePath);
            lastModified = file.lastModified();
            root = getStaticRoot(); 
            base = root+"_"+Long.toString(lastModified);   //$NON-NLS-1$        
        } else {
            root = getDynamicRoot();   
            base = root;     
        }
        // The loader class is named after the root, not the base. With the root above it is
        // Static_42_t_f_loader.
        loaderClassName = root+LOADER_NAME;
        this.runtime = runtime;
        final boolean debugflag = runtime.getOptions().getPersistentCodeCacheTrace();
        if(debugflag != debugging) {
            if(debugflag) {
                initializeDebug(cachelocation);
            } else {
                terminateDebug();
            }
        }
        if(!cacheValid) {
            cacheValid = validateCacheRoot();
        }
        prepareClassCache();  
    }
    
    /**
     * Creates the cache directory if it is missing, then requires it to be a writable directory.
     * Each failure raises an exec error naming the location and returns false.
     */
    private boolean validateCacheRoot() {
        File ftest = new File(cachelocation);
        if(!ftest.exists()) {
            final boolean result = new File(cachelocation).mkdir();
            if(!result) {
                Object[] inserts = {cachelocation};
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(1, null, "Cache.CantCreate", inserts); //$NON-NLS-1$
                return false;
            }
        }
        if(!ftest.isDirectory()) {
            Object[] inserts = {cachelocation};
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(1, null, "Cache.NotDir", inserts); //$NON-NLS-1$
            return false;
        }
        if(!ftest.canWrite()) {
            Object[] inserts = {cachelocation};
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(1, null, "Cache.NotWritable", inserts); //$NON-NLS-1$
            return false;
        }
        return true;
    }
    
    private String getDynamicRoot() {
        // String.hashCode can be negative, so non-positive values are shifted by
        // Integer.MAX_VALUE. For example, a hash of -5 becomes 2147483642 and 0 becomes
        // 2147483647. With ticks true and debug false, a hash of 42 gives Dynamic_42_t_f.
        long hc = key.hashCode();
        if(hc <= 0L) {
            hc += Integer.MAX_VALUE;
        }
        final String name = DYNAMIC_SCRIPT_HEAD+Long.toString(hc)+(ticks ? "_t" : "_f")+(debug ? "_t" : "_f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$        
        return name;
    }
    
    public String getBase() {
        return base;
    }
    
    public String getRoot() {
        return root;
    }
    
    private String getStaticRoot() {
        long hc = absolutePath.hashCode();
        if(hc <= 0L) {
            hc += Integer.MAX_VALUE;
        }
        final String name = STATIC_SCRIPT_HEAD+Long.toString(hc)+(ticks ? "_t" : "_f")+(debug ? "_t" : "_f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$            
        return name;
    }
    
    /**
     * Deletes every file in the cache directory that CacheClearFilter accepts for the given root,
     * logging each name and whether its delete succeeded.
     */
    private static void clearCacheJars(File base, String filter) {
        FilenameFilter filt = new CacheClearFilter(filter);
        File[] removals = base.listFiles(filt);
        for(int i = 0; i < removals.length; i++) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = {removals[i].getName()};
                LOGGER.log(SAPILevel.DEBUG, "1551", inserts);  //$NON-NLS-1$
            }
           
            if(removals[i].exists()) {
               boolean success = removals[i].delete();
               if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                  Object[] inserts = {success};
                  LOGGER.log(SAPILevel.DEBUG, "1552", inserts);  //$NON-NLS-1$
               }
            }
        }
    }
    
    void clearOldCacheEntries(final String root) {
        final File base = new File(cachelocation);
        if(base.isDirectory()) {
            clearCacheJars(base,root);
        }
    }
    
    /**
     * Only scripts with a file path clear old jars; dynamic code leaves the cache directory
     * untouched.
     */
    public void clearClassCache() {
        if(absolutePath == null) {
            return;
        }
        clearOldCacheEntries(root);
    }
    
    /*
     * Handle a persistence abort
     */
    public void abort(final String reason) {
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts;
            if(outbasefile != null) {
                inserts = new Object[]{outbasefile.getAbsoluteFile()};
            } else {
                inserts = new Object[]{"null output file"};//$NON-NLS-1$
            }
            LOGGER.log(SAPILevel.DEBUG, "1560", inserts); //$NON-NLS-1$
        }        
        if(debugging) {
            if(outbasefile != null) {
                debugPrint("Cache: Writer abort for "+outbasefile.getAbsoluteFile()+" reason "+reason);//$NON-NLS-1$
            } else {
                debugPrint("Cache: Writer abort (no file) reason "+reason);//$NON-NLS-1$
            }
        }
        try {
            if(outfile!=null) {
                outbase.close();
                outbasefile.delete();
            }
        } catch (final IOException e) { 
            if(debugging) {
                debugPrint("Cache: Writer got an IO Exception "+e.getMessage());//$NON-NLS-1$
            }
        }
        outfile = null;
        outbase = null;
        outbasefile = null;
    }
    
    /*
     * Prepare to receive a scripts worth of classes.
     * 1. Clean up old version (if any)
     * 2. open a JAR for output
     */
    private void prepareClassCache() {
        // Old jars for this root are removed before the new one is opened, so an earlier build of
        // the same script does not remain next to the new jar.
        clearClassCache();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = {base};
            LOGGER.log(SAPILevel.DEBUG, "1553", inserts);//$NON-NLS-1$
        }
        String jarname = cachelocation+base+JAR_EXT;
        try {
            outbasefile = new File(jarname);
            if(outbasefile != null) {
                outbase = new FileOutputStream(outbasefile); 
                Manifest man = new Manifest();
                // The manifest records the script path and the engine build id alongside the
                // manifest version.
                java.util.jar.Attributes atts = man.getMainAttributes();
                atts.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
                atts.putValue("PhpPath",absolutePath);//$NON-NLS-1$
                atts.putValue("P8Version",Version.getBuildId()); //$NON-NLS-1$
                outfile = new JarOutputStream(outbase,man);
                outfile.flush();
            }
        } catch (IOException e) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {   
                Object[] inserts = {jarname};
                LOGGER.log(SAPILevel.DEBUG, "1554", inserts); //$NON-NLS-1$
            }
            // If the jar stream could not be wrapped around the file stream, the file stream is
            // closed here. outfile stays null, which disables all later persisting.
            if(outfile == null && outbase != null) {
                try {
                    outbase.close();
                } catch (IOException ce) {
                    debugPrint("Cache: Writer got an IO Exception "+ce.getMessage());//$NON-NLS-1$
                }
                outbase = null;
            }
        }
    }
    
    /*
     * Utility routine for persisting a class
     */   
    public void persistClass(final String javaClassName, final byte[] code) {
        // Stores the class as a jar entry named after the internal class name with .class
        // appended. For example, a/B becomes a/B.class. An IO failure aborts the whole jar.
        if(outfile == null) { 
            return;
        }
        String className = javaClassName+CLAZZ_EXT;
        try {
            outfile.putNextEntry(new JarEntry(className));
            outfile.write(code);
            outfile.closeEntry();
        } catch (final IOException e) {
            abort("Could not persist a class "+className+" "+e.getMessage());//$NON-NLS-1$//$NON-NLS-2$
        }
    }
   
    /**
     * Relies on out, which only persistProgramCacheEntry creates. A program that was not compiled
     * to bytecode aborts the jar, because the loader can only reference a generated Java class.
     */
    public void persistProgramLoader (final ExecutableCode program) {
        if(outfile == null) {
            return;
        }
        if(program instanceof BytecodeExecutable) {             
            out.emitProgramLoader("addProgramToEntry",((BytecodeExecutable)program).getJavaClassName(),((BytecodeExecutable)program).getFileName()); //$NON-NLS-1$
        } else {
            abort("Could not persist bytecode - not compiled");//$NON-NLS-1$
        }
    }   
      
    public void persistFunctionLoaders(final Collection<Invocable> functions, Map<Invocable, Map<String, PHPValue>> vars) {
        if(outfile == null) {
            return;
        }
        Iterator i = functions.iterator();
        while(i.hasNext()) {
            // Each element is cast to UserSpaceInvocable, and its body must be a
            // BytecodeExecutable. The false flag marks these as unconditional, unlike
            // persistConditionalFunctionLoaders, which emits the same call with true.
            final UserSpaceInvocable iv = (UserSpaceInvocable)i.next();
            final ExecutableCode ex = iv.getBodyCode();
            if(ex instanceof BytecodeExecutable) {
                out.emitInvocableLoader(this,runtime, "addFunctionToEntry", false,((BytecodeExecutable)ex).getJavaClassName(),ex.getFileName(),iv,vars); //$NON-NLS-1$
            } else {
                abort("Uncompiled code found in a function.");//$NON-NLS-1$
            }
        }
    }   
    
    public void persistConditionalFunctionLoaders(final ArrayList<Invocable> functions, Map<Invocable, Map<String, PHPValue>> vars) {
        if(outfile == null) {
            return;
        }
        Iterator i = functions.iterator();
        while(i.hasNext()) {
            final UserSpaceInvocable iv = (UserSpaceInvocable)i.next();
            final ExecutableCode ex = iv.getBodyCode();
            if(ex instanceof BytecodeExecutable) {
                out.emitInvocableLoader(this,runtime, "addFunctionToEntry", true,((BytecodeExecutable)ex).getJavaClassName(),ex.getFileName(),iv,vars); //$NON-NLS-1$
            } else {
                abort("Uncompiled code found");//$NON-NLS-1$
            }
        }
    }     
    
    public void persistClassLoaders(final Collection<PHPClass> classes, Map<Invocable, Map<String, PHPValue>> vars) {
        if(outfile == null) {
            return;
        }
        Iterator i = classes.iterator();
        while(i.hasNext()) {
            final PHPClass iv = (PHPClass)i.next();
            // Emits a loader call for each class, unconditionally. persistConditionalClassLoaders
            // differs only in passing true.
            out.emitClassLoader(this, runtime, "addClassToEntry", false, iv, vars); //$NON-NLS-1$
        }       
    }   
    
    public void persistConditionalClassLoaders(final ArrayList<PHPClass> classes, Map<Invocable, Map<String, PHPValue>> vars) {    
        if(outfile == null) {
            return;
        }
        Iterator i = classes.iterator();
        while(i.hasNext()) {
            final PHPClass iv = (PHPClass)i.next();
            out.emitClassLoader(this, runtime, "addClassToEntry", true, iv, vars); //$NON-NLS-1$
        }       
    }
    
    /**
     * Returns null unless the value is unresolved and its callback is a CodeValueResolver. In that
     * case the resolver compiles itself to a class, using this writer, and its returned name is
     * passed back.
     */
    public String writeResolverClass(final PHPValue value) { // compileToClass
        if(value.getType() != PHPValue.Types.PHPTYPE_UNRESOLVED) {
            return null;
        }
        PHPUnresolved val = (PHPUnresolved)value.getContent();
        XAPIValueCallback res = val.getCallback();
        if(res instanceof CodeValueResolver) {
            return ((CodeValueResolver)res).compileToClass(runtime, this);
        } else {
            return null;
        }
    }
    
    private void writeGlobalStaticLoader(final RuntimeInterpreter runtime, final String name, final PHPValue value) {
        if(outfile == null) {
            return;
        }
        // Booleans, ints, doubles, null and strings are written directly into the loader as
        // constants. Arrays, objects and resources cannot be stored this way and abort the jar. An
        // unresolved value is stored only if its resolver can be compiled into a class.
        PHPValue.Types type = value.getType();
        if(type == PHPValue.Types.PHPTYPE_BOOLEAN) {
            out.emitGlobalVar("addGlobalBooleanStatic", name, value.getBoolean()); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_INT) { 
            out.emitGlobalVar("addGlobalIntStatic", name, value.getInt());  //$NON-NLS-1$          
        } else if(type == PHPValue.Types.PHPTYPE_DOUBLE) {
            out.emitGlobalVar("addGlobalDoubleStatic", name, value.getDouble()); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_ARRAY) {
            abort("static of type array found"); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_NULL) {
            out.emitGlobalVar("addGlobalNullStatic", name); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_OBJECT) {
            abort("static of type object found"); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_RESOURCE) {
            abort("static of type resource found"); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_STRING) {
            out.emitGlobalVar("addGlobalStringStatic", name, value.getJavaString()); //$NON-NLS-1$
        } else if(type == PHPValue.Types.PHPTYPE_UNRESOLVED) {
            // compile the resolver into its own class and reference it from the loader
            String resname = writeResolverClass(value);
            if(resname != null) {
                out.emitResolver("addGlobalUnresolvedStatic",name,resname); //$NON-NLS-1$
            } else {
                abort("static unresolved found"); //$NON-NLS-1$
            }
        } else {
            abort("static unknown type found"); //$NON-NLS-1$
        }
    }   
    
    
    public void persistGlobalStaticVariableLoaders(final RuntimeInterpreter runtime, final Map<String, PHPValue> vars) {
        if(outfile == null) {
            return;
        }
        // Emits one loader call for each global static, in the map's iteration order.
        Set keys = vars.keySet();
        Iterator i = keys.iterator();
        while(i.hasNext()) {
            String s = (String)i.next();
            writeGlobalStaticLoader(runtime, s, vars.get(s));
        }       
    }  

    /*
     * Utility routine for persisting a translated script
     */
    public void persistProgramCacheEntry(ProgramCacheEntry cacheEntry) {
        if(outfile == null) {
            return;
        }
        // The loader class is built over the method named by OVERRIDEE. The class takes that
        // method's declaring class, name and descriptor, and the writer is told whether the method
        // is static and how many parameters it has.
        final Method overridee = VirtualCacheLoaderWriter.OVERRIDEE;
        final AsmClassWriter cw = new AsmClassWriter(loaderClassName, overridee.getDeclaringClass(), null);
        final String desc = cw.getDesc(overridee);
        out = new VirtualCacheLoaderWriter(cw,Opcodes.ACC_PUBLIC,overridee.getName(),desc,Modifier.isStatic(overridee.getModifiers()),overridee.getParameterTypes().length);
        builder = new BytecodeBuilder(theLoader, false, loaderClassName, loaderClassName);
        try {
            // Emits in a fixed order: entry initialisation with the entry's timestamps, then the
            // program, functions, conditional functions, classes, conditional classes and global
            // statics, then the return. A CachingError from any step aborts the jar before the
            // loader class is built.
            out.compileDelegationWithLocalEntry("initProgramCacheEntry",cacheEntry.getLastModified(),cacheEntry.getLastUsed()); //$NON-NLS-1$
            persistProgramLoader(cacheEntry.getProgram());
            persistFunctionLoaders(cacheEntry.getFunctions(),cacheEntry.getLocalStaticVariables());
            persistConditionalFunctionLoaders(cacheEntry.getConditionalFunctions(),cacheEntry.getLocalStaticVariables());   
            persistClassLoaders(cacheEntry.getClasses(),cacheEntry.getLocalStaticVariables());
            persistConditionalClassLoaders(cacheEntry.getConditionalClasses(),cacheEntry.getLocalStaticVariables());
            persistGlobalStaticVariableLoaders(runtime, cacheEntry.getGlobalStaticVariables());  // RT globals
            out.compileReturn();
            out.close(); 
        } catch(CachingError ex) {
            abort(ex.getMessage());
            return;
        }
        try {
            // The loader class is built only after its method is complete. The jar is closed only
            // after that, which finishes its central directory.
            final Class<?> clazz = builder.buildClass(cw,this);
            if(clazz==null) {
                abort("Failed to create a class"); //$NON-NLS-1$
            }
            outfile.close();
        } catch(Throwable e) {
            abort("Could not build loader class."+e.getMessage());//$NON-NLS-1$
        }
    }
}
