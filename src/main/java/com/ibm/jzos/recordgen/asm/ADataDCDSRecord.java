/*
 * Reads the fixed fields of a SYSADATA DC/DS statement record from a byte buffer and walks the
 * operand and value entries it points to. Getters decode fields at positions fixed once by the
 * static initializer. getFirstOperand and dumpOn build operand and value views over the same
 * buffer, using offsets taken from the record start.
 */
package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

/**
 * A SysADATA DC/DS Statement Record.
 *
 */
public class ADataDCDSRecord extends ADataRecord {


	public static final int HEADER_LEN = 38;

	public static final int ADATA_RECDCDS = 52;
	public static final int ADATA_EDNDCDS = 1;
	
	protected static BinaryAsIntField _ADDCDS_ESDID;

	// TYPE Flag Values
	public static final int ADDCDS_TYPE_DC  = 0x80;
	public static final int ADDCDS_TYPE_DS  = 0x00;
	public static final int ADDCDS_TYPE_CXD = 0xC0;
	public static final int ADDCDS_TYPE_CCW = 0xA0;
	public static final int ADDCDS_TYPE_DXD = 0x40;

	public static final int ADDCDS_TEXT_REC = 0x10;

	protected static BinaryAsIntField _ADDCDS_TYPE_FLAG;
	protected static BinaryAsIntField _ADDCDS_STMT;
	protected static BinaryAsIntField _ADDCDS_OPS_NUM;
	protected static BinaryAsIntField _ADDCDS_OPS_OFF;
	
	// static initializer
	static {
		// Positions are assigned in call order from here: ESDID at ADATA_EQU_LEN, TYPE_FLAG at +4,
		// STMT at +10, OPS_NUM at +14, OPS_OFF at +18. Reordering or resizing a call shifts every
		// later field.
		factory.setOffset(ADataRecord.ADATA_EQU_LEN);
		_ADDCDS_ESDID = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_TYPE_FLAG = (BinaryAsIntField) factory.getBinaryField(1,false); 
		// Reserves the five bytes between TYPE_FLAG and STMT so the following fields keep their
		// positions.
		factory.getByteArrayField(5); // skip 5 bytes
		_ADDCDS_STMT = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_OPS_NUM = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_OPS_OFF = (BinaryAsIntField) factory.getBinaryField(4,true);
	}
	
	
	/**
	 * @param buffer
	 */
	public ADataDCDSRecord(byte[] buffer) {
		super(buffer);
		// Buffers shorter than 50 bytes are rejected, but only after the superclass constructor
		// has run.
		if (buffer.length < 50) {
			throw new IllegalArgumentException("buffer length");
		}
		this.bytes = buffer;
	}
	
	public int getSupportedEdition() {
		return ADATA_EDNDCDS;
	}
    /**
     * ADATA_RECDCDS ADDCDS_ESDID
     * @return ESDID
     */
    public int getESDID() {
    	return _ADDCDS_ESDID.getInt(bytes);
    }
    /**
     * ADATA_RECDCDS ADDCDS_TYPE_FLAG
     * @return TYPE_FLAG
     */
    public int getTYPE_FLAG() {
    	return _ADDCDS_TYPE_FLAG.getInt(bytes);
    }
    /**
     * ADATA_RECDCDS ADDCDS_OPS_NUM
     * @return OPS_NUM
     */
    public int getOPS_NUM() {
    	return _ADDCDS_OPS_NUM.getInt(bytes);
    }
    /**
     * ADATA_RECDCDS ADDCDS_OPS_OFF
     * @return OPS_OFF
     */
    public int getOPS_OFF() {
    	return _ADDCDS_OPS_OFF.getInt(bytes);
    }
    /**
     * ADATA_RECDCDS ADDCDS_STMT
     * @return STMT
     */
    public int getSTMT() {
    	return _ADDCDS_STMT.getInt(bytes);
    }

	   /**
	    * Returns the first operand instance or null if none.
	    * @return the first operand instance or null if none.
	    * @see ADataDCDSOperand
	    */
	   public ADataDCDSOperand getFirstOperand() {
		   // A zero or negative count yields null without reading OPS_OFF.
		   if (getOPS_NUM() <= 0) return null;
		   int off = getOPS_OFF();
		   return new ADataDCDSOperand(this.bytes, off);
	   }
    
    public void dumpOn(Writer writer) throws IOException {
        writer.write("DCDS: TYPE_FLAG=0x");
        writer.write(ByteUtil.toHexString(getTYPE_FLAG(), 2));

        writer.write("  ESDID=");
        writer.write(Integer.toString(getESDID()));

        writer.write("  OPS_NUM=");
        writer.write(Integer.toString(getOPS_NUM()));

        writer.write(" \n");

        ADataDCDSOperand op = getFirstOperand();
        int opsNum = getOPS_NUM();
        // getNextOperand never returns null, so opsNum is what ends this loop; the null check only
        // covers a record with no operands.
        for (int i=0; op != null && i<opsNum; i++) {
            op.dumpOn(writer);
            ADataDCDSValue value = op.getFirstValue();
            int valNum = op.getVALUES_NUM();
            // Stops at VALUES_NUM or when a NEXT_VAL_OFF of 0 makes getNextValue return null,
            // whichever comes first.
            for (int j=0; value != null && j<valNum; j++) {
                value.dumpOn(writer);
                value = value.getNextValue();
            }
            op = op.getNextOperand();
        }
    }
    
}
