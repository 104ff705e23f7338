package com.ibm.phpj.reflection;

/**
 * One node in a debugger property tree; structured values reach their nested nodes through the
 * children methods.
 */
public interface XAPIDebugProperty {
	
	/**
	 * Note the spellings: DEBUGTYPE_DOUBLE is "float" and DEBUGTYPE_BOOLEAN is "bool".
	 */
	public static final String DEBUGTYPE_INT = "int"; 
	public static final String DEBUGTYPE_BOOLEAN = "bool"; 
	public static final String DEBUGTYPE_DOUBLE = "float"; 
	public static final String DEBUGTYPE_NULL = "null";
	public static final String DEBUGTYPE_ARRAY = "array";
	public static final String DEBUGTYPE_OBJECT = "object";
	public static final String DEBUGTYPE_RESOURCE = "resource";
	public static final String DEBUGTYPE_STRING = "string";
	/**
	 * An uninitialized value has its own type string, distinct from DEBUGTYPE_NULL.
	 */
	public static final String DEBUGTYPE_UNINIT = "uninitialized";

	public String getTypeString();

	public String getShortName();

	public String getLongName();

	public String getClassName();

	public boolean isBinaryValue();

	public byte[] getValueAsBinary(String encoding);

	public String getValueAsString(); // this is the way to obtain simple type values

	public boolean isConstant();

	public boolean hasChildren();

	public int getNumChildren();

	public XAPIDebugProperty[] getChildren();

	/**
	 * Returns a sub-set of the children. If the type of structured data that
	 * this property represents doesn't support the notion of sub-set's then we
	 * return the entire set of children if start is 0 and count is -1, else
	 * we return an empty array. Returns an array of sub-nodes based on the
	 * [start,count] pair. If count is -1 then return all the children
	 */
	public XAPIDebugProperty[] getChildrenSubset(int start, int count);

	public XAPIDebugVisibility getVisibility();

	public boolean isStatic();
}
