/*
 * Builds FileStream objects whose implementation classes are loaded by name at run time, so this
 * package compiles without them. Each public method hands its arguments to a public constructor
 * found by reflection and casts the new object to FileStream; any failure in loading, lookup,
 * construction or the cast comes back as an XAPIException naming the requested stream.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

/**
 * Factory class for creating implementations of Streams
 */
public final class StreamFactory {

	/**
	 * Fully qualified class names resolved with Class.forName; a renamed or moved class shows up
	 * only as an XAPIException when a stream is created.
	 */
	private static final String BYTE_ARRAY_FILE_STREAM_CLASS = "com.ibm.p8.library.standard.streams.ByteArrayFileStreamImpl";
	private static final String INPUT_STREAM_FILE_STREAM_CLASS = "com.ibm.p8.library.standard.streams.InputStreamFileStreamImpl";
	private static final String OUTPUT_STREAM_FILE_STREAM_CLASS = "com.ibm.p8.library.standard.streams.OutputStreamFileStreamImpl";

	private StreamFactory(){
	};

	public static FileStream createInputStreamFileStream(RuntimeServices r, InputStream is,
														 String fileStreamName,	ConfigurationOptions options,
														 String mode, StreamContext context, FileStreamType streamType){

		return createFileStream(INPUT_STREAM_FILE_STREAM_CLASS, r, is, fileStreamName, options, mode, context, streamType);

	}

	public static FileStream createOutputStreamFileStream(RuntimeServices r, OutputStream os,
														  String fileStreamName,	ConfigurationOptions options,
														  String mode,	StreamContext context, FileStreamType streamType){

		return createFileStream(OUTPUT_STREAM_FILE_STREAM_CLASS, r, os, fileStreamName, options, mode, context, streamType);

	}

	private static FileStream createFileStream(String type, RuntimeServices r, Object stream,
														String fileStreamName,	ConfigurationOptions options,
														String mode,	StreamContext context, FileStreamType streamType){
		try {
			Class<?> cls = java.lang.Class.forName(type);
			Class<?>[] consructorArgsTypes = null; 
			// The second constructor parameter type follows the runtime class of stream: an
			// InputStream selects the InputStream signature, and anything else, including null,
			// selects OutputStream.
			if (stream instanceof InputStream) {
				consructorArgsTypes = new Class[] 
				                                { RuntimeServices.class, InputStream.class, String.class, ConfigurationOptions.class, String.class, StreamContext.class, FileStreamType.class };
			} else {
				consructorArgsTypes = new Class[] 
				                                { RuntimeServices.class, OutputStream.class, String.class, ConfigurationOptions.class, String.class, StreamContext.class, FileStreamType.class};
			}
			// getConstructor matches only a public constructor whose declared parameter types are
			// exactly these seven, in this order.
			Constructor cons = cls.getConstructor(consructorArgsTypes);

			return (FileStream)cons.newInstance(r, stream, fileStreamName, options, mode, context, streamType);
		}catch(Exception ex){
			throw new XAPIException(ex, "Exception creating file stream [" + fileStreamName + "]");
		}

	}

	/**
	 * Unlike the stream-backed variants, this builds a stream from a file name alone, through a
	 * six-argument constructor that takes no Java stream.
	 */
	public static FileStream createByteArrayFileStream(RuntimeServices r, String fileName,
			ConfigurationOptions options, String mode,
			StreamContext context, FileStreamType streamType) {
		try {
			Class<?> cls = java.lang.Class.forName(BYTE_ARRAY_FILE_STREAM_CLASS);
			Class<?>[] consructorArgsTypes = null; 
			consructorArgsTypes = new Class[] 
			                                { RuntimeServices.class, String.class, ConfigurationOptions.class, String.class, StreamContext.class, FileStreamType.class };
			Constructor cons = cls.getConstructor(consructorArgsTypes);
			return (FileStream)cons.newInstance(r, fileName, options, mode, context, streamType);
		} catch (Exception ex) {
			throw new XAPIException(ex, "Creating byte array file stream [" + fileName + "]");
		}

	}

}
