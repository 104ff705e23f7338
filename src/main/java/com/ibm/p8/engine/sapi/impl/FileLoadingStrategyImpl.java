package com.ibm.p8.engine.sapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p/>
 * Java's handling of slashes is slightly different to PHP.
 * In this file, a 'slash' unless otherwise specified refers
 * to a single forward slash or a single backward slash.
 * Java permits double slashes and leading double slashes as
 * a form of canonicalization. This should be avoided where
 * possible because it leads to differences with PHP.
 * Slashes at the end of the file name are discarded in Java
 * but honoured in PHP when on the Windows platform.
 */

public final class FileLoadingStrategyImpl implements FileLoadingStrategy {

    private ThreadCheck threadCheck;

    // Configurable data
    private String includePath;
    private ArrayList<String> splitIncludePaths;
    // current working directory
    private String currentWorkingDirectory;
    private boolean isWindows;
    // Base directory paths - empty means not set in configuration file
    private String baseDirectoryPaths = null;
    private ArrayList<String> splitBaseDirectoryPaths;
    // The corresponding request data, for file uploads
    private RequestData requestData;
    // RAS
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);

    // The configuration service
    private ConfigurationService configurationService;

    // The resolved canonical paths, keyed on the supplied path.
    private HashMap<String, String> canonicalPaths = new HashMap<String, String>();


    // The default include path
    private static final String DEFAULT_INCLUDE_PATH = ".";
    // Value to specify that the base directoy paths param has not been configured
    private static final String NO_PATH_CONFIGURED = "";
    // The current working directory as set up when the process was created
    public static final String DEFAULT_CWD = System.getProperty("user.dir");
    // Internal identifier
    private static final int RUNTIME_EXTENSION_ID = 0;
    // A DRIVE SPECIFIER is like 'C:' or 'a:'
    private static final int DRIVE_SPECIFIER_LENGTH = 2;
    // Configuration name of open_basedir
    private static final String OPEN_BASE_DIRECTORY_CONFIGURATION_NAME = "open_basedir";
    // A DRIVE_SPECIFIER is like 'C:', which should only contain the colon character
    private static final char DRIVE_SPECIFIER = ':';
    /**
     * Configuration name of include path
     */
    private static final String INCLUDE_PATH_CONFIGURATION_NAME = "include_path";

    public FileLoadingStrategyImpl(ConfigurationService configurationService,
            ThreadCheck threadCheck,
            RequestData inRequestData) {

        this.includePath = DEFAULT_INCLUDE_PATH;
        this.currentWorkingDirectory = DEFAULT_CWD;
        this.isWindows = false;
        this.baseDirectoryPaths = NO_PATH_CONFIGURED;

        this.threadCheck = threadCheck;
        splitBaseDirectoryPaths = new ArrayList<String>();
        // This overrides the false set above, so all slash and drive handling follows the host
        // platform.
        isWindows = System.getProperty("os.name").startsWith("Windows");
        this.requestData = inRequestData;
        this.configurationService = configurationService;

        // Register interest in updates to the 'include_path' property
        String defaultSection = configurationService.getDefaultSectionName();
        configurationService.registerStringProperty(defaultSection,
                INCLUDE_PATH_CONFIGURATION_NAME,
                DEFAULT_INCLUDE_PATH,
                RUNTIME_EXTENSION_ID,
                false,
                ConfigurationAccess.ALL,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        // Returning false rejects an empty include_path, so the previous value and
                        // its split list stay in force.
                        if (propertyValue.length() == 0) {
                            // reject an empty value
                            return false;
                        }
                        setIncludePathsNoUpdateNotification(propertyValue);
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = {propertyValue};
                            LOGGER.log(SAPILevel.DEBUG, "3506", inserts);
                        }
                        return true;
                    }
                },
                null,
                null);

        // Register interest in updates to the 'open_basedir' property
        configurationService.registerStringProperty(defaultSection,
                OPEN_BASE_DIRECTORY_CONFIGURATION_NAME,
                NO_PATH_CONFIGURED,
                RUNTIME_EXTENSION_ID,
                false,
                ConfigurationAccess.SYSTEM,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        // Any value, including an empty one, is accepted here, and an empty value
                        // turns base-directory checking off.
                        setBaseDirectoryPaths(propertyValue);
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = {propertyValue};
                            LOGGER.log(SAPILevel.DEBUG, "4078", inserts);
                        }
                        return true;
                    }
                },
                null,
                null);
    }

    @Override
    /**
     * @inheritdoc
     */
    public String getCurrentWorkingDirectory() {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return currentWorkingDirectory;
    }

    @Override
    /**
     * @inheritdoc
     */
    public void setCurrentWorkingDirectory(String directory) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        if (LOGGER.isLoggable(SAPILevel.INFO)) {
            Object[] inserts = {directory};
            LOGGER.log(SAPILevel.INFO, "4131", inserts);
        }

        // A relative directory is joined to the current one and then canonicalized, so with
        // "/home/u" and "../x" the result is "/home/x". Whether the directory exists is not
        // checked.
        if (!isAbsolutePath(directory)) {
            StringBuilder newDirectory = new StringBuilder(getCurrentWorkingDirectory());
            newDirectory.append(File.separator);
            newDirectory.append(directory);
            directory = newDirectory.toString();
        }

        // Store the canonical location of the directory
        try {
            currentWorkingDirectory = getCachedCanonicalPath(directory);
        } catch (IOException exception) {
            // I/O failures reach callers as XAPIException, not as IOException.
            throw new XAPIException(exception, "Setting current working directory [" + directory + "]");
        }
    }

    @Override
    /*
     *
     * @inheritdoc
     */
    public String getCurrentScriptDirectory() {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        // If we are in the current script file, we should return the absolute path of
        // the directory where the current script file is located.
        String currentDirectory = "";
        RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
        StackFrame stackFrame = runtimeInterpreter.getStackFrame();
        // Outside any script frame the result is the empty string.
        if (stackFrame != null) {
            currentDirectory = stackFrame.getCurrentScriptDirectory();
        }
        return currentDirectory;
    }

    @Override
    /**
     * @inheritdoc
     */
    public boolean fileExists(String pathName) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        File pathFile = new File(pathName);
        return pathFile.exists();
    }

    @Override
    /**
     * @inheritdoc
     */
    public String getAbsolutePath(String pathName) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return new File(pathName).getAbsolutePath();
    }

    // Get a canonical path via the cache of previously resolved paths
    // A cached value is only used while the file it names still exists
    private String getCachedCanonicalPath(String pathName) throws IOException {
        String returnedPath = canonicalPaths.get(pathName);
        if (returnedPath != null && new File(returnedPath).exists()) {
            return returnedPath;
        }
        returnedPath = new File(pathName).getCanonicalPath();
        if (null != returnedPath) {
            canonicalPaths.put(pathName, returnedPath);
        }
        return returnedPath;
    }

    // Cached canonical path lookup that reports failures as XAPIException
    private String getCanonicalPathInt(String pathName) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        try {
            return getCachedCanonicalPath(pathName);
        } catch (IOException exception) {
            throw new XAPIException(exception, "Getting canonical path [" + pathName + "]");
        }
    }

    @Override
    /**
     * @inheritdoc
     */
    public String getCanonicalPath(String pathName) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        try {
            // Unlike getCanonicalPathInt, this always asks the file system and neither reads nor
            // fills the cache.
            return new File(pathName).getCanonicalPath();
        } catch (IOException exception) {
            throw new XAPIException(exception, "Getting canonical path [" + pathName + "]");
        }
    }

    @Override
    /**
     * @inheritdoc
     */
    public byte[] loadFile(String scriptName) throws IOException {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        byte[] inputBytes = null;

        FileInputStream input = null;
        try {
            File file = new File(scriptName);
            // The buffer is sized from the file's length at this moment. For a missing file the
            // length is 0, and opening the stream then throws FileNotFoundException.
            int length = (int) file.length();
            inputBytes = new byte[length];

            input = new FileInputStream(file);
            int offset = 0;
            while (offset < length) {
                int count = input.read(inputBytes, offset, length - offset);
                if (count < 0) {
                    break;
                }
                offset += count;
            }
        } finally {
            // The stream is closed even when reading throws.
            if (input != null) {
                input.close();
            }
        }

        return inputBytes;
    }

    @Override
    public String getIncludePaths() {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return includePath;
    }

    // Take a path variable and return an ArrayList of the relevant components.
    // The string is split at occurrences of the path separator. Users generally
    // separate paths with ";" on Windows and ":" on other platforms.
    private ArrayList<String> splitPaths(String paths) {
        // A blank string gives an empty list, which callers treat as "no include path".
        if (paths.trim().length() == 0) {
            return new ArrayList<String>(0);
        }

        ArrayList<String> result = new ArrayList<String>();
        int offset = 0;
        do {
            // For example, "a::b:" yields ["a", "b"]. Blank entries are dropped, but kept entries
            // are not trimmed, so " a" keeps its space.
            int found = paths.indexOf(File.pathSeparator, offset);
            found = found != -1 ? found : paths.length();
            String path = paths.substring(offset, found);
            if (path.trim().length() != 0) {
                result.add(path);
            }
            // Move past the path separator
            offset = found + 1;
        } while (offset < paths.length());

        return result;
    }

    @Override
    public void setIncludePathsNoUpdateNotification(String path) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        // A null path is stored as an empty string, giving an empty split list.
        if (path == null)
        {
            // Use an empty string instead of null
            path = new String();
        }

        includePath = path;

        splitIncludePaths = splitPaths(includePath);
    }

    @Override
    /**
     * @inheritdoc
     */
    public void setIncludePaths(String path) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        if (LOGGER.isLoggable(SAPILevel.INFO)) {
            Object[] inserts = {path};
            LOGGER.log(SAPILevel.INFO, "4132", inserts);
        }

        // Notify the ConfigurationService that the include path has changed
        configurationService.setStringProperty(null, INCLUDE_PATH_CONFIGURATION_NAME, path, ConfigurationAccess.SYSTEM);
    }

    @Override
    /**
     * @inheritdoc
     */
    public String getFirstValidPathInIncludePath() {

        // An empty include path gives null, the same as when no entry exists.
        if (splitIncludePaths.size() == 0) {
            // If no include path was listed then report that with null
            return null;
        }

        for (String includePathEntry : splitIncludePaths) {
            String searchPath = null;
            // Relative entries are taken from the working directory. The first existing candidate
            // is returned as built, without canonicalizing it.
            if (isAbsolutePath(includePathEntry)) {
                searchPath = includePathEntry;
            } else {
                searchPath = getCurrentWorkingDirectory() + getDefaultSlash() + includePathEntry;
            }

            if (fileExists(searchPath)) {
                return searchPath;
            }
        }

        return null;
    }

    @Override
    /**
     * @inheritdoc
     */
    public String findInIncludePaths(String fileName) throws IOException {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        // Fix any windows file path that does not contain right drive separator
        // These are valid:    "c:/pick/a/drop" "//server/share/dir"
        fileName = correctWindowsPath(fileName, true);

        // Check if it is already an absolute path
        if (isAbsolutePath(fileName)) {
            if (fileExists(fileName)) {
                return getCachedCanonicalPath(fileName);
            } else {
                // Before reporting the file as missing, check whether the
                // file name can be canonicalized at all; if it cannot, it is
                // treated as an invalid argument.
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = {fileName};
                    LOGGER.log(SAPILevel.DEBUG, "3041", inserts);
                }
                try {
                    new File(fileName).getCanonicalPath();
                } catch (java.io.IOException invalid) {
                    throw new IllegalArgumentException();
                }
            }

        } else if (isExplicitRelativePath(fileName)) {
            // If the file name is an explicitly relative path, then just try
            // the current working directory - don't try the include paths.

            String searchPath = getCurrentWorkingDirectory() + getDefaultSlash() + fileName;
            // Look for this with the reported canonical address. If it exists,
            // give the absolute path.
            searchPath = getCachedCanonicalPath(searchPath);
            if (fileExists(searchPath)) {
                return getAbsolutePath(searchPath);
            } else {
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = {fileName, getCurrentWorkingDirectory(), fileName};
                    LOGGER.log(SAPILevel.DEBUG, "3045", inserts);
                }
            }
        } else {

        // Otherwise, try each include path, then the directory containing the
        // current script. If none are found, throw an exception.

            // Keep the lookup for the script until last, because, in the php cli host
            // we get both a current working directory and a current script directory
            // If we tried the current script directory first, a relative include_path
            // value would be ignored. We look up the file relative to the CWD first.
            for (String includePathEntry : splitIncludePaths) {

                String searchPath = null;
                if (isAbsolutePath(includePathEntry)) {
                    searchPath = includePathEntry + getDefaultSlash() + fileName;
                } else {
                    searchPath = getCurrentWorkingDirectory() + getDefaultSlash() + includePathEntry + getDefaultSlash() + fileName;
                }

                searchPath = new File(searchPath).getAbsolutePath();
                if (fileExists(searchPath)) {
                    // A hit is canonicalized through getCanonicalPathInt, so a failure at this
                    // point surfaces as XAPIException, not IOException.
                    return getCanonicalPathInt(searchPath);
                } else {
                    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                        Object[] inserts = {fileName, includePathEntry, getCurrentWorkingDirectory(), searchPath};
                        LOGGER.log(SAPILevel.DEBUG, "3042", inserts);
                    }
                }
            }

            // If that wasn't successful, use the directory we are currently in as a last resort.
            String searchPath = getCurrentScriptDirectory() + getDefaultSlash() + fileName;
            searchPath = new File(searchPath).getAbsolutePath();
            if (fileExists(searchPath)) {
                return getCanonicalPathInt(searchPath);
            } else {
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = {fileName, getCurrentScriptDirectory(), searchPath};
                    LOGGER.log(SAPILevel.DEBUG, "3044", inserts);
                }
            }
        }

        // Nothing was found
        throw new FileNotFoundException("Unable to resolve file [" + fileName + "]");
    }

    /**
     * Determine whether a file is an explicitly relative path, that is
     * "." followed by a slash. It should be called once the
     * filename has been corrected with correctWindowsPath
     */
    private boolean isExplicitRelativePath(String scriptName) {
        // Only "." followed by a slash counts. "../x" gives false and is searched through the
        // include paths.
        if (scriptName.length() > 1 && scriptName.startsWith(".") && isSlash(scriptName.charAt(1))) {
            return true;
        } else if (scriptName.length() > 2 && scriptName.startsWith("..") && isSlash(scriptName.charAt(2))) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * It returns true it the character is a slash as per php
     */
    private boolean isSlash(char letter) {

        if (isWindows) {
            return letter == '/' || letter == '\\';
        } else {
            return letter == '/';
        }
    }

    /**
     * Determine whether the path is UNC - \\something or //something
     */
    private boolean isUNCPath(String path) {
        if (isWindows) {
            // Only Windows recognizes UNC paths, and both slash forms count, so "\\host" and
            // "//host" both match.
            if (path.length() >= 2 && isSlash(path.charAt(0)) && isSlash(path.charAt(1))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if a path is absolute or not.
     * On the Windows platform a path is absolute if it starts with a drive name or is a UNC path
     */
    private boolean isAbsolutePath(String path) {
        if (isWindows) {
            // On Windows "\foo" is not absolute, because it has neither a drive nor a UNC prefix.
            return startsWithDriveName(path) || isUNCPath(path);
        } else {
            assert !isWindows;

            // Empty path is not absolute
            if (path.length() != 0) {
                return isSlash(path.charAt(0));
            } else {
                return false;
            }
        }
    }

    /**
     * Check if the path starts with a drive name
     */
    private boolean startsWithDriveName(String path) {

        if (isWindows) {
            if (path.length() >= DRIVE_SPECIFIER_LENGTH && Character.isLetter(path.charAt(0)) && path.charAt(1) == DRIVE_SPECIFIER) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private char getDefaultSlash() {
        return File.separatorChar;
    }

    /**
     * Checks that the file exists and can be read.
     */
    private void checkCurrentLocation(File currentLocation) throws IOException {

        // Check to see that an entry exists emulating the exception that would
        // be thrown if we tried to open the file
        if (!currentLocation.exists()) {
            // These messages reproduce the errors an actual open would report.
            throw new FileNotFoundException("Bad file descriptor");
        } else if (!currentLocation.canRead()) {
            throw new FileNotFoundException("Permission denied");
        }
    }

    /**
     * Attempts to expand links if possible,
     * returning the same file if unsuccessful.
     */
    private File expandLinksIfPossible(File currentLocation) {
        try {
            String currentPath = currentLocation.toString();

            // On Windows a bare drive like C: resolves to the current working
            // directory of that drive. We want to avoid that and always have C: resolve as C:.
            if (currentPath.length() == DRIVE_SPECIFIER_LENGTH && startsWithDriveName(currentPath)) {
                return currentLocation;
            } else {
                return currentLocation.getCanonicalFile();
            }
        } catch (IOException exception) {
            return currentLocation;
        }
    }

    /**
     * This method combines the elements of a path string, starting from the
     * given directory.
     * @throws IOException - if the path must exist and does not, or cannot be read
     */
    private String combinePathElements(String pathName,
            String currentDirectory,
            boolean pathMustExist,
            boolean expandLinks) throws IOException {

        File currentLocation = new File(currentDirectory);
        boolean trailingSlash = false;
        String[] pathElements = null;

        // Determine if we need an extra slash at the end - in Java, we will always lose it
        int pathNameLen = pathName.length();
        // A lone "/" does not count as a trailing slash. Only a longer name keeps its final slash,
        // which File would otherwise drop.
        if (pathNameLen > 1 && isSlash(pathName.charAt(pathNameLen - 1))) {
            trailingSlash = true;
        }

        // Split the path name, permitting both types of slash on Windows
        if (isWindows) {
            pathElements = pathName.split("[/\\\\]");
        } else {
            pathElements = pathName.split("[/]");
        }

        // Iterate over the portions of the path given
        int pathElementsLength = pathElements.length;
        // An empty start directory means the path is absolute. On non-Windows hosts the walk then
        // starts from the root, and on Windows it starts from the drive element in the path.
        if (currentDirectory.length() == 0 && !isWindows) {
            currentLocation = new File(File.separator);
        }

        for (int index = 0; index < pathElementsLength; index++) {
            String currentElement = pathElements[index];
            // Skip empty elements
            if (currentElement.length() > 0) {
                // At the root getParentFile() is null. When existence is required this fails, and
                // otherwise ".." leaves the location at the root.
                if (currentElement.equals("..")) {
                    // Go up a directory - trivially done by computing the parent
                    File parentDirectory = currentLocation.getParentFile();
                    if (parentDirectory == null && pathMustExist) {
                        throw new FileNotFoundException("Bad file descriptor");
                    }

                    // This works, apart from the root
                    if (parentDirectory != null) {
                        currentLocation = parentDirectory;
                    }
                } else if (!currentElement.equals(".")) {
                    currentLocation = new File(currentLocation.toString() + getDefaultSlash() + currentElement);
                }
            }

            // Existence is checked after every element, not only at the end, so an intermediate
            // component that is missing or unreadable fails the whole lookup.
            if (pathMustExist) {
                checkCurrentLocation(currentLocation);
            }

            // Attempt to expand links if requested
            if (expandLinks) {
                currentLocation = expandLinksIfPossible(currentLocation);
            }
        }

        // If the resulting path is a drive name like C: then we add a slash to that, but do not allow
        // there to be a trailing slash when the string is returned.
        String returnValue = currentLocation.getPath();
        // A bare drive such as "C:" gets one separator added and the trailing-slash flag cleared,
        // so the result is "C:\" and never "C:\\".
        if (returnValue.length() == DRIVE_SPECIFIER_LENGTH && startsWithDriveName(returnValue)) {
            returnValue += getDefaultSlash();
            trailingSlash = false;
        }

        if (pathMustExist) {
            File returnValueFile = new File(returnValue);
            checkCurrentLocation(returnValueFile);
        }

        // Once more, deal with links as instructed
        if (expandLinks) {
            File returnValueFile = new File(returnValue);
            returnValueFile = expandLinksIfPossible(returnValueFile);
            returnValue = returnValueFile.getPath();
        }

        if (trailingSlash) {
            returnValue += getDefaultSlash();
        }

        return returnValue;
    }

    /**
     * Provide file search functionality and optionally check the path exists.
     * This method does not change the current working directory.
     *
     * @param pathName
     * The path name to find
     *
     * @param startDirectory
     * The starting directory
     *
     * @param pathMustExist
     * If true, the method should check the file exists and can be read.
     *
     * @param expandLinks true if links should be expanded where possible;
     * false otherwise.
     *
     * @returns the constructed path
     * @throws  IOException if the path is invalid, or must exist but is missing or unreadable
     */
    @Override
    public String findStartingFrom(String pathName,
            String startDirectory,
            boolean pathMustExist,
            boolean expandLinks) throws IOException {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        // Do some safety checks including NUL byte testing before
        // the drive specifier code.
        if (!isValidBlankPath(pathName)) {
            throw new IOException("Bad file descriptor");
        }

        // Fix any windows file path that does not contain right drive separator
        // These are valid:    "c:/pick/a/drop" "//server/share/dir"
        pathName = correctWindowsPath(pathName, false);
        // A UNC path is returned as given, without existence checks, link expansion or slash
        // handling.
        if (isUNCPath(pathName)) {
            return pathName;
        }

        // Sort out the start directory first - relative start
        // values are made absolute
        if (!isAbsolutePath(startDirectory)) {
            // The start directory is resolved with the same flags, so when pathMustExist is true
            // the start directory itself must also exist and be readable.
            startDirectory = findStartingFrom(startDirectory, currentWorkingDirectory, pathMustExist, expandLinks);
        }

        if (isAbsolutePath(pathName)) {
            return combinePathElements(pathName, "", pathMustExist, expandLinks);
        }

        // Remove trailing slash from start directory
        String currentDirectory = startDirectory;
        if (currentDirectory.length() > 0) {
            int length = currentDirectory.length();
            char lastLetter = currentDirectory.charAt(length - 1);
            if (isSlash(lastLetter)) {
                currentDirectory = currentDirectory.substring(0, length - 1);
            }
        }

        // Take care of leading slash for a file name that is a root path
        if (pathName.length() > 0 && isSlash(pathName.charAt(0))) {
            pathName = pathName.substring(1);

            // Start from the root of the start directory
            String[] startElements = null;
            if (isWindows) {
                startElements = startDirectory.split("[/\\\\]");
            } else {
                startElements = startDirectory.split("[/]");
            }

            currentDirectory = startElements[0];
        }

        // Perform the slash handling and find the path
        return combinePathElements(pathName, currentDirectory, pathMustExist, expandLinks);
    }

    @Override
    /**
     * Provide file search functionality and optionally check the path exists,
     * without expanding links.
     *
     * @param pathName
     * The path name to find
     *
     * @param startDirectory
     * The starting directory
     *
     * @param pathMustExist
     * If true, the method should check the file exists and can be read.
     *
     * @returns the constructed path
     * @throws  IOException if the path is invalid, or must exist but is missing or unreadable
     */
    public String findStartingFrom(String pathName,
            String startDirectory,
            boolean pathMustExist) throws IOException {
        return findStartingFrom(pathName, startDirectory, pathMustExist, false);
    }

    @Override
    /**
     * Provide file search functionality without checking that the path exists
     * and without expanding links.
     *
     * @param pathName
     * The path name to find
     *
     * @param startDirectory
     * The starting directory
     *
     * @returns the constructed path
     * @throws  IOException if the path is invalid
     */
    public String findStartingFrom(String pathName,
            String startDirectory) throws IOException {
        return findStartingFrom(pathName, startDirectory, false, false);
    }

    /**
     * Normalize a windows file path so that a drive letter is followed by a separator.
     * "C:" becomes "C:\", "C:path" becomes "C:\path", and for include path calls
     * a path with a single leading slash is prefixed with the drive of the
     * current working directory.
     *
     * @param  path The path to normalize
     * @param  isIncludePathCall true if called while searching the include paths, false otherwise
     * @return The normalized path
     */
    private String correctWindowsPath(String path, boolean isIncludePathCall) {
        if (isWindows && path.length() > 0) {
            // "C:" becomes "C:\" and "C:foo" becomes "C:\foo". A name with a single leading slash,
            // such as "\foo" with working directory "D:\work", becomes "D:\foo", but only for
            // include-path lookups. A double slash (UNC) is left alone.
            if (path.length() == 2 && path.charAt(1) == DRIVE_SPECIFIER) {
                path += File.separatorChar;
            } else if (path.length() > 2 && path.charAt(1) == DRIVE_SPECIFIER && path.charAt(2) != '\\') {
                path = path.substring(0, DRIVE_SPECIFIER_LENGTH) + File.separatorChar + path.substring(DRIVE_SPECIFIER_LENGTH);
            } else if (isSlash(path.charAt(0)) && isIncludePathCall && path.length() > 1 && !isSlash(path.charAt(1))) {
                // This assumes the working directory begins with a drive and separator, at least
                // three characters.
                String drive = getCurrentWorkingDirectory().substring(0, 3); // like "C:\"
                path = drive + path.substring(1);
            }
        }

        return path;
    }

    @Override
    /**
     * Checks whether the base directory has been restricted in any way by the open_basedir
     * configuration parameter
     * @return true if the base directory restriction checking should be performed
     */
    public boolean isBaseDirectoryCheckingAvailable() {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        if (splitBaseDirectoryPaths.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    /**
     * Check a file path against the base directory paths
     * @param  actualPathName The path to check
     * @param  pathName The path as reported by error messages
     * @param reportErrors True if errors should be reported if the check fails; false otherwise
     * @return true if the path lies within one of the base directory paths,
     * or if no base directory paths are configured
     */
    public boolean checkAgainstBaseDirectoryPaths(String actualPathName, String pathName,
	    	boolean reportErrors) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		boolean success = false;
		// With no entries configured every path passes, and no warning is raised.
		if (splitBaseDirectoryPaths.size() == 0) {
			success = true;
		} else {
			for (String baseDirPath : splitBaseDirectoryPaths) {
				String currentPath = null;
				try {
					// "." stands for the working directory as stored, which
					// setCurrentWorkingDirectory has already canonicalized.
					if (baseDirPath.equals(".")) {
						currentPath = getCurrentWorkingDirectory();
					} else {
						if (isWindows) {
							// Both slash forms are normalized to backslashes. A leading slash is
							// then given the working directory's two-character drive, so "\srv"
							// becomes "D:\srv".
							baseDirPath = baseDirPath.replace('/', '\\');
							// charAt(0) is safe because setBaseDirectoryPaths keeps only non-empty
							// entries.
							if (isSlash(baseDirPath.charAt(0))) {
								baseDirPath = getCurrentWorkingDirectory().substring(0, 2) + baseDirPath;
							}
						}
						// a relative path is taken relative to the current working directory
						if (!isAbsolutePath(baseDirPath)) {
							baseDirPath = getCurrentWorkingDirectory() + getDefaultSlash() + baseDirPath;
						}

						currentPath = getCachedCanonicalPath(baseDirPath);
					}
					String comparePath = getCachedCanonicalPath(actualPathName);

					// Windows paths are compared case-insensitively by lowering both sides after
					// canonicalization.
					if (isWindows) {
						currentPath = currentPath.toLowerCase();
						comparePath = comparePath.toLowerCase();
					}

					if (isWithinDirectory(comparePath, currentPath)) {
						success = true;
						break;
					}
				}
				catch (IOException exception) {
					// ignore this base directory and try the next one
					assert (actualPathName != null);
				}
			}

			// The warning names the active function, the caller-facing path and the raw
			// open_basedir string, not the resolved entries.
			if (!success && reportErrors) {
				// Raise the warning for trying to access a file that is not permitted under the current configuration
				RuntimeServices runtimeServices = ThreadLocalRuntime.getRuntimeServices();
				InvocationService invocationService = runtimeServices.getInvocationService();
				String functionName = invocationService.getActiveFunction();
				runtimeServices.raiseError(
						XAPIErrorType.Warning,
						null,
						"Stream.BaseDirectoryCheckFailed",
						new Object[]
						{ functionName, pathName, this.baseDirectoryPaths });
			}
		}
		return success;
	}

    // True if the canonical path names the directory itself or lies below it
    private boolean isWithinDirectory(String comparePath, String directoryPath) {
        if (!comparePath.startsWith(directoryPath)) {
            return false;
        }
        if (comparePath.length() == directoryPath.length()) {
            return true;
        }
        // A directory ending in a separator, such as the root "/", already marks the boundary, so
        // any path with that prefix lies inside it.
        if (directoryPath.length() > 0 && directoryPath.charAt(directoryPath.length() - 1) == getDefaultSlash()) {
            return true;
        }
        // The prefix test alone would accept a sibling whose name extends the directory's. With
        // directory "/var/www", "/var/www/a" passes because the next character is a separator, but
        // "/var/wwwx/a" fails.
        return comparePath.charAt(directoryPath.length()) == getDefaultSlash();
    }

    @Override
    /**
     * Gets the base directory paths
     */
    public String getBaseDirectoryPaths() {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return this.baseDirectoryPaths;
    }

    @Override
    /**
     * Sets the base directory paths
     */
    public void setBaseDirectoryPaths(String directoryPaths) {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

        if (LOGGER.isLoggable(SAPILevel.INFO)) {
            Object[] inserts = {directoryPaths};
            LOGGER.log(SAPILevel.INFO, "4133", inserts);
        }

        this.baseDirectoryPaths = directoryPaths;

        // Take the base directory paths apart using the separator for this host
        String[] baseDirectoryPaths = directoryPaths.split(File.pathSeparator);

        // Keep the non-empty paths
        List<String> directoryList = Arrays.asList(baseDirectoryPaths);
        splitBaseDirectoryPaths = new ArrayList<String>();
        for (String currentDirectory : directoryList) {
            if (currentDirectory.length() > 0) {
                splitBaseDirectoryPaths.add(currentDirectory);
            }
        }
    }

    @Override
    public ArrayList<String> getUploadedFileNames() {
        return requestData.getUploadedFileList();
    }

    /**
     * Does some safety tests on a path, including NUL byte detection.
     *
     * @param filePath the path to check
     * @return false if the path is null or blank; on Windows also if the
     * path is blank up to a NUL byte or its last element is blank
     *
     */
    private boolean isValidBlankPath(String filePath) {
        boolean valid = true;

        if (filePath == null) {
            valid = false;
        } else if (isWindows) {
            // First check we didn't hit the special case of the NULL byte
            int nullIndex = filePath.indexOf((char)0);
            if (nullIndex != -1) {
                if (nullIndex == 0)
                    filePath = "";
                else
                    filePath = filePath.substring(0, nullIndex);
            }

            // The check is made on the part before the first NUL. For example, "abc\0def" is
            // judged as "abc". The caller's string is not shortened.
            if (filePath.matches("\\p{javaWhitespace}*"))
                valid = false;
            else {
                // String.split drops trailing empty strings, so "dir\" is valid because its last
                // element is "dir", while "dir\ " is rejected because its last element is blank.
                String[] pathElements = filePath.split("[/\\\\]");

                // The last element must not be blank
                if (pathElements.length > 0 && valid && pathElements[pathElements.length - 1].matches("\\p{javaWhitespace}*")) {
                    valid = false;
                }
            }
        } else {
            // Otherwise just check for an empty path or a leading NULL byte.
            if (filePath.length() == 0 || filePath.charAt(0) == '\0') {
                valid = false;
            }
        }

        return valid;
    }

    public String getTemporaryDirectory() {
		String tempDir = System.getProperty("java.io.tmpdir");

	    // The temporary directory is canonicalized through the cache, and a failure surfaces as
	    // XAPIException.
	    return getCanonicalPathInt(tempDir);
	}

}
