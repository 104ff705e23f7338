/*
 * Builds DirectoryWrapperImpl on a JUnit temporary directory and reads it with next() until null.
 * The tests check the order of entries, that reset() lists the directory afresh, that dispose()
 * ends the listing, and that a path that can't be listed fails in the constructor.
 */
package com.ibm.p8.library.standard.streams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The directory listing behind opendir/readdir/rewinddir/closedir.
 */
public class DirectoryWrapperImplTest
{
    @TempDir
    File dir;

    /**
     * Collects entries until next() returns null, which marks the end of the listing.
     */
    private static List<String> readAll(DirectoryWrapperImpl wrapper)
    {
        List<String> names = new ArrayList<String>();
        for (String name = wrapper.next(); name != null; name = wrapper.next())
            names.add(name);
        return names;
    }

    @Test
    public void listsDotEntriesThenFilesAndResetReadsTheDirectoryAgain() throws IOException
    {
        new File(dir, "a.txt").createNewFile();
        DirectoryWrapperImpl wrapper = new DirectoryWrapperImpl(null, "d", dir.getPath(), null, "r", null, null);
        assertEquals(List.of(".", "..", "a.txt"), readAll(wrapper));
        assertNull(wrapper.next());

        new File(dir, "b.txt").createNewFile();
        wrapper.reset();
        List<String> names = readAll(wrapper);
        // Four entries: the two dot entries, a.txt and b.txt; only the count and b.txt are checked
        // here, not the order.
        assertEquals(4, names.size());
        assertEquals(true, names.contains("b.txt"));

        wrapper.dispose();
        assertNull(wrapper.next());
    }

    @Test
    public void aPathThatCannotBeListedFailsToOpen()
    {
        String missing = new File(dir, "missing").getPath();
        assertThrows(IOException.class, () -> new DirectoryWrapperImpl(null, "missing", missing, null, "r", null, null));
    }
}
