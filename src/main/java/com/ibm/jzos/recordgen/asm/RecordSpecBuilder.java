/*
 * Reads an assembler ADATA file in two passes: the first collects the source records and indexes
 * the DC/DS records by statement number, and the second walks the source lines, tracks which
 * section is current and turns the statements of the selected section into field and constant
 * elements. Comment and continuation lines are attached to the elements they belong to. EQU
 * operands are evaluated against a map of the labels seen so far. splitStatement, makeFieldSpec
 * and evaluate do the per-statement work, and both setters must be called before process for their
 * values to take effect.
 */
package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.StringField;
import com.ibm.jzos.recordgen.ADataRecord;
import com.ibm.jzos.recordgen.ADataRecordReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the RecordSpec of one DSECT or CSECT from the source and DC/DS records of an assembler
 * ADATA file: a FieldSpec for each DC/DS operand and a ConstantSpec for each EQU whose value is
 * an absolute or relocatable expression of self-defining terms, labels and '*'.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class RecordSpecBuilder {

    private String selectedSectionName;
    private boolean commentsPrecedeDeclaration = false;
    // Shared across calls; makeFieldSpec sets its offset before each field, so every field takes
    // its offset from the operand's location counter.
    private AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();

    /**
     * Name of the DSECT or CSECT to build; by default the first section of the source is taken.
     */
    public void setSelectedSectionName(String name) {
        this.selectedSectionName = name;
    }

    /**
     * If true, comment lines describe the declaration that follows them, otherwise the one before.
     */
    public void setCommentsPrecedeDeclaration(boolean value) {
        this.commentsPrecedeDeclaration = value;
    }

    public RecordSpec process(String adatafile) throws IOException {
        ADataRecordReader reader = new ADataRecordReader(adatafile);
        List sources = new ArrayList();
        // Keyed by statement number so that a DC or DS source statement can later find its operand
        // record.
        Map dcdsByStmt = new HashMap();
        ADataRecord rec;
        while ((rec = reader.readRecord()) != null) {
            if (rec.getRECTYPE() == ADataSourceRecord.ADATA_RECSOURCE) {
                sources.add(new ADataSourceRecord(rec.getBytes()));
            } else if (rec.getRECTYPE() == ADataDCDSRecord.ADATA_RECDCDS) {
                ADataDCDSRecord dcds = new ADataDCDSRecord(rec.getBytes());
                dcdsByStmt.put(Integer.valueOf(dcds.getSTMT()), dcds);
            }
        }

        RecordSpec recordSpec = null;
        boolean inSection = false;
        Map labels = new HashMap();           // label -> {value, relocatable count}
        List pending = new ArrayList();       // comment lines not yet given to an element
        List lastElements = new ArrayList();  // the elements of the last statement
        int loc = 0;                          // location counter after the last DC/DS
        ADataSourceRecord previous = null;
        for (Iterator i = sources.iterator(); i.hasNext();) {
            ADataSourceRecord src = (ADataSourceRecord) i.next();
            String line = src.getSourceLine();
            // A non-blank column 72 on the previous record means this record continues that
            // statement, so it is linked to that record and, inside the section, added to the last
            // statement's elements rather than parsed. Chains of continuations work because
            // previous moves forward each time.
            if (previous != null && isContinued(previous.getSourceLine())) {
                previous.setContinuationRecord(src);
                if (inSection) {
                    addLine(lastElements, line);
                }
                previous = src;
                continue;
            }
            previous = src;
            // Comment lines wait in pending for the next declaration when comments precede
            // declarations or nothing has been declared yet; otherwise they join the previous
            // declaration's lines.
            if (line.startsWith("*") || line.startsWith(".*")) {
                if (inSection) {
                    if (commentsPrecedeDeclaration || lastElements.isEmpty()) {
                        pending.add(line);
                    } else {
                        addLine(lastElements, line);
                    }
                }
                continue;
            }
            String[] stmt = splitStatement(line);
            String label = stmt[0];
            String opcode = stmt[1].toUpperCase();
            if (opcode.equals("DSECT") || opcode.equals("CSECT") || opcode.equals("RSECT")
                || opcode.equals("COM") || opcode.equals("START")) {
                // Only the first section statement whose label matches the selected name, or the
                // first labelled one when no name is set, creates the record. Its label becomes a
                // relocatable symbol at 0 so that EQUs can refer to it.
                if (recordSpec == null && label != null && (selectedSectionName == null
                        || selectedSectionName.equalsIgnoreCase(label))) {
                    recordSpec = new RecordSpec(label);
                    labels.put(label.toUpperCase(), new int[] { 0, 1 });
                }
                // Each section statement recomputes this, so switching to another section suspends
                // collection and a later statement with the same name resumes it.
                inSection = recordSpec != null && label != null
                    && recordSpec.getSectionName().equalsIgnoreCase(label);
                // Dropping the last elements and the pending comments keeps comments from crossing
                // a section boundary.
                lastElements = new ArrayList();
                pending.clear();
                continue;
            }
            // END closes the section, so the END statement itself and every line after it are
            // skipped.
            if (opcode.equals("END")) {
                inSection = false;
            }
            if (!inSection) {
                continue;
            }
            List elements = new ArrayList();
            ADataDCDSRecord dcds = (ADataDCDSRecord) dcdsByStmt.get(Integer.valueOf(src.getSTMT()));
            // A DC or DS yields fields only when the first pass recorded its statement number.
            // Each operand gives one FieldSpec, and only the first operand gives the label its
            // address.
            if ((opcode.equals("DC") || opcode.equals("DS")) && dcds != null) {
                src.setDCDSRecord(dcds);
                ADataDCDSOperand op = dcds.getFirstOperand();
                for (int n = 0; op != null && n < dcds.getOPS_NUM(); n++) {
                    FieldSpec fieldSpec = makeFieldSpec(label, n, op);
                    elements.add(fieldSpec);
                    if (n == 0 && label != null) {
                        labels.put(label.toUpperCase(), new int[] { op.getLOCTR(), 1 });
                    }
                    // loc ends up at the end of the last operand and serves as '*' in later EQUs.
                    // For example, LOCTR 8 with length 4 and 3 repetitions gives 20, and a DS 0F
                    // leaves loc at its own LOCTR because its repetition count is 0.
                    loc = op.getLOCTR() + fieldSpec.getField().getByteLength() * fieldSpec.getDupCount();
                    op = op.getNextOperand();
                }
            } else if (opcode.equals("EQU") && label != null) {
                // When evaluate returns null, the EQU is dropped without an error and its label
                // stays undefined for later expressions.
                int[] value = evaluate(stmt[2], loc, labels);
                if (value != null) {
                    labels.put(label.toUpperCase(), new int[] { value[0], value[1] });
                    Object constant = Integer.valueOf(value[0]);
                    // A lone C'x' term becomes a Character constant instead of a number; the third
                    // ConstantSpec argument marks a relocatable value.
                    if (value[2] != 0) {
                        constant = Character.valueOf((char) value[2]);
                    }
                    elements.add(new ConstantSpec(label, constant, value[1] == 1));
                }
            }
            if (elements.isEmpty()) {
                continue;
            }
            // Every operand of one statement receives the same pending comments and the statement
            // line. These elements then become lastElements for the comments and continuations
            // that follow.
            for (Iterator e = elements.iterator(); e.hasNext();) {
                ElementSpec spec = (ElementSpec) e.next();
                spec.getSourceLines().addAll(pending);
                spec.getSourceLines().add(line);
                recordSpec.addElementSpec(spec);
            }
            pending.clear();
            lastElements = elements;
        }
        // A file with no matching section is an error, not an empty result.
        if (recordSpec == null) {
            throw new IllegalArgumentException(selectedSectionName == null
                ? "No DSECT or CSECT found in ADATA file " + adatafile
                : "Section '" + selectedSectionName + "' not found in ADATA file " + adatafile);
        }
        return recordSpec;
    }

    /**
     * The field of one DC/DS operand, from its type, length (of the first value, else the type's
     * implied length), location and repetitions (duplication times number of values).
     */
    protected FieldSpec makeFieldSpec(String label, int index, ADataDCDSOperand op) {
        // Only the first letter of the type attribute picks the field kind. The length comes from
        // the first value, and an operand without a value falls back to impliedLength, for example
        // 2 for H.
        char type = op.getTYPE_ATTR().toUpperCase().charAt(0);
        ADataDCDSValue value = op.getFirstValue();
        int len = (value != null) ? value.getBYTE_LEN() : impliedLength(type);
        // Repetitions are the duplication factor times the number of values: 3F'1,2' has DUP 3 and
        // 2 values, which gives 6. A value count of 0 counts as 1.
        int count = Math.max(1, op.getVALUES_NUM());
        factory.setOffset(op.getLOCTR());
        Field field;
        if (type == 'C') {
            field = factory.getStringField(len);
        } else if ((type == 'F' || type == 'H' || type == 'Y') && len <= 8) {
            field = factory.getBinaryField(len, true);
        } else if ((type == 'A' || type == 'V') && len <= 8) {
            field = factory.getBinaryField(len, false);
        } else if (type == 'P' && len <= 5) {
            field = factory.getPackedDecimalAsIntField(len, true);
        } else if (type == 'P' && len <= 9) {
            field = factory.getPackedDecimalAsLongField(len, true);
        } else {
            field = factory.getByteArrayField(len);  // X, B, floating point and other types: raw bytes
        }
        // When a non-numeric field's byte length differs from the operand length, a byte array of
        // exactly that length replaces it, so loc and overlap calculations use the operand's
        // length.
        if (!(field instanceof IntAccessor || field instanceof LongAccessor) && field.getByteLength() != len) {
            field = factory.getByteArrayField(len);
        }
        return new FieldSpec(label, index, field, op.getDUP() * count);
    }

    private static int impliedLength(char type) {
        switch (type) {
        case 'F': case 'A': case 'V': case 'E':
            return 4;
        case 'H': case 'Y':
            return 2;
        case 'D':
            return 8;
        default:
            return 1;
        }
    }

    private static boolean isContinued(String line) {
        // Index 71 is column 72, the continuation column, so a line of 71 characters or fewer is
        // never continued.
        return line.length() > 71 && line.charAt(71) != ' ';
    }

    private static void addLine(List elements, String line) {
        for (Iterator e = elements.iterator(); e.hasNext();) {
            ((ElementSpec) e.next()).getSourceLines().add(line);
        }
    }

    /**
     * Split columns 1-71 into label (null if column 1 is blank), operation and operands; a blank
     * inside quotes does not end the operands.
     */
    protected static String[] splitStatement(String line) {
        // Only columns 1 to 71 are split, so the continuation column and everything after it are
        // ignored.
        String stmt = line.length() > 71 ? line.substring(0, 71) : line;
        String[] answer = new String[] { null, "", "" };
        int pos = 0;
        if (stmt.length() > 0 && stmt.charAt(0) != ' ') {
            while (pos < stmt.length() && stmt.charAt(pos) != ' ') {
                pos++;
            }
            answer[0] = stmt.substring(0, pos);
        }
        // For the line BUF DC CL8'A B', the result is label BUF, operation DC and operands CL8'A
        // B', because that blank sits inside quotes. Fields missing from the line stay empty
        // strings.
        for (int f = 1; f <= 2; f++) {
            while (pos < stmt.length() && stmt.charAt(pos) == ' ') {
                pos++;
            }
            int start = pos;
            boolean quoted = false;
            while (pos < stmt.length() && (quoted || stmt.charAt(pos) != ' ')) {
                // Each quote flips the state, so a doubled quote inside a string flips twice and
                // leaves it unchanged.
                if (stmt.charAt(pos) == '\'') {
                    quoted = !quoted;
                }
                pos++;
            }
            answer[f] = stmt.substring(start, pos);
        }
        return answer;
    }

    /**
     * Evaluate the first operand of an EQU: terms (decimal, X'..', B'..', C'..', '*' or a label)
     * joined by + and -. Returns {value, relocatable count, char} where char is set for a lone
     * one-character C'x' term; null when the expression is not supported or neither absolute
     * (count 0) nor relocatable (count 1).
     */
    protected static int[] evaluate(String expr, int loc, Map labels) {
        int value = 0;
        int reloc = 0;
        int terms = 0;
        int character = 0;
        int pos = 0;
        // Only the first operand is read, and evaluation stops at the first comma that follows a
        // term.
        while (pos < expr.length() && expr.charAt(pos) != ',') {
            int sign = 1;
            char c = expr.charAt(pos);
            if (c == '+' || c == '-') {
                sign = (c == '-') ? -1 : 1;
                // A sign with nothing after it, as in A+, is rejected.
                if (++pos >= expr.length()) {
                    return null;
                }
                c = expr.charAt(pos);
            }
            char u = Character.toUpperCase(c);
            int term;
            if (c == '*') {
                term = loc;
                // '*' is relocatable and takes loc, the end of the last DC/DS, as its value.
                reloc += sign;
                pos++;
            } else if (Character.isDigit(c)) {
                int start = pos;
                while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
                    pos++;
                }
                // A decimal too large for an int makes Integer.parseInt throw
                // NumberFormatException.
                term = Integer.parseInt(expr.substring(start, pos));
            } else if ((u == 'X' || u == 'B' || u == 'C') && pos + 1 < expr.length() && expr.charAt(pos + 1) == '\'') {
                // A quoted term without a closing quote returns null.
                int end = expr.indexOf('\'', pos + 2);
                if (end < 0) {
                    return null;
                }
                String text = expr.substring(pos + 2, end);
                pos = end + 1;
                if (u == 'C') {
                    term = 0;
                    byte[] bytes = new byte[text.length()];
                    new StringField(0, bytes.length).putString(text, bytes);  // in the record charset
                    for (int b = 0; b < bytes.length; b++) {
                        // The bytes are packed big-endian into an int, so only the last four bytes
                        // of a longer string remain.
                        term = (term << 8) | (bytes[b] & 0xFF);
                    }
                    // Only a one-character string other than a quote or a backslash can become a
                    // Character constant.
                    if (text.length() == 1 && text.charAt(0) != '\'' && text.charAt(0) != '\\') {
                        character = text.charAt(0);
                    }
                } else {
                    // Parsing as a long and then casting lets X'FFFFFFFF' become -1 instead of
                    // failing; B'101' gives 5.
                    term = (int) Long.parseLong(text, u == 'X' ? 16 : 2);
                }
            } else if (Character.isLetter(c) || c == '@' || c == '#' || c == '$') {
                int start = pos;
                while (pos < expr.length() && (Character.isLetterOrDigit(expr.charAt(pos))
                        || "@#$_".indexOf(expr.charAt(pos)) >= 0)) {
                    pos++;
                }
                // Only symbols defined earlier in the source are in the map, so a forward
                // reference returns null.
                int[] symbol = (int[]) labels.get(expr.substring(start, pos).toUpperCase());
                if (symbol == null) {
                    return null;
                }
                term = symbol[0];
                // Relocatable counts add and subtract with the sign: for two relocatable labels,
                // B-A gives 1-1 = 0, an absolute difference.
                reloc += sign * symbol[1];
            } else {
                return null;
            }
            value += sign * term;
            terms++;
            // Each term must be followed by +, -, a comma or the end of the operand.
            if (pos < expr.length() && "+-,".indexOf(expr.charAt(pos)) < 0) {
                return null;  // e.g. *, / or an attribute reference
            }
        }
        // Expressions with no terms, with two relocatable terms added (such as A+B), or with a
        // negative relocatable count are not supported.
        if (terms == 0 || reloc < 0 || reloc > 1) {
            return null;
        }
        // The character is kept only for a single term that is not written with a leading minus.
        return new int[] { value, reloc, (terms == 1 && expr.charAt(0) != '-') ? character : 0 };
    }
}
