/*
 * Runs shell commands for PHP's proc_open, proc_close and proc_terminate on top of
 * java.lang.Process. proc_open turns each descriptor spec entry into a Pipe for child stream 0, 1
 * or 2 (stdin, stdout, stderr) and starts the command. For each child stream it then either hands
 * the stream to the script in the by-reference pipes array, or starts a Pipe thread that copies
 * between that stream and a file or resource. The Process is wrapped in a resource of the type
 * that initExtension registers, so initExtension has to run before proc_open. proc_close and
 * proc_terminate unwrap that resource, and copiedOutputs is shared between proc_open and
 * proc_close.
 */
package com.ibm.p8.library.standard;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Library support for the standard PHP Execution Library
 */
@XAPIExtension("execution")
public final class ExecutionLibrary extends ExtensionBaseImpl{
	
	/**
	 * Name under which initExtension registers the process resource type.
	 */
	static final private String PROCESS_RESOURCE = "process resoruce";
	
	/**
	 * A descriptor of this type is returned to the script as a stream resource; it is also Pipe's
	 * default type, so any index missing from descriptorspec is treated as a pipe.
	 */
	private static final int PIPE = 0;
	/**
	 * A descriptor of this type is served by a Pipe thread that copies between the child stream
	 * and a file or an existing resource.
	 */
	private static final int STREAM = 1;
	
	/**
	 * Set once by initExtension; every resource proc_open returns has this type and holds the
	 * Process.
	 */
	private ResourceType processResourceType;
	
	/**
	 * Child stdout and stderr streams that a copy thread reads into a file or stream. proc_close
	 * leaves these to their thread, which reads them to end-of-file.
	 */
	private final Set<InputStream> copiedOutputs = Collections.newSetFromMap(new WeakHashMap<InputStream, Boolean>());
	
	/**
	 * Registers the process resource type after the base setup, storing it for proc_open.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		ResourceService resourceService = runtimeServices.getResourceService();
		processResourceType = resourceService.registerResourceType(PROCESS_RESOURCE);
	}

	/*
	 * mixed proc_open ( string $cmd, array $descriptorspec , array &$pipes [, string $cwd [, array $env [, array $other_options ]]] )
	 */
	@XAPICool
	@XAPIFunction("proc_open")
	@XAPIArguments(
			ArgumentNames={"cmd", "descriptorspec" ,"pipes","cwd","env","other_options"},
			MandatoryArguments=3,
			MaximumArguments=6,
			StrictChecking=XAPIStrictChecking.NONE,
			PassSemantics={XAPIPassSemantics.ByValue,
					XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue,
					XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public void proc_open(RuntimeContext runtimeContext) {
		// Positions in the parsed argument array, matching the order of the format string used
		// below.
		int CMD_ARG = 0;
		int DESCRIPTORSPEC_ARG = 1;
		int PIPES_ARG = 2;
		int CWD_ARG = 3;
		int ENV_ARG = 4;
		int OTHER_OPTIONS_ARG = 5;
		
		StreamService streamService = runtimeContext.getRuntimeServices().getStreamService();
		
		File wd = null;
		XAPIArray env = null;
		
		// Three required arguments, then up to three optional nullable ones after the '|'; when
		// parsing fails, args is null and the function returns false.
		Object[] args = getRuntimeServices().getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "saz|s!a!a!", false);
		if (args == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		String cmd = ((XAPIString)args[CMD_ARG]).getString();
		XAPIArray descriptorspec = (XAPIArray)args[DESCRIPTORSPEC_ARG];
		// pipes is taken from the context, not from args, because it is passed by reference and
		// the setArray call at the end must reach the caller's variable.
		XAPIValue pipes = runtimeContext.getValueArgument(PIPES_ARG);
		// args only holds the arguments actually passed; a null cwd leaves wd null, so the child
		// starts in the inherited working directory.
		if (args.length > 3){
			XAPIString cwd = (XAPIString)args[CWD_ARG];
			if(cwd != null){
				wd = new File(cwd.getString());
			} else{
				wd = null;
			}
		}
		
		// When env stays null, envp stays null and Runtime.exec gives the child the parent's
		// environment.
		if (args.length > 4){
			env = (XAPIArray)args[ENV_ARG];
		}
		
		if (args.length > 5){
			//other_options.
		}
		Runtime runtime = Runtime.getRuntime();
		
		// stream[i] holds the script-side end of a STREAM descriptor and stays null for pipes, so
		// closeStreams can release whatever was opened before a failure.
		ProcessStream[] stream = new ProcessStream[3];
		Pipe[] pipe = new Pipe[3];
		
		pipe[0] = new Pipe();
		pipe[1] = new Pipe();
		pipe[2] = new Pipe();
		
		// Each key must be an integer from 0 to 2; a bad key, item or descriptor type raises a
		// warning, closes the streams opened so far and returns false.
		for (Iterator specIter = descriptorspec.iterator(); specIter.hasNext();){
			Object key = specIter.next();
			
			if (key instanceof Long){
				int ikey = ((Long)key).intValue();
				if (ikey < 0 || ikey >= pipe.length){
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.spec.invalid", new Object[] {});
					closeStreams(stream);
					runtimeContext.setReturnValue(false);
					return ;
				}
				
				// A resource value is used as is: its implementation object becomes the copy
				// source for stdin, or the copy destination for stdout and stderr.
				Object value = descriptorspec.get2(ikey, false, XAPIValueType.Mixed);
				
				if (value instanceof XAPIResource){
					pipe[ikey].setType(STREAM);
					ProcessStream ps = new ProcessStream();
					
					ps.setStream(((XAPIResource)value).getResource().getImplementation());
					
					stream[ikey] = ps;
				} else if (value instanceof XAPIArray){
					// Element 0 of the array form names the kind; for "file", element 1 is the
					// path, opened for reading at index 0 (it feeds stdin) and for writing,
					// truncated, at indexes 1 and 2.
					XAPIString type = (XAPIString)((XAPIArray)value).get2(0, false, XAPIValueType.String);
					if (type.getString().equals("pipe")){
						pipe[ikey].setType(PIPE);
					} else if(type.getString().equals("file")){
						pipe[ikey].setType(STREAM);
						ProcessStream ps = new ProcessStream();
						String name = ((XAPIString)((XAPIArray)value).get2(1, false, XAPIValueType.String)).getString();
						
						try {
							if (ikey == 0){
								BufferedInputStream bi = new BufferedInputStream(new FileInputStream(name));
								ps.setStream(bi);	
							} else {
								BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(name));
								ps.setStream(bo);
							}
							
						} catch (FileNotFoundException e) {
							getRuntimeServices().raiseDocRefError(null, name, null, XAPIErrorType.Warning, null, "Stream.OpenFailure", new Object[] {e.getLocalizedMessage()});
							closeStreams(stream);
							runtimeContext.setReturnValue(false);
							return ;
						}
						stream[ikey] = ps;
						
					} else{
						//invalid descriptor type.
						getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.descriptor.invalid", new Object[] {type.getString()});
						closeStreams(stream);
						runtimeContext.setReturnValue(false);
						return ;
					}
				} else{
					//invalid spec item.
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.item.invalid", new Object[] {});
					closeStreams(stream);
					runtimeContext.setReturnValue(false);
					return ;
				}
			} else {
				//invalid spec.
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.spec.invalid", new Object[] {});
				closeStreams(stream);
				runtimeContext.setReturnValue(false);
				return ;
			}
		}
		// Each env entry becomes "key=value", built from the raw bytes with the platform default
		// charset.
		List<String> envList = new ArrayList<String>();
		String[] envp = null;
		
		if (env != null){
			Iterator iter = env.iterator();
			while(iter.hasNext()){
				XAPIString key = (XAPIString)iter.next();
				XAPIString value = (XAPIString)env.get2(key, false, XAPIValueType.String);
				envList.add(new String(key.getBinaryString()) + '=' + new String(value.getBinaryString()));
			}
			envp = envList.toArray(new String[0]);
		}
		
		String[] arguments;
		// The command goes through the platform shell, "cmd /c" on Windows and "/bin/sh -c"
		// elsewhere, so the shell parses it.
		if (LibraryUtils.isWindows()){
			arguments = new String[]{"cmd", "/c", cmd};
		} else {
			arguments = new String[]{"/bin/sh", "-c", cmd};
		}
		Process process = null;
		try {
			// On failure, the warning carries the exception message and the streams opened for the
			// descriptors are closed.
			process = runtime.exec(arguments, envp, wd);
		} catch (IOException e) {
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.CreateProcess.failed", new Object[] {e.getMessage()} );
			closeStreams(stream);
			runtimeContext.setReturnValue(false);
			return;
		}
		
		XAPIArray pipesArray = runtimeContext.createArray();
		Pipe pstream;
		
		// For a file or resource on stdin, the thread copies into the child's stdin and closes it
		// at end of input, so the child sees end-of-file.
		pstream = pipe[0];
		if(pstream.getType() == PIPE){
			pipesArray.put(0, streamService.createStreamResource(process.getOutputStream()));
		} else if (pstream.getType() == STREAM) {
			ProcessStream ps = new ProcessStream();
			ps.setStream(process.getOutputStream());
			pstream.setSrc(stream[0]);
			pstream.setDest(ps);
			Thread t = new Thread(pstream);
			t.start();
		}

		pstream = pipe[1];
		if(pstream.getType() == PIPE){
			pipesArray.put(1, streamService.createStreamResource(process.getInputStream()));
		} else if (pstream.getType() == STREAM) {
			ProcessStream ps = new ProcessStream();
			ps.setStream(process.getInputStream());
			// Registers this stdout object so that proc_close, which asks the same getter again,
			// leaves the stream to its copy thread; the weak map drops the entry once the stream
			// is no longer reachable.
			copiedOutputs.add(process.getInputStream());
			pstream.setSrc(ps);
			pstream.setDest(stream[1]);
			Thread t = new Thread(pstream);
			t.start();
		}
			
		pstream = pipe[2];
		if(pstream.getType() == PIPE){
			pipesArray.put(2, streamService.createStreamResource(process.getErrorStream()));
		} else if (pstream.getType() == STREAM) {
			ProcessStream ps = new ProcessStream();
			ps.setStream(process.getErrorStream());
			// Same registration for stderr, so proc_close does not close it while the thread is
			// still reading.
			copiedOutputs.add(process.getErrorStream());
			pstream.setSrc(ps);
			pstream.setDest(stream[2]);
			Thread t = new Thread(pstream);
			t.start();
		}
		
		// Only PIPE indexes get entries; for example, a spec of {0: file, 1: pipe} yields keys 1
		// and 2, because the absent index 2 defaults to PIPE.
		pipes.setArray(pipesArray);
		
		// The Process itself is the resource implementation, and proc_close and proc_terminate
		// cast it back.
		Resource rsreturn = processResourceType.createResource(null, true, process, null);
		XAPIValue result = runtimeContext.createValue();
		result.setResource(rsreturn);
		
		runtimeContext.setReturnValue(result);
	}	
	
	/* int proc_close ( resource $process )
	 */
	@XAPICool
	@XAPIFunction("proc_close")
	@XAPIArguments(
			ArgumentNames={"process"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			PassSemantics=XAPIPassSemantics.ByValue)
	public void proc_close(RuntimeContext runtimeContext) {
		int PROCESS_ARG = 0;
		
		Object[] args = getRuntimeServices().getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "r", false);
		if (args == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		XAPIResource resource = (XAPIResource)args[PROCESS_ARG];
		// A resource that has already been disposed, for example by an earlier proc_close, gets a
		// warning and a false return.
		if (resource.getResource().isDisposed()){
		    Object[] inserts = {"proc_close", resource.getResource().getInstanceId()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.InvalidResource", inserts);
			runtimeContext.setReturnValue(false);
			return;
		}
		Process process =(Process)resource.getResource().getImplementation();
		
		// All three streams are closed before waitFor. This gives the child end-of-file on stdin,
		// so a child reading input can finish, and ends a child still writing to an unread pipe.
		// A stdout or stderr that a copy thread reads into a file is left to that thread.
		try {
			process.getOutputStream().close();
		} catch (IOException e) {}
		if (!copiedOutputs.remove(process.getInputStream())) {
			try {
				process.getInputStream().close();
			} catch (IOException e) {}
		}
		if (!copiedOutputs.remove(process.getErrorStream())) {
			try {
				process.getErrorStream().close();
			} catch (IOException e) {}
		}
		
		// rc is the child's exit value, or -1 if the wait is interrupted.
		int rc = 0;
		try {
			rc=process.waitFor();
		} catch (InterruptedException e) {
			rc=-1;
		}
		
		// Disposing the resource makes a second proc_close on it fail the isDisposed check above.
		resource.getResource().dispose();
		XAPIValue result = runtimeContext.createValue();
		result.setInteger(rc);
		
		runtimeContext.setReturnValue(result);
	}

	/* bool proc_terminate ( resource $process [, int $signal ] )
	 */
	@XAPICool
	@XAPIFunction("proc_terminate")
	@XAPIArguments(
			ArgumentNames={"process", "signal"},
			MandatoryArguments=1,
			MaximumArguments=2,
			StrictChecking=XAPIStrictChecking.NONE,
			PassSemantics={XAPIPassSemantics.ByValue,
					XAPIPassSemantics.ByValue})
	public void proc_terminate(RuntimeContext runtimeContext) {
		int PROCESS_ARG = 0;
		
		Object[] args = getRuntimeServices().getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "r|l", false);
		if (args == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		
		// The signal argument only triggers a warning; destroy is called either way and the result
		// is always true.
		XAPIResource resource = runtimeContext.getResourceArgument(PROCESS_ARG);
		if (args.length == 2){
		    Object[] inserts = {"proc_terminate"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Execution.UnsupportedOptionSignal", inserts);
		}
		Process process =(Process)resource.getResource().getImplementation();
		process.destroy();
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(true);
		runtimeContext.setReturnValue(result);
	}

	/**
	 * Releases the script-side ends opened while the spec was parsed; ProcessStream.close leaves
	 * runtime Stream resources open.
	 */
	private void closeStreams(ProcessStream[] streams) {
		for (ProcessStream ps : streams) {
			if (ps != null) {
				try {
					ps.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Does two jobs: it records a descriptor's type, and for STREAM descriptors it runs on its own
	 * thread, copying src into dest until src reaches end-of-file, then flushing and closing dest.
	 */
	private class Pipe implements Runnable{
		private ProcessStream dest;
		private boolean stopped = false;

		private int type;
		private ProcessStream src;
		
		public void setDest(ProcessStream dest){
			this.dest = dest;
		}
		
		public void setSrc(ProcessStream src){
			this.src = src;
		}

		public int getType() {
			return type;
		}

		public void setType(int pipe) {
			this.type=pipe;
		}
		
		public void run() {
			byte[] buffer = new byte[256];
			try {
				while (!stopped){
					// A read shorter than 256 bytes is copied into an array of exactly that
					// length; for example, 100 bytes gives a 100-byte write. A read of zero is
					// skipped and the loop reads again.
					int charsRead = src.read(buffer, 0, 256);
					if (charsRead != -1){
						if(charsRead < buffer.length){	
							byte[] outBuffer = new byte[charsRead];
							if( charsRead != 0 ){
								System.arraycopy(buffer, 0,outBuffer,0,charsRead);
								dest.print(outBuffer);
							}
						} else {
							dest.print(buffer);
						}
					} else {
						stopped = true;		//No more bytes to read.
						
					}
				}
			} catch (Exception e) {
				//Errors are only printed.
				e.printStackTrace();
			} finally {
				// Flush and close run even after an error, so the destination file is flushed and
				// closed, and the child's stdin is closed as well.
				try {
					dest.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					dest.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Wraps an InputStream, an OutputStream or a runtime Stream and dispatches each call by
	 * runtime type; for any other object, read reports end of data and print and flush do nothing.
	 */
	private class ProcessStream {
		private Object stream;
		
		public void setStream(Object stream) {
			this.stream = stream;
		}

		public void close() throws IOException {
			if (stream instanceof InputStream) {
				((InputStream)stream).close();
			}
			else if (stream instanceof OutputStream){
				((OutputStream)stream).close();
			}
			else if (stream instanceof Stream){
				//A runtime Stream is left open.
			}
			
		}

		public int read(byte[] buffer, int off, int len) throws IOException {
			if (stream instanceof InputStream) {
				return ((InputStream)stream).read(buffer,off,len);
			}
			else if (stream instanceof Stream){
				return ((Stream)stream).read(buffer,off,len);
			}
			// Neither readable type matched, so -1 makes Pipe.run stop on its first read.
			return -1;
		}

		/**
		 * Writes the whole array; Pipe.run sizes it to the bytes actually read.
		 */
		public void print(byte[] outBuffer) throws IOException {
			if(stream instanceof OutputStream){
				((OutputStream)stream).write(outBuffer);
			} else if (stream instanceof Stream){
				((Stream)stream).write(outBuffer, 0,outBuffer.length);
			}
		}

		public void flush() throws IOException {
			if(stream instanceof OutputStream){
				((OutputStream)stream).flush();
			} else if (stream instanceof Stream){
				((Stream)stream).flush();
			}
		}
	}
}
