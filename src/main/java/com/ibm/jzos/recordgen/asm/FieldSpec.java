package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.fields.Field;

/**
 * One operand of a DC or DS statement and the field that reads and writes it.
 */
public class FieldSpec extends ElementSpec {

    private Field field;
    private int operandIndex;
    private int dupCount = 1;

    public FieldSpec(String label, int operandIndex, Field field, int dupCount) {
        setLabel(label);
        this.operandIndex = operandIndex;
        this.field = field;
        this.dupCount = dupCount;
    }

    public Field getField() {
        return field;
    }

    /**
     * @return 0 for the first operand of the statement, 1 for the second and so on.
     */
    public int getOperandIndex() {
        return operandIndex;
    }

    /**
     * @return the number of times the field repeats; 0 (as in DS 0F) reserves no storage.
     */
    public int getDupCount() {
        return dupCount;
    }

    public boolean isArray() {
        return dupCount > 1;
    }
}
