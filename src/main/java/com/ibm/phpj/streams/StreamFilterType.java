/*
 * Declares a named kind of filter whose create method builds a filter Resource from a persistence
 * flag, parameters and a StreamFilterMode.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;

public interface StreamFilterType {
	
	public String getLabel();
	
	public String getFilterName();
	
	public void setFilterName(String name);
	
	public Resource create(boolean persistent, Resource filterParams, StreamFilterMode filterMode, boolean rsrc_dtor);

}
