/*
 * Drives DBGpWireProtocol from both ends. A DBGpClient on the test thread accepts the connection,
 * reads packets and sends commands, while an engine thread calls initiateDebugSession,
 * scriptSuspended and endDebugSession; when no client can be reached, the test thread makes those
 * calls itself. The debug provider, and the property it hands out, are dynamic proxies that append
 * every call to one shared list, so assertions can check which provider methods ran and in what
 * order. The engine call blocks, serving commands, until a continuation arrives. The test expects
 * the reply to that continuation from the next suspend or end.
 */
package com.ibm.p8.engine.debug.dbgp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.engine.debug.DBGpClient;
import com.ibm.p8.engine.debug.DebugProvider;
import com.ibm.phpj.reflection.XAPIDebugProperty;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The DBGp protocol against a recording debug provider: the init packet, command parsing and its
 * errors, features, breakpoints by file URI, continuations, string values in base64, and a
 * missing or vanishing client letting the script run on.
 */
public class DBGpWireProtocolTest
{
    /**
     * Synchronized because the engine thread appends through the proxies while the test thread
     * reads the list. Entries look like "name[arg, arg]", or a bare name for a call without
     * arguments, such as "detach".
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** An implementation of the interface that notes each call and answers from the map. */
    private <T> T fake(Class<T> type, Map<String, Object> answers)
    {
        // Answers are looked up by method name alone, so every overload of a name gets the same
        // answer.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : java.util.Arrays.asList(args).toString()));
            Class<?> returns = method.getReturnType();
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            // A proxy that returns null for a primitive return type throws NullPointerException,
            // so boolean and int methods with no answer get false and 0.
            return returns == boolean.class ? Boolean.FALSE : returns == int.class ? Integer.valueOf(0) : null;
        }));
    }

    private DBGpWireProtocol protocol(int port)
    {
        Map<String, Object> property = new HashMap<String, Object>();
        property.put("getShortName", "s");
        property.put("getLongName", "$s");
        property.put("getTypeString", "string");
        // The é takes two bytes in UTF-8, so this five-character value is expected back from
        // property_get with size 6.
        property.put("getValueAsString", "h\u00e9llo");
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getLanguageName", "PHP");
        // Becomes the breakpoint id the client receives, "7".
        answers.put("addLineBreakpoint", 7);
        answers.put("getStackDepth", 1);
        // The nested fake records into the same list, so property calls show up next to provider
        // calls.
        answers.put("getProperty", fake(XAPIDebugProperty.class, property));
        DBGpWireProtocol protocol = new DBGpWireProtocol();
        protocol.init(fake(DebugProvider.class, answers), null);
        return protocol;
    }

    private static Properties client(int port)
    {
        Properties properties = new Properties();
        // applId comes back as the appid attribute of the init packet, and host and port say where
        // the protocol connects.
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", Integer.toString(port));
        properties.setProperty("applId", "p8");
        return properties;
    }

    @Test
    public void servesCommandsUntilAContinuationAndAnswersItOnSuspendAndEnd() throws Exception
    {
        try (DBGpClient client = new DBGpClient()) {
            final DBGpWireProtocol protocol = protocol(client.getPort());
            // The space checks percent-encoding: the init fileuri must end in a%20b.php.
            final String script = new File("/tmp/a b.php").getAbsolutePath();
            Thread engine = new Thread(() -> {
                // Blocks serving commands until "run", and only then is "running" recorded, which
                // the ordering check relies on. The second endDebugSession exercises ending a
                // session that is already over.
                protocol.initiateDebugSession(script, client(client.getPort()));
                calls.add("running");
                protocol.scriptSuspended();
                protocol.endDebugSession();
                protocol.endDebugSession();
            });
            engine.start();

            // Blocks until the protocol connects, then returns the parsed init packet.
            Element init = client.accept();
            assertEquals("init", init.getTagName());
            assertEquals(DBGpFilenameCodec.getFileURIString(script, null), init.getAttribute("fileuri"));
            assertTrue(init.getAttribute("fileuri").startsWith("file:///") && init.getAttribute("fileuri").endsWith("a%20b.php"));
            assertEquals("PHP", init.getAttribute("language"));
            assertEquals("p8", init.getAttribute("appid"));

            // max_data accepts 512, and a later feature_get reads it back; max_children with value
            // 0 is refused with success 0. For a command name such as stack_get, the text answer
            // is Supported.
            assertEquals("1", client.ask("feature_set -i 1 -n max_data -v 512").getAttribute("success"));
            assertEquals("0", client.ask("feature_set -i 2 -n max_children -v 0").getAttribute("success"));
            assertEquals("512", client.ask("feature_get -i 3 -n max_data").getTextContent());
            assertEquals("Supported", client.ask("feature_get -i 4 -n stack_get").getTextContent());

            Element bp = client.ask("breakpoint_set -i 5 -t line -f " + init.getAttribute("fileuri") + " -n 12");
            assertEquals("7", bp.getAttribute("id"));
            assertTrue(calls.contains("addLineBreakpoint[" + script + ", 12, 0, GreaterThanOrEqual, null]"), calls.toString());

            // errors: unknown command (its id still given back), missing -i, repeated -i, value with no option
            Element unknown = client.ask("frobnicate -i 6");
            assertEquals("4", ((Element) unknown.getElementsByTagName("error").item(0)).getAttribute("code"));
            assertEquals("6", unknown.getAttribute("transaction_id"));
            // With no -i there is no transaction id to give back, and the code is 3. A repeated -i
            // gives 2, and a bare word after the options gives 1.
            assertEquals("3", ((Element) client.ask("stack_depth").getElementsByTagName("error").item(0)).getAttribute("code"));
            assertEquals("2", ((Element) client.ask("status -i 7 -i 8").getElementsByTagName("error").item(0)).getAttribute("code"));
            assertEquals("1", ((Element) client.ask("status -i 9 loose").getElementsByTagName("error").item(0)).getAttribute("code"));
            // Before any continuation, the status is starting.
            assertEquals("starting", client.ask("status -i 10").getAttribute("status"));

            // No reply comes yet, because the answer to run is written once the engine thread
            // reaches scriptSuspended; that is why sending and reading are split.
            client.send("run -i 11", null);
            Element brk = client.read();
            assertEquals("run", brk.getAttribute("command"));
            assertEquals("11", brk.getAttribute("transaction_id"));
            assertEquals("break", brk.getAttribute("status"));
            // indexOf gives -1 for an absent entry, so contains is checked first. The provider's
            // run must be recorded before initiateDebugSession returned.
            assertTrue(calls.contains("run") && calls.indexOf("run") < calls.indexOf("running"), calls.toString());

            Element value = client.ask("property_get -i 12 -n s");
            Element prop = (Element) value.getElementsByTagName("property").item(0);
            assertEquals("base64", prop.getAttribute("encoding"));
            assertEquals("6", prop.getAttribute("size"));
            // value decodes the base64 text back to the original string.
            assertEquals("h\u00e9llo", DBGpClient.value(value, "property"));

            client.send("step_over -i 13", null);
            Element end = client.read();
            assertEquals("step_over", end.getAttribute("command"));
            assertEquals("13", end.getAttribute("transaction_id"));
            assertEquals("stopped", end.getAttribute("status"));
            // After the stopped reply the connection ends, so the next read gives null.
            assertNull(client.read());
            // The bounded join keeps a hung engine thread from blocking the run forever.
            engine.join(60000);
            assertTrue(calls.contains("stepOver"), calls.toString());
            assertFalse(protocol.isDebugSessionEstablished());
        }
    }

    @Test
    public void noClientOrAClientThatGoesAwayLetsTheScriptRunOn() throws Exception
    {
        int closedPort;
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // connection attempt fails.
        try (ServerSocket unused = new ServerSocket(0)) {
            closedPort = unused.getLocalPort();
        }
        DBGpWireProtocol protocol = protocol(closedPort);
        // Returns on this same thread with no session, and the later suspend and end calls must
        // return as well.
        protocol.initiateDebugSession("/tmp/a.php", client(closedPort));
        assertFalse(protocol.isDebugSessionEstablished());
        protocol.scriptSuspended();
        protocol.endDebugSession();

        try (DBGpClient client = new DBGpClient()) {
            final DBGpWireProtocol gone = protocol(client.getPort());
            Thread engine = new Thread(() -> gone.initiateDebugSession("/tmp/a.php", client(client.getPort())));
            engine.start();
            // Closed right after the init packet, so the protocol finds its client gone while it
            // waits for a command.
            client.accept();
            client.close();
            engine.join(60000);
            assertFalse(engine.isAlive());
            assertFalse(gone.isDebugSessionEstablished());
            // Losing the client detaches the provider, which is recorded as a bare "detach".
            assertTrue(calls.contains("detach"), calls.toString());
        }
    }

    @Test
    public void filenamesBecomeFileUrisAndBack()
    {
        // Made absolute so the expected URI does not depend on the working directory; the space
        // and # must come out as %20 and %23.
        String name = new File("dir with space/x#1.php").getAbsolutePath();
        String uri = DBGpFilenameCodec.getFileURIString(name, null);
        assertTrue(uri.startsWith("file:///") && uri.endsWith("/dir%20with%20space/x%231.php"), uri);
        assertEquals(name, DBGpFilenameCodec.getFilenameFromURIString(uri, null));
        // A URI that is not a file URI passes through unchanged, and a null file name gives an
        // empty string.
        assertEquals("dbgp:1", DBGpFilenameCodec.getFilenameFromURIString("dbgp:1", null));
        assertEquals("", DBGpFilenameCodec.getFileURIString(null, null));
    }
}
