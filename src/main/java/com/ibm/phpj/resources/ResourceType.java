package com.ibm.phpj.resources;

import com.ibm.phpj.xapi.LifeCycleListener;

import java.util.Set;

/**
 * A named kind of resource, holding the resources of that kind by name and by id.
 * At the end of a request it disposes its resources that are not persistent.
 */
public interface ResourceType extends LifeCycleListener
{
	String getName();

	int getResourceTypeId();

	/**
	 * Creates a resource of this type and registers it.
	 * @param resourceName name of the resource, or null for one named after its id
	 * @param persistent true if the resource outlives the request
	 * @param instance the object the resource holds
	 * @param methodName name of the function that created the resource
	 * @return the new resource
	 */
	Resource createResource(String resourceName, boolean persistent, Object instance, String methodName);

	void registerResource(Resource resource);

	void unregisterResource(Resource resource);

	Resource getResource(String resourceName);

	Resource getResource(int resourceId);

	boolean isResource(String resourceName);

	boolean isResource(int resourceId);

	Set<String> getResourceNames();
}
