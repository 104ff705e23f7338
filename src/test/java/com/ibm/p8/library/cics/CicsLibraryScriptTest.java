package com.ibm.p8.library.cics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.library.example.CliRunner;
import com.ibm.p8.sapi.cics.CicsHostTest;

import org.junit.jupiter.api.Test;

/**
 * The CICS extension in a script the stand-in host runs: CICSProgram links to the registered
 * CatalogProgram with a DFH0XCMN commarea made by java_import and reads back what it set, a link
 * to an unknown program throws CICSException, zget/zlist give the request's parameters, and
 * CICSTask::commit() and CICSTask::rollback() take the task's syncpoints.
 * A linked program that fails abends the handler: CICS's error call answers 500 and rolls back.
 * Outside CICS (the command line) zget and zlist find no request.
 */
public class CicsLibraryScriptTest
{
    @Test
    public void scriptLinksWithACommareaAndReadsTheRequest() throws Exception
    {
        String[] response = CicsHostTest.serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>",
                "-program", "DFH0XCMN=" + CatalogProgram.class.getName(), "GET", "/php/catalog.php?item=20&x=1");
        assertEquals("HTTP/1.1 200 OK\nContent-Type: text/html\n\n"
                + "0 ITEM 20 FOUND\nItem 20 stock 40\nitem,x default\ncaught CICSException\n", response[0], response[1]);
        assertTrue(response[1].contains("Syncpoint: COMMIT\nSyncpoint: ROLLBACK"), response[1]);
    }

    @Test
    public void failingProgramAbendsTheHandlerAnd500IsAnswered() throws Exception
    {
        String[] response = CicsHostTest.serve("<php_handler prefix=\"/php\" basedir=\"BASEDIR\"/>",
                "-program", "DFH0XCMN=" + CatalogProgram.class.getName(), "GET", "/php/nocommarea.php");
        assertTrue(response[0].startsWith("HTTP/1.1 500 Internal Server Error\nContent-Type: text/html\n\n<h1>"), response[0] + response[1]);
        assertTrue(response[0].contains("Abend code: P8HF") && !response[0].contains("before"), response[0]);
        assertTrue(response[1].contains("DFH0XCMN needs a commarea") && response[1].contains("Syncpoint: ROLLBACK"), response[1]);
    }

    @Test
    public void outsideCicsZgetGivesTheDefault() throws Exception
    {
        CliRunner.Result result = CliRunner.run("com.ibm.p8.library.cics.CICSLibrary", "../cics/outside.php");
        assertEquals("none 0 3", result.text(), result.toString());
    }
}
