package com.ibm.p8.library.standard.streams.types;

import com.ibm.phpj.resources.Resource;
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
 * The php:// file stream type for php://memory and php://temp: each open is a new in-memory
 * byte array stream. Other php:// names (php://input) are the SAPI's.
 */
public class PhpStreamTypeImpl extends FileStreamTypeBaseImpl
{
  private static final String PHP_STREAM_SCHEME_NAME = "php";

  private RuntimeServices runtimeServices;

  public PhpStreamTypeImpl(RuntimeServices runtimeServices)
  {
    this.runtimeServices = runtimeServices;
    this.setSchemeName(PhpStreamTypeImpl.PHP_STREAM_SCHEME_NAME);
    this.setFileStreamTypeFeatures(new FileStreamTypeFeatures());
    StreamFeatures streamFeatures = new StreamFeatures();
    streamFeatures.setRead(true).setSeek(true).setWrite(true);
    this.setStreamFeatures(streamFeatures);
  }

  /**
   * Opens php://memory or php://temp (with or without a /maxmemory:NN suffix, which a byte
   * array stream does not need).
   */
  @Override
  public Resource open(
    ConfigurationOptions configurationOptions,
    StreamContext streamContext,
    String url,
    String openMode)
  {
    String name = url.toLowerCase();
    if (!name.equals("php://memory") && !name.equals("php://temp") && !name.startsWith("php://temp/"))
    {
      throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
    }
    FileStream fileStream = StreamFactory.createByteArrayFileStream(
      this.runtimeServices, url, configurationOptions, openMode, streamContext, this);
    ResourceType resourceType = this.runtimeServices.getResourceService().getResourceType(
      ResourceTypeNames.getResourceTypeName(false));
    // Anonymous: resource names are unique within a type, and each open is its own stream.
    return resourceType.createResource(null, false, fileStream, null);
  }
}
