/*
 * Declares the path and file operations the runtime goes through to find, check and read script
 * files. Lookups and loads may throw IOException, while the other methods answer through return
 * values.
 */
package com.ibm.phpj.sapi;

import java.io.IOException;
import java.util.ArrayList;

/**
 * How the runtime finds and loads script files: the current working directory, the include path,
 * the base directory (open_basedir) checks and the files uploaded with the request.
 */
public interface FileLoadingStrategy {

	String getCurrentWorkingDirectory();

	void setCurrentWorkingDirectory(String directory);

	String getCurrentScriptDirectory();

	boolean fileExists(String pathName);

	String getAbsolutePath(String pathName);

	String getCanonicalPath(String pathName);

	byte[] loadFile(String scriptName) throws IOException;

	/**
	 * The include path travels as one String in both directions, not as a list, and it has two
	 * setters that take the same argument.
	 */
	String getIncludePaths();

	void setIncludePathsNoUpdateNotification(String path);

	void setIncludePaths(String path);

	String getFirstValidPathInIncludePath();

	String findInIncludePaths(String fileName) throws IOException;

	/**
	 * The three findStartingFrom overloads differ only in how many of the flags pathMustExist and
	 * expandLinks the caller passes.
	 */
	String findStartingFrom(String pathName, String startDirectory, boolean pathMustExist, boolean expandLinks) throws IOException;

	String findStartingFrom(String pathName, String startDirectory, boolean pathMustExist) throws IOException;

	String findStartingFrom(String pathName, String startDirectory) throws IOException;

	boolean isBaseDirectoryCheckingAvailable();

	/**
	 * Takes both the resolved path and the path as given, and reportErrors decides whether a
	 * failed check is also reported.
	 */
	boolean checkAgainstBaseDirectoryPaths(String actualPathName, String pathName, boolean reportErrors);

	String getBaseDirectoryPaths();

	void setBaseDirectoryPaths(String directoryPaths);

	ArrayList<String> getUploadedFileNames();

	String getTemporaryDirectory();

}
