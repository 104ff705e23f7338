package com.ibm.phpj.xapi.types;

import com.ibm.phpj.resources.Resource;

/**
 * A PHP value of type resource.
 */
public interface XAPIResource
{
	/**
	 * @return the resource the value holds
	 */
	Resource getResource();
}
