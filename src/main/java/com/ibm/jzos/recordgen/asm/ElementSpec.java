package com.ibm.jzos.recordgen.asm;

import java.util.ArrayList;

/**
 * An element of an assembler section: a field (DC/DS operand) or a constant (EQU), with its
 * label and the source lines that declare and describe it.
 */
public class ElementSpec {

    private String label;
    private ArrayList sourceLines = new ArrayList();

    /**
     * @return the label, or null for an unlabeled statement.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the source lines (Strings), comments included.
     */
    public ArrayList getSourceLines() {
        return sourceLines;
    }
}
