/*
 * Gives the runtime a gzip-compressed file stream. A mode starting with 'r' opens the file and
 * wraps it in a GZIPInputStream, or reads its raw bytes when the header is not gzip; 'w' or 'a'
 * wrap it in a GZIPOutputStream. Reads and writes count uncompressed bytes in uncompressedPointer,
 * which tell reports and seek works from. A forward seek reads and discards bytes, or writes
 * zeros; a backward seek on gzip input reopens the file and reads forward again. getEndOfStream
 * reads one byte ahead into bufferedByte, which the next read returns first, and dispose finishes
 * and closes whichever wrappers were built.
 */
package com.ibm.p8.library.zlib;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.streams.XAPIStreamInputStream;
import com.ibm.phpj.streams.XAPIStreamOutputStream;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZlibStreamImpl extends ZlibStreamBaseImpl {

	private RuntimeServices runtimeServices;
	/**
	 * Non-null only in write or append mode; it compresses into deflateStream, the Java output
	 * view of compressedFileStream.
	 */
	private GZIPOutputStream gzipOs;
	private XAPIStreamOutputStream deflateStream;

	/**
	 * Null in write mode and also when the file had no gzip header, so raw reading is recognised
	 * by gzipIs == null with inflateStream != null.
	 */
	private GZIPInputStream gzipIs;
	private XAPIStreamInputStream inflateStream;

	// Current read or write position in the uncompressed data.
	private long uncompressedPointer = 0;
	
	// The file stream for the file we do compression on
	private Resource compressedFileStream;
	private StreamService ss;
	/**
	 * Stays -1 until getEndOfStream finds the end; seek then rejects forward moves past this
	 * length.
	 */
	private long uncompressedTotalLength = -1;
	/**
	 * A byte read ahead by getEndOfStream, or null; read places it in the buffer before reading
	 * anything else.
	 */
	private Byte bufferedByte = null; 
	
	/**
	 * Features start with read and write off and seek on; the first character of the mode then
	 * turns one on, e.g. "rb" enables read and "a+" enables write.
	 */
	public ZlibStreamImpl(RuntimeServices runtimeServices, String fileName, ConfigurationOptions configurationOptions, String readOrWrite, StreamContext streamContext, FileStreamType streamType) throws IOException {
		this.runtimeServices = runtimeServices;
		StreamFeatures streamFeatures = new StreamFeatures();
		// Default read or write - depending on initialisation
		streamFeatures.setRead(false).setSeek(true).setWrite(false);
		streamFeatures.setLock(false).setPeek(false).setTruncate(false);
		streamFeatures.setTranslate(false);

		this.setStreamContext(streamContext);
		this.setStreamFeatures(streamFeatures);
		this.setAccessMode(readOrWrite);
		this.setStreamType(streamType);
		this.setConfigurationOptions(configurationOptions);

		this.setActualFileName(fileName);

		this.ss = runtimeServices.getStreamService();

		char firstOfReadOrWrite = readOrWrite.charAt(0);
		if (firstOfReadOrWrite == 'r') {
			streamFeatures.setRead(true);
			createInputStreams(readOrWrite);
		}
		else if (firstOfReadOrWrite == 'w' || firstOfReadOrWrite == 'a') {
			streamFeatures.setWrite(true);
			createOutputStreams(readOrWrite);
		}
		else {
			if (configurationOptions.getReportErrors()) {
				runtimeServices.getErrorService().raiseDocRefError(null, fileName, null, XAPIErrorType.Warning, null, "zlib.BadMode", null);
				throw new XAPIException(XAPIExceptionCode.InvalidArgument);
			}
		}
	}

	/**
	 * An 'a' mode opens the file for appending, so the new gzip data follows any existing content;
	 * any other write mode uses "wb".
	 */
	private void createOutputStreams(String readOrWrite) throws IOException {
		uncompressedPointer = 0;
		String mode = "wb";
		if (readOrWrite.charAt(0) == 'a') {
			mode = "ab";
		}
		compressedFileStream = ss.open(getConfigurationOptions(), getStreamContext(), getActualFileName(), mode);
		// The opened file resource is taken out of its resource type's registry, leaving this
		// stream to close it through the wrapper streams in dispose.
		unRegisterResource();
		deflateStream = ss.createJavaOutputStream(compressedFileStream);
		// The GZIPOutputStream constructor writes the gzip header at once.
		gzipOs = new GZIPOutputStream(deflateStream);
	}

	/**
	 * Called by the constructor and by reopenAndMove; each call restarts from the beginning of the
	 * file, with the pointer at 0.
	 */
	private void createInputStreams(String readOrWrite) {
		uncompressedPointer = 0;
		compressedFileStream = ss.open(getConfigurationOptions(), getStreamContext(), getActualFileName(), "rb");
		unRegisterResource();
		inflateStream = ss.createJavaInputStream(compressedFileStream);
		try {
			// The constructor reads the gzip header and throws if it is invalid; by then bytes
			// have been consumed, so the fallback seeks back to 0 to make raw reads start at the
			// first byte.
			gzipIs = new GZIPInputStream(inflateStream);
		} catch (IOException ex) {
			// Not gzip data: read the file as it is
			gzipIs = null;
			inflateStream.seek(0, SeekPosition.Set);
		}
	}

	private void unRegisterResource() {
		ResourceType resourceType = compressedFileStream.getResourceType();
		resourceType.unregisterResource(compressedFileStream);
	}

	/**
	 * finish writes the gzip trailer before close, and closing a wrapper also closes the stream it
	 * wraps, so only one of each pair is closed directly.
	 */
	@Override
	public void dispose() {
		super.dispose();
		try {
			if (gzipOs != null) {
				gzipOs.finish();
				gzipOs.flush();
				gzipOs.close();
			}
			else if (deflateStream != null) {
				deflateStream.close();
			}
			if (gzipIs != null) {
				gzipIs.close();
			}
			else if (inflateStream != null) {
				inflateStream.close();
			}

		} catch (Exception ex) {
			throw new XAPIException(ex);
		}
	}
	
	/**
	 * Loops until length bytes are filled or a read returns 0 or -1. For example, with length 10
	 * and a buffered byte, that byte fills one slot and up to 9 more are read. Negative results
	 * are never added, so the end of the stream returns 0, as does a stream without the read
	 * feature.
	 */
	public int read(byte[] buffer, int offset, int length) {
		int totalDecompressed = 0;
		if (getStreamFeatures().getRead()) {
			int bytesDecompressed = 0;
			int actualOffset = offset;
			int actualLength = length;
			try {
				do {
					if (bufferedByte != null && actualLength > 0) {
						buffer[actualOffset] = bufferedByte;
						bufferedByte = null;
						actualOffset +=1;
						actualLength -=1;
						totalDecompressed +=1;
					}
					if (actualLength>0) {
						if (gzipIs != null) {
							bytesDecompressed = gzipIs.read(buffer, actualOffset, actualLength);
						}
						else {
							bytesDecompressed = inflateStream.read(buffer, actualOffset, actualLength);
						}
						if (bytesDecompressed > 0) {
							totalDecompressed += bytesDecompressed;
							actualOffset += bytesDecompressed;
							actualLength -= bytesDecompressed ;
						}
					}
				} while (totalDecompressed < length && bytesDecompressed > 0);
			} catch (IOException e) {
				throw new XAPIException(e);
			}
		}
		// The count includes any buffered byte handed out; getEndOfStream subtracts its probe byte
		// again to make up for this.
		uncompressedPointer = uncompressedPointer + totalDecompressed;
		return totalDecompressed;
	}

	public int write(byte[] buffer, int offset, int length) {
		int writeSize = 0;
		if (getStreamFeatures().getWrite()) {
			if (gzipOs != null) {
				try {
					gzipOs.write(buffer, offset, length);
					// Flushing on every call pushes the compressed bytes to the file each time,
					// while the pointer counts uncompressed bytes.
					gzipOs.flush();
				} catch (IOException ex) {
					throw new XAPIException(ex);
				}
			}
			writeSize = length;
			uncompressedPointer += writeSize;
		}
		return writeSize;
	}

	public void flush() {
		if (gzipOs != null) {
			try {
				gzipOs.flush();
			} catch (IOException ex) {
				throw new XAPIException(ex);
			}
		}
	}

	public long tell() {		
		// Returning the read point or write point we are at.
		return uncompressedPointer;
	}

	/**
	 * GZIPInputStream.available() returns 1 before the end has actually been hit and 0 after each
	 * gzip member, so the end is checked by reading one byte and pushing it back. A raw stream
	 * reports the end of the file under it; a stream opened for writing reports false.
	 */
	public boolean getEndOfStream() {
		if (gzipIs != null) {
			int available = 0;
			try {
				available = gzipIs.available();
				if (available <= 1) {
					// One more read operation might yield 0 bytes (EOS) or 1 byte; a 0 is probed
					// too, because it is also reported at the end of a gzip member that another follows
					byte[] singleBuffer = new byte[1];
					int read = read(singleBuffer, 0, 1);
					if (read == 1) {
						bufferedByte = singleBuffer[0];
						// The probing read added 1 to the pointer; taking it back leaves tell
						// unchanged by the probe.
						uncompressedPointer -= 1;
						available = 1;
					}
					else {
						// Nothing more could be read, so we are at the end of the stream
						available = 0;
					}
				}
			} catch (IOException e) {
				if (getConfigurationOptions().getReportErrors()) {
					runtimeServices.getErrorService().raiseDocRefError(null,
							null, null, XAPIErrorType.Warning, null,
							"zlib.IOException", new Object[] {e.getMessage()});
				}
			}
			if (available == 0) {
				uncompressedTotalLength = uncompressedPointer;
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// Covers raw (non-gzip) reading and write mode; in write mode inflateStream is null,
			// so the result is false.
			return inflateStream != null && ss.getEndOfStream(compressedFileStream);
		}
	}

	public StreamImplementationTypes getStreamImplementationType() {
		return StreamImplementationTypes.File;
	}

	/**
	 * Raw reads are delegated to the underlying file. Gzip streams use Set as absolute and Current
	 * as relative and reject End. For example, with the pointer at 100, seek(-30, Current) gives
	 * target 70 and direction -30, so the stream is reopened and 70 bytes are read.
	 */
	public void seek(long offset, SeekPosition position) {
		if (gzipIs == null && inflateStream != null) {
			inflateStream.seek(offset, position);
			uncompressedPointer = ss.tell(compressedFileStream);
			return;
		}
		long savedUnCompressedPointer = uncompressedPointer;
		long actualOffset= offset;
		switch (position) {
		case Current:
			actualOffset = uncompressedPointer + offset;
			break;
		case End:
			runtimeServices.getErrorService().raiseDocRefError(null,
					null, null, XAPIErrorType.Warning, null,
					"zlib.EndNotSupported", null);
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		default:
			break;
		}
		
		if (actualOffset < 0) {
			// Restore values
			if (savedUnCompressedPointer != uncompressedPointer) {
				reopenAndMove(savedUnCompressedPointer);
			}
			// Negative position is not supported.
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}
		
		long byteDirection = actualOffset - uncompressedPointer;
		
		// A write stream can only fill forward; with the pointer at 10, seeking to 15 writes 5
		// zero bytes into the compressed output.
		if (gzipOs != null) {
			if (actualOffset < uncompressedPointer) {
				// When write stream, we can only move forward		
				throw new XAPIException(XAPIExceptionCode.InvalidArgument);
			}
			if (byteDirection > 0) {
				// Writing zeros if needed
				writeZeros(byteDirection);
			}
		}
		else if (gzipIs != null) {
			
			if (byteDirection < 0) {
				// Must reopen read stream to move backwards
				reopenAndMove(actualOffset);
			}
			else if (byteDirection > 0) {
				// With a known length of 50 and the pointer at 40, moving forward by 20 targets 60
				// and is rejected before any bytes are read.
				if (uncompressedTotalLength != -1 && uncompressedPointer+byteDirection > uncompressedTotalLength) {
					// Beyond a known end of stream
					throw new XAPIException(XAPIExceptionCode.InvalidArgument);
				}
				readBytes(byteDirection);
				// readBytes stops early at the end; if the target was not reached, the old
				// position is rebuilt by reopening and reading forward again.
				if (uncompressedPointer != actualOffset && getEndOfStream()) {
					// Restore values
					reopenAndMove(savedUnCompressedPointer);
					// Beyond end of stream is not supported. Reading bytes advanced the Stream.
					throw new XAPIException(XAPIExceptionCode.InvalidArgument);
				}
			}
		}
	}

	/**
	 * Closing gzipIs also closes the file below it; createInputStreams then starts over at pointer
	 * 0, and the byte read ahead from the old stream is dropped before reading forward by offset.
	 */
	private void reopenAndMove(long offset) {
		try {
			gzipIs.close();
		} catch (IOException e) {
			if (getConfigurationOptions().getReportErrors()) {
				runtimeServices.getErrorService().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "zlib.IOException", new Object[] {e.getMessage()});
			}
		}
		createInputStreams(getAccessMode());
		bufferedByte = null;
		if (offset > 0) {
			readBytes(offset);
		}
	}

	/**
	 * read takes an int length, so large skips are split into chunks of Integer.MAX_VALUE. For
	 * example, 4294967296 bytes gives 2 full chunks and a remainder of 2.
	 */
	private void readBytes(long bytesToRead) {
		int remainder = 0;
		if (bytesToRead > Integer.MAX_VALUE) {
			// Transparent handling of handling more than 2147483647 bytes
			long iterations = bytesToRead / Integer.MAX_VALUE;
			remainder = (int)(bytesToRead % Integer.MAX_VALUE);
			byte[] buffer = new byte[Integer.MAX_VALUE];
			for (long i = 0; i < iterations; i++ ) {
				read(buffer, 0, Integer.MAX_VALUE);
			}
		}
		else {
			remainder = (int)bytesToRead;
		}
		if (remainder > 0) {
			byte[] buffer = new byte[remainder];
			read(buffer, 0, remainder);
		}
	}

	/**
	 * New Java byte arrays are zero-filled, so writing them pads with zeros, split into chunks as
	 * in readBytes.
	 */
	private void writeZeros(long zerosToWrite) {
		int remainder = 0;
		if (zerosToWrite > Integer.MAX_VALUE) {
			// Transparent handling of handling more than 2147483647 bytes
			long iterations = zerosToWrite / Integer.MAX_VALUE;
			remainder = (int)(zerosToWrite % Integer.MAX_VALUE);
			byte[] buffer = new byte[Integer.MAX_VALUE];
			for (long i = 0; i < iterations; i++ ) {
				write(buffer, 0, Integer.MAX_VALUE);
			}
		}
		else {
			remainder = (int)zerosToWrite;
		}
		if (remainder > 0) {
			byte[] buffer = new byte[remainder];
			write(buffer, 0, remainder);
		}
	}

}
