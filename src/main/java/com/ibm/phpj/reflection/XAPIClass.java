package com.ibm.phpj.reflection;

/**
 * Information about a particular class.
 */
public interface XAPIClass extends XAPIMember {

    /**
     * Returns the information-object about the super-class this class extends.
     * Null, if none.
     */
    public XAPIClass getSuperClass();

    /**
     * Returns all fields exposed by this class.
     * This does not include constants of the class.
     * @return All fields (null, if no fields defined for this class).
     */
    public XAPIField[] getFields();

    /**
     * Returns all implemented interfaces.
     * @return the interfaces (null, if no interfaces are implemented).
     */
    public XAPIClass[] getImplementedInterfaces();

    /**
     * Returns all methods that the class exposes.
     * @return All methods (null, if no methods defined).
     */
    public XAPIMethod[] getAllMethods();

    /**
     * Returns the methods of this class.
     * @return All methods (null, if no methods defined).
     */
    public XAPIMethod[] getMethods();

    /**
     * Returns all explicitly registered Constructor-Method-information objects.
     * @return All XAPIMethod objects that have the Constructor-flags set.
     */
    public XAPIMethod[] getConstructors();

    /**
     * Returns a list of constants defined by this class.
     * @return All constants (null, if no constants exist for this class).
     */
    public XAPIField[] getConstants();

    /**
     * Returns matching methods, or NULL, none.
     * @param name Name of the method.
     * @return All methods of the given {@code name}, or NULL if none.
     */
    public XAPIMethod[] getMethodsByName(String name);

    /**
     * Returns a list of fields with the given name.
     * @param name Name of the field.
     * @return All fields with the given {@code name}, or NULL if none.
     */
    public XAPIField[] getFieldsByName(String name);

    /**
     * Returns the method a call of the given name resolves to, looked up as the given kind of
     * invocation.
     * @param name Name of the method.
     * @param useMagic Whether the lookup is for an explicit call or an implicit instance or static call.
     * @return The matching method (an empty array, if none).
     */
    public XAPIMethod[] getMethodsByName(String name, XAPIInvocationMagic useMagic);

    /**
     * Returns the class callbacks registered for this class, or null if none.
     */
    public XAPIClassCallbacks getClassCallbacks();

    /**
     * Replaces the class callbacks registered for this class.
     */
    public void setClassCallbacks(XAPIClassCallbacks callbacks);

    /**
     * Returns the XAPIC token associated with this class.
     */
    public Object getXAPICToken();

    /**
     * Associates an XAPIC token with this class.
     */
    public void setXAPICToken(Object xapicToken);

}
