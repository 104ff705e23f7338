/*
 * Writes a per-request text trace of PHP calls, returns and includes to a timestamped file.
 * traceStartRequest opens the buffered stream that every other method writes to; while that stream
 * is null each method returns without output. Call and include lines take their file and line from
 * the interpreter's stack frames, return lines start with '>=> ', and traceEndRequest dumps
 * _SERVER and _SESSION, then flushes and closes the stream.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.util.NameString;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugTrace implements PHPFunctionTrace
{
	private BufferedOutputStream out;
	private RuntimeInterpreter runtime;
	/**
	 * Base path read once when the class loads; traceStartRequest appends a timestamp so that each
	 * request gets its own file.
	 */
	private static String filename = Options.getPHPFunctionTraceFileName();

	public void traceCall(Invocable invocable, RuntimeInterpreter runtime, PHPValue[] args)
	{
		if (out == null) return;
		if (this.runtime == null)
		{
			this.runtime = runtime;
		}
		StackFrameInt frame = runtime.getStackFrame();
		String fileName = frame.getCallingFileName();
		String functionName = frame.getFunctionName();
		int lineNumber = frame.getCurrentLineNumber();
		StringBuilder sb = new StringBuilder();

		NameString name = frame.getActiveClassName();
		if (name != null)
		{
			String activeClass = frame.getActiveClassName().toString();
			sb.append(activeClass + "->");
		}
		// Produces Class->function(arg,arg) file:line, and the class prefix is added only when the
		// frame has an active class.
		sb.append(functionName + "(");
		if (args != null)
		{
			int i = 0;
			for (PHPValue p : args)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				StringEncoder encoder = runtime.getRuntimeEncoder();
				p.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0);
				if (p.getType() == PHPValue.Types.PHPTYPE_STRING)
					sb.append('"');
				sb.append(baos.toString());
				if (p.getType() == PHPValue.Types.PHPTYPE_STRING)
					sb.append('"');
				// Pre-increment puts a comma between arguments but not after the last, so three
				// arguments give two commas.
				if (++i < args.length) sb.append(",");
			}
		}
		sb.append(") ");
		sb.append(fileName);
		sb.append(":");
		sb.append(lineNumber);

		try {
			// getBytes uses the platform default charset; a write failure is printed and the trace
			// continues.
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Call lines are flushed at once, while the other trace methods leave their output in
			// the buffer until traceEndRequest flushes it.
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void traceReturn(RuntimeInterpreter runtime, PHPValue returnVal)
	{
		if (out == null) return;
		StringBuilder sb = new StringBuilder();
		sb.append(">=> ");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StringEncoder encoder = runtime.getRuntimeEncoder();
		if (returnVal != null)
		{
            returnVal.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0);
			if (returnVal.getType() == PHPValue.Types.PHPTYPE_STRING)
				sb.append('"');
			sb.append(baos.toString());
			if (returnVal.getType() == PHPValue.Types.PHPTYPE_STRING)
				sb.append('"');
		}

		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void traceInclude(RuntimeInterpreter runtime, String includedFileName, boolean includeOnce, boolean require) {
		if (out == null) return;
		StackFrameInt frame = runtime.getStackFrame();
		// Moves one frame up, so the recorded file and line come from the calling frame rather
		// than the current one.
		frame = frame.getCallingStackFrame();
		String fileName = frame.getCallingFileName();
		int lineNumber = frame.getCallingLineNumber();
		StringBuilder sb = new StringBuilder();
		// Exactly one of these four tests matches, naming the construct from the require and
		// includeOnce flags.
		if (require && includeOnce) sb.append("-> require_once(");
		if (require && !includeOnce) sb.append("-> require(");
		if (!require && includeOnce) sb.append("-> include_once(");
		if (!require && !includeOnce) sb.append("-> include(");

		sb.append(includedFileName + ") " +	fileName + ":" + lineNumber);
		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void traceIncludeReturn(RuntimeInterpreter runtime, String absolutePath,	boolean includeOnce, boolean require) {
		if (out == null) return;
		StringBuilder sb = new StringBuilder();
		// Writes the fixed text '>=> 1' whichever file was included.
		sb.append(">=> 1");
		try {
			out.write(sb.toString().getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void traceStartRequest(RuntimeInterpreter runtime)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMMMdd-hh_mm_ss-aaa-S");
		File file = new File(filename + formatter.format(new Date()));
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			// On failure out keeps its previous value, so with no earlier file all tracing stays
			// off.
			e.printStackTrace();
		}
	}
	public void traceEndRequest(RuntimeInterpreter runtime)
	{
		if (out == null) return;
		VarMap superGlobals = runtime.getSuperGlobals();
		for(String s : superGlobals.getNames())
		{
			try {
				// Only these two superglobals are dumped, with each entry written as a key =>
				// value line.
				if (s.equals("_SERVER") || s.equals("_SESSION"))
				{
					out.write(s.getBytes());
					out.write("\n".getBytes());
					StringBuilder sb = new StringBuilder();
					PHPValue p = runtime.getSuperGlobals().get(s);
					ArrayIterator it = p.getArray().iterator();
					while(it.hasCurrent())
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						StringEncoder encoder = runtime.getRuntimeEncoder();
						it.getBoxedKey().formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0);
						sb.append(baos.toString());
						sb.append(" => ");
						PHPValue value = it.getValue();
						// Only string values are printed; for other types the line ends after ' =>
						// '.
						switch(value.getType())
						{
							case PHPTYPE_STRING:
								// Drop the key text already written so only the value is appended
								baos.reset();
								value.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0);
								sb.append(baos.toString());
								break;
							default:
								break;
						}
						// A newline goes between entries only, and the write after the loop ends
						// the last one.
						if (it.hasNext())
						{
							sb.append("\n");
						}
						it.next();
					}
					out.write(sb.toString().getBytes());
					out.write("\n".getBytes());
				}
			} catch (IOException e) {
				// Caught per superglobal, so a failure on one still lets the next be tried and the
				// stream be closed.
				e.printStackTrace();
			}
		}

		if (out!=null)
		{
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
