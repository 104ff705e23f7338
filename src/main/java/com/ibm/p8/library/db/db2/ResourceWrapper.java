/*
 * Option storage and an activity check that DB2 resource wrappers such as ConnectionHolderWrapper
 * implement.
 */
package com.ibm.p8.library.db.db2;

import java.util.Map;

public interface ResourceWrapper {
	void storeOptions(Map<Object, Object> hash);
	Object getOption(Object key) throws Exception;
	void setOption( Object key, Object value);
	boolean isActive();
	
	
}
