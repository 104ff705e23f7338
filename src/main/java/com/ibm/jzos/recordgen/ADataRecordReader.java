package com.ibm.jzos.recordgen;

import com.ibm.jzos.ZFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reader of ADATA records from a file.
 * This file can be on z/OS (e.g. specified with DD: or '//&lt;dataset>')
 * or on non-z/OS file system.
 */
public class ADataRecordReader {

    private String filename;
    private ZFile zfile;
    private byte[] zfilebuf;
    private DataInputStream dataInputStream;
    private boolean atEnd;

    /**
     * Create reader for specified filename which can be file-system file
     * or z/OS dataset.
     */
    public ADataRecordReader(String filename) {
        this.filename = filename;
    }

    /**
     * Read one adata record or return null if EOF of ADATA file was reached.
     */
    public ADataRecord readRecord() 
     throws IOException {
        byte[] bytes = null;
        if (atEnd) {
            return null;
        }
        try {
            // An EOFException from the RDW or data read marks the end of input: resources are
            // closed and null is returned, then and on every later call.
            bytes = readRecordBytes();
        } catch (EOFException ee) {
            cleanup();
            atEnd = true;
            return null;
        }
        ADataRecord record = new ADataRecord(bytes);
        // The continuation is read by a recursive call, so a chain of continued records is merged
        // back to front into this one.
        if (record.getCONT() == ADataRecord.ADATA_ISCONT) {
            // read and add records to this until finished
            ADataRecord contRec = readRecord();
            if (contRec != null) {
                combine(record, contRec);
            }
        }
        return record;
    }
    /**
     * Cleanup resources, e.g. when error in the reading of records.
     */
    private void cleanup() {
        try {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (zfile != null) {
                zfile.close();
            }
        } catch (IOException ioe) {
            // ignore this error during error cleanup
        }
    }
    /**
     * Combine continuation record on the 1st record.
     */
    private void combine(ADataRecord rec, ADataRecord contRec) {
        // Header of the first record plus both data parts, e.g. 12 + 100 + 50 = 162 bytes; the
        // continuation's own header is dropped.
        int newbuflen = 
         ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN() + contRec.getDATA_LEN();
        byte[] newbuf = new byte[newbuflen];
        // copy total record into newbuf
        System.arraycopy(rec.getBytes(), 0, newbuf, 
         0, ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN());
        // copy data from continuation record into the same record
        System.arraycopy(contRec.getBytes(), ADataRecord.ADATA_EQU_LEN, 
         newbuf, ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN(), 
         contRec.getDATA_LEN());
        rec.setBytes(newbuf);
        rec.setDATA_LEN(newbuflen - ADataRecord.ADATA_EQU_LEN);
        // Cleared so the merged record no longer reads as continued.
        rec.setCONT(ADataRecord.ADATA_NOTCONT);
    }
    /**
     * Returns the bytes of the next record; throws EOFException if end-of-file reached.
     */
    private byte[] readRecordBytes() throws IOException {
        byte[] bytes = null;
        if (dataInputStream == null && zfile == null) {
            // A leading "//" selects a z/OS dataset read record by record; any other name is a
            // plain file whose records each start with an RDW.
            if (filename.startsWith("//")) {
                zfile = new ZFile(filename, "rb,type=record,noseek");
                // Buffer sized to LRECL, the largest record one read can return.
                zfilebuf = new byte[zfile.getLrecl()]; 
            } else {
                dataInputStream = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(filename)));
            }
        }
        if (dataInputStream != null) {
            // The RDW length counts its own 4 bytes, e.g. 112 leaves 108 bytes of record data.
            int recLen = dataInputStream.readShort(); //RDW length (big-endian)
            dataInputStream.readShort(); // RDW 2-byte flag
            recLen -= 4; // subtract size of RDW
            bytes = new byte[recLen];
            dataInputStream.readFully(bytes, 0, recLen);
        } else {
            // assert zfile not null
            int nRead;
            try {
                nRead = zfile.read(zfilebuf);
            } catch (IOException ioe) {
                // Close before rethrowing so a failed read leaves no dataset open.
                cleanup();
                throw ioe;
            }
            if (nRead < 0) {
                throw new EOFException(filename);
            }
            // The copy is needed because zfilebuf is reused by every read while returned records
            // keep their array.
            bytes = new byte[nRead];
            System.arraycopy(zfilebuf, 0, bytes, 0, nRead);
        }
        return bytes;
    }
}
