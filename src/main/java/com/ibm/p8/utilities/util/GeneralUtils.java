package com.ibm.p8.utilities.util;

import java.io.File;

/**
 * Class of various general-purpose utilities.
 *
 */
public class GeneralUtils {
    private GeneralUtils() {}

    /**
     * Searches every directory on the system classpath looking for a file name. The first file name to be found is returned.
     * So there is no guarantee that if two or more directories on the classpath contain files with the same name that the correct
     * on is returned.
     * @param filename The filename of the file to be found
     * @return The full path name of the file if it has been found, otherwise null.
     */
    public static String locateFileOnClassPath(String filename)
    {
        // Get all the entries on the classpath (the system class loader is no URLClassLoader since Java 9)...
        String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);

        // ... and search each entry
        for (String classPathEntry : entries)
        {
            // Only directory entries are searched; JAR and other archive entries on the classpath
            // are files and are skipped.
            File currentFile = new File(classPathEntry);
            if (currentFile.isDirectory())
            {
                // Only interested in looking in directories
                File checkFile = new File(currentFile.getAbsolutePath(), filename);
                // exists() is also true for a directory, so a subdirectory with this name is
                // returned too.
                if (checkFile.exists())
                {
                    // File found ... return the full path name
                    return checkFile.getAbsolutePath();
                }
            }
        }
        // Also reached when the classpath has no directory entries.
        return null;
    }

    /**
     * Returns true or false to indicate whether the given file is present
     * in the current directory
     * @param filename the name of the file to check
     * @return true if file is present otherwise false
     */
    public static boolean isFileInCurrentDir(String filename)
    {
        // A relative name resolves against the JVM working directory; an absolute path is checked
        // wherever it points.
        File testFile = new File(filename);
        return testFile.exists();
    }
}
