/*
 * A plain host for the CICS stand-in, written for this project: it does for one web request what
 * CICS web support does for the PHP handler com.ibm.p8.sapi.cics.CicsHandler. It builds the
 * request and a channel from its arguments (DFHFUNCTION PROCESS-REQUEST, DFH-HANDLERPLIST holding
 * the php_handler element, an empty DFHRESPONSE), starts a task and calls CicsHandler.main. When
 * the handler abends, it calls the handler again with HANDLER-ERROR and DFHERROR (a 4-byte error
 * number, 1: the handler abended, then the abend code). Then it prints the response: the status
 * line (DFHHTTPSTATUS), Content-Type (DFHMEDIATYPE), the headers written, an empty line and the
 * body (DFHRESPONSE); the task's syncpoints go to stderr.
 *
 * java com.ibm.cics.server.host.CicsHost [options] METHOD URI
 *   -handler XML        the php_handler element, e.g. '<php_handler prefix="/php" basedir="www"/>'
 *   -header NAME:VALUE  a request header (repeatable)
 *   -body TEXT          the request body (UTF-8); -bodyfile FILE takes it from a file
 *   -program NAME=CLASS registers the Java program LINK calls under NAME: a class with a public
 *                       no-argument constructor implementing java.util.function.Consumer<byte[]>
 * php.ini (e.g. extension=com.ibm.p8.library.cics.CICSLibrary) is read from the first class-path
 * folder holding one. Exit status 0, 1 when the handler abends handling the error too, 2 for bad
 * arguments.
 */
package com.ibm.cics.server.host;

import com.ibm.cics.server.AbendException;
import com.ibm.cics.server.Channel;
import com.ibm.cics.server.CicsException;
import com.ibm.cics.server.Container;
import com.ibm.cics.server.HttpRequest;
import com.ibm.cics.server.Program;
import com.ibm.cics.server.Task;
import com.ibm.p8.sapi.cics.CicsHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CicsHost {

    private static final int HANDLER_ABENDED = 1;

    private CicsHost() {
    }

    public static void main(String[] args) throws Exception {
        int status = run(args, System.out);
        System.out.flush();
        if (status != 0) {
            System.exit(status);
        }
    }

    /**
     * Serves the request the arguments describe and writes the response to out.
     * @return the exit status
     */
    @SuppressWarnings("unchecked")
    public static int run(String[] args, OutputStream out) throws Exception {
        String handler = "";
        List<String[]> headers = new ArrayList<String[]>();
        byte[] body = new byte[0];
        int i = 0;
        for (; i + 1 < args.length && args[i].startsWith("-"); i += 2) {
            String value = args[i + 1];
            if (args[i].equals("-handler")) {
                handler = value;
            } else if (args[i].equals("-header") && value.indexOf(':') > 0) {
                headers.add(new String[] {value.substring(0, value.indexOf(':')).trim(), value.substring(value.indexOf(':') + 1).trim()});
            } else if (args[i].equals("-body")) {
                body = value.getBytes(StandardCharsets.UTF_8);
            } else if (args[i].equals("-bodyfile")) {
                body = Files.readAllBytes(Paths.get(value));
            } else if (args[i].equals("-program") && value.indexOf('=') > 0) {
                Class<?> program = Class.forName(value.substring(value.indexOf('=') + 1));
                Program.register(value.substring(0, value.indexOf('=')), (Consumer<byte[]>) program.getConstructor().newInstance());
            } else {
                return usage("Unknown option " + args[i] + " " + value);
            }
        }
        if (args.length - i != 2) {
            return usage("Expected METHOD URI after the options");
        }

        Channel channel = new Channel("DFHHTTPCHANNEL");
        channel.createContainer("DFHFUNCTION").put("PROCESS-REQUEST");
        channel.createContainer("DFH-HANDLERPLIST").put(handler);
        channel.createContainer("DFHRESPONSE");
        Task task = new Task(channel, new HttpRequest(args[i], args[i + 1], headers, body));
        Task.setTask(task);
        int status = 0;
        try {
            CicsHandler.main(new String[0]);
        } catch (AbendException abend) {
            System.err.println(abend.getMessage());
            channel.createContainer("DFHFUNCTION").put("HANDLER-ERROR");
            byte[] code = abend.getAbendCode().getBytes();
            channel.createContainer("DFHERROR").put(ByteBuffer.allocate(4 + code.length).putInt(HANDLER_ABENDED).put(code).array());
            channel.createContainer("DFHRESPONSE");
            try {
                CicsHandler.main(new String[0]);
            } catch (AbendException again) {
                System.err.println(again.getMessage());
                status = 1;
            }
        } finally {
            Task.setTask(null);
        }
        printResponse(task, channel, out);
        for (String syncpoint : task.getSyncpoints()) {
            System.err.println("Syncpoint: " + syncpoint);
        }
        return status;
    }

    private static void printResponse(Task task, Channel channel, OutputStream out) throws CicsException, IOException {
        PrintStream print = new PrintStream(out, true, "UTF-8");
        Container status = channel.getContainer("DFHHTTPSTATUS");
        Container mediaType = channel.getContainer("DFHMEDIATYPE");
        Container response = channel.getContainer("DFHRESPONSE");
        if (status != null) {
            print.print(new String(status.get()) + "\n");
        }
        if (mediaType != null) {
            print.print("Content-Type: " + new String(mediaType.get()) + "\n");
        }
        for (String[] header : task.getResponseHeaders()) {
            // The media type container gives the Content-Type
            if (!header[0].equalsIgnoreCase("Content-Type")) {
                print.print(header[0] + ": " + header[1] + "\n");
            }
        }
        print.print("\n");
        if (response != null) {
            print.write(response.get());
        }
        print.flush();
    }

    private static int usage(String message) {
        System.err.println(message);
        System.err.println("Usage: CicsHost [-handler XML] [-header NAME:VALUE]... [-body TEXT | -bodyfile FILE]"
                + " [-program NAME=CLASS]... METHOD URI");
        return 2;
    }
}
