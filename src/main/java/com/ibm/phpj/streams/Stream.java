/*
 * Declares the contract for a disposable byte stream: descriptive state (type, name, features,
 * configuration options, context, access mode, URL), positioned byte I/O through read, write,
 * peek, seek, tell and flush, and two ordered filter chains, one for reads and one for writes.
 * Filters are added to either chain or to both through appendFilter and prependFilter, selected by
 * a StreamFilterMode, and taken out again with removeFilter.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.Disposable;

import java.util.LinkedList;

public interface Stream extends Disposable {

	public void setStreamType(StreamType type);
	
	public StreamType getStreamType();
	
	public void setName(String name);
	
	public String getName();
	
	public void setStreamFeatures(StreamFeatures mode);
	
	public StreamFeatures getStreamFeatures();
	
	public void setConfigurationOptions(ConfigurationOptions options);

	public ConfigurationOptions getConfigurationOptions();
	
	public void setStreamContext(StreamContext context);
	
	public StreamContext getStreamContext();
	
	public int read(byte[] out, int len, int size);
	
	public int write(byte[] buffer, int writeCount, int count);

	public void seek(long offset, SeekPosition seekType);

	public boolean getLive();

	public long tell();

	public boolean getEndOfStream();

	public void flush();
	
	public StatInformation stat();
	
	public LockResult lock(LockOperation lockOp, boolean wantBlocking);
	
	public int peek(byte[] out, int len);
	
	public StreamImplementationTypes getStreamImplementationType();
	
	public void setLength(long length);
	
	public void setAccessMode(String mode);
	
	public String getAccessMode();
	
	public void setURL(String url);
	
	public String getURL();
	
	public int getUnreadBytes();
	
	public boolean getTimedOut();
	
	public LinkedList<StreamFilter> getReadFilterChain();
	
	public void setReadFilterChain(LinkedList<StreamFilter> streamFilterChain);
	
	public LinkedList<StreamFilter> getWriteFilterChain();

	public void setWriteFilterChain(LinkedList<StreamFilter> streamFilterChain);
	
	/**
	 * The mode picks the read chain, the write chain or both, and appending puts the filter at the
	 * end of each chosen chain.
	 */
	public void appendFilter(StreamFilter filter, StreamFilterMode mode);
	
	public void prependFilter(StreamFilter filter, StreamFilterMode mode);
	
	public boolean removeFilter(StreamFilter filter);
}
