package com.ibm.p8.library.db.jdbc;

import com.ibm.phpj.resources.Resource;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks resources by connection name. A resource is recorded in mapping or pmapping by its
 * persistent flag, and each name's list keeps the newest resource first.
 */
public class ConnectionPool {
	private HashMap<Resource, String> mapping = new HashMap<Resource, String>();
	private HashMap<Resource, String> pmapping = new HashMap<Resource, String>();
	private HashMap<String, List<Resource>> resources = new HashMap<String, List<Resource>>();
	
	/**
	 * Adds a PHP resource to the connection pool
	 * @param name Name of connection
	 * @param res PHP Resource
	 * @param persistent If true then pool handles persistent resource
	 */
	public void put(String name, Resource res, boolean persistent) {
		if(persistent) {
			pmapping.put(res, name);
		} else {
			mapping.put(res, name);
		}
		
		List<Resource> list = resources.get(name);
		if(list != null) {
			// Inserting at the front makes get return the most recent resource for this name.
			list.add(0, res);
		} else {
			list = new LinkedList<Resource>();
			list.add(res);
			resources.put(name, list);
		}
	}

	/**
	 * Gets the most recently added PHP resource for a connection name
	 * @param name Name of connection
	 * @return the resource, or null if none is registered under the name
	 */
	public Resource get(String name) {
		List<Resource> list = resources.get(name);
		if(list != null) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Removes a PHP Resource identified by <code>res</code>
	 * @param res PHP Resource to remove
	 */
	public void remove(Resource res) {
		String name = mapping.get(res);
		// The non-persistent map is checked first, and unknown resources are ignored. Empty lists
		// are dropped so get returns null rather than failing on an empty list.
		if(name != null) {
			List<Resource> list = resources.get(name);
			list.remove(res);
			if(list.size() == 0) {
				resources.remove(name);
			}
			mapping.remove(res);
		} else {
			name = pmapping.get(res);
			if(name != null) {
				List<Resource> list = resources.get(name);
				list.remove(res);
				if(list.size() == 0) {
					resources.remove(name);
				}
				pmapping.remove(res);
			}
		}
	}
	
	/**
	 * Counts registered resources, not connection names.
	 */
	public int size() {
		return mapping.size() + pmapping.size();
	}
	
	public int persistentSize() {
		return pmapping.size();
	}
}
