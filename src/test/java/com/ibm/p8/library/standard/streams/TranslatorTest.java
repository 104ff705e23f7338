/*
 * Drives Translator's inbound side over a RandomAccessFile or an InputStream, and its static
 * outbound side over a slice of an array. translateInbound(buffer, offset, length, fill) returns
 * the bytes placed, or -1 once none come. Inbound, CR LF becomes LF and a lone CR stays, while a
 * Ctrl-Z byte sets an end marker that stops reads until setEofMarker(false).
 */
package com.ibm.p8.library.standard.streams;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Text-mode line-end translation.
 */
public class TranslatorTest
{
    @TempDir
    File dir;

    private RandomAccessFile file(String content) throws IOException
    {
        File f = new File(dir, "t.txt");
        Files.write(f.toPath(), content.getBytes("ISO-8859-1"));
        return new RandomAccessFile(f, "r");
    }

    @Test
    public void crLfSplitAcrossReadsBecomesOneLfAndALoneCrStays() throws IOException
    {
        // The file holds a, b, CR, LF, c, d, CR, x: eight bytes, read below three at a time.
        try (RandomAccessFile raf = file("ab\r\ncd\rx"))
        {
            Translator translator = new Translator(null, raf);
            byte[] data = new byte[10];
            // The first read ends on the CR: the LF after it is read ahead and taken.
            assertEquals(3, translator.translateInbound(data, 0, 3, true));
            assertEquals("ab\n", new String(data, 0, 3, "ISO-8859-1"));
            // A CR followed by another byte is stepped back over and kept.
            assertEquals(3, translator.translateInbound(data, 0, 3, true));
            assertEquals("cd\r", new String(data, 0, 3, "ISO-8859-1"));
            // Only x is left, and reaching the file's end sets the end marker.
            assertEquals(1, translator.translateInbound(data, 0, 5, true));
            assertEquals('x', data[0]);
            assertTrue(translator.isEofMarker());
            // With the marker set, further reads give -1.
            assertEquals(-1, translator.translateInbound(data, 0, 5, true));
        }
    }

    @Test
    public void ctrlZEndsTheDataUntilTheMarkerIsReset() throws IOException
    {
        try (RandomAccessFile raf = file("ab\u001acd"))
        {
            Translator translator = new Translator(null, raf);
            byte[] data = new byte[10];
            assertEquals(2, translator.translateInbound(data, 0, 10, true));
            // The pointer stops at 2: the Ctrl-Z byte itself is not consumed.
            assertEquals(2L, raf.getFilePointer());
            assertEquals(-1, translator.translateInbound(data, 0, 10, true));
            // To read past the Ctrl-Z, the test both seeks over its byte and clears the marker.
            raf.seek(3);
            translator.setEofMarker(false);
            assertEquals(2, translator.translateInbound(data, 0, 10, true));
            assertEquals("cd", new String(data, 0, 2, "ISO-8859-1"));
        }
    }

    @Test
    public void withoutFillOneSourceReadIsTranslated() throws IOException
    {
        Translator translator = new Translator(null, new ByteArrayInputStream("a\r\nb".getBytes("ISO-8859-1")));
        byte[] data = new byte[10];
        // With fill false, the four source bytes come from one read and CR LF is folded, giving
        // three.
        assertEquals(3, translator.translateInbound(data, 0, 10, false));
        assertEquals("a\nb", new String(data, 0, 3, "ISO-8859-1"));
        // A single read that doesn't reach the end leaves the marker unset.
        assertFalse(translator.isEofMarker());
    }

    @Test
    public void outboundWritesEveryLfAsCrLf() throws IOException
    {
        byte[] data = "x\nab\n\ny".getBytes("ISO-8859-1");
        // The slice from offset 2 of length 4 is "ab\n\n"; each LF becomes CR LF, and only the
        // slice is returned, six bytes.
        assertArrayEquals("ab\r\n\r\n".getBytes("ISO-8859-1"), Translator.translateOutbound(data, 2, 4));
    }
}
