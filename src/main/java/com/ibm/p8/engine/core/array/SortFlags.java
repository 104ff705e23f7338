package com.ibm.p8.engine.core.array;

/**
 * Constants for array sort flags.
 * Used for Java to select parts of code to be executed based on user specified flags.
 */
public class SortFlags
{
    /**
     * Bits above SORT_TYPE_MASK (0x7FF) are modifiers combined with OR; the low bits select the
     * comparison type.
     */
    public static final int SORT_CALLBACK = 0x1000;
    public static final int SORT_DESCENDING = 0x2000;
    /**
     * Zero: ascending order is the absence of the SORT_DESCENDING bit.
     */
    public static final int SORT_ASCENDING = 0x0000;
    public static final int SORT_RENAME_ALL_KEYS = 0x4000;
    public static final int SORT_RENAME_INT_KEYS = 0x8000;
    /**
     * SORT_USING_KEY is the first bit above the mask, so it never alters the comparison type.
     */
    public static final int SORT_USING_KEY = 0x0800;
    public static final int SORT_TYPE_MASK = 0x7FF;
    public static final int SORT_REGULAR = 0x0000;
    public static final int SORT_NUMERIC = 0x0001;
    public static final int SORT_STRING = 0x0002;
    public static final int SORT_LOCALE_STRING = 0x0005;
    public static final int SORT_NAT_CASE_SENSITIVE = 0x0006;
    public static final int SORT_NAT_CASE_INSENSITIVE = 0x0007;

    /** Sort in descending order */
    public static final int SORT_DESC = 3;

    /** Sort in ascending order */
    public static final int SORT_ASC = 4;

    /** Constants only - hide the constructor */
    private SortFlags()
    {
    }
}
