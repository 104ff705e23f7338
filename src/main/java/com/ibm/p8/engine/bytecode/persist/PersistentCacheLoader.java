package com.ibm.p8.engine.bytecode.persist;

import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.Version;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * Class loader for persistent class cache jars.
 * It keeps track of the state of the jar file, so it can check if the jar
 * file has been added to the classpath or not.
 * It also is the central place which knows the different naming conventions. 
 * It is the central place where jar images are verified, and if they do not pass, they are deleted. 
 *
 */

public class PersistentCacheLoader extends URLClassLoader {
	
	private static final String DYNAMIC_SCRIPT_HEAD = "Dynamic_"; //$NON-NLS-1$
	private static final String STATIC_SCRIPT_HEAD = "Static_"; //$NON-NLS-1$
	private static final String LOADER_NAME = "_loader"; //$NON-NLS-1$
	private static final String JAR_EXT = ".jar"; //$NON-NLS-1$
	private static final String PATH_SEP = "/"; //$NON-NLS-1$
	
	// Debugging support: enables/disables tracing to a file in the cache location.
	
	private static boolean debugging = false;
	private static PrintStream debugStream = null;
	/**
	 * Opens in append mode, so traces from successive runs accumulate. On failure tracing stays
	 * off.
	 */
	private static void initializeDebug(String location) {
		try {		
			debugStream = new PrintStream( new FileOutputStream(location + "/debugLoader.dat",true));
			debugging = true;
		} catch (Exception e)	{
			debugStream = null;
		}
	}
	private static void terminateDebug() {
		try {
			debugging = false;
			if (debugStream != null) {
				debugStream.flush();
				debugStream.close();
				debugStream = null;
			}
		} catch (Exception e) {
			debugStream = null;
		}
	}
	private void debugPrint( String output)
	{
		if( debugStream != null)
			debugStream.println( output);
	}	
	
	//
	// The instance variables.
	// The root variables are required to get to the loader, and the whole class name has
	// to be known at this level.
	// The cachelocation is taken from the runtime options.
	
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
	private String cachelocation = "./"; //$NON-NLS-1$
	private JarFile inputfile;
	private String key;
	private String absolutePath;
	private long lastModified;
	private boolean ticks;
	private boolean debug;
	private String base;
	private String root;
	private String configurationVersion;
	
	// To know if the classpath has been expanded.
	
	private boolean expandedCP = false;
	
	public PersistentCacheLoader(ClassLoader parent, RuntimeInterpreter pInterpreter, String aKey, String aPath, boolean aTicks, boolean aDebug, long aLastModified)
	{
		// Starts with an empty classpath. The jar URL is added lazily on the first findClass call.
		super(new URL[0],  parent);
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] inserts = {(aPath==null?aKey:aPath), aTicks,aDebug};
			LOGGER.log( SAPILevel.DEBUG, "1578",  inserts);
		}
		this.cachelocation = pInterpreter.getOptions().getPersistentClassCacheRoot();
		// Later code concatenates location and file name directly, so the separator is required
		// here.
		if (!cachelocation.endsWith(PATH_SEP))
			cachelocation+=PATH_SEP;
		this.key = aKey;
		this.absolutePath = aPath;
		this.ticks = aTicks;
		this.debug = aDebug;
		this.lastModified = aLastModified;
		
		// Build filename now
		if (absolutePath!=null)
		{
			root = getStaticRoot();
			// The static jar name carries the script's lastModified, so a changed script maps to a
			// different jar, e.g. "Static_123_f_f_1700". Dynamic jars have no timestamp.
			base = root+"_"+String.valueOf(lastModified); //$NON-NLS-1$
		}
		else
		{
			root = getDynamicRoot();
			base = root;
		}
		// Turn trace output on or off to match the options
		boolean debugflag = pInterpreter.getOptions().getPersistentCodeCacheTrace();
		// Tracing state is static and shared by all loaders. It is switched only when the option
		// differs from the current state, so an open stream is reused.
		if (debugflag != debugging)
		{
			if (debugflag)
				initializeDebug(cachelocation);
		 	else
				terminateDebug();
		}
    
		// Captured once here; verifyJar deletes any jar built under a different configuration
		// version.
		configurationVersion = pInterpreter.getConfigurationService().getConfigurationVersion();
	}
	
	@Override
	public Class<?> findClass( String aRootName) throws ClassNotFoundException
	{
		Class<?> c = findLoadedClass(aRootName);
		
		if( c != null) return c;
			
		// The jar is added only once per loader. The flag is set only after addURL succeeds, so a
		// bad path is retried on the next lookup.
		if( ! this.expandedCP)
		{
			try
			{
				// Must build the same name as loadAllClasses, or classes are looked up in a
				// different jar.
				String jarname = cachelocation + base + JAR_EXT;
				addURL( new File( jarname).toURL());
				this.expandedCP = true;
			}
			catch( java.net.MalformedURLException e)
			{
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
					LOGGER.log(SAPILevel.DEBUG, "1583", e);
				if ( debugging)
					debugPrint( "Cache: Bad path in findclass for "+aRootName+" "+e.getMessage());
				throw new ClassNotFoundException("Cause: "+e.getMessage());  //$NON-NLS-1$
			}
		}
		
		try
		{
			return super.findClass( aRootName);
		}
		catch( java.lang.ClassNotFoundException e)
		{
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
				LOGGER.log(SAPILevel.DEBUG, "1581", e);
			
			if ( debugging)
				debugPrint( "Cache: ClassNotFoundException in findclass for "+aRootName+" "+e.getMessage());
			
			throw new ClassNotFoundException("Cause: "+e.getMessage());  //$NON-NLS-1$
		}
	}
	
	
	public static void loadFromClassCache(ClassLoader parent, RuntimeInterpreter pInterpreter, String key, boolean ticks, boolean debug,
			String path, ProgramCacheEntry cacheEntry, long lastModified) {
		
		
		PersistentCacheLoader persistentCacheLoader = new PersistentCacheLoader(parent,pInterpreter,key,path,ticks,debug,lastModified);
		
		persistentCacheLoader.loadAllClasses(pInterpreter,cacheEntry);
		
	}
	
	
	// Verify that we have the right jar packaged by p8 
	// ensure we have the right version and can get a manifest.
	private boolean verifyJar( File f, JarFile jf, String path)
	{
		try
		{
			Manifest mf = jf.getManifest();
			Attributes at = mf.getMainAttributes();
			String version = at.getValue( "P8Version"); //$NON-NLS-1$
			// A build, path or configuration mismatch deletes the jar and returns false.
			// fileDelete throws CachingError if the deletion fails.
			if( !  version.equals( Version.getBuildId()))
			{
				fileDelete(f);
				return false;
			}
			String origpath = at.getValue( "PhpPath"); //$NON-NLS-1$
			if( !  origpath.equals( path))
			{
				fileDelete(f);
				return false;
			}	
			String myConfigVersion = at.getValue("ConfigVersion"); //$NON-NLS-1$
			if (myConfigVersion.equals(configurationVersion)) {
				return true;
			}
			if (debugging) {
				debugPrint("deleting jar "+f.getAbsolutePath()+" from different config: "+myConfigVersion+" != "+configurationVersion);
			}
			fileDelete(f);
			return false;
		}
		catch (IOException e)
		{
			// An unreadable manifest deletes the jar and always escalates as CachingError, unlike
			// a plain mismatch.
			boolean fileDeleted = f.delete();
            if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = {path,e.getMessage()};
				LOGGER.log( SAPILevel.DEBUG, "1582", inserts);
			}
			throw new CachingError("Jarfile "+jf.getName()+" could not get manifest. File deleted: "+fileDeleted);
		}
	}
	
	/**
	 * Deletes the file, throwing a CachingError if it could not be deleted.
	 * @param f the file to delete
	 */
	private static void fileDelete(File f)
	{
		boolean fileDeleted =  f.delete();
		if (!fileDeleted) 
			throw new CachingError("Could not delete file "+f.getAbsolutePath());
	}
	
	private void loadAllClasses(RuntimeInterpreter rt, ProgramCacheEntry cacheEntry) 
	{
		boolean loggable = LOGGER.isLoggable( SAPILevel.DEBUG);
		if( loggable)
			{
			Object[] inserts = {root};		
			LOGGER.log( SAPILevel.DEBUG,"1548", inserts);
			}
		String jarname = cachelocation + base + JAR_EXT;
		File f=null;
		try
		{
			f =  new File( jarname);
			// No jar means nothing is cached. This returns with cacheEntry untouched, and nothing
			// is deleted or logged.
			if( !  f.exists()) return;

			inputfile = new JarFile( f);

			if( ! verifyJar( f, inputfile, this.absolutePath))
			{
				try
				{
					inputfile.close();
				}
				catch( Throwable t)
				{
				}
				return;
			}

			// Loading through this loader routes to findClass, which puts the jar on the
			// classpath.
			Class clz = java.lang.Class.forName(root+LOADER_NAME, true, this);
			if( loggable)
			{
				Object[] inserts = {clz.getName()};		
				LOGGER.log( SAPILevel.DEBUG,"1549",  inserts); 
			}
			// The generated loader class needs a public no-argument constructor and a public
			// load(RuntimeInterpreter, ProgramCacheEntry, URLClassLoader).
			Object loader = clz.newInstance();
			java.lang.reflect.Method load = clz.getMethod( "load",RuntimeInterpreter.class, ProgramCacheEntry.class,URLClassLoader.class);
			load.invoke( loader, rt, cacheEntry, this);
		}
		catch( Throwable e)
		{
			if( loggable)
			{
				Object[] inserts = {e.getMessage()};		 
				LOGGER.log( SAPILevel.DEBUG, "1550",  inserts);
			}

			// While tracing is on, a failing jar is kept for inspection. Otherwise it is deleted
			// so it is rebuilt.
			if (debugging)
			{
				// print exception information through debugging trace
				if( e instanceof java.lang.reflect.InvocationTargetException)
				{
					java.lang.Throwable x = ((java.lang.reflect.InvocationTargetException)e).getTargetException();
					debugPrint( "Cache: InvocationtargetException in loadclass for "+root+" "+x.getMessage());
					debugPrint( "TYPE:"+x.toString());
					StackTraceElement[] s = x.getStackTrace();
					for( int i=0; i<s.length; i++)
						debugPrint( "LINE:"+s[i].toString());
				}
				else
				{
					debugPrint( "Cache: Exception in loadclass for "+root+" "+e.getMessage());
					debugPrint( "TYPE:"+e.toString());
					StackTraceElement[] s = e.getStackTrace();
					for( int i=0; i<s.length; i++)
						debugPrint( "LINE:"+s[i].toString());
				}
			}
			else
			{
				// delete the file and do not throw the exception
				try
				{
					// delete the file which caused problem.
					if( f != null) f.delete();
				}
				catch( Throwable t)
				{
					if( loggable)
					{
						Object[] inserts = {jarname};		
						LOGGER.log( SAPILevel.DEBUG,"1563", inserts);
					}
				}
			}
			// tell higher level, that it needs to recompile
			cacheEntry.setMain( null);
		}
		try
		{
			// Errors on close are ignored, including when the jar was never opened.
			inputfile.close();
		}
		catch( Throwable t)
		{
		}
	}
	
	private String getDynamicRoot()
	{
		// The int hash is widened to long, and a non-positive hash is shifted up by
		// Integer.MAX_VALUE. For example, hash -5 with ticks on and debug off gives
		// "Dynamic_2147483642_t_f".
		long hc = key.hashCode();
		if ( hc<=0 )
			hc += Integer.MAX_VALUE;
		return DYNAMIC_SCRIPT_HEAD + hc + (ticks?"_t":"_f") + (debug?"_t":"_f");
	}
	

	private String getStaticRoot()
	{
		// Same naming rule as getDynamicRoot, but hashed on the script path. The constructor then
		// appends the modification time to form the jar name.
		long hc = absolutePath.hashCode();
		if ( hc<=0 )
			hc += Integer.MAX_VALUE;
		return STATIC_SCRIPT_HEAD + hc + (ticks?"_t":"_f")+ (debug?"_t":"_f");
	}
	
		
}
