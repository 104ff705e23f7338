package com.ibm.p8.engine.debug;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A small DBGp client (the IDE's part) for the tests: it listens on a port of 127.0.0.1 that it
 * chose, accepts the engine's connection, sends command lines and reads the framed replies
 * (length, NUL, XML, NUL).
 */
public class DBGpClient implements AutoCloseable
{
    private final ServerSocket server;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;

    public DBGpClient() throws IOException
    {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(60000);
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Waits for the engine to connect and returns its init packet. */
    public Element accept() throws Exception
    {
        socket = server.accept();
        socket.setSoTimeout(60000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        return read();
    }

    /** Sends a command line; "--" data is given here unencoded and sent in base64. */
    public void send(String command, String data) throws IOException
    {
        if (data != null) {
            command += " -- " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        }
        out.write(command.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.flush();
    }

    /** Sends a command and reads its reply. */
    public Element ask(String command) throws Exception
    {
        send(command, null);
        return read();
    }

    /** Reads one reply; null once the engine has closed the connection. */
    public Element read() throws Exception
    {
        int length = 0;
        int b = in.read();
        if (b < 0) {
            return null;
        }
        while (b != 0) {
            length = length * 10 + (b - '0');
            b = in.read();
            if (b < 0) {
                throw new EOFException("reply length not ended by NUL");
            }
        }
        byte[] xml = new byte[length];
        in.readFully(xml);
        if (in.read() != 0) {
            throw new IOException("reply not ended by NUL");
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** The text of the first element of the name under the reply, base64 decoded if so marked. */
    public static String value(Element reply, String name)
    {
        Element element = (Element) reply.getElementsByTagName(name).item(0);
        if (element == null) {
            return null;
        }
        String text = element.getTextContent();
        if ("base64".equals(element.getAttribute("encoding"))) {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        }
        return text;
    }

    public void close() throws IOException
    {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
