/*
 * Stand-in for com.ibm.jzos.PdsDirectory of the JZOS host library (z/OS only), written for this
 * project. A partitioned dataset is a folder (the name is mapped as ZFile maps it); its members
 * are the plain files in it, listed by name.
 */
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PdsDirectory {

    private final List<MemberInfo> members = new ArrayList<MemberInfo>();

    /**
     * Throws IOException when the name is not a folder, as for a dataset that is no PDS.
     */
    public PdsDirectory(String name) throws IOException {
        File dir = ZFile.toFile(name);
        String[] names = dir.list();
        if (!dir.isDirectory() || names == null) {
            throw new IOException("Not a PDS directory: " + name);
        }
        Arrays.sort(names);
        for (String n : names) {
            if (new File(dir, n).isFile()) {
                members.add(new MemberInfo(n));
            }
        }
    }

    /** Iterator of MemberInfo, in name order. */
    public Iterator iterator() {
        return members.iterator();
    }

    public void close() throws IOException {
    }

    public static class MemberInfo {
        private final String name;

        MemberInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
