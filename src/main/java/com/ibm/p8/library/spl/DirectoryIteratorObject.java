package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;

public class DirectoryIteratorObject extends SplFileInfoObject {
	
	public DirectoryIteratorObject(RuntimeServices runtimeServices) {
		super(runtimeServices);
		this.setRuntimeServices(runtimeServices);
	}

	/**
	 * Returns whether the current entry is '.' or '..'
	 * @return
	 */
	public boolean isDot() {
		// getFileName includes the directory prefix. That prefix is stripped by length, so it must
		// start with getDirectoryPath. For example, "/tmp/" + ".." leaves "..".
		String fileName = this.getFileName();
		String dirPath = this.getDirectoryPath();
		fileName = fileName.substring(dirPath.length());
		return fileName.equals(".") || fileName.equals("..");
	}

	/**
	 * Returns whether directory iterator is still going
	 * @return
	 */
	public boolean valid() {
		// A file name of a single NUL character is the sentinel marking the end of the listing.
		return !this.getFileName().equals( "\0" );
	}

	/**
	 * Keeps the key of the directory item being iterated
	 */
	private int key;
	
	/**
	 * Function to set current key during directory iterations
	 * @param key
	 */
	public void setKey( int key ) {
		this.key = key;
	}
	
	/**
	 * Function to get current key during directory iterations
	 * @return
	 */
	public int getKey() {
		return this.key;
	}

	
	/**
	 * Keeps the resource of the directory being iterated
	 */
	private Object directoryResource;
	
	public void setDirectoryResource( Object directoryResource ) {
		this.directoryResource = directoryResource;
	}

	public Object getDirectoryResource() {
		return this.directoryResource;
	}
	
	
	private String directoryPath;
	
	public void setDirectoryPath( String directoryPath ) {
		this.directoryPath = directoryPath;
	}

	public String getDirectoryPath() {
		return this.directoryPath;
	}

}
