/*
 * Adapts a PHP user-defined stream wrapper class to the runtime's file stream and directory
 * interfaces by finding methods on a wrapper object by name and invoking them through the
 * ObjectClassService. create, openDirectory, unlink, rename, createDirectory, removeDirectory and
 * statUrl each build a fresh object of the wrapper class, run its constructor if it has one, and
 * then call one named method. create and openDirectory keep that object in a new instance, whose
 * read, write, tell, seek, next, reset and close forward to it. A missing method raises a warning
 * and yields 0, null or false. Results of url_stat are kept in class-wide static state that
 * getStat checks first.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.DirectoryWrapper;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * User Stream Wrapper Implementation
 */
public class UserspaceStreamImpl extends FileStreamBaseImpl implements DirectoryWrapper {

	/**
	 * Names of the methods looked up on the wrapper object; findMethodByName compares them with
	 * String.equals, so a match must be exact in case and spelling.
	 */
	private final static String STREAM_READ = "stream_read";
	private final static String STREAM_OPEN = "stream_open";
	private final static String STREAM_EOF = "stream_eof";
	private final static String STREAM_WRITE = "stream_write";
	private final static String STREAM_TELL = "stream_tell";
	private final static String STREAM_SEEK = "stream_seek";
	private final static String STREAM_DIR_OPEN = "dir_opendir";
	private final static String STREAM_DIR_READ = "dir_readdir";
	private final static String STREAM_DIR_CLOSE = "dir_closedir";
	private final static String STREAM_DIR_REWIND = "dir_rewinddir";
	private final static String STREAM_UNLINK = "unlink";
	private final static String STREAM_RENAME = "rename";
	private final static String STREAM_MKDIR = "mkdir";
	private final static String STREAM_RMDIR = "rmdir";
	private final static String STREAM_STAT = "url_stat";
	
	/**
	 * Option flags passed to user code, each with the value of its PHP constant.
	 */
	private enum Options {
		/**
		 * Two entries share the value 1 because they go to different calls: one is part of the
		 * mkdir options and the other part of the url_stat flags.
		 */
		STREAM_REPORT_ERRORS(8), STREAM_MKDIR_RECURSIVE(1), STREAM_URL_STAT_LINK(1), STREAM_URL_STAT_QUIET(2);
		final int flag;
		Options(int flag) { this.flag = flag; }
	};
	
	/**
	 * Wrapper object that receives every forwarded call; dispose releases the resources held in
	 * its fields.
	 */
	private XAPIObject instance;	
	private RuntimeServices runtimeServices;
	/**
	 * Set by checkEOF from stream_eof or from the buffer position, and cleared by a seek that
	 * returns true.
	 */
	private boolean endOfStream;
	// Set for a stream opened by openDirectory, whose dispose calls dir_closedir.
	private boolean directory = false;
	
	/**
	 * Shared by every thread, so read and written only while holding the class's lock; once set
	 * by statUrl it is never cleared here, so getStat returns this result for all later calls on
	 * the same URL through the same wrapper class.
	 */
	private static boolean statFlag = false;
	/**
	 * Key of the cached stat entry: the URL is compared with equals, the class by reference
	 * identity.
	 */
	private static String statCachedUrl = null;
	private static XAPIClass statCachedClass = null;
	private static StatInformation statInformation = null;
	
	/**
	 * Create new userspace stream based on object's class trying to initialise a file
	 * @param xapiClass {@link XAPIClass} of stream wrapper object
	 * @param url {@link String} containing file name
	 * @param mode {@link String} mode for file access (read, write etc)
	 * @param configurationOptions opening configuration options
	 * @param runtimeServices {@link RuntimeServices} instance
	 * @return new {@link UserspaceStreamImpl} instance, or null if opening failed
	 */
	public static FileStream create(XAPIClass xapiClass, String url, String mode, ConfigurationOptions configurationOptions, RuntimeServices runtimeServices) {
		// Opening fails with a warning and a null result when stream_open is missing or returns
		// boolean false.
		ObjectClassService ocs = runtimeServices.getObjectClassService();		
		VariableService vs = runtimeServices.getVariableService();
		// The constructor is invoked with no arguments before any wrapper method is called, so the
		// user object's state is set up first.
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			// The assertion only runs with assertions enabled; otherwise only the first
			// constructor is used.
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
		
		// Fourth argument to stream_open; it starts as null and is write-enabled so user code can
		// assign the resolved path to it by reference.
		XAPIValue resolvedPath = vs.createValue();
		// The spec is very unclear as to what openedPath is passed as.
		resolvedPath.convertToNull();
		resolvedPath.makeWriteEnabled();
		// Arguments are url, mode, option flags and the resolved-path value, in that order.
		Object args[] = {url, mode, StreamLibrary.getFlagsFromConfiguration(configurationOptions), resolvedPath};
				
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_OPEN);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_OPEN};
			runtimeServices.raiseDocRefError(null, url, null,XAPIErrorType.Warning, null, "Stream.UserOpenFailed", inserts);					
			return null;
		}
				
		// This call passes no pass semantics, unlike the other forwarded calls, which give ByValue
		// for each argument.
		Object returnValue = ocs.invokeMethod(returnMethod, instance, args);
		
		// Only boolean false counts as failure; null, 0 or any other return value is taken as
		// success.
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			Object inserts[] = {xapiClass.getName(), STREAM_OPEN};
			runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null, "Stream.UserOpenFailed", inserts);
			return null;
		}
	
		UserspaceStreamImpl newStream = new UserspaceStreamImpl(instance, runtimeServices);
		// if using a relative path, we need to determine the full path here
		if (configurationOptions.getUsePath() && resolvedPath.getValueType() == XAPIValueType.String) {
			String actualUrl = resolvedPath.getString().getString();
			newStream.setActualFileName(actualUrl);
		}
		else {
			newStream.setActualFileName(url);
		} 
		
	
		return newStream;
	}
	
	/**
	 * Private, so instances come only from create and openDirectory, each of which has already run
	 * the wrapper's open method.
	 */
	private UserspaceStreamImpl(XAPIObject inInstance, RuntimeServices inRuntimeServices) {
		instance = inInstance;
		runtimeServices = inRuntimeServices;
	}
	
	XAPIObject getInstance() {
		return instance;
	}
	
	/**
	 * Starting capacity of the buffer that keeps stream_read results for later reads; a longer
	 * result replaces it with a buffer of that result's length.
	 */
	private static final int USERSPACE_STREAM_BUFFER_BYTES = 8192;    
	/**
	 * Holds stream_read results so that bytes can be handed out again from memory.
	 */
	private byte[] userbuffer = new byte[USERSPACE_STREAM_BUFFER_BYTES];
	/**
	 * Index in userbuffer of the next byte to hand to the caller.
	 */
	private int readPosition = 0;
	private int writePosition = 0;
	/**
	 * Count of valid bytes in userbuffer; set only when a result is stored while eofChecked is
	 * set.
	 */
	private int actualLength = 0;
	/**
	 * Set once stream_eof is found missing; from then on end of stream comes from comparing
	 * readPosition with actualLength rather than asking user code.
	 */
	private boolean eofChecked = false;
		
	/**
	 * Returns the count of bytes put into buffer at offset, never more than length, and 0 when
	 * stream_read is missing or returns a non-string.
	 */
	public int read(byte[] buffer, int offset, int length) {
					
		ObjectClassService ocs = runtimeServices.getObjectClassService();

		XAPIMethod readMethod = findMethodByName(instance, STREAM_READ);
		
		// Without stream_read nothing can be read, but a missing stream_eof is still reported so
		// eofChecked is set the same way as on the normal path.
		if (readMethod == null){
			Object[] inserts = {instance.getXAPIClass().getName(), STREAM_READ};
			runtimeServices.raiseDocRefError(null, null, null,
					XAPIErrorType.Warning, null,
					"Stream.MissingUserFunction", inserts);
			
			// still need to check for eof method though!
			XAPIMethod eofMethod = findMethodByName(instance, STREAM_EOF);
			if(eofMethod == null) {
				Object[] insertsEOF = {instance.getXAPIClass().getName(), STREAM_EOF};
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null,
						"Stream.AssumingEOF", insertsEOF);
				eofChecked = true;
			}
			return 0;
		}
		
		// stream_read receives the requested length as its only argument.
		if (!eofChecked && readMethod != null){
			Object returnValue = ocs.invokeMethod(readMethod, instance,  new Object[]{length});

			// A non-string result leaves the buffer, positions and end-of-stream flag unchanged.
			if (!(returnValue instanceof XAPIString)) { // perhaps try to convert?
				return 0;		
			}
			
			
				// The stream_eof check runs before the result is stored, so the warning is raised
				// once and the copy below already uses the eofChecked branch.
				if (!eofChecked){
				XAPIMethod eofMethod = findMethodByName(instance, STREAM_EOF);
				if(eofMethod == null) {
					Object[] insertsEOF = {instance.getXAPIClass().getName(), STREAM_EOF};
					runtimeServices.raiseDocRefError(null, null, null,
							XAPIErrorType.Warning, null,
							"Stream.AssumingEOF", insertsEOF);
					eofChecked = true;

					if (readMethod == null){
						return 0;
					}
				}
			}
				
			XAPIString returnedString = (XAPIString)returnValue;
			byte[] returnedBuffer = returnedString.getBinaryString();
			// we need a deep copy to allow for rewind operations
			int bytesToCopy = returnedBuffer.length;
			if (bytesToCopy > length){
				bytesToCopy = length;
			}
			// Grows userbuffer to the result's full length even when only part of it is handed
			// out, so the eofChecked copy below always fits.
			if (returnedBuffer.length > userbuffer.length){
				userbuffer = new byte[returnedBuffer.length];
			}
			
			// With stream_eof missing, the whole result is kept with actualLength set, so bytes
			// beyond length stay available to later reads from the buffer.
			if (eofChecked){
				System.arraycopy(returnedBuffer, 0, userbuffer, 0, returnedBuffer.length);
				actualLength = returnedBuffer.length;
			}
			else {
				// With stream_eof present, each result is copied at offset 0 and handed out from
				// there, so readPosition counts only the bytes of the latest result.
				readPosition = 0;
				System.arraycopy(returnedBuffer, 0, userbuffer, readPosition, bytesToCopy);
			}
			assert (returnedBuffer.length >= bytesToCopy && buffer.length >= offset + bytesToCopy);
			// Hands out bytes starting at readPosition, which the else branch has just reset to 0.
			System.arraycopy(userbuffer, readPosition, buffer, offset, bytesToCopy);
			readPosition += bytesToCopy;
			
			// Update eof status now
			checkEOF();
			
			return bytesToCopy;
		}
		else { // eof determined already - source from buffer
			// Serves from userbuffer without calling stream_read; for example with actualLength
			// 100, readPosition 80 and length 50, 20 bytes are copied, and once readPosition
			// reaches actualLength every call returns 0.
			int bytesToCopy = length;
			if ((readPosition + length) > actualLength){
				bytesToCopy = actualLength - readPosition;
			}
			System.arraycopy(userbuffer, readPosition, buffer, offset, bytesToCopy);
			readPosition += bytesToCopy;
			
			checkEOF();
			return bytesToCopy;
		}
		
	}
	
	/**
	 * Without stream_eof, end of stream means every buffered byte has been handed out; with it,
	 * the returned value is converted to a boolean in the PHP style.
	 */
	private void checkEOF(){
		// Invoke eof method, check result and set endOfStream
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIMethod eofMethod = findMethodByName(instance, STREAM_EOF);
		if(eofMethod == null) {
			endOfStream = false;
			if (readPosition == actualLength){
				endOfStream = true;
			}
		}
		else {		
			// false, 0, 0.0, "", "0", an empty array and null all mean not at end; any other value
			// means end.
			Object returnedEOF = ocs.invokeMethod(eofMethod, instance);
			if (returnedEOF instanceof Boolean){
				endOfStream = (Boolean)returnedEOF;
			}
			else if (returnedEOF instanceof Long){
				endOfStream = !returnedEOF.equals((long)0);
			}
			else if (returnedEOF instanceof Double){
				endOfStream = !returnedEOF.equals((double)0);
			}
			else if (returnedEOF instanceof String){
				// Both checks are needed since "0" is also treated as false in this conversion.
				endOfStream = !returnedEOF.equals("") && !returnedEOF.equals("0");
			}
			else if (returnedEOF instanceof XAPIArray){
				endOfStream = ((XAPIArray)returnedEOF).count(false) != 0;
			}
			else {
				endOfStream = (returnedEOF != null);
			}
		}		
	}
	
	/**
	 * Once true, the flag stays set and stream_eof is not asked again until a successful seek.
	 */
	public boolean getEndOfStream(){
		// Only a false flag asks again, so a true result stays until seek clears it.
		if (!endOfStream){
			checkEOF();
		}		
		return endOfStream;
	}
	
	/**
	 * Scans the object's methods linearly on every call and returns the first whose name matches
	 * exactly, or null if none does.
	 */
	private static XAPIMethod findMethodByName(XAPIObject instance,String methodName){
		for (XAPIMethod method : instance.getMethods()){
			if (method.getName().equals(methodName)){
				return method;
			}
		}
		return null;
	}
	
	/**
	 * Returns the count reported by stream_write, or 0 when the method is missing or its result is
	 * not an Integer.
	 */
	public int write(byte[] buffer, int offset, int length){
		
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// Only the length bytes from offset are handed to stream_write
		byte[] data = new byte[length];
		// Copies only the requested slice so user code gets exactly length bytes, whatever buffer
		// holds beyond it.
		System.arraycopy(buffer, offset, data, 0, length);
		Object[] args = {data};
		XAPIPassSemantics[] ps = {XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_WRITE);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_WRITE};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return 0;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		// Only an Integer result counts; a Long or any other type makes the write report 0 bytes.
		if (!(returnValue instanceof Integer)) {
			return 0;
		}
		
		// Adds the requested length, not the count stream_write reported.
		writePosition += length; // might need to track this internally as well in case
		// tell is not available
		return ((Integer)returnValue).intValue();
	}
	
	/**
	 * Returns 0 when stream_tell is missing or returns a non-Integer, which the caller cannot tell
	 * apart from position 0.
	 */
	public long tell(){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_TELL);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_TELL};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return 0;
		}
				
		Object returnedValue = ocs.invokeMethod(returnMethod, instance);
		
		if (!(returnedValue instanceof Integer)) {
			return 0;
		}
		return ((Integer)returnedValue).longValue();
	}
	
	public void seek(long offset, SeekPosition position){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_SEEK);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_SEEK};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return;
		}
		
		// The whence argument is the SeekPosition declaration index, so reordering that enum
		// changes the value stream_seek receives.
		Object[] args = {offset, position.ordinal()};
		XAPIPassSemantics[] ps = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		
		// Failures are not reported to the caller; only a boolean true result has any effect here.
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		// No failure reaches the caller; a successful seek clears the end of stream.
		if (!(returnValue instanceof Boolean)) {
			// error
			return;
		}
		
		// A successful seek clears endOfStream so the next getEndOfStream asks again; userbuffer
		// and readPosition are left as they were.
		if ((Boolean)returnValue) {
			endOfStream = false;
		}
		return;		
	}
	
	
	/**
	 * Opens a directory through dir_opendir; boolean false gives null with no warning, while a
	 * missing method gives a warning and null.
	 */
	public static FileStream openDirectory(XAPIClass xapiClass, String url, ConfigurationOptions configurationOptions, RuntimeServices runtimeServices) {
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
			
		// dir_opendir receives the url and the option flags.
		Object args[] = {url, StreamLibrary.getFlagsFromConfiguration(configurationOptions)};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_DIR_OPEN);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_DIR_OPEN};
			runtimeServices.raiseDocRefError(null, url, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return null;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			return null;
		}
	
		UserspaceStreamImpl newStream = new UserspaceStreamImpl(instance, runtimeServices);
		newStream.setActualFileName(url);
		// Marks the stream so that dispose calls dir_closedir through close.
		newStream.directory = true;
		
		return newStream;
	}
	
	/**
	 * Returns the next entry name, or null when dir_readdir is missing or returns anything other
	 * than a string, which includes false at the end.
	 */
	public String next(){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_DIR_READ);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_DIR_READ};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return null;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance);
		
		if (!(returnValue instanceof XAPIString)) {
			return null;
		}
		return ((XAPIString)returnValue).getString();
	}
	
	/**
	 * The dir_rewinddir result has no effect; both paths return without a value.
	 */
	public void reset(){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_DIR_REWIND);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_DIR_REWIND};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			return;
		}
		return;
	}
	
	/**
	 * Returns false only when dir_closedir is missing or returns boolean false; any other result
	 * gives true.
	 */
	public boolean close(){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_DIR_CLOSE);
		if (returnMethod == null) {
			Object inserts[] = {instance.getXAPIClass().getName(), STREAM_DIR_CLOSE};
			runtimeServices.raiseDocRefError(null, null, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return false;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			return false;
		}
		return true;
	}
	
	/**
	 * Runs unlink on a new wrapper object; the configuration options and context are not passed to
	 * user code.
	 */
	public static boolean unlink(XAPIClass xapiClass, ConfigurationOptions configurationOptions, StreamContext context, String url, RuntimeServices runtimeServices){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
			
		Object args[] = {url};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_UNLINK);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_UNLINK};
			runtimeServices.raiseDocRefError(null, url, null,XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return false;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			return false;
		}
		return true;
	}
	
	/**
	 * Runs rename on a new wrapper object with both paths passed by value.
	 */
	public static boolean rename(XAPIClass xapiClass, ConfigurationOptions configurationOptions, StreamContext context,
			String from, String to, RuntimeServices runtimeServices){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		
		// create instance
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
			
		Object args[] = {from, to};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_RENAME);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_RENAME};
			runtimeServices.raiseDocRefError(null, from, null, XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return false;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		// Boolean false raises a second warning naming both paths before returning false.
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			Object inserts[] = {xapiClass.getName(), STREAM_RENAME};
			runtimeServices.raiseDocRefError(null, from, to, XAPIErrorType.Warning, null, "Stream.RenameDifferentTypes", inserts);					
			return false;
		}
		return true;
	}
	
	/**
	 * Runs mkdir on a new wrapper object with the url, the mode and an option bitmask.
	 */
	public static boolean createDirectory(XAPIClass xapiClass, ConfigurationOptions configurationOptions, StreamContext context,
			String url, boolean recursive, int mode, RuntimeServices runtimeServices){
		
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
		
		// Builds the bitmask; for example reporting errors with recursive set gives 8 | 1 = 9.
		int option = 0;
		if (configurationOptions.getReportErrors()){
			option = Options.STREAM_REPORT_ERRORS.flag;
		}
		if (recursive){
			option |= Options.STREAM_MKDIR_RECURSIVE.flag;
		}
				
		Object args[] = {url, mode, option};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_MKDIR);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_MKDIR};
			runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return false;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			return false;
		}
		return true;
	}
	
	/**
	 * Runs rmdir on a new wrapper object with the url and an option value.
	 */
	public static boolean removeDirectory(XAPIClass xapiClass, ConfigurationOptions configurationOptions, 
			StreamContext context, String url, RuntimeServices runtimeServices){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// create instance
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
			
		// The option is 8 when errors are to be reported and 0 otherwise.
		int option = configurationOptions.getReportErrors() ? Options.STREAM_REPORT_ERRORS.flag : 0;
		Object args[] = {url, option};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_RMDIR);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_RMDIR};
			runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return false;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		if (returnValue instanceof Boolean && !(Boolean)returnValue) {
			// error?
			return false;
		}
		return true;
	}
		
	/**
	 * Checks the shared cache before calling statUrl, so a matching URL and class skip the user
	 * call entirely.
	 */
	public static StatInformation getStat(XAPIClass xapiClass, ConfigurationOptions configurationOptions, StreamContext context,
			String url, boolean linkStatus, RuntimeServices runtimeServices){
		// After a successful statUrl, this returns the cached result for the same URL and class
		// without calling url_stat.
		synchronized (UserspaceStreamImpl.class) {
			// The three checks are made under the same lock that statUrl takes for writing, so
			// they see a consistent entry.
			if (statFlag && url.equals(statCachedUrl) && xapiClass == statCachedClass)
				return statInformation;
		}
		return statUrl(xapiClass, configurationOptions, context, url, linkStatus, runtimeServices);
	}
	
	/**
	 * Calls url_stat on a new wrapper object and turns the array it returns into StatInformation,
	 * storing the result in the shared cache.
	 */
	public static StatInformation statUrl(XAPIClass xapiClass, ConfigurationOptions configurationOptions, StreamContext context,
			String url, boolean linkStatus, RuntimeServices runtimeServices){
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// create instance
		XAPIObject instance = ocs.createObject(xapiClass);
		// check for ctors
		XAPIMethod ctors[] = xapiClass.getConstructors();
		if (ctors.length > 0) {
			assert ctors.length == 1: "PHP objects must have at most 1 constructor.";
			ocs.invokeVoidMethod(ctors[0], instance);
		}
			
		// Quiet when errors are not to be reported, as for is_file and is_dir
		int flags = (linkStatus ? Options.STREAM_URL_STAT_LINK.flag : 0)
				| (configurationOptions.getReportErrors() ? 0 : Options.STREAM_URL_STAT_QUIET.flag);
		Object args[] = {url, flags};
		XAPIPassSemantics ps[] = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue};
		// get method dynamically
		XAPIMethod returnMethod = findMethodByName(instance, STREAM_STAT);
		if (returnMethod == null) {
			Object inserts[] = {xapiClass.getName(), STREAM_STAT};
			runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null, "Stream.MissingUserFunction", inserts);					
			return null;
		}
				
		Object returnValue = ocs.invokeMethod(returnMethod, instance, ps, args);
		
		// Any non-array result, including false, gives null with no warning and leaves the cache
		// untouched.
		if (!(returnValue instanceof XAPIArray)) {
			// error?
			return null;
		}
		
		XAPIArray stat = (XAPIArray)returnValue;
		// The cache keeps one StatInformation and the caller gets a second one built from the same
		// array, so a caller changing its copy does not alter the cached one.
		StatInformation cachedStat = createStatInformationFromReturn(stat);
		// All four fields are written under the lock together, so getStat never pairs one URL or
		// class with another call's result.
		synchronized (UserspaceStreamImpl.class) {
			statFlag = true;
			statCachedUrl = url;
			statCachedClass = xapiClass;
			statInformation = cachedStat;
		}
		return createStatInformationFromReturn(stat);
	}
	
	/**
	 * Reads only the named stat keys; numeric-index entries are ignored, and a missing key leaves
	 * that StatInformation field at its default.
	 */
	public static StatInformation createStatInformationFromReturn(XAPIArray stat){
		StatInformation statInformation = new StatInformation();
		XAPIValue value = null;
		
		// Copy each stat entry that is present; missing keys are skipped
		if (stat.containsKey("dev")) {
			// Each value is converted with convertToInteger2 whatever its PHP type.
			value = (XAPIValue)stat.get2("dev", false, XAPIValueType.Value);
			statInformation.setDevice(value.convertToInteger2());
		}
		if (stat.containsKey("ino")) {
			value = (XAPIValue)stat.get2("ino", false, XAPIValueType.Value);
			statInformation.setNode(value.convertToInteger2());	
		}
		if (stat.containsKey("mode")) {
			value = (XAPIValue)stat.get2("mode", false, XAPIValueType.Value);
			statInformation.setAccessMode(value.convertToInteger2());	
		}
		if (stat.containsKey("nlink")) {
			value = (XAPIValue)stat.get2("nlink", false, XAPIValueType.Value);
			statInformation.setNumberLinks(value.convertToInteger2());	
		}
		if (stat.containsKey("uid")) {
			value = (XAPIValue)stat.get2("uid", false, XAPIValueType.Value);
			statInformation.setOwnerUser(value.convertToInteger2());	
		}
		if (stat.containsKey("gid")) {
			value = (XAPIValue)stat.get2("gid", false, XAPIValueType.Value);
			statInformation.setOwnerGroup(value.convertToInteger2());	
		}
		if (stat.containsKey("rdev")) {
			value = (XAPIValue)stat.get2("rdev", false, XAPIValueType.Value);
			statInformation.setSpecialDevice(value.convertToInteger2());	
		}
		if (stat.containsKey("size")) {
			value = (XAPIValue)stat.get2("size", false, XAPIValueType.Value);
			statInformation.setSize(value.convertToInteger2());	
		}
		if (stat.containsKey("atime")) {
			value = (XAPIValue)stat.get2("atime", false, XAPIValueType.Value);
			statInformation.setLastAccessTime(value.convertToInteger2());	
		}
		if (stat.containsKey("mtime")) {
			value = (XAPIValue)stat.get2("mtime", false, XAPIValueType.Value);
			statInformation.setLastModifiedTime(value.convertToInteger2());	
		}
		if (stat.containsKey("ctime")) {
			value = (XAPIValue)stat.get2("ctime", false, XAPIValueType.Value);
			statInformation.setLastChangedTime(value.convertToInteger2());	
		}
		if (stat.containsKey("blksize")) {
			value = (XAPIValue)stat.get2("blksize", false, XAPIValueType.Value);
			statInformation.setBlocksSize(value.convertToInteger2());	
		}
		if (stat.containsKey("blocks")) {
			value = (XAPIValue)stat.get2("blocks", false, XAPIValueType.Value);
			statInformation.setBlocksAllocated(value.convertToInteger2());	
		}
		
		return statInformation;
	}
	
	/**
	 * Calls dir_closedir first for a directory stream, then the base class dispose, then releases
	 * resources held in the user object's fields.
	 */
	@Override
	public void dispose() {
		// A directory is closed through dir_closedir before the resources held in the object's
		// fields are disposed
		if (directory) {
			close();
		}
		super.dispose();

		ObjectClassService ocs = runtimeServices.getObjectClassService();
		// Runs after super.dispose so the user object's resources are released last.
		disposeXAPIObjectFields(ocs, instance);
	}
	
	/**
	 * Walks every field of the object and disposes each non-null resource value not yet disposed;
	 * values of other types are left alone.
	 */
	protected void disposeXAPIObjectFields(ObjectClassService ocs, XAPIObject instance) {
		for (XAPIField field : instance.getFields()) {
			XAPIValue value = ocs.getFieldValue(field, instance);
			if (XAPIValueType.Resource.equals(value.getValueType())) {
				XAPIResource xapiRes = value.getResource();
				if (xapiRes != null) {
					Resource res = xapiRes.getResource();
					if (!res.isDisposed()) {
						res.dispose();
					}
				}
			}
		}
	}


}
