package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The formats in which data structures can be dumped (var_dump, debug_zval_dump, print_r,
 * var_export, debug_print_backtrace). Depending on the format, different marker strings are
 * returned while dumping the data structure
 */
public enum OutputFormat {
    /**
     * The recursion threshold is 1 for most formats and 0 for print_r. var_export uses -1, which
     * turns off recursion detection.
     */
    VAR_DUMP(1), DEBUG_ZVAL_DUMP(1), PRINT_R(0), VAR_EXPORT(-1), DEBUG_PRINT_BACKTRACE(1);

    /**
     * The level in which recursion should be detected
     */
    private final int recursionThreshold;

    OutputFormat(int inRecursionThreshold) {
        this.recursionThreshold = inRecursionThreshold;
    }

    /**
     * Determines whether recursion detection applies to this format.
     * 
     * @return true if the recursion threshold is not negative
     */
    public boolean preventRecursion() {
        // Any negative threshold disables detection, not just -1.
        return recursionThreshold > -1;
    }

    /**
     * @return a recursion threshold; negative numbers mean: don't care about recursion level
     */
    public int getRecursionThreshold() {
        return recursionThreshold;
    }

    /**
     * Returns the indentation for the given nesting level
     * 
     * @param level the nesting level
     * @return the indent step repeated level times
     */
    public String getIndent(int level) {
        String indent = "";
        // A level of zero or less gives "". For example, PRINT_R at level 2 gives eight spaces,
        // and VAR_DUMP gives four.
        while (level-- > 0)
            indent += getIndentStep();
        return indent;
    }

    /**
     * Returns the indent step for this format
     * 
     * @return String
     */
    public String getIndentStep() {
        switch (this) {
            case VAR_DUMP:
            case VAR_EXPORT:
            case DEBUG_ZVAL_DUMP:
            case DEBUG_PRINT_BACKTRACE:
            // Unlisted formats fall back to two spaces. Only PRINT_R uses four.
            default:
                return "  ";
            case PRINT_R:
                return "    ";
        }
    }

    /**
     * Returns the prefix for a value: the level indentation and the reference marker, where this
     * format uses them
     * 
     * @param level the nesting level
     * @param isRef whether the value is a reference
     * @return the prefix for the value
     */
    public String getValueIndentAndReferenceMarker(int level, boolean isRef) {
        String prefix = "";
        // For example, VAR_DUMP at level 2 for a reference gives "    &". PRINT_R and VAR_EXPORT
        // always get "".
        if (valueLevelIndent()) {
            String indent = getIndent(level);
            prefix = indent;
        }
        if (showReferenceMarker() && isRef)
            prefix += "&";
        return prefix;
    }

    /**
     * get the string used to denote, that we are seeing a recursion inside the data structure
     * 
     * @param value an array or object PHPValue
     * @param indent The indentation to used to surround the recursion marker
     * @return the recursion marker, or null for an unknown format or type
     */
    public String getRecursionMarker(PHPValue value, String indent) {
    	// This needs a runtime bound to the current thread. The text is fetched even when the
    	// method then returns null.
    	final String recursion =  ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Variables.Recursion");
        switch (this) {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                // Only these two formats use the indent argument.
                return indent + recursion;
            case PRINT_R:
                // print_r and debug_print_backtrace expect an array or object. Any other type
                // fails the assert, or yields null with assertions disabled.
                switch (value.getType()) {
                    case PHPTYPE_OBJECT:
                        String className = ObjectFacade.getPHPClass(value).getName().mixedCase();
                        // For a class Foo, this gives "Foo Object\n " followed by the recursion
                        // text.
                        return className + " Object\n " + recursion;
                    case PHPTYPE_ARRAY:
                        return "Array\n " + recursion;
                    default:
                        // these are the only types we know about, so return null
                        assert (false);
                        return null;
                }
            case DEBUG_PRINT_BACKTRACE:
                switch (value.getType()) {
                    case PHPTYPE_OBJECT:
                    	return recursion;
                    case PHPTYPE_ARRAY:
                        return "Array ( " + recursion;
                    default:
                        // these are the only types we know about, so return null
                        assert (false);
                        return null;
                }
            default:
                // these are the only formats we know about, so return null
                assert (false);
                return null;
        }
    }

    /**
     * determine whether to show the reference marker in the data structure
     * 
     * @return true for var_dump and debug_zval_dump
     */
    public boolean showReferenceMarker() {
        switch (this) {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                return true;

            default:
                return false;
        }
    }

    /**
     * use level indentation for the values and the reference or recursion marker
     * 
     * @return true for var_dump and debug_zval_dump
     */
    public boolean valueLevelIndent() {
        switch (this) {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                return true;

            default:
                return false;
        }
    }


}
