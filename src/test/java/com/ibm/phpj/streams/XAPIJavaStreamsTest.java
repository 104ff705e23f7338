/*
 * Tests XAPIStreamInputStream and XAPIStreamOutputStream against a StreamService made as a dynamic
 * proxy over byte arrays, and also tests XAPIValueImpl.setString. The proxy keeps one read
 * position, which read advances and seek sets, so a test can read, run past the end of the data
 * and seek back. Each test fixes the count that write returns, so it can make the service report
 * success or failure.
 */
package com.ibm.phpj.streams;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.xapi.types.impl.XAPIStringImpl;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.StreamService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The Java InputStream and OutputStream over a PHP stream resource, driven through a stream
 * service that reads from and writes to byte arrays.
 */
public class XAPIJavaStreamsTest
{
    /**
     * A stream service over the given data, taking (resource, buffer, offset, count) as the
     * stream service implementation does: read fills the buffer from the offset, write records
     * the bytes and returns the given count.
     */
    private static StreamService service(final byte[] data, final ByteArrayOutputStream written,
            final int writeResult)
    {
        // This is a one-element array so the lambda can change the position, because a captured
        // local must be effectively final.
        final int[] position = new int[1];
        return (StreamService) Proxy.newProxyInstance(StreamService.class.getClassLoader(),
                new Class<?>[] { StreamService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("read")) {
                        byte[] buffer = (byte[]) args[1];
                        // The count is clamped to the bytes left, so at the end of the data the
                        // proxy returns 0, and the test expects the stream to report that as -1.
                        int count = Math.min((Integer) args[3], data.length - position[0]);
                        System.arraycopy(data, position[0], buffer, (Integer) args[2], count);
                        position[0] += count;
                        return count;
                    }
                    if (method.getName().equals("write")) {
                        written.write((byte[]) args[1], (Integer) args[2], (Integer) args[3]);
                        return writeResult;
                    }
                    if (method.getName().equals("seek")) {
                        // Only the target position is used, and any origin argument is ignored.
                        position[0] = ((Long) args[1]).intValue();
                    }
                    // Other methods do nothing and return null.
                    return null;
                });
    }

    @Test
    public void inputStreamHonoursTheOffsetGivesUnsignedBytesAndEndsWithMinusOne() throws IOException
    {
        // The resource is null, and the proxy ignores args[0].
        XAPIStreamInputStream in = new XAPIStreamInputStream(
                service(new byte[] { 1, 2, (byte) 0xFF }, null, 0), null);
        byte[] buffer = new byte[5];
        // The stream reads two bytes into buffer[3] and buffer[4]. The values 1 and 2 land there
        // and the first three slots stay 0.
        assertEquals(2, in.read(buffer, 3, 2));
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 2 }, buffer);
        // The byte 0xFF comes back as 255, not -1, so the single-byte read returns an unsigned
        // value.
        assertEquals(255, in.read());
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buffer, 0, 5));
        // Seeking to 1 resets the proxy position, so the next byte is data[1], which is 2.
        in.seek(1, SeekPosition.Set);
        assertEquals(2, in.read());
    }

    @Test
    public void outputStreamFailsOnlyWhenTheServiceReportsANegativeCount() throws IOException
    {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The offset and count pass straight to the service, so bytes 8 and 9 are written. A
        // result of 0 does not count as a failure.
        new XAPIStreamOutputStream(service(null, written, 0), null).write(new byte[] { 7, 8, 9 }, 1, 2);
        assertArrayEquals(new byte[] { 8, 9 }, written.toByteArray());
        // The proxy answers every Resource call with "out", which gives the failing stream a
        // resource to work with.
        Resource resource = (Resource) Proxy.newProxyInstance(Resource.class.getClassLoader(),
                new Class<?>[] { Resource.class }, (proxy, method, args) -> "out");
        XAPIStreamOutputStream failing = new XAPIStreamOutputStream(service(null, written, -1), resource);
        // The service reports -1, so writing even one byte raises IOException.
        assertThrows(IOException.class, () -> failing.write(5));
    }

    @Test
    public void valueTakesTheStringOfAStringWrapper()
    {
        XAPIValueImpl value = new XAPIValueImpl(PHPString.create("old"));
        // setString returns the value itself, so the calls chain, and the new string replaces
        // "old".
        assertEquals("new", value.setString(new XAPIStringImpl("new")).getString().getString());
    }
}
