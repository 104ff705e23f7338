package com.ibm.p8.library.standard.streams.types;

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

/**
 * This class implements the byte array file stream type.
 */
public class ByteArrayFileStreamTypeImpl extends FileStreamTypeBaseImpl
{
  //
  // The name of the byte array file stream.
  //
  private static final String BYTE_ARRAY_FILE_STREAM_SCHEME_NAME = "bytes";

  //
  // The XAPI.
  //
  private RuntimeServices runtimeServices;

  /**
   * Constructor.
   *
   * @param runtimeServices the XAPI
   */
  public ByteArrayFileStreamTypeImpl(RuntimeServices runtimeServices)
  {
    // The runtime services are kept so that open() can look up resource types and build the stream
    // for each call.
    this.runtimeServices = runtimeServices;

    //
    // Set the scheme name.
    //
    this.setSchemeName(ByteArrayFileStreamTypeImpl.BYTE_ARRAY_FILE_STREAM_SCHEME_NAME);

    //
    // Set the file stream type features.
    //
    FileStreamTypeFeatures typeFeatures = new FileStreamTypeFeatures();
    this.setFileStreamTypeFeatures(typeFeatures);

    //
    // Set the file stream features.
    //
    StreamFeatures streamFeatures = new StreamFeatures();
    // Byte array streams allow read, seek and write. The HTTP type, by contrast, leaves its stream
    // features at their defaults.
    streamFeatures.setRead(true).setSeek(true).setWrite(true);
    this.setStreamFeatures(streamFeatures);
  }

  /**
   * This method opens a stream of the implemented type.
   * 
   * @param configurationOptions - configuration options
   * @param streamContext - the stream context to use
   * @param url - the target URL
   * @param openMode - the open mode to use
   * @return the stream handle resource
   */
  @Override
  public Resource open(
    ConfigurationOptions configurationOptions,
    StreamContext streamContext,
    String url,
    String openMode)
  {
    // Persistent opens are refused up front. Everything created below is non-persistent (type name
    // from false, createResource with false).
    if (configurationOptions.getPersistent())
    {
      throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
    }

    //
    // Construct the resource type and create the resource.
    //
    String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);

    ResourceService resourceService = this.runtimeServices.getResourceService();
    ResourceType resourceType = resourceService.getResourceType(resourceTypeName);

    //
    // Need to go see if this is the byte array file stream.
    //
    String urlPrefix = "bytes://";
    if (!url.startsWith(urlPrefix))
    {
      throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
    }

    //
    // Create a file stream containing the actual byte array stream.
    //
    FileStream fileStream = StreamFactory.createByteArrayFileStream(
      this.runtimeServices,
      url,
      configurationOptions,
      openMode,
      streamContext,
      this);

    // The full URL becomes the resource name, and the resource wraps fileStream.
    return resourceType.createResource(url, false, fileStream, null);
  }
}
