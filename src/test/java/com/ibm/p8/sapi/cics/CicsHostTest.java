/*
 * `serve` starts the host as a child JVM through `CliRunner.java`. It puts the folder of the test
 * `php.ini` on the class path and passes a `php_handler` configuration with `BASEDIR` replaced by
 * that folder's `www`, then any headers, body, method and path. It returns stdout and stderr. Each
 * request test compares the printed response (status line, headers, blank line, body) and passes
 * stderr as the failure message, since rollbacks and errors show up there. The last test instead
 * calls `ConfigurationReader.read` from eight threads at once. It then reads the reader's private
 * static cache by reflection to check the cache stays bounded.
 */
package com.ibm.p8.sapi.cics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * The CICS start end to end: the stand-in host (com.ibm.cics.server.host.CicsHost), run as its
 * own program ({@link CliRunner}), builds the request and channel, CicsHandler.main runs a script of
 * src/test/resources/cics/www, and the host prints the response. The host's class path starts
 * with the folder holding the tests' php.ini, which loads the CICS extension.
 */
public class CicsHostTest
{
    /**
     * Runs the host with the arguments, the handler's basedir being the scripts' folder.
     * @return {stdout, stderr}
     */
    public static String[] serve(String handler, String... args) throws Exception
    {
        // The folder is found from the `php.ini` resource. `toURI` turns escaped characters in the
        // URL back into a file path. If the resource is missing, `getResource` returns null and
        // this line throws.
        File cicsDir = new File(CicsHostTest.class.getResource("/cics/php.ini").toURI()).getParentFile();
        String basedir = new File(cicsDir, "www").getPath();
        // `-cp` goes first, so the test resources folder is the host's class path.
        List<String> command = new ArrayList<String>(Arrays.asList("-cp", cicsDir.getPath(),
                "com.ibm.cics.server.host.CicsHost",
                "-handler", handler.replace("BASEDIR", basedir)));
        command.addAll(Arrays.asList(args));
        CliRunner.Result result = CliRunner.java(null, command, null);
        // Stdout comes first and stderr second. Tests use `response[1]` as the message shown when
        // an assertion fails.
        return new String[] { result.out, result.err };
    }

    @Test
    public void scriptReadsQueryFormAndBodyAndSetsStatusAndHeader() throws Exception
    {
        // The body "name=Ann+B" is both a form field (with '+' decoded to a space) and the raw
        // input. The response checks both.
        String[] response = serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>",
                "-header", "Content-Type: application/x-www-form-urlencoded", "-body", "name=Ann+B",
                "POST", "/php/echo.php?q=1");
        assertEquals("HTTP/1.1 201 Created\nContent-Type: text/html\nX-Reply: POST\n\n"
                + "q=1\nname=Ann B\ninput=name=Ann+B\n", response[0], response[1]);
    }

    @Test
    public void eachCookieIsItsOwnHeaderAndAnExpiryInThePastDeletesIt() throws Exception
    {
        String[] response = serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>", "GET", "/php/cookie.php");
        // Each cookie gets its own Set-Cookie header. An expiry in the past is sent as Max-Age=0,
        // with an empty value for one cookie and the old value kept for the other.
        assertEquals("HTTP/1.1 200 OK\nContent-Type: text/html\nSet-Cookie: a=one\nSet-Cookie: gone=; Max-Age=0\n"
                + "Set-Cookie: old=v; Max-Age=0\nSet-Cookie: s=v\n\ncookies\n", response[0], response[1]);
    }

    @Test
    public void restRequestCallsTheOnEventMethodOfTheResource() throws Exception
    {
        // For `php_rest`, the path after the prefix names the resource class (`Greeting`) and
        // keeps "/42" as path info. The HTTP method picks the event, which the script echoes back.
        String[] response = serve("<php_handler type=\"php_rest\" prefix=\"/rest\" basedir=\"BASEDIR\"/>",
                "GET", "/rest/Greeting/42");
        assertEquals("HTTP/1.1 200 OK\nContent-Type: text/html\n\nHello /42 by GET", response[0], response[1]);
    }

    @Test
    public void fatalErrorEndsTheScriptAndRollsBack() throws Exception
    {
        String[] response = serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>", "GET", "/php/fatal.php");
        // A PHP error is no abend: the handler rolls back and answers what the script wrote
        assertTrue(response[0].startsWith("HTTP/1.1 200 OK\n") && response[0].contains("before")
                && response[0].contains("Fatal error"), response[0] + response[1]);
        // "after" must be missing, which shows the fatal error stopped the script. Stderr must
        // report the rollback.
        assertTrue(!response[0].contains("after") && response[1].contains("Syncpoint: ROLLBACK"), response[0] + response[1]);
    }

    @Test
    public void handlerAbendIsAnswered500ByTheErrorHandling() throws Exception
    {
        // The configuration reader rejects the type `cgi` (see PhpRequestTest). That failure
        // reaches the host as abend P8HM. The host answers with a 500 HTML page and rolls back.
        String[] response = serve("<php_handler type=\"cgi\" prefix=\"/php\" basedir=\"BASEDIR\"/>", "GET", "/php/echo.php");
        assertTrue(response[0].startsWith("HTTP/1.1 500 Internal Server Error\nContent-Type: text/html\n\n<h1>"), response[0] + response[1]);
        assertTrue(response[0].contains("Abend code: P8HM") && response[1].contains("Syncpoint: ROLLBACK"), response[0] + response[1]);
    }

    @Test
    public void pathOutsideThePrefixIsAnswered500() throws Exception
    {
        // "/other/echo.php" is not under "/php". The 500 page names the rejected path.
        String[] response = serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>", "GET", "/other/echo.php");
        assertTrue(response[0].startsWith("HTTP/1.1 500 Internal Server Error\n"), response[0] + response[1]);
        assertTrue(response[0].contains("/other/echo.php"), response[0]);
    }

    @Test
    public void concurrentReadsKeepTheConfigurationCacheWithinItsSize() throws Exception
    {
        // Eight threads each read 2000 different configurations, 16000 distinct strings in all.
        // The cache may hold at most 200 of them.
        Thread[] threads = new Thread[8];
        final List<String> prefixes = new ArrayList<String>();
        for (int t = 0; t < threads.length; t++) {
            final String prefix = "/p" + t + "_";
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 2000; i++) {
                        // The prefix holds both the thread number and the loop index, so no two
                        // reads share a configuration string. Every read is a cache miss that adds
                        // an entry.
                        String read = new ConfigurationReader().read("<php_handler prefix='" + prefix + i + "'/>").getPrefix();
                        if (!read.equals(prefix + i)) throw new IllegalStateException(read);
                    }
                    // A thread adds its prefix only after all 2000 reads returned the right
                    // prefix. Any exception is printed and the thread ends without adding, so the
                    // count check below fails.
                    synchronized (prefixes) { prefixes.add(prefix); }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // The cache is a private static field, so it is read by reflection with a null target.
        Field cache = ConfigurationReader.class.getDeclaredField("configurationDataCache");
        cache.setAccessible(true);
        assertEquals(threads.length, prefixes.size());
        int size = ((Map<?, ?>) cache.get(null)).size();
        assertTrue(size <= 200, "cache holds " + size);
    }
}
