package com.ibm.phpj.xapi;

import com.ibm.phpj.streams.FileStreamType;

/**
 * The result of resolving a file name or URL: the file stream type that handles it and the path to
 * hand to that type.
 */
public class ResolveResults {

	private final FileStreamType fileStreamType;

	private final String pathToUse;

	public ResolveResults(FileStreamType fileStreamType, String pathToUse) {
		this.fileStreamType = fileStreamType;
		this.pathToUse = pathToUse;
	}

	public FileStreamType getFileStreamType() {
		return fileStreamType;
	}

	public String getPathToUse() {
		return pathToUse;
	}
}
