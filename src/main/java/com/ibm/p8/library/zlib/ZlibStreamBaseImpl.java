package com.ibm.p8.library.zlib;

import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.StreamBaseImpl;

/**
 * Implements the zlib stream base.  This class is responsible for storing the
 * filename of the stream.
 */
public class ZlibStreamBaseImpl extends StreamBaseImpl implements FileStream {
	
	//The label of the stream base impl.
	private static final String STREAM_TYPE_NAME="ZLIB";
	
	//The file name associated with this stream.
	private String fileName;
	
	/**
	 * Creates a zlib stream base.
	 */
	public ZlibStreamBaseImpl(){
		// getName always returns "ZLIB" whatever the file is. getActualFileName returns null until
		// setActualFileName is called.
		super();
	}
	
	/**
	 * Returns the name of this stream
	 */
	public String getName() {
		//The name is the stream type name
		return STREAM_TYPE_NAME;
	}
	
	/**
	 * Returns the actual file name of the stream
	 */
    public String getActualFileName() {
    	//Return the file name of the stream
		return fileName;
	}
    
    /**
     * Sets the actual file name of the stream.
     * 
     * @param fileName
     */
    public void setActualFileName(String fileName){
    	//Set the file name of the stream
    	this.fileName = fileName;
    }

}
