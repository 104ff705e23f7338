package com.ibm.p8.sapi.cics;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamTypeBaseImpl;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFactory;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.InputStream;

public class SAPIInputStream extends FileStreamTypeBaseImpl {

	// Defines the 'php' part of a URL php://input
    private static final String PHP_FILE_STREAM_SCHEME_NAME = "php";

    /**
     * Null until setInputStream is called; open passes the held value to the stream factory
     * unchanged, null included.
     */
    private InputStream is;
    private RuntimeServices runtimeServices;
		
	public SAPIInputStream(RuntimeServices runtimeServices) {

		this.runtimeServices = runtimeServices;

        setSchemeName(PHP_FILE_STREAM_SCHEME_NAME);
        
        FileStreamTypeFeatures typeFeatures = new FileStreamTypeFeatures();

        setFileStreamTypeFeatures(typeFeatures);

        StreamFeatures streamFeatures = new StreamFeatures();
        // Only read support is switched on here; the other stream features keep their defaults.
        streamFeatures.setRead(true);

        setStreamFeatures(streamFeatures);
	}

	/**
	 * Must be called before open, which wraps whatever stream is held at that moment.
	 */
	public void setInputStream(InputStream is) {
		this.is = is;
	}

	public Resource open(ConfigurationOptions configurationOptions, StreamContext streamContext, String url, String mode) {

		boolean persistent = configurationOptions.getPersistent();
		// The persistent option selects which resource type the new resource belongs to.
		String resourceTypeName = ResourceTypeNames.getResourceTypeName(persistent);
		ResourceService resourceService = runtimeServices.getResourceService();
		ResourceType resourceType = resourceService.getResourceType(resourceTypeName);
		
		// Only php://input is supported (case-insensitive)
		if (!(url.equalsIgnoreCase("php://input"))) {
			// open declares no checked exceptions, so XAPIException must be unchecked and goes
			// straight to the caller; no resource is created.
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}			
		// Passing this hands the factory this stream type along with the held InputStream, so the
		// new file stream reads from that stream.
		FileStream fileStream = StreamFactory.createInputStreamFileStream(runtimeServices,
				is,
				url,
				configurationOptions,
				mode,
				streamContext,
				this);
		return resourceType.createResource(null, false, fileStream, null);
	}
	
}
