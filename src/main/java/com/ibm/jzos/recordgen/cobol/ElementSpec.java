package com.ibm.jzos.recordgen.cobol;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * An element of a COBOL record layout: a data item or a condition, with its level, symbol,
 * offset in the record and the source lines that declare it.
 */
public class ElementSpec {

    private int level;
    private String symbol;
    private boolean symbolUnique = true;
    private ElementSpec parent;
    private Offset offset = new Offset(0);
    private boolean varLoc = false;
    private ArrayList sourceLines = new ArrayList();

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * False when another item of the program has the same name, so that Java names are
     * qualified by the parents' names.
     */
    public boolean isSymbolUnique() {
        return symbolUnique;
    }

    public void setSymbolUnique(boolean symbolUnique) {
        this.symbolUnique = symbolUnique;
    }

    public ElementSpec getParent() {
        return parent;
    }

    public void setParent(ElementSpec parent) {
        this.parent = parent;
    }

    /**
     * Offset from the start of the record, or from the end of the preceding OCCURS DEPENDING ON
     * table for a variably located item (VariableOffset).
     */
    public Offset getOffset() {
        return offset;
    }

    public void setOffset(Offset offset) {
        this.offset = offset;
    }

    /**
     * True when the item follows an OCCURS DEPENDING ON table, so its place is known at run time only.
     */
    public boolean isVarLoc() {
        return varLoc;
    }

    public void setVarLoc(boolean varLoc) {
        this.varLoc = varLoc;
    }

    /**
     * @return the COBOL source lines (Strings) that declare this element.
     */
    public ArrayList getSourceLines() {
        return sourceLines;
    }

    public void dumpOn(Writer writer) throws IOException {
        writer.write(toString());
        writer.write("\n");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(level < 10 ? "0" : "").append(level).append(" ").append(symbol);
        sb.append(" offset=").append(offset);
        return sb.toString();
    }
}
