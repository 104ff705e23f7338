/*
 * Stand-in for com.ibm.jzos.ZFile of the JZOS host library (z/OS only), written for this project.
 * A dataset name "//'A.B.C'", "//A.B.C" or "//DD:NAME" is mapped to a plain file: the dataset name
 * is the file path, a member "A.B(MEM)" is the file MEM in the folder A.B, and a DD name is looked
 * up in the system property jzos.dd.NAME (else the environment variable NAME). The file holds
 * variable-length records, each led by a 4-byte record descriptor word (RDW) as a RECFM=VB
 * dataset has; read(byte[]) returns one record's data.
 */
package com.ibm.jzos;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZFile {

    /** Largest record of a RECFM=VB dataset. */
    private static final int LRECL = 32756;

    private final String name;
    private DataInputStream in;

    /**
     * Open the dataset for reading; only read modes ("rb", "r") are served.
     */
    public ZFile(String name, String options) throws IOException {
        if (!options.startsWith("r")) {
            throw new IOException("ZFile stand-in: only read mode is supported: " + options);
        }
        this.name = name;
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(toFile(name))));
    }

    public int getLrecl() {
        return LRECL;
    }

    /**
     * Read the next record into buf; returns its length or -1 at end of file.
     */
    public int read(byte[] buf) throws IOException {
        int rdwLen;
        try {
            rdwLen = in.readUnsignedShort();
        } catch (EOFException e) {
            return -1;
        }
        in.readShort(); // RDW flags
        int len = rdwLen - 4;
        if (len < 0 || len > buf.length) {
            throw new IOException("Bad record length " + rdwLen + " in " + name);
        }
        in.readFully(buf, 0, len);
        return len;
    }

    public void close() throws IOException {
        in.close();
    }

    /**
     * Returns the dataset name without "//" and quotes, e.g. "//'HLQ.ADATA'" gives "HLQ.ADATA".
     * No user prefix is added to unquoted names.
     */
    public static String getFullyQualifiedDSN(String name) {
        String dsn = name.startsWith("//") ? name.substring(2) : name;
        if (dsn.startsWith("'") && dsn.endsWith("'") && dsn.length() > 1) {
            dsn = dsn.substring(1, dsn.length() - 1);
        }
        return dsn;
    }

    /**
     * Map a dataset name (with an optional member) to the plain file standing for it.
     */
    static File toFile(String name) throws IOException {
        String dsn = getFullyQualifiedDSN(name);
        String member = null;
        int paren = dsn.indexOf('(');
        if (paren > 0 && dsn.endsWith(")")) {
            member = dsn.substring(paren + 1, dsn.length() - 1);
            dsn = dsn.substring(0, paren);
        }
        if (dsn.toUpperCase().startsWith("DD:")) {
            String dd = dsn.substring(3);
            String path = System.getProperty("jzos.dd." + dd, System.getenv(dd));
            if (path == null) {
                throw new IOException("DD:" + dd + " is not allocated");
            }
            dsn = path;
        }
        return member == null ? new File(dsn) : new File(dsn, member);
    }
}
