package com.ibm.p8.engine.debug.dbgp;

import com.ibm.p8.engine.debug.DebugProvider;
import com.ibm.p8.engine.debug.DebugWireProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

/**
 * The DBGp wire protocol. The engine connects out to the debug client (the IDE), sends the
 * init packet and then serves the client's commands, each a line ended by a NUL byte, while
 * the script waits. Responses are framed by DBGpResponse.
 * <p>
 * Everything runs on the script's thread: the script is held while commands are served, and
 * goes on when a continuation command (run, step_into, step_over, step_out, detach) comes.
 * If the client cannot be reached, or goes away, the script runs on undebugged.</p>
 */
public class DBGpWireProtocol implements DebugWireProtocol, DBGpFeatures {

	private static final String DEFAULT_HOST = "127.0.0.1";
	private static final int DEFAULT_PORT = 9000;
	/**
	 * The encoding of the protocol's own text: the command lines and the response documents.
	 * The session encoding (feature "encoding") decodes the base64 data of commands.
	 */
	private static final String PROTOCOL_ENCODING = "UTF-8";
	/** The bit of getSupportedBreakpointTypes for line breakpoints. */
	private static final int LINE_BREAKPOINTS = 0x01;

	private DebugProvider debugProvider;
	private Logger logger;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private DBGpCommandInterpreter interpreter;
	private DBGpResponse.StatusCodes state = DBGpResponse.StatusCodes.stopped;
	private String debugSessionEncoding = "UTF-8";
	private int maxChildren = 32;
	private int maxData = 1024;
	private int maxDepth = 1;
	/**
	 * The command and transaction id of the last line read. Ending the session answers this
	 * command, which is the continuation the client waits on, or stop.
	 */
	private String lastCmd;
	private String lastTxnId;

	public void init(DebugProvider provider, Logger theLogger) {
		debugProvider = provider;
		logger = theLogger;
	}

	/**
	 * Connects to the client at the host and port properties (127.0.0.1 and 9000 by default)
	 * and serves its commands until it lets the script run. Does nothing while a session is on.
	 */
	public void initiateDebugSession(String script, Properties debugProperties) {
		if (socket != null) {
			return;
		}
		String host = debugProperties.getProperty(DBGpProtocolProperties.host.name(), DEFAULT_HOST);
		String portString = debugProperties.getProperty(DBGpProtocolProperties.port.name(), Integer.toString(DEFAULT_PORT));
		try {
			int port = Integer.parseInt(portString);
			socket = new Socket(host, port);
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
		} catch (NumberFormatException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "debug port is not a number: " + portString);
			}
			return;
		} catch (IOException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "could not connect to the debug client at " + host + ":" + portString
						+ "; the script runs undebugged", e);
			}
			closeConnection();
			return;
		}
		if (logger != null && logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connected to the debug client at " + host + ":" + portString);
		}
		interpreter = new DBGpCommandInterpreter(this);
		lastCmd = null;
		lastTxnId = null;
		state = DBGpResponse.StatusCodes.starting;

		// No separate IDE key is configured, so the application id serves as one.
		String applId = debugProperties.getProperty(DBGpProtocolProperties.applId.name(), "");
		String language = debugProperties.getProperty(DBGpProtocolProperties.language.name(), debugProvider.getLanguageName());
		DBGpResponse init = new DBGpResponse(PROTOCOL_ENCODING, this);
		init.sessionInitResponse(applId, applId, "", Long.toString(Thread.currentThread().getId()), "", language, script);
		if (send(init)) {
			serveCommands();
		}
	}

	public boolean isDebugSessionEstablished() {
		return socket != null;
	}

	/**
	 * Answers the continuation command with status break, then serves commands until the next
	 * continuation.
	 */
	public void scriptSuspended() {
		if (socket == null) {
			return;
		}
		state = DBGpResponse.StatusCodes.Break;
		DBGpResponse resp = createResponse(interpreter.getLastContinuationCmd(), interpreter.getLastContinuationTxnId());
		resp.statusResponse(state, DBGpResponse.ReasonCodes.ok);
		if (send(resp)) {
			serveCommands();
		}
	}

	/**
	 * Answers the command the client waits on with status stopped and closes the connection.
	 * Safe to call when there is no session.
	 */
	public void endDebugSession() {
		disconnectDebugClient();
	}

	/**
	 * Answers the last command (detach, stop or the pending continuation) with status stopped
	 * and closes the connection. The script, if it goes on, runs undebugged.
	 */
	public void disconnectDebugClient() {
		if (socket == null) {
			return;
		}
		state = DBGpResponse.StatusCodes.stopped;
		if (lastCmd != null) {
			DBGpResponse resp = createResponse(lastCmd, lastTxnId);
			resp.statusResponse(state, DBGpResponse.ReasonCodes.ok);
			send(resp);
		}
		closeConnection();
		if (logger != null && logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "debug session ended");
		}
	}

	/**
	 * Reads and executes commands until one lets the script go on, or the connection is lost.
	 */
	private void serveCommands() {
		while (socket != null) {
			String command = readCommand();
			if (command == null) {
				// The client has gone; the script runs on undebugged.
				connectionLost();
				return;
			}
			noteCommand(command);
			DBGpResponse resp = interpreter.executeCommand(command);
			if (resp == null) {
				// A continuation: its answer is sent when the script next stops or ends.
				if (socket != null) {
					state = DBGpResponse.StatusCodes.running;
				}
				return;
			}
			send(resp);
		}
	}

	/**
	 * @return the bytes up to the next NUL as text, or null if the stream ended or failed first
	 */
	private String readCommand() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			int b = input.read();
			while (b > 0) {
				bytes.write(b);
				b = input.read();
			}
			if (b < 0) {
				return null;
			}
			return bytes.toString(PROTOCOL_ENCODING);
		} catch (IOException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "reading from the debug client failed", e);
			}
			return null;
		}
	}

	/**
	 * Keeps the command name and the "-i" transaction id of a line.
	 */
	private void noteCommand(String command) {
		StringTokenizer st = new StringTokenizer(command, " ");
		lastCmd = st.hasMoreTokens() ? st.nextToken().toLowerCase() : null;
		lastTxnId = null;
		while (st.hasMoreTokens()) {
			if (st.nextToken().equalsIgnoreCase("-i") && st.hasMoreTokens()) {
				lastTxnId = st.nextToken();
				break;
			}
		}
	}

	/**
	 * @return true if the response was sent; if not, the session has been ended
	 */
	private boolean send(DBGpResponse resp) {
		try {
			resp.sendResponse(output);
			return true;
		} catch (IOException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "writing to the debug client failed", e);
			}
		} catch (TransformerException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "response could not be written", e);
			}
		} catch (EmptyResponseException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "response could not be written", e);
			}
		}
		// The client would wait forever for the lost response, so the session ends.
		connectionLost();
		return false;
	}

	private void connectionLost() {
		closeConnection();
		debugProvider.detach();
	}

	private void closeConnection() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// Closed anyway.
			}
		}
		socket = null;
		input = null;
		output = null;
	}

	/**
	 * Creates a response, started, to the command with the transaction id.
	 */
	public DBGpResponse createResponse(String cmd, String txnId) {
		// The interpreter does not read the id of a command it does not know; the id read with
		// the line serves then, so the client can match the error to its command.
		if (txnId == null) {
			txnId = lastTxnId;
		}
		DBGpResponse resp = new DBGpResponse(cmd != null ? cmd : "", txnId != null ? txnId : "", PROTOCOL_ENCODING, this);
		resp.newResponse();
		return resp;
	}

	/**
	 * @return the value of the feature, or null if it is not one this protocol knows
	 */
	public String getFeatureContent(String featureName) {
		if (LANGUAGE_SUPPORTS_THREADS.equals(featureName)) {
			return debugProvider.supportThreads() ? "1" : "0";
		} else if (LANGUAGE_NAME.equals(featureName)) {
			return debugProvider.getLanguageName();
		} else if (LANGUAGE_VERSION.equals(featureName)) {
			return debugProvider.getLanguageVersion();
		} else if (ENCODING.equals(featureName)) {
			return debugSessionEncoding;
		} else if (PROTOCOL_VERSION.equals(featureName)) {
			return "1";
		} else if (SUPPORTS_ASYNC.equals(featureName)) {
			return "0";
		} else if (DATA_ENCODING.equals(featureName)) {
			return "base64";
		} else if (BREAKPOINT_TYPES.equals(featureName)) {
			return (debugProvider.getSupportedBreakpointTypes() & LINE_BREAKPOINTS) != 0 ? "line" : "";
		} else if (MULTIPLE_SESSIONS.equals(featureName)) {
			return "0";
		} else if (MAX_CHILDREN.equals(featureName)) {
			return Integer.toString(maxChildren);
		} else if (MAX_DATA.equals(featureName)) {
			return Integer.toString(maxData);
		} else if (MAX_DEPTH.equals(featureName)) {
			return Integer.toString(maxDepth);
		}
		return null;
	}

	/**
	 * Sets encoding (a charset this Java knows), max_children (1 or more), max_data (0 for no
	 * limit) or max_depth. Other features cannot be set.
	 * @return true if the feature was set
	 */
	public boolean setFeatureContent(String featureName, String value) {
		if (ENCODING.equals(featureName)) {
			try {
				if (Charset.isSupported(value)) {
					debugSessionEncoding = value;
					return true;
				}
			} catch (IllegalArgumentException e) {
				// Not a legal charset name.
			}
			return false;
		}
		int number;
		try {
			number = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		if (MAX_CHILDREN.equals(featureName) && number > 0) {
			maxChildren = number;
			return true;
		} else if (MAX_DATA.equals(featureName) && number >= 0) {
			maxData = number;
			return true;
		} else if (MAX_DEPTH.equals(featureName) && number >= 0) {
			maxDepth = number;
			return true;
		}
		return false;
	}

	public DebugProvider getDebugProvider() {
		return debugProvider;
	}

	public Logger getLogger() {
		return logger;
	}

	public String getDebugSessionEncoding() {
		return debugSessionEncoding;
	}

	public DBGpResponse.StatusCodes getState() {
		return state;
	}

	public int getMaxChildren() {
		return maxChildren;
	}

	public int getMaxData() {
		return maxData;
	}

	public int getMaxDepth() {
		return maxDepth;
	}
}
