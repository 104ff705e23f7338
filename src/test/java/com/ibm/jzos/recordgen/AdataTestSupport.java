package com.ibm.jzos.recordgen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Helpers of the record generator tests: write ADATA records (RDW, 12-byte header, data),
 * run a generator's main capturing stderr, and compile the generated class with a check class.
 */
public class AdataTestSupport {

    public static final Charset EBCDIC = Charset.forName(System.getProperty("com.ibm.jzos.encoding", "IBM1047"));

    /** One ADATA record: header (language, type, level, flags, edition, reserved, data length) and data. */
    public static byte[] record(int type, int edition, boolean continued, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(12 + data.length);
        b.put((byte) 0).putShort((short) type).put((byte) 3).put((byte) (continued ? 1 : 0)).put((byte) edition);
        b.putInt(0).putShort((short) data.length).put(data);
        return b.array();
    }

    /** Write the records, each led by its RDW, to file. */
    public static void write(Path file, List<byte[]> records) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(records.stream().mapToInt(r -> r.length + 4).sum());
        for (byte[] r : records) {
            b.putShort((short) (r.length + 4)).putShort((short) 0).put(r);
        }
        Files.write(file, b.array());
    }

    /** Run main of the generator class with args; returns what it wrote to System.err. */
    public static String runMain(Class<?> generator, String... args) throws Exception {
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            generator.getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            System.setErr(saved);
        }
        return err.toString();
    }

    /**
     * Compile every .java under srcDir and a class Check (checkBody is the body of call())
     * against the test class path, then run Check.call().
     */
    public static Object compileAndCheck(Path srcDir, String imports, String checkBody) throws Exception {
        Files.write(srcDir.resolve("Check.java"), (imports
                + "\npublic class Check implements java.util.concurrent.Callable<Object> {\n"
                + "  static void check(boolean ok, String what) { if (!ok) throw new AssertionError(what); }\n"
                + "  public Object call() throws Exception {\n" + checkBody + "\n  }\n}\n").getBytes());
        List<String> args = new ArrayList<String>();
        try (Stream<Path> s = Files.walk(srcDir)) {
            args.addAll(s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        Path out = Files.createDirectories(srcDir.resolve("classes"));
        args.addAll(0, List.of("-nowarn", "-proc:none", "-d", out.toString(), "-cp", classPath()));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream diag = new ByteArrayOutputStream();
        if (javac.run(null, diag, diag, args.toArray(new String[0])) != 0) {
            throw new AssertionError("generated class does not compile:\n" + diag);
        }
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() },
                AdataTestSupport.class.getClassLoader())) {
            return ((Callable<?>) loader.loadClass("Check").getDeclaredConstructor().newInstance()).call();
        }
    }

    public static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file));
    }

    /** Where the field classes were loaded from: what the generated classes need. */
    private static String classPath() throws Exception {
        return new File(com.ibm.jzos.fields.Field.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
