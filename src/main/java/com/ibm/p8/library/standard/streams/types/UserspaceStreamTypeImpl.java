package com.ibm.p8.library.standard.streams.types;

import com.ibm.p8.library.standard.streams.UserspaceStreamImpl;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamTypeBaseImpl;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Implementation of 'user' file stream type. 
 *
 */
public class UserspaceStreamTypeImpl extends FileStreamTypeBaseImpl
{
	private XAPIClass userspaceClass;
	private RuntimeServices runtimeServices;

	/**
	 * Create the instance of 'user' stream type.
	 * 
	 * @param schemeName registered name of 'user' stream type
	 * @param inClass userspace stream class
	 * @param inRuntimeServices runtime services
	 */
	public UserspaceStreamTypeImpl(String schemeName, XAPIClass inClass,
			RuntimeServices inRuntimeServices)
	{
		// The scheme name is set first, before the feature sets, so the type is registered under
		// the name it was created with.
		setSchemeName(schemeName);
		
		// Type-level features advertise which URL operations the base class may forward here:
		// stat, access checks, mkdir, rmdir, rename, opendir and unlink.
		FileStreamTypeFeatures typeFeatures = new FileStreamTypeFeatures();

		typeFeatures
			.setStatUrl(true)
			.setAccessCheck(true);

		typeFeatures
			.setCreateDirectory(true)
			.setRemoveDirectory(true);

		typeFeatures.setRename(true);

		typeFeatures.setOpenDirectory(true);

		typeFeatures
			.setUnlink(true);

		setFileStreamTypeFeatures(typeFeatures);
		
		// Opened streams are declared readable only, with seek and write turned off.
		StreamFeatures streamFeatures = new StreamFeatures();
		streamFeatures
			.setRead(true)
			.setSeek(false)
			.setWrite(false);

		setStreamFeatures(streamFeatures);
		
		// Every operation is delegated to UserspaceStreamImpl with this class, so all instances of
		// this type share the same userspace class.
		userspaceClass = inClass;
		runtimeServices = inRuntimeServices;
	}

	/**
	 * Open a 'user' file stream.
	 * 
	 * @param fileName the name of the file to open
	 * @param mode the mode of the open
	 */
	public Resource open(ConfigurationOptions configurationOptions, StreamContext context, String fileName, String mode)
	{	
		// The stream context is not passed to create; only the class, name, mode and options reach
		// the userspace stream.
		FileStream userStream = UserspaceStreamImpl.create(userspaceClass, fileName, mode, configurationOptions,
				runtimeServices);
		
		// A null from create means the open failed, and null is passed back instead of a resource.
		if (userStream == null)
		{
			return null;
		}

		ResourceService resourceService = runtimeServices.getResourceService();
		ResourceType resourceType = resourceService.getResourceType("stream");
		
		// The resource is named by the stream's actual file name, not the requested one, and is
		// registered under the "stream" resource type.
		return resourceType.createResource(userStream.getActualFileName(), false, userStream, null);
	}
	
	/**
	 * Open a directory stream.
	 * 
	 * @param directoryName the name of the directory stream
	 * @param mode the mode of the open
	 */
	public Resource openDirectory(ConfigurationOptions configurationOptions, StreamContext context,
			String directoryName, String mode)
	{
		
		// The mode is not forwarded for directories; only the name and options reach the userspace
		// stream.
		FileStream userStream = UserspaceStreamImpl.openDirectory(userspaceClass, directoryName,
				configurationOptions, runtimeServices);

		if (userStream == null)
		{
			return null;
		}

		ResourceService resourceService = runtimeServices.getResourceService();
		ResourceType resourceType = resourceService.getResourceType("stream");

		return resourceType.createResource(userStream.getActualFileName(), false, userStream, null);
	}
	
	/**
	 * Unlink the filename
	 * 
	 * @param url the file to unlink
	 * @return true if OK, false if not
	 */
	public boolean unlink(ConfigurationOptions configurationOptions, StreamContext context, String url)
	{
		// The result is whatever the userspace implementation reports; no extra checks are made
		// here.
		return UserspaceStreamImpl.unlink(userspaceClass, configurationOptions,
				context, url, runtimeServices);
	}
	
	/**
	 * Rename the filename
	 * 
	 * @param from name of the source object to rename
	 * @param to name of the destination to rename
	 * @return true if OK, false if not
	 */
	public boolean rename(ConfigurationOptions configurationOptions, StreamContext context, String from, String to)
	{
		return UserspaceStreamImpl.rename(userspaceClass, configurationOptions, context,
				from, to, runtimeServices);
	}

	/**
	 * Make a directory.
	 * @param url directory to make
	 * @param recursive true if should recurse parent directories
	 * @return True if directories were made false if not
	 */
	public boolean createDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean recursive,
			int mode)
	{
		
		return UserspaceStreamImpl.createDirectory(userspaceClass, configurationOptions,
				context, url, recursive, mode, runtimeServices);
	}

	/**
	 * Remove a directory.
	 * @param url directory to remove
	 * @return True if removed false otherwise
	 */
	public boolean removeDirectory(ConfigurationOptions configurationOptions, StreamContext streamContext, String url)
	{
		
		return UserspaceStreamImpl.removeDirectory(userspaceClass, configurationOptions,
				streamContext, url, runtimeServices);		
	}
	

	/**
	 * Generate stat information for a file indicated by url
	 * 
	 * @param configurationOptions
	 * @param context
	 * @param url
	 * @param linkStatus if true and the object is a link, return link stat no target stat
	 */
	public StatInformation statUrl(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean linkStatus)
	{
		// With linkStatus true, the stat describes the link itself rather than its target.
		return UserspaceStreamImpl.getStat(userspaceClass, configurationOptions,
				context, url, linkStatus, runtimeServices);
	}
}
