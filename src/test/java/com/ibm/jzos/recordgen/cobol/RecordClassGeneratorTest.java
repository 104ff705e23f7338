/*
 * Builds an ADATA file of COBOL symbol records by hand and runs the generator's main method on it.
 * Sym fills a 104-byte fixed part at absolute offsets. bytes() then appends the name, picture and
 * optional value and wraps the whole as a type 0x42 record through AdataTestSupport.record.
 * writeAdata puts an unrelated 01 record first and splits one symbol over three continued records,
 * so the generator has to find CUST-REC by name and join the pieces. Each test checks the error
 * text runMain returns.
 */
package com.ibm.jzos.recordgen.cobol;

import static com.ibm.jzos.recordgen.AdataTestSupport.EBCDIC;
import static com.ibm.jzos.recordgen.AdataTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jzos.recordgen.AdataTestSupport;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes the ADATA symbol records of a COBOL record, generates its class as the README start does,
 * compiles it and reads and writes a record buffer through it; generated with genSetters=false, its
 * no-argument constructor still fills the VALUE fields.
 */
public class RecordClassGeneratorTest {

    /**
     * Symbol attribute codes, written to byte 11 of the fixed part by the constructor.
     */
    static final int NUMERIC = 1, CHAR = 2, GROUP = 3, CONDITION = 7;
    static final int BINARY = 0x80, PACKED = 0x10, EXT_DECIMAL = 0x08;

    /** A COBOL symbol record (type 0x42): the 104-byte fixed part, name, picture, value. */
    static class Sym {
        /**
         * Absolute puts leave the position alone, so the builder methods can be called in any
         * order; bytes never set stay zero.
         */
        final ByteBuffer b = ByteBuffer.allocate(104);
        final String name;
        String pic = "";
        String value;

        Sym(int id, int level, int parent, int attr, int size, int offset, String name) {
            // Id goes at 0, level at 8, attribute at 11, size at 20, offset at 36 and parent id at
            // 44; byte 10 is 0x40 for every symbol built here.
            b.putInt(0, id).put(8, (byte) level).put(10, (byte) 0x40).put(11, (byte) attr);
            b.putInt(20, size).putInt(36, offset).putInt(44, parent);
            this.name = name;
        }

        /**
         * Precision and scale follow the picture: S9(7)V99 has 9 digits and 2 decimals, and packed
         * with a sign nibble that is 10 nibbles, the 5 bytes given as BALANCE's size.
         */
        Sym pic(String picture, int flags2, int usage, int precision, int scale) {
            pic = picture;
            b.put(14, (byte) flags2).put(17, (byte) usage).put(24, (byte) precision).put(25, (byte) scale);
            return this;
        }

        Sym occurs(int n) {
            // ORs 0x08 into byte 12 so flags set by redefines survive, and writes the count n at
            // both 64 and 68.
            b.put(12, (byte) (b.get(12) | 0x08)).putInt(64, n).putInt(68, n);
            return this;
        }

        Sym redefines(int id, int flags1) {
            // Byte 12 gets 0x20 only for a nonzero id, and byte 13 is overwritten with flags1, so
            // ITEMS, called with id 0 and 0x80, only gets byte 13 set.
            b.put(12, (byte) (b.get(12) | (id > 0 ? 0x20 : 0))).putInt(48, id).put(13, (byte) flags1);
            return this;
        }

        Sym value(String v) {
            value = v;
            return this;
        }

        /**
         * The lengths go to 90, 92 and 94 before b's array is copied, and a value gets its own
         * 2-byte length prefix and is left out when empty: CUST-NAME is 104 + 9 + 5 = 118 bytes,
         * STATUS-CODE 104 + 11 + 1 + 2 + 3 = 121.
         */
        byte[] bytes() {
            byte[] n = name.getBytes(EBCDIC), p = pic.getBytes(EBCDIC);
            byte[] v = value == null ? new byte[0] : value.getBytes(EBCDIC);
            b.putShort(90, (short) n.length).putShort(92, (short) p.length).putShort(94, (short) v.length);
            ByteBuffer all = ByteBuffer.allocate(104 + n.length + p.length + (v.length > 0 ? 2 + v.length : 0));
            all.put(b.array()).put(n).put(p);
            if (v.length > 0) {
                all.putShort((short) v.length).put(v);
            }
            return record(0x42, 0, false, all.array());
        }
    }

    /**
     * CUST-REC's 41 bytes are name 0-9, id 10-14, balance 15-19, qty 20-21, three 5-byte ITEMS
     * 22-36 that ITEMS-TEXT overlays, status 37 and DELTA 38-40; OTHER-REC, ids 20 and 21, comes
     * first and has to be skipped.
     */
    private Path writeAdata(Path dir) throws Exception {
        List<byte[]> recs = new ArrayList<byte[]>();
        recs.add(new Sym(20, 1, 0, GROUP, 4, 0, "OTHER-REC").bytes());
        recs.add(new Sym(21, 5, 20, CHAR, 4, 0, "OTHER-FIELD").pic("X(4)", 0, 0, 0, 0).bytes());
        recs.add(new Sym(1, 1, 0, GROUP, 41, 0, "CUST-REC").bytes());
        recs.add(new Sym(2, 5, 1, CHAR, 10, 0, "CUST-NAME").pic("X(10)", 0, 0, 0, 0).bytes());
        recs.add(new Sym(3, 5, 1, NUMERIC, 5, 10, "CUST-ID").pic("9(5)", EXT_DECIMAL, 0, 5, 0).bytes());
        recs.add(new Sym(4, 5, 1, NUMERIC, 5, 15, "BALANCE").pic("S9(7)V99", PACKED, 3, 9, 2).bytes());
        recs.add(new Sym(5, 5, 1, NUMERIC, 2, 20, "QTY").pic("S9(4)", BINARY, 4, 4, 0).bytes());
        recs.add(new Sym(6, 88, 5, CONDITION, 0, 20, "QTY-ZERO").value("ZERO").bytes());
        recs.add(new Sym(7, 5, 1, GROUP, 5, 22, "ITEMS").occurs(3).redefines(0, 0x80).bytes());
        recs.add(new Sym(8, 10, 7, CHAR, 2, 22, "ITEM-CODE").pic("X(2)", 0, 0, 0, 0).bytes());
        recs.add(new Sym(9, 10, 7, NUMERIC, 3, 24, "ITEM-AMT").pic("S9(5)", PACKED, 3, 5, 0).bytes());
        // X(15) at offset 22 spans all three 5-byte occurrences of ITEMS (id 7), which it
        // redefines.
        recs.add(new Sym(10, 5, 1, CHAR, 15, 22, "ITEMS-TEXT").pic("X(15)", 0, 0, 0, 0).redefines(7, 0).bytes());
        recs.add(new Sym(11, 5, 1, CHAR, 1, 37, "STATUS-CODE").pic("X", 0, 0, 0, 0).value("'A'").bytes());
        // this record comes in three parts (continued twice): its value is at the end of the last
        byte[] active = new Sym(12, 88, 11, CONDITION, 0, 37, "ACTIVE").value("'A'").bytes();
        // Drops the 12-byte header record() added, leaving 115 bytes (104 fixed, 6 name, 2 + 3
        // value), which are split 50, 50 and 15 with the continued flag on the first two.
        byte[] data = Arrays.copyOfRange(active, 12, active.length);
        recs.add(record(0x42, 0, true, Arrays.copyOfRange(data, 0, 50)));
        recs.add(record(0x42, 0, true, Arrays.copyOfRange(data, 50, 100)));
        recs.add(record(0x42, 0, false, Arrays.copyOfRange(data, 100, data.length)));
        recs.add(new Sym(13, 5, 1, NUMERIC, 3, 38, "DELTA").pic("S9(3)", EXT_DECIMAL, 0, 3, 0).bytes());
        Path adata = dir.resolve("cust.adata");
        AdataTestSupport.write(adata, recs);
        return adata;
    }

    @Test
    public void generatesRecordClassThatReadsAndWritesBuffer(@TempDir Path dir) throws Exception {
        Path adata = writeAdata(dir);
        String err = AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "outputDir=" + dir, "symbol=CUST-REC", "package=gen", "class=CustRec", "stringTrim=true");
        assertEquals("", err);
        // without setters the constructor puts the VALUE fields through the fields directly
        assertEquals("", AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "outputDir=" + dir, "symbol=CUST-REC", "package=gen", "class=CustRo", "genSetters=false"));
        // getItems(1) is the second occurrence, at offset 27, which puts "AB" at 5..7 of
        // ITEMS-TEXT; s writes into the same array as r, since setQty(0) on s shows in r's dump.
        Object hex = AdataTestSupport.compileAndCheck(dir, "import gen.CustRec; import java.math.BigDecimal;",
                "CustRec r = new CustRec();\n"
                + "check(r.isActive(), \"VALUE 'A' set by the constructor\");\n"
                + "check(new gen.CustRo().isActive(), \"VALUE 'A' set without setters\");\n"
                + "r.setCustName(\"JOHN\"); r.setCustId(12345); r.setBalance(new BigDecimal(\"-1234.56\"));\n"
                + "r.setQty(-2); check(!r.isQtyZero(), \"QTY-ZERO\");\n"
                + "r.getItems(1).setItemCode(\"AB\"); r.getItems(1).setItemAmt(-42); r.setDelta(-12);\n"
                + "CustRec s = new CustRec(r.getByteBuffer());\n"
                + "check(s.getCustName().equals(\"JOHN\") && s.getCustId() == 12345, \"name, id\");\n"
                + "check(s.getBalance().equals(new BigDecimal(\"-1234.56\")) && s.getQty() == -2, \"balance, qty\");\n"
                + "check(s.getItems(1).getItemAmt() == -42 && s.getDelta() == -12, \"item amount, delta\");\n"
                + "check(s.getItemsText().substring(5, 7).equals(\"AB\"), \"REDEFINES\");\n"
                + "s.setQty(0); check(s.isQtyZero(), \"QTY-ZERO after set\");\n"
                + "check(r.getByteBuffer().length == 41, \"record length\");\n"
                + "return com.ibm.jzos.ByteUtil.toHexString(r.getByteBuffer(), 10, 31);");
        // Offsets 10-40 in EBCDIC: zoned 12345, packed -1234.56 ending in the D minus sign, the
        // QTY that s zeroed, occurrence 0 untouched, "AB" and packed -42 in occurrence 1,
        // occurrence 2 zeros, the 'A' VALUE, and zoned -12 with the sign in the last zone.
        assertEquals("F1F2F3F4F5" + "000123456D" + "0000" + "0000000000" + "C1C200042D" + "0000000000" + "C1" + "F0F1D2",
                hex);
    }

    @Test
    public void lastRecordFlaggedContinuedEndsTheInput(@TempDir Path dir) throws Exception {
        Path adata = writeAdata(dir);
        byte[] file = Files.readAllBytes(adata);
        int last = 0;
        // Each record starts with its 2-byte length, and stepping by it lands on the next record,
        // so last ends at DELTA's record.
        for (int at = 0; at < file.length; at += ByteBuffer.wrap(file, at, 2).getShort()) {
            last = at;
        }
        file[last + 4 + 4] = 1;   // the continuation flag in the header of the last record (DELTA)
        Files.write(adata, file);
        String err = AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "outputDir=" + dir, "symbol=CUST-REC", "package=gen", "class=CustRec");
        assertEquals("", err);
        // The dangling continuation flag did not drop DELTA: its getter is still generated.
        assertTrue(AdataTestSupport.read(dir.resolve("gen/CustRec.java")).contains("getDelta()"));
    }

    @Test
    public void unknownSymbolGivesErrorLine(@TempDir Path dir) throws Exception {
        Path adata = writeAdata(dir);
        String err = AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "outputDir=" + dir, "symbol=NO-SUCH-REC", "class=X");
        assertTrue(err.startsWith("Error while processing file: " + adata), err);
        assertTrue(err.contains("Symbol 'NO-SUCH-REC' not found"), err);
    }
}
