/*
 * Base for symbols carrying a settable index and a Java class, whose computational type width
 * getShape returns.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.bytecode.AsmMethodWriter;

public abstract class Symbol {
    protected int index;

    public int index() { return index ; }
    public void setIndex(int index) { this.index = index; }

    public abstract Class getJavaClass();
    public int getShape() { return AsmMethodWriter.computationalTypeWidth(getJavaClass()); }


}
