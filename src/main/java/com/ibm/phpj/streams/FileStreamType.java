/*
 * Declares what a file-backed stream type answers for URLs: opening a file or a directory as a
 * Resource, reading its status, checking access, and unlinking, making or removing directories,
 * renaming and copying. Each method takes the call's configuration options and stream context
 * first, then the URL or URLs it acts on.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;

/**
 * A stream type that opens URLs as file streams, and may serve the URL operations its
 * FileStreamTypeFeatures declare.
 */
public interface FileStreamType extends StreamType {

	/**
	 * Flags which of the URL operations below this type serves; open has no flag of its own.
	 */
	public FileStreamTypeFeatures getFileStreamTypeFeatures();

	public Resource open(ConfigurationOptions configurationOptions, StreamContext context, String url, String mode);

	public Resource openDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, String mode);

	public StatInformation statUrl(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean linkStatus);

	public boolean checkAccess(ConfigurationOptions configurationOptions, StreamContext context, String url, CheckAccessType accessType);

	public boolean unlink(ConfigurationOptions configurationOptions, StreamContext context, String url);

	public boolean createDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean recursive, int mode);

	public boolean removeDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url);

	public boolean rename(ConfigurationOptions configurationOptions, StreamContext context, String from, String to);

	/**
	 * FileStreamTypeFeatures has no copy flag, so it cannot declare whether this operation is
	 * served.
	 */
	public boolean copy(ConfigurationOptions configurationOptions, StreamContext context, String from, String to);
}
