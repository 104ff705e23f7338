package com.ibm.jzos.recordgen.cobol;

/**
 * OCCURS ... DEPENDING ON clause: the number of times an item repeats is the value of the
 * ODO object, a numeric field read at run time.
 */
public class OccursDependingOn extends Occurs {

	private StorageSpec odoObject;

	public OccursDependingOn(int min, int max, StorageSpec odoObject) {
		super(min, max);
		this.odoObject = odoObject;
	}

	public StorageSpec getOdoObject() {
		return odoObject;
	}

	public String toString() {
		return new StringBuffer(super.toString()).append(" depending on ")
			.append(odoObject.getSymbol()).toString();
	}
}
