/*
 * Writes a nine-line script to a temporary folder, starts the CLI with the debug option pointing
 * at a DBGpClient, and plays the IDE side of the session while the CLI runs. Each step checks the
 * engine's reply. The output line checked at the end proves that both property_set commands
 * changed what the script computed.
 */
package com.ibm.p8.engine.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.ibm.p8.library.example.CliRunner;

/**
 * The CLI started with -Dp8.debug=host=127.0.0.1,port=N connects to a DBGp client, which sets a
 * breakpoint by file URI and line, runs to it, reads the stack and a local, changes the local,
 * steps over and into a function, evaluates an expression and changes a parameter there, and runs
 * to the end: with the script compiled (the default) and interpreted.
 */
public class DebugSessionTest
{
    private static final String SCRIPT = "<?php\n"
            + "function twice($n) {\n"
            + "\t$r = $n * 2;\n"
            + "\treturn $r;\n"
            + "}\n"
            + "$x = 5;\n"
            + "$y = twice($x);\n"
            + "$z = twice($y);\n"
            + "echo \"x=$x y=$y z=$z\\n\";\n";

    /**
     * The first stack element is the innermost frame, as the "twice" check after step_into shows.
     */
    private static Element top(Element stack)
    {
        return (Element) stack.getElementsByTagName("stack").item(0);
    }

    @Test
    public void debugsAScriptFromBreakpointToEnd() throws Exception
    {
        debug();
    }

    @Test
    public void debugsAnInterpretedScript() throws Exception
    {
        debug("-d", "optimization_level=int");
    }

    private static void debug(String... options) throws Exception
    {
        File dir = Files.createTempDirectory("dbgp").toFile();
        // The canonical path keeps the file URI built from it comparable with the filename the
        // engine reports in stack frames.
        File script = new File(dir, "debugged.php").getCanonicalFile();
        Files.write(script.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
        try {
            debugWithAClient(script, options);
        } finally {
            script.delete();
            dir.delete();
        }
    }

    private static void debugWithAClient(File script, String... options) throws Exception
    {
        // The client is listening before the CLI starts, and its port goes into the debug option.
        try (DBGpClient client = new DBGpClient()) {
            List<String> command = new ArrayList<String>(Arrays.asList(
                    "-Dp8.debug=host=127.0.0.1,port=" + client.getPort(), CliRunner.CLI));
            command.addAll(Arrays.asList(options));
            command.add(script.getPath());
            CliRunner.Result result = CliRunner.java(script.getParentFile(), command, () -> {
                Element init = client.accept();
                assertTrue(init.getAttribute("fileuri").endsWith("/debugged.php"), init.getAttribute("fileuri"));

                String uri = "file://" + script.toURI().getRawPath();
                assertTrue(client.ask("breakpoint_set -i 1 -t line -f " + uri + " -n 7").hasAttribute("id"));
                // run gets its reply only when execution breaks, so it is sent and read apart;
                // transaction ids rise from 1 to 14.
                client.send("run -i 2", null);
                assertEquals("break", client.read().getAttribute("status"));

                Element frame = top(client.ask("stack_get -i 3"));
                assertEquals("7", frame.getAttribute("lineno"));
                assertEquals(uri, frame.getAttribute("filename"));
                assertEquals("5", DBGpClient.value(client.ask("property_get -i 4 -n $x"), "property"));
                // The value "6" travels base64 encoded after "--".
                client.send("property_set -i 5 -n $x", "6");
                assertEquals("1", client.read().getAttribute("success"));

                client.send("step_over -i 6", null);
                assertEquals("break", client.read().getAttribute("status"));
                assertEquals("8", top(client.ask("stack_get -i 7")).getAttribute("lineno"));
                assertEquals("12", DBGpClient.value(client.ask("property_get -i 8 -n $y"), "property"));

                client.send("step_into -i 9", null);
                assertEquals("break", client.read().getAttribute("status"));
                frame = top(client.ask("stack_get -i 10"));
                assertEquals("3", frame.getAttribute("lineno"));
                assertEquals("twice", frame.getAttribute("where"));
                // Two frames: twice and the main script.
                assertEquals("2", client.ask("stack_depth -i 11").getAttribute("depth"));
                client.send("eval -i 12", "$n + 1");
                // $n is 12 here, the y computed after the change to $x, so $n + 1 is 13.
                assertEquals("13", DBGpClient.value(client.read(), "property"));
                client.send("property_set -i 13 -n $n", "20");
                assertEquals("1", client.read().getAttribute("success"));

                client.send("run -i 14", null);
                Element end = client.read();
                // The final reply answers run 14 with status stopped, after which the engine
                // closes the connection and read gives null.
                assertEquals("14", end.getAttribute("transaction_id"));
                assertEquals("stopped", end.getAttribute("status"));
                assertNull(client.read());
            });
            // Both changes reached the script's output.
            assertTrue(result.out.contains("x=6 y=12 z=40"), result.out + result.err);
        }
    }
}
