package com.ibm.p8.library.zlib;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.FileStreamTypeBaseImpl;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIException;

import java.io.IOException;

/**
 * Implementation of a URI stream of type zlib
 */
public class ZLibStreamTypeImpl extends FileStreamTypeBaseImpl {

    private static final String ZLIB_STREAM_TYPE_NAME="ZLIB";
	
    private static final String ZLIB_STREAM_SCHEME_NAME="compress.zlib";

    private static final String SCHEME_SEPARATOR = "://";

    private static final String ZLIB_SCHEME_COMPLETE = ZLIB_STREAM_SCHEME_NAME + SCHEME_SEPARATOR;

    private RuntimeServices runtimeServices;

    public ZLibStreamTypeImpl(RuntimeServices rs){
    	this.runtimeServices = rs;
    	setSchemeName(ZLIB_STREAM_SCHEME_NAME);
    	
    	FileStreamTypeFeatures fileStreamTyptFeatures = new FileStreamTypeFeatures();
    	setFileStreamTypeFeatures(fileStreamTyptFeatures);

    	StreamFeatures streamFeatures = new StreamFeatures();
    	// Streams of this type advertise read, seek and write.
    	streamFeatures.setRead(true).setSeek(true).setWrite(true);
    	setStreamFeatures(streamFeatures);
    }

	public String getLabel() {
		return ZLIB_STREAM_TYPE_NAME;
	}

	public Resource open(ConfigurationOptions configurationOptions,
			StreamContext context, String fileName, String mode) {
		// Opens through the stream layer record this type on the stream, unlike the zlib
		// functions, which pass false.
		return open(configurationOptions, context, fileName, mode, true);
	}
	
	public Resource open(ConfigurationOptions configurationOptions,
			StreamContext context, String fileName, String mode, boolean includeType) {
		String actualFileName = fileName;
		if ( fileName.toLowerCase().startsWith( ZLIB_SCHEME_COMPLETE ) ) {
			//Remove the scheme from the fileName
			actualFileName = fileName.substring(ZLIB_SCHEME_COMPLETE.length());
		}

		//Get the resource service
		ResourceService resourceService = runtimeServices.getResourceService();
			
		try {
			// Set the stream type.  If the open call came from the zlib functions we can leave the stream type null
			FileStreamType type = null;
			if (includeType) {
				type = this;
			}
			//Get the Zlib Stream Impl for this open request
			FileStream fileStream = new ZlibStreamImpl(runtimeServices, actualFileName, configurationOptions, mode, null, type);
			
			//Create and return the stream resource
			String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
			ResourceType resourceType = resourceService.getResourceType (resourceTypeName );
			
			//Return the stream resource
			return resourceType.createResource( null, false, fileStream, null );
		} catch (IOException e) {
			// An IOException from creating the stream is rethrown unchecked as an XAPIException.
			throw new XAPIException(e);
		}
	}

	/**
	 * Always returns false.
	 */
	public boolean checkAccess(ConfigurationOptions configurationOptions,
			StreamContext streamContext, String url,
			CheckAccessType accessType) {
		//Not implemented 
		return false;
	}

	/**
	 * Copies through streamService.open with the given names. Returns true only when the copy
	 * completes; failures propagate as exceptions.
	 */
	public boolean copy(final ConfigurationOptions configurationOptions,
			final StreamContext streamContext, final String from, final String to) {

		Resource src=null, dest=null;
		StreamService streamService = runtimeServices.getStreamService();

		ConfigurationOptions configOptions = new ConfigurationOptions();
		configOptions.setReportErrors ( true );

		try {	
			//Open a stream for the source file.
			src = streamService.open(configOptions, null,from, "r");
			// This is set after the source is opened, so safe mode is enforced only for the
			// destination.
			configOptions.setEnforceSafeMode ( true );
			//Open a stream for the destination file.
			dest = streamService.open(configOptions, null,to, "w");
			//Copy the data from the source to dest.
			streamService.copy(src, dest, -1L);
			return true;
		} finally {
    		//Close the src stream
    		if (src != null) {
    			// Both streams are closed in finally, each only if it was opened.
    			streamService.close(src);
    		} 

    		//Close the dest stream
    		if (dest != null) {
    			streamService.close(dest);
    		}
    	} 
	}
	
}
