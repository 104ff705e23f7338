package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIResource;

import java.util.logging.Logger;

/**
 * Resource callbacks for native XAPIC libraries.
 */
public class XAPICResourceHandler implements XAPICCallbackHandler
{
    /**
     * Used only to make resource names unique within this handler. It is not synchronized.
     */
    private int resourceCount= 0;

    private XAPICLibrary nativeLibrary;
    private RuntimeServices runtimeServices;
    
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
    
    /**
     * @param runtimeServices container for runtime services
     * @param nativeLibrary   library to interact with
     */
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        this.runtimeServices = runtimeServices;
        this.nativeLibrary = nativeLibrary;
    }

    /**
     * Called from native code to register a resource data type.
     * 
     * @param resourceTypeNameBytes
     *            byte array encoding of the resource type name
     * @return id of the registered resource type
     */
    public int registerResourceType(byte[] resourceTypeNameBytes)
    {
    	RuntimeServices runtimeServices = this.runtimeServices;
        ResourceService resourceService= runtimeServices.getResourceService();
        
        // Decode the resource type name
        String resourceTypeName = null;
        if (resourceTypeNameBytes != null)
        {
            resourceTypeName = runtimeServices.getEnvironmentService().decodeBytes(resourceTypeNameBytes);
        }

        // With null name bytes the type is registered under a null name.
        ResourceType resourceType= resourceService.registerResourceType(resourceTypeName);
        return resourceType.getResourceTypeId();
    }

    /**
     * Called from native code to register a specific resource. It associates a C destructor
     * function with the allocated resource so that it can be freed appropriately.
     * 
     * @param nativeResource long pointer to the newly allocated resource
     * @param resourceTypeId integer value of the resource type associated with this resource
     * @param extensionId integer value of the extension id passed to the destructor
     * @param nativeDestructorFunction long pointer to the C destructor function address
     * @param persistent boolean value denoting that this is a persistent resource
     * @return instance id of the registered resource
     */
    public int registerResource(long nativeResource, int resourceTypeId, int extensionId, 
            long nativeDestructorFunction, boolean persistent)
    {
    	// Names run "XAPIC_resource_0", "XAPIC_resource_1", and so on. The counter advances once
    	// per registration.
    	String XAPIC_RESOURCE_NAME_FORMAT= "XAPIC_resource_";
        String resourceName= XAPIC_RESOURCE_NAME_FORMAT + resourceCount++;
        
        ResourceType resourceType= runtimeServices.getResourceService().getResourceType(resourceTypeId);

        // The string must match the name of XAPICResource.destructorMethod. Renaming that method
        // without changing this string breaks native cleanup.
        Resource resource= resourceType.createResource(resourceName, persistent,
                                                    new XAPICResource(nativeLibrary, nativeResource, nativeDestructorFunction, extensionId),
                                                    "destructorMethod");

        return resource.getInstanceId();
    }

    /**
     * Free the Java object of the resource.
     * @param resourceId XAPIC resource id
     * @return false if no such resource exists; otherwise true
     */
    public boolean destroyResource(int resourceId)
    {
        ResourceService resourceService= runtimeServices.getResourceService();
        Resource resource= resourceService.getResource(resourceId);
        if (resource == null)
        {
        	return false;
        }
        
        // Only a non-persistent, not yet disposed resource owned by the calling thread is
        // disposed. In every other case nothing happens, yet true is still returned because the
        // resource exists.
        if (!resource.isPersistent() && !resource.isDisposed() && (resource.getOwningThread() == Thread.currentThread()))
        {
            resource.dispose();
        }
        
        return true;
    }
    
    /**
     * Find the entry in the resource table by id, and create a Resource instance for the
     * value type.
     * @param resourceId XAPIC resource id
     * @return XAPIResource reference or null
     */
    public XAPIResource getResource(int resourceId)
    {
    	RuntimeServices runtimeServices = this.runtimeServices;
    	
        ResourceService resourceService= runtimeServices.getResourceService();
        
        com.ibm.phpj.resources.Resource resource= resourceService.getResource(resourceId);
        // Returns null for an unknown id instead of throwing.
        return resource != null ? runtimeServices.getVariableService().createResource(resource) : null;
    }

    /**
     * Get the PHP resource id for a given resource.
     * @param resource XAPI resource
     * @return resourceId
     */
    public int getResourceId(XAPIResource resource)
    {
        return resource.getResource().getInstanceId();
    }

    /**
     * Get the resource type id for a given resource type name. 
     * @param resourceNameBytes byte array encoding of the resource type name
     * @return resourceTypeId
     */
    public int getResourceId(byte[] resourceNameBytes)
    {
    	RuntimeServices runtimeServices = this.runtimeServices;
    	
    	ResourceService resourceService= runtimeServices.getResourceService();

    	String resourceName = null;
    	if (resourceNameBytes != null)
        {
            resourceName = this.runtimeServices.getEnvironmentService().decodeBytes(resourceNameBytes);
        }
    	
    	// Null name bytes cause the lookup to use a null name.
    	ResourceType resource= resourceService.getResourceType(resourceName);
        return resource.getResourceTypeId();
    }

    /**
     * Get the native resource value from the input resource parameter.
     * 
     * @param resource XAPI resource
     * @return address of the native object, if the resource is of the correct type; -1 if the
     *  resource was disposed; or, -2
     */
    public long fetchNativeResource(XAPIResource resource)
    {
    	// Native addresses are returned as is. The negative codes tell native code that the
    	// resource was disposed (-1) or belongs to another kind of implementation (-2).
    	long RESOURCE_DISPOSED= -1;
    	long NOT_XAPIC_RESOURCE= -2;
        if (!resource.getResource().isDisposed())
        {
        	Object impl= resource.getResource().getImplementation();
        	if (impl instanceof XAPICResource)
        	{
        		return ((XAPICResource) impl).getNativeResource();
        	}
        	
            return NOT_XAPIC_RESOURCE;
        }
        
        return RESOURCE_DISPOSED;
    }

    /**
     * Get the native resource value by resource id.
     * @param resourceId XAPIC resource id
     * @return address of the native object, if the resource is of the correct type; -1 if the
     *  resource was not found or is not an XAPIResource; -1 if the resource was disposed; or, -2
     */
    public long fetchNativeResourceById(int resourceId)
    {
        // -1 is returned both for an unknown id and for a disposed resource, so callers cannot
        // tell these cases apart.
        final long INVALID_RESOURCE_ID = -1;

        RuntimeServices runtimeServices = this.runtimeServices;
        ResourceService resourceService= runtimeServices.getResourceService();
        
        Object resource= getResource(resourceId);
        // An unknown id yields -1.
        if (null != resource)
        {
            // The caller is expected to check the resource type,
            // but the stored resource must be an XAPIResource.

            if (resource instanceof XAPIResource)
            {
                return fetchNativeResource((XAPIResource)resource);
            }
        }

        return INVALID_RESOURCE_ID;
    }
    
    /**
     * Returns the resource type id of the given resource.
     */
    public int getResourceTypeId(XAPIResource resource)
    {
        return resource.getResource().getResourceType().getResourceTypeId();
    }
    
    /**
     * This class stores data regarding a registered native resource.
     */
    public static class XAPICResource
    {
        /**
         * nativeLibrary, nativeResource, nativeDestructorFunction and extensionId are fixed at
         * construction and later passed together to the native destructor.
         */
        private long nativeResource; // long pointer to the resource
        private long nativeDestructorFunction;
        private XAPICLibrary nativeLibrary; // the library which allocated this resource
        private int extensionId; // passed to the native destructor
    
        public XAPICResource(XAPICLibrary nativeLibrary, long nativeResource,
                        long nativeDestructorFunction, int extensionId)
        {
            this.nativeLibrary= nativeLibrary;
            this.nativeResource= nativeResource;
            this.nativeDestructorFunction= nativeDestructorFunction;
            this.extensionId= extensionId;
        }
    
        /**
         * Call the C destructor function for the resource.
         */
        public void destructorMethod()
        {
            // If the library was disposed, the native destructor cannot be called
            if (nativeLibrary.isDisposed())
            {
                // A disposed library's destructor pointer cannot be called, so the failure is
                // logged and raised instead. The native memory is not freed.
                if (LOGGER.isLoggable(SAPILevel.SEVERE))
                {
                    Object[] inserts = new Object[] { this, nativeLibrary };
                    LOGGER.log(SAPILevel.SEVERE, "5595", inserts);
                }
                
                throw new XAPIException(XAPIExceptionCode.ResourceDestructionFailed,
                        "Unable to destroy resource, XAPICLibrary was disposed.");
            }

            // The destructor receives the resource pointer and the extension id given at
            // registration.
            nativeLibrary.callNativeDestructorFunction(nativeDestructorFunction, nativeResource, extensionId);
        }
    
        /**
         * @return long resource pointer
         */
        public long getNativeResource()
        {
            return nativeResource;
        }
    }
}
