/*
 * Serves file-related callbacks from the native library by bridging raw values to the runtime's
 * services. Stat data arrives as separate primitives and is packed into a StatInformation. Path
 * methods decode incoming byte arrays to strings through the environment service, delegate to the
 * environment service or the file loading strategy, and encode any string result back to bytes. A
 * null byte array becomes a null string, and a null string result becomes a null array.
 * initHandler must run before every method except createStatInformation, since they read the
 * stored RuntimeServices.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.IOException;

public class XAPICFileHandler implements XAPICCallbackHandler {

	/**
	 * Assigned only in initHandler; until then the path methods throw NullPointerException when
	 * they dereference it.
	 */
	private RuntimeServices runtimeServices;
	
	@Override
	public void initHandler(RuntimeServices rs, XAPICLibrary nativeLibrary) {
		this.runtimeServices = rs;
	}
	
	/**
	 * Each argument is copied one-to-one into the matching setter with no conversion or
	 * validation, and the result is returned as a plain Object.
	 */
	public Object createStatInformation(long access_mode_flags, long file_node, long device,
			long number_links, long file_owner_user, long file_owner_group,
			long file_size, long special_device, long blocks_allocated, long block_size,
			long last_accessed_time, long last_modified_time, long last_changed_time, 
			boolean isFile, boolean isDirectory, boolean isLink, boolean isChr,
			boolean isBlk, boolean isSock, boolean isFifo, long filetype) {

		StatInformation s = new StatInformation();
		s.setSize(file_size);
		s.setLastModifiedTime(last_modified_time);
		s.setLastChangedTime(last_changed_time);
		s.setLastAccessTime(last_accessed_time);
		s.setAccessMode(access_mode_flags);
		s.setNode(file_node);
		s.setOwnerUser(file_owner_user);
		s.setOwnerGroup(file_owner_group);
		s.setDevice(device);
		s.setNumberLinks(number_links);
		s.setSpecialDevice(special_device);
		s.setBlocksSize(block_size);
		s.setBlocksAllocated(blocks_allocated);
		s.setIsFile(isFile);
		s.setIsDirectory(isDirectory);
		s.setIsLink(isLink);
		s.setIsChrDev(isChr);
		s.setIsBlkDev(isBlk);
		s.setIsSocket(isSock);
		s.setIsFifo(isFifo);
		s.setFiletype(filetype);

		return s;
	}

	public boolean checkAgainstBaseDirectoryPaths(byte[] path_b, boolean operation_is_open) {
		String path = (path_b != null)? runtimeServices.getEnvironmentService().decodeBytes(path_b) : null;
		// The single decoded path is passed as both path arguments of the environment check.
		return runtimeServices.getEnvironmentService().checkAgainstBaseDirectoryPaths(path, path, operation_is_open);
	}
	
	public byte[] createTemporaryFile(byte[] path_b, byte[] prefix_b) {
		String path = (path_b != null)? runtimeServices.getEnvironmentService().decodeBytes(path_b) : null;
		String prefix = (prefix_b != null)? runtimeServices.getEnvironmentService().decodeBytes(prefix_b) : null;
		// A null result from createTempFile is passed back to the caller as a null byte array
		// rather than raised as an error.
		String tempFile = runtimeServices.getEnvironmentService().createTempFile(path, prefix);
		return (tempFile != null)? runtimeServices.getEnvironmentService().encodeString(tempFile) : null;
	}
	
	public byte[] getCurrentWorkingDirectory() {
		FileLoadingStrategy strategy = runtimeServices.getRuntimeManager().getFileLoadingStrategy();
		String cwd = strategy.getCurrentWorkingDirectory();
		return (cwd != null)? runtimeServices.getEnvironmentService().encodeString(cwd) : null;
	}
	
	public byte[] getAbsolutePath(byte[] path_b, boolean lookup_in_include_path, boolean resolve_links) {
		FileLoadingStrategy strategy = runtimeServices.getRuntimeManager().getFileLoadingStrategy();
		String path = (path_b != null)? runtimeServices.getEnvironmentService().decodeBytes(path_b) : null;
		// Relative paths are resolved starting from the loading strategy's current working
		// directory, which is read at call time.
		String cwd = strategy.getCurrentWorkingDirectory();		
		try {
			String absolutePath = strategy.findStartingFrom(path, cwd, lookup_in_include_path, resolve_links);
			return (absolutePath != null)? runtimeServices.getEnvironmentService().encodeString(absolutePath) : null;
		} catch (IOException e) {
			// an unresolvable path yields null
		}
		return null;
	}
}
