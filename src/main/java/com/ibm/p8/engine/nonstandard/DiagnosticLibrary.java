/*
 * Exposes JVM diagnostics as script-callable functions of the java-diagnostics extension: process
 * exit, stack dump, garbage collection, heap and collector statistics, the current thread name,
 * and control of the VM trace facility. Each function reads its arguments from, and sets its
 * result on, the RuntimeContext passed in. The three trace functions depend on method handles
 * resolved once by the static initializer. When a lookup failed, the matching trace function
 * raises a warning and throws an XAPIException instead of invoking anything.
 */
package com.ibm.p8.engine.nonstandard;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@XAPIExtension("java-diagnostics")
public final class DiagnosticLibrary {
	
	/**
	 * Written only by the static initializer and read by the trace functions; null means the trace
	 * class or that method was not found.
	 */
	private static Method traceSetMethod = null;
	private static Method traceSuspendMethod = null;
	private static Method traceResumeMethod = null;
	
	static {
		// The class is looked up by name so this library still loads on VMs without it; a missing
		// class leaves all three fields null, while a missing method leaves the earlier lookups
		// set and later ones null.
		try {
			Class traceClass = Class.forName("com.ibm.jvm.Trace");
			
			traceSetMethod = traceClass.getDeclaredMethod("set",
					new Class[] {String.class});
			traceSuspendMethod = traceClass.getDeclaredMethod("suspend", (Class[]) null);
			traceResumeMethod = traceClass.getDeclaredMethod("resume", (Class[]) null);
		} catch (ClassNotFoundException e) {
			/* not using the IBM VM */
		} catch (NoSuchMethodException e) {
			/* trace methods not available */
		}
	}

	@XAPIFunction("javaExit")
	public static void javaExit(RuntimeContext context) {
		int argsPassed = context.countArguments();

		// With no argument the status is 0; otherwise the first argument is read as an integer, so
		// javaExit(3) ends the whole JVM process with status 3.
		if (argsPassed > 0) {
			java.lang.System.exit(context.getIntegerArgument(0));
		} else {
			java.lang.System.exit(0);
		}
	}
	
	@XAPIFunction("javaDumpStack")
	public static void javaDumpStack(RuntimeContext context) {
		// Prints the calling Java thread's stack trace to standard error; nothing is returned to
		// the script.
		Thread.dumpStack();
	}
	
	@XAPIFunction("javaTraceSet")
	public static void javaTraceSet(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		if (traceSetMethod != null) {
			try {
				// The static method is invoked with a null receiver and the first argument's
				// string value. Any reflective failure, including an exception thrown inside the
				// trace method and wrapped in InvocationTargetException, becomes a warning
				// followed by an XAPIException carrying the cause.
				traceSetMethod.invoke(null, new Object[] {runtimeContext.getStringArgument(0).getString()});
			} catch (IllegalArgumentException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSettingTrace", null);
				throw new XAPIException(e);
			} catch (IllegalAccessException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSettingTrace", null);
				throw new XAPIException(e);
			} catch (InvocationTargetException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSettingTrace", null);
				throw new XAPIException(e);
			}
		} else {
			// Reached when the class-load lookup failed; the script sees a warning and the call
			// aborts with a generic error code.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionNotIBMJVM", null);
			throw new XAPIException(XAPIExceptionCode.Error);
		}
	}
	
	@XAPIFunction("javaTraceSuspend")
	public static void javaTraceSuspend(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		if (traceSuspendMethod != null) {
			try {
				traceSuspendMethod.invoke(null, (Object[]) null);
			} catch (IllegalArgumentException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSuspendingTrace", null);
				throw new XAPIException(e);
			} catch (IllegalAccessException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSuspendingTrace", null);
				throw new XAPIException(e);
			} catch (InvocationTargetException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionSuspendingTrace", null);
				throw new XAPIException(e);
			}
		} else {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionNotIBMJVM", null);
			throw new XAPIException(XAPIExceptionCode.Error);
		}
	}
	
	@XAPIFunction("javaTraceResume")
	public static void javaTraceResume(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		if (traceResumeMethod != null) {
			try {
				traceResumeMethod.invoke(null, (Object[]) null);
			} catch (IllegalArgumentException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionResumingTrace", null);
				throw new XAPIException(e);
			} catch (IllegalAccessException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionResumingTrace", null);
				throw new XAPIException(e);
			} catch (InvocationTargetException e) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionResumingTrace", null);
				throw new XAPIException(e);
			}
		} else {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Trace.ExceptionNotIBMJVM", null);
			throw new XAPIException(XAPIExceptionCode.Error);
		}
	}
	
	@XAPIFunction("javaGC")
	public static void javaGC(RuntimeContext context) {
		/* force java to run its gc */
		Runtime rt = Runtime.getRuntime();
		
		// Only requests a collection; the JVM decides whether to run one.
		rt.gc();
	}
	
	@XAPIFunction("javaHeapStats")
	public static void javaHeapStats(RuntimeContext context) {
		/* returns an array with free, total and max memory in bytes */
		XAPIArray returnValue = context.createArray();
		Runtime rt = Runtime.getRuntime();
		
		// Each byte count goes in as a Double in the fixed order free, total, max, so a caller
		// reads maxMemory at index 2.
		returnValue.putAtTail(Double.valueOf(rt.freeMemory()));
		returnValue.putAtTail(Double.valueOf(rt.totalMemory()));
		returnValue.putAtTail(Double.valueOf(rt.maxMemory()));
		
		context.setReturnValue(returnValue);
	}
	
	@XAPIFunction("javaGCStats")
	public static void javaGCStats(RuntimeContext context) {
		/* returns a flat array holding, for each valid collector, its name, collection count and collection time in ms */
		XAPIArray returnValue = context.createArray();
		List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
				
		for (GarbageCollectorMXBean gcBean : gcBeans) {
			// Invalid collectors are skipped, so entries always come in triples of name, count and
			// time; two valid collectors give six elements, with the second name at index 3.
			if (gcBean.isValid()) {
				returnValue.putAtTail(gcBean.getName());
				returnValue.putAtTail(Long.valueOf(gcBean.getCollectionCount()));
				returnValue.putAtTail(Long.valueOf(gcBean.getCollectionTime()));
			}
		}
		
		context.setReturnValue(returnValue);
	}
	
	@XAPIFunction("javaThreadName")
	public static void javaThreadName(RuntimeContext context) {
		// The name is that of the Java thread running this call.
		context.setReturnValue(Thread.currentThread().getName());
	}
}
