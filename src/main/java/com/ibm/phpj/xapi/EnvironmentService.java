package com.ibm.phpj.xapi;

import java.io.IOException;

import com.ibm.phpj.sapi.FileLoadingStrategy;

/**
 * The runtime's environment as extensions see it: file lookup through the include path and the
 * base directory checks, the runtime and script encodings, and temporary files.
 */
public interface EnvironmentService {

	String getCurrentWorkingDirectory();

	String findInIncludePath(String fileName) throws IOException;

	String findStartingFrom(String fileName, String startDirectory, boolean pathMustExist, boolean expandLinks) throws IOException;

	String findStartingFrom(String fileName, String startDirectory, boolean pathMustExist) throws IOException;

	String findStartingFrom(String fileName, String startDirectory) throws IOException;

	String getIncludePath();

	byte[] loadFile(String actualFileName, String fileName) throws IOException;

	boolean checkAgainstBaseDirectoryPaths(String actualPathName, String pathName, boolean reportErrors);

	String getBaseDirectoryPaths();

	String getCurrentScriptDirectory();

	FileLoadingStrategy getFileLoadingStrategy();

	String getRuntimeEncoding();

	byte[] encodeString(String string);

	String decodeBytes(byte[] bytes);

	String getScriptEncoding();

	byte[] encodeScriptString(String string);

	String decodeScriptBytes(byte[] bytes);

	String createTempFile(String directory, String prefix);

	String makeAbsolutePath(String path);

}
