/*
 * Implements the runtime's stream service on top of the stream types registered with the resource
 * service. Path and URL calls first resolve a URL to a file stream type and a path for it, falling
 * back to the "file" type, then check that the type supports the feature before delegating.
 * Per-resource calls unwrap the Stream held in a Resource and forward to it. Read and write pass
 * bytes through the stream's filter chains, and filtered bytes a read could not hand back wait in
 * a weak map until the next read; seek discards them and end-of-stream stays false while they
 * remain. Line reading peeks when no read filters are attached, handing a result index between two
 * private methods through a field, so calls are expected on the single runtime thread that the
 * assertions check.
 */
package com.ibm.p8.engine.xapi.streams.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.DirectoryWrapper;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.LockResult;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.StreamFactory;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.streams.StreamType;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.streams.TransportStream;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.streams.XAPIStreamInputStream;
import com.ibm.phpj.streams.XAPIStreamOutputStream;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ResolveResults;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 *
 * Implementation of {@link com.ibm.phpj.xapi.StreamService} interface.
 *
 */
public class StreamServiceImpl implements StreamService {

    /**
     * Supplies the resource, error, output, variable and environment services used throughout, and
     * raises the warnings and notices.
     */
    private RuntimeServices runtimeServices;
    /**
     * Used only inside assert statements, so the calling-thread check runs only when assertions
     * are enabled.
     */
    private ThreadCheck threadCheck;
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * The runtime interpreter is used only to obtain its thread check; it is not kept.
     */
    public StreamServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter) {
        this.runtimeServices = runtimeServices;
        this.threadCheck = runtimeInterpreter.getThreadCheck();
        // The end-of-line byte is the last byte of "\n" encoded by the runtime's environment
        // service, so line reading matches the runtime's encoding rather than assuming a fixed
        // byte value.
        byte[] newLine = runtimeServices.getEnvironmentService().encodeString("\n");
        eolByte = newLine[newLine.length - 1];
    }

    /**
     * Its length (3) is added to the scheme name's length to find where the path starts in a
     * "file" URL.
     */
    private static final String SCHEME_SEPARATOR = "://";
    /**
     * Read once when the class loads; every Windows check tests whether this name starts with
     * "Windows", which switches on backslash separators and drive letters.
     */
    private static final String OPERATING_SYSTEM = System.getProperty("os.name");

    /**
     * Only the first character decides the outcome, since "r+", "w+", "a+" and "x+" already start
     * with the single letters tested: "rb" and "w+" pass, while "c", "+r" or an empty string fail.
     */
    private void checkOpenMode(String modeString, boolean reportErrors) {
        String mode = modeString;
        boolean found = (mode.startsWith("r") || mode.startsWith("r+") ||
                mode.startsWith("w") || mode.startsWith("w+") ||
                mode.startsWith("a") || mode.startsWith("a+") ||
                mode.startsWith("x") || mode.startsWith("x+"));
        // An invalid mode raises a warning only when errors are reported, but it always ends in an
        // InvalidArgument exception, so callers cannot continue with a bad mode.
        if (!found) {
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Stream.InvalidOpenMode", new Object[] { modeString });
            }
            // The message keeps the caller's original string so the exact rejected mode shows up
            // in logs.
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Invalid access modes for open [" + modeString
                    + "]");
        }
    }

    /**
     * Every per-resource operation goes through here, so a resource whose implementation is not a
     * Stream (a directory or filter resource, for example) always raises a warning and throws
     * StreamNotFoundInResource instead of reaching the stream.
     */
    private Stream getStream(Resource resource) {
        Stream result;
        // A null implementation fails the instanceof test and takes the error path as well.
        Object resourceObject = resource.getImplementation();
        if (resourceObject instanceof Stream) {
            result = (Stream) resourceObject;
        } else {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Resource.NotRightResource", new Object[] { "stream" });
            throw new XAPIException(XAPIExceptionCode.StreamNotFoundInResource, "Stream missing in resource ["
                    + resource.getName() + "]");
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#getBaseName(java.lang.String,
     * java.lang.String)
     */
    public String getBaseName(String url, String suffix) {
        // The base name is the last non-empty piece after splitting on separators; String.split
        // drops trailing empty strings, so "/a/b/" gives "b" and "/" gives an empty array and so
        // the empty default.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        String DEFAULT_BASENAME = "";
        String expression;
        // On Windows the regular expression matches either a backslash or a forward slash;
        // elsewhere only "/" separates.
        if (OPERATING_SYSTEM.startsWith("Windows")) {
            // accept either separator
            expression = "[\\\\/]";
        } else {
            expression = "/";
        }
        String[] split = url.split(expression);
        if (split.length > 0) {
            String baseName = split[split.length - 1];
            // The suffix is removed only when something remains: "page.php" with ".php" gives
            // "page", but ".php" with ".php" stays ".php". An empty suffix leaves the name
            // unchanged.
            if (baseName.endsWith(suffix) && baseName.length() > suffix.length()) {
                baseName = baseName.substring(0, baseName.length() - suffix.length());
            }
            return baseName;
        } else {
            return DEFAULT_BASENAME;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#getDirectoryName(java.lang.String)
     */
    public String getDirectoryName(String url) {
        // Works on the text alone without touching the file system. Examples on a Unix system:
        // "/usr/lib/" gives "/usr", "/usr" gives "/", "a//b" gives "a", and "name" gives ".".
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        String DEFAULT_DIRNAME = ".";
        int DRIVE_LETTER_ONLY = 2;
        String driveLetter = "";

        // An empty input returns an empty string, not the "." default used for names without a
        // separator.
        if (url.length() == 0) {
            return "";
        }

        // strip drive letter, if present
        if (OPERATING_SYSTEM.startsWith("Windows") && url.length() >= 2 && Character.isLetter(url.charAt(0))
                && url.charAt(1) == ':') {
            // A bare drive such as "C:" is returned unchanged; otherwise the drive is set aside
            // and added back to whatever directory is found, so "C:\foo" gives "C:\" and "C:foo"
            // gives "C:.".
            if (url.length() == DRIVE_LETTER_ONLY) {
                return url;
            }
            // The two-character drive prefix is kept for the result while the rest is parsed as an
            // ordinary path.
            driveLetter = url.substring(0, 2);
            url = url.substring(2, url.length());
        }

        // get rid of trailing '/' or '\' and get index of last remaining
        // ('/' or '\')
        while (url.length() > 0 && isSlash(url.charAt(url.length() - 1))) {
            // Trailing separators are dropped first so "/a/b/" is treated like "/a/b" and its
            // parent is "/a".
            url = url.substring(0, url.length() - 1);
        }
        // A path made only of separators, such as "///", shrinks to nothing here and is replaced
        // by the platform separator, so its directory name becomes that separator.
        if (url.length() == 0) {
            url = File.separator;
        }

        int lastIndex;
        // The loop has no body; it leaves lastIndex on the last separator, or at -1 when the path
        // has none.
        for (lastIndex = url.length() - 1; lastIndex >= 0 && !isSlash(url.charAt(lastIndex)); lastIndex--) {
        }
        // Steps back over a run of separators so "a//b" gives "a" rather than "a/".
        while (lastIndex > 0 && isSlash(url.charAt(lastIndex - 1))) {
            lastIndex--;
        }

        String directoryName = "";
        // A separator at index 0 leaves an empty prefix, meaning the parent is the root, so the
        // platform separator is returned instead.
        if (lastIndex >= 0) {
            directoryName = url.substring(0, lastIndex);
            if (directoryName.length() == 0) {
                directoryName = File.separator;
            }
        }
        // Only a path with no separator at all reaches the "." default, with the drive prefix put
        // back in front when one was stripped.
        if (directoryName.length() > 0) {
            if (driveLetter.length() != 0) {
                return driveLetter + directoryName;
            } else {
                return directoryName;
            }
        } else if (driveLetter.length() != 0) {
            return driveLetter + DEFAULT_DIRNAME;
        } else {
            return DEFAULT_DIRNAME;
        }
    }

    /**
     * Shared by the directory-name parsing; on Windows a backslash counts as a separator as well
     * as "/".
     */
    private boolean isSlash(char charToTest) {
        if (OPERATING_SYSTEM.startsWith("Windows")) {
            return (charToTest == '/' || charToTest == '\\');
        } else {
            return charToTest == '/';
        }
    }

    /**
     * Rewrites only "file" URLs (scheme compared ignoring case); any other scheme returns the URL
     * unchanged for its own stream type to interpret.
     */
    private String getPathToUse(String url, String fileStreamTypeNameUsed, boolean reportErrors) {
        String pathToUse = url;
        // Only called once a stream type exists for the scheme, so the URL is known to start with
        // that scheme name followed by "://".
        if (fileStreamTypeNameUsed.compareToIgnoreCase("file") == 0) {
            pathToUse = url.substring(fileStreamTypeNameUsed.length() + SCHEME_SEPARATOR.length());
            // trap for "file:///path_name" and "file://localhost/path_name"
            String lowerCaseFileName = url.toLowerCase();
            final String localHost = "file://localhost/";
            if (lowerCaseFileName.startsWith(localHost)) {
                pathToUse = url.substring(localHost.length());
            } else {
                // a path that is not absolute names a remote host
                boolean isAbsoluteFileName = false;
                if (pathToUse.startsWith("/")) {
                    isAbsoluteFileName = true;
                } else if (OPERATING_SYSTEM.startsWith("Windows") && pathToUse.length() >= 1) {
                    String checkFileName = pathToUse.substring(1);
                    if (checkFileName.startsWith(":")) {
                        isAbsoluteFileName = true;
                    }
                }
                // Both warnings are raised only when reporting is on, but the exception is thrown
                // either way, so a remote file URL never reaches a stream type.
                if (!isAbsoluteFileName) {
                    if (reportErrors) {
                        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                                "Stream.RemoteFileAccessNotSupported", new Object[] { url });
                        runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null,
                                "Stream.OpenFailedNoSuitableWrapper", null);
                    }
                    // The exception message is the whole URL, not the stripped path.
                    throw new XAPIException(XAPIExceptionCode.RemoteFileAccessNotSupported, url);
                }
            }
        }
        return pathToUse;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#resolveFileStreamType(java.lang.String,
     * boolean)
     */
    public ResolveResults resolveFileStreamType(String url, boolean reportErrors) {
        // Returns the stream type together with the path that type should receive. A name with no
        // registered type raises a notice and drops to the "file" type with the URL left as it
        // was; only the absence of a "file" type ends in an exception.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ResourceService resourceService = runtimeServices.getResourceService();
        // Null here means no stream type name was derived from the URL, which sends the call
        // straight to the "file" fallback below.
        String streamTypeName = resourceService.getStreamTypeName(url);
        FileStreamType plainFileStreamType = null;
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { url };
            // Logged only at debug level; the inserts array is built only when that level is
            // enabled.
            LOGGER.log(SAPILevel.DEBUG, "4151", inserts);
        }
        String pathToUse = url;
        // When a type is found the URL is passed through getPathToUse, which can throw for remote
        // "file" URLs.
        if (streamTypeName != null) {
            plainFileStreamType = resourceService.getFileStreamType(streamTypeName);
            // An unknown scheme is not fatal: the notice is raised when reporting is on and
            // resolution continues with the plain-file type.
            if (plainFileStreamType == null) {
                if (reportErrors) {
                    runtimeServices.raiseError(XAPIErrorType.Notice, null, "Stream.UnableToFindWrapper",
                            new Object[] { streamTypeName });
                }
            } else {
                // Only a found type gets its path rewritten; the fallback keeps pathToUse equal to
                // the whole URL, scheme included.
                pathToUse = getPathToUse(url, streamTypeName, reportErrors);
            }
        }
        // Reached both when no name was derived and when the named type was not registered.
        if (plainFileStreamType == null) {
            // The "file" type is the fallback for everything, so unregistering it makes every
            // unresolved URL fail here.
            plainFileStreamType = resourceService.getFileStreamType("file");
            if (plainFileStreamType == null) {
                if (reportErrors) {
                    runtimeServices.raiseError(XAPIErrorType.Notice, null, "Stream.PlainfilesWrapperDisabled",
                            new Object[] {});
                }
                // StreamTypeNotFound carries the original URL; the notice before it is raised only
                // when reporting is on.
                throw new XAPIException(XAPIExceptionCode.StreamTypeNotFound, url);
            }
        }
        // Every caller in this class uses both parts: the type to check features and delegate, and
        // the path to pass to it.
        return new ResolveResults(plainFileStreamType, pathToUse);
    }

    /**
     * Counts temporary names made by this service instance; it only grows, so every name it hands
     * out is different.
     */
    private int tempStreamNumber = 0;
    /**
     * Prefix of the temporary names, resolved like any other URL so that its scheme picks the
     * stream type that holds a seekable copy.
     */
    private final static String tempStreamName = "bytes://temp";
    private final static String tempStreamExt = ".dat";

    /**
     * Called only when open needs a seekable copy of a stream whose type cannot seek.
     */
    private String getNextName() {
        tempStreamNumber++;
        return tempStreamName + this.hashCode() + "_" + tempStreamNumber + tempStreamExt;
    }

    /**
     * Filled from the first temporary-name resolution and reused by later seekable copies, so
     * later copies are opened with that type even if a later resolution would give another.
     */
    private FileStreamType tempFileStreamType = null;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#open(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String, java.lang.String)
     */
    public Resource open(ConfigurationOptions configurationOptions, StreamContext streamContext, String fileName,
            String accessModes) {
        // Resolves the type, checks the mode, opens the stream and records the caller's URL and
        // context on it. If a seekable stream is required but the type cannot seek, everything is
        // copied into a temporary stream, which is rewound and returned in place of the original.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        boolean reportErrors = configurationOptions.getReportErrors();
        // Resolution can throw before anything is opened, so no resource needs closing on that
        // path.
        ResolveResults resolveResults = resolveFileStreamType(fileName, reportErrors);
        final String actualFileName = resolveResults.getPathToUse();
        final FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, actualFileName, fileStreamType.getLabel() };
            LOGGER.log(SAPILevel.DEBUG, "4064", inserts);
        }

        StreamFeatures streamFeatures = fileStreamType.getStreamFeatures();
        // The mode is checked after resolution, so an unknown or remote URL fails first even when
        // the mode is also bad.
        checkOpenMode(accessModes, configurationOptions.getReportErrors());
        Resource result = null;
        try {
            // A null result is passed back as it is; only a non-null resource gets its URL and
            // context set at the end.
            result = fileStreamType.open(configurationOptions, streamContext, actualFileName, accessModes);

            // The check uses the features of the resolved type, not of the opened stream, and only
            // applies when the configuration demands seeking.
            if (configurationOptions.getMustSeek() && !streamFeatures.getSeek()) {
                // Each seekable copy gets a fresh temporary name, so copies made by one service
                // never share a name.
                String name = getNextName();
                ResolveResults tempresolveResults = resolveFileStreamType(name, reportErrors);
                final String tempActualFileName = tempresolveResults.getPathToUse();
                // Only the first resolution sets the cached type; tempresolveResults is still
                // needed each time for the path it gives.
                if(tempFileStreamType == null){
                    tempFileStreamType = tempresolveResults.getFileStreamType();
                }
                Resource newresource = null;
                try {
                    // The copy is opened for reading and writing in binary mode so it can first be
                    // filled and then read back from the start.
                    newresource = tempFileStreamType.open(configurationOptions, streamContext, tempActualFileName,
                            "w+b");
                    // A -1 limit copies until the source read returns nothing; data passes through
                    // this service's read and write, so filters on either side apply.
                    if (newresource != null) {
                        // We can use the temporary file instead of the original
                        // stream
                        copy(result, newresource, -1);
                    }
                } catch (RuntimeException exception) {
                    // Any failure while opening or filling the copy closes the original before
                    // rethrowing; the temporary resource is not closed on this path.
                    close(result);
                    throw exception;
                }
                // After a full copy the original is no longer needed, so the copy replaces it for
                // the caller.
                if (newresource != null) {
                    // Rewinds the copy, since after the copy its position is at the end and the
                    // caller expects to read from the start.
                    seek(newresource, 0, SeekPosition.Set);
                    // Closing the original runs its filters' final chunk before it is disposed.
                    close(result);
                    // Update the URL in our real target stream to be the original
                    // name
                    getStream(newresource).setURL(actualFileName);
                    // update stream context for the seekable stream
                    getStream(newresource).setStreamContext(streamContext);
                    // The copy's URL is set to the resolved path, while the non-copy path below
                    // records the URL exactly as the caller gave it.
                    return newresource;
                } else {
                    close(result);
                    if (reportErrors) {
                        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.StreamNotSeekable",
                                new Object[] { fileName });
                    }
                    // A type that cannot produce a temporary stream leaves no way to seek, so the
                    // open fails after the original is closed.
                    throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
                }
            }
        } catch (XAPIException xapiException) {
            // a failed base directory check is reported as a not permitted open
            if (reportErrors && xapiException.getExceptionCode() == XAPIExceptionCode.BaseDirectoryCheckFailed) {
                runtimeServices.raiseDocRefError(null, fileName, null, XAPIErrorType.Warning, null,
                        "Stream.OpenFailedOperationNotPermitted", null);
            }
            // Exceptions are always rethrown; only a failed base directory check adds its own
            // warning, and only when reporting is on.
            throw xapiException;
        }

        // The stream keeps the caller's URL, scheme included, not the stripped path the type
        // opened.
        if (result != null) {
            // getStream throws if the opened resource does not hold a Stream, so a type returning
            // some other resource fails here.
            getStream(result).setURL(fileName);
            // update stream context for the stream
            getStream(result).setStreamContext(streamContext);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#close(com.ibm.phpj.resources.Resource)
     */
    public void close(Resource stream) {
        // A null resource does nothing. A resource that is not a stream raises a warning and
        // throws from getStream before anything is disposed.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        /*
         * Data could be waiting in the filters to be emitted, so before we
         * dispose of this resource pass each filter an empty final chunk and
         * then close it, giving it a chance to output anything it is still
         * waiting to emit at the end.
         */
        if (stream != null) {
            // Each filter is given an empty final chunk, with the closing flag set, then onClose;
            // the read chain is handled before the write chain. This happens before the resource
            // is disposed so that output still held by a write filter is written.
            Stream tempStream = getStream(stream);
            // Read filters are told the stream is closing, but whatever they produce is dropped,
            // since there is no reader left to receive it.
            if ((tempStream != null) && (tempStream.getReadFilterChain() != null)) {
                Iterator<StreamFilter> iterator = tempStream.getReadFilterChain().iterator();
                while (iterator.hasNext()) {
                    StreamFilter filt = iterator.next();
                    // An empty buffer with length 0 and the closing flag set asks the filter only
                    // for what it still holds.
                    byte[] in = new byte[0];
                    filt.filter(in, 0, true, 0);
                    filt.onClose();
                }
            }
            if ((tempStream != null) && (tempStream.getWriteFilterChain() != null)) {
                Iterator<StreamFilter> iterator = tempStream.getWriteFilterChain().iterator();
                while (iterator.hasNext()) {
                    StreamFilter filt = iterator.next();
                    byte[] in = new byte[0];
                    // The return value is taken as the number of bytes the filter left in getOut.
                    int length = filt.filter(in, 0, true, 0);
                    if (length > 0) {
                        // Leftover output is written straight to the stream, not through the later
                        // filters of the write chain.
                        tempStream.write(filt.getOut(), 0, length);
                    }
                    filt.onClose();
                }
            }
        }

        // Disposal comes last so the writes above still reach an open stream; an already disposed
        // resource is left alone.
        if (stream != null && !stream.isDisposed()) {
            stream.dispose();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#openDirectory(com.ibm.phpj.streams.ConfigurationOptions
     * , java.lang.String, com.ibm.phpj.streams.StreamContext)
     */
    public Resource openDirectory(ConfigurationOptions configurationOptions, String url, StreamContext streamContext) {
        // Directories are always opened read-only; the type must report directory support or the
        // call fails before opening.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        boolean reportErrors = configurationOptions.getReportErrors();
        ResolveResults resolveResults = resolveFileStreamType(url, reportErrors);
        final String actualFileName = resolveResults.getPathToUse();
        final FileStreamType fileStreamType = resolveResults.getFileStreamType();
        // The fixed mode "r" always passes the open-mode check, which is kept so directory opens
        // follow the same path as file opens.
        String DEFAULT_MODE = "r";
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { url, actualFileName, fileStreamType.getLabel() };
            LOGGER.log(SAPILevel.DEBUG, "4088", inserts);
        }

        // Check the stream type supports the open directory function
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // The warning is raised only when reporting is on, but unsupported types always throw
        // StreamFeatureNotSupported.
        if (!fileStreamTypeFeatures.getOpenDirectory()) {
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, url, null, XAPIErrorType.Warning, null,
                        "Stream.OpenDirectoryNotSupported", null);
            }
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, url);
        }

        // Uses the caller's reporting flag, though with the fixed "r" mode it never raises
        // anything.
        checkOpenMode(DEFAULT_MODE, configurationOptions.getReportErrors());
        return fileStreamType.openDirectory(configurationOptions, streamContext, actualFileName,
                DEFAULT_MODE);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#closeDirectory(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.resources.Resource)
     */
    public void closeDirectory(ConfigurationOptions configurationOptions, Resource directoryResource) {
        // Only resources holding a DirectoryWrapper are disposed; any other resource, or one
        // already disposed, is left untouched without an error.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "4152");
        }
        // The implementation is read before the disposed check, so a disposed resource is still
        // examined but not disposed again.
        Object obj = directoryResource.getImplementation();
        // Unlike close, no filter flushing happens here, since directory resources carry no filter
        // chains in this class.
        if (obj instanceof DirectoryWrapper && !directoryResource.isDisposed()) {
            directoryResource.dispose();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#readDirectory(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.resources.Resource)
     */
    public String readDirectory(ConfigurationOptions configurationOptions, Resource directoryResource) {
        // Returns null for a resource that does not hold a DirectoryWrapper, with no warning;
        // otherwise returns whatever the wrapper's next entry call gives.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Object resourceObject = directoryResource.getImplementation();
        // The instanceof test already excludes null, so the inner null check always passes.
        if (resourceObject instanceof DirectoryWrapper) {
            DirectoryWrapper directoryWrapper = (DirectoryWrapper) resourceObject;
            if (directoryWrapper != null) {
                return directoryWrapper.next();
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#rewindDirectory(com.ibm.phpj.streams.
     * ConfigurationOptions , com.ibm.phpj.resources.Resource)
     */
    public void rewindDirectory(ConfigurationOptions configurationOptions, Resource directoryResource) {
        // A resource without a DirectoryWrapper is ignored silently, so rewinding a file stream
        // has no effect and raises nothing.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Object resourceObject = directoryResource.getImplementation();
        if (resourceObject instanceof DirectoryWrapper) {
            DirectoryWrapper directoryWrapper = (DirectoryWrapper) resourceObject;
            if (directoryWrapper != null) {
                directoryWrapper.reset();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#flush(com.ibm.phpj.resources.Resource)
     */
    public void flush(Resource resource) {
        // Filter chains are not involved: bytes still held inside a write filter stay there until
        // close or removeFilter flushes them.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        stream.flush();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#getEndOfStream(com.ibm.phpj.resources.
     * Resource)
     */
    public boolean getEndOfStream(Resource resource) {
        // End of stream needs both an empty pending buffer and an exhausted stream, so a reader
        // still gets the filtered bytes left over after the underlying stream ran out.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        // The pending test comes first because those bytes belong to the caller even when the
        // stream itself reports its end.
        return !filteredPending.containsKey(stream) && stream.getEndOfStream();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#read(com.ibm.phpj.resources.Resource,
     * byte[], int, int)
     */
    public int read(Resource resource, byte[] receiveBuffer, int offset, int sizeToRead) {
        // Returns at most sizeToRead bytes stored from offset. Pending filtered bytes are served
        // first and are not filtered again; otherwise the stream is read and, when read filters
        // exist, each filter in turn transforms the bytes.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        // The limit is the whole buffer length, so the offset is not subtracted from the clamp.
        int availableLength = receiveBuffer.length;
        if (sizeToRead > availableLength) {
            sizeToRead = availableLength;
        }
        // Filtered bytes an earlier read could not hand back come first.
        byte[] data = filteredPending.remove(stream);
        // With pending bytes the stream is not read at all, and result briefly holds the pending
        // length until it is cut down below.
        int result = (data != null) ? data.length : stream.read(receiveBuffer, offset, sizeToRead);
        // Apply any stream filters to the stream before we pass it back to the
        // user
        if (data == null && stream.getReadFilterChain() != null && result > 0) {
            // The filters work on a copy of the bytes just read, not on the caller's buffer.
            data = new byte[result];
            System.arraycopy(receiveBuffer, offset, data, 0, result);
            Iterator<StreamFilter> iterator = stream.getReadFilterChain().iterator();
            while (iterator.hasNext()) {
                StreamFilter filt = iterator.next();
                // The scratch buffer is at least 9096 bytes so a filter can produce more output
                // than input without always going through getOut; with 10 bytes read it still
                // holds 9096.
                byte[] in = new byte[Math.max(9096, data.length)];
                // Each filter is given the bytes of this read in a scratch buffer, and its output,
                // when non-empty, replaces them (from getOut when it outgrew the scratch buffer).
                System.arraycopy(data, 0, in, 0, data.length);

                // Call the filter to apply its bucket brigade
                int filterstatus = filt.filter(in, 0, false, data.length);
                // A positive status replaces the data with that many bytes; a negative status
                // leaves the previous bytes as they were for the next filter.
                if (filterstatus > 0) {
                    data = new byte[filterstatus];
                    // Output that fits the scratch buffer is taken from it, and longer output from
                    // getOut: 12000 bytes against a 9096-byte buffer comes from getOut.
                    System.arraycopy((filterstatus > in.length) ? filt.getOut() : in, 0, data, 0, filterstatus);
                }
                // We will need to try again if no data was produced, upmost
                // callers will call us again in
                // a loop if they expect more data
                if (filterstatus == 0) {
                    // The bytes already taken from the stream now sit inside the filter, so 0
                    // means nothing yet, not end of stream; later filters are skipped for this
                    // read.
                    return 0;
                }
            }
        }
        // Both pending and freshly filtered bytes end here; an unfiltered read skips this block
        // and returns the stream's own count.
        if (data != null) {
            // Filtered bytes are stored from offset in receiveBuffer; what does not fit waits
            // for the next read.
            result = Math.min(data.length, sizeToRead);
            // Example: sizeToRead 4 and 10 filtered bytes copy 4 to the caller and keep 6 pending;
            // the next read of 4 returns 4 more and keeps 2.
            System.arraycopy(data, 0, receiveBuffer, offset, result);
            // The surplus replaces any earlier entry for the stream; the earlier one was removed
            // above before this read began.
            if (result < data.length) {
                byte[] rest = new byte[data.length - result];
                System.arraycopy(data, result, rest, 0, rest.length);
                // Keyed weakly by the stream, so an entry goes away once nothing else refers to
                // its stream.
                filteredPending.put(stream, rest);
            }
        }

        return result;
    }

    /**
     * Filtered bytes of a stream that its last read could not take, returned by the next read.
     */
    private final Map<Stream, byte[]> filteredPending = new WeakHashMap<Stream, byte[]>();

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#seek(com.ibm.phpj.resources.Resource,
     * long, com.ibm.phpj.streams.SeekPosition)
     */
    public void seek(Resource resource, long offset, SeekPosition seekPosition) {
        // Pending filtered bytes belong to the old position, so they are dropped before the stream
        // moves.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        // Dropping them also lets getEndOfStream follow the stream again straight after a seek.
        filteredPending.remove(stream);
        stream.seek(offset, seekPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#tell(com.ibm.phpj.resources.Resource)
     */
    public long tell(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.tell();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#write(com.ibm.phpj.resources.Resource,
     * byte[], int, int)
     */
    public int write(Resource resource, byte[] bufferBytes, int offset, int sizeToWrite) {
        // Passes the bytes through each write filter in order and writes the last filter's output;
        // the count returned is the stream's count for what was finally written, which can differ
        // from the caller's length.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        // Unlike read, the offset is subtracted, so a 100-byte buffer with offset 40 writes at
        // most 60 bytes.
        int availableLength = bufferBytes.length - offset;
        if (sizeToWrite > availableLength) {
            sizeToWrite = availableLength;
        }
        // Apply any stream filters to the stream before we write it out
        if (stream.getWriteFilterChain() != null) {
            // The chain is walked on every write, and each filter's output becomes the next
            // filter's input.
            Iterator<StreamFilter> iterator = stream.getWriteFilterChain().iterator();
            while (iterator.hasNext()) {
                StreamFilter filt = iterator.next();
                // A fresh scratch buffer of at least 9096 bytes is made for each filter, sized to
                // the current input rather than the original one.
                byte[] in = new byte[Math.max(9096, sizeToWrite)];
                System.arraycopy(bufferBytes, offset, in, 0, sizeToWrite);
                // Input is always at index 0 of the scratch buffer; offset is reset to match once
                // a filter has produced output.
                int filterstatus = filt.filter(in, 0, false, sizeToWrite);
                // The output goes on to the next filter (from getOut when it outgrew the scratch buffer)
                if (filterstatus > 0) {
                    // A negative status keeps the previous bytes, size and offset, so the next
                    // filter gets the same input again.
                    sizeToWrite = filterstatus;
                    // The code expects output that fits to be left in the scratch buffer, and
                    // longer output to be in getOut.
                    bufferBytes = (filterstatus > in.length) ? filt.getOut() : in;
                    offset = 0;
                }
                // No data was returned from the filter so we must not write
                // anything either
                // We will need to try again if no data was produced
                if (filterstatus == 0) {
                    // A filter holding back its input stops the write with 0; nothing reaches the
                    // stream until a later write or the closing flush releases it.
                    return 0;
                }
            }
        }
        // Reached with no filter chain, or when every filter gave output. The last filter's output,
        // or the original bytes when there is no filter, are written.
        return stream.write(bufferBytes, offset, sizeToWrite);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#statUrl(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String, boolean)
     */
    public StatInformation statUrl(ConfigurationOptions configurationOptions, StreamContext streamContext,
            String fileName, boolean useLstat) {
        // Resolution always reports its own errors here, whatever the configuration says; the
        // configuration flag only governs the warning for a type that cannot stat.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream type and file name depending on the scheme
        ResolveResults resolveResults = resolveFileStreamType(fileName, true);
        // Read after resolution, so it has no effect on notices raised by resolveFileStreamType.
        boolean reportErrors = configurationOptions.getReportErrors();
        FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, resolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "4077", inserts);
        }

        // Check the stream type supports the stat method
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // A type without stat support always throws; the warning names "Lstat" or "stat" according
        // to the caller's choice.
        if (!fileStreamTypeFeatures.getStatUrl()) {
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Stream.StatCallFailed", new Object[] { (useLstat) ? "Lstat" : "stat", fileName });
            }
            // StreamFeatureNotSupported carries the URL as given, not the resolved path.
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
        }

        // Return the stat information
        final String actualFileName = resolveResults.getPathToUse();
        return fileStreamType.statUrl(configurationOptions, streamContext, actualFileName, useLstat);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#stat(com.ibm.phpj.resources.Resource)
     */
    public StatInformation stat(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.stat();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#checkAccess(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String,
     * com.ibm.phpj.streams.CheckAccessType)
     */
    public boolean checkAccess(ConfigurationOptions configurationOptions, StreamContext streamContext, String fileName,
            CheckAccessType checkAccessType) {
        // Follows the same resolve, feature-check, delegate order as statUrl, with resolution
        // errors always reported.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream type and file name depending on the scheme
        ResolveResults resolveResults = resolveFileStreamType(fileName, true);
        boolean reportErrors = configurationOptions.getReportErrors();
        FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, resolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "4076", inserts);
        }

        // Check the stream type supports the checkAccess method
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // The warning names the type's label; the exception is thrown whether or not the warning
        // is raised.
        if (!fileStreamTypeFeatures.getAccessCheck()) {
            if (reportErrors) {
                runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.CheckAccessNotSupported", new Object[] {
                        fileStreamType.getLabel(), });
            }
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
        }

        // Return the access check information
        final String actualFileName = resolveResults.getPathToUse();
        return fileStreamType.checkAccess(configurationOptions, streamContext, actualFileName, checkAccessType);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#unlink(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String)
     */
    public boolean unlink(ConfigurationOptions configurationOptions, StreamContext streamContext, String fileName) {
        // Deletion goes through the resolved type; resolution errors are always reported, the
        // unsupported-feature warning only when the configuration asks.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream type and file name depending on the scheme
        ResolveResults resolveResults = resolveFileStreamType(fileName, true);
        boolean reportErrors = configurationOptions.getReportErrors();
        FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, resolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "4075", inserts);
        }

        // Check the stream type supports the unlink method
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // The type must report unlink support; otherwise the call throws without reaching the
        // type.
        if (!fileStreamTypeFeatures.getUnlink()) {
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Stream.UnlinkNotSupported", new Object[] { fileStreamType.getLabel(), });
            }
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
        }

        // Return result of unlink operation
        final String actualFileName = resolveResults.getPathToUse();
        return fileStreamType.unlink(configurationOptions, streamContext, actualFileName);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#createDirectory(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String, boolean, int)
     */
    public boolean createDirectory(ConfigurationOptions configurationOptions, StreamContext streamContext,
            String fileName, boolean recursive, int mode) {
        // Unlike unlink, an unsupported type throws here without raising any warning, whatever the
        // configuration says.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream type and file name depending on the scheme
        ResolveResults resolveResults = resolveFileStreamType(fileName, true);
        FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, resolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "4082", inserts);
        }

        // Check the stream type supports the mkdir method
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // recursive and mode are passed through untouched for the type to interpret.
        if (!fileStreamTypeFeatures.getCreateDirectory()) {
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
        }

        // Return result of mkdir operation
        final String actualFileName = resolveResults.getPathToUse();
        return fileStreamType.createDirectory(configurationOptions, streamContext, actualFileName, recursive, mode);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#removeDirectory(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String)
     */
    public boolean removeDirectory(ConfigurationOptions configurationOptions, StreamContext streamContext,
            String fileName) {
        // Mirrors createDirectory: resolution errors are reported, but a type without removal
        // support throws with no warning.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream type and file name depending on the scheme
        ResolveResults resolveResults = resolveFileStreamType(fileName, true);
        FileStreamType fileStreamType = resolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { fileName, resolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "4081", inserts);
        }

        // Check the stream type supports the rmdir method
        FileStreamTypeFeatures fileStreamTypeFeatures = fileStreamType.getFileStreamTypeFeatures();
        // The check happens before the type is called, so it never sees an unsupported request.
        if (!fileStreamTypeFeatures.getRemoveDirectory()) {
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, fileName);
        }

        // Return result of rmdir operation
        final String actualFileName = resolveResults.getPathToUse();
        return fileStreamType.removeDirectory(configurationOptions, streamContext, actualFileName);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#clearStatCache()
     */
    public void clearStatCache() {
    }

    /**
     * Passed as doRename, selecting rename in moveOrCopy.
     */
    private static final boolean MOVE = true;

    /**
     * Passed as doRename, selecting copy in moveOrCopy.
     */
    private static final boolean COPY = false;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#rename(com.ibm.phpj.streams.ConfigurationOptions
     * , com.ibm.phpj.streams.StreamContext, java.lang.String, java.lang.String)
     */
    public boolean rename(ConfigurationOptions configurationOptions, StreamContext streamContext, String from, String to) {
        // Rename needs both URLs to resolve to the same stream type, and that type must support
        // renaming.
        return moveOrCopy(configurationOptions, streamContext, from, to, MOVE);
    }

    /**
     * Copy skips both checks rename makes, so it is always handed to the source type, even when
     * the destination resolves to another type.
     */
    public boolean copy(ConfigurationOptions configurationOptions, StreamContext streamContext, String from, String to) {
        return moveOrCopy(configurationOptions, streamContext, from, to, COPY);
    }

    /**
     * Both URLs are resolved before any check, so an unresolvable destination fails even when the
     * source type could not rename anyway.
     */
    private boolean moveOrCopy(ConfigurationOptions configurationOptions, StreamContext streamContext, String from,
            String to, boolean doRename) {
        // The shared method keeps resolution and logging the same for both operations; doRename
        // decides which checks apply and which type method runs.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Get the stream types and file names depending on the schemes to be
        // used
        boolean reportErrors = configurationOptions.getReportErrors();
        // Resolution always reports its errors here; the configuration flag only covers the two
        // rename warnings below.
        ResolveResults fromResolveResults = resolveFileStreamType(from, true);
        final FileStreamType fromStreamType = fromResolveResults.getFileStreamType();
        ResolveResults toResolveResults = resolveFileStreamType(to, true);
        final FileStreamType toStreamType = toResolveResults.getFileStreamType();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { from, fromResolveResults.getPathToUse(), to,
                    toResolveResults.getPathToUse() };
            LOGGER.log(SAPILevel.DEBUG, "2536", inserts);
        }

        // Check the stream type supports the rename method
        FileStreamTypeFeatures fileStreamTypeFeatures = fromStreamType.getFileStreamTypeFeatures();
        // Only the source type's features are consulted, and only for rename.
        if (doRename && !fileStreamTypeFeatures.getRename()) {
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Stream.RenameNotSupported", new Object[] { fromStreamType.getLabel(), });
            }
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, "From source [" + from
                    + "] to destination [" + to + "]");
        }

        // If source and destination schemes are for different stream types then
        // an error is requested
        if (doRename && (fromStreamType != toStreamType)) {
            // The types are compared by reference: two URLs share a type only when resolution
            // returned the same registered object, so "file" to another scheme fails with a plain
            // Error code.
            if (reportErrors) {
                runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Stream.RenameDifferentTypes", null);
            }
            throw new XAPIException(XAPIExceptionCode.Error, "From source [" + from + "] to destination [" + to
                    + "]");
        }

        // Rename or copy through the source stream type
        final String fromFileName = fromResolveResults.getPathToUse();
        final String toFileName = toResolveResults.getPathToUse();
        // The source type receives both resolved paths, so it performs the whole rename or copy.
        if (doRename) {
            return fromStreamType.rename(configurationOptions, streamContext, fromFileName, toFileName);
        } else {
            // Copy has no feature check here, so what happens on an unsupported type is up to that
            // type's copy method.
            return fromStreamType.copy(configurationOptions, streamContext, fromFileName, toFileName);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#lock(com.ibm.phpj.resources.Resource,
     * com.ibm.phpj.streams.LockOperation, boolean)
     */
    public LockResult lock(Resource resource, LockOperation operation, boolean isBlocking) {
        // A stream without lock support returns Failure rather than throwing, so callers get a
        // normal result for unlockable streams.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);

        StreamFeatures features = stream.getStreamFeatures();
        // The features come from the stream itself, not from its type as in open.
        if (!features.getLock()) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                String schemeName = "no wrapper";
                if (stream.getStreamType() != null)
                    schemeName = stream.getStreamType().getSchemeName();
                Object[] inserts = new Object[] { stream.getName(), schemeName };
                LOGGER.log(SAPILevel.DEBUG, "2541", inserts);
            }
            // The debug message above names "no wrapper" when the stream has no stream type.
            return LockResult.Failure;
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { operation.toString(), stream.getName(),
                    stream.getStreamType().getSchemeName(), isBlocking };
            LOGGER.log(SAPILevel.DEBUG, "2542", inserts);
        }

        // The lock operation and blocking flag are passed through; the result comes from the
        // stream.
        return stream.lock(operation, isBlocking);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#resolveTransportStreamType(java.lang.String
     * , com.ibm.phpj.streams.StreamError)
     */
    public TransportStreamType resolveTransportStreamType(String url, StreamError streamError) {
        // Falls back to the "tcp" transport both when no name is derived from the URL and when the
        // named transport is not registered; in the second case the error text is set on
        // streamError before falling back.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ResourceService resourceService = runtimeServices.getResourceService();
        // Uses the same name lookup as file resolution, but consults the transport registry
        // instead of the file stream registry.
        String schemeToUse = resourceService.getStreamTypeName(url);
        ErrorService errorService = runtimeServices.getErrorService();
        TransportStreamType transportStreamType = null;
        // No error is recorded when no name is derived; the URL simply goes to the default
        // transport.
        if (schemeToUse != null) {
            transportStreamType = resourceService.getTransportStreamType(schemeToUse);
            if (transportStreamType == null) {
                String errorString = errorService
                        .getFormattedMessage(null, "Stream.UnableToFindTransport", new Object[] { url, schemeToUse });
                streamError.setErrorString(errorString);
            }
        }
        // Throws only when even the default transport is missing, and without raising any runtime
        // error first.
        if (transportStreamType == null) {
            // Also reached after an unknown name, so the error string set above can remain even
            // though a transport was returned.
            transportStreamType = resourceService.getTransportStreamType("tcp");
            if (transportStreamType == null) {
                throw new XAPIException(XAPIExceptionCode.StreamTypeNotFound, url);
            }
        }
        return transportStreamType;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#createTransportStream(com.ibm.phpj.streams
     * .ConfigurationOptions, java.lang.String,
     * com.ibm.phpj.streams.TransportOptions, int,
     * com.ibm.phpj.streams.StreamContext, com.ibm.phpj.streams.StreamError)
     */
    public Resource createTransportStream(ConfigurationOptions configurationOptions, String url,
            TransportOptions transportOptions, int connectTimeout, StreamContext streamContext, StreamError streamError) {
        // Resolves the transport, refuses to go on when seeking is required but unsupported, opens
        // the connection and marks the stream for reading and writing.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        boolean reportErrors = configurationOptions.getReportErrors();
        TransportStreamType transportStreamType = resolveTransportStreamType(url, streamError);
        StreamFeatures streamFeatures = transportStreamType.getStreamFeatures();
        // Unlike open, no seekable temporary copy is made for transports; the call fails before
        // connecting.
        if (configurationOptions.getMustSeek() && !streamFeatures.getSeek()) {
            if (reportErrors) {
                runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.StreamNotSeekable",
                        new Object[] { url });
            }
            throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, url);
        }
        // A null result passes through without an access mode being set.
        Resource tpStream = transportStreamType.open(configurationOptions, url, transportOptions, connectTimeout,
                streamContext, streamError);
        if (tpStream != null) {
            // Every opened transport stream is given "r+" here, whatever its type set when it was
            // opened.
            getStream(tpStream).setAccessMode("r+");
        }
        return tpStream;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#accept(com.ibm.phpj.resources.Resource,
     * int)
     */
    public Resource accept(Resource resource, int connectionTimeout) {
        // Only transport streams can accept; any other stream logs at debug level and throws
        // StreamFeatureNotSupported with the resource name.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        // The accepted connection comes back as a new resource from the transport stream.
        if (stream instanceof TransportStream) {
            return ((TransportStream) stream).accept(connectionTimeout);
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { resource };
            LOGGER.log(SAPILevel.DEBUG, "2569", inserts);
        }

        // 'Operation not supported on stream of this type'
        throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, resource.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#peek(com.ibm.phpj.resources.Resource,
     * byte[], int)
     */
    public int peek(Resource resource, byte[] bufferBytes, int sizeToRead) {
        // Looks ahead without consuming. Unlike read, it ignores pending filtered bytes and read
        // filters, so it reports the stream's raw bytes.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        int availableLength = bufferBytes.length;
        // The size is clamped to the buffer length; there is no offset parameter and bytes go from
        // index 0.
        if (sizeToRead > availableLength) {
            sizeToRead = availableLength;
        }
        return stream.peek(bufferBytes, sizeToRead);
    }

    /**
     * Passthru reads in 8192-byte chunks.
     */
    private final static int PASSTHRU_BUFF_SIZE = 8 * 1024;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#passthru(com.ibm.phpj.resources.Resource)
     */
    public long passthru(Resource resource) {
        // Copies the rest of the stream to the runtime's output using this class's read, so
        // filters and pending bytes apply, and returns the number of bytes read.
        byte[] bufferBytes = new byte[PASSTHRU_BUFF_SIZE];
        int sizeActuallyRead = 0;
        long totalBytesRead = 0;
        OutputStream os = runtimeServices.getOutputService().getPrintStream();
        // Stops at the first read of 0 or less, which includes a read filter holding back its
        // input, not only end of stream.
        while ((sizeActuallyRead = read(resource, bufferBytes, 0, bufferBytes.length)) > 0) {
            totalBytesRead += sizeActuallyRead;
            // Output errors are swallowed, and the bytes still count in the total returned.
            try {
                os.write(bufferBytes, 0, sizeActuallyRead);
            } catch (IOException exception) {
                // output errors are ignored
            }
        }
        return totalBytesRead;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getStreamType(com.ibm.phpj.resources.Resource
     * )
     */
    public StreamImplementationTypes getStreamType(Resource resource) {
        // Returns whatever implementation type the stream reports for itself.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.getStreamImplementationType();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getStreamWrapperName(com.ibm.phpj.resources
     * .Resource)
     */
    public String getStreamWrapperName(Resource resource) {
        // A stream without a stream type returns an empty string rather than null.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        StreamType streamType = stream.getStreamType();
        String wrapperName = "";
        if (streamType != null) {
            wrapperName = streamType.getLabel();
        }
        return wrapperName;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getStreamName(com.ibm.phpj.resources.Resource
     * )
     */
    public String getStreamName(Resource resource) {
        // A null stream name becomes an empty string, so callers never get null.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        String name = stream.getName();
        if (name == null) {
            name = "";
        }
        return name;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getAccessMode(com.ibm.phpj.resources.Resource
     * )
     */
    public String getAccessMode(Resource resource) {
        // For transport streams this gives "r+", as set in createTransportStream.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.getAccessMode();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getSeekable(com.ibm.phpj.resources.Resource)
     */
    public boolean getSeekable(Resource resource) {
        // Reports the stream's own seek feature; streams opened through the temporary copy in open
        // report the copy's features.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        StreamFeatures streamFeatures = stream.getStreamFeatures();
        return streamFeatures.getSeek();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#copy(com.ibm.phpj.resources.Resource,
     * com.ibm.phpj.resources.Resource, long)
     */
    public long copy(Resource source, Resource destination, long maximumLength) {
        // An offset of 0 starts copying at the source's current position.
        return copy(source, destination, maximumLength, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#copy(com.ibm.phpj.resources.Resource,
     * com.ibm.phpj.resources.Resource, long, int)
     */
    public long copy(Resource source, Resource destination, long maximumLength, int offset) {
        // Copies up to maximumLength bytes in 4096-byte chunks through this class's read and
        // write, so filters on both resources apply; a negative limit copies until a read returns
        // nothing.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        final int BUFFER_SIZE = 4096;
        boolean copyMax = false;
        // With a negative limit the loop condition sizeCopied != maximumLength can never be false,
        // so only an empty read ends the copy.
        if (maximumLength >= 0) {
            copyMax = true;
        }
        // A positive offset moves forward from the current position, not from the start, and
        // discards the source's pending filtered bytes.
        if (offset > 0) {
            seek(source, offset, SeekPosition.Current);
        }
        long sizeCopied = 0, sizeActuallyRead = 0;
        byte[] bufferBytes = new byte[BUFFER_SIZE];

        // Example: a limit of 10000 reads 4096, 4096 and then 1808 bytes, and the loop ends when
        // sizeCopied equals 10000.
        do {
            int sizeToRead = BUFFER_SIZE;
            if (copyMax) {
                // The last chunk shrinks to what is left so the copy never passes maximumLength.
                if (sizeCopied + BUFFER_SIZE > maximumLength) {
                    sizeToRead = (int) (maximumLength - sizeCopied);
                } else {
                    sizeToRead = BUFFER_SIZE;
                }
            }
            // A read filter that holds back its input returns 0 and ends the copy early with the
            // count so far.
            sizeActuallyRead = read(source, bufferBytes, 0, sizeToRead);
            // The returned count is what was read, not what write reported, so write filters that
            // change the length do not change it.
            if (sizeActuallyRead < 1) {
                return sizeCopied;
            } else {
                write(destination, bufferBytes, 0, (int) sizeActuallyRead);
                sizeCopied += sizeActuallyRead;
            }
        } while (sizeCopied != maximumLength);
        return sizeCopied;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#copyToMemory(com.ibm.phpj.resources.Resource,
     * int)
     */
    public byte[] copyToMemory(Resource resource, final int maximumLength) {
        // Same loop as the resource copy but into memory in 1024-byte chunks; a negative limit
        // reads until a read returns nothing.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        final int BUFFER_SIZE = 1024;
        boolean copyMax = false;
        if (maximumLength >= 0) {
            copyMax = true;
        }
        int sizeToCopy, sizeCopied = 0, sizeActuallyRead = 0;
        byte[] tempBytes = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);

        do {
            sizeToCopy = BUFFER_SIZE;
            // Example: a limit of 1500 reads 1024 bytes, then 476, after which sizeCopied equals
            // 1500 and the loop ends.
            if (copyMax && (sizeCopied + sizeToCopy > maximumLength)) {
                sizeToCopy = maximumLength - sizeCopied;
            }
            // Reads go through this class's read, so filtered bytes are collected and a 0 from a
            // filter ends the collection.
            sizeActuallyRead = read(resource, tempBytes, 0, sizeToCopy);
            if (sizeActuallyRead < 1) {
                return baos.toByteArray();
            } else {
                baos.write(tempBytes, 0, sizeActuallyRead);
                sizeCopied += sizeActuallyRead;
            }
        } while (sizeCopied != maximumLength);
        return baos.toByteArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#setBlocking(com.ibm.phpj.resources.Resource
     * , boolean)
     */
    public void setBlocking(Resource resource, boolean blocking) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof TransportStream) {
            TransportStream tpStream = (TransportStream) stream;
            tpStream.setAsynchronous(!blocking);
        } else if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            // Although this issues a debug level message, PHP issues a warning
            // ("Operation not supported on this stream.") and returns false
            Object[] inserts = new Object[] { resource };
            LOGGER.log(SAPILevel.DEBUG, "2567", inserts);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getBlocking(com.ibm.phpj.resources.Resource)
     */
    public boolean getBlocking(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof TransportStream) {
            TransportStream tpStream = (TransportStream) stream;
            return !tpStream.getAsynchronous();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#setTimeout(com.ibm.phpj.resources.Resource
     * , int)
     */
    public boolean setTimeout(Resource resource, final int timeoutInMilliseconds) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof TransportStream) {
            TransportStream tpStream = (TransportStream) stream;
            tpStream.setTimeout(timeoutInMilliseconds);
            return true;
        } else {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                // Although this issues a debug level message, PHP issues a
                // warning ("Operation not supported on this stream.") and
                // returns false
                Object[] inserts = new Object[] { resource };
                LOGGER.log(SAPILevel.DEBUG, "2568", inserts);
            }
            return false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getCanonicalFilename(com.ibm.phpj.resources
     * .Resource)
     */
    public String getCanonicalFilename(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof FileStream) {
            return ((FileStream) stream).getActualFileName();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#getLine(com.ibm.phpj.resources.Resource,
     * int)
     */
    public byte[] getLine(Resource resource, int maxLength) {
        // The caller's maxLength counts one more than the bytes returned, so 100 returns at most
        // 99. The peek-based reader is used only when the stream can peek and has no read filters;
        // otherwise bytes are read one at a time.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // maximum read should be one byte less than passed maxlen
        if (maxLength > 0) {
            // Zero and negative values are left as they are, and each reader treats them by its
            // own rule.
            maxLength--;
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // getStream is called twice here and throws before any reading if the resource holds no
        // stream.
        StreamFeatures streamFeatures = getStream(resource).getStreamFeatures();
        // A peek sees the bytes before the read filters, so a filtered stream is read a byte at a time.
        LinkedList<StreamFilter> readFilters = getStream(resource).getReadFilterChain();
        // Peeking sees bytes before the read filters, so with a read filter attached it would look
        // for the line end in the wrong bytes.
        if (streamFeatures != null && streamFeatures.getPeek() && (readFilters == null || readFilters.isEmpty())) {
            getLineUsingPeek(resource, maxLength, byteStream);
        } else {
            getLineNoPeek(resource, maxLength, byteStream);
        }
        return byteStream.toByteArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getLine(com.ibm.phpj.resources.Resource,int,java.lang.String
     * )
     */
    public byte[] getLine(Resource resource, int maxLength, String ending) {
        // Reads one byte at a time through this class's read until the ending string appears or
        // maxLength minus one bytes are read, and returns the bytes with the ending removed when
        // it was found.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Used to turn each byte into a runtime string so the ending can be searched as text.
        VariableService variableService = runtimeServices.getVariableService();
        // maximum read should be one byte less than passed maxlen
        if (maxLength > 0) {
            maxLength--;
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Single-byte reads keep the stream positioned right after the ending, with nothing beyond
        // it consumed.
        final int numberOfBytesToRead = 1;
        int totalRead = 0;
        byte[] buffer = new byte[numberOfBytesToRead];

        StringBuffer temp = new StringBuffer();
        boolean find=false;

        // Stops at the first read of 0 or less, so end of stream and a filter holding back its
        // input both end the line.
        while (read(resource, buffer, 0, numberOfBytesToRead) > 0) {
            byteStream.write(buffer, 0, numberOfBytesToRead);
            totalRead++;

            // Each byte is converted on its own and appended. Example: ending "\r\n" and input
            // "ab\r\ncd" stop after four bytes, with "cd" left unread.
            temp.append(variableService.createString(buffer).getString());

            // An empty ending never matches, so only the length limit or the end of the data stops
            // the loop.
            if ((ending.length() > 0 && temp.indexOf(ending) >= 0) || (totalRead >= maxLength && maxLength > 0)) {
                 if(ending.length() > 0 && temp.indexOf(ending) >= 0){
                     find=true;    
                 }
                 break;
            }
        }
        // Only a found ending is removed; a line cut by length or end of stream keeps all its
        // bytes.
        if(find){
            // drop the ending from the returned bytes
            byte[] out = byteStream.toByteArray();
            // As many bytes are dropped from the end as the ending has characters: "ab\r\n" with
            // "\r\n" keeps 2 bytes, "ab".
            int endLength=out.length - ending.length();
            byte[] outTemp = new byte[endLength];
            System.arraycopy(out, 0, outTemp, 0, endLength);
            return outTemp;
        }else{
            return byteStream.toByteArray();
        }
    }

    /**
     * Reads single bytes until one equals eolByte, which is kept in the output, or until maxLength
     * bytes are read; a maxLength of 0 or less sets no limit.
     */
    private void getLineNoPeek(Resource resource, int maxLength, ByteArrayOutputStream byteStream) {
        final int numberOfBytesToRead = 1;
        int totalRead = 0;
        byte[] buffer = new byte[numberOfBytesToRead];

        // A read returning 0, from end of stream or a filter holding its input, ends the line with
        // whatever was gathered.
        while (read(resource, buffer, 0, numberOfBytesToRead) > 0) {
            byteStream.write(buffer, 0, numberOfBytesToRead);
            totalRead++;

            // Reading one byte at a time leaves the stream right after the end-of-line byte, so
            // the next read starts the next line.
            if (buffer[0] == eolByte || (totalRead >= maxLength && maxLength > 0)) {
                break;
            }
        }
    }

    /**
     * Set by locateEndOfLine and read straight afterwards by getLineUsingPeek; its meaning depends
     * on the boolean locateEndOfLine returned.
     */
    private int endOfLineIndex = 0;
    /**
     * Set once in the constructor from the runtime's encoding of "\n" and compared against every
     * byte when looking for a line end.
     */
    private byte eolByte;

    /**
     * Peeks up to 1024 bytes at a time, reads through the end-of-line byte when it is found, and
     * otherwise reads all the peeked bytes and peeks again. A maxLength of 0 returns at once with
     * nothing; a negative one sets no limit.
     */
    private void getLineUsingPeek(Resource resource, int maxLength, ByteArrayOutputStream byteStream) {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int totalRead = 0;
        boolean found;

        int maxSizeToRead = buffer.length;

        while (true) {
            // maxSizeToRead only shrinks. Example: maxLength 5 on "abcdefg" peeks 5 bytes, finds
            // no line end, reads those 5, and the next pass computes 0 and returns "abcde".
            if ((maxLength >= 0) && (totalRead + maxSizeToRead) > maxLength) {
                maxSizeToRead = maxLength - totalRead;
            }
            // Reached once the limit is used up exactly, which ends the line without another peek.
            if (maxSizeToRead == 0) {
                return;
            }
            // After this call endOfLineIndex holds the line end's index, the number of bytes
            // peeked, or -1 when nothing could be peeked.
            found = locateEndOfLine(resource, maxSizeToRead);

            if (found) {
                // The end-of-line byte is included: for "ab\ncd" the index is 2, so 3 bytes,
                // "ab\n", are read and written.
                int sizeToRead = endOfLineIndex + 1;
                read(resource, buffer, 0, sizeToRead);
                byteStream.write(buffer, 0, sizeToRead);
                return;
            }

            // An empty peek means no more data, so the line ends with what has been gathered so
            // far, possibly nothing.
            if (endOfLineIndex == -1) { // nothing left to read
                return;
            } else {
                // With no line end among the peeked bytes, exactly that many bytes are read so the
                // next peek starts just after them.
                read(resource, buffer, 0, endOfLineIndex);
                byteStream.write(buffer, 0, endOfLineIndex);
                totalRead += endOfLineIndex;
            }

        }
    }

    /*
     * This function sets the endOfLineIndex to where in the buffer the eolByte
     * is found. If not found sets the endOfLineIndex to the number of bytes
     * peeked, or to -1 if nothing could be peeked.
     */
    private boolean locateEndOfLine(Resource resource, int size) {
        // Peeks at most size bytes from the current position without consuming them; the result
        // index goes in the field rather than the return value.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        byte[] buffer = new byte[size];

        // The buffer matches the requested size, so peek's clamp never shrinks the request.
        final int sizeReturned = peek(resource, buffer, buffer.length);
        if (sizeReturned < 1) {
            endOfLineIndex = -1;
            return false;
        }

        int current = 0;
        while (current < sizeReturned) {
            if (buffer[current] == eolByte) {
                endOfLineIndex = current;
                return true;
            }
            current++;
        }
        // Here the index means a count of bytes, not a position: 5 peeked bytes without a line end
        // set it to 5.
        endOfLineIndex = sizeReturned;
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#setLength(com.ibm.phpj.resources.Resource,
     * long)
     */
    public void setLength(Resource resource, long newLength) {
        // Failures from getStream or from the stream's own setLength are logged at debug level and
        // rethrown unchanged.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        try {
            Stream stream = getStream(resource);
            stream.setLength(newLength);
        } catch (XAPIException xapiException) {
            // Only XAPIException is logged; other runtime exceptions pass through without logging.
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { xapiException };
                LOGGER.log(SAPILevel.DEBUG, "2570", inserts);
            }
            throw xapiException;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#createStreamResource(java.io.InputStream
     * )
     */
    public Resource createStreamResource(InputStream inputStream) {
        // Wraps a Java input stream as a readable stream resource, with default configuration
        // options, an empty name and mode "r".
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ConfigurationOptions co = new ConfigurationOptions();
        ResourceService resourceService = runtimeServices.getResourceService();
        // The two trailing nulls are passed as they are to the factory method.
        FileStream inputStreamFileStream = StreamFactory.createInputStreamFileStream(runtimeServices, inputStream, "",
                co, "r", null, null);
        // Both stream factory methods use the resource type named for a false argument, so input
        // and output wrappers get the same resource type.
        String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
        ResourceType resourceType = resourceService.getResourceType(resourceTypeName);
        return resourceType.createResource(null, false, inputStreamFileStream, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#createStreamResource(java.io.OutputStream
     * )
     */
    public Resource createStreamResource(OutputStream outputStream) {
        // Counterpart of the input wrapper: the Java output stream becomes a stream resource
        // opened with mode "w" and an empty name.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ConfigurationOptions configuration = new ConfigurationOptions();
        ResourceService resourceService = runtimeServices.getResourceService();
        FileStream outputStreamFileStream = StreamFactory.createOutputStreamFileStream(runtimeServices, outputStream,
                "", configuration, "w", null, null);
        String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
        ResourceType resourceType = resourceService.getResourceType(resourceTypeName);
        return resourceType.createResource(null, false, outputStreamFileStream, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.phpj.xapi.StreamService#getURL(com.ibm.phpj.resources.Resource)
     */
    public String getURL(Resource resource) {
        // Gives the URL recorded on the stream, which open sets to the caller's URL, or to the
        // resolved path for a seekable temporary copy.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.getURL();
    }

    /**
     * Asks the stream directly, so filtered bytes pending in this service are not counted.
     */
    public int getUnreadBytes(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.getUnreadBytes();
    }

    /**
     * Reports the stream's own timed-out state; only transport streams have a timeout set through
     * this class.
     */
    public boolean getTimedOut(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        return stream.getTimedOut();
    }

    /**
     * The getStream call is made only for its check, so a resource without a stream throws here
     * instead of on first use of the wrapper.
     */
    public XAPIStreamInputStream createJavaInputStream(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // The wrapper receives this service and the resource, not the stream itself.
        getStream(resource);
        return (new XAPIStreamInputStream(this, resource));
    }

    /**
     * Validates like createJavaInputStream before building the output wrapper around the same
     * service and resource.
     */
    public XAPIStreamOutputStream createJavaOutputStream(Resource resource) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        getStream(resource);
        return (new XAPIStreamOutputStream(this, resource));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#shutDown(com.ibm.phpj.resources.Resource,
     * boolean, boolean)
     */
    public boolean shutDown(Resource resource, boolean shutDownRead, boolean shutDownWrite) {
        // Only transport streams can be shut down in one or both directions; other streams log at
        // debug level and throw StreamFeatureNotSupported.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof TransportStream) {
            TransportStream tpStream = (TransportStream) stream;
            return tpStream.shutDown(shutDownRead, shutDownWrite);
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { resource };
            LOGGER.log(SAPILevel.DEBUG, "2569", inserts);
        }
        throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, resource.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#getSocketName(com.ibm.phpj.resources.Resource
     * , boolean)
     */
    public String getSocketName(Resource resource, boolean wantPeerName){
        // Only transport streams have socket names; wantPeerName is passed through and other
        // streams throw after a debug log.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Stream stream = getStream(resource);
        if (stream instanceof TransportStream) {
            TransportStream tpStream = (TransportStream) stream;
            return tpStream.getSocketName(wantPeerName);
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[] { resource };
            LOGGER.log(SAPILevel.DEBUG, "2569", inserts);
        }
        throw new XAPIException(XAPIExceptionCode.StreamFeatureNotSupported, resource.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#applyStreamFilter(boolean,
     * com.ibm.phpj.resources.Resource, java.lang.String, int)
     */
    public Resource applyStreamFilter(boolean append, Resource resource, String filterName, int filterMode) {
        // support for stream filter
        Stream stream = getStream(resource);
        // getStream returns a stream or throws, so this branch does not return null for a valid
        // resource.
        if (stream == null)
            return null;

        // The integer mode is matched against the ordinals of the three filter modes; any other
        // number leaves fmode null, and the null is passed to the filter type.
        StreamFilterMode fmode = null;
        if (filterMode == StreamFilterMode.STREAM_FILTER_READ.ordinal())
            fmode = StreamFilterMode.STREAM_FILTER_READ;
        if (filterMode == StreamFilterMode.STREAM_FILTER_WRITE.ordinal())
            fmode = StreamFilterMode.STREAM_FILTER_WRITE;
        if (filterMode == StreamFilterMode.STREAM_FILTER_ALL.ordinal())
            fmode = StreamFilterMode.STREAM_FILTER_ALL;

        ResourceService resourceService = runtimeServices.getResourceService();
        // iconv conversion filters share one wildcard filter type
        StreamFilterType streamFilterType = null;
        // Every name with this prefix goes through the one registered "convert.iconv.*" type,
        // which is given the full requested name before a filter is created, so that shared type
        // keeps the last name applied.
        if(filterName.startsWith("convert.iconv.")){
            streamFilterType = resourceService.getStreamFilterType("convert.iconv.*");
            streamFilterType.setFilterName(filterName);
        }else{
            streamFilterType = resourceService.getStreamFilterType(filterName);
        }

        // The filter type builds and attaches the filter; append is passed through and the last
        // argument is always false here.
        return streamFilterType.create(append, resource, fmode, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.phpj.xapi.StreamService#removeFilter(com.ibm.phpj.resources.Resource
     * )
     */
    public boolean removeFilter(Resource resource) {
        // A resource that holds no filter raises a warning and throws in getStreamFilter; the null
        // test covers a filter implementation that is null.
        StreamFilter filter = getStreamFilter(resource);
        if (filter == null)
            return false;
        // The filter acts on the last stream it is attached to. A write filter is given an empty
        // final chunk, with the closing flag set, as on close, and the output it still held is
        // written where the stream's next write goes before the filter is detached.
        if ((filter.getStreams() != null) && (filter.getStreams().size() > 0)) {
            // Only the last stream in the filter's list is detached; any earlier streams keep the
            // filter.
            Stream stream = filter.getStreams().get(filter.getStreams().size() - 1);
            if (stream == null)
                return false;

            // Read filters are detached without a final chunk, so anything a read filter still
            // holds is dropped.
            if ((stream.getWriteFilterChain() != null) && stream.getWriteFilterChain().contains(filter)) {
                int length = filter.filter(new byte[0], 0, true, 0);
                if (length > 0) {
                    stream.write(filter.getOut(), 0, length);
                }
            }
            // The filter is taken off the stream's chains and the stream off the filter's list, so
            // neither side keeps the link.
            stream.removeFilter(filter);
            filter.unsetStream(stream);
            // The resource is disposed, and true returned, only for a positive instance id; with
            // any other id the filter is detached but false is returned.
            if (resource.getInstanceId() > 0) {
                resource.dispose();
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as getStream but for filter resources; on a mismatch it raises the same warning
     * and throws StreamNotFoundInResource.
     */
    private StreamFilter getStreamFilter(Resource resource) {
        Object resourceObject = resource.getImplementation();
        StreamFilter result;

        // A null implementation fails this test and is reported as a wrong resource.
        if (resourceObject instanceof StreamFilter) {
            result = (StreamFilter) resourceObject;
        } else {
            runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                        "Resource.NotRightResource", new Object[] { "stream" });
            throw new XAPIException(XAPIExceptionCode.StreamNotFoundInResource, "Stream Filter missing in resource ["
                    + resource.getName() + "]");
        }
        return result;
    }
}
