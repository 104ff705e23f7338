package com.ibm.phpj.resources;

import com.ibm.phpj.xapi.Disposable;

/**
 * A PHP resource: an object of the host held for a script under a numeric id.
 * <p>
 * A resource belongs to a {@link ResourceType}. Disposing it releases the object it
 * holds and removes it from its type.
 * </p>
 */
public interface Resource extends Disposable
{
	/**
	 * @return the name of the resource, unique within its type
	 */
	String getName();

	/**
	 * @return the id PHP shows for the resource ("Resource id #n")
	 */
	int getInstanceId();

	ResourceType getResourceType();

	/**
	 * @return the object the resource holds
	 */
	Object getImplementation();

	/**
	 * @return true if the resource outlives the request that created it
	 */
	boolean isPersistent();

	/**
	 * @return the thread that created the resource
	 */
	Thread getOwningThread();
}
