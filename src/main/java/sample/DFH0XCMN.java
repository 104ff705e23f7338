/*
 * Maps a fixed 998-byte communication area onto Java getters and setters that read and write
 * fields in place in a byte array through JZOS field objects. The static blocks lay out every
 * field once, at class load, by asking a shared factory for fields in sequence, so each field's
 * offset is the running total of the sizes before it. Three alternative layouts reinterpret the
 * 911 bytes that start at offset 87. Each is built by pushing the factory offset, resetting it to
 * the start of that region and popping afterwards. Instances hold only the buffer, and the nested
 * item class reads 60-byte records at a caller-given offset inside the same array.
 */
package sample;

import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.jzos.fields.ExternalDecimalAsIntField;
import com.ibm.jzos.fields.StringField;

public class DFH0XCMN {
    /**
     * Shared by every field of this class; each get...Field call places the new field at the
     * factory's current offset and advances that offset by the field's length.
     */
    protected static CobolDatatypeFactory factory = new CobolDatatypeFactory();
    static {
      // With trimming off, string getters return the full fixed width, trailing padding included.
      factory.setStringTrimDefault(false);
    }
    /**
     * The only instance state: every accessor reads or writes this array directly, so anyone else
     * holding the array sees the changes.
     */
    protected byte[] _byteBuffer;

    /**
     * Equals 6 + 2 + 79 + 911, the summed widths of the four top-level fields.
     */
    public static final int DFHCOMMAREA_In__len = 998;
    protected static StringField CA_REQUEST_ID;
    protected static ExternalDecimalAsIntField CA_RETURN_CODE;
    protected static StringField CA_RESPONSE_MESSAGE;
    /**
     * Covers bytes 87 to 997; the inquire, single-item and order layouts below all reinterpret
     * these same bytes.
     */
    protected static StringField CA_REQUEST_SPECIFIC;
    public static final int CA_INQUIRE_REQUEST_len = 911;
    public static final int CA_INQUIRE_REQUEST_offset;
    protected static ExternalDecimalAsIntField CA_LIST_START_REF;
    protected static ExternalDecimalAsIntField CA_LAST_ITEM_REF;
    protected static ExternalDecimalAsIntField CA_ITEM_COUNT;
    protected static StringField CA_INQUIRY_RESPONSE_DATA;
    public static final int CA_CAT_ITEM_len = 60;
    public static final int CA_CAT_ITEM_offset;
    /**
     * 15 records of 60 bytes fill the 900 bytes of CA_INQUIRY_RESPONSE_DATA exactly.
     */
    public static final int CA_CAT_ITEM_num = 15;
    public static final int CA_INQUIRE_SINGLE_len = 911;
    public static final int CA_INQUIRE_SINGLE_offset;
    protected static ExternalDecimalAsIntField CA_ITEM_REF_REQ;
    protected static ExternalDecimalAsIntField FILLER_1;
    protected static ExternalDecimalAsIntField FILLER_2;
    public static final int CA_SINGLE_ITEM_len = 60;
    public static final int CA_SINGLE_ITEM_offset;
    protected static ExternalDecimalAsIntField CA_SNGL_ITEM_REF;
    protected static StringField CA_SNGL_DESCRIPTION;
    protected static ExternalDecimalAsIntField CA_SNGL_DEPARTMENT;
    protected static StringField CA_SNGL_COST;
    protected static ExternalDecimalAsIntField IN_SNGL_STOCK;
    protected static ExternalDecimalAsIntField ON_SNGL_ORDER;
    protected static StringField FILLER_3;
    public static final int CA_ORDER_REQUEST_len = 911;
    public static final int CA_ORDER_REQUEST_offset;
    protected static StringField CA_USERID;
    protected static StringField CA_CHARGE_DEPT;
    protected static ExternalDecimalAsIntField CA_ITEM_REF_NUMBER;
    protected static ExternalDecimalAsIntField CA_QUANTITY_REQ;
    protected static StringField FILLER_4;
    static {
      CA_REQUEST_ID = factory.getStringField(6);
      // Zoned decimal with one byte per digit, so these 2 digits take bytes 6 and 7 and the
      // response message starts at 8.
      CA_RETURN_CODE = factory.getExternalDecimalAsIntField(2,false,false,false,false);
      CA_RESPONSE_MESSAGE = factory.getStringField(79);
      // Starts at 87 and ends the area at 998; the blocks below rewind to this offset instead of
      // continuing after it.
      CA_REQUEST_SPECIFIC = factory.getStringField(911);
      // Inquire layout: start reference at 87, last item reference at 91, item count at 95,
      // response data at 98.
      factory.pushOffset();factory.setOffset(CA_REQUEST_SPECIFIC.getOffset());CA_INQUIRE_REQUEST_offset = factory.getOffset();
      CA_LIST_START_REF = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      CA_LAST_ITEM_REF = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      CA_ITEM_COUNT = factory.getExternalDecimalAsIntField(3,false,false,false,false);
      CA_INQUIRY_RESPONSE_DATA = factory.getStringField(900);
      // Records only where the item array starts (98) and skips its 900 bytes; CaCatItem lays out
      // the record fields, and the pop puts the offset back at 998.
      factory.pushOffset();factory.setOffset(CA_INQUIRY_RESPONSE_DATA.getOffset());CA_CAT_ITEM_offset = factory.getOffset();
      factory.incrementOffset(60*15);
      factory.popOffset();
      // Single-item layout over the same region: the fields at 87, 91 and 95 mirror the inquire
      // header, so the item record lands at 98, the same place as the first catalogue item.
      factory.pushOffset();factory.setOffset(CA_REQUEST_SPECIFIC.getOffset());CA_INQUIRE_SINGLE_offset = factory.getOffset();
      CA_ITEM_REF_REQ = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      FILLER_1 = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      FILLER_2 = factory.getExternalDecimalAsIntField(3,false,false,false,false);
      // Taken before the record fields are allocated, so it equals the offset of CA_SNGL_ITEM_REF,
      // which is 98.
      CA_SINGLE_ITEM_offset = factory.getOffset();
      CA_SNGL_ITEM_REF = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      CA_SNGL_DESCRIPTION = factory.getStringField(40);
      CA_SNGL_DEPARTMENT = factory.getExternalDecimalAsIntField(3,false,false,false,false);
      CA_SNGL_COST = factory.getStringField(6);
      IN_SNGL_STOCK = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      ON_SNGL_ORDER = factory.getExternalDecimalAsIntField(3,false,false,false,false);
      // Fills 158 to 998, so the single-item view spans all 911 bytes: 11 header bytes, the
      // 60-byte record and 840 bytes of padding.
      FILLER_3 = factory.getStringField(840);
      factory.popOffset();
      // Order layout: user id at 87, charge department at 95, item reference at 103, quantity at
      // 107, then 888 filler bytes up to 998.
      factory.pushOffset();factory.setOffset(CA_REQUEST_SPECIFIC.getOffset());CA_ORDER_REQUEST_offset = factory.getOffset();
      CA_USERID = factory.getStringField(8);
      CA_CHARGE_DEPT = factory.getStringField(8);
      CA_ITEM_REF_NUMBER = factory.getExternalDecimalAsIntField(4,false,false,false,false);
      CA_QUANTITY_REQ = factory.getExternalDecimalAsIntField(3,false,false,false,false);
      FILLER_4 = factory.getStringField(888);
      factory.popOffset();
    }

    /**
     * Keeps the caller's array reference without copying it; the array needs at least 998 bytes
     * for every accessor to stay in range.
     */
    public DFH0XCMN(byte[] buffer) {
        _byteBuffer = buffer;
    }
    public DFH0XCMN() {
        // A fresh zero-filled area of exactly the layout's length.
        _byteBuffer = new byte[DFHCOMMAREA_In__len];
    }
    public byte[] getByteBuffer() {
        // Returns the live array, so it reflects every setter call made so far.
        return _byteBuffer;
    }

    public String getCaRequestId() { return CA_REQUEST_ID.getString(_byteBuffer); }
    public void setCaRequestId(String value) { CA_REQUEST_ID.putString(value, _byteBuffer); }

    public int getCaReturnCode() { return CA_RETURN_CODE.getInt(_byteBuffer); }
    public void setCaReturnCode(int value) { CA_RETURN_CODE.putInt(value, _byteBuffer); }

    public String getCaResponseMessage() { return CA_RESPONSE_MESSAGE.getString(_byteBuffer); }
    public void setCaResponseMessage(String value) { CA_RESPONSE_MESSAGE.putString(value, _byteBuffer); }

    /**
     * Reads all 911 shared bytes as one string, whichever layout wrote them.
     */
    public String getCaRequestSpecific() { return CA_REQUEST_SPECIFIC.getString(_byteBuffer); }
    public void setCaRequestSpecific(String value) { CA_REQUEST_SPECIFIC.putString(value, _byteBuffer); }

    public int getCaListStartRef() { return CA_LIST_START_REF.getInt(_byteBuffer); }
    public void setCaListStartRef(int value) { CA_LIST_START_REF.putInt(value, _byteBuffer); }

    public int getCaLastItemRef() { return CA_LAST_ITEM_REF.getInt(_byteBuffer); }
    public void setCaLastItemRef(int value) { CA_LAST_ITEM_REF.putInt(value, _byteBuffer); }

    public int getCaItemCount() { return CA_ITEM_COUNT.getInt(_byteBuffer); }
    public void setCaItemCount(int value) { CA_ITEM_COUNT.putInt(value, _byteBuffer); }

    public String getCaInquiryResponseData() { return CA_INQUIRY_RESPONSE_DATA.getString(_byteBuffer); }
    public void setCaInquiryResponseData(String value) { CA_INQUIRY_RESPONSE_DATA.putString(value, _byteBuffer); }

    /**
     * Builds a view rather than a copy at offset 98 + index * 60, so index 0 starts at 98 and
     * index 14 starts at 938, ending at 998. The item shares this array, so its setters change
     * this buffer.
     */
    public CaCatItem getCaCatItem(int index) { return new CaCatItem(_byteBuffer, CA_CAT_ITEM_offset+index*CA_CAT_ITEM_len); }

    public int getCaItemRefReq() { return CA_ITEM_REF_REQ.getInt(_byteBuffer); }
    public void setCaItemRefReq(int value) { CA_ITEM_REF_REQ.putInt(value, _byteBuffer); }

    /**
     * These fields overlap the inquire header: FILLER_1 shares bytes 91 to 94 with the last item
     * reference, and FILLER_2 shares bytes 95 to 97 with the item count.
     */
    public int getFiller_1() { return FILLER_1.getInt(_byteBuffer); }
    public void setFiller_1(int value) { FILLER_1.putInt(value, _byteBuffer); }

    public int getFiller_2() { return FILLER_2.getInt(_byteBuffer); }
    public void setFiller_2(int value) { FILLER_2.putInt(value, _byteBuffer); }

    /**
     * The single-item fields repeat the catalogue record layout at 98, so they read the same bytes
     * as the fields of getCaCatItem(0).
     */
    public int getCaSnglItemRef() { return CA_SNGL_ITEM_REF.getInt(_byteBuffer); }
    public void setCaSnglItemRef(int value) { CA_SNGL_ITEM_REF.putInt(value, _byteBuffer); }

    public String getCaSnglDescription() { return CA_SNGL_DESCRIPTION.getString(_byteBuffer); }
    public void setCaSnglDescription(String value) { CA_SNGL_DESCRIPTION.putString(value, _byteBuffer); }

    public int getCaSnglDepartment() { return CA_SNGL_DEPARTMENT.getInt(_byteBuffer); }
    public void setCaSnglDepartment(int value) { CA_SNGL_DEPARTMENT.putInt(value, _byteBuffer); }

    public String getCaSnglCost() { return CA_SNGL_COST.getString(_byteBuffer); }
    public void setCaSnglCost(String value) { CA_SNGL_COST.putString(value, _byteBuffer); }

    public int getInSnglStock() { return IN_SNGL_STOCK.getInt(_byteBuffer); }
    public void setInSnglStock(int value) { IN_SNGL_STOCK.putInt(value, _byteBuffer); }

    public int getOnSnglOrder() { return ON_SNGL_ORDER.getInt(_byteBuffer); }
    public void setOnSnglOrder(int value) { ON_SNGL_ORDER.putInt(value, _byteBuffer); }

    public String getFiller_3() { return FILLER_3.getString(_byteBuffer); }
    public void setFiller_3(String value) { FILLER_3.putString(value, _byteBuffer); }

    /**
     * The order fields overlap the other layouts; for example, the user id's bytes 87 to 94 are
     * the same bytes as the list start and last item references.
     */
    public String getCaUserid() { return CA_USERID.getString(_byteBuffer); }
    public void setCaUserid(String value) { CA_USERID.putString(value, _byteBuffer); }

    public String getCaChargeDept() { return CA_CHARGE_DEPT.getString(_byteBuffer); }
    public void setCaChargeDept(String value) { CA_CHARGE_DEPT.putString(value, _byteBuffer); }

    public int getCaItemRefNumber() { return CA_ITEM_REF_NUMBER.getInt(_byteBuffer); }
    public void setCaItemRefNumber(int value) { CA_ITEM_REF_NUMBER.putInt(value, _byteBuffer); }

    public int getCaQuantityReq() { return CA_QUANTITY_REQ.getInt(_byteBuffer); }
    public void setCaQuantityReq(int value) { CA_QUANTITY_REQ.putInt(value, _byteBuffer); }

    public String getFiller_4() { return FILLER_4.getString(_byteBuffer); }
    public void setFiller_4(String value) { FILLER_4.putString(value, _byteBuffer); }

    /**
     * Views one 60-byte catalogue record at a base offset within a larger array, or within its own
     * array when built with no arguments.
     */
    public static class CaCatItem {
        /**
         * A separate factory from the outer one, so these fields are positioned relative to the
         * record rather than to the whole area.
         */
        protected static CobolDatatypeFactory factory = new CobolDatatypeFactory();
        static {
          factory.setStringTrimDefault(false);
        }
        public static final int CA_CAT_ITEM_len = 60;
        protected static ExternalDecimalAsIntField CA_ITEM_REF;
        protected static StringField CA_DESCRIPTION;
        protected static ExternalDecimalAsIntField CA_DEPARTMENT;
        protected static StringField CA_COST;
        protected static ExternalDecimalAsIntField IN_STOCK;
        protected static ExternalDecimalAsIntField ON_ORDER;
        static {
          // Setting the offset to 98 and subtracting 98 leaves 0, so the record fields sit at 0,
          // 4, 44, 47, 53 and 57 from the base. Reading the outer static field also makes the
          // outer class initialize first.
          factory.pushOffset();factory.setOffset(CA_INQUIRY_RESPONSE_DATA.getOffset()); factory.incrementOffset(-98);
          CA_ITEM_REF = factory.getExternalDecimalAsIntField(4,false,false,false,false);
          CA_DESCRIPTION = factory.getStringField(40);
          CA_DEPARTMENT = factory.getExternalDecimalAsIntField(3,false,false,false,false);
          CA_COST = factory.getStringField(6);
          IN_STOCK = factory.getExternalDecimalAsIntField(4,false,false,false,false);
          ON_ORDER = factory.getExternalDecimalAsIntField(3,false,false,false,false);
          factory.popOffset();
        }
    
        protected byte[] _byteBuffer;
        /**
         * The record's base position; every accessor passes it so that field offsets are added to
         * it.
         */
        protected int _byteBufferOffset;
        public CaCatItem(byte[] buffer, int offset) {
            _byteBuffer = buffer;
            _byteBufferOffset = offset;
        }
        public CaCatItem() {
            // A standalone record: a fresh 60-byte array, with the base offset left at 0.
            _byteBuffer = new byte[CA_CAT_ITEM_len];
        }
        public byte[] getByteBuffer() {
            return _byteBuffer;
        }
        public int getByteBufferOffset() {
          return _byteBufferOffset;
        }
    
        /**
         * Reads the 4 digits at base + 0; for the item from getCaCatItem(2) that is byte 98 + 120
         * = 218.
         */
        public int getCaItemRef() { return CA_ITEM_REF.getInt(_byteBuffer, _byteBufferOffset); }
        public void setCaItemRef(int value) { CA_ITEM_REF.putInt(value, _byteBuffer, _byteBufferOffset); }

        public String getCaDescription() { return CA_DESCRIPTION.getString(_byteBuffer, _byteBufferOffset); }
        public void setCaDescription(String value) { CA_DESCRIPTION.putString(value, _byteBuffer, _byteBufferOffset); }

        public int getCaDepartment() { return CA_DEPARTMENT.getInt(_byteBuffer, _byteBufferOffset); }
        public void setCaDepartment(int value) { CA_DEPARTMENT.putInt(value, _byteBuffer, _byteBufferOffset); }

        /**
         * The cost is held as 6 characters rather than as a number, and with trimming off it comes
         * back at full width.
         */
        public String getCaCost() { return CA_COST.getString(_byteBuffer, _byteBufferOffset); }
        public void setCaCost(String value) { CA_COST.putString(value, _byteBuffer, _byteBufferOffset); }

        public int getInStock() { return IN_STOCK.getInt(_byteBuffer, _byteBufferOffset); }
        public void setInStock(int value) { IN_STOCK.putInt(value, _byteBuffer, _byteBufferOffset); }

        /**
         * The last field, at base + 57 through base + 59, closes the 60-byte record.
         */
        public int getOnOrder() { return ON_ORDER.getInt(_byteBuffer, _byteBufferOffset); }
        public void setOnOrder(int value) { ON_ORDER.putInt(value, _byteBuffer, _byteBufferOffset); }

    }
}
