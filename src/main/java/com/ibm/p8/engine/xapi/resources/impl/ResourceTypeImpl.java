package com.ibm.p8.engine.xapi.resources.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Resource Type Implementation
 * 
 * Acts as a container of Resources
 */
public final class ResourceTypeImpl implements ResourceType
{
	
	/**
	 * resources and resourcesById always hold the same Resource objects. registerResource and
	 * unregisterResource update both maps.
	 */
	private String typeName = null;
	private LifeCycleListenerBaseImpl listener = new LifeCycleListenerBaseImpl();
	private Map<String, Resource> resources;
	private int resourceTypeId;
	private Map<Integer, Resource> resourcesById;
	   
	/* Tracing and Logging */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    // Static counters for types and instances
    private static int typeCounter = 0;
    /**
     * Shared by every resource type. Both counters start at 0 and are pre-incremented, so the
     * first id handed out is 1.
     */
    private static int instanceCounter = 0;

    
 
    /**
     * ResourceTypeImpl constructor
     * @param resourceTypeName  type of the resource
     */
    public ResourceTypeImpl(String resourceTypeName)
    {
    	typeName = resourceTypeName;
        resources = new HashMap<String, Resource>();
        resourcesById = new HashMap<Integer, Resource>();
        resourceTypeId = getNextTypeId();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return typeName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getResourceTypeId()
    {
        return resourceTypeId;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerResource(Resource resource)
    {
        String resourceName = resource.getName();
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = { resourceName };
            LOGGER.log(SAPILevel.DEBUG, "4037", inserts);
        }
        
        // Names are unique within a type; a duplicate throws, and the original registration stays
        // in place.
        if (resources.containsKey(resourceName))
        {
        	 throw new XAPIException(XAPIExceptionCode.ResourceAlreadyRegistered, resourceName);
        }
        resources.put(resourceName, resource);
        resourcesById.put(Integer.valueOf(resource.getInstanceId()), resource);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void unregisterResource(Resource resource)
    {
        String resourceName = resource.getName();
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = { resourceName };
            LOGGER.log(SAPILevel.DEBUG, "4038", inserts);
        }
        
        // Removing a resource that is not registered does nothing.
        resources.remove(resourceName);
        
        int resourceId = resource.getInstanceId();
        resourcesById.remove(Integer.valueOf(resourceId));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Resource getResource(String resourceName)
    {
        return resources.get(resourceName);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isResource(String resourceName)
    {
        return resources.containsKey(resourceName);   
    }
    
    /**
     * {@inheritDoc}
     */   
    @Override
    public synchronized Resource getResource(int resourceId)
    {
        return resourcesById.get(Integer.valueOf(resourceId));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isResource(int resourceId)
    {
        return resourcesById.containsKey(Integer.valueOf(resourceId));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Set<String>getResourceNames()
    {
        return new HashSet<String>(resources.keySet());
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEndRequest()
    {    
        listener.onEndRequest();
        
        // Since 'resource.dispose()' modifies the underlying collection, 
        // iterate on a temporary collection
        Set<Resource> resourceValues = new HashSet<Resource>();

        synchronized (this)
        {
            resourceValues.addAll(resources.values());
        }
        
        // remove request bound resources
        for (Resource resource : resourceValues)
        {           
            // Persistent resources survive the request. Resources owned by another thread are left
            // for that thread's own end-of-request pass.
            if (!resource.isPersistent() && resource.getOwningThread() == Thread.currentThread())
            {
                resource.dispose();
            }            
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartRequest()
    {
        listener.onStartRequest();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        listener.dispose();
        
        // Since 'resource.dispose()' modifies the underlying collection, 
        // iterate on a temporary collection
        Set<Resource> resourceValues = new HashSet<Resource>();

        synchronized (this)
        {
            resourceValues.addAll(resources.values());
        }
        
        // dispose all resources
        for (Resource resource : resourceValues)
        {           
            resource.dispose();
        }
        // Holds only if each Resource.dispose() unregisters itself from this type.
        assert resources.size() == 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisposed()
    {
        return listener.isDisposed();
    }
    
    /**
     * get next unique instance identifier
     * @return instance identifier
     */
    @SuppressWarnings("boxing") 
    private int getNextInstanceId()
    {
        int result;
        
        // The class is final, so this locks ResourceTypeImpl.class. Every instance shares this one
        // lock, which guards both static counters.
        synchronized(this.getClass())
        {
            // After Integer.MAX_VALUE increments the counter wraps to negative values.
            result = ++instanceCounter;
        }
            
        return result;
    }
    
    /**
     * get next available resource type id
     * @return type identifier
     */
    @SuppressWarnings("boxing") 
    private int getNextTypeId()
    {
        int result;
        
        synchronized(this.getClass())
        {
            result = ++typeCounter;
        }
            
        return result;
    }
    
    /**
     * create a new resource of this type.
     *
     * @param resourceName name of the resource. Set it to <code>null</code> to indicate that
     * an anonymous resource is to be allocated.
     * @param persistent a boolean flag indicating whether the resource is persistent ;
     * if false then the resource is to be destroyed at the end of the current request
     * @param instance the value of the resource
     * @param methodName the name of the method that created the resource
     * @return the newly created Resource
     */
    @SuppressWarnings("boxing") 
    @Override
    public Resource createResource(String resourceName, boolean persistent, Object instance, String methodName)
    {
    	// The id is taken before the name is derived so that an anonymous resource can be named
    	// after it.
    	int instanceId = getNextInstanceId();
    	if (resourceName == null)
    	{
    		// Example: id 7 gives "[7]". Ids are never reused, so anonymous names do not collide
    		// with each other.
    		resourceName = "[" + Integer.valueOf(instanceId).toString() + "]";
    	} 
    	
    	Resource resource = null;
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = { resourceName, persistent, instanceId };
            LOGGER.log(SAPILevel.DEBUG, "4039", inserts);
        }

        try
        {
        	// create the new resource
            resource = new ResourceImpl(this, resourceName, persistent, instance, methodName, instanceId);
            assert(resource !=null);
        	
            // register the newly created resource
            registerResource(resource);
            assert(instanceId > 0);
            
        }
        catch (Exception exception)
        {
        	 // Any Exception from construction or registration, including a duplicate name, is
        	 // rethrown as an XAPIException carrying the resource name.
        	 throw new XAPIException(exception, resourceName);
        }
        
        return resource;
    }
            
}
