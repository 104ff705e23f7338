package com.ibm.phpj.reflection;

/**
 * A proxy object factory as registered for a Java class.
 */
public class ProxyFactoryContext
{
    private Class<?> nativeClass;
    private ProxyObjectFactory proxyObjectFactory;
    private boolean includeAssignables;
    private boolean requestProxyFactory;

    /**
     * @param nativeClass The Java class the factory is registered for.
     * @param proxyObjectFactory The factory.
     * @param includeAssignables <code>true</code> if the factory also serves subclasses and implementations of the class.
     * @param requestProxyFactory <code>true</code> if the registration ends with the request.
     */
    public ProxyFactoryContext(Class<?> nativeClass,ProxyObjectFactory proxyObjectFactory,
            boolean includeAssignables,boolean requestProxyFactory)
    {
        this.nativeClass = nativeClass;
        this.proxyObjectFactory = proxyObjectFactory;
        this.includeAssignables = includeAssignables;
        this.requestProxyFactory = requestProxyFactory;
    }

    public Class<?> getNativeClass()
    {
        return nativeClass;
    }

    public ProxyObjectFactory getProxyObjectFactory()
    {
        return proxyObjectFactory;
    }

    public boolean isIncludeAssignables()
    {
        return includeAssignables;
    }

    public boolean isRequestProxyFactory()
    {
        return requestProxyFactory;
    }
}
