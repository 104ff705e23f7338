package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;

import java.io.IOException;
import java.io.Writer;

/**
 * A SYSADATA value entry of a DCDS operand.
 * 
 * Entry length 16.
 * <pre>
ADDCDS_VAL_NEXT_VAL_OFF   +0   4   == next value in list or 0
ADDCDS_OBJECT_OFF         +4   4
ADDCDS_BYTE_LEN           +8   4
ADDCDS_BIT_LEN            +12  4
</pre>
 * @see ADataDCDSOperand
 * @see ADataDCDSRecord
 *
 */
public class ADataDCDSValue {

    /**
     * Four 4-byte fields, 4 x 4 = 16.
     */
    public static final int BUFFER_LEN = 16;
    
    private byte[] bytes;
    private int bufOffset;
    
    /**
     * A separate factory from the operand's, so these offsets start at 0 relative to bufOffset and
     * are not moved by other layouts.
     */
    protected static AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();
    
    private static BinaryAsIntField _ADDCDS_NEXT_VAL_OFF;
	private static BinaryAsIntField _ADDCDS_OBJECT_OFF;
	private static BinaryAsIntField _ADDCDS_BYTE_LEN;
	private static BinaryAsIntField _ADDCDS_BIT_LEN;
	
	// Initialize the fields
	static {
		_ADDCDS_NEXT_VAL_OFF = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_OBJECT_OFF = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_BYTE_LEN = (BinaryAsIntField) factory.getBinaryField(4,true);
		_ADDCDS_BIT_LEN = (BinaryAsIntField) factory.getBinaryField(4,true);
	}
	
	
	/**
	 * @param buffer
	 * @param bufOffset
	 */
	public ADataDCDSValue(byte[] buffer, int bufOffset) {
		// Only the array length is checked; bufOffset + 16 must lie inside it.
		if (buffer.length < BUFFER_LEN) {
			throw new IllegalArgumentException("buffer length");
		}
		this.bytes = buffer;
		this.bufOffset = bufOffset;
	}
		
    /**
     * If NEXT_VAL_OFF = 0 then this is the last value
     * ADATA_RECDCDS ADDCDS_VAL_NEXT_VAL_OFF
     * @return NEXT_VAL_OFF 
     */
    public int getNEXT_VAL_OFF() {
    	return _ADDCDS_NEXT_VAL_OFF.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_OBJECT_OFF
     * @return OBJECT_OFF
     */
    public int getOBJECT_OFF() {
    	return _ADDCDS_OBJECT_OFF.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_BYTE_LEN
     * @return BYTE_LEN
     */
    public int getBYTE_LEN() {
    	return _ADDCDS_BYTE_LEN.getInt(bytes,bufOffset);
    }
    
    /**
     * ADATA_RECDCDS ADDCDS_BIT_LEN
     * @return BIT_LEN
     */
    public int getBIT_LEN() {
    	return _ADDCDS_BIT_LEN.getInt(bytes,bufOffset);
    }

   /**
    * Returns next value, or null if this is the last one.
    * @return next value or null
    */
   public ADataDCDSValue getNextValue() {
	   int off = getNEXT_VAL_OFF(); // relative to start of record
	   if (off == 0) return null;   // last value
	   return new ADataDCDSValue(this.bytes, off);
   }
   
    public void dumpOn(Writer writer) throws IOException {
        writer.write("  Value: BYTE_LEN=");
        writer.write(Integer.toString(getBYTE_LEN()));
        
        writer.write("  BIT_LEN=");
        writer.write(Integer.toString(getBIT_LEN()));
        
        // Object length is taken from BYTE_LEN: BYTE_LEN 32 and OBJECT_OFF
        // 16 give 32 bytes, read from bufOffset + 16. This holds for the last value too,
        // where NEXT_VAL_OFF is 0.
        int olen = getBYTE_LEN();
        if (olen > 0) {
            writer.write("  Object: 0x");
            writer.write(ByteUtil.toHexString(this.bytes, bufOffset+getOBJECT_OFF(), olen));
        }
        writer.write("\n");
    }

}
