package com.ibm.p8.library.standard.streams.types;

import com.ibm.p8.library.standard.streams.DirectoryWrapperImpl;
import com.ibm.p8.library.standard.streams.FileSystemFileStreamImpl;
import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamTypeBaseImpl;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File System File Stream Type Implementation.
 */
public class FileSystemFileStreamTypeImpl extends
		FileStreamTypeBaseImpl {
	private static final String FILE_STREAM_SCHEME_NAME = "file";

	// Private variables holding a reference to the RuntimeServices object that
	// is used to interact with the PHP system.
	private RuntimeServices runtimeServices;

	// The name of the stream type;
	private static final String FILE_STREAM_LABEL = "plainfile";

	// Directory check modes. Check for existence only
	private static final int EXISTS_ACCESS_MODE = 0;
	// Directory check modes. Check for executable status
	private static final int EXECUTE_ACCESS_MODE = 1;
	// Directory check modes. Check for write permission
	private static final int WRITE_ACCESS_MODE = 2;
	// Directory check modes. Check for read permission
	private static final int READ_ACCESS_MODE = 4;
	/**
	 * These are the codes returned by the native renameFile. RENAME_EXDEV makes rename fall back
	 * to a copy followed by a mode and owner change and the unlink of the source.
	 */
	private static final int RENAME_SUCCESS = 0;
	private static final int RENAME_FAILURE = -1;
	private static final int RENAME_EXDEV = 1;

	/**
	 * Creates the file system stream type and registers its features.
	 * 
	 * @param runtimeServices
	 */
	public FileSystemFileStreamTypeImpl(RuntimeServices runtimeServices) {
		super();

		this.runtimeServices = runtimeServices;
		setSchemeName(FILE_STREAM_SCHEME_NAME);

		// These flags declare the operations this type supports: stat, access check, mkdir, rmdir,
		// rename, directory open and unlink. Streams opened by it support read, seek and write.
		FileStreamTypeFeatures fileStreamFeatures = new FileStreamTypeFeatures();
		fileStreamFeatures.setStatUrl(true).setAccessCheck(true);
		fileStreamFeatures.setCreateDirectory(true).setRemoveDirectory(true);
		fileStreamFeatures.setRename(true);
		fileStreamFeatures.setOpenDirectory(true);
		fileStreamFeatures.setUnlink(true);

		setFileStreamTypeFeatures(fileStreamFeatures);

		StreamFeatures streamFeatures = new StreamFeatures();
		streamFeatures.setRead(true).setSeek(true).setWrite(true);

		setStreamFeatures(streamFeatures);
	}

	/*
	 * @see com.ibm.phpj.streams.StreamType#getLabel()
	 */
	public String getLabel() {
		return FILE_STREAM_LABEL;
	}

	/**
	 * Gets the native library instance. If the library object is not available,
	 * an exception is thrown.
	 * 
	 * @return
	 */
	XAPICLibrary getNativeLibrary(String url, boolean reportErrors) {
		InvocationService invocationService = runtimeServices
				.getInvocationService();
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();

		ExtensionInformation extensionInfo = extensionManager
				.getExtensionInformation(XAPICLibrary.class);
		XAPICLibrary library = null;
		if (extensionInfo != null) {
			// Get a C library instance from the ExtensionManager
			int extensionId = extensionInfo.getExtensionId();
			library = (XAPICLibrary) extensionManager
					.getExtensionInstance(extensionId);
		}

		// A library that is registered but reports no native code counts as unavailable. The
		// exception is always thrown, while the warning is raised only when reportErrors is set.
		if (library != null && library.isNativeLibraryAvailable()) {
			return library;
		} else {

			if (reportErrors) {
				String functionName = invocationService.getActiveFunction();
				runtimeServices.raiseError(XAPIErrorType.Warning, null,
						"Stream.NativeLibraryUnavailable", new Object[] {
								functionName, url });
			}
			// throw exception if native library is not available
			throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable,
					url);
		}
	}

	/**
	 * Checks if the base directory paths allow the file to be accessed
	 * 
	 * @param configurationOptions
	 * @param actualFileName
	 * @throws XAPIException with error code BaseDirectoryCheckFailed containing
	 *             the actual file name
	 */
	private void checkBaseDirectoryPaths(
			ConfigurationOptions configurationOptions, String actualFileName,
			String url) {

		// Check that we are allowed to access this file
		EnvironmentService environmentService = runtimeServices
				.getEnvironmentService();
		FileLoadingStrategy fls = environmentService.getFileLoadingStrategy();

		boolean allowedByBaseDirectory = fls
				.checkAgainstBaseDirectoryPaths(actualFileName, url, true);
		if (allowedByBaseDirectory == false) {
			// If the file is not allowed by open_base_directory set throw an
			// exception as this is a security issue.
			throw new XAPIException(XAPIExceptionCode.BaseDirectoryCheckFailed,
					actualFileName);
		}
	}

	/**
	 * Checks the stream is marked as persistent and can be reused. If it can't
	 * then null is returned.
	 * 
	 * @param configurationOptions
	 * @param actualFileName
	 * @param mode
	 * @return
	 */
	private Resource checkPersistentResource(
			ConfigurationOptions configurationOptions, String actualFileName,
			String mode) {
		String resourceName = getResourceName(configurationOptions,
				actualFileName, mode);
		if (configurationOptions.getPersistent()) {
			String typeName = ResourceTypeNames.getResourceTypeName(true);
			ResourceService resourceService = runtimeServices
					.getResourceService();
			ResourceType resourceType = resourceService
					.getResourceType(typeName);

			// Check for an existing resource
			Resource existingResource = null;
			// Only an existing resource of the persistent type with exactly this name is returned.
			// Non-persistent opens always get null.
			if (resourceType.isResource(resourceName)) {
				existingResource = resourceType.getResource(resourceName);
				return existingResource;
			}
		}
		return null;
	}

	/**
	 * Returns the resource name for a persistent stream. If the stream is not
	 * persistent null is returned.
	 * 
	 * @param configurationOptions
	 * @param actualFileName
	 * @param mode
	 * @return
	 */
	private String getResourceName(
			ConfigurationOptions configurationOptions, String actualFileName,
			String mode) {
		if (configurationOptions.getPersistent()) {
			// Mode "rb" and path "/tmp/a" give "streams_stdio_rb/tmp/a".
			return "streams_stdio_" + mode + actualFileName;
		} else
			return null;
	}

	/**
	 * Checks if a file is valid to open with the current flags and set errors
	 * if needed
	 * 
	 * @param configurationOptions
	 * @param url
	 * @param actualFileName
	 * @param mode
	 */
	private void checkFileDoesNotExist(
			ConfigurationOptions configurationOptions, String url,
			String actualFileName, String mode) {

		// If the file already exists and we are trying to create it using
		// "x" then report this is an invalid operation
		if (mode.startsWith("x+") || mode.startsWith("x")) {

			// Local file system file. Check for absolute file
			File file = new File(actualFileName);
			// The "x" prefix also covers "x+". Exclusive creation fails with InvalidArgument when
			// the file already exists.
			if (file.exists()) {
				if (configurationOptions.getReportErrors()) {
					runtimeServices.raiseDocRefError(null, url, null,
							XAPIErrorType.Warning, null,
							"Stream.OpenFailedFileExists", null);
				}
				throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
			}
		}
	}

	/**
	 * Checks if the file exists and retuns an error if it doesn't.
	 * 
	 * @param configurationOptions
	 * @param url
	 * @param actualFileName
	 * @param mode
	 */
	private void checkFileExists(ConfigurationOptions configurationOptions,
			String url, String actualFileName, String mode) {

		// Only modes beginning with "r" require the file to exist. A directory opened this way is
		// reported as PermissionDenied, not IsADirectory.
		if (mode.startsWith("r") || mode.startsWith("r+")) {
			File file = new File(actualFileName);
			// The file to read, does not exist
			if (!file.exists()) {
				if (configurationOptions.getReportErrors()) {
					runtimeServices.raiseDocRefError(null, url, null,
							XAPIErrorType.Warning, null,
							"Stream.OpenFailedNoSuchFileDirectory", null);
				}
				throw new XAPIException(XAPIExceptionCode.NoSuchFileOrDir, url);
			} else {
				// A directory cannot be opened for reading as a file
				if (file.isDirectory()) {
					if (configurationOptions.getReportErrors()) {
						runtimeServices
								.raiseDocRefError(
										null,
										url,
										null,
										XAPIErrorType.Warning,
										null,
										"Stream.OpenFailedPermissionDenied",
										null);
					}
					throw new XAPIException(
							XAPIExceptionCode.PermissionDenied, url);
				}
			}
		}
	}

	/**
	 * Checks the filename is valid for the current system and sets an error if
	 * it isn't.
	 * 
	 * @param configurationOptions
	 * @param url
	 * @param actualFileName
	 */
	private void checkFilenameValid(ConfigurationOptions configurationOptions,
			String url, String actualFileName) {
		File file = new File(actualFileName);

		try {
			// A path ending in the platform separator names a directory,
			// not a file.
			if (actualFileName.length() > 0
					&& isPlatformSlash(actualFileName
							.charAt(actualFileName.length() - 1))) {

				// On Windows a trailing separator is reported as InvalidArgument through the catch
				// below. Elsewhere it is IsADirectory, so "/tmp/dir/" on Linux gives IsADirectory.
				// On Windows only a trailing '\\' counts here.
				if (LibraryUtils.isWindows()) {
					throw new IOException("Invalid argument");
				} else {
					if (configurationOptions.getReportErrors()) {
						runtimeServices.raiseDocRefError(null, url, null,
								XAPIErrorType.Warning, null,
								"Stream.OpenFailedIsADirectory", null);
					}
					throw new XAPIException(XAPIExceptionCode.IsADirectory, url);
				}
			}
			// The canonical path is computed only for its IOException, which marks a name this
			// platform cannot resolve. The result is discarded.
			file.getCanonicalPath();
		} catch (IOException ex) {
			// Failed to resolve the path because it wasn't in the correct format
			if (configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, null,
						"Stream.OpenFailedInvalidArgument", null);
			}
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
		}

	}

	private void checkDirectoryExists(
			ConfigurationOptions configurationOptions, String url,
			String actualFileName, String mode) {

		if (mode.startsWith("r") || mode.startsWith("r+")) {
			File file = new File(actualFileName);

			// Check for valid directory. 
			// If directory does not exists OR is not a directory -> Error
			if (!file.exists() || !file.isDirectory()) {				
				if (configurationOptions.getReportErrors()) {
					runtimeServices.raiseDocRefError(null, url, null,
							XAPIErrorType.Warning, null,
							"Stream.OpenDirectoryFailedNoSuchFileDirectory",
							null);
				}
				throw new XAPIException(XAPIExceptionCode.NoSuchFileOrDir, url);
			}			
		}
	}
	
	/*
	 * @see com.ibm.phpj.streams.FileStreamTypeBaseImpl#statUrl(com.ibm.phpj.
	 * streams.ConfigurationOptions, com.ibm.phpj.streams.StreamContext,
	 * java.lang.String, boolean)
	 */
	public StatInformation statUrl(
			ConfigurationOptions configurationOptions,
			StreamContext streamContext, String url, boolean linkStatus) {
		StatInformation statInformation;

		boolean reportErrors = configurationOptions.getReportErrors();

		EnvironmentService environment = runtimeServices
				.getEnvironmentService();

		XAPICLibrary library = getNativeLibrary(url, reportErrors);

		String currentWorkingDir = environment.getCurrentWorkingDirectory();

		try {
			String actualFileName = environment.findStartingFrom(url,
					currentWorkingDir);

			// Check the base directory path before attempting to get file
			// status
			if (!configurationOptions.getDisableOpenBaseDirectory()) {
				checkBaseDirectoryPaths(configurationOptions, actualFileName,
						url);
			}

			// A null result is returned to the caller, not thrown. Only a url that cannot be
			// resolved throws InvalidArgument. The warning says "Lstat" when link status was asked
			// for.
			statInformation = library.getStatInformation(actualFileName,
					linkStatus);

			if (statInformation == null && reportErrors) {
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null,
						"Stream.StatCallFailed", new Object[] {
								linkStatus ? "Lstat" : "stat", url });
			}
		} catch (IOException ex) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null,
						"Stream.StatCallFailed", new Object[] {
								linkStatus ? "Lstat" : "stat", url });
			}
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
		}

		return statInformation;
	}

	/*
	 * @see
	 * com.ibm.phpj.streams.FileStreamTypeBaseImpl#checkAccess(com.ibm.phpj.streams
	 * .ConfigurationOptions, com.ibm.phpj.streams.StreamContext,
	 * java.lang.String, com.ibm.phpj.streams.CheckAccessType)
	 */
	public boolean checkAccess(ConfigurationOptions configurationOptions,
			StreamContext streamContext, String url, CheckAccessType accessType) {
		EnvironmentService environment = runtimeServices
				.getEnvironmentService();

		boolean reportErrors = configurationOptions.getReportErrors();
		XAPICLibrary library = getNativeLibrary(url, reportErrors);

		String currentWorkingDir = environment.getCurrentWorkingDirectory();

		String actualFileName = "";

		// A failed access check returns false, but a url that cannot be resolved throws.
		try {
			actualFileName = environment.findStartingFrom(url,
					currentWorkingDir);
		} catch (IOException ex) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null,
						"Stream.CheckAccessCallFailed", new Object[] { url });
			}
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
		}

		// Check the base directory path before attempting to access the file
		if (!configurationOptions.getDisableOpenBaseDirectory()) {
			checkBaseDirectoryPaths(configurationOptions, actualFileName, url);
		}

		// Exactly one of these mode values is passed to the native access check, never a
		// combination. They have the same values as the POSIX access() flags F_OK, X_OK, W_OK and
		// R_OK.
		int accessCheckMode = EXISTS_ACCESS_MODE;

		switch (accessType) {
		case Exists:
			accessCheckMode = EXISTS_ACCESS_MODE;
			break;
		case Execute:
			accessCheckMode = EXECUTE_ACCESS_MODE;
			break;
		case Write:
			accessCheckMode = WRITE_ACCESS_MODE;
			break;
		case Read:
			accessCheckMode = READ_ACCESS_MODE;
			break;
		// An unrecognised access type is checked as read access.
		default:
			// This is an unknown case!!
			// Default to Read check
			accessCheckMode = READ_ACCESS_MODE;
			break;
		}

		// Report back whether the requested access is allowed
		return library.checkFileAccess(actualFileName,
				accessCheckMode);
	}

	/*
	 * @see com.ibm.phpj.streams.FileStreamTypeBaseImpl#open(com.ibm.phpj.
	 * streams.ConfigurationOptions, com.ibm.phpj.streams.StreamContext,
	 * java.lang.String, java.lang.String)
	 */
	public Resource open(ConfigurationOptions configurationOptions,
			StreamContext streamContext, String url, String mode) {
		// Check if the stream is persistent
		boolean persistent = configurationOptions.getPersistent();
		// Get the resource type name.
		String typeName = ResourceTypeNames.getResourceTypeName(persistent);

		ResourceService resourceService = runtimeServices.getResourceService();
		ResourceType resourceType = resourceService.getResourceType(typeName);

		// A url that is empty or starts with NUL is rejected before any path resolution. This
		// warning is raised even when error reporting is off.
		if (url.length() == 0 || url.charAt(0) == '\0') {
			runtimeServices.raiseDocRefError(null, null, null,
					XAPIErrorType.Warning, null, "Stream.FileNameEmpty", null);

			throw new XAPIException(XAPIExceptionCode.InvalidArgument, url);
		}
		try {
			String actualFileName = findActualFile(configurationOptions, url,
					mode);

			// if base directory paths are set, check them
			if (!configurationOptions.getDisableOpenBaseDirectory()) {
				checkBaseDirectoryPaths(configurationOptions, actualFileName,
						url);
			}

			// The checks run on the resolved path after the base-directory check. A directory
			// opened with an "r" mode is already rejected by checkFileExists as PermissionDenied.
			// checkIsNotADirectory catches every other mode with IsADirectory.
			checkFilenameValid(configurationOptions, url, actualFileName);
			checkFileExists(configurationOptions, url, actualFileName, mode);
			checkFileDoesNotExist(configurationOptions, url, actualFileName,
					mode);
			checkIsNotADirectory(configurationOptions, url, actualFileName);

			// A persistent stream is reused only after all checks pass. The key includes the mode,
			// so opening the same file as "rb" and as "r" gives two separate persistent resources.
			Resource existingResource = checkPersistentResource(
					configurationOptions, actualFileName, mode);
			if (existingResource != null)
				return existingResource;

			String resourceName = getResourceName(configurationOptions,
					actualFileName, mode);			
			FileStream fileInput = new FileSystemFileStreamImpl(runtimeServices, url,
					actualFileName, configurationOptions, mode, streamContext,
					this);

			return resourceType.createResource(resourceName, persistent,
					fileInput, null);

		} catch (IOException ex) {
			if (configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, null,
						"Stream.OpenFailure", new Object[] { ex
								.getLocalizedMessage() });
			}
			throw new XAPIException(ex, url);
		}
	}

	/**
	 * Finds the actual file to process based on the include paths and scripts
	 * paths
	 * 
	 * @param configurationOptions
	 * @param url
	 * @param mode
	 * @return
	 * @throws IOException
	 */
	private String findActualFile(
			ConfigurationOptions configurationOptions, String url, String mode)
			throws IOException {
		String actualFileName;
		EnvironmentService environment = runtimeServices
				.getEnvironmentService();
		FileLoadingStrategy fls = environment.getFileLoadingStrategy();

		// With the include path, a missing file is an error for reads. Writes fall back to the
		// first valid include-path entry, then to the current script directory, and resolve the
		// url from there.
		if (configurationOptions.getUsePath()) {
			try {
				// try to find file on the "include path"
				actualFileName = fls.findInIncludePaths(url);
			} catch (FileNotFoundException fnfex) {

				// If the write flag is set for include path files, then use the
				// include
				// path, else use the current script directory for
				// compatibility
				if (isWriteMode(mode)) {
					// This is a write operation using include path.
					// Try to use the first valid path in include path.
					String destinationPath = fls.getFirstValidPathInIncludePath();

					// No valid paths? Use SCRIPT_DIR then.
					if (destinationPath == null) {
						destinationPath = fls.getCurrentScriptDirectory();
					}

					actualFileName = fls.findStartingFrom(url, destinationPath);
				} else {
					if (configurationOptions.getReportErrors()) {
						runtimeServices
								.raiseDocRefError(
										null,
										url,
										null,
										XAPIErrorType.Warning,
										null,
										"Stream.OpenFailedNoSuchFileDirectory",
										null);
					}
					// Throw an exception if we are not setting the WRITE flag.
					throw new XAPIException(XAPIExceptionCode.NoSuchFileOrDir,
							url);
				}
			} catch (IllegalArgumentException iaex) {
				// An IllegalArgumentException from the include-path lookup is wrapped, keeping it
				// as the cause.
				if (configurationOptions.getReportErrors()) {
					runtimeServices.raiseDocRefError(null, url, null,
							XAPIErrorType.Warning, null,
							"Stream.OpenFailedInvalidArgument", null);
				}
				throw new XAPIException(iaex, url);
			}
		} else {
			try {
				// use the current working directory
				String currentWorkingDir = fls.getCurrentWorkingDirectory();
				// Without the include path the url is resolved against the current working
				// directory. Any resolution failure is reported as PermissionDenied.
				actualFileName = fls.findStartingFrom(url, currentWorkingDir);
			} catch (IOException ioex) {
				if (configurationOptions.getReportErrors()) {
					runtimeServices.raiseDocRefError(null, url, null,
							XAPIErrorType.Warning, null,
							"Stream.OpenFailedPermissionDenied", null);
				}
				throw new XAPIException(XAPIExceptionCode.PermissionDenied, url);
			}
		}
		return actualFileName;
	}

	/**
	 * Reports an error when the passed file is a directory.
	 * 
	 * @param configurationOptions
	 * @param url
	 * @param actualFileName
	 */
	private void checkIsNotADirectory(
			ConfigurationOptions configurationOptions, String url,
			String actualFileName) {
		File file = new File(actualFileName);
		if (file.isDirectory()) {
			if (configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, null,
						"Stream.OpenFailedIsADirectory", null);
			}
			throw new XAPIException(XAPIExceptionCode.IsADirectory, url);
		}
	}

	/* javadoc inherited */
	public boolean unlink(ConfigurationOptions configurationOptions,
			StreamContext context, String url) {

		EnvironmentService environment = runtimeServices
				.getEnvironmentService();

		String currentWorkingDir = environment.getCurrentWorkingDirectory();

		boolean reportErrors = configurationOptions.getReportErrors();
		// The native library is fetched before the empty-name test, so a missing library throws
		// even for an empty url. An empty url alone only warns and returns false.
		XAPICLibrary library = getNativeLibrary(url, reportErrors);

		if (url.length() == 0) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
			}
			return false;
		}
		boolean returnCode = false;
		try {

			// The base-directory check uses the name resolved with the last flag true. The name
			// actually unlinked is resolved again with it false, so the two calls can give
			// different paths.
			String actualFileName = environment.findStartingFrom(url,
					currentWorkingDir, false, true);

			// Check the base directory path before attempting to unlink to file
			if (!configurationOptions.getDisableOpenBaseDirectory()) {
				checkBaseDirectoryPaths(configurationOptions, actualFileName,
						url);
			}

			// This second resolution, not the checked one, is what the native unlink receives.
			actualFileName = environment.findStartingFrom(url,
					currentWorkingDir, false, false);

			returnCode = library.unlinkFile(actualFileName);

			if (!returnCode && reportErrors) {
				// The unlink operation failed, get the error text from the
				// native library and set it to the user.
				String errorText = library.getLastError();
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, errorText);
			}
		} catch (IOException ex) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null,
						"Stream.UnlinkCallFailed", new Object[] { url });
			}
			throw new XAPIException(ex, url);
		}

		return returnCode;
	}

	public Resource openDirectory(ConfigurationOptions configurationOptions, StreamContext context, 
			final String name, final String mode) {
		// Check if the stream is persistent
		boolean persistent = configurationOptions.getPersistent();
		// Get the resource type name.
		String typeName = ResourceTypeNames.getResourceTypeName(persistent);
		ResourceService resourceService = runtimeServices.getResourceService();
		ResourceType resourceType = resourceService.getResourceType(typeName);
		
		EnvironmentService environment = runtimeServices.getEnvironmentService();
		boolean reportErrors = configurationOptions.getReportErrors();
		
		String currentWorkingDir = environment.getCurrentWorkingDirectory();
		// An empty name throws without a warning, whatever the reportErrors setting.
		if (name.length() == 0) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Directory path empty..!");
		}
		try {
			String actualFileName = environment.findStartingFrom(name, currentWorkingDir, true);
			
			// if base directory paths are set, check them
			if (!configurationOptions.getDisableOpenBaseDirectory()) {
				checkBaseDirectoryPaths(configurationOptions, actualFileName, name);
			}
			
			// Existence is checked only for modes starting with "r". Other modes pass the path to
			// DirectoryWrapperImpl unchecked.
			checkDirectoryExists(configurationOptions, name, actualFileName, mode);
			
			DirectoryWrapperImpl dir = new DirectoryWrapperImpl(runtimeServices, name, actualFileName, 
					configurationOptions, mode, context, this);

			// Directory resources get no name, unlike open, and are never looked up for reuse
			// here.
			return resourceType.createResource(null, persistent, dir, null);
		} catch (IOException ex) {			
			if (reportErrors && configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, name, null, XAPIErrorType.Warning,
						null, "Stream.DirOpenCallFailed", new Object[] { ex.getMessage() });
			}
			throw new XAPIException(ex, name);
		}
	}

	public boolean createDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean recursive, int mode) {
		boolean reportErrors = configurationOptions.getReportErrors();
		XAPICLibrary library = getNativeLibrary(url, reportErrors);
		EnvironmentService environment = runtimeServices.getEnvironmentService();
		String currentWorkingDir = environment.getCurrentWorkingDirectory();
		
		
		ArrayList<File> pathElements = new ArrayList<File>();
		String actualFileName = "";
		try {
			actualFileName = environment.findStartingFrom(url, currentWorkingDir);
		} catch (IOException ex) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, null, null,
						XAPIErrorType.Warning, null, "Stream.NoFileOrDir",
						new Object[] {
						url });
			}
			throw new XAPIException(ex, url);
		}
		
		// Check the base directory path before attempting to Create the directory
		if (!configurationOptions.getDisableOpenBaseDirectory()) {
			checkBaseDirectoryPaths(configurationOptions, actualFileName, url);
		}				
		
		// Build path elements if we are recursively creating the directory
		File f = new File(actualFileName);
		// Walks from the target up to the root and inserts each parent at the front, so the list
		// runs outermost first. Recursive "/a/b/c" gives ["/", "/a", "/a/b", "/a/b/c"].
		// Non-recursive keeps only "/a/b/c".
		while(f != null) {
			pathElements.add(0, f);
			if (!recursive) // Not recursing, only need the final element
				break;
			f = f.getParentFile();
		}
		
		// Attempt to create each element in the path. Process it from the outermost to the innermost dir
		for(int i=0; i< pathElements.size(); i++) {
			f = pathElements.get(i);
			// Existing ancestors are skipped, but the last element always goes to the native mkdir
			// even if it exists, so an existing target makes the call return false. The first
			// failure stops the loop, and directories already created stay in place.
			boolean topDir = (i == (pathElements.size()-1));
			//  If file doesnt exists / or top directory
			if (!f.exists() || topDir){
				// Get the function that will perform the actual File create directory operation
				boolean returnCode = library.createDirectory(f.getPath(), mode);
				if (!returnCode) {
					if (reportErrors) {
						// The mkdir operation failed, get the error text from the
						// native library and set it to the user.
						String errorText = library.getLastError();
						runtimeServices.raiseDocRefError(null, null, null,
								XAPIErrorType.Warning, errorText);
					}
					// If we have failed creating a directory in the chain then most likely
					// the rest would fail as they build on each others
					return false;
				}
			}
		}	
		return true;
	}

	public boolean removeDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url) {
		boolean reportErrors = configurationOptions.getReportErrors();
		XAPICLibrary library = getNativeLibrary(url, reportErrors);
		EnvironmentService environment = runtimeServices.getEnvironmentService();
		String currentWorkingDir = environment.getCurrentWorkingDirectory();
		
		String actualFileName = "";
		try {
			actualFileName = environment.findStartingFrom(url, currentWorkingDir);
		} catch (IOException ex) {
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null, url, null,
						XAPIErrorType.Warning, null, "Stream.NoFileOrDir", null);
			}
			throw new XAPIException(ex, url);
		}
		
		// Check the base directory path before attempting to remove the directory
		if (!configurationOptions.getDisableOpenBaseDirectory()) {
			checkBaseDirectoryPaths(configurationOptions, actualFileName, url);
		}

		boolean returnCode = library.removeDirectory(actualFileName);
		if (!returnCode && reportErrors) {
			// the rmdir operation failed, get the error text from the
			// native library and set it to the user.
			String errorText = library.getLastError();
			runtimeServices.raiseDocRefError(null, url, null,
					XAPIErrorType.Warning, errorText);
		}
		return returnCode;
	}

	public boolean rename(ConfigurationOptions configurationOptions,
			StreamContext context, String oldFileName, String newFileName) {
		boolean reportErrors = configurationOptions.getReportErrors();
		XAPICLibrary library = getNativeLibrary(oldFileName, reportErrors);
		EnvironmentService environment = runtimeServices
				.getEnvironmentService();
		String currentWorkingDir = environment.getCurrentWorkingDirectory();

		String actualFromName = null;
		String actualToName = null;
		try {
			actualFromName = environment.findStartingFrom(oldFileName,
					currentWorkingDir);
			actualToName = environment.findStartingFrom(newFileName,
					currentWorkingDir);
		} catch (IOException ex) {
			// Names in the warning are cut at any NUL character, while the exception text keeps
			// them whole.
			if (reportErrors) {
				runtimeServices.raiseDocRefError(null,
						resolveNullChar(oldFileName),
						resolveNullChar(newFileName), XAPIErrorType.Warning,
						null, "Stream.NoFileOrDir", null);
			}
			throw new XAPIException(ex, "From [" + oldFileName + "] to ["
					+ newFileName + "]");
		}
		// Check the base directory paths before attempting to rename, move to
		// file
		if (!configurationOptions.getDisableOpenBaseDirectory()) {
			// Both the source and the destination must pass the base-directory check before the
			// native rename runs.
			checkBaseDirectoryPaths(configurationOptions, actualFromName,
					oldFileName);
			checkBaseDirectoryPaths(configurationOptions, actualToName,
					newFileName);
		}
		// The actual renaming of the file is performed in the library layer.
		// If the rename succeeds then it is reported back to the caller here.
		int returnCode = library.renameFile(actualFromName, actualToName);

		// RENAME_FAILURE and RENAME_EXDEV both return inside the switch. Only RENAME_SUCCESS, and
		// an unknown code when assertions are off, reach the stat-cache clear below.
		switch (returnCode) {
		case RENAME_FAILURE:
			if (reportErrors) {
				// the rename operation failed, get the error text from the
				// native library and set it to the user.
				String errorText = library.getLastError();
				runtimeServices.raiseDocRefError(null,
						resolveNullChar(oldFileName),
						resolveNullChar(newFileName), XAPIErrorType.Warning,
						errorText);
			}
			return false;

		case RENAME_SUCCESS:
			// Return back that the rename operation succeeded
			break;

		// The native rename could not move the file in place. The file is copied instead, the
		// copy is given the source's mode and owner, and the source is unlinked.
		case RENAME_EXDEV:
			if (LibraryUtils.isWindows()) {
				// The C layer will not return this error code
				// and would have already return above.
				assert (false);
				return false;
			} else {
				boolean completedOK = false;

				// Move the file over to the new destination. The move
				// operation behaves somewhat differently than a copy
				// operation.
				boolean moved = performCopy(actualFromName, actualToName);

				// The source is stat'ed after the copy. If that stat fails, or setting the mode or
				// owner fails, the new copy is unlinked and false is returned.
				if (moved) {
					// Set the permissions of the file
					StatInformation stat = library.getStatInformation(
							actualFromName, false);
					if (stat != null) {
						if (library.changeMode(actualToName, (int) stat
								.getAccessModeFlags())
								&& library.changeOwner(actualToName,
										stat.getOwnerUser(),
										stat.getOwnerGroup())) {
							completedOK = true;
							library.unlinkFile(actualFromName);
						}
					}
					// Delete the file if the above operations failed.
					if (!completedOK) {
						library.unlinkFile(actualToName);
					}
				}

				// This warning is raised whether or not error reporting is on.
				if (!completedOK) {
					runtimeServices.raiseDocRefError(null, null, null,
							XAPIErrorType.Warning, library.getLastError());
				}

				return completedOK;
			}

		default:
			// Not Reached. Unknown return code!!!
			assert false;
		}

		// Cached stat results may describe the names as they were before the rename, so they are
		// dropped.
		runtimeServices.getStreamService().clearStatCache();

		return true;
	}

	/**
	 * Implementation of "copy" from PHP. Read the input file and copy over to
	 * output file.
	 * 
	 * @param configurationOptions
	 * @param context
	 * @param from
	 * @param to
	 * @return
	 */
	public boolean copy(ConfigurationOptions configurationOptions,
			StreamContext context, String from, String to) {

		EnvironmentService environment = runtimeServices
				.getEnvironmentService();

		String currentWorkingDir = environment.getCurrentWorkingDirectory();

		String actualFromName = null;
		String actualToName = null;

		try {
			actualFromName = environment.findStartingFrom(from,
					currentWorkingDir);
		} catch (IOException ex) {
			// Failed to resolve the path because it wasn't in the correct
			// format
			if (configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, from, null,
						XAPIErrorType.Warning, null,
						"Stream.OpenFailedPermissionDenied", null);
			}
			throw new XAPIException(XAPIExceptionCode.PermissionDenied, from);
		}

		try {
			actualToName = environment.findStartingFrom(to, currentWorkingDir);
		} catch (IOException ex) {
			// Failed to resolve the path because it wasn't in the correct
			// format
			if (configurationOptions.getReportErrors()) {
				runtimeServices.raiseDocRefError(null, to, null,
						XAPIErrorType.Warning, null,
						"Stream.OpenFailedPermissionDenied", null);
			}
			throw new XAPIException(XAPIExceptionCode.PermissionDenied, to);
		}

		boolean isEqual;

		// Source and destination are compared by resolved name, so two different spellings of one
		// file are caught.
		if (LibraryUtils.isWindows()) {
			// Windows file names are compared case-insensitively
			isEqual = actualFromName.equalsIgnoreCase(actualToName);
		} else {
			// Other platforms compare file names case-sensitively
			isEqual = actualFromName.equals(actualToName);
		}

		// Cannot copy to and from the same file even if specified by different
		// means
		if (isEqual) {
			// Copying a file onto itself returns false without a warning.
			return false;
		}

		// Only the source path is checked against the base directories here. A failure returns
		// false without raising an exception.
		FileLoadingStrategy fileLoadingStrategy = runtimeServices
				.getEnvironmentService().getFileLoadingStrategy();
		boolean accessCheck = fileLoadingStrategy
				.checkAgainstBaseDirectoryPaths(actualFromName, from, true);
		if (accessCheck == false) {
			return false;
		}

		// Finished all checking and ready to copy
		return performCopy(from, to);

	}

	/**
	 * Copies the contents of the source stream to the destination stream.
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	private boolean performCopy(String from, String to) {

		final String SOURCE_FILE_MODE = "rb"; // read only, in binary mode
		final String DESTINATION_FILE_MODE = "wb"; // write only, in binary mode

		ResourceService resourceService = runtimeServices.getResourceService();
		StreamService stream = runtimeServices.getStreamService();
		// Make a stream context so we don't have to assume anything about the
		// current one
		Resource streamResource = resourceService.createStreamContext(false);
		// A fresh non-persistent context keeps the caller's context options out of both opens.
		StreamContext streamcontext = (StreamContext) streamResource
				.getImplementation();
		// Make config info
		ConfigurationOptions configurationOptions = new ConfigurationOptions();
		// Errors are always reported during the copy, whatever the caller's setting.
		configurationOptions.setReportErrors(true);
		configurationOptions.setEnforceSafeMode(true);

		Resource sourceResource = null, destinationResource = null;

		// The source is opened "rb" and the destination "wb", so bytes pass unchanged and the
		// destination is created or truncated. If the destination open throws, the finally block
		// still closes the source. Exceptions propagate, so true is returned only when all three
		// steps complete.
		try {
			// 1) Open the source file
			sourceResource = stream.open(configurationOptions, streamcontext,
					from, SOURCE_FILE_MODE);

			// 2) Open the destination file for writing
			destinationResource = stream.open(configurationOptions,
					streamcontext, to, DESTINATION_FILE_MODE);

			// 3) Copy the file contents from source to destination
			long maxLength = -1; // unlimited
			// A maximum length of -1 copies until the source ends.
			stream.copy(sourceResource, destinationResource, maxLength);

		}
		finally {
			if (sourceResource != null) {
				stream.close(sourceResource);
			}
			if (destinationResource != null) {
				stream.close(destinationResource);
			}
		}
		return true;
	}

	/**
	 * Checks a mode to see if it contains modes that imply a write
	 * 
	 * @param mode
	 * @return whether the open mode is suitable to write
	 */
	private boolean isWriteMode(String mode) {
		// A '+' anywhere after the first character means update, so "r+", "rb+" and "r+b" all
		// count as writes and "rb" does not. Modes starting with "w", "a" or "x" always write, and
		// an empty mode is not a write.
		boolean openWithWriteFlag = false;
		// The '+' of "r+"
		char openWithUpdateFlag = "r+".charAt(1);

		// A '+' after the first character opens the file for update, so the
		// file will be written to.
		if (mode.length() > 1 && mode.indexOf(openWithUpdateFlag, 1) != -1) {
			openWithWriteFlag = true;
		} else if (mode.startsWith("w") || mode.startsWith("a")
				|| mode.startsWith("x")) {
			openWithWriteFlag = true;
		}

		return openWithWriteFlag;
	}

	/**
	 * Returns true if the character is a directory separator for this platform.
	 * 
	 * @param ch
	 * @return
	 */
	private boolean isPlatformSlash(char ch) {
		if (LibraryUtils.isWindows()) {
			return ch == '\\';
		} else {
			return ch == '/';
		}
	}

	/**
	 * Cuts the text at its first NUL character so error messages never carry it. "a\0b" gives "a",
	 * text starting with NUL gives "", and text without NUL is returned unchanged.
	 */
	private String resolveNullChar(String text) {
		int i = text.indexOf(0);
		if (i != -1) {
			if (i == 0) {
				return "";
			}
			return (text.substring(0, i));
		}
		return text;
	}
}
