package com.ibm.jzos.recordgen;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;

import java.io.IOException;
import java.io.Writer;

/**
 * Object interpreting bytes in an ADATA record with all its header fields.
 */
public class ADataRecord {
    public static final int HEADER_LEN = 12;
    protected byte[] bytes;

    // Common header info for any ADATA record
    protected static AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();
    /**
     * Each getBinaryField call takes the next bytes of the header, so declaration order fixes the
     * offsets: VERSION at 0, RECTYPE at 1-2, LEVEL at 3, CONT at 4, EDITION at 5.
     */
    protected static BinaryAsIntField _ADATA_VERSION = (BinaryAsIntField)factory.getBinaryField(1, true);
    public static final int ADATA_VERASM = 22; // this version
    protected static BinaryAsIntField _ADATA_RECTYPE = (BinaryAsIntField)factory.getBinaryField(2, false);
    protected static BinaryAsIntField _ADATA_LEVEL = (BinaryAsIntField)factory.getBinaryField(1, true);
    public static final int ADATA_L1 = 1;
    public static final int ADATA_L2 = 2;
    public static final int ADATA_L3 = 3;
    public static final int ADATA_LVL = 3;
    protected static BinaryAsIntField _ADATA_CONT = (BinaryAsIntField)factory.getBinaryField(1, false);
    public static final int ADATA_NOTCONT = 0;
    public static final int ADATA_ISCONT = 1;
    protected static BinaryAsIntField _ADATA_EDITION = (BinaryAsIntField)factory.getBinaryField(1, true);
    static {
        // skip the 4-byte field preceding the data length
        factory.getBinaryField(4, false);
    }
    /**
     * Static initializers run in text order, so the block above has already skipped offsets 6-9
     * and DATA_LEN lands at 10-11.
     */
    protected static BinaryAsIntField _ADATA_DATA_LEN = (BinaryAsIntField)factory.getBinaryField(2, true);
    /**
     * Offset after all header fields: 1+2+1+1+1+4+2 = 12, the same as HEADER_LEN; record data
     * starts here.
     */
    public static final int ADATA_EQU_LEN = factory.getOffset();

    /**
     * Construct an ADATA object based on the passed bytes containing
     * an entire ADATA record. In case of continuation then pass data
     * bytes belong to same logical record from more ADATA records.
     */
    public ADataRecord(byte[] buffer) {
        // Bytes must be set before the edition check, which reads the edition from the header.
        setBytes(buffer);
        // validate edition number
        if (getSupportedEdition() > 0 && getEDITION() != getSupportedEdition()) {
            StringBuffer msg = new StringBuffer("Expected record edition=");
            msg.append(getSupportedEdition()).
             append(" but got edition=").append(getEDITION());
            throw new IllegalArgumentException(msg.toString());
        }
    }
    /**
     * Return supported edition for validation.
     * Use -1 to disable edition check.
     */
    public int getSupportedEdition() {
        return -1;
    }
    public byte[] getBytes() {
        return bytes;
    }
    public void setBytes(byte[] buffer) {
        // A shorter buffer would make the header getters read past its end.
        if (buffer.length < HEADER_LEN) {
            throw new IllegalArgumentException("buffer length");
        }
        // The caller's array is kept, not copied, so setCONT and setDATA_LEN write into it.
        bytes = buffer;
    }
    public int getVERSION() {
        return _ADATA_VERSION.getInt(bytes);
    }
    public int getRECTYPE() {
        return _ADATA_RECTYPE.getInt(bytes);
    }
    public int getLEVEL() {
        return _ADATA_LEVEL.getInt(bytes);
    }
    public int getCONT() {
        return _ADATA_CONT.getInt(bytes);
    }
    public void setCONT(int value) {
        _ADATA_CONT.putInt(value, bytes);
    }
    public int getEDITION() {
        return _ADATA_EDITION.getInt(bytes);
    }
    public int getDATA_LEN() {
        return _ADATA_DATA_LEN.getInt(bytes);
    }
    public void setDATA_LEN(int value) {
        _ADATA_DATA_LEN.putInt(value, bytes);
    }

    /**
     * Dump this record in hexadecimal.
     */
    public void dumpOn(Writer wtr) throws IOException {
        String label = getClass().getName();
        int dot = label.lastIndexOf('.');
        label = label.substring(dot+1);
        // Dumps header plus data only, e.g. DATA_LEN 20 gives 32 bytes; any further buffer bytes
        // are left out.
        ByteUtil.dumpHex(label, bytes, 0, ADataRecord.ADATA_EQU_LEN+getDATA_LEN(), 32, wtr);
    }
}
