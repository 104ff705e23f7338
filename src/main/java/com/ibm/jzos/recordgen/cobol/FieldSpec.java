package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.StringField;

/**
 * An elementary COBOL data item and the field that reads and writes it.
 */
public class FieldSpec extends StorageSpec {

	private Field field;
	private int precision;
	private boolean odoObject = false;

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * @return the number of digits of a numeric item.
	 */
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * True when this item is the object of an OCCURS DEPENDING ON: it holds the count of
	 * another item.
	 */
	public boolean containsOdoObject() {
		return odoObject;
	}

	public void setContainsOdoObject(boolean value) {
		this.odoObject = value;
	}

	/**
	 * A one-character item with OCCURS DEPENDING ON, e.g. PIC X OCCURS 1 TO 80 DEPENDING ON N,
	 * is read as one string of the current length.
	 */
	public boolean isVarLenString() {
		return isOdo() && field instanceof StringField && field.getByteLength() == 1;
	}

	/**
	 * A variable-length string is not an array.
	 */
	public boolean isArray() {
		return super.isArray() && !isVarLenString();
	}
}
