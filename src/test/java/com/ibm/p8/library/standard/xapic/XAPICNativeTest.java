package com.ibm.p8.library.standard.xapic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.phpj.streams.StatInformation;

/**
 * The native side of XAPIC (stubs/native, libloader.so on java.library.path) called through
 * XAPICLibrary's file-system methods.
 */
public class XAPICNativeTest
{
    @TempDir
    File dir;

    @BeforeAll
    public static void load()
    {
        System.loadLibrary("loader");
    }

    @Test
    public void fileSystemCallsReportPosixResultsAndErrors() throws Exception
    {
        XAPICLibrary library = new XAPICLibrary();
        String sub = dir + "/sub";
        assertTrue(library.createDirectory(sub, 0755));
        assertFalse(library.createDirectory(sub, 0755));
        assertEquals("File exists", library.getLastError());
        StatInformation stat = library.getStatInformation(sub, false);
        assertTrue(stat.getIsDirectory());
        assertFalse(stat.getIsFile());

        String file = sub + "/a.txt";
        Files.write(new File(file).toPath(), "hello".getBytes());
        assertTrue(library.changeMode(file, 0600));
        // An access time not given follows the modification time, as in PHP's touch().
        assertTrue(library.setFileTimes(file, true, 1000000000, false, 0));
        stat = library.getStatInformation(file, false);
        assertEquals(0100600, stat.getAccessModeFlags());
        assertEquals(5, stat.getSize());
        assertEquals(1000000000, stat.getLastModifiedTime());
        assertEquals(1000000000, stat.getLastAccessedTime());

        assertTrue(library.createLink(file, sub + "/l", true));
        assertTrue(library.getStatInformation(sub + "/l", true).getIsLink());
        assertEquals(file, library.readLink(sub + "/l"));
        assertNull(library.getStatInformation(sub + "/missing", false));
        assertEquals("No such file or directory", library.getLastError());
        // RENAME_FAILURE
        assertEquals(-1, library.renameFile(sub + "/missing", sub + "/b"));

        // GLOB_MARK as the Java side numbers it (8): directories get a trailing slash.
        XAPICGlobResults results = new XAPICGlobResults();
        assertTrue(library.callGlob(dir + "/*", 8, results));
        assertEquals(Arrays.asList(sub + "/"), results.getResults());
        // No match is success with no results.
        results = new XAPICGlobResults();
        assertTrue(library.callGlob(dir + "/*.none", 0, results));
        assertTrue(results.getResults().isEmpty());

        assertTrue(library.unlinkFile(sub + "/l"));
        assertTrue(library.unlinkFile(file));
        assertTrue(library.removeDirectory(sub));
        assertFalse(library.checkFileAccess(sub, 0));
        assertTrue(library.getDiskFreeSpace(dir.getPath()) > 0);
        assertTrue(library.getDiskFreeSpace(sub) < 0);
    }

    @Test
    public void loaderFindsOnlyItselfAndHostsNoModules() throws Exception
    {
        XAPICLibrary library = new XAPICLibrary();
        Method loadLibrary = XAPICLibrary.class.getDeclaredMethod("loadLibrary", byte[].class, byte[].class);
        Method getError = XAPICLibrary.class.getDeclaredMethod("getError");
        loadLibrary.setAccessible(true);
        getError.setAccessible(true);
        String own = null;
        for (String path : System.getProperty("java.library.path").split(File.pathSeparator)) {
            if (new File(path, "libloader.so").exists()) {
                own = path;
            }
        }
        assertEquals(true, loadLibrary.invoke(library, own.getBytes(), "xapic".getBytes()));
        assertEquals(false, loadLibrary.invoke(library, own.getBytes(), "mysql".getBytes()));
        assertTrue(new String((byte[]) getError.invoke(library)).contains("not hosted"));
        assertEquals(false, loadLibrary.invoke(library, dir.getPath().getBytes(), "xapic".getBytes()));
    }
}
