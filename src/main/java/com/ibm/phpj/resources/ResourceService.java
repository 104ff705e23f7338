package com.ibm.phpj.resources;

import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StreamBucket;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.xapi.LifeCycleListener;

import java.util.List;
import java.util.Set;

/**
 * Defines methods associated with registering, looking up and
 * unregistering resource types.
 * 
 * 
 */
public interface ResourceService extends LifeCycleListener {

	// ------------------------------------------------------
	/*
	 * Context Methods
	 */

	/**
	 * Creates and returns a context resource.
	 * 
	 * @param persistent
	 *            if true, then create a persistent stream context.
	 * @return the Stream context resoure.
	 */
	Resource createStreamContext(boolean persistent);

	/**
	 * @param ctx
	 *            sets the default stream context.
	 */
	void setDefaultStreamContext(Resource ctx);

	/**
	 * @return the default stream context or null if not set.
	 */
	Resource getDefaultStreamContext();

	// ------------------------------------------------------
	/*
	 * Wrapper Methods
	 */

	/**
	 * Returns the name of the wrapper stream type
	 * 
	 * @param fileName
	 */
	String getStreamTypeName(String fileName);

	/**
	 * File stream types register by object, but unregister, restore and lookup all go by name.
	 */
	void registerFileStreamType(FileStreamType d);

	void unregisterFileStreamType(String name);

	/**
	 * Only file stream types have a restore call; transport and resource types offer none.
	 */
	void restoreFileStreamType(String name);

	FileStreamType getFileStreamType(String name);

	boolean isFileStreamTypeRegistered(String name);

	Set<String> getFileStreamTypeNames();

	/**
	 * Transport stream types have their own name-keyed calls, separate from the file stream ones.
	 */
	void registerTransportStreamType(TransportStreamType t);

	void unregisterTransportStreamType(String name);

	TransportStreamType getTransportStreamType(String name);

	boolean isTransportStreamTypeRegistered(String name);

	Set<String> getTransportStreamTypeNames();

	// ------------------------------------------------------
	/*
	 * ResourceType methods
	 */

	ResourceType registerResourceType(String resourceName);

	/**
	 * Takes the name, so the ResourceType returned on registration need not be kept for this call.
	 */
	void unregisterResourceType(String name);

	ResourceType getResourceType(String name);

	/**
	 * Lookup by numeric id alongside the name form; isResource and getResource below also take an
	 * int id.
	 */
	ResourceType getResourceType(int id);

	boolean isResourceTypeRegistered(String resourceName);

	boolean isResource(int id);

	Resource getResource(int id);

	Set<String> getResourceTypeNames();

	// ------------------------------------------------------
	/*
	 * Filter/Bucket Methods
	 */
	/**
	 * Registers a stream filter. If a filter with the same name has been
	 * registered prior to this call, it is overwritten.
	 * 
	 * @param filterType
	 */
	void registerFilterType(StreamFilterType filterType);

	/**
	 * @param filterName
	 * @return a StreamFilter associated with the name.
	 */
	StreamFilterType getStreamFilterType(String filterName);

	/**
	 * @return a set of all registered stream filter names.
	 */
	Set<String> getStreamFilterTypeNames();

	/**
	 * Create a bucket from an existing bucket. This is called from the following
	 * method
	 * <ul>
	 * <li>stream_bucket_new</li>
	 * <li>stream_bucket_clone</li>
	 * </ul>
	 * 
	 * @param xapiBucket
	 */
	Resource createStreamBucket(StreamBucket xapiBucket);

	/**
	 * Creates a bucket with no data.
	 * 
	 * @return a new stream bucket resource.
	 */
	Resource createStreamBucket(boolean persistent);

	/**
	 * Creates a bucket brigade and populates it with the specified buckets.
	 * 
	 * @param buckets
	 */
	Resource createStreamBucketBrigade(List<StreamBucket> buckets);

}
