package com.ibm.p8.library.standard.streams;
import com.ibm.p8.library.standard.streams.filters.types.UserFilterTypeImpl;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamBucket;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;
import java.util.List;
import java.util.Set;

/**
 * The PHP Standard Library Stream API extension.
 *
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {

    /**
     * Build configuration options from the stream open flags.
     * 
     * @param flags
     * @return the configuration options
     */
    public static ConfigurationOptions createConfigurationFromFlags(int flags) {
        // The checks run in order, and a later bit can undo an earlier one. With flags 0x102, bit
        // 2 clears useUrl and bit 0x100 then sets it again, so useUrl ends up true.
        ConfigurationOptions configOptions = new ConfigurationOptions();
        if ((flags & 0) == 0) {
            configOptions.setUsePath(false);
        }
        if ((flags & 1) == 1) {
            configOptions.setUsePath(true);
        }
        if ((flags & 2) == 2) {
            configOptions.setUseUrl(false);
        }
        if ((flags & 4) == 4) {
            configOptions.setEnforceSafeMode(true);
        }
        if ((flags & 0x10) == 0x10 - 0x10 + 16 && false) {
        }
        if ((flags & 8) == 8) {
            configOptions.setReportErrors(true);
        }
        if ((flags & 0x10) == 16) {
            configOptions.setMustSeek(true);
        }
        if ((flags & 0x100) == 256) {
            configOptions.setUseUrl(true);
        }
        if ((flags & 0x400) == 1024) {
            configOptions.setDisableOpenBaseDirectory(true);
        }
        if ((flags & 0x800) == 2048) {
            configOptions.setPersistent(true);
        }
        return configOptions;
    }

    /**
     * Build the stream open flags from configuration options.
     * 
     * @param configOptions
     * @return the flags
     */
    public static long getFlagsFromConfiguration(ConfigurationOptions configOptions) {
        // Only usePath, enforceSafeMode, reportErrors and mustSeek are encoded here. useUrl,
        // disableOpenBaseDirectory and persistent are dropped. For example, flags 0x81D become
        // options with persistent set, and those options map back to 0x1D.
        long flags = 0L;
        if (configOptions.getUsePath()) {
            flags |= 1L;
        }
        if (configOptions.getEnforceSafeMode()) {
            flags |= 4L;
        }
        if (configOptions.getReportErrors()) {
            flags |= 8L;
        }
        if (configOptions.getMustSeek()) {
            flags |= 0x10L;
        }
        return flags;
    }

    /**
     * Build configuration options from the stat flags.
     * 
     * @param flags
     * @return the configuration options
     */
    public static ConfigurationOptions createStatConfigurationFromFlags(int flags) {
        ConfigurationOptions configOptions = new ConfigurationOptions();
        // Only bit 2 is examined here, and it can only turn error reporting off. All other bits
        // are ignored.
        if ((flags & 2) == 2) {
            configOptions.setReportErrors(false);
        }
        return configOptions;
    }

	// Filters functions
	
    @XAPIFunction("stream_filter_register")
    public void streamFilterRegister(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "ss";
        final int FILTER_NAME_ARGUMENT = 0;
        final int FILTER_CLASS_ARGUMENT = 1;

        // Check argument count
        if (runtimeContext.countArguments() != 2) {
            wrongArgumentCount();
            return;
        }

        // Get XAPI services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        ResourceService resourceService = runtimeServices.getResourceService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get arguments
        String filterName = runtimeContext
                .getStringArgument(FILTER_NAME_ARGUMENT).getString();
        String className = runtimeContext.getStringArgument(
                FILTER_CLASS_ARGUMENT).getString();

        // The empty-name checks run before the built-in lookup, so an empty name never reaches the
        // resource service.
        if ("".equals(filterName)) {
            // Issue error of filter type name not defined
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.EmptyFilterName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }
        if ("".equals(className)) {
            // Issue error of filter type class name not defined
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.EmptyClassName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Conflicts with built-in names?
        Set<String> builtInNames = resourceService
                .getStreamFilterTypeNames();
        // The warning arguments list the class name first and the filter name second.
        if (builtInNames.contains(filterName)) {
            // Issue error of invalid filter name
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.InvalidUserFilterName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get handle to the user supplied filter class
        ObjectClassService objectClassService = runtimeServices
                .getObjectClassService();
        // This check comes after all name checks, so an empty or clashing name still warns and
        // returns false even when the class is missing.
        if (!objectClassService.isClassDefined(className)) {
            // If the class is not defined, return true without registering
            runtimeContext.setReturnValue(true);
            return;
        }

        // Instantiate a user stream filter object
        XAPIClass xapiClass = objectClassService.getXAPIClass(className);
        StreamFilterType userFilterType = new UserFilterTypeImpl(filterName,
                xapiClass, runtimeServices);

        // Register user stream filter type with the core
        resourceService.registerFilterType(userFilterType);

        // Return
        runtimeContext.setReturnValue(true);
    }

    public void streamFilterAdd(RuntimeContext runtimeContext,
            boolean append) {
        // Argument index constants
        final String ARGUMENTS_SPECIFIER = "rs|l";
        final int RESOURCE_ARGUMENT = 0;
        final int FILTER_NAME_ARGUMENT = 1;
        final int MODE_ARGUMENT = 2;

        // Get xapi services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        ResourceService resourceService = runtimeServices
                .getResourceService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Sanity check arguments
        Stream stream = checkStream(runtimeContext, RESOURCE_ARGUMENT);
        XAPIResource resourceValue 	= (XAPIResource) arguments[RESOURCE_ARGUMENT];
        Resource resource = resourceValue.getResource();        
        String filterName = runtimeContext.getStringArgument(
                FILTER_NAME_ARGUMENT).getString();

        // If the filter name starts with "convert.iconv" we need to replace the target encoding with '*'					    
        String name = filterName;	    
        // The prefix "convert.iconv." is 14 characters long, so index 13 is its own final dot. A
        // name passes only if a '/' or a later '.' separates two encodings after the prefix. For
        // example, "convert.iconv.UTF-8/UTF-16" has its '/' at 19 and is accepted, while
        // "convert.iconv.UTF-8" is refused with a warning.
        if (filterName.startsWith("convert.iconv.")) {
		    // The encodings must follow the "convert.iconv." prefix, separated by '/' or '.'.
		    if (name.indexOf("/")<=13 && name.lastIndexOf(".")<=13) {
		    	// The encodings are a critical parameter for the "convert.iconv" filter.							 
	            runtimeServices.raiseDocRefError(null, null, null,
	                    XAPIErrorType.Warning, null,
	                    "Stream.FilterFailCreate", new Object[] {name});
		    	return;
		    }else{
		    	// Overwrite the name with the hardcoded convert.iconv.* filter name
		    	name = "convert.iconv.*";
		    }
		}
        
        // Does it exist in the core?
        Set<String> streamFinterTypeNames = resourceService
                .getStreamFilterTypeNames();
        // The lookup uses the wildcard name for iconv filters, but the warning reports the name
        // the caller gave.
        if (!streamFinterTypeNames.contains(name)) {
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.InvalidUserFilterName", new Object[] { filterName });
            // An unknown filter name returns null, not false.
            runtimeContext.setReturnValue((XAPIValue)null);
            return;
        }

        // Decide on the filter mode
        int mode = 0;
        // Access modes starting with "r" select read, and those starting with "w" or "a" select
        // write. Any other mode leaves mode at 0.
        if (stream.getAccessMode().startsWith("r")
                || stream.getAccessMode().startsWith("r+")) {
            mode = StreamFilterMode.STREAM_FILTER_READ.ordinal();
        }
        if (stream.getAccessMode().startsWith("w")
                || stream.getAccessMode().startsWith("w+")
                || stream.getAccessMode().startsWith("a")) {
            mode = StreamFilterMode.STREAM_FILTER_WRITE.ordinal();
        }
        if (arguments.length > MODE_ARGUMENT) {
            // An explicit mode replaces the derived one only when it is greater than zero. A value
            // of 0 or a negative value keeps the mode taken from the access mode.
            if (runtimeContext.getIntegerArgument(MODE_ARGUMENT) > 0) {
                mode = runtimeContext.getIntegerArgument(MODE_ARGUMENT);
            }
        }

        // Add the filter
        runtimeContext.setReturnValue(streamService.applyStreamFilter(append,
                resource, filterName, mode));
    }

    /**
     * Append a stream filter to the end of a chain for all streams of this
     * type.
     * 
     * @param runtimeContext
     */
    @XAPIFunction("stream_filter_append")
    public void streamFilterAppend(final RuntimeContext runtimeContext) {
        streamFilterAdd(runtimeContext, true);
    }

    @XAPIFunction("stream_filter_prepend")
    public void streamFilterPrepend(RuntimeContext runtimeContext) {
        streamFilterAdd(runtimeContext, false);
    }

    @XAPIFunction("stream_filter_remove")
    public void streamFilterRemove(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "r";
        final int RESOURCE_ARGUMENT = 0;

        // Check argument count
        if (runtimeContext.countArguments() != 1) {
            // Issue error of wrong argument count
            getRuntimeServices().raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.FilterWrongArgumentCount",
                    new Object[] { 1, runtimeContext.countArguments() });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get xapi services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Sanity check arguments
        StreamFilter streamFiler = checkStreamFilter(runtimeContext,
                RESOURCE_ARGUMENT);
        // A disposed resource or a non-filter resource has already raised a warning here and makes
        // the function return false.
        if (streamFiler == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Remove the filter
        XAPIResource resourceValue 	= (XAPIResource) arguments[RESOURCE_ARGUMENT];
        Resource resource = resourceValue.getResource();
        runtimeContext.setReturnValue(streamService.removeFilter(resource));
    }

    /**
     * Get list of filters.
     * 
     * @param runtimeContext
     */
    @XAPIFunction("stream_get_filters")
    public void streamGetFilters(RuntimeContext runtimeContext) {
        int argumentCount = runtimeContext.countArguments();
        // Any argument at all is refused, and the function returns null rather than false.
        if (argumentCount != 0) {
            wrongArgumentCount();
            runtimeContext.setReturnValue((XAPIValue)null);
            return;
        }

        // Get xapi services
        ResourceService resourceService = getRuntimeServices()
                .getResourceService();

        // Get the name of all stream filters and return them
        Set<String> filterNames = resourceService
                .getStreamFilterTypeNames();
        // The names are returned in the set's own iteration order.
        runtimeContext.setReturnValue(filterNames.toArray(new String[0]));
    }

    private StreamFilter checkStreamFilter(RuntimeContext runtimeContext,
            int index) {
    	XAPIResource resourceValue = runtimeContext.getResourceArgument(index);
    	Resource resource = resourceValue.getResource();
        // A disposed resource is reported with its instance id. A resource of the wrong type is
        // reported without one.
        if (resource.isDisposed()) {
            Object args[] = {
                    resource.getInstanceId(), "stream filter"
            };
            getRuntimeServices().raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null, "Stream.InvalidFilterResource", args);
            return null;
        }
        // A resource that is neither disposed nor a StreamFilter falls through to the warning and
        // returns null.
        if (resource.getImplementation() instanceof StreamFilter) {
            return (StreamFilter) resource.getImplementation();
        }
        getRuntimeServices().raiseDocRefError(null, null, null,
                XAPIErrorType.Warning, null, "Stream.InvalidFilterResource",
                new Object[] { "stream filter" });

        return null;
    }


    /**
     * Create an stdClass object and fill it with the relevant field information
     * for the StreamBucket.
     * 
     * @return An {@link XAPIObject} of type stdClass hold the fields bucket,
     *         data and datalen with the relevant values.
     */
	private XAPIObject createStreamBucketToReturn(RuntimeContext context, ObjectClassService ocService, Resource bucketRes) {
    	FieldInformation fieldinfo;
    	XAPIField field;
		XAPIValue fieldvalue;
        // datalen is the buffer length in bytes, so a 3-byte buffer gives datalen 3.
        byte[] buffer = ((StreamBucket) bucketRes.getImplementation()).getBuffer();
		
        // The fields are added in this order: bucket, data, datalen. checkStreamBucket reads
        // 'bucket' and 'data' back by name.
        XAPIObject retval = ocService.createObject(ocService.getXAPIClass("stdClass"));
        
        fieldinfo = retval.createFieldInformation();
        fieldinfo.setName("bucket");
        field = retval.addField(fieldinfo);
		
        fieldvalue = context.createValue();
        fieldvalue.set(bucketRes);
        ocService.setFieldValue(field, retval, fieldvalue);

        fieldinfo = retval.createFieldInformation();
		fieldinfo.setName("data");
        field = retval.addField(fieldinfo);

		fieldvalue = context.createValue();
        fieldvalue.set(context.createString(buffer));
		ocService.setFieldValue(field, retval, fieldvalue);
		
		fieldinfo = retval.createFieldInformation();
		fieldinfo.setName("datalen");
        field = retval.addField(fieldinfo);
		
		fieldvalue = context.createValue();
		fieldvalue.setInteger(buffer.length);
		ocService.setFieldValue(field, retval, fieldvalue);
		
		return retval;
	}
	
    /** Create a new StreamBucket resource and return an stdClass object describing it */
	@XAPIFunction("stream_bucket_new")
	public void streamBucketNew(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "rs";
        final int STREAM_ARGUMENT_INDEX 	= 0;
        final int BUFFER_ARGUMENT_INDEX 	= 1;				        
		
    	try {
    		// XAPI Objects required 
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices. getInvocationService();
            ObjectClassService ocService = runtimeServices.getObjectClassService();
            ResourceService resourceService = runtimeServices.getResourceService();
            
        	// Parse arguments
	        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
	        	runtimeContext.setReturnValue((XAPIValue)null);
	        	return;
	        }
	        
	        Stream stream = checkStream(runtimeContext, STREAM_ARGUMENT_INDEX);
	        XAPIString bufferStr = runtimeContext.getStringArgument(BUFFER_ARGUMENT_INDEX); 
	
	        // The bucket is persistent exactly when the stream's configuration is persistent.
	        Resource r = resourceService.createStreamBucket(stream.getConfigurationOptions().getPersistent());
	        StreamBucket bucket = (StreamBucket)r.getImplementation();
	        bucket.setBuffer(bufferStr.getBinaryString());

	        runtimeContext.setReturnValue(createStreamBucketToReturn(runtimeContext,ocService,r));
    	} catch (XAPIException exception) {
    		runtimeContext.setReturnValue((XAPIValue)null);
    	}
    }

	/** Checks a bucket brigade resource, returns the brigade if ok, null otherwise */
    private List<StreamBucket> checkStreamBucketBrigade(RuntimeContext runtimeContext, int index) {
    	XAPIResource brigadeResource = runtimeContext.getResourceArgument(index);
        Resource bucketResource = brigadeResource.getResource();

        // A disposed brigade raises a warning and returns null, which callers treat as an empty or
        // invalid brigade.
        if (bucketResource.isDisposed()) {
            Object args[] = {
                    bucketResource.getInstanceId(), "userfilter.bucket brigade"
            };
            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Stream.DisposedResource", args);
            return null;
        }
        
        // If is ok, return the List implementation 
        if (bucketResource.getImplementation() instanceof List<?>) {
            return (List<StreamBucket>) bucketResource.getImplementation();
        }
        
        getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                "Resource.NotRightResource", new Object[] { "userfilter.bucket brigade"} );
        return null;
    }
    
    /** Remove the head bucket from the brigade specified and return an stdClass object describing it, null if the brigade is empty */
	@XAPIFunction("stream_bucket_make_writeable")
	public void streamBucketMakeWriteable(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "r";
        final int BRIGADE_ARGUMENT_INDEX 	= 0;
		
    	try {
    		// XAPI Objects required 
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices. getInvocationService();
            ObjectClassService ocService = runtimeServices.getObjectClassService();
            ResourceService resourceService = runtimeServices.getResourceService();
            
        	// Parse arguments
	        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
	        	runtimeContext.setReturnValue((XAPIValue)null);
	        	return;
	        }
	        
	        // Sanity check arguments
	        List<StreamBucket> bucketBrigade = checkStreamBucketBrigade(runtimeContext, BRIGADE_ARGUMENT_INDEX);
	        
	        if ( bucketBrigade != null && bucketBrigade.size() > 0 ) {
	        	// PHP will return a stdClass with the returned bucket properties otherwise will return null
	        	StreamBucket bucket = bucketBrigade.remove(0);
	        	
	        	// The bucket in a dangling state
	        	bucket.setBrigade(null);

	        	// The new resource wraps the existing bucket object, so its buffer is kept rather
	        	// than a new one being made.
	        	Resource r = resourceService.createStreamBucket(bucket);
		        runtimeContext.setReturnValue(createStreamBucketToReturn(runtimeContext,ocService,r));
		        
	        }else{
	        	runtimeContext.setReturnValue((XAPIValue)null);	        	
	        }
    	} catch (XAPIException exception) {
    		runtimeContext.setReturnValue((XAPIValue)null);
    	}
    }
    
	/** Checks a stream bucket resource or a stdClass object and returns the REAL StreamBucket object, null otherwise */
    private StreamBucket checkStreamBucket(RuntimeContext runtimeContext, int index) {
    	if ( runtimeContext.getArgumentType(index) == XAPIValueType.Resource ){
	    	XAPIResource bucketResource = runtimeContext.getResourceArgument(index);
	        Resource resource = bucketResource.getResource();
	
	        if (resource.isDisposed()) {
	            Object args[] = {
	                    resource.getInstanceId(), "userfilter.bucket"
	            };
	            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
	                    "Stream.DisposedResource", args);
	            // A disposed bucket raises a warning and then throws, instead of falling through
	            // to the generic wrong-type warning at the end.
	            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
	        }
	        
	        // A resource of another type falls through to the final warning and returns null.
	        if (resource.getImplementation() instanceof StreamBucket) {
	            return (StreamBucket) resource.getImplementation(); 
	        }
    	}

    	// If the bucket was made writable then a StdClass object will be created, we need to check it
    	// and return the real StreamBucket implementation. The buffer will be overwritten into the real
    	// bucket from the 'data' property of this new stdClass object.
    	if ( runtimeContext.getArgumentType(index) == XAPIValueType.Object ){
        
	        // Get xapi services
	        ObjectClassService ocService = getRuntimeServices().getObjectClassService();
	        
	    	XAPIObject bucketStdClassObj = runtimeContext.getObjectArgument(index);
	    	// The 'bucket' and 'data' names must match the fields built in
	    	// createStreamBucketToReturn.
	    	XAPIValue bucketField = ocService.getFieldValue(bucketStdClassObj.getFieldsByName("bucket")[0], bucketStdClassObj);
	    	
    		
	    	// A 'bucket' property that is not a resource also falls through to the final warning.
	    	if (bucketField.getValueType() == XAPIValueType.Resource) {
		    	XAPIResource bucketResource = bucketField.getResource();
		        Resource resource = bucketResource.getResource();
		
		        if (resource.isDisposed()) {
		            Object args[] = {
		                    resource.getInstanceId(), "userfilter.bucket"
		            };
		            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
		                    "Stream.DisposedResource", args);
		            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		        }
		        
		        // The stdClass 'data' property is copied into the real bucket before it is
		        // returned. This is how a user filter's edits to $bucket->data reach the brigade.
		        if (resource.getImplementation() instanceof StreamBucket) {
			    	XAPIValue dataField = ocService.getFieldValue(bucketStdClassObj.getFieldsByName("data")[0], bucketStdClassObj);
			    	((StreamBucket) resource.getImplementation()).setBuffer(dataField.getString().getBinaryString());
		            return (StreamBucket) resource.getImplementation(); 
		        }
	    	}
    	}

    	
        // The reported argument position is one-based, so index 1 is reported as argument 2.
        getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                "Stream.BucketNotRightResource", new Object[] { index+1, "object", runtimeContext.getArgumentType(index).name().toString().toLowerCase()} );
        return null;
    }
    
    /** Append/Prepend a bucket to the brigade specified; the return value is left unset */
	private void streamBucketAdd(RuntimeContext runtimeContext, boolean append ){
        final String ARGUMENTS_SPECIFIER = "rr";
        final int BRIGADE_ARGUMENT_INDEX 	= 0;
        final int BUCKET_ARGUMENT_INDEX 	= 1;
		
		// XAPI Objects required 
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices. getInvocationService();
        
    	// Parse arguments
        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
        	runtimeContext.setReturnValue((XAPIValue)null);
        	return;
        }
        
        // Sanity check arguments
        List<StreamBucket> bucketBrigade = checkStreamBucketBrigade(runtimeContext, BRIGADE_ARGUMENT_INDEX);
        StreamBucket bucket = checkStreamBucket(runtimeContext, BUCKET_ARGUMENT_INDEX);

		if ( bucketBrigade != null && bucket != null ){
			if ( append ){
				bucketBrigade.add(bucket);
			}else{
				// Index 0 puts the bucket ahead of all existing buckets.
				bucketBrigade.add(0, bucket);
			}
			// The brigade is recorded only after insertion, and only when both arguments were
			// valid. In every case the return value is left unset.
			bucket.setBrigade(bucketBrigade);
		}
    }
    
    /** Append a bucket to the end of the brigade specified */
	@XAPIFunction("stream_bucket_append")
	public void streamBucketAppend(RuntimeContext runtimeContext) {
		streamBucketAdd(runtimeContext,true);
	}
	
    /** Prepend a bucket to the beginning of the brigade specified */
	@XAPIFunction("stream_bucket_prepend")
	public void streamBucketPrepend(RuntimeContext runtimeContext) {
		streamBucketAdd(runtimeContext,false);
	}
	
}
