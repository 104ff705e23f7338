package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.LockResult;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.streams.XAPIStreamInputStream;
import com.ibm.phpj.streams.XAPIStreamOutputStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Service for opening and operating on streams, directories and transport streams.
 */
public interface StreamService {
	/**
	 * Resolve a file system stream type based on the provided file path.
	 * 
	 * @param filePath			The file path to resolve.
	 * @param useIncludePaths	Whether to check the include_paths for the existence of the file.
	 * @return Information about the file and the stream that can be opened to access it.
	 */
	ResolveResults resolveFileStreamType(String filePath, boolean useIncludePaths);

	/**
	 * Open method
	 * 
	 * @param options	The options to use to open the stream.
	 * @param context	The context in which to open the stream.
	 * @param filePath	The path to the stream to open.
	 * @param mode		The permissions mode to open the stream with.
	 * @return The resource representing the newly opened stream.
	 */
	Resource open(ConfigurationOptions options, StreamContext context, String filePath, String mode);

	/**
	 * Open a directory using the appropriate wrapper.
	 *
	 * @param options		The options to use to obtain the directory listing.
	 * @param directoryname	The name of the directory to open.
	 * @param context		The context in which to open the directory.
	 * @return The resource representing an open directory.
	 */
	Resource openDirectory(ConfigurationOptions options, String directoryname, StreamContext context);

	/**
	 * Close a directory enumeration started with the openDirectory method.
	 * 
	 * @param directoryHandle The resource handle for the open directory.
	 */
	void closeDirectory(ConfigurationOptions options, Resource directoryHandle);

	/**
	 * Read information about a directory entry associated with the provided directory handle.
	 * 
	 * @param dir The resource handle for the open directory.
	 * @return The name of the next file or directory in the stream, or null if there are no more entries.
	 */
	String readDirectory(ConfigurationOptions options, Resource dir);

	/**
	 * Rewind the directory pointer to the beginning of the stream.
	 * 
	 * @param dir The resource handle for the open directory.
	 */
	void rewindDirectory(ConfigurationOptions options, Resource dir);

	/**
	 * Check the accessibility of a stream.
	 * 
	 * @param options		The options to use when checking the accessibility of the stream.
	 * @param context		The context to use when checking the access.
	 * @param location  	The location of the stream.
	 * @param checkType		The type of check to perform.
	 * @return True if access is allowed, false otherwise.
	 */
	boolean checkAccess(ConfigurationOptions options, StreamContext context, String location, CheckAccessType checkType);

	/**
	 * Open the stat information for the provided URL. This method is only used by those streams that don't have a resource handle to pass into the stat method.
	 * 
	 * @param options		The options used when obtaining the stat information.
	 * @param urlString		The URL to obtain the stat information for.
	 * @param quiet			Whether to be quiet in the face of errors or not.
	 * @return stat information for the opened stream.
	 */
	StatInformation statUrl(ConfigurationOptions options, StreamContext context, String urlString, boolean quiet);

	/**
	 * Obtain the stat information for the provided stream.
	 * 
	 * @param stream The stream to obtain the stat information for.
	 * @return stat information for the opened stream.
	 */
	StatInformation stat(Resource stream);

	/**
	 * Clears the stat cache.
	 */
	void clearStatCache();

	/**
	 * Delete a file via a stream.
	 * 
	 * @param options	The options to use when unlinking the provided location.
	 * @param context	The context to use when unlinking the provided location.
	 * @param location	The location of the file to delete via a stream.
	 * @return True if the file was unlinked, false otherwise.
	 */
	boolean unlink(ConfigurationOptions options, StreamContext context, String location);

	/**
	 * Create a directory on a URL using the provided stream context.
	 * 
	 * @param options   The options to pass when creating the directory.
	 * @param context   The stream context to use.
	 * @param path		The URL of the location to create the directory.
	 * @param recursive Whether the directories should be created recursively.
	 * @param mode 	    The mode to assign to the created directory.
	 * @return True if the directory has been created successfully.
	 */
	boolean createDirectory(ConfigurationOptions options, StreamContext context, String path, boolean recursive, int mode);

	/**
	 * Remove a directory at a given path using the provided stream context.
	 * 
	 * @param options   The options to pass when removing the directory.
	 * @param context	The stream context to use.
	 * @param path 		The path to remove.
	 * @return True if the directory was removed successfully.
	 */
	boolean removeDirectory(ConfigurationOptions options, StreamContext context, String path);

	/**
	 * Close the stream.
	 * 
	 * @param stream The resource handle of the stream.
	 */
	void close(Resource stream);

	/**
	 * Return the current read/write position of the stream.
	 * 
	 * @param dataStream The resource handle of the stream.
	 * @return The current read/write position of the stream.
	 */
	long tell(Resource dataStream);

	/**
	 * Seek to the position specified at the given offset and 'whence'.
	 * 
	 * @param dataStream	The resource handle of the stream.
	 * @param offset		The offset to which to seek.
	 * @param whence		The location to seek from.
	 */
	void seek(Resource dataStream, long offset, SeekPosition whence);

	/**
	 * Write data to a stream.
	 * 
	 * @param stream      The resource handle of the stream.
	 * @param data        The data to write to the stream.
	 * @param nBytesToWrite   The number of bytes to write from the buffer.
	 * @return The number of bytes written.
	 */
	int write(Resource stream, byte[] data, int nBytesToWrite, int offset);

	/**
	 * Read data from the stream up to the maximum length specified.
	 * 
	 * @param stream      The resource handle of the stream.
	 * @param result      The buffer in which to store the read bytes.
	 * @param nBytesToRead     The maximum number of bytes to read from the stream.
	 * @return The number of bytes that were read.
	 */
	int read(Resource stream, byte[] result, int nBytesToRead, int offset);

	/**
	 * Flush a stream.
	 * 
	 * @param stream The resource handle of the stream.
	 */
	void flush(Resource stream);

	/**
	 * Check whether the stream is at EOF.
	 * 
	 * @param stream The resource handle of the stream.
	 * @return true if the stream is at EOF, false otherwise.
	 */
	boolean getEndOfStream(Resource stream);

	/**
	 * Return the directory name component of a file path.
	 * 
	 * @param path The path to parse.
	 * @return A string containing the parent directory name of the given path.
	 */
	String getDirectoryName(String path);

	/**
	 * Get base name of a path, with optional suffix removed.
	 * 
	 * @param path The path to parse.
	 * @param suffix An optional suffix to remove
	 * @return the base name of the path
	 */
	String getBaseName(String path, String suffix);

	/**
	 * Rename a stream from the old name to the new name using the given context.
	 * 
	 * @param options	The options to use when renaming the stream.
	 * @param context  	The context to use when accessing the layer to rename the stream.
	 * @param oldName   The original name of the stream.
	 * @param newName   The new name of the stream.
	 * @return true if successful, false otherwise.
	 */
	boolean rename(ConfigurationOptions options, StreamContext context, String oldName, String newName);

	/**
	 * Copy a stream from the old name to the new name using the given context.
	 * 
	 * @param options	The options to use when copying the stream.
	 * @param context   The context to use when accessing the layer to copy the stream.
	 * @param src		The name of the source of the stream to copy.
	 * @param dst		The name of the resultant stream.
	 * @return true if successful, false if unable to do the copy.
	 */
	boolean copy(ConfigurationOptions options, StreamContext context, String src, String dst);

	/**
	 * Attempt to apply a lock to the provided stream.
	 * 
	 * @param stream The handle to the stream.
	 * @param operation The kind of lock to apply to the stream.
	 * @param block True if the stream should block on a lock that can't be immediately obtained.
	 * @return The result of the locking attempt.
	 */
	LockResult lock(Resource stream, LockOperation operation, boolean block);

	/**
	 * Find the TransportStreamType corresponding to a transport stream.
	 * 
	 * @param streamName The stream for which to find the TransportStreamType. e.g. "tcp"
	 * @param errorMessage Any error messages returned as a result of the resolution.
	 * @return A TransportStreamType object corresponding to the supplied string name, or null if no match can be made.
	 */
	TransportStreamType resolveTransportStreamType(String streamName, StreamError errorMessage);

	/**
	 * Creates a transport stream of the provided type and with the provided options.
	 * 
	 * @param options					The options to use when creating the stream.
	 * @param streamName				The name of the stream type to create as understood by PHP.
	 * @param transportOptions			The transport options to use when creating the stream.
	 * @param flags						The options to use when creating the stream.
	 * @param context  					The context to use when using the stream.
	 * @param errorMessage				The error message to use to return an error condition if the transport stream cannot be created.
	 * @return A handle to the transport stream.
	 */
	Resource createTransportStream(ConfigurationOptions options, String streamName, TransportOptions transportOptions, int flags, StreamContext context, StreamError errorMessage);

	/**
	 * Accept a connection on a transport stream.
	 * 
	 * @param serverStream	The stream on which to accept the connection.
	 * @param timeout		The timeout to wait for an incoming connection.
	 * @return A handle to the stream that is the result of a client connection.
	 */
	Resource accept(Resource serverStream, int timeout);

	/**
	 * Read data from the stream up to the maximum length specified but do not advance the read pointer.
	 * 
	 * @param stream The resource handle of the stream.
	 * @param result The location in which to store the read bytes.
	 * @param nBytesToRead The maximum number of bytes to read from the stream.
	 * @return The number of bytes that were read.
	 */
	int peek(Resource stream, byte[] result, int nBytesToRead);

	/**
	 * Reads the remainder of the stream and writes it to the output buffer.
	 * 
	 * @param stream The resource handle of the stream.
	 * @return The number of bytes that were read.
	 */
	long passthru(Resource stream);

	/**
	 * Obtain information about the stream type of the provided resource.
	 * 
	 * @param stream The resource handle for which to obtain the type.
	 * @return Returns the stream type of the provided resource.
	 */
	StreamImplementationTypes getStreamType(Resource stream);

	/**
	 * Returns the name of the wrapper that was used to open the stream.
	 * 
	 * @param stream The resource handle for which to obtain the wrapper name.
	 * @return Returns the wrapper name that was used to open the stream.
	 */
	String getStreamWrapperName(Resource stream);

	/**
	 * Returns the name of the stream.
	 * 
	 * @param stream The resource handle for which to obtain the stream name.
	 * @return the name of the stream.
	 */
	String getStreamName(Resource stream);

	/**
	 * Copies the stream up to the supplied maximum length.
	 * 
	 * @param inStream	The resource handle of the stream from which to copy data.
	 * @param outStream	The resource handle of the stream into which to write data.
	 * @param maxLength 	The maximum number of bytes to copy up to.
	 * @return The number of bytes copied.
	 */
	long copy(Resource inStream, Resource outStream, long maxLength);

	/**
	 * Copies the stream up to the supplied maximum length.
	 * 
	 * @param inStream  The resource handle of the stream from which to copy data.
	 * @param outStream The resource handle of the stream into which to write data.
	 * @param maxLength The maximum number of bytes to copy up to.
	 * @param offset	The position in the supplied stream from which to start copying bytes.
	 * @return The number of bytes copied.
	 */
	long copy(Resource inStream, Resource outStream, long maxLength, int offset);

	/**
	 * Copy from the resource up to the supplied maximum length and return the result as a byte array.
	 * 
	 * @param dataStream The resource handle of the stream from which to copy data.
	 * @param maxLength The maximum number of bytes to copy up to.
	 * @return The bytes that were copied.
	 */
	byte[] copyToMemory(Resource dataStream, int maxLength);

	/**
	 * Control whether the stream uses blocking mode or not.
	 * 
	 * @param stream The stream for which to attempt to set/unset the blocking mode.
	 * @param blocking True if the stream should operate in blocking mode, false otherwise.
	 */
	void setBlocking(Resource stream, boolean blocking);

	/**
	 * Return whether the stream uses blocking mode or not.
	 * 
	 * @param stream The stream for which to obtain the blocking mode.
	 * @return boolean True if the stream is in blocking mode, false otherwise.
	 */
	boolean getBlocking(Resource stream);

	/**
	 * Set the timeout for the stream.
	 * 
	 * @param stream The stream for which to set the timeout.
	 * @param seconds The time in seconds to wait for data on the stream before timing out.
	 * @return True if the timeout was set, false otherwise.
	 */
	boolean setTimeout(Resource stream, int seconds);

	/**
	 * Return the canonical representation of the file path that was used to open the stream.
	 * 
	 * @param stream The stream for which to obtain the path information.
	 * @return The absolute path from which the stream was opened.
	 */
	String getCanonicalFilename(Resource stream);

	/**
	 * Get a line of text from the stream. Lines may end with \r, \n or \r\n and those end of line characters may not be returned.
	 * 
	 * @param stream The stream from which to read the line of text.
	 * @param maxLineSize The maximum number of bytes to read into the buffer.
	 * @return The bytes that were read, or null if no line could be read.
	 */
	byte[] getLine(Resource stream, int maxLineSize);

	/**
	 * Read until the specified delimiter or until maxLineSize is reached, whichever comes first.
	 * 
	 * @param stream The stream from which to read the line of text.
	 * @param maxLineSize The maximum number of bytes to read into the buffer.
	 * @param delimiter The delimiter that stops reading.
	 * @return The bytes that were read, or null if no line could be read.
	 */
	byte[] getLine(Resource stream, int maxLineSize, String delimiter);

	/**
	 * Set the length of a stream resource.
	 * 
	 * @param resource The stream whose length to set.
	 * @param newSize The new length of the stream.
	 */
	void setLength(Resource resource, long newSize);

	/**
	 * Factory method to create a stream resource for the supplied InputStream.
	 * 
	 * @param inputStream		The InputStream to use to create a representative stream resource.
	 * @return A stream resource for the supplied InputStream.
	 */
	Resource createStreamResource(InputStream inputStream);

	/**
	 * Factory method to create a stream resource for the supplied OutputStream.
	 * 
	 * @param outputStream		The OutputStream to use to create a representative stream resource.
	 * @return A stream resource for the supplied OutputStream.
	 */
	Resource createStreamResource(OutputStream outputStream);

	/**
	 * Get the access mode of the stream.
	 * 
	 * @param resource		The resource from which to obtain the access mode.
	 * @return The supplied resource's access mode as a String.
	 */
	String getAccessMode(Resource resource);

	/**
	 * Get the seekability of the stream.
	 * 
	 * @param resource The resource from which to obtain the seekability.
	 * @return True if the stream is seekable, false otherwise.
	 */
	boolean getSeekable(Resource resource);

	/**
	 * Get the URL that was originally opened.
	 * 
	 * @param resource The resource from which to obtain the URL.
	 * @return The URL that was opened as the stream.
	 */
	String getURL(Resource resource);

	/**
	 * Obtain the number of unread bytes remaining on the stream.
	 * 
	 * @param resource The resource from which to obtain the number of unread bytes.
	 * @return The number of unread bytes.
	 */
	int getUnreadBytes(Resource resource);

	/**
	 * Return whether the stream has timed out or not.
	 * 
	 * @param resource The resource from which to check for a timeout.
	 * @return True if the stream has timed out, false otherwise.
	 */
	boolean getTimedOut(Resource resource);

	/**
	 * Create a Java InputStream for the supplied PHP resource.
	 * 
	 * @param resource The resource to use in the creation of the InputStream.
	 * @return A Java InputStream for the supplied PHP resource.
	 */
	XAPIStreamInputStream createJavaInputStream(Resource resource);

	/**
	 * Create a Java OutputStream to the supplied PHP resource.
	 * 
	 * @param resource The resource to use when creating the OutputStream.
	 * @return A Java OutputStream for the supplied PHP resource.
	 */
	XAPIStreamOutputStream createJavaOutputStream(Resource resource);

	/**
	 * Shutdown the read and write capabilities of the supplied resource, or both.
	 * 
	 * @param resource The resource to shut down.
	 * @param shutdownRead Whether to shutdown reading capabilities.
	 * @param shutdownWrite Whether to shutdown writing capabilities.
	 * @return True for success, false for failure.
	 */
	boolean shutDown(Resource resource, boolean shutdownRead, boolean shutdownWrite);

	/**
	 * Return the fully qualified name for the provided socket, or its peer name.
	 * 
	 * @param socketResource The socket resource for which to get the name.
	 * @param getPeer Whether to get the peer name, or the local name.
	 * @return The full name of the requested socket.
	 */
	String getSocketName(Resource socketResource, boolean getPeer);

	/**
	 * Applies the given filter to the supplied resource.
	 * 
	 * @param readChain True if the filter should be applied to the read chain, false otherwise.
	 * @param resource  The resource to which this filter should be applied.
	 * @param filtername The name of the filter to apply to the resource.
	 * @param readWriteFlags The read/write flags to apply to the filter.
	 * @return The resource that should be returned to consumers of the filter.
	 */
	Resource applyStreamFilter(boolean readChain, Resource resource, String filtername, int readWriteFlags);

	/**
	 * Remove a filter using the provided resource.
	 * 
	 * @param resource The resource to use when removing the filter.
	 * @return True if the filter was removed, false otherwise.
	 */
	boolean removeFilter(Resource resource);
}
