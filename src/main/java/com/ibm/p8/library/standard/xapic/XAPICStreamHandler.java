/*
 * Serves native stream callbacks by passing them on to the runtime's stream service. Byte strings
 * from the native side are decoded to Java strings through the environment service, and
 * XAPIResource handles are unwrapped to their resources. Native integer codes for stream types and
 * seek origins are mapped to and from the runtime's enums. initHandler must run before any other
 * method, because each one reaches the services through the field it stores. Some failures are
 * reported in native terms rather than thrown: a null resource or stat result, or false from a
 * seek.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.library.standard.streams.StreamLibrary;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIResource;

public class XAPICStreamHandler implements XAPICCallbackHandler
{
    /**
     * Set only by initHandler; every other method dereferences it, so a call made before
     * initialization fails with a NullPointerException.
     */
    private RuntimeServices runtimeServices;

    @Override
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        // saving runtimeServices
        this.runtimeServices = runtimeServices;
    }

    // mapping to StreamService.open(options,context,url,mode)
    public XAPIResource streamOpen(byte[] filenameBytes, byte[] modeBytes, int options) {
        // convert options flags into ConfigurationOptions
        ConfigurationOptions configurationOptions
                = StreamLibrary.createConfigurationFromFlags(options);
        // create a Resource for StreamContext
        Resource streamCtxResource = runtimeServices.getResourceService().createStreamContext(false);
        StreamContext streamContext = (StreamContext) streamCtxResource.getImplementation();
        // convert filename and mode into strings
        String filename = (filenameBytes != null) ?
                runtimeServices.getEnvironmentService().decodeBytes(filenameBytes) : null;
        String mode = (modeBytes != null) ?
                runtimeServices.getEnvironmentService().decodeBytes(modeBytes) : null;
        // call StreamService to open resource
        Resource streamHandle;
        try {
            // An XAPIException from the open is caught and reported as a null return; a successful
            // handle is wrapped in a new XAPIResource for the native caller.
            streamHandle = runtimeServices.getStreamService().open(configurationOptions, streamContext, filename, mode);
        } catch (XAPIException ex) {
            return null;
        }
        return runtimeServices.getVariableService().createResource(streamHandle);
    }

    public void streamClose(XAPIResource stream) {
        runtimeServices.getStreamService().close(stream.getResource());
    }

    public void streamFlush(XAPIResource stream) {
        runtimeServices.getStreamService().flush(stream.getResource());
    }

    /**
     * Data is read into buffer starting at index 0; the count returned is whatever the stream
     * service reports.
     */
    public int streamRead(XAPIResource stream, byte[] buffer, int bytesToRead) {
        return runtimeServices.getStreamService().read(stream.getResource(), buffer, 0, bytesToRead);
    }

    public byte[] streamReadLine(XAPIResource stream, int bytesToRead) {
        return runtimeServices.getStreamService().getLine(stream.getResource(), bytesToRead);
    }

    /**
     * Bytes are taken from buffer starting at index 0, and the service's result is returned
     * unchanged.
     */
    public int streamWrite(XAPIResource stream, byte[] buffer, int bytesToWrite) {
        return runtimeServices.getStreamService().write(stream.getResource(), buffer, 0, bytesToWrite);
    }

    public int streamGetType(XAPIResource stream) {
        // constant values for return:
        final int XSTREAM_TYPE_FILE      = 1;
        final int XSTREAM_TYPE_SOCKET    = 2;
        final int XSTREAM_TYPE_USERSPACE = 3;
        final int XSTREAM_TYPE_MEMORY    = 4;
        final int XSTREAM_TYPE_UNKNOWN   = 5;

        // map the stream implementation type to the native constant
        StreamImplementationTypes streamType = runtimeServices.getStreamService().getStreamType(stream.getResource());
        if (streamType == StreamImplementationTypes.File)
            return XSTREAM_TYPE_FILE;
        if (streamType == StreamImplementationTypes.Socket)
            return XSTREAM_TYPE_SOCKET;
        if (streamType == StreamImplementationTypes.Memory)
            return XSTREAM_TYPE_MEMORY;
        if (streamType == StreamImplementationTypes.Userspace)
            return XSTREAM_TYPE_USERSPACE;
        return XSTREAM_TYPE_UNKNOWN;
    }

    public boolean streamEndOfStream(XAPIResource stream) {
        return runtimeServices.getStreamService().getEndOfStream(stream.getResource());
    }

    public boolean streamSeek(XAPIResource stream, int offset, int whence) {
        // native whence values
        final int XSTREAM_SEEK_START    = 0;
        final int XSTREAM_SEEK_CURRENT  = 1;
        final int XSTREAM_SEEK_END      = 2;

        try {
            if (whence == XSTREAM_SEEK_START)
                runtimeServices.getStreamService().seek(stream.getResource(), offset, SeekPosition.Set);
            else if (whence == XSTREAM_SEEK_CURRENT)
                runtimeServices.getStreamService().seek(stream.getResource(), offset, SeekPosition.Current);
            else if (whence == XSTREAM_SEEK_END)
                runtimeServices.getStreamService().seek(stream.getResource(), offset, SeekPosition.End);
            else
            {
                // Any other whence, such as 3, is thrown as InvalidArgument so that it falls into
                // the same catch and the method returns false without seeking.
                throw new XAPIException(XAPIExceptionCode.InvalidArgument);
            }
        } catch (XAPIException ex) {
            return false;       // seek was not successful
        }

        return true;        // seek was successful
    }

    public long streamTell(XAPIResource stream){
        return (runtimeServices.getStreamService().tell(stream.getResource()));
    }

    public byte[] streamGetAbsoluteFilename(XAPIResource stream) {
        // Function returns the canonical filename of the stream.
        String fileName;

        fileName = runtimeServices.getStreamService().getCanonicalFilename(stream.getResource());
        // The canonical name is encoded back to bytes through the environment service, the reverse
        // of the decodeBytes used on input.
        return runtimeServices.getEnvironmentService().encodeString(fileName);
    }

    public byte[] streamCopyToMemory(XAPIResource stream, int maximumBytes) {
        // The byte limit is passed straight to the service, and its array is returned as is.
        return (runtimeServices.getStreamService().copyToMemory(stream.getResource(),maximumBytes));
    }

    public long streamCopyToStream(XAPIResource srcStream, XAPIResource destStream,
                                    long maximumBytes) {
        // Returns the count that the service's copy reports, as a long.
        return (runtimeServices.getStreamService().copy(srcStream.getResource(),destStream.getResource(),
                                                              maximumBytes));
    }

    public StatInformation streamStatPath(byte[] urlBytes,int options) {
        // Uses the stat-specific flag conversion, unlike streamOpen. Null urlBytes leave url null,
        // and no stream context is supplied.
        ConfigurationOptions configurationOptions
                = StreamLibrary.createStatConfigurationFromFlags(options);
        String url = null;
        if (urlBytes != null)
            url = runtimeServices.getEnvironmentService().decodeBytes(urlBytes);

        StatInformation statInfo = null;

        try {
            // call statUrl using null context
            statInfo = runtimeServices.getStreamService().statUrl(configurationOptions,null,
                                                                  url, true);
        }
        catch(XAPIException xapiExc) {
            // this case, we just return null from here
            if (xapiExc.getExceptionCode() == XAPIExceptionCode.BaseDirectoryCheckFailed ||
                xapiExc.getExceptionCode() == XAPIExceptionCode.InvalidArgument)
                statInfo = null;
            else
                throw xapiExc;
        }

        return statInfo;
    }

    public StatInformation streamStat(XAPIResource stream)
    {
        StatInformation statInfo = null;

        try {
            // Uses the same error policy as streamStatPath, but for an already open stream rather
            // than a URL.
            statInfo = runtimeServices.getStreamService().stat(stream.getResource());
        }
        catch(XAPIException xapiExc) {
            // this case, we just return null from here
            if (xapiExc.getExceptionCode() == XAPIExceptionCode.BaseDirectoryCheckFailed ||
                xapiExc.getExceptionCode() == XAPIExceptionCode.InvalidArgument)
                statInfo = null;
            else
                throw xapiExc;
        }

        return statInfo;
    }
}
