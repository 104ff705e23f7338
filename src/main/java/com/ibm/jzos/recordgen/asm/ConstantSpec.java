package com.ibm.jzos.recordgen.asm;

/**
 * An EQU statement: a label with an absolute value (Integer or Character) or a relocatable one
 * (an offset in the section).
 */
public class ConstantSpec extends ElementSpec {

    private Object value;
    private boolean relocatable;

    public ConstantSpec(String label, Object value, boolean relocatable) {
        setLabel(label);
        this.value = value;
        this.relocatable = relocatable;
    }

    public Object getValue() {
        return value;
    }

    public boolean isRelocatable() {
        return relocatable;
    }
}
