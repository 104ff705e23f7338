/*
 * Holds the resource type names for streams, contexts, filters and buckets, in a class that is
 * never instantiated.
 */
package com.ibm.phpj.resources;

public final class ResourceTypeNames {
	
	public final static String NON_PERSISTENT_STREAM = "stream";
	public final static String PERSISTENT_STREAM = "persistent stream";
	public final static String STREAM_CONTEXT = "stream-context";
	public final static String STREAM_BUCKET = "userfilter.bucket";
	public final static String STREAM_FILTER = "stream filter";
	public final static String STREAM_USER_FILTER = "userfilter.filter";
	public final static String STREAM_BUCKET_BRIGADE = "userfilter.bucket brigade";
	
	/**
	 * The constructor is private, so the class serves only its static members.
	 */
	private ResourceTypeNames(){
		
	}
	
	/**
	 * Maps the persistence flag to a stream type name: true gives "persistent stream" and false
	 * gives "stream".
	 */
	public static String getResourceTypeName( boolean persistent ){
		return persistent ? PERSISTENT_STREAM : NON_PERSISTENT_STREAM; 
	}
	
}
