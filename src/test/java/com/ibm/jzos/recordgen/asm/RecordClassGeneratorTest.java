/*
 * Builds a small ADATA file by hand, with source records and DC/DS records for two DSECTs, runs
 * RecordClassGenerator.main on it and checks its stderr and the generated Java. The main test
 * compiles the generated MyRec with a Check class, round-trips values through a record buffer and
 * compares the raw bytes. The other test asks for a section that is absent. Each test calls
 * writeAdata once with its own temp directory, and JUnit makes a new instance per test, so recs
 * starts empty each time.
 */
package com.ibm.jzos.recordgen.asm;

import static com.ibm.jzos.recordgen.AdataTestSupport.EBCDIC;
import static com.ibm.jzos.recordgen.AdataTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jzos.recordgen.AdataTestSupport;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes the ADATA source and DC/DS records of an assembler DSECT, generates its class as the
 * README start does, compiles it and reads and writes a record buffer through it.
 */
public class RecordClassGeneratorTest {

    /**
     * Records in file order: source and dcds append here, and writeAdata writes them all once the
     * last one is added.
     */
    private final List<byte[]> recs = new ArrayList<byte[]>();

    /** A source record (type 48): fixed part of 136 bytes, then the line. */
    private void source(int stmt, String line) {
        byte[] text = line.getBytes(EBCDIC);
        ByteBuffer b = ByteBuffer.allocate(124 + text.length);
        // The line starts 124 bytes into the data, which is byte 136 of the record once record
        // adds its 12-byte header. The statement number, 136 and the line length go in at fixed
        // offsets before it.
        b.putInt(4, stmt).putInt(108, 136).putInt(112, text.length).position(124);
        recs.add(record(48, 1, false, b.put(text).array()));
    }

    /** A DC/DS record (type 52) of one operand with one value of len bytes. */
    private void dcds(int stmt, int loctr, int dup, char type, int len) {
        // Gives 73 data bytes, 85 with the header. The offsets below are record offsets minus 12:
        // the operand at data offset 26 sits at record offset 38, and the value part at data
        // offset 57 sits at record offset 69, the 38 + 31 written as its pointer.
        ByteBuffer b = ByteBuffer.allocate(38 + 31 + 16 - 12);
        b.put(4, (byte) 0).putInt(10, stmt).putInt(14, 1).putInt(18, 38);
        b.putInt(26 + 4, loctr).putInt(26 + 8, dup).put(26 + 13, String.valueOf(type).getBytes(EBCDIC)[0]);
        b.putInt(26 + 23, 1).putInt(26 + 27, 38 + 31);
        b.putInt(57 + 8, len);
        recs.add(record(52, 1, false, b.array()));
    }

    private Path writeAdata(Path dir) throws Exception {
        // OTHER comes first so that choosing the section by name is exercised, not just taking the
        // first DSECT.
        source(1, "OTHER    DSECT");
        source(2, "OTHERF   DS    CL4");
        dcds(2, 0, 1, 'C', 4);
        source(3, "MYREC    DSECT");
        source(4, "* Customer name");
        source(5, "NAME     DS    CL8");
        dcds(5, 0, 1, 'C', 8);
        source(6, "COUNT    DS    F");
        // Offsets follow the storage: NAME 0-7, COUNT 8, HALF 12, AMOUNT 14-18, a gap byte at 19,
        // ADDR at 20 and CODES 24-29. That gives the 30 that RECLEN and the buffer length are
        // checked against.
        dcds(6, 8, 1, 'F', 4);
        source(7, "HALF     DS    H");
        dcds(7, 12, 1, 'H', 2);
        source(8, "AMOUNT   DS    PL5");
        dcds(8, 14, 1, 'P', 5);
        source(9, "ADDR     DS    A");
        dcds(9, 20, 1, 'A', 4);
        source(10, "CODES    DC    3CL2'  '");
        dcds(10, 24, 3, 'C', 2);
        source(11, "RECLEN   EQU   *-MYREC");
        source(12, "FLAG     EQU   C'Y'");
        source(13, "         END");
        Path adata = dir.resolve("myrec.adata");
        AdataTestSupport.write(adata, recs);
        return adata;
    }

    @Test
    public void generatesRecordClassThatReadsAndWritesBuffer(@TempDir Path dir) throws Exception {
        Path adata = writeAdata(dir);
        String err = AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "section=MYREC", "outputdir=" + dir, "package=gen", "class=MyRec",
                "commentsPrecedeDeclaration=true", "genAccessorJavadoc=true");
        assertEquals("", err);
        // With commentsPrecedeDeclaration, the comment at statement 4 is carried into the Javadoc
        // together with the NAME source line.
        assertTrue(AdataTestSupport.read(dir.resolve("gen/MyRec.java")).contains("* Customer name\n\tNAME     DS    CL8 </pre>"));
        Object hex = AdataTestSupport.compileAndCheck(dir, "import gen.MyRec;",
                "MyRec r = new MyRec();\n"
                + "check(MyRec.RECLEN == 30 && MyRec.FLAG == 'Y', \"EQU constants\");\n"
                + "check(r.getByteBuffer().length == 30, \"record length\");\n"
                + "r.setName(\"ABC\"); r.setCount(-5); r.setHalf(300); r.setAmount(-123456789);\n"
                + "r.setAddr(0x80001000L); r.setCodes(2, \"ZZ\");\n"
                + "MyRec s = new MyRec(r.getByteBuffer());\n"
                + "check(s.getName().equals(\"ABC     \") && s.getCount() == -5 && s.getHalf() == 300, \"C, F, H\");\n"
                + "check(s.getAmount() == -123456789 && s.getAddr() == 0x80001000L, \"P, A\");\n"
                + "check(s.getCodes(2).equals(\"ZZ\") && s.getCodes(0).equals(\"\\0\\0\"), \"array\");\n"
                + "return com.ibm.jzos.ByteUtil.toHexString(r.getByteBuffer(), 0, 30);");
        // Byte by byte, this is: NAME padded with blanks to 8, COUNT -5 in two's complement, HALF
        // 300, AMOUNT packed with a negative sign nibble, the untouched gap byte and ADDR. Last
        // come CODES elements 0 and 1, still zero, and element 2, which was set.
        assertEquals("C1C2C3" + "4040404040" + "FFFFFFFB" + "012C" + "123456789D" + "00" + "80001000" + "00000000E9E9",
                hex);
    }

    @Test
    public void unknownSectionGivesErrorLine(@TempDir Path dir) throws Exception {
        Path adata = writeAdata(dir);
        String err = AdataTestSupport.runMain(RecordClassGenerator.class, "adatafile=" + adata,
                "section=NOSUCH", "outputdir=" + dir);
        // runMain returns stderr rather than throwing, so the failure shows as an error line
        // naming the file and the section.
        assertTrue(err.startsWith("Error while processing file: " + adata), err);
        assertTrue(err.contains("Section 'NOSUCH' not found"), err);
    }
}
