package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.StringField;

import java.io.IOException;
import java.io.Writer;

/**
 * The SYSADATA operand entry for a DCDS record.
 * 
 * Entry length 31.
 * @see ADataDCDSRecord
 * @see ADataDCDSValue
 *
 */
public class ADataDCDSOperand {

    /**
     * Sum of the field widths in the static block: 4+4+4+1+1+1+4+4+4+4 = 31.
     */
    public static final int BUFFER_LEN = 31;
    
    private byte[] bytes;
    private int bufOffset;
    
    /**
     * Each field this factory hands out starts where the previous one ended, so the order of the
     * calls below fixes every offset; this factory serves only the operand layout and starts at 0.
     */
    protected static AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();
    
	private static BinaryAsIntField _ADDCDS_NEXT_OP_OFF;
	private static BinaryAsIntField _ADDCDS_LOCTR;
	private static BinaryAsIntField _ADDCDS_DUP;
	private static BinaryAsIntField _ADDCDS_BIT_OFFSET;
	private static StringField _ADDCDS_TYPE_ATTR;
	private static StringField _ADDCDS_TYPE_EXT;
	private static BinaryAsLongField _ADDCDS_PROGRAM_TYPE;
	private static BinaryAsIntField _ADDCDS_VALUES_NUM;
	private static BinaryAsIntField _ADDCDS_VALUES_OFF;
	
	// Initialize the fields
	static {
		_ADDCDS_NEXT_OP_OFF = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_LOCTR = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_DUP = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_BIT_OFFSET = (BinaryAsIntField) factory.getBinaryField(1,false);
		_ADDCDS_TYPE_ATTR = factory.getStringField(1,false);
		_ADDCDS_TYPE_EXT = factory.getStringField(1,false);
		_ADDCDS_PROGRAM_TYPE = (BinaryAsLongField) factory.getBinaryField(4,false);
		// These 4 bytes must still be consumed so VALUES_NUM lands at +23 and VALUES_OFF at +27;
		// dropping the call moves both 4 bytes earlier.
		factory.getBinaryField(4,false); // skip 4 bytes
		_ADDCDS_VALUES_NUM = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_VALUES_OFF = (BinaryAsIntField) factory.getBinaryField(4,true);
	}
	
	
	/**
	 * @param buffer
	 * @param bufOffset
	 */
	public ADataDCDSOperand(byte[] buffer, int bufOffset) {
		// Only the whole array is measured; the caller must keep bufOffset + 31 inside it, since
		// every getter reads at bufOffset plus the field position.
		if (buffer.length < BUFFER_LEN) {
			throw new IllegalArgumentException("buffer length");
		}
		// The record's array is shared, so every getter reads the current bytes.
		this.bytes = buffer;
		this.bufOffset = bufOffset;
	}
		
    /**
     * ADATA_RECDCDS ADDCDS_NEXT_OP_OFF
     * @return NEXT_OP_OFF
     */
    public int getNEXT_OP_OFF() {
    	return _ADDCDS_NEXT_OP_OFF.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_LOCTR
     * @return LOCTR
     */
    public int getLOCTR() {
    	return _ADDCDS_LOCTR.getInt(bytes,bufOffset);
    }

    /**
     * ADATA_RECDCDS ADDCDS_PROGRAM_TYPE
     * @return PROGRAM_TYPE
     */
    public long getPROGRAM_TYPE() {
    	return _ADDCDS_PROGRAM_TYPE.getLong(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_DUP
     * @return DUP
     */
    public int getDUP() {
    	return _ADDCDS_DUP.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_BIT_OFFSET
     * @return BIT_OFFSET
     */
    public int getBIT_OFFSET() {
    	return _ADDCDS_BIT_OFFSET.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_TYPE_ATTR
     * @return TYPE_ATTR
     */
    public String getTYPE_ATTR() {
    	return _ADDCDS_TYPE_ATTR.getString(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_TYPE_EXT
     * @return TYPE_EXT
     */
    public String getTYPE_EXT() {
    	return _ADDCDS_TYPE_EXT.getString(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_VALUES_NUM
     * @return VALUES_NUM
     */
    public int getVALUES_NUM() {
    	return _ADDCDS_VALUES_NUM.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_VALUES_OFF
     * @return VALUES_OFF
     */
    public int getVALUES_OFF() {
    	return _ADDCDS_VALUES_OFF.getInt(bytes,bufOffset);
    }

   /**
    * Returns next operand.
    * @return next operand
    */
   public ADataDCDSOperand getNextOperand() {
	   // No end marker is tested here; the caller bounds the walk with the record's OPS_NUM.
	   int off = getNEXT_OP_OFF(); // relative to start of record
	   return new ADataDCDSOperand(this.bytes, off);
   }
   
   /**
    * Returns the first value instance or null if none.
    * @return the first value instance or null if none.
    */
   public ADataDCDSValue getFirstValue() {
	   // A count of zero or less returns null without reading VALUES_OFF.
	   if (getVALUES_NUM() <= 0) return null;
	   int off = getVALUES_OFF(); // relative to start of record
	   return new ADataDCDSValue(this.bytes, off);
   }
   
   
    public void dumpOn(Writer writer) throws IOException {
        writer.write("  Operand: LOCTR=0x");
        writer.write(ByteUtil.toHexString(getLOCTR(), 4));

        writer.write("  DUP=");
        writer.write(Integer.toString(getDUP()));
        
        writer.write("  TYPE=");
        writer.write(getTYPE_ATTR());
        
        writer.write("  EXT=");
        writer.write(getTYPE_EXT());
        writer.write("\n");
    }

}
