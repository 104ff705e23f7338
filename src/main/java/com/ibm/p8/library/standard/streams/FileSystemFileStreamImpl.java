package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamBaseImpl;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.LockResult;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.StreamImplementationTypes;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.util.logging.Logger;

/**
 * Implementation of a {@link FileStream} that maps to the underlying
 * file system.
 *
 */
public class FileSystemFileStreamImpl extends FileStreamBaseImpl
{

    /**
	 * The TraceComponent for logging
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.CoreLibrary);

    /**
     * The actual Java RandomAccessFile object used to provide
     * the file operations.
     */
    private RandomAccessFile randomAccessFile;

    /**
     * Set once a read operation has reached the end of the file; reported
     * by {@link #getEndOfStream()}.
     */
    private boolean endOfStream = false;

    /**
     * Specifies the value used to signal that the file is opened
     * in a read only <code>RandomAccessFile</code> state
     */
    private static final String RAF_READ_ONLY_MODE = "r";

    /**
     * Specifies the value used to signal that the file is opened
     * in a read-write capable <code>RandomAccessFile</code> state
     */
    private static final String RAF_READ_WRITE_MODE = "rw";

    /**
     * Specifies the value used to indicate that a read operation has
     * reached the end of a file or stream
     */
    private static final int RAF_END_OF_FILE = -1;

    /**
     * The stream position reported by {@link #tell()}
     */
    private long filePointer;

    /**
     * The read translator if it is needed
     */
    private Translator readTranslator;

    /**
     * Cached instance of the stream type that opened the stream
     */
    private FileStreamType fsStreamType;

    /**
     * The last file lock established during a lock operation
     */
    private FileLock lastFileLock;

    /**
     * Constructor which adapts a Java <code>RandomAccessFile</code>
     * within a {@link FileStream} stream implementation.
     *
     * @param runtimeServices      A handle to the runtime services instance
     * @param fileName             Specifies the file name.
     * @param actualFileName       Specifies the resolved full path name of the file.
     * @param options              Specifies the configuration options used to control stream metadata.
     * @param accessModes          Specifies the access modes that will be used to access this stream.
     * @param streamContext        Specifies additional stream context
     * @param streamType The provider of the stream.
     * @throws IOException         Thrown if the file cannot be opened
     */
    public FileSystemFileStreamImpl(final RuntimeServices runtimeServices,
            final String fileName,
            final String actualFileName,
            final ConfigurationOptions options,
            final String accessModes,
            final StreamContext streamContext,
        	final FileStreamType streamType) throws IOException
    {
        // Kept so that stat() can ask the provider that opened this stream for the file's status.
        fsStreamType = streamType;

        final StreamFeatures features = new StreamFeatures();
        // Start with read, write and peek off and seek, lock and truncate on. The mode checks
        // below turn on only what the access mode allows.
        features.setRead(false).setSeek(true).setWrite(false);
        features.setLock(true).setPeek(false).setTruncate(true);

        // check for an explicit open for r/w, i.e. a "+" in the mode.
        final char rwChar = "r+".charAt(1);
        // The search starts at index 1, so a '+' anywhere after the mode letter counts, as in
        // "r+", "w+" or "rb+". A one-letter mode never takes this branch. A mode matching none of
        // the branches gets neither read nor write.
        if(accessModes.length() > 1 && accessModes.indexOf(rwChar, 1) != -1)
        {
            // need to open the file in read/write mode.
            features.setRead(true).setWrite(true).setPeek(true);
        } // end if
        else if (accessModes.startsWith("r"))
        {
            // We are opening in read only mode.
            features.setRead(true).setPeek(true);
        } // end if
        else if(accessModes.startsWith("w") || accessModes.startsWith("a") || accessModes.startsWith("x"))
        {
            // Write only mode.  The file is truncated below for "w" and "w+".
            features.setWrite(true);
        } // end else if

        // Open the data stream
        try
        {
            // Try read + write first; this also creates the file if it doesn't exist.
            randomAccessFile = new RandomAccessFile(actualFileName, RAF_READ_WRITE_MODE);
        } // end try
        catch (FileNotFoundException fnfe)
        {
            // The file couldn't be opened for writing.  If the user wasn't trying to write, then
            // we can try to reopen the file in read only mode.
            if(features.getWrite())
                throw fnfe;
            // Only a mode without write access gets this read-only retry. A write-capable mode
            // gets the FileNotFoundException from the read/write attempt.
            randomAccessFile = new RandomAccessFile(actualFileName, RAF_READ_ONLY_MODE);
        }

        // On Windows, a "t" in the access mode enables CR-LF translation.
        if (LibraryUtils.isWindows() && accessModes.indexOf("t", 1) != -1)
        {
            // The translate flag also covers writes. A read translator is built only when the mode
            // allows reading, so if translate and read are both on, readTranslator is never null.
            features.setTranslate(true);
            if (features.getRead())
                readTranslator = new Translator(this, randomAccessFile);
        }

        setStreamContext(streamContext);
        setStreamFeatures(features);
        setAccessMode(accessModes);
        setStreamType(streamType);

        // Store the canonical path of the file as the actual file name.
        final File targetFile = new File(actualFileName);

        // The canonical path resolves relative parts such as "..". stat() looks the file up by
        // this name.
        final String canonicalFileName = targetFile.getCanonicalPath();
        setActualFileName(canonicalFileName);

        setConfigurationOptions(options);

        // The length is taken before the "w" truncation below, so append mode seeks to the end of
        // the existing content.
        long currentLength = randomAccessFile.length();

        // Append mode starts at the end of the file. write() seeks to the end again before every
        // write.
        if(accessModes.startsWith("a") || accessModes.startsWith("a+"))
        {
            // Always seek to the eof.
            randomAccessFile.seek(currentLength);
        }

        if(accessModes.startsWith("w") || accessModes.startsWith("w+"))
        {
            // Always truncate the stream to empty.
            randomAccessFile.setLength(0L);
        }
    }

    /**
     * Provides an entry point called automatically by the Container to
     * perform cleanup of resources used by {@link FileStream} or this
     * instance
     */
    @Override
    public void dispose()
    {
        // The base class is disposed first, then the file is closed. A close failure is rethrown
        // as XAPIException.
        super.dispose();

        // close the Java RandomAccessFile.
        try
        {
            if(randomAccessFile != null)
            {
                randomAccessFile.close();
                // Clearing the field makes a second dispose() a no-op.
                randomAccessFile = null;
            } // end if
        } // end try
        catch(Exception e)
        {
            throw new XAPIException(e);
        } // end catch
    }

    /**
     * Reads <code>count</code> bytes from the stream into <code>data</code>
     * starting at buffer <code>offset</code>.
     *
     * @param data     Specifies the buffer used to store read data
     * @param offset   Specifies the offset in <code>data</code> used to write data.
     * @param count    Specifies the number of bytes to read
     * @return         The number of bytes read.
     */
    @Override
    public int read(final byte[] data, final int offset, final int count)
    {
        // A stream without read access returns 0, not -1, so the caller sees an empty read rather
        // than end of stream.
        final int READ_ACCESS_NOT_SPECIFIED = 0;
        assert randomAccessFile != null;

        try
        {
            final StreamFeatures features = getStreamFeatures();

            if ( !features.getRead())
            {
                return READ_ACCESS_NOT_SPECIFIED;
            }
            else
            {
                int bytesRead = 0;

                // Perform the read operation, through the translator if there is one.
                if (readTranslator != null)
                    bytesRead = readTranslator.translateInbound(data, offset, count, true);
                else
                    bytesRead = randomAccessFile.read(data,offset,count);

                // handle any resulting eof state
                if(bytesRead == RAF_END_OF_FILE)
                {
                    // At end of file the tracked position is not advanced, because -1 is not a
                    // byte count.
                    endOfStream = true;
                } // end if
                else
                {
                    filePointer += bytesRead;
                    // A short read does not prove end of file, so probe for it. For example, count
                    // 100 with 40 bytes read calls testEOF(). A full read never probes.
                    if(count > bytesRead)
                    {
                        testEOF();
                    } // end if
                }// end else

                return bytesRead;

            } // end else

        } // end try
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }// end catch
    }

    /**
     * Writes <code>count</code> bytes starting at <code>offset</code>
     * from the given <code>data</code> buffer.
     */
    @Override
    public int write(byte[] data, int offset, int count)
    {
        // Keep the caller's count, because translation may change the length of the data actually
        // written. If translation turns 3 input bytes into 4, this method returns 3 and adds 3 to
        // filePointer.
        int savedCount = count;
        assert randomAccessFile != null;

        try
        {
            final String accessModes = getAccessMode();

            // In append mode every write lands at the current end of the file, wherever an earlier
            // seek left the pointer. The seek also runs when count is zero or negative.
            if(accessModes.startsWith("a") || accessModes.startsWith("a+"))
            {
                // Always seek to the eof.
                randomAccessFile.seek(randomAccessFile.length());
            } // end if

            // A zero or negative count writes nothing and returns 0.
            if (count <= 0)
                return 0; // Nothing to write

            final StreamFeatures features = getStreamFeatures();

            if (features.getWrite())
            {
                if(features.getTranslate())
                {
                    data = Translator.translateOutbound(data, offset, count);
                    count = data.length;
                    offset = 0;
                }

                randomAccessFile.write(data,offset,count);
                filePointer += savedCount;
            }
            else
            {
                // You can't write to a read only stream
                savedCount = 0;
            }

            return savedCount;

        }// end try
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Seeks to the given <code>offset</code> relative to the given
     * <code>originPosition</code>.
     */
    @Override
    public void seek(final long offset, final SeekPosition originPosition)
    {
        assert randomAccessFile != null;

        try
        {
            // For any origin other than Current or End, the offset is an absolute position.
            long destination = offset;

            if (originPosition == SeekPosition.Current)
            {
                final long currentPosition = randomAccessFile.getFilePointer();
                destination = offset + currentPosition;
            } // end if
            else if (originPosition == SeekPosition.End)
            {
                final long fileLength = randomAccessFile.length();
                destination = fileLength + offset;
            }

            // A negative destination makes RandomAccessFile.seek throw, which surfaces as
            // XAPIException. A destination past the end is allowed and does not change the file
            // length.
            randomAccessFile.seek (destination);

            endOfStream = false;
            // Resync the tracked position from the file, since read() and write() only add to it.
            filePointer = randomAccessFile.getFilePointer();

            // Reset the translator
            if (readTranslator != null)
                readTranslator.setEofMarker(false);
        } // end try
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Flushes data to the underlying storage
     */
    @Override
    public void flush()
    {
        assert randomAccessFile != null;

        try
        {
            // force(true) pushes both file content and metadata to the storage device.
            // RandomAccessFile keeps no buffer of its own to flush.
            FileChannel fc = randomAccessFile.getChannel();
            if (fc != null)
                fc.force(true);
        }
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Returns the status information for the underlying stream
     * @return The returned stat information.
     */
    @Override
    public StatInformation stat()
    {
        final String fn = getActualFileName();

        // Use fresh options with error reporting on, independent of the options this stream was
        // opened with.
        final ConfigurationOptions context = new ConfigurationOptions();
        context.setReportErrors(true);

        return fsStreamType.statUrl(context, null, fn, true);
    }

    /**
     * Returns the current stream position
     * @return Specifies the current stream position
     */
    @Override
    public long tell()
    {
        assert randomAccessFile != null;
        // Returns the tracked counter, not the RandomAccessFile pointer. read() and write()
        // advance it, seek() resyncs it, and peek() leaves it alone.
        return this.filePointer;
    }

    /**
     * Returns the end-of-stream indicator
     * @return True if the end of the stream has been reached
     */
    @Override
    public boolean getEndOfStream()
    {
        return endOfStream;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.phpj.streams.FileStream#lock(com.ibm.phpj.streams.LockOperation, boolean)
     */
    @Override
    public LockResult lock(final LockOperation operation, final boolean shouldBlock)
    {
        assert randomAccessFile != null;

        LockResult returnValue = LockResult.Failure; // assume failure until resolved

        try
        {
            boolean shared;

            // Attempt to determine the target lock operation mode : shared versus exclusive
            switch(operation)
            {
                case Unlock:
                    // Unlock reports Success even when no lock is held.
                    if (lastFileLock != null)
                    {
                        // Release a previously granted lock.
                        lastFileLock.release();
                        lastFileLock = null;
                    }
                    return LockResult.Success;

                case SharedLock:
                    shared = true;
                    break;

                case ExclusiveLock:
                    shared = false;
                    break;

                default:
                    assert false : "Unreachable code";
                    return LockResult.Failure;
            }

            // Perform a lock request on the channel of the underlying RandomAccessFile object
            // with the given lock semantics.
            FileChannel channel = randomAccessFile.getChannel();

            // The same region, starting at offset 0 with size 0, is used for shared and exclusive
            // locks.
            long pos = 0;
            long size = 0;
            if (shouldBlock)
            {
                // Waits until the lock is granted. Only this most recent lock is kept for Unlock
                // to release.
                lastFileLock = channel.lock(pos, size, shared);
                returnValue = LockResult.Success;
            }
            else
            {
                lastFileLock = channel.tryLock(pos, size, shared);
                // tryLock returns null when another program holds an overlapping lock.
                if(lastFileLock == null)
                {
                    returnValue = LockResult.WouldHaveBlocked;
                }
                else
                    returnValue = LockResult.Success;
            }
        }
        catch (IOException ioe)
        {
            // I/O failures while locking are logged only when debug logging is enabled, and are
            // reported as Failure.
            if(LOGGER.isLoggable(SAPILevel.DEBUG))
                LOGGER.log(SAPILevel.DEBUG, "2540", new Object[] {ioe});

            returnValue = LockResult.Failure;
        }
        catch (NonWritableChannelException nwce)
        {
            // attempting to lock the file for writing when it was opened for read-only.
            returnValue = LockResult.Failure;
        }

        return returnValue;
    }

    /**
     * Returns <count> bytes of data without changing the current position.
     *
     * @param data     Specifies the buffer used to store read data
     * @param count    Specifies the number of bytes to read
     * @return         The number of bytes read.
     */
    @Override
    public int peek(final byte[] data, final int count)
    {
        final int READ_ACCESS_NOT_SPECIFIED = 0;
        assert randomAccessFile != null;

        try
        {
            final StreamFeatures features = getStreamFeatures();

            if ( !features.getPeek())
                return READ_ACCESS_NOT_SPECIFIED;

            // Save the translator's end-of-file marker so that peeking leaves it as it was. Peek
            // is only on when read is on, so readTranslator exists whenever translate is set.
            boolean orgEof = false;
            if(features.getTranslate())
                orgEof = readTranslator.isEofMarker();

            // First, save the current position before we read data.
            long initialPosition = randomAccessFile.getFilePointer();
            // A position at or past the last byte marks end of stream. For example, length 10 at
            // position 10 sets it, and so does an empty file at position 0. Peek never clears the
            // flag.
            if (initialPosition > randomAccessFile.length() - 1L)
                this.endOfStream = true;

            int totalRead = 0;

            // Keep reading until count bytes arrive or end of file. Data always fills the buffer
            // from index 0. With a count of 0 the loop runs once and returns 0.
            do
            {
                int bytesRead = 0;

                // Perform the read operation, through the translator if there is one.
                if (readTranslator != null)
                    bytesRead = readTranslator.translateInbound(data, totalRead, count - totalRead, true);
                else
                    bytesRead = randomAccessFile.read(data, totalRead, count - totalRead);

                // Check for end-of-file
                if(bytesRead == RAF_END_OF_FILE)
                    break;
                else
                    totalRead += bytesRead;

            }while(totalRead != count);

            // Returned to our start point
            randomAccessFile.seek(initialPosition);

            // Reset the translator to what it was at the start time
            if (readTranslator != null)
                readTranslator.setEofMarker(orgEof);

            return totalRead;

        } // end try
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Returns the {@link StreamImplementationTypes} designator for
     * the {@link FileStream} implementation
     * @return {@link StreamImplementationTypes#File}
     */
    @Override
    public StreamImplementationTypes getStreamImplementationType()
    {
        return StreamImplementationTypes.File;
    }

    /**
     * Attempts to change the size of the file-based stream
     * @param newLength Indicates the new length of the stream
     */
    @Override
    public void setLength(long newLength)
    {
        try
        {
            // We need to ensure that after the length is set, the file position
            // should stay the same.
            long origLength = randomAccessFile.length();

            // On Windows, a truncate to the current length returns before the write check, so it
            // succeeds even on a read-only stream.
            if (LibraryUtils.isWindows() && origLength == newLength)
            {
                // On Windows, truncating to the same length is a no-op.
                return;
            } // end if

            // Elsewhere, even a same-length truncate of a read-only stream throws InvalidState.
            if(getStreamFeatures().getWrite() == false)
                throw new XAPIException(XAPIExceptionCode.InvalidState, "cannot truncate a read only stream");

            long org_seekPos = randomAccessFile.getFilePointer();
            try
            {
                if (!LibraryUtils.isWindows() || origLength != newLength)
                {
                    // RandomAccessFile.setLength leaves the content of grown space unspecified,
                    // hence the explicit zero fill below.
                    randomAccessFile.setLength(newLength);

                    // When the file grows, fill the extra space with 0 bytes.
                    if (origLength < newLength)
                    {
                        // Fill from the old end. For example, growing from 10 to 14 writes zero
                        // bytes at positions 10 to 13.
                        randomAccessFile.seek(origLength);
                        long bytesToWrite = newLength - origLength;
                        while (bytesToWrite > 0)
                        {
                            randomAccessFile.write(0);
                            bytesToWrite--;
                        }
                    } // end if
                } // end if
            } // end try
            catch (Exception e)
            {
                // Any failure is wrapped, and the finally block still restores the position.
                throw new XAPIException(e);
            } // end catch
            finally
            {
                // Make sure we restore the original position
                randomAccessFile.seek(org_seekPos);
            } // end finally
        } // end try
        catch(IOException ioe)
        {
            throw new XAPIException(ioe);
        }
    }

    /**
     * Checks the current file pointer to determine if the end of the
     * file has been reached.  If so, sets the end of stream flag to true.
     */
    private void testEOF()
    {
        // The translator may already have seen end of file while reading ahead.
        if (readTranslator != null && readTranslator.isEofMarker())
        {
            // The translator has already reached the end of the file.
            this.endOfStream = true;
        }
        else
        {
            // A short read may or may not mean the end of the file, so
            // attempt a single byte read and see if we reached the end.

            try
            {
                // Save the current position
                long savedPosition = randomAccessFile.getFilePointer();

                // This probe reads the raw file even when a translator is in use. The byte is
                // discarded and the position is restored.
                int singleByte = randomAccessFile.read();
                if (singleByte == RAF_END_OF_FILE)
                    this.endOfStream = true;

                // Restore the current position
                randomAccessFile.seek(savedPosition);
            } // end try
            catch (IOException e)
            {
                throw new XAPIException(e);
            } // end catch
        } // end else
    }

}
