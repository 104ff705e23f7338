/*
 * Answers extension queries about files, paths and string encodings for the current runtime. Path
 * and file methods each fetch the `FileLoadingStrategy` afresh from the interpreter's
 * `RuntimeManager` through `getFileLoadingStrategy` and delegate to it. Encoding methods delegate
 * to either the runtime or the script `StringEncoder`. `loadFile` and `createTempFile` check
 * against base directory paths before touching files. `createTempFile` also resolves a directory
 * with fallbacks, creates the file with `java.io.File`, and sets its permissions by invoking the
 * script-level `chmod` function through the `InvocationService`.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class EnvironmentServiceImpl implements EnvironmentService
{

	private ThreadCheck threadCheck;

	private RuntimeServices runtimeServices;
	
	private RuntimeInterpreter runtimeInterpreter;
	
	/**
	 * Built once in the constructor, so the supplied services must already provide a variable
	 * service at construction time.
	 */
	private XAPIString CHMOD_NAME;
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	public EnvironmentServiceImpl(RuntimeServices services, RuntimeInterpreter interpreter)
	{
		this.threadCheck = interpreter.getThreadCheck();

		this.runtimeServices = services;
		this.runtimeInterpreter = interpreter;
		CHMOD_NAME = runtimeServices.getVariableService().createString("chmod");
	}

	public String getCurrentWorkingDirectory()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		// Fetched on every call, so the answer follows whatever strategy the runtime manager
		// currently holds.
		return fileLoadingStrategy.getCurrentWorkingDirectory();
	}

	public String findInIncludePath(String fileName) throws IOException
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.findInIncludePaths(fileName);
	}

	public String findStartingFrom(String fileName, String startDirectory, boolean pathMustExist, boolean expandLinks) throws IOException
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.findStartingFrom(fileName, startDirectory, pathMustExist, expandLinks);
	}

	public String findStartingFrom(String fileName, String startDirectory, boolean pathMustExist) throws IOException
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.findStartingFrom(fileName, startDirectory, pathMustExist);
	}

	public String findStartingFrom(String fileName, String startDirectory) throws IOException
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.findStartingFrom(fileName, startDirectory);
	}

	public String getIncludePath()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.getIncludePaths();
	}

	public byte[] loadFile(String actualFileName, String fileName) throws IOException
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		if(LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] inserts = {actualFileName};
			LOGGER.log(SAPILevel.DEBUG, "4006", inserts);
		}
		// A failed check throws `BaseDirectoryCheckFailed` instead of returning. Errors are
		// reported by the strategy, and the file is only read once the check passes.
		if (!fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualFileName, fileName, true))
		{  
			throw new XAPIException(XAPIExceptionCode.BaseDirectoryCheckFailed, actualFileName);
		}
		return fileLoadingStrategy.loadFile(actualFileName);
	}
	
	public boolean checkAgainstBaseDirectoryPaths(String actualPathName, String pathName, boolean reportErrors)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualPathName, pathName, reportErrors); 
	}
	
	public String getBaseDirectoryPaths()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
		return fileLoadingStrategy.getBaseDirectoryPaths();
	}
	
	public String getCurrentScriptDirectory()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
	    return fileLoadingStrategy.getCurrentScriptDirectory();
	}

	public FileLoadingStrategy getFileLoadingStrategy()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
	    RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
	    return runtimeManager.getFileLoadingStrategy();
	}

	public String getRuntimeEncoding()
	{
		// Reads the option directly and, unlike the encode and decode methods, makes no thread
		// assertion.
		return runtimeInterpreter.getOptions().getRuntimeEncoding();
	}

	public byte[] encodeString(String string)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		// Uses the runtime encoder. The script-encoding methods below use a separate encoder, so
		// the two pairs may give different bytes for the same string.
		StringEncoder stringEncoder = runtimeInterpreter.getRuntimeEncoder();
		return stringEncoder.encode(string);
	}

	public String decodeBytes(byte[] bytes)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		StringEncoder stringEncoder = runtimeInterpreter.getRuntimeEncoder();
		return stringEncoder.decode(bytes);
	}

	public String getScriptEncoding()
	{
		return runtimeInterpreter.getOptions().getScriptEncoding();
	}
	
	public byte[] encodeScriptString(String string)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		StringEncoder stringEncoder = runtimeInterpreter.getScriptEncoder();
		return stringEncoder.encode(string);
	}

	public String decodeScriptBytes(byte[] bytes)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		StringEncoder stringEncoder = runtimeInterpreter.getScriptEncoder();
		return stringEncoder.decode(bytes);
	}
	
	public String createTempFile(String directory, String prefix)
	{
		// `File.createTempFile` throws `IllegalArgumentException` for prefixes under three
		// characters, so a prefix such as "ab" or null is replaced by the default.
		final int MINUMUM_PREFIX_LENGTH = 3;
		final String DEFAULT_PREFIX = "tem";
		final String DEFAULT_SUFFIX = "";
		// An octal literal passed to `chmod`, giving the owner read and write access only.
		final int FILE_PERMISSIONS = 0600;
	
		/* 
		 * Make sure we have a non-null prefix.
		 * Prefixes shorter than 3 characters cause an exception.
		 */
		if (null == prefix || prefix.length() < MINUMUM_PREFIX_LENGTH)
		{
			prefix = DEFAULT_PREFIX;
		}
	
		FileLoadingStrategy fileLoadingStrategy = getFileLoadingStrategy();
	
		/*
		 * Determine the path we should use.  First, we determine the OS default
		 * temporary directory for this system. 
		 */
		String resolvedDirectory = null;
		// Fetched up front because it serves as the fallback in three places below.
		String temporaryDirectory = fileLoadingStrategy.getTemporaryDirectory();
		
		/* 
		 * Next, if a directory was specified, check that it is a valid
		 * directory. 
		 */
		if (directory == null) 
		{
			resolvedDirectory = temporaryDirectory;
		} 
		else 
		{
			try 
			{
				// A relative directory is looked up from the current working directory, then
				// canonicalised. A missing result or an `IOException` falls back to the default
				// temporary directory.
				resolvedDirectory = findStartingFrom(directory, getCurrentWorkingDirectory());
				resolvedDirectory = fileLoadingStrategy.getCanonicalPath(resolvedDirectory);
				/* 
				 * We've been given a new directory, which the user thinks should exist.
				 * If it doesn't exist, use the default directory.  
				 */
				if (!fileLoadingStrategy.fileExists(resolvedDirectory)) 
				{
					resolvedDirectory = temporaryDirectory;
				}
			}
			catch (IOException exception)
			{
				resolvedDirectory = temporaryDirectory;
			}
		}
		
		// The resolved directory is checked against base directories, with the caller's original
		// argument (possibly null) passed as the path name. Failure returns null without creating
		// anything.
		if (!checkAgainstBaseDirectoryPaths(resolvedDirectory, directory, true))
		{
			return null;
		}
	
		
	    /*
	     * We have a specified path.  Attempt to create a temp file
	     * with this path.
	     */
		File temporaryFile = null;
		try 
		{
			// An empty suffix gives names of the prefix followed by a generated part with no
			// extension, for example "tem123456".
			temporaryFile = File.createTempFile(prefix, DEFAULT_SUFFIX, new File(resolvedDirectory));
		} 
		catch (Exception exception) 
		{
			// A reference comparison that is true only when the resolved directory came from a
			// successful lookup. When the first attempt already used the default directory, no
			// retry happens and the null file is caught below.
			if (resolvedDirectory != temporaryDirectory) 
			{
		
		        /*
		         * The specified path wasn't good. Try again, using the OS's default
		         * temporary directory instead.
		         */ 
				if (!checkAgainstBaseDirectoryPaths(temporaryDirectory, directory, true))
				{  
					return null;
				}
		
				try 
				{
					temporaryFile = File.createTempFile(prefix, DEFAULT_SUFFIX, new File(temporaryDirectory));
				}
				catch (Exception exception2) 
				{
		            /* 
		             * Nope, we can't create a temporary file, and we've exhausted our options. 
		             * Give up.
				     */
					if (LOGGER.isLoggable(SAPILevel.DEBUG))
					{
						LOGGER.log(SAPILevel.DEBUG, "2543");
					}
					return null;
				}
			}
		}
		
		// Reached when the first attempt failed in the default temporary directory itself.
		if (temporaryFile == null)
		{
			return null;
		}
	
		/*
		 * We've got a temporary file. Update the permissions using the non-portable
		 * method script-level chmod() function to set the permissons properly.
		 * This is a bit of a hack.
		 */
		String createdFileName  = temporaryFile.getAbsolutePath();
		InvocationService invocationService = runtimeServices.getInvocationService();
		// Permissions are set only through the script-level function. Without it, an exception is
		// thrown after the file has already been created.
		if(invocationService.isFunctionDefined(CHMOD_NAME))
		{
			Object [] arguments = new Object[]{createdFileName, FILE_PERMISSIONS};
			invocationService.invokeVoidFunction(CHMOD_NAME, arguments);
		}
		else
		{
			/* 
			 *  This should never happen in engine runtimes, since this should be defined
			 *  They could be missing if this is used to back an extension to support 
			 *  buildings that exclude the file systems extension.
			 */
			if (LOGGER.isLoggable(SAPILevel.SEVERE))
			{
				LOGGER.log(SAPILevel.SEVERE, "2566"); // A chmod() function is not defined in the current runtime.
			}
			throw new XAPIException(XAPIExceptionCode.NotFound, "chmod() function missing!");
		}
		
		return createdFileName;
	}
	
	/**
	 * Absolute paths are returned unchanged. Relative ones are joined to the current working
	 * directory without normalisation, so "a/../b" with working directory "/srv" becomes
	 * "/srv/a/../b".
	 */
	public String makeAbsolutePath(String path)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

	    File checkAbsolutePath = new File(path);
	    if (checkAbsolutePath.isAbsolute()) 
	    { 
	        return path; 
	    }

	    StringBuilder absolutePath = new StringBuilder(getCurrentWorkingDirectory());
	    absolutePath.append(File.separator);
	    absolutePath.append(path);
	    
	    return absolutePath.toString();
	}
}
