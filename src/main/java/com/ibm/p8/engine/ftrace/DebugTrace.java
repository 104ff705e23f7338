/*
 * Writes a plain-text trace of one PHP request to its own file, one line per function call,
 * return, include and include return. traceStartRequest opens a file named from the configured
 * trace prefix plus a timestamp, and stores its stream in the shared field `out`. The per-event
 * methods append lines to that stream. traceEndRequest dumps entries of the _SERVER and _SESSION
 * superglobals and then closes the stream. traceStartRequest must therefore run before any other
 * trace method, since `out` is only set there.
 */
package com.ibm.p8.engine.ftrace;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.PHPFunctionTrace;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.core.util.NameString;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A tracer that writes every call, return and include to a trace file.
 * 
 */
public class DebugTrace implements PHPFunctionTrace {

	/**
	 * Stream for the current request's trace file; replaced by each traceStartRequest and closed
	 * by traceEndRequest.
	 */
	private BufferedOutputStream out;
	
	/**
	 * Set from the first traceCall and never replaced afterwards.
	 */
	private RuntimeInterpreter runtime;

	/**
	 * Read once when the class loads and shared by all instances; each request's file name is this
	 * prefix with a timestamp appended.
	 */
	private static String filename = Options.getPHPFunctionTraceFileName();
	/**
	 * Superglobal names whose contents traceEndRequest writes out; the others are skipped.
	 */
	private static final String STRING_SERVER = "_SERVER";
	private static final String STRING_SESSION = "_SESSION";
	
	@Override
	public void traceCall(Invocable invocable, RuntimeInterpreter runtime,
			PHPValue firstArg, PHPValue secondArg, PHPValue thirdArg, PHPValue[] argsArray) {
		// Only the first runtime seen is kept; later calls leave the field unchanged.
		if (this.runtime == null) {
			this.runtime = runtime;
		}
		StackFrame frame = runtime.getStackFrame();
		
		String fileName = frame.getCallingFileName(0);
		String functionName = frame.getFunctionName();
		int lineNumber = frame.getLineNumber(0);
		
		StringBuilder sb = new StringBuilder();
		
		// When a class is active the call is written as Class->function, otherwise as just the
		// function name.
		NameString name = frame.getActiveClassName();
		if (name != null) {
			String activeClass = frame.getActiveClassName().toString();
			sb.append(activeClass + "->");
		}
		sb.append(functionName +"(");
		
		ByteArrayOutputStream baos;
		StringEncoder encoder = runtime.getRuntimeEncoder();
		
		// With no fixed first argument the values come from argsArray. A comma follows each value
		// except the last: with two values it is written after the first (i=1 < 2) but not after
		// the second (i=2).
		if (firstArg == null && argsArray != null) {
			int i = 0;
			for (PHPValue p : argsArray) {
				baos = new ByteArrayOutputStream();
				// Formatted with isRef false and a reference count of 0, unlike the fixed-argument
				// path, which passes each value's own reference data.
				p.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, false, 0);
				// String values are wrapped in double quotes so they can be told apart from
				// numbers in the trace.
				if (p.getType() == Types.PHPTYPE_STRING) sb.append('"');
				sb.append(baos.toString());
				if (p.getType() == Types.PHPTYPE_STRING) sb.append('"');
				i++;
				if (i < argsArray.length) sb.append(",");
			}
		} else {
			// Up to three fixed arguments are written, and a comma follows an argument only when
			// the argument right after it is non-null.
			if (firstArg != null) {
				baos = new ByteArrayOutputStream();
				firstArg.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, firstArg.isRef(), firstArg.getReferences());
				if (firstArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
				sb.append(baos.toString());
				if (firstArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
				if (secondArg != null) sb.append(",");
			}
			if (secondArg != null) {
				baos = new ByteArrayOutputStream();
				secondArg.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, secondArg.isRef(), secondArg.getReferences());
				if (secondArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
				sb.append(baos.toString());
				if (secondArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
				if (thirdArg != null) sb.append(",");
			}
			if (thirdArg != null) {
				baos = new ByteArrayOutputStream();
				thirdArg.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, thirdArg.isRef(), thirdArg.getReferences());
				if (thirdArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
				sb.append(baos.toString());
				if (thirdArg.getType() == Types.PHPTYPE_STRING) sb.append('"');
			}
		}
		
		// Finished line looks like Foo->bar("x",1) /app/index.php:12.
		sb.append(") ");
		sb.append(fileName);
		sb.append(":");
		sb.append(lineNumber);
		

		try {
			// getBytes uses the platform default charset.
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Call lines are flushed at once, but return and include lines are not, so they reach the
		// file with the next call's flush or at request end.
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void traceReturn(RuntimeInterpreter runtime, PHPValue returnVal) {
		StringBuilder sb = new StringBuilder();
		// A null return value produces just the ">=> " prefix.
		sb.append(">=> ");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StringEncoder encoder = runtime.getRuntimeEncoder();

		if (returnVal != null) {
			returnVal.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, false, 0);
			if (returnVal.getType() == Types.PHPTYPE_STRING) sb.append('"');
			sb.append(baos.toString());
			if (returnVal.getType() == Types.PHPTYPE_STRING) sb.append('"');
		}
		
		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void traceInclude(RuntimeInterpreter runtime, String includedFileName, boolean includeOnce, boolean require) {
		// The include's location comes from the caller's frame at depth 1, not from the current
		// frame.
		StackFrame frame = runtime.getStackFrame().getCallingStackFrame();
		String fileName = frame.getCallingFileName(1);
		int lineNumber = frame.getCallingLineNumber(1);
		
		StringBuilder sb = new StringBuilder();
		// The two flags pick exactly one of the four include forms, e.g. require and includeOnce
		// both true give require_once.
		if (require && includeOnce) {
			sb.append("-> require_once(");
		}
		if (require && !includeOnce) {
			sb.append("-> require(");
		}
		if (!require && includeOnce) {
			sb.append("-> include_once(");
		}
		if (!require && !includeOnce) {
			sb.append("-> include(");
		}
		// Produces e.g. -> require_once(lib.php) index.php:3.
		sb.append(includedFileName + ") " +fileName +":"+ lineNumber);
		
		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void traceIncludeReturn(RuntimeInterpreter runtime,
			String absolutePath, boolean includeOnce, boolean require) {
		StringBuilder sb = new StringBuilder();
		// Always written as ">=> 1", whatever path was included.
		sb.append(">=> 1");
		
		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void traceStartRequest(RuntimeInterpreter runtime) {
		// create the output stream
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMMMdd-hh_mm_ss-aaa-S");
		// Prefix and timestamp are joined with no separator; the S field adds milliseconds to the
		// name.
		File file = new File(filename + formatter.format(new Date()));
		
		try {
			// A failure to open is printed and not rethrown; the request's trace is then discarded.
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			out = new BufferedOutputStream(OutputStream.nullOutputStream());
		}
	}

	@Override
	public void traceEndRequest(RuntimeInterpreter runtime) {
		// Every superglobal name is visited, but only _SERVER and _SESSION produce output.
		VarMap superGlobals = runtime.getSuperGlobals();
		
		// Encoded through the runtime so they compare equal to the ByteString keys of the
		// superglobal map.
		ByteString bsServer = runtime.getCommonEncode(STRING_SERVER);
		ByteString bsSession = runtime.getCommonEncode(STRING_SESSION);
		
		for (ByteString s : superGlobals.getNames()) {
			try {
				if (s.equals(bsServer) || s.equals(bsSession)) {

					// Each dump begins with the superglobal's name on its own line.
					out.write(s.getBytes());
					out.write("\n".getBytes());

					StringBuilder sb = new StringBuilder();
					PHPValue p = runtime.getSuperGlobals().get(s);

					// Entries are written as key => value. For a string value the value is written
					// and the walk stops; for any other type only the key is shown and the
					// iterator advances.
					ArrayIterator it = p.castToArray().iterator();
					while (it.hasCurrent()) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						StringEncoder encoder = runtime.getRuntimeEncoder();
						it.getBoxedKey().formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, false, 0);
						sb.append(baos.toString());
						sb.append(" => ");
						PHPValue value = it.getValue();
						if (value.getType() == Types.PHPTYPE_STRING) {
							// Clears the key bytes so the buffer holds only the value.
							baos.reset();
							value.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0, false, 0);
							sb.append(baos.toString());
							break;
						} else {
							if (it.hasNext()) sb.append("\n");
							it.next();
						}	
					}

					out.write(sb.toString().getBytes());
					out.write("\n".getBytes());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// `out` is still null if no request was ever started, and then nothing is flushed or
		// closed.
		if (out != null) {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
