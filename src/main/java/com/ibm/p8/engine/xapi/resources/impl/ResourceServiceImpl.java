package com.ibm.p8.engine.xapi.resources.impl;

import com.ibm.p8.engine.xapi.streams.impl.StreamContextImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StreamBucket;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Resource Service implementation
 * 
 * Acts as a container for resource types
 */
public final class ResourceServiceImpl implements ResourceService
{
   /**
    * Live scheme map, keyed by lower-cased scheme name. Registration order is kept so
    * getFileStreamTypeNames lists schemes in the order they were added.
    */
   private Map<String, FileStreamType> fileStreamTypes = new LinkedHashMap<String, FileStreamType>();
   private LifeCycleListenerBaseImpl listener;
   private Map<String, ResourceType> resourceTypes;
   private Map<Integer, ResourceType> resourceTypesById;
   private Map<String, TransportStreamType> transportStreamTypes;
   /**
    * Every file stream type ever registered, under the same lower-cased key.
    * unregisterFileStreamType never removes from this map, so restoreFileStreamType can later put
    * a removed scheme back.
    */
   private Map<String, FileStreamType> fileStreamTypesClone = new LinkedHashMap<String, FileStreamType>();
   private Resource defaultContext;
   /**
    * Keyed by the exact filter name, which is not lower-cased, so filter lookups are
    * case-sensitive. Registration order is kept for getStreamFilterTypeNames.
    */
   private Map<String,StreamFilterType> filterTypes;	

   /* Tracing and Logging */
   private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

   /**
    * ResourceServiceImpl constructor
    */
  public ResourceServiceImpl()
   {
      listener = new LifeCycleListenerBaseImpl();
      resourceTypes = new HashMap<String, ResourceType>();
      resourceTypesById = new HashMap<Integer, ResourceType>();
      transportStreamTypes = new HashMap<String, TransportStreamType>();
      defaultContext = null;
      filterTypes = new LinkedHashMap<String,StreamFilterType>();
      // register standard resource types
      loadStandardResourceTypes();
   }

   /**
    * Register standard resource types
    */
   private void loadStandardResourceTypes()
   {
      // createStreamContext, createStreamBucket and createStreamBucketBrigade look these names up.
      // Unregistering one makes the matching create method fail with a NullPointerException.
      // Registering one of these names again throws ResourceTypeAlreadyRegistered.
      registerResourceType("persistent stream");
      registerResourceType("stream");
      registerResourceType("stream-context");
      registerResourceType("userfilter.bucket");
      registerResourceType("userfilter.bucket brigade");
      registerResourceType("stream filter");
      registerResourceType("userfilter.filter");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Resource createStreamContext(boolean persistent)
   {   	   
      // Requires the "stream-context" type that the constructor registers.
      String resourceTypeName = "stream-context";
      ResourceType resourceType = getResourceType(resourceTypeName);

      //Create the StreamContext instance held by the stream context resource
      StreamContext streamContext = new StreamContextImpl();
      return resourceType.createResource(null, persistent, streamContext, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setDefaultStreamContext(Resource streamContext)
   {
      defaultContext = streamContext;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Resource getDefaultStreamContext()
   {
      return defaultContext;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getStreamTypeName(String url)
   {
      int MINIMUM_TYPE_NAME_LENGTH = 2;

      int index;
      int urlLength = url.length();
      // Afterwards, index is the length of the leading run of letters, digits, '+', '-' and '.'
      // characters.
      for (index = 0; index < urlLength; index++)
      {
         char current = url.charAt(index);

         // a character that is not :alpha: or :digit + - . breaks from the loop and returns the URL from start upto the prev character
         if (!Character.isLetter(current) && !Character.isDigit(current) && current != '+' && current != '-' && current != '.')
         {
            break;
         }
      }
      //the type should have at least 2 characters and followed by ://
      if (index < MINIMUM_TYPE_NAME_LENGTH)
      {
         return null;
      }
      String typeName = url.substring(0, index);
      String fullTypeName = typeName + "://";
      return url.startsWith(fullTypeName) ? typeName : null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType registerResourceType(String typeName)
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { typeName };
         LOGGER.log(SAPILevel.DEBUG, "4028", inserts);
      }

      // Names must be unique; the first registration stays and a repeat throws.
      if (resourceTypes.containsKey(typeName))
      {
         throw new XAPIException(XAPIExceptionCode.ResourceTypeAlreadyRegistered, typeName);
      }
      ResourceType resourceType = new ResourceTypeImpl(typeName);
      resourceTypes.put(typeName, resourceType);
      // The id map is kept in step with the name map so both getResourceType overloads find the
      // same object.
      resourceTypesById.put(resourceType.getResourceTypeId(), resourceType);

      return resourceTypes.get(typeName);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void unregisterResourceType(String typeName)
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { typeName };
         LOGGER.log(SAPILevel.DEBUG, "4029", inserts);
      }

      // An unknown name does nothing. A known type has its resources disposed before it leaves
      // both maps.
      if (resourceTypes.containsKey(typeName))
      {
         ResourceType resourceType = resourceTypes.get(typeName);
         if (resourceType != null)
         {
            resourceType.dispose();
         }
         resourceTypes.remove(typeName);
         if (resourceType != null)
         {
            int resourceTypeId = resourceType.getResourceTypeId();
            resourceTypesById.remove(Integer.valueOf(resourceTypeId));
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceType(String typeName)
   {
      return resourceTypes.get(typeName);
   }

   @Override
   public ResourceType getResourceType(int resourceTypeId)
   {
      return resourceTypesById.get(resourceTypeId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isResourceTypeRegistered(String typeName)
   {
      return resourceTypes.containsKey(typeName);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<String> getResourceTypeNames()
   {
      // A copy, so callers cannot change the registry through the returned set.
      return new HashSet<String>(resourceTypes.keySet());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void registerFileStreamType(FileStreamType streamType)
   {
      // Keys are lower-cased so lookups ignore case. A second type with the same scheme replaces
      // the first in both maps.
      String schemeName = streamType.getSchemeName().toLowerCase();
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { schemeName };
         LOGGER.log(SAPILevel.DEBUG, "4030", inserts);
      }
      fileStreamTypes.put(schemeName, streamType);
      fileStreamTypesClone.put(schemeName, streamType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void unregisterFileStreamType(String schemeName)
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { schemeName };
         LOGGER.log(SAPILevel.DEBUG, "4031", inserts);
      }
      fileStreamTypes.remove(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void restoreFileStreamType(String schemeName)
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { schemeName };
         LOGGER.log(SAPILevel.DEBUG, "4032", inserts);
      }
      // Takes the type from the map that unregister leaves untouched and makes it live again under
      // the lower-cased key.
      FileStreamType streamType = fileStreamTypesClone.get(schemeName.toLowerCase());
      if (streamType != null)
      {
         fileStreamTypes.put(schemeName.toLowerCase(), streamType);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public FileStreamType getFileStreamType(String schemeName)
   {
      return fileStreamTypes.get(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isFileStreamTypeRegistered(String schemeName)
   {
      return fileStreamTypes.containsKey(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<String> getFileStreamTypeNames()
   {
      // A copy that keeps registration order.
      return new LinkedHashSet<String>(fileStreamTypes.keySet());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void registerTransportStreamType(TransportStreamType streamType)
   {
      // Lower-cased like file stream schemes; a later type with the same scheme replaces the
      // earlier one.
      String schemeName = streamType.getSchemeName().toLowerCase();
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { schemeName };
         LOGGER.log(SAPILevel.DEBUG, "4032", inserts);
      }
      transportStreamTypes.put(schemeName, streamType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void unregisterTransportStreamType(String schemeName)
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { schemeName };
         LOGGER.log(SAPILevel.DEBUG, "4033", inserts);
      }
      transportStreamTypes.remove(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TransportStreamType getTransportStreamType(String schemeName)
   {
      return transportStreamTypes.get(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isTransportStreamTypeRegistered(String schemeName)
   {
      return transportStreamTypes.containsKey(schemeName.toLowerCase());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<String> getTransportStreamTypeNames()
   {
      return new HashSet<String>(transportStreamTypes.keySet());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isResource(int resourceId)
   {
      boolean result = false;
      // Checks every type in turn and stops at the first that holds the id. With no types
      // registered, the result is false.
      for (ResourceType resource : resourceTypes.values())
      {
         result = resource.isResource(resourceId);
         if (result)
         {
            break;
         }
      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Resource getResource(int resourceId)
   {
      Resource result = null;
      // Same search as isResource; null when no type holds the id.
      for (ResourceType resource : resourceTypes.values())
      {
         result = resource.getResource(resourceId);
         if (result != null)
         {
            break;
         }
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onEndRequest()
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         LOGGER.log(SAPILevel.DEBUG, "4034");
      }
      // The service's own listener changes state before the event reaches each type. Each type
      // then disposes its non-persistent resources owned by the current thread.
      listener.onEndRequest();

      // propagate the onEndRequest event to resource types
      for (ResourceType resource : resourceTypes.values())
      {
         resource.onEndRequest();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onStartRequest()
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         LOGGER.log(SAPILevel.DEBUG, "4035");
      }
      listener.onStartRequest();

      // propagate the onStartRequest event to resource types
      for (ResourceType resource : resourceTypes.values())
      {
         resource.onStartRequest();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void dispose()
   {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         LOGGER.log(SAPILevel.DEBUG, "4036");
      }
      // Each type disposes all of its resources, persistent ones included, before the maps are
      // emptied.
      listener.dispose();

      // propagate the dispose event to resource types
      for (ResourceType resource : resourceTypes.values())
      {
         resource.dispose();
      }

      resourceTypes.clear();
      resourceTypesById.clear();
      transportStreamTypes.clear();
      fileStreamTypes.clear();
      filterTypes.clear();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isDisposed()
   {
      return listener.isDisposed();
   }
   
/** Used to register a filter
 *  Filter types have to be registered in order to add, remove or access filters
 *  
 *  @param streamFilterType the StreamFilterType implementation to register
 */
   
@Override	
   public void registerFilterType(StreamFilterType streamFilterType)
   {
      String filterName = streamFilterType.getFilterName();
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
         Object[] inserts = { filterName};
         LOGGER.log(SAPILevel.DEBUG, "4030", inserts);
      }
      
      //Maintain a map to later add compatible filters
      filterTypes.put(filterName, streamFilterType);
   }
   

/** Get the stream filter type registered under the given name, or null if none.
 * @param filterName The stream filter name
 * @return StreamFilterType - the FilterType from the resource service
 */
   
@Override	
   public StreamFilterType getStreamFilterType(String filterName)
   {
	
	   return filterTypes.get(filterName);
   }

/** Return a Set of the registered stream filter names
 * @return Set of stream filter type names
 */
   
public Set<String> getStreamFilterTypeNames(){
	
	   return new LinkedHashSet<String>(filterTypes.keySet());
   }

/**
 * Method to create a stream bucket resource
 * @param persistent is true if the bucket is persistent resource, false otherwise
 * @return the created stream bucket resource
 */
@Override
public Resource createStreamBucket(boolean persistent) {
	
	// Look up the corresponding resource type
	String resourceTypeName = "userfilter.bucket";
	// Requires the "userfilter.bucket" type that the constructor registers. The bucket and its
	// resource get the same persistent flag.
	ResourceType resourceType = getResourceType(resourceTypeName);

	//Create the StreamBucket instance specific to the stream bucket
	StreamBucket bucket = new StreamBucket();
	//Set the persistent flag of the bucket
	bucket.setPersistent(persistent);
	
	// Create the resource associated with the stream bucket
	return resourceType.createResource(null, persistent, bucket, null);
	
}

/**
 * Method to create a stream bucket resource using a stream bucket 
 * @param bucket to which the resource needs to created.
 * @return the created stream bucket resource
 */
@Override
public Resource createStreamBucket(StreamBucket bucket) {
	
	// Look up the corresponding resource type
	String resourceTypeName = "userfilter.bucket";
	// The resource takes its persistence from the bucket itself.
	ResourceType resourceType = getResourceType(resourceTypeName);

	// Create the resource associated with the stream bucket
	return resourceType.createResource(null, bucket.isPersistent(), bucket, null);
	
}

/**
 * Method to a create bucket brigade resource.
 * @param brigade is the bucket brigade instance to  resource.
 * @return the stream bucket brigade resource.
 */
@Override
public Resource createStreamBucketBrigade(List<StreamBucket> brigade){
	
	// Look up the corresponding resource type 
	String resourceTypeName = "userfilter.bucket brigade";
    // Brigade resources are always created non-persistent, so they are disposed at the end of the
    // request on their owning thread.
    ResourceType resourceType = getResourceType(resourceTypeName);
	
	//Create the resource associated with the stream bucket brigade
	return resourceType.createResource(null, false, brigade, null);
}

}
