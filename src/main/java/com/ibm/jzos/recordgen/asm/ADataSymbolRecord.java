package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.recordgen.ADataRecord;

/**
 * A SysADATA symbol record of the assembler, linked to the source record that defines the symbol.
 * Only the common header is interpreted.
 */
public class ADataSymbolRecord extends ADataRecord {

	public static final int ADATA_RECSYM = 0x42;

	public ADataSymbolRecord(byte[] buffer) {
		super(buffer);
	}
}
