package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;

import java.util.Iterator;

/**
 * A COBOL group item holding other items.
 */
public class GroupSpec extends StorageSpec {

	private int size;
	private boolean generateStringField = false;

	/**
	 * @return the byte length (of one occurrence), or -1 when the group holds an OCCURS
	 * DEPENDING ON table and so has no fixed length.
	 */
	public int getSize() {
		return containsOdo() ? -1 : size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * True when the group also gets String accessors over all its bytes.
	 */
	public boolean isGenerateStringField() {
		return generateStringField && !isArray() && !containsOdo();
	}

	public void setGenerateStringField(boolean value) {
		this.generateStringField = value;
	}

	public boolean containsOdo() {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof StorageSpec
				&& (((StorageSpec) child).isOdo() || ((StorageSpec) child).containsOdo())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a field of this group is read as a BigDecimal or BigInteger.
	 */
	public boolean containsBigDecimalsOrIntegers() {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof FieldSpec) {
				Object field = ((FieldSpec) child).getField();
				if (field instanceof BigDecimalAccessor || field instanceof BigIntegerAccessor) {
					return true;
				}
			} else if (child instanceof GroupSpec
				&& ((GroupSpec) child).containsBigDecimalsOrIntegers()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clearing the flag clears it for the items of the group too.
	 */
	public void setGenerateCachedAccessors(boolean value) {
		super.setGenerateCachedAccessors(value);
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof StorageSpec) {
				((StorageSpec) child).setGenerateCachedAccessors(value);
			}
		}
	}
}
