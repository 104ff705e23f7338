package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.xapi.XAPIException;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Line-end translation of a text-mode ("t") stream. Reads turn CR LF into LF and stop at the
 * end-of-file marker (Ctrl-Z); writes turn LF into CR LF.
 */
public class Translator
{
    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;
    /**
     * Ctrl-Z, which ends the data of a text file however many bytes follow it.
     */
    private static final byte EOF_MARKER = 0x1a;

    /**
     * The stream this translator reads for.
     */
    private final Stream owner;

    /**
     * Exactly one source is set: a file, which can step back over a byte read ahead, or an input
     * stream, which can only do so when it supports mark.
     */
    private final RandomAccessFile file;
    private final InputStream input;

    /**
     * Set once the end-of-file marker or the end of the data has been met. Reads then give -1
     * until setEofMarker(false), which a seek does.
     */
    private boolean eofMarker = false;

    public Translator(Stream owner, RandomAccessFile file)
    {
        this.owner = owner;
        this.file = file;
        this.input = null;
    }

    public Translator(Stream owner, InputStream input)
    {
        this.owner = owner;
        this.file = null;
        this.input = input;
    }

    public boolean isEofMarker()
    {
        return eofMarker;
    }

    public void setEofMarker(boolean eofMarker)
    {
        this.eofMarker = eofMarker;
    }

    /**
     * Reads translated bytes into data at offset. With fill set, reading goes on until count bytes
     * are translated or the data ends; without it, one read of the source is translated, as a pipe
     * gives what it has.
     *
     * @return the number of bytes stored, or -1 when the data had already ended
     */
    public int translateInbound(byte[] data, int offset, int count, boolean fill)
    {
        if (eofMarker)
            return -1;
        if (count <= 0)
            return 0;

        int stored = 0;
        try
        {
            while (stored < count)
            {
                // Translation only shrinks the data, so a raw chunk of the room left always fits.
                byte[] raw = new byte[count - stored];
                int rawRead = readSource(raw, 0, raw.length);
                if (rawRead == -1)
                {
                    eofMarker = true;
                    break;
                }
                for (int i = 0; i < rawRead; i++)
                {
                    byte b = raw[i];
                    if (b == EOF_MARKER)
                    {
                        // Put the unused bytes back, so the file position rests on the marker.
                        unread(rawRead - i);
                        eofMarker = true;
                        break;
                    }
                    if (b == CR)
                    {
                        int next;
                        if (i + 1 < rawRead)
                            next = raw[i + 1];
                        else
                            next = readAhead();
                        if (next == LF)
                        {
                            b = LF;
                            if (i + 1 < rawRead)
                                i++;
                        }
                    }
                    data[offset + stored++] = b;
                }
                if (eofMarker || !fill)
                    break;
            }
        }
        catch (IOException ioe)
        {
            throw new XAPIException(ioe);
        }

        if (stored == 0 && eofMarker)
            return -1;
        return stored;
    }

    /**
     * Returns a copy of count bytes from offset with each LF written as CR LF.
     */
    public static byte[] translateOutbound(byte[] data, int offset, int count)
    {
        int lineFeeds = 0;
        for (int i = offset; i < offset + count; i++)
        {
            if (data[i] == LF)
                lineFeeds++;
        }

        byte[] translated = new byte[count + lineFeeds];
        int j = 0;
        for (int i = offset; i < offset + count; i++)
        {
            if (data[i] == LF)
                translated[j++] = CR;
            translated[j++] = data[i];
        }
        return translated;
    }

    private int readSource(byte[] buffer, int offset, int length) throws IOException
    {
        if (file != null)
            return file.read(buffer, offset, length);
        return input.read(buffer, offset, length);
    }

    /**
     * Looks at the byte after a CR that ended a chunk. It is consumed only when it is the LF of a
     * CR LF pair; any other byte is stepped back over. An input stream without mark is not read
     * ahead, so a CR LF split across two of its reads is left untranslated.
     *
     * @return the byte, or -1 at the end of the data or when it cannot be looked at
     */
    private int readAhead() throws IOException
    {
        int next;
        if (file != null)
        {
            next = file.read();
            if (next != -1 && next != LF)
                file.seek(file.getFilePointer() - 1);
            return next;
        }
        if (!input.markSupported())
            return -1;
        input.mark(1);
        next = input.read();
        if (next != -1 && next != LF)
            input.reset();
        return next;
    }

    /**
     * Steps a file back over bytes read but not used. An input stream cannot step back; what
     * follows the marker there is not read again anyway.
     */
    private void unread(int bytes) throws IOException
    {
        if (file != null)
            file.seek(file.getFilePointer() - bytes);
    }
}
