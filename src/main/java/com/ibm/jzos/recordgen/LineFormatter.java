package com.ibm.jzos.recordgen;

import java.io.IOException;
import java.io.Writer;

/**
 * Simple helper to improve formatting for linewise output.
 */
public class LineFormatter {
    /**
     * Written at the start of each line; println adds one tab after a trailing '{' and removes one
     * character before a trailing '}'.
     */
    private String indent = "";
    private boolean lineInProgress = false;
    private Writer writer;

    public LineFormatter(Writer writer) {
        this.writer = writer;
    }

    public String getIndent() {
        return indent;
    }
    public void print(String string) throws IOException {
        // With no arguments every '%' is dropped, e.g. print("100%") writes "100".
        print(string, (Object[])null);
    }
    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object arg1) throws IOException {
        print(template, new Object[] { arg1 });
    }

    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object arg1, Object arg2) throws IOException {
        print(template, new Object[] { arg1, arg2 });
    }

    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object arg1, Object arg2, Object arg3) throws IOException {
        print(template, new Object[] { arg1, arg2, arg3 });
    }

    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object arg1, Object arg2, Object arg3, Object arg4) throws IOException {
        print(template, new Object[] { arg1, arg2, arg3, arg4 });
    }

    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) throws IOException {
        print(template, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }
    /**
     * Print the specified format with arguments but without ending the line.
     */
    public void print(String template, Object[] args) throws IOException{
        // The indent is written only at the start of a line, so an indent change made mid-line
        // applies from the next line on.
        if (!lineInProgress) {
            writer.write(indent);
            lineInProgress = true;
        }
        int pos = 0;
        int next = 0;
        int argIndex = 0;
        // Each '%' is replaced by the next argument in order and there is no escape. Example:
        // print("a%b%c", "X") writes "aXbc": the second '%' has no argument left and vanishes;
        // extra arguments are ignored.
        while (pos < template.length() &&
         (next = template.indexOf('%', pos)) >= 0) {
            writer.write(template.substring(pos, next)); // ignore % themselves
            if (args != null && argIndex < args.length) {
                // a null argument is skipped, others are substituted by calling toString()
                Object arg = args[argIndex++];
                // A null argument uses up its '%' but writes nothing.
                if (arg != null) {
                    writer.write(arg.toString());
                }
            }
            pos = next+1;
        }
        if (pos < template.length()) {
            writer.write(template.substring(pos));
        }
    }
    /**
     * Print a simple newline.
     */
    public void println() throws IOException {
        // Resetting the flag makes the next print start with the indent.
        writer.write("\n");
        lineInProgress = false;
    }
    /**
     * Convenience method for printing orphan string without argument.
     */
    public void println(String string) throws IOException {
        println(string, (Object[])null);
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1) throws IOException {
        println(template, new Object[] { arg1 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1, Object arg2) throws IOException {
        println(template, new Object[] { arg1, arg2 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1, Object arg2, Object arg3) throws IOException {
        println(template, new Object[] { arg1, arg2, arg3 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1, Object arg2, Object arg3, Object arg4) throws IOException {
        println(template, new Object[] { arg1, arg2, arg3, arg4 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) throws IOException {
        println(template, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     */
    public void println(String template, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) throws IOException {
        println(template, new Object[] { arg1, arg2, arg3, arg4, arg5, arg6 });
    }

    /**
     * Print the specified format using arguments followed by a newline.
     * Also update indend for last character equal { or }.
     */
    public void println(String template, Object[] args) throws IOException {
        // The template must be non-empty: "" fails on charAt(-1); use println() for a blank line.
        char last = template.charAt(template.length()-1);
        // Dedent first so the closing '}' lines up with the line that opened the block; nothing
        // changes at indent zero.
        if (last == '}' && indent.length() > 0) {
            // shorten indent at same time as trailing '}'
            indent = indent.substring(0, indent.length()-1);
        }
        print(template, args);
        writer.write("\n");
        lineInProgress = false;
        // Indent after writing, so only the following lines are indented.
        if (last == '{') {
            indent += "\t";
        }
    }
    public void setIndent(String value) {
        indent = value;
    }
}
