/*
 * Supplies a base Stream that keeps the descriptive state in plain fields and manages the read and
 * write filter chains, while read, write, seek, tell, flush, lock, peek, setLength, getEndOfStream
 * and getStreamImplementationType throw a NotImplemented XAPIException unless a subclass overrides
 * them. Some queries answer with fixed values: the stream reports itself live, with no unread
 * bytes, not timed out and with null stat information.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.LinkedList;

public class StreamBaseImpl extends DisposableBaseImpl implements Stream {

	private ConfigurationOptions options;
	private String streamName;
	private StreamType type;
	private StreamFeatures features;
	private StreamContext context;
	private String accessMode;
	private String url;
	/**
	 * Both chains start as empty lists, and the getters hand out these same list objects, so a
	 * caller's edits to a returned list change this stream's chain.
	 */
	private LinkedList<StreamFilter> readFiltersChain = new LinkedList<StreamFilter>();
	private LinkedList<StreamFilter> writeFiltersChain = new LinkedList<StreamFilter>();

	
	public void setConfigurationOptions(ConfigurationOptions options) {
		this.options = options;
	}
	
	public void setName(String name) {
		this.streamName = name;
	}

	public void setStreamFeatures(StreamFeatures features) {
		this.features = features;
	}

	public void setStreamType(StreamType type) {
		this.type = type;
	}

	public StreamContext getStreamContext() {
		return this.context;
	}

	public void setStreamContext(StreamContext context) {
		this.context = context;
	}

	public String getName() {
		return this.streamName;
	}

	public StreamFeatures getStreamFeatures() {
		return this.features;
	}

	public ConfigurationOptions getConfigurationOptions() {
		return this.options;
	}

	public StreamType getStreamType() {
		return this.type;
	}

	public boolean getLive() {
		return true;
	}
	
	public boolean getEndOfStream() {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	public int read(byte[] out, int writeOffset, int size) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);		
	}

	public void seek(long offsetValue, SeekPosition seekType) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}


	public StatInformation stat() {
		return null;
	}
	
	public void flush() {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public int write(byte[] stringBuffer, int writeCount, int offset) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public long tell() {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	public LockResult lock(LockOperation lockOp, boolean wantBlocking){
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	public int peek(byte[] out, int len){
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	public StreamImplementationTypes getStreamImplementationType(){
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	public void setLength(long length){
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Maps an unset (null) mode to the empty string so callers never receive null; getURL does the
	 * same for the URL.
	 */
	public String getAccessMode(){
		if (this.accessMode == null){
			return "";
		}else{
			return this.accessMode;
		}
	}
	
	public void setAccessMode(String mode){
		this.accessMode = mode;
	}
	
	public String getURL(){
		if (this.url == null){
			return "";
		}else{
			return this.url;
		}
	}
	
	public void setURL(String url){
		this.url = url;
	}
	
	public int getUnreadBytes(){
		return 0;
	}
	
	public boolean getTimedOut(){
		return false;
	}

	public LinkedList<StreamFilter> getReadFilterChain() {
		return this.readFiltersChain;
	}

	/**
	 * Stores the given list by reference and accepts null; appendFilter and prependFilter replace
	 * a null chain with a new empty list, and removeFilter skips it.
	 */
	public void setReadFilterChain(LinkedList<StreamFilter> streamFilterChain) {
		this.readFiltersChain = streamFilterChain;
		
	}

	public LinkedList<StreamFilter> getWriteFilterChain() {
		return this.writeFiltersChain;
	}

	public void setWriteFilterChain(LinkedList<StreamFilter> streamFilterChain) {
		this.writeFiltersChain = streamFilterChain;		
	}

	public void appendFilter(StreamFilter filter, StreamFilterMode mode) {
		// Either chain may have been set to null through its setter, so both are rebuilt before
		// the mode decides which one receives the filter.
		if (this.readFiltersChain == null){
			this.readFiltersChain = new LinkedList<StreamFilter>();
		}
		if (this.writeFiltersChain == null){
			this.writeFiltersChain = new LinkedList<StreamFilter>();
		}
		// STREAM_FILTER_ALL passes both tests, so the same filter object lands at the end of the
		// read chain and of the write chain; READ or WRITE alone touches one chain.
		if ((mode == StreamFilterMode.STREAM_FILTER_READ) || (mode == StreamFilterMode.STREAM_FILTER_ALL)){
			this.readFiltersChain.addLast(filter);
		}
		if ((mode == StreamFilterMode.STREAM_FILTER_WRITE) || (mode == StreamFilterMode.STREAM_FILTER_ALL)){
			this.writeFiltersChain.addLast(filter);
		}		
	}

	public void prependFilter(StreamFilter filter, StreamFilterMode mode) {
		if (this.readFiltersChain == null){
			this.readFiltersChain = new LinkedList<StreamFilter>();
		}
		if (this.writeFiltersChain == null){
			this.writeFiltersChain = new LinkedList<StreamFilter>();
		}
		if ((mode == StreamFilterMode.STREAM_FILTER_READ) || (mode == StreamFilterMode.STREAM_FILTER_ALL)){
			// addFirst makes this filter the new head, so prepending A and then B leaves the chain
			// as B, A.
			this.readFiltersChain.addFirst(filter);
		}
		if ((mode == StreamFilterMode.STREAM_FILTER_WRITE) || (mode == StreamFilterMode.STREAM_FILTER_ALL)){
			this.writeFiltersChain.addFirst(filter);
		}				
	}

	/**
	 * Searches the read chain first and removes only the first match from a single chain, so a
	 * filter added with STREAM_FILTER_ALL needs a second call to leave the write chain too. When
	 * neither chain holds the filter, the result is true.
	 */
	public boolean removeFilter(StreamFilter filter) {
		if (this.readFiltersChain != null && this.readFiltersChain.contains(filter)){
			return this.readFiltersChain.remove(filter);
		}else{
			if (this.writeFiltersChain != null && this.writeFiltersChain.contains(filter)){
				return this.writeFiltersChain.remove(filter);
			}else{
				return true;
			}
		}
	}

}
