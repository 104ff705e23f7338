/*
 * Represents an offset measured past an occurs-depending-on item. It keeps the base offset number
 * together with the spec it depends on.
 */
package com.ibm.jzos.recordgen.cobol;

public class VariableOffset extends Offset {

	private StorageSpec odo;
	
	public VariableOffset(int offset, StorageSpec odo) {
		super(offset);
		this.odo = odo;
	}
	
	public VariableOffset(StorageSpec odo) {
		super(0);
		this.odo = odo;
	}
	
    /**
     * @return Returns the odo.
     */
    public StorageSpec getOdo() {
        return odo;
    }
    /**
     * @param odo The odo to set.
     */
    public void setOdo(StorageSpec odo) {
        this.odo = odo;
    }

	/**
	 * Prints the odo's offset, "->" and the odo's symbol, followed by this offset's own text.
	 */
	public String toString() {
		return new StringBuffer()
			.append(odo.getOffset())
			.append("->")
			.append(odo.getSymbol())
			.append(super.toString())
			.toString();
	}

	public Object clone() {
		// The copy shares the same odo spec reference and keeps only the base offset value.
		return new VariableOffset(this.offset, odo);
	}

}
