package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.DirectoryWrapper;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.File;
import java.io.IOException;

/**
 * A directory handle of the file system: the listing is read when the directory is opened and
 * again on reset. Like readdir, it gives "." and ".." before the entries of the directory.
 */
public class DirectoryWrapperImpl extends FileStreamBaseImpl implements DirectoryWrapper
{
    private final File directory;

    /**
     * The entries in listing order; null once the handle is closed.
     */
    private String[] entries;

    /**
     * Index of the entry next returns.
     */
    private int position;

    /**
     * @param runtimeServices the runtime services
     * @param name the directory name as the script gave it
     * @param actualFileName the resolved path of the directory
     * @param options the configuration options of the open
     * @param mode the open mode
     * @param streamContext the stream context, or null
     * @param streamType the stream type that opened the directory
     * @throws IOException when the path cannot be listed
     */
    public DirectoryWrapperImpl(RuntimeServices runtimeServices, String name, String actualFileName,
            ConfigurationOptions options, String mode, StreamContext streamContext, FileStreamType streamType)
            throws IOException
    {
        directory = new File(actualFileName);

        setName(name);
        setActualFileName(actualFileName);
        setConfigurationOptions(options);
        setAccessMode(mode);
        setStreamContext(streamContext);
        setStreamType(streamType);
        // A directory handle only gives entry names: no byte reads, writes or seeks.
        setStreamFeatures(new StreamFeatures());

        reset();
        if (entries == null)
            throw new IOException("failed to open dir: " + name);
    }

    public String next()
    {
        if (entries == null || position >= entries.length)
            return null;
        return entries[position++];
    }

    /**
     * Reads the directory again, so entries made or removed since the open show.
     */
    public void reset()
    {
        String[] names = directory.list();
        position = 0;
        if (names == null)
        {
            entries = null;
            return;
        }
        entries = new String[names.length + 2];
        entries[0] = ".";
        entries[1] = "..";
        System.arraycopy(names, 0, entries, 2, names.length);
    }

    /**
     * Drops the listing; next then gives null.
     */
    public void close()
    {
        entries = null;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        close();
    }
}
