/*
 * Profiles PHP function calls by counting calls and summing elapsed nanoseconds per qualified
 * name, then writes a CSV table when the JVM shuts down. traceCall pushes a start time onto a
 * stack and creates or updates the name's DataBuffer, and traceReturn pops the top entry and adds
 * the elapsed time to that name's totals. Calls and returns must therefore pair in last-in,
 * first-out order. The output file and a shutdown hook that calls close are set up lazily on the
 * first traceCall. Include and request events are ignored.
 */
package com.ibm.p8.engine.ftrace;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.PHPFunctionTrace;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * A tracer that aggregates all the calls under a given hashmap name
 * 
 */
public class MethodTracer implements PHPFunctionTrace {
	/**
	 * Calls that have not yet returned, with the innermost on top.
	 */
	private Stack<InProgress> progressStack = new Stack<InProgress>();
	/**
	 * Totals keyed by Class->function or function name. For a recursive function, the outer call's
	 * elapsed time already includes the inner call's, and both are added.
	 */
	private HashMap<String, DataBuffer> data = new HashMap<String, DataBuffer>();

	private BufferedOutputStream out = null;
	/**
	 * Allows only one attempt to open the file, even if that attempt fails and `out` stays null.
	 */
	private boolean outputTried = false;
	private RuntimeInterpreter runtime;

	/**
	 * Static, so every tracer in the JVM takes the next number and gets a different file name even
	 * within the same timestamp.
	 */
	private static int count = 0;
	
	private static String filename = Options.getPHPFunctionTraceFileName();

	private BufferedOutputStream createOutput() {
		// create the output stream
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMMMdd-hh_mm_ss-aaa-S");
		// Names run prefix + timestamp + "_0.txt", then "_1.txt", and so on.
		File file = new File(filename + formatter.format(new Date()) + "_" + count++ +".txt");
		try {
			// the collected data is written out when the JVM shuts down
			Thread t = new Thread() {
				public void run() {
					try {
						System.out.println("Shutdown hook called");
						// call our close logic here
						MethodTracer.this.close();
					} catch (Throwable t) {
						System.out.println("Shutdown hook failed "+t.getMessage());
					}
				}
			};
			
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file));
			// The hook is registered only after the file opens; if FileOutputStream throws, no
			// hook is added.
			Runtime.getRuntime().addShutdownHook(t);
			if (bout != null) {
				return bout;
			} else {
				Runtime.getRuntime().removeShutdownHook(t);
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public synchronized void traceCall(Invocable invocable, RuntimeInterpreter runtime,
			PHPValue firstArg, PHPValue secondArg, PHPValue thirdArg, PHPValue[] argsArray) {
		if (out == null && !outputTried) {
			outputTried = true;
			out = createOutput();
		}
		
		if (this.runtime == null) {
			this.runtime = runtime;
		}
		StackFrame frame = runtime.getStackFrame();
		String functionName = frame.getFunctionName();
		
		StringBuilder sb = new StringBuilder();
		
		NameString name = frame.getActiveClassName();
		if (name != null) {
			String activeClass = frame.getActiveClassName().toString();
			sb.append(activeClass + "->");
		}
		sb.append(functionName);
		
		String s = sb.toString();
		InProgress ip = new InProgress(System.nanoTime(),s);
		progressStack.push(ip);
		
		DataBuffer db = data.get(s);
		if (db == null) {
			// A first sighting starts at count 1 and time 0; the internal flag and frame type are
			// taken from this first frame only.
			db = new DataBuffer(0L,1L,frame.isInternalFunction(),frame.getStackFrameType().name());
			data.put(s, db);
		} else {
			db.incCount();
		}
	}

	@Override
	public void traceReturn(RuntimeInterpreter runtime, PHPValue returnVal) {
		// Pairs with the most recent traceCall: a start of 1000 and a current time of 4500 add
		// 3500 ns to that name.
		InProgress ip = progressStack.pop();
		if (ip != null) {
			DataBuffer db = data.get(ip.getName());
			if (db != null) {
				db.incTime(System.nanoTime()-ip.getStart());
			}
		}
	}

	@Override
	public void traceInclude(RuntimeInterpreter runtime, String includedFileName, boolean includeOnce, boolean require) {
	}

	@Override
	public void traceIncludeReturn(RuntimeInterpreter runtime,
			String absolutePath, boolean includeOnce, boolean require) {
	}

	@Override
	public void traceStartRequest(RuntimeInterpreter runtime) {
	}

	@Override
	public void traceEndRequest(RuntimeInterpreter runtime) {
	}

	/**
	 * Writes a header and then one row per name, called from the shutdown hook. PerCall uses
	 * integer division: count 4 and time 10001 give 2500.
	 */
	public synchronized void close() throws Throwable {
		try {
			Set<String> dbs = data.keySet();
			Iterator<String> it = dbs.iterator();
			String header = "Number,Time,PerCall,Function,Type,Internal";
			out.write(header.getBytes());
			out.write("\r\n".getBytes());
			
			while (it.hasNext()) {
				String s = it.next();
				// Entries with an empty name get no row.
				if (!s.equals("")) {
					DataBuffer db = data.get(s);
					String outs = ""+ db.getCount()+","+db.getTime()+","+db.getTime()/db.getCount()+","+s+","+db.getType()+","+(db.isInternal()?("true"):("false"));
				
					out.write(outs.getBytes());
					out.write("\r\n".getBytes());
				}
			}
			
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
