/*
 * Wraps one ADATA symbol record held in a byte array and exposes its fixed-layout fields and three
 * variable-length strings as typed getters and setters. A static initializer walks an
 * AssemblerDatatypeFactory across the record once, giving each field a fixed offset after the
 * common header. Every instance then reads those shared field descriptors against its own bytes.
 * Getters decode a field on first use and cache the boxed result, while setters write the byte
 * array and then refresh that cache. The is-style predicates and dumpOn are built only on these
 * getters, testing flag bits, attribute codes and PICTURE text.
 */
package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.StringField;
import com.ibm.jzos.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

public class ADataSymbolRecord extends ADataRecord
{
	/**
	 * Shared by all field definitions below, and its running offset is advanced only in the static
	 * block, so adding or reordering a field there shifts the offset of every later field.
	 */
	protected static AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();
	
	// offset of the ADATA_SYMB relocatable address defined in ADATA_HDR
	public static int ADSYM = -1;

	// Record Types field
	public static final int ADATA_RECSYM = 0x42;	
	public static final int ADATA_EDNSOURCE = 0x01;	  // End of source data (last record type)
		
	/**
	 * All BinaryAsIntField descriptors start null and are assigned in declaration order by the
	 * static block; the byte width given there is what the getters decode.
	 */
	protected static BinaryAsIntField SYMBOL_ID  = null; 
	protected static BinaryAsIntField LINE_NUM = null;
	protected static BinaryAsIntField LEVEL = null;
	protected static BinaryAsIntField QUAL_IND = null;
	
	public static final int QUAL_UNIQUE = 0x00;
	public static final int QUAL_NOT_UNIQUE = 0x01;
	
	protected static BinaryAsIntField SYMBOL_TYPE = null;
	
	/**
	 * Codes for the SYMBOL_TYPE byte; dumpOn prints that byte in hex rather than matching it
	 * against these.
	 */
	public static final int SYMT_CLASS_NAME = 0x68;
	public static final int SYMT_METHOD_NAME = 0x58;
	public static final int SYMT_DATA_NAME   = 0x40;	// Data name
	public static final int SYMT_DATA_PROC   = 0x20;	// data or proc
	public static final int SYMT_MENONIC     = 0x10;	// Menonic name
	public static final int SYMT_PROG_NAME   = 0x08;	// Program name or ENTRY point
	public static final int SYMT_RESERVED    = 0x81;
	
	public static final int SYMBOL_EXTERNAL = 0x04;
	public static final int SYMBOL_GLOBAL = 0x02;
	
	protected static BinaryAsIntField SYMBOL_ATTR = null;
	
	/**
	 * Attribute codes are compared as whole values, not as bits: isField, isGroup, isCondition,
	 * isNumeric and isCharacter each test getSymbolAttr() for equality with one or more of these.
	 */
	public static final int SYMA_NUMERIC = 0x01;      // Data name - numeric
	public static final int SYMA_CHAR = 0x02;         // Data name - character
	public static final int SYMA_GROUP = 0x03;        // Data name - group
	public static final int SYMA_POINTER = 0x04;      // Data name - data pointer
    public static final int SYMA_INDEX_ITEM = 0x05;   // Data name - index
    public static final int SYMA_INDEX_NAME = 0x06;   // Data name - index name
    public static final int SYMA_CONDITION = 0x07;    // Data name - condition
    public static final int SYMA_FILE = 0x0F;         // Data name - file
    public static final int SYMA_SORT_FILE = 0x10;    // Data name - SORT file
    public static final int SYMA_CLASS_NAME =    23;  // Data name - class
    public static final int SYMA_OBJECT_REF =    24;  // Data name - factory or object

	
	/**
	 * Bit masks for the single CLAUSES byte follow, and one item can carry several of them; e.g.
	 * 0x0A means both OCCURS (0x08) and OCCURS DEPENDING ON (0x02).
	 */
	protected static BinaryAsIntField CLAUSES = null;
	
	public static final int CLAUSE_VALUE = 0x80;
	public static final int CLAUSE_INDEXED = 0x40;
	public static final int CLAUSE_REDEFINES = 0x20;
	public static final int CLAUSE_RENAMES = 0x10;
	public static final int CLAUSE_OCCURS = 0x08;
	public static final int CLAUSE_HAS_OCCURS_KEYS = 0x04;
	public static final int CLAUSE_ODO = 0x02;
	public static final int CLAUSE_OCCURS_IN_PARENT = 0x01;
	
    protected static BinaryAsIntField FLAGS1 = null;
    
	public static final int FLG1_REDEFINED = 0x80;			// Item is redefined by another in this group
	public static final int FLG1_RENAMED = 0x40;			// Item has a RENAMES in the same group
	public static final int FLG1_SYNCHRONIZED = 0x20;		// SYNCHRONIZED clause specified
	public static final int FLG1_IMPL_REDEFINED = 0x10;		// Item is redefined by another krecord or group
	/**
	 * Unlike its neighbours this constant is not final, so its value can be reassigned at run time
	 * by any class.
	 */
	public static int FLG1_DATE_FIELD = 8;
	public static final int FLG1_IMPL_REDEFINES = 4;		// Item redefines another record or group
	public static final int FLG1_FILLER = 2;				// Item is a FILLER
	public static final int FLG1_LEVEL77 = 1;				// Item has a level of 77
	
	
	protected static BinaryAsIntField FLAGS2 = null;
	
	public static final int FLG2_BINARY = 0x80;				// BINARY, COMP, or COMP-5
	public static final int FLG2_EXT_FLOAT = 0x40;			// DISPLAY float (COBOL/370)
	public static final int FLG2_INT_FLOAT = 0x20;			// Internal float (COMP1, COMP2)
	public static final int FLG2_PACKED = 0x10;				// COMP-3/PACKED-DECIMAL
	public static final int FLG2_EXT_DECIMAL = 0x08;	    // Usage is DISPLAY/USAGE is DISPLAY-1
	
	/**
	 * Not final, so isComp5 and isScaledNegative use whatever value it holds at the moment of the
	 * call.
	 */
	public static int FLG2_SCALED_NEG = 0x04;			// Scaled Binary with negative 'P'
	
	public static final int FLG2_NUMERIC_EDIT = 0x02;		// Numeric edited
	public static final int FLG2_RESERVED = 0x01;
	
	/**
	 * These reuse the bit values 0x80 through 0x01 of the numeric set above for the same FLAGS2
	 * byte, so a set bit cannot by itself say which meaning applies; the predicates in this class
	 * test only the numeric set.
	 */
	public static final int FLG2_ALPHABETIC = 0x80;			// Alphabetic
	public static final int FLG2_ALPHANUM = 0x40;			// Alphanumeric (not tested)
	public static final int FLG2_ALPHANUM_EDITED = 0x20;	// Alphanumeric-edited
	public static final int FLG2_GROUP_WITH_ODO = 0x10;	    // Group Item containing an ODO
	public static final int FLG2_DBCS_ITEM = 0x08;			// Data item or group-level entity
	public static final int FLG2_GROUP_VAR_LEN = 0x04;		// Fixed lenght group item that has an ODO
	public static final int FLG2_EGCS_ITEM = 0x02;			// EGCS edited
	public static final int FLG2_EGCS_EDITED = 0x01;		// EGCS edited
	
	protected static BinaryAsIntField FLAGS3 = null;
	
	protected static BinaryAsIntField FILE_ORG = null;
	
	protected static BinaryAsIntField USAGE_CLAUSE = null;
	
	/**
	 * USAGE codes are sequential values, not bits; isUsageNationalOrDBCS matches two of them
	 * exactly.
	 */
	public static final int USAGE_DISPLAY = 0x00;
	public static final int USAGE_COMP1 = 0x01;
	public static final int USAGE_COMP2 = 0x02;
	public static final int USAGE_PACKED = 0x03;
	public static final int USAGE_BINARY = 0x04;
	public static final int USAGE_DISPLAY1 = 0x05;
	public static final int USAGE_POINTER = 0x06;
	public static final int USAGE_INDEX = 0x07;
	public static final int USAGE_PROC_PTR = 0x08;
	public static final int USAGE_OBJ_REF = 0x09;
	public static final int USAGE_NATIONAL = 0x0B;
	public static final int USAGE_FUNC_PTR = 0x0A;
	
	protected static BinaryAsIntField SIGN_CLAUSE = null;
	
	/**
	 * Sign codes are read as one value each: the trailing check accepts 3 or 4, the separate check
	 * accepts 2 or 4, and isSigned accepts anything above 0.
	 */
	public static final int SIGN_NONE = 0;
	public static final int SIGN_LEADING = 1;
	public static final int SIGN_LEADING_SEP = 2;
	public static final int SIGN_TRAIL = 3;
	public static final int SIGN_TRAIL_SEP = 4;

	protected static BinaryAsIntField INDICATORS = null;
	
	public static final int IND_JUSTIFIED = 0x01;			// JUSTIFIED clause specified
	public static final int IND_BLANK_WHEN_ZERO = 0x02;		// BLANK WHEN ZERO clause specified
	
	protected static BinaryAsIntField SIZE = null;
	
	protected static BinaryAsIntField PRECISION = null;
	protected static BinaryAsIntField SCALE = null;
	protected static BinaryAsIntField BASE_LOC_TYPE = null;

    /**
     * Location codes for the BASE_LOC_TYPE byte; isVarLoc is the only predicate here that matches
     * one of them.
     */
    public static final int LOC_FILE               = 0x01;    // Item is in a FILE Section structure
    public static final int LOC_WORKING_STOR       = 0x02;    // WORKING-STORAGE
    public static final int LOC_LINKAGE_SEC        = 0x03;    // LINKAGE SECTION
    public static final int LOC_SPECIAL_REGS       = 0x05;    // Addressing structure
    public static final int LOC_INDEXED            = 0x07;    // Index-name
    public static final int LOC_COMREG             = 0x09;    // External structure (UPSI switch or VS COBOL II PROGRAM-LIBRARY)
    public static final int LOC_UPSI               = 0x0A;    // Item is in the UPSI register layout
    public static final int LOC_VARLOC_ITEMS       = 0x0D;    // Item is an entity in a VARLOC record
    public static final int LOC_EXTERN_DATA        = 0x0E;    // Item has GLOBAL or EXTERNAL attribute
    public static final int LOC_ALPHA_FUNC         = 0x0F;    // Function name whose PICTURE is X or A
    public static final int LOC_ALPHA_EVAL         = 0x10;    // Item is EVALUATE REPEATED by intrinsic function
    public static final int LOC_OBJECT_DATA        = 0x11;    // Item is OBJECT-STORAGE SECTION
    public static final int LOC_LOCAL_STORAGE      = 0x13;    // Item is LOCAL STORAGE SECTION
    public static final int LOC_FACTORY_DATA       = 0x14;    // FACTORY Provides a single instance of data for a class
    public static final int LOC_XML_TEXT           = 0x15;    // XML API special location for text

	
	protected static BinaryAsIntField DATE_FORMAT = null;
	
	public static final int DATE_FORMAT_YY = 0x01;
	public static final int DATE_FORMAT_YYXX = 0x02;
	public static final int DATE_FORMAT_YYXXXX = 0x03;
	public static final int DATE_FORMAT_YYXXX = 0x04;
	public static final int DATE_FORMAT_YYYY = 0x05;
	public static final int DATE_FORMAT_YYYYXX = 0x06;
	public static final int DATE_FORMAT_YYYYXXXX = 0x07;
	public static final int DATE_FORMAT_YYYYXXX = 0x08;
	public static final int DATE_FORMAT_YYX = 0x09;
	public static final int DATE_FORMAT_YYYYX = 0x0A;
	public static final int DATE_FORMAT_XXYY = 0x16;
	public static final int DATE_FORMAT_XXXXYY = 0x17;
	public static final int DATE_FORMAT_XXXYY = 0x18;
	public static final int DATE_FORMAT_XXYYYY = 0x1A;
	public static final int DATE_FORMAT_XXXXYYYY = 0x1B;
	public static final int DATE_FORMAT_XXXYYYY = 0x1C;
	public static final int DATE_FORMAT_XYY = 0x1D;
	public static final int DATE_FORMAT_XYYYY = 0x1E;
	
	protected static BinaryAsIntField FLAGS4 = null;
	
	/**
	 * All three FLAGS4 masks equal 0x80, so a test with any of them gives the same answer;
	 * isNumericNational uses the first.
	 */
	public static final int FLG4_NUMERIC_NATIONAL = 0x80;				// Item is numeric or edited national
	public static final int FLG4_NATIONAL = 0x80;				// Leaf elementary NATIONAL item.
	public static final int FLG4_NATIONAL_EDITED = 0x40;		// NATIONAL-EDITED item
	
	public static final int FLG4_GROUP_USAGE_NATIONAL = 0x80;			// Group-level item with USAGE NATIONAL
	
	protected static BinaryAsIntField ADDR_INFO = null;
	
	/**
	 * Masks for the 4-byte ADDR_INFO value: DISP keeps the low 12 bits and BL keeps bits 12
	 * through 27, so 0x01234567 splits into 0x01234000 and 0x567.
	 */
	public static final int ADDR_BL_MASK = 0x0FFFF000;    // bl is 'd'    (unswapped)
    public static final int ADDR_DISP_MASK = 0x00000FFF ;   // disp is 'fff'(unswapped)
	
	protected static BinaryAsIntField STRUCT_OFFSET = null;
	protected static BinaryAsIntField PARENT_OFFSET = null;
	protected static BinaryAsIntField PARENT_ID = null;
	protected static BinaryAsIntField REDEFINED_ID = null;
	protected static BinaryAsIntField STRT_RENAMED_ID = null;
	protected static BinaryAsIntField END_RENAMED_ID = null;
	
	protected static BinaryAsIntField PROGNM_SYMBOL_ID = null;

	/**
	 * OCCURS_MINIMUM with PARAGRAPH_ID, and OCCURS_MAXIMUM with SECTION_ID, are each laid over the
	 * same four bytes; see the rewinds in the static block.
	 */
	protected static BinaryAsIntField OCCURS_MINIMUM = null;

	protected static BinaryAsIntField PARAGRAPH_ID = null;
	
	protected static BinaryAsIntField OCCURS_MAXIMUM = null;

	protected static BinaryAsIntField SECTION_ID = null;
	
	protected static BinaryAsIntField DIMENSIONS = null;
	
	/**
	 * The 2-byte lengths and counts below locate the contents of the variable area; getSymbolName,
	 * getPictureData and getValueClause read them to compute offsets.
	 */
	protected static BinaryAsIntField VALUE_PAIRS_COUNT = null;
	
	protected static BinaryAsIntField SYMBOL_NAME_LEN = null;
	protected static BinaryAsIntField PICTURE_DATA_LEN = null;
	protected static BinaryAsIntField INITIAL_VAL_LEN = null;

	protected static BinaryAsIntField ODO_SYMBOL_ID = null;
	protected static BinaryAsIntField KEYS_COUNT = null;
	protected static BinaryAsIntField INDEX_COUNT = null;

	// variable length fields:
	
	protected static StringField SYMBOL_NAME = null;
	protected static StringField PICTURE_DATA = null;
	protected static StringField VALUE_CLAUSE = null;
	
	static {
		// Fields are carved out one after another from the end of the common header, each call
		// advancing the factory offset by the requested width; ADSYM then records where the symbol
		// part starts.
		factory.setOffset(ADataRecord.ADATA_EQU_LEN); // resolves addressability
		ADSYM = factory.getOffset();
		// Relative to ADSYM: the symbol id is at 0 and the line number at 4, then twelve single
		// bytes run from LEVEL at 8 through INDICATORS at 19.
		SYMBOL_ID = factory.getBinaryAsIntField(4, true);
		LINE_NUM = factory.getBinaryAsIntField(4, true);
		LEVEL = factory.getBinaryAsIntField(1, false);
		QUAL_IND = factory.getBinaryAsIntField(1, false);
		SYMBOL_TYPE = factory.getBinaryAsIntField(1, false);
		SYMBOL_ATTR = factory.getBinaryAsIntField(1, false);
		CLAUSES = factory.getBinaryAsIntField(1, false);
		FLAGS1 = factory.getBinaryAsIntField(1, false);
		FLAGS2 = factory.getBinaryAsIntField(1, false);
		FLAGS3 = factory.getBinaryAsIntField(1, false);
		FILE_ORG = factory.getBinaryAsIntField(1, false);
		USAGE_CLAUSE = factory.getBinaryAsIntField(1, true);
		SIGN_CLAUSE = factory.getBinaryAsIntField(1, true);
		INDICATORS = factory.getBinaryAsIntField(1, true);
		// SIZE occupies offsets 20 to 23 of the symbol part.
		SIZE = factory.getBinaryAsIntField(4, true);
		
		// PRECISION, SCALE, BASE_LOC_TYPE, DATE_FORMAT and FLAGS4 take single bytes 24 to 28.
		PRECISION = factory.getBinaryAsIntField(1, true);
		SCALE = factory.getBinaryAsIntField(1, true);
		BASE_LOC_TYPE = factory.getBinaryAsIntField(1, true);
		DATE_FORMAT = factory.getBinaryAsIntField(1, true);
		FLAGS4 = factory.getBinaryAsIntField(1, false);
		// reserved 3 bytes
		factory.getBinaryAsIntField(3, true);
		
		// The discarded 3-byte field above only moved the offset past bytes 29 to 31, so ADDR_INFO
		// starts at 32 and the eight 4-byte fields from here run to 63.
		ADDR_INFO = factory.getBinaryAsIntField(4, true);
		STRUCT_OFFSET = factory.getBinaryAsIntField(4, true);
		PARENT_OFFSET = factory.getBinaryAsIntField(4, true);
		PARENT_ID = factory.getBinaryAsIntField(4, true);
		REDEFINED_ID = factory.getBinaryAsIntField(4, true);
		STRT_RENAMED_ID = factory.getBinaryAsIntField(4, true);
		END_RENAMED_ID = factory.getBinaryAsIntField(4, true);
		PROGNM_SYMBOL_ID = factory.getBinaryAsIntField(4, true);
		
		// Each incrementOffset(-4) rewinds over the field just created, so the next field gets the
		// same four bytes: OCCURS_MINIMUM and PARAGRAPH_ID both decode offset 64, and
		// OCCURS_MAXIMUM and SECTION_ID both decode 68. Writing either member of a pair changes
		// the bytes the other decodes.
		OCCURS_MINIMUM = factory.getBinaryAsIntField(4, true);
		factory.incrementOffset(-4);	// move back to occurs_min

		PARAGRAPH_ID = factory.getBinaryAsIntField(4, true);
	
		OCCURS_MAXIMUM = factory.getBinaryAsIntField(4, true);
		factory.incrementOffset(-4);

		SECTION_ID = factory.getBinaryAsIntField(4, true);
		// DIMENSIONS sits at offset 72, after the second rewind.
		DIMENSIONS = factory.getBinaryAsIntField(4, true);
		
		// The returned field is discarded, so bytes 76 to 87 have no accessor.
		factory.getStringField(12, true); // skip 12 bytes

		// Four 2-byte values occupy 88 to 95, then the 4-byte ODO id sits at 96 and the two 2-byte
		// counts at 100 and 102.
		VALUE_PAIRS_COUNT = factory.getBinaryAsIntField(2, true);
		SYMBOL_NAME_LEN = factory.getBinaryAsIntField(2, true);
		PICTURE_DATA_LEN = factory.getBinaryAsIntField(2, true);
		INITIAL_VAL_LEN = factory.getBinaryAsIntField(2, true);
		ODO_SYMBOL_ID = factory.getBinaryAsIntField(4, true);
        KEYS_COUNT = factory.getBinaryAsIntField(2, true);
        INDEX_COUNT = factory.getBinaryAsIntField(2, true);

        // Variable Length fields (offset will vary)
        SYMBOL_NAME = factory.getStringField(0, false);
        // The three string fields are created with length 0, so none of them advances the offset
        // and all mark the same position, 104 bytes past ADSYM, where the variable area begins;
        // the string getters add the stored lengths to that position.
        PICTURE_DATA = factory.getStringField(0, false);
		VALUE_CLAUSE = factory.getStringField(0, false);
	}
	
	// cached values
	private Integer symbolId = null;
	/**
	 * Each cache stays null until its getter first decodes the bytes or its setter writes them, so
	 * null here means not read yet rather than a zero value.
	 */
	private Integer lineNum = null;
	private Integer level = null;
	private Integer qualInd = null;
	private Integer symbolType = null;
	private Integer symbolAttr = null;
	private Integer clauses = null;
	private Integer flags1 = null;
	private Integer flags2 = null;
	private Integer flags3 = null;
	private Integer fileOrg = null;
	private Integer usageClause = null;
	private Integer signClause = null;
	private Integer indicators = null;
	private Integer size = null;
	private Integer precision = null;
	private Integer scale = null;
	private Integer baseLocType = null;
	private Integer dateFormat = null;
	private Integer flags4 = null;
	private Integer addrInfo = null;
	private Integer structOffset = null;
	private Integer parentOffset = null;
	private Integer parentId = null;
	private Integer redefinedId = null;
	private Integer strtRenamedId = null;
	private Integer endRenamedId = null;
	private Integer prognmSymbolId = null;
	private Integer occursMinimum = null;
	private Integer paragraphId = null;
	private Integer occursMaximum = null;
	private Integer sectionId = null;
	private Integer dimensions = null;
	private Integer valuePairsCount = null;
	private Integer symbolNameLen = null;
	private Integer pictureDataLen = null;
	private Integer initialValLen = null;
	private Integer odoSymbolId = null;
	private Integer keysCount = null;
	private Integer indexCount = null;
	private String symbolName = null;
	/**
	 * The string caches have no setters; each is filled on the first call to its getter and then
	 * returned as is.
	 */
	private String pictureData = null;
	private String valueClause = null;	

	/**
	 * Create a representation of an ADataSymbolRecord
	 * @param buffer
	 */
	public ADataSymbolRecord(byte[] buffer) {
		// The base class takes the buffer first. The length check afterwards covers only the fixed
		// part up to the variable area, so the strings after it are not checked here.
		super(buffer);
		// Requires at least SYMBOL_NAME's offset in bytes, that is the header plus 104; a buffer
		// that ends at byte 100 of the symbol part throws IllegalArgumentException.
		if (buffer.length < SYMBOL_NAME.getOffset()){
			throw new IllegalArgumentException("buffer length");
		}
	}

	/**
	 * Decodes the 4-byte id at offset 0 of the symbol part on the first call and returns the
	 * cached value afterwards, so changes to the byte array made other than through the setter are
	 * not seen.
	 */
	public int getSymbolId() {
		if (symbolId == null) {
			symbolId = new Integer(SYMBOL_ID.getInt(bytes));
		}
		return symbolId;
	}

	/**
	 * When the field's equals check reports that the new value matches the cache, nothing is
	 * written. Otherwise the bytes are updated first and the cache second, so getSymbolId returns
	 * the new value without decoding; every setter below follows this pattern.
	 */
	public void setSymbolId(int symbolId) {
		if (SYMBOL_ID.equals(this.symbolId, symbolId)) return;
		SYMBOL_ID.putInt(symbolId, bytes);
		this.symbolId = new Integer(symbolId);
	}

	public int getLineNum() {
		if (lineNum == null) {
			lineNum = new Integer(LINE_NUM.getInt(bytes));
		}
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		if (LINE_NUM.equals(this.lineNum, lineNum)) return;
		LINE_NUM.putInt(lineNum, bytes);
		this.lineNum = new Integer(lineNum);
	}

	/**
	 * Single byte at offset 8, cached after the first read like every numeric getter here.
	 */
	public int getLevel() {
		if (level == null) {
			level = new Integer(LEVEL.getInt(bytes));
		}
		return level;
	}

	public void setLevel(int level) {
		if (LEVEL.equals(this.level, level)) return;
		LEVEL.putInt(level, bytes);
		this.level = new Integer(level);
	}

	public int getQualInd() {
		if (qualInd == null) {
			qualInd = new Integer(QUAL_IND.getInt(bytes));
		}
		return qualInd;
	}

	public void setQualInd(int qualInd) {
		if (QUAL_IND.equals(this.qualInd, qualInd)) return;
		QUAL_IND.putInt(qualInd, bytes);
		this.qualInd = new Integer(qualInd);
	}

	/**
	 * Byte 10; dumpOn prints it as two hex digits.
	 */
	public int getSymbolType() {
		if (symbolType == null) {
			symbolType = new Integer(SYMBOL_TYPE.getInt(bytes));
		}
		return symbolType;
	}

	public void setSymbolType(int symbolType) {
		if (SYMBOL_TYPE.equals(this.symbolType, symbolType)) return;
		SYMBOL_TYPE.putInt(symbolType, bytes);
		this.symbolType = new Integer(symbolType);
	}

	/**
	 * Byte 11; isField, isGroup, isCondition, isNumeric and isCharacter all go through this cached
	 * value, so each record decodes it once.
	 */
	public int getSymbolAttr() {
		if (symbolAttr == null) {
			symbolAttr = new Integer(SYMBOL_ATTR.getInt(bytes));
		}
		return symbolAttr;
	}

	public void setSymbolAttr(int symbolAttr) {
		if (SYMBOL_ATTR.equals(this.symbolAttr, symbolAttr)) return;
		SYMBOL_ATTR.putInt(symbolAttr, bytes);
		this.symbolAttr = new Integer(symbolAttr);
	}

	/**
	 * Byte 12; the REDEFINES, OCCURS and ODO predicates each mask this one value.
	 */
	public int getClauses() {
		if (clauses == null) {
			clauses = new Integer(CLAUSES.getInt(bytes));
		}
		return clauses;
	}

	public void setClauses(int clauses) {
		if (CLAUSES.equals(this.clauses, clauses)) return;
		CLAUSES.putInt(clauses, bytes);
		this.clauses = new Integer(clauses);
	}

	public int getFlags1() {
		if (flags1 == null) {
			flags1 = new Integer(FLAGS1.getInt(bytes));
		}
		return flags1;
	}

	public void setFlags1(int flags1) {
		if (FLAGS1.equals(this.flags1, flags1)) return;
		FLAGS1.putInt(flags1, bytes);
		this.flags1 = new Integer(flags1);
	}

	/**
	 * Byte 14; isComp5 and the binary, float, packed, decimal and edited predicates all mask it.
	 */
	public int getFlags2() {
		if (flags2 == null) {
			flags2 = new Integer(FLAGS2.getInt(bytes));
		}
		return flags2;
	}

	public void setFlags2(int flags2) {
		if (FLAGS2.equals(this.flags2, flags2)) return;
		FLAGS2.putInt(flags2, bytes);
		this.flags2 = new Integer(flags2);
	}

	public int getFlags3() {
		if (flags3 == null) {
			flags3 = new Integer(FLAGS3.getInt(bytes));
		}
		return flags3;
	}

	public void setFlags3(int flags3) {
		if (FLAGS3.equals(this.flags3, flags3)) return;
		FLAGS3.putInt(flags3, bytes);
		this.flags3 = new Integer(flags3);
	}

	public int getFileOrg() {
		if (fileOrg == null) {
			fileOrg = new Integer(FILE_ORG.getInt(bytes));
		}
		return fileOrg;
	}

	public void setFileOrg(int fileOrg) {
		if (FILE_ORG.equals(this.fileOrg, fileOrg)) return;
		FILE_ORG.putInt(fileOrg, bytes);
		this.fileOrg = new Integer(fileOrg);
	}

	/**
	 * Byte 17, compared by isUsageNationalOrDBCS.
	 */
	public int getUsageClause() {
		if (usageClause == null) {
			usageClause = new Integer(USAGE_CLAUSE.getInt(bytes));
		}
		return usageClause;
	}

	public void setUsageClause(int usageClause) {
		if (USAGE_CLAUSE.equals(this.usageClause, usageClause)) return;
		USAGE_CLAUSE.putInt(usageClause, bytes);
		this.usageClause = new Integer(usageClause);
	}

	/**
	 * Byte 18; read by isSigned, both sign-position checks, isShowMantissaPlusSign and
	 * isShowExponentPlusSign.
	 */
	public int getSignClause() {
		if (signClause == null) {
			signClause = new Integer(SIGN_CLAUSE.getInt(bytes));
		}
		return signClause;
	}

	public void setSignClause(int signClause) {
		if (SIGN_CLAUSE.equals(this.signClause, signClause)) return;
		SIGN_CLAUSE.putInt(signClause, bytes);
		this.signClause = new Integer(signClause);
	}

	public int getIndicators() {
		if (indicators == null) {
			indicators = new Integer(INDICATORS.getInt(bytes));
		}
		return indicators;
	}

	public void setIndicators(int indicators) {
		if (INDICATORS.equals(this.indicators, indicators)) return;
		INDICATORS.putInt(indicators, bytes);
		this.indicators = new Integer(indicators);
	}

	/**
	 * 4-byte value at offset 20.
	 */
	public int getSize() {
		if (size == null) {
			size = new Integer(SIZE.getInt(bytes));
		}
		return size;
	}

	public void setSize(int size) {
		if (SIZE.equals(this.size, size)) return;
		SIZE.putInt(size, bytes);
		this.size = new Integer(size);
	}

	public int getPrecision() {
		if (precision == null) {
			precision = new Integer(PRECISION.getInt(bytes));
		}
		return precision;
	}

	public void setPrecision(int precision) {
		if (PRECISION.equals(this.precision, precision)) return;
		PRECISION.putInt(precision, bytes);
		this.precision = new Integer(precision);
	}

	/**
	 * Byte 25; isComp5 requires it to be 0.
	 */
	public int getScale() {
		if (scale == null) {
			scale = new Integer(SCALE.getInt(bytes));
		}
		return scale;
	}

	public void setScale(int scale) {
		if (SCALE.equals(this.scale, scale)) return;
		SCALE.putInt(scale, bytes);
		this.scale = new Integer(scale);
	}

	/**
	 * Byte 26, compared by isVarLoc with LOC_VARLOC_ITEMS.
	 */
	public int getBaseLocType() {
		if (baseLocType == null) {
			baseLocType = new Integer(BASE_LOC_TYPE.getInt(bytes));
		}
		return baseLocType;
	}

	public void setBaseLocType(int baseLocType) {
		if (BASE_LOC_TYPE.equals(this.baseLocType, baseLocType)) return;
		BASE_LOC_TYPE.putInt(baseLocType, bytes);
		this.baseLocType = new Integer(baseLocType);
	}

	public int getDateFormat() {
		if (dateFormat == null) {
			dateFormat = new Integer(DATE_FORMAT.getInt(bytes));
		}
		return dateFormat;
	}

	public void setDateFormat(int dateFormat) {
		if (DATE_FORMAT.equals(this.dateFormat, dateFormat)) return;
		DATE_FORMAT.putInt(dateFormat, bytes);
		this.dateFormat = new Integer(dateFormat);
	}

	public int getFlags4() {
		if (flags4 == null) {
			flags4 = new Integer(FLAGS4.getInt(bytes));
		}
		return flags4;
	}

	public void setFlags4(int flags4) {
		if (FLAGS4.equals(this.flags4, flags4)) return;
		FLAGS4.putInt(flags4, bytes);
		this.flags4 = new Integer(flags4);
	}

	/**
	 * 4-byte value at offset 32; the ADDR_ masks above split it.
	 */
	public int getAddrInfo() {
		if (addrInfo == null) {
			addrInfo = new Integer(ADDR_INFO.getInt(bytes));
		}
		return addrInfo;
	}

	public void setAddrInfo(int addrInfo) {
		if (ADDR_INFO.equals(this.addrInfo, addrInfo)) return;
		ADDR_INFO.putInt(addrInfo, bytes);
		this.addrInfo = new Integer(addrInfo);
	}

	public int getStructOffset() {
		if (structOffset == null) {
			structOffset = new Integer(STRUCT_OFFSET.getInt(bytes));
		}
		return structOffset;
	}

	public void setStructOffset(int structOffset) {
		if (STRUCT_OFFSET.equals(this.structOffset, structOffset)) return;
		STRUCT_OFFSET.putInt(structOffset, bytes);
		this.structOffset = new Integer(structOffset);
	}

	public int getParentOffset() {
		if (parentOffset == null) {
			parentOffset = new Integer(PARENT_OFFSET.getInt(bytes));
		}
		return parentOffset;
	}

	public void setParentOffset(int parentOffset) {
		if (PARENT_OFFSET.equals(this.parentOffset, parentOffset)) return;
		PARENT_OFFSET.putInt(parentOffset, bytes);
		this.parentOffset = new Integer(parentOffset);
	}

	public int getParentId() {
		if (parentId == null) {
			parentId = new Integer(PARENT_ID.getInt(bytes));
		}
		return parentId;
	}

	public void setParentId(int parentId) {
		if (PARENT_ID.equals(this.parentId, parentId)) return;
		PARENT_ID.putInt(parentId, bytes);
		this.parentId = new Integer(parentId);
	}

	public int getRedefinedId() {
		if (redefinedId == null) {
			redefinedId = new Integer(REDEFINED_ID.getInt(bytes));
		}
		return redefinedId;
	}

	public void setRedefinedId(int redefinedId) {
		if (REDEFINED_ID.equals(this.redefinedId, redefinedId)) return;
		REDEFINED_ID.putInt(redefinedId, bytes);
		this.redefinedId = new Integer(redefinedId);
	}

	public int getStrtRenamedId() {
		if (strtRenamedId == null) {
			strtRenamedId = new Integer(STRT_RENAMED_ID.getInt(bytes));
		}
		return strtRenamedId;
	}

	public void setStrtRenamedId(int strtRenamedId) {
		if (STRT_RENAMED_ID.equals(this.strtRenamedId, strtRenamedId)) return;
		STRT_RENAMED_ID.putInt(strtRenamedId, bytes);
		this.strtRenamedId = new Integer(strtRenamedId);
	}

	public int getEndRenamedId() {
		if (endRenamedId == null) {
			endRenamedId = new Integer(END_RENAMED_ID.getInt(bytes));
		}
		return endRenamedId;
	}

	public void setEndRenamedId(int endRenamedId) {
		if (END_RENAMED_ID.equals(this.endRenamedId, endRenamedId)) return;
		END_RENAMED_ID.putInt(endRenamedId, bytes);
		this.endRenamedId = new Integer(endRenamedId);
	}

	public int getPrognmSymbolId() {
		if (prognmSymbolId == null) {
			prognmSymbolId = new Integer(PROGNM_SYMBOL_ID.getInt(bytes));
		}
		return prognmSymbolId;
	}

	public void setPrognmSymbolId(int prognmSymbolId) {
		if (PROGNM_SYMBOL_ID.equals(this.prognmSymbolId, prognmSymbolId)) return;
		PROGNM_SYMBOL_ID.putInt(prognmSymbolId, bytes);
		this.prognmSymbolId = new Integer(prognmSymbolId);
	}

	/**
	 * Decodes offset 64, the same bytes as getParagraphId, but keeps its own cache field.
	 */
	public int getOccursMinimum() {
		if (occursMinimum == null) {
			occursMinimum = new Integer(OCCURS_MINIMUM.getInt(bytes));
		}
		return occursMinimum;
	}

	public void setOccursMinimum(int occursMinimum) {
		if (OCCURS_MINIMUM.equals(this.occursMinimum, occursMinimum)) return;
		OCCURS_MINIMUM.putInt(occursMinimum, bytes);
		this.occursMinimum = new Integer(occursMinimum);
	}

	public int getParagraphId() {
		if (paragraphId == null) {
			paragraphId = new Integer(PARAGRAPH_ID.getInt(bytes));
		}
		return paragraphId;
	}

	public void setParagraphId(int paragraphId) {
		if (PARAGRAPH_ID.equals(this.paragraphId, paragraphId)) return;
		PARAGRAPH_ID.putInt(paragraphId, bytes);
		this.paragraphId = new Integer(paragraphId);
	}

	/**
	 * Decodes offset 68, the same bytes as getSectionId, with its own cache field.
	 */
	public int getOccursMaximum() {
		if (occursMaximum == null) {
			occursMaximum = new Integer(OCCURS_MAXIMUM.getInt(bytes));
		}
		return occursMaximum;
	}

	public void setOccursMaximum(int occursMaximum) {
		if (OCCURS_MAXIMUM.equals(this.occursMaximum, occursMaximum)) return;
		OCCURS_MAXIMUM.putInt(occursMaximum, bytes);
		this.occursMaximum = new Integer(occursMaximum);
	}

	public int getSectionId() {
		if (sectionId == null) {
			sectionId = new Integer(SECTION_ID.getInt(bytes));
		}
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		if (SECTION_ID.equals(this.sectionId, sectionId)) return;
		SECTION_ID.putInt(sectionId, bytes);
		this.sectionId = new Integer(sectionId);
	}

	public int getDimensions() {
		if (dimensions == null) {
			dimensions = new Integer(DIMENSIONS.getInt(bytes));
		}
		return dimensions;
	}

	public void setDimensions(int dimensions) {
		if (DIMENSIONS.equals(this.dimensions, dimensions)) return;
		DIMENSIONS.putInt(dimensions, bytes);
		this.dimensions = new Integer(dimensions);
	}

	public int getValuePairsCount() {
		if (valuePairsCount == null) {
			valuePairsCount = new Integer(VALUE_PAIRS_COUNT.getInt(bytes));
		}
		return valuePairsCount;
	}

	public void setValuePairsCount(int valuePairsCount) {
		if (VALUE_PAIRS_COUNT.equals(this.valuePairsCount, valuePairsCount)) return;
		VALUE_PAIRS_COUNT.putInt(valuePairsCount, bytes);
		this.valuePairsCount = new Integer(valuePairsCount);
	}

	/**
	 * 2-byte length at offset 90. getSymbolName uses it as the name length, and getPictureData and
	 * getValueClause add it to skip the name.
	 */
	public int getSymbolNameLen() {
		if (symbolNameLen == null) {
			symbolNameLen = new Integer(SYMBOL_NAME_LEN.getInt(bytes));
		}
		return symbolNameLen;
	}

	public void setSymbolNameLen(int symbolNameLen) {
		if (SYMBOL_NAME_LEN.equals(this.symbolNameLen, symbolNameLen)) return;
		SYMBOL_NAME_LEN.putInt(symbolNameLen, bytes);
		this.symbolNameLen = new Integer(symbolNameLen);
	}

	/**
	 * 2-byte length at offset 92; getValueClause adds it to skip the picture.
	 */
	public int getPictureDataLen() {
		if (pictureDataLen == null) {
			pictureDataLen = new Integer(PICTURE_DATA_LEN.getInt(bytes));
		}
		return pictureDataLen;
	}

	public void setPictureDataLen(int pictureDataLen) {
		if (PICTURE_DATA_LEN.equals(this.pictureDataLen, pictureDataLen)) return;
		PICTURE_DATA_LEN.putInt(pictureDataLen, bytes);
		this.pictureDataLen = new Integer(pictureDataLen);
	}

	/**
	 * 2-byte value at offset 94; getValueClause treats 0 as no VALUE and otherwise reads the real
	 * length from the prefix in the variable area.
	 */
	public int getInitialValLen() {
		if (initialValLen == null) {
			initialValLen = new Integer(INITIAL_VAL_LEN.getInt(bytes));
		}
		return initialValLen;
	}

	public void setInitialValLen(int initialValLen) {
		if (INITIAL_VAL_LEN.equals(this.initialValLen, initialValLen)) return;
		INITIAL_VAL_LEN.putInt(initialValLen, bytes);
		this.initialValLen = new Integer(initialValLen);
	}

	public int getOdoSymbolId() {
		if (odoSymbolId == null) {
			odoSymbolId = new Integer(ODO_SYMBOL_ID.getInt(bytes));
		}
		return odoSymbolId;
	}

	public void setOdoSymbolId(int odoSymbolId) {
		if (ODO_SYMBOL_ID.equals(this.odoSymbolId, odoSymbolId)) return;
		ODO_SYMBOL_ID.putInt(odoSymbolId, bytes);
		this.odoSymbolId = new Integer(odoSymbolId);
	}

	/**
	 * 2-byte count at offset 100; getValueClause skips 8 bytes per key.
	 */
	public int getKeysCount() {
		if (keysCount == null) {
			keysCount = new Integer(KEYS_COUNT.getInt(bytes));
		}
		return keysCount;
	}

	public void setKeysCount(int keysCount) {
		if (KEYS_COUNT.equals(this.keysCount, keysCount)) return;
		KEYS_COUNT.putInt(keysCount, bytes);
		this.keysCount = new Integer(keysCount);
	}

	/**
	 * 2-byte count at offset 102; getValueClause skips 4 bytes per index.
	 */
	public int getIndexCount() {
		if (indexCount == null) {
			indexCount = new Integer(INDEX_COUNT.getInt(bytes));
		}
		return indexCount;
	}

	public void setIndexCount(int indexCount) {
		if (INDEX_COUNT.equals(this.indexCount, indexCount)) return;
		INDEX_COUNT.putInt(indexCount, bytes);
		this.indexCount = new Integer(indexCount);
	}

	/**
	 * Reads getSymbolNameLen() bytes from the start of the variable area with a StringField built
	 * on the first call, then caches the String; e.g. a length of 8 returns the bytes at offsets
	 * 104 to 111 of the symbol part.
	 */
	public String getSymbolName() {
        if (symbolName == null) {
    		StringField field = new StringField(SYMBOL_NAME.getOffset(), getSymbolNameLen(), true);
    		symbolName = field.getString(bytes);
        }
        return symbolName;
	}

	/**
	 * The picture follows the name directly: with a name length of 8 and a picture length of 5 it
	 * is read from offsets 112 to 116 of the symbol part.
	 */
	public String getPictureData() {
        if (pictureData == null){
            int offset = SYMBOL_NAME.getOffset() + getSymbolNameLen();
		    StringField field = new StringField(offset, getPictureDataLen(), true);
		    pictureData = field.getString(bytes);
        }
       return pictureData;
	}
	
	/**
	 * Returns null without reading or caching when the stored initial-value length is 0, so each
	 * such call repeats the check.
	 */
	public String getValueClause() {
        int len = getInitialValLen();
        if (len == 0) {
            return null;
        }
		
        if (valueClause == null){
            // skip name, picture, 4-byte index ids and 8-byte key entries
            int offset = VALUE_CLAUSE.getOffset() + getSymbolNameLen() + getPictureDataLen()
        		+ (getIndexCount() * 4) + (getKeysCount() * 8);
            // Example: name 8, picture 5, one index and two keys give 104+8+5+4+16 = 137 past
            // ADSYM. The 2-byte length is read there and the text starts at 139, so the value from
            // getInitialValLen serves only as the zero test.
            BinaryAsIntField lenField = new BinaryAsIntField(offset, 2, true);
            len = lenField.getInt(bytes);
            StringField field = new StringField(offset+2, len, true);
	    	valueClause = field.getString(bytes);
    	}
		
		return valueClause;
	}

	public boolean isCondition() {
		if (getSymbolAttr() == SYMA_CONDITION) return true;
		return false;
	}

	public boolean isGroup() {
		if (getSymbolAttr() == SYMA_GROUP) return true;
		return false;
	}

	/**
	 * True only for the numeric, character and pointer attributes; groups, conditions, index
	 * items, files and object references all give false.
	 */
	public boolean isField() {
		int attr = getSymbolAttr();
		if ((attr == SYMA_NUMERIC) || 
				(attr == SYMA_CHAR) ||
		        (attr == SYMA_POINTER)) {
			return true;
		}
		return false;
	}

	public boolean isNumeric() {
		if (getSymbolAttr() == SYMA_NUMERIC) return true;
		return false;
	}


	public boolean isCharacter() {
		if (getSymbolAttr() == SYMA_CHAR) return true;
		return false;
	}

	/**
	 * Any non-zero sign code, or an 'S' anywhere in the picture, makes it true; e.g. SIGN_NONE
	 * with picture S9(4) is signed, while SIGN_NONE with 9(4) is not.
	 */
	public boolean isSigned() {
		if ((getSignClause() > 0) ||
			(getPictureData().indexOf('S') != -1)) return true;
		return false;
	}

	public boolean isRedefinesClause() {
		if ((getClauses() & CLAUSE_REDEFINES) != 0) return true;
		return false;
	}

	public boolean isOccursClause() {
		if ((getClauses() & CLAUSE_OCCURS) != 0) return true;
		return false;
	}

	/**
	 * Tests only bit 0x02; the bits are independent, so the same item may also report
	 * isOccursClause.
	 */
	public boolean isOccursDependingOnClause() {
		if ((getClauses() & CLAUSE_ODO) != 0) return true;
		return false;
	}

	/**
	 * Needs both the binary bit and the scaled-negative bit (mask 0x84) together with a scale of
	 * 0: flags2 0x84 with scale 0 gives true, while 0x80 alone, or 0x84 with scale 2, gives false.
	 */
	public boolean isComp5() {
		int comp5 = FLG2_BINARY + FLG2_SCALED_NEG;
		if ( (getScale() == 0) &&
		     ((getFlags2() & comp5) == comp5))  return true;
		return false;
	}

	public boolean isScaledNegative() {
		if ((getFlags2() & FLG2_SCALED_NEG) != 0) return true;
		return false;
	}

	public boolean isBinary() {
		if ((getFlags2() & FLG2_BINARY) != 0) return true;
		return false;
	}

	public boolean isExternalFloatingPoint() {
		if ((getFlags2() & FLG2_EXT_FLOAT) != 0) return true;
		return false;
	}

	public boolean isNumericEdited() {
		if ((getFlags2() & FLG2_NUMERIC_EDIT) != 0) return true;
		return false;
	}

	public boolean isInternalFloatingPoint() {
		if ((getFlags2() & FLG2_INT_FLOAT) != 0) return true;
		return false;
	}
	
	

	public boolean isPackedDecimal() {
		if ((getFlags2() & FLG2_PACKED) != 0) return true;
		return false;
	}

	public boolean isExternalDecimal() {
		if ((getFlags2() & FLG2_EXT_DECIMAL) != 0) return true;
		return false;
	}

	/**
	 * Exact match on USAGE_NATIONAL (0x0B) or USAGE_DISPLAY1 (0x05); the flag bytes are not
	 * consulted.
	 */
	public boolean isUsageNationalOrDBCS() {
		int u = getUsageClause();
		if ((u == USAGE_NATIONAL) || (u == USAGE_DISPLAY1)) return true;
		return false;
	}

	public boolean isNumericNational() {
		// The mask is 0x80 only, so a national-edited flag alone does not make this true.
		if ((getFlags4() & FLG4_NUMERIC_NATIONAL) != 0) return true;
		return false;
	}

	/**
	 * Only SIGN_LEADING (1) qualifies; SIGN_LEADING_SEP (2) gives false.
	 */
	public boolean isShowMantissaPlusSign() {
		if (getSignClause() == SIGN_LEADING) return true;
		return false;
	}

	/**
	 * Every character must be one of 9, P, S or V, so the expanded form S999V99 passes while
	 * S9(3)V99 fails on the parentheses; a null or empty picture gives false.
	 */
	public boolean hasNumericPictureClause() {
		String p = getPictureData();
		if ((p == null) || (p.length() == 0)) return false;
		for (int i=0; i<p.length(); i++) {
			if ("9PSV".indexOf(p.charAt(i)) < 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * False only when the sign is not trailing separate and the picture contains '-'.
	 * SIGN_TRAIL_SEP gives true whatever the picture, and a picture without '-' gives true with
	 * any sign.
	 */
	public boolean isShowExponentPlusSign() {
		if ((getSignClause() != SIGN_TRAIL_SEP) &&
			(getPictureData().indexOf('-') != -1)) return false;
		return true;
	}

	/**
	 * Looks only for 'V' in the picture; 'P' scaling positions do not count.
	 */
	public boolean isImpliedDecimal() {
		if (getPictureData().indexOf('V') != -1) return true;
		return false;
	}

	public boolean isBlankWhenZero() {
		if ((getIndicators() & IND_BLANK_WHEN_ZERO) != 0) return true;
		return false;
	}

	public boolean isJustified() {
		if ((getIndicators() & IND_JUSTIFIED) != 0) return true;
		return false;
	}

	/**
	 * Accepts SIGN_TRAIL (3) and SIGN_TRAIL_SEP (4).
	 */
	public boolean isSignTrailing() {
		if ((getSignClause() == SIGN_TRAIL) ||
			(getSignClause() == SIGN_TRAIL_SEP)) return true;
		return false;
	}

	/**
	 * Accepts SIGN_LEADING_SEP (2) and SIGN_TRAIL_SEP (4).
	 */
	public boolean isSignSeparate() {
		if ((getSignClause() == SIGN_LEADING_SEP) ||
			 (getSignClause() == SIGN_TRAIL_SEP)) return true;
		return false;
	}

	public boolean isVarLoc() {
		if (getBaseLocType() == LOC_VARLOC_ITEMS) return true;
		return false;
	}

	/**
	 * Writes a multi-line text summary through the getters, so it also fills every cache it
	 * touches. Byte fields print as two hex digits, the address and offsets as eight, and ids and
	 * counts in decimal.
	 */
	public void dumpOn(Writer writer) throws IOException {
		writer.write("Symbol: ");
		writer.write(getSymbolName());
		writer.write("  ID=");
		writer.write(Integer.toString(getSymbolId()));
		writer.write("  Line=");
		writer.write(Integer.toString(getLineNum()));
		writer.write("  Level=");
		writer.write(Integer.toString(getLevel()));
		writer.write("  QualInd=");
		writer.write(Integer.toString(getQualInd()));
		writer.write("\n");
		
		writer.write("  Type=0x");
		writer.write(ByteUtil.toHexString(getSymbolType(), 2));
		writer.write("  Attr=0x");
		writer.write(ByteUtil.toHexString(getSymbolAttr(), 2));
		writer.write("  Clauses=0x");
		writer.write(ByteUtil.toHexString(getClauses(), 2));
		writer.write("\n");
		
		writer.write("  Flags1=0x");
		writer.write(ByteUtil.toHexString(getFlags1(), 2));
		writer.write("  Flags2=0x");
		writer.write(ByteUtil.toHexString(getFlags2(), 2));
		writer.write("  Flags3=0x");
		writer.write(ByteUtil.toHexString(getFlags3(), 2));
		writer.write("  Flags4=0x");
		writer.write(ByteUtil.toHexString(getFlags4(), 2));
		writer.write("\n");
		
		writer.write("  Usage=0x");
		writer.write(ByteUtil.toHexString(getUsageClause(), 2));
		writer.write("  Sign=0x");
		writer.write(ByteUtil.toHexString(getSignClause(), 2));
		writer.write("  Indicators=0x");
		writer.write(ByteUtil.toHexString(getIndicators(), 2));
		writer.write("\n");

		writer.write("  Size=");
		writer.write(Integer.toString(getSize()));
		writer.write("  Precision=");
		writer.write(Integer.toString(getPrecision()));
		writer.write("  Scale=");
		writer.write(Integer.toString(getScale()));
		writer.write("  BaseLocType=");
		writer.write(Integer.toString(getBaseLocType()));
		writer.write("\n");

		writer.write("  AddrInfo=0x");
		writer.write(ByteUtil.toHexString(getAddrInfo(), 8));
		writer.write("  StructOffset=0x");
		writer.write(ByteUtil.toHexString(getStructOffset(), 8));
		writer.write("  ParentOffset=0x");
		writer.write(ByteUtil.toHexString(getParentOffset(), 8));
		writer.write("\n");
	
		writer.write("  ParentId=");
		writer.write(Integer.toString(getParentId()));
		writer.write("  RedefinedId=");
		writer.write(Integer.toString(getRedefinedId()));
		writer.write("  StrtRenamedId=");
		writer.write(Integer.toString(getStrtRenamedId()));
		writer.write("  EndRenamedId=");
		writer.write(Integer.toString(getEndRenamedId()));
		writer.write("\n");

		// OccursMin and OccursMax print the bytes that getParagraphId and getSectionId also
		// decode.
		writer.write("  OccursMin=");
		writer.write(Integer.toString(getOccursMinimum()));
		writer.write("  OccursMax=");
		writer.write(Integer.toString(getOccursMaximum()));
		writer.write("  Dimensions=");
		writer.write(Integer.toString(getDimensions()));
		writer.write("  ODOId=");
		writer.write(Integer.toString(getOdoSymbolId()));
		writer.write("  IndexCount=");
		writer.write(Integer.toString(getIndexCount()));
		writer.write("\n");
		
		writer.write("  PICTURE: ");
		writer.write(getPictureData());
		writer.write("\n");
		// getValueClause is called twice here; for a non-zero length the second call returns the
		// cached string, and the VALUE line is skipped when it returns null.
		if (getValueClause() != null) {
			writer.write("  VALUE: ");
			writer.write(getValueClause());
			writer.write("\n");
		}
	}


}
