/*
 * Declares a disposable filter with a type, name and persistence flag, a bucket list, the streams
 * it is attached to, a filter step over byte data, onCreate and onClose hooks, and getOut for its
 * output.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.Disposable;

import java.util.ArrayList;
import java.util.List;

public interface StreamFilter extends Disposable {

	public StreamFilterType getStreamFilterType();
	
	public void setStreamFilterType(StreamFilterType type);
	
	public String getFilterName();
	
	public void setFilterName(String filterName);
	
	public boolean isPersistent();
	
	public void setPersistent(boolean persistent);

	public List<StreamBucket> getBucketBrigade();
	
	public ArrayList<Stream> getStreams();

	public void unsetStream(Stream stream);

	public void setStream(Stream stream);
	
	public int filter(byte[] data, int filtreadlen, boolean eof, int padbytes);
	
	public boolean onCreate();
	
	public boolean onClose();
	
	public byte[] getOut();
}
