/*
 * Turns a record layout parsed from assembler ADATA into Java source for a class whose static
 * field objects map each labeled field to an offset in a byte buffer, with getters and setters
 * around them. The static main and processLibrary parse name=value options, expand the input into
 * one or more library members, and hand each to processFile. processFile builds a RecordSpec,
 * picks an output writer and calls generateJavaSourceOn. That method emits the class in a fixed
 * order of sections through the LineFormatter in the formatter field. While emitting the static
 * layout, the generator moves its own AssemblerDatatypeFactory in step with the factory calls it
 * writes, so the offsets it computes match what the generated class computes when it is loaded.
 */
package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.ByteArrayField;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.FloatAccessor;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.StringField;
import com.ibm.jzos.recordgen.LibraryUtil;
import com.ibm.jzos.recordgen.LineFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Generate a Java source file (.java) that contains the same field layout as the HLASM dsect.
 */
public class RecordClassGenerator {
    /**
     * Package whose classes the generated source imports with a wildcard, so field types can be
     * written by their simple names.
     */
    private static final String _TYPES_PACKAGE_NAME = "com.ibm.jzos.fields";

    /**
     * Layout being generated. It must be set, by the constructor or setRecordSpec, before
     * generateJavaSourceOn, because every gen method and the derived class name read it.
     */
    private RecordSpec recordSpec = null;

    /**
     * Created anew by each generateJavaSourceOn call and used by all gen methods, so those methods
     * work only during that call.
     */
    private LineFormatter formatter = null;

    /**
     * Tracks the current offset at generation time, mirroring the static factory that the
     * generated class builds; genStaticFieldLayout and genConstant read and move it.
     */
    private AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();

    private String packageName = "mypackage";

    /**
     * When null, getClassName derives the name from the record spec's section name instead.
     */
    private String className = null;

    private boolean genSetters = true;

    private boolean genCache = true;

    /**
     * Chooses protected or public for the emitted static field objects and _num constants; main
     * has no option for it, so command-line runs keep the default.
     */
    private boolean genProtectedFields = true;

    /**
     * When true, the generated class gets a _byteBufferOffset field, a constructor argument and a
     * getter, and every field access adds that offset.
     */
    private boolean useBufOffset = false;

    /**
     * Written into the generated class as the argument of factory.setStringTrimDefault.
     */
    private boolean stringTrimDefault = false;

    /**
     * When true, each generated getter and setter is preceded by the field's assembler source
     * lines as a javadoc block.
     */
    private boolean genAccessorJavadoc = false;
    
    /**
     * Entry point. Each argument must be name=value with a recognized name; otherwise an
     * IllegalArgumentException stops the run before anything is generated. The tokenizer splits on
     * every '=', so a value that itself contains '=' yields more than two tokens and is rejected.
     * A boolean option is true only for the text true in any case, and any other value means
     * false.
     */
    public static void main(String[] args) throws IOException {
        // Default input is the SYSADATA DD, used when no adatafile option is given.
        String adatafile = "//DD:SYSADATA";
        String outputdir = null;
        String section = null;
        String packageName = "mypackage";
        String className = null;
        boolean useBufOffset = false;
        boolean genSetters = true;
        boolean genCache = true;
        boolean stringTrim = false;
        boolean commentsPrecedeDeclaration = false;
        boolean genAccessorJavadoc = false;
        
        for (int i = 0; i < args.length; i++) {
            StringTokenizer strtok = new StringTokenizer(args[i], "=");
            if (strtok.countTokens() != 2) {
                throw new IllegalArgumentException("Argument '" + args[i] + "' not in the form: name=value");
            }
            String name = strtok.nextToken();
            String value = strtok.nextToken();
            if ("adatafile".equalsIgnoreCase(name)) {
                adatafile = value;
            } else if ("outputdir".equalsIgnoreCase(name)) {
                outputdir = value;
            } else if ("section".equalsIgnoreCase(name)) {
                section = value;
            } else if ("package".equalsIgnoreCase(name)) {
                packageName = value;
            } else if ("class".equalsIgnoreCase(name)) {
                className = value;
            } else if ("genAccessorJavadoc".equalsIgnoreCase(name)) {
            	genAccessorJavadoc = "true".equalsIgnoreCase(value);
            } else if ("genSetters".equalsIgnoreCase(name)) {
                genSetters = "true".equalsIgnoreCase(value);
            } else if ("genCache".equalsIgnoreCase(name)) {
                genCache = "true".equalsIgnoreCase(value);
            } else if ("bufOffset".equalsIgnoreCase(name)) {
                useBufOffset = "true".equalsIgnoreCase(value);
            } else if ("stringTrim".equalsIgnoreCase(name)) {
                stringTrim = "true".equalsIgnoreCase(value);
            } else if ("commentsPrecedeDeclaration".equalsIgnoreCase(name)) {
                commentsPrecedeDeclaration = "true".equalsIgnoreCase(value);
            } else {
                throw new IllegalArgumentException("Argument '" + name + "' not recognized.");
            }
        }

        // Only settings that apply to every member are put on the generator. Section and
        // commentsPrecedeDeclaration travel separately because they configure the
        // RecordSpecBuilder made for each file.
        RecordClassGenerator rcg = new RecordClassGenerator();
        rcg.setClassName(className);
        rcg.setPackageName(packageName);
        rcg.setUseBufOffset(useBufOffset);
        rcg.setGenSetters(genSetters);
        rcg.setGenCache(genCache);
        rcg.setStringTrimDefault(stringTrim);
        rcg.setGenAccessorJavadoc(genAccessorJavadoc);
        processLibrary(adatafile, outputdir, rcg, section, commentsPrecedeDeclaration);
    }

    /**
     * Expands adatafile into its members and generates each one with the same generator; an empty
     * PDS or directory is an error.
     */
    private static void processLibrary(String adatafile, String outputDir, RecordClassGenerator rcg, String section,
            boolean commentsPrecedeDeclaration) throws IOException {

        List files;

        files = LibraryUtil.getLibraryMembers(adatafile);
        if (files.size() == 0) {
            throw new IllegalArgumentException("The given adatafile PDS or directory was empty");
        }
        // With several members, a given class name or section is dropped with a warning, so each
        // member's class name comes from its own section name. An output directory is then
        // required; a single member may still go to standard output.
        if (files.size() > 1) {
            if (rcg.getClassName() != null) {
                System.err
                        .println("class=className argument cannot be specified if a adatafile PDS or directory is processed and is ignored");
                rcg.setClassName(null);
            }
            if (section != null) {
                System.err
                        .println("section=name argument cannot be specified if a adatafile PDS or directory is processed and is ignored");
                section = null;
            }
            if (outputDir == null) {
                throw new IllegalArgumentException(
                        "The outputDir= argument must be supplied when processing a PDS or directory");
            }
        }
        // Every member goes through the same generator instance, so options set in main apply to
        // all of them; only the record spec changes from one member to the next.
        for (Iterator i = files.iterator(); i.hasNext();) {
            String filename = (String) i.next();
            processFile(filename, outputDir, rcg, section, commentsPrecedeDeclaration);
        }

    }

    /**
     * Generates one member. Any failure, including argument errors from openOutputFile, is caught
     * and printed, so one bad member does not stop processLibrary from going on to the rest.
     */
    private static void processFile(String adatafile, String outputDir, RecordClassGenerator rcg, String sectionName,
            boolean commentsPrecedeDeclaration) {
        BufferedWriter wtr = null;
        try {
            adatafile = LibraryUtil.resolveLeadingTilde(adatafile);
            RecordSpecBuilder specBuilder = new RecordSpecBuilder();
            specBuilder.setSelectedSectionName(sectionName);
            specBuilder.setCommentsPrecedeDeclaration(commentsPrecedeDeclaration);
            RecordSpec recordSpec = specBuilder.process(adatafile);
            // The spec must be attached before openOutputFile, because without an explicit class
            // name the file name comes from the spec's section name.
            rcg.setRecordSpec(recordSpec);

            // A null file means no output directory was given, and the source then goes to
            // standard output.
            File f = openOutputFile(rcg, outputDir);
            String outName;
            if (f != null) {
                wtr = new BufferedWriter(new FileWriter(f));
                outName = f.getCanonicalPath();
            } else {
                wtr = new BufferedWriter(new OutputStreamWriter(System.out));
                outName = "System.out (stdout)";
            }
            System.out.println("Generating " + adatafile + " to: " + outName);
            rcg.generateJavaSourceOn(wtr);
        } catch (Throwable t) {
            System.err.println("Error while processing file: " + adatafile + "\n\t" + t);
            t.printStackTrace();
        } finally {
            // Closing flushes the buffered source. An error while closing is ignored so it cannot
            // replace the error reported above.
            try {
                if (wtr != null)
                    wtr.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Builds the path outputDir/<package as directories>/<class name>.java; for example, package
     * a.b.rec and class MyDsect give outputDir/a/b/rec/MyDsect.java. Returns null when outputDir
     * is null, which means standard output. The base directory must already exist and be a
     * directory. Missing package directories are created, and failure to create them is an
     * IOException.
     */
    public static File openOutputFile(RecordClassGenerator rcg, String outputDir) throws IOException {

        if (outputDir == null) {
            return null;
        }

        // Checked before touching the file system, since the file name is the class name. It is
        // null only when no name was set and no record spec is attached.
        if (rcg.getClassName() == null) {
            throw new IllegalArgumentException(
                    "Given RecordClassGenerator does not have a className or sectionName");
        }

        outputDir = LibraryUtil.resolveLeadingTilde(outputDir);
        File dir = new File(outputDir);
        if (!dir.exists()) {
            throw new IllegalArgumentException("Output directory \"" + outputDir + "\" does not exist");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Output directory \"" + outputDir + "\" is not a directory");
        }

        String packageName = rcg.getPackageName().replace('.', '/');
        dir = new File(dir, packageName);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Unable to make directory: " + dir.getCanonicalPath());
            }
        }

        return new File(dir, rcg.getClassName() + ".java");
    }

    public RecordClassGenerator() {
    }

    /**
     * The spec can also be supplied later through setRecordSpec, as processFile does.
     */
    public RecordClassGenerator(RecordSpec recordSpec) {
        this.recordSpec = recordSpec;
    }

    public void setRecordSpec(RecordSpec recordSpec) {
        this.recordSpec = recordSpec;
    }

    /**
     * genHeader opens the class and genTrailer closes it, so every other section falls between
     * them. Within the static layout, constants and fields are written in spec order, because
     * relocatable constants depend on the factory offset reached at that point. The writer is
     * neither flushed nor closed here.
     */
    public void generateJavaSourceOn(Writer writer) throws IOException {
        formatter = new LineFormatter(writer);
        genHeader();
        genStaticFieldLayout();
        genInstanceVariables();
        genConstructors();
        genBufferAccessors();
        genSettersAndGetters();
        genTrailer();
    }

    /**
     * Get the name of the Java class to be generated
     * 
     * Returns the className that was assigned using {@link #setClassName(String)} or a name derived
     * from the section name of the record spec.
     * 
     * @return the selected class name
     */
    public String getClassName() {
        // An explicit name wins. Otherwise the section name is converted by getInstanceJavaName
        // with a capital first letter; for example, section MY_DSECT gives MyDsect.
        if (className != null) {
            return className;
        }

        if (recordSpec == null) {
            return null;
        }
        String sectionName = recordSpec.getSectionName();
        return getInstanceJavaName(sectionName, 0, true);

    }

    /**
     * Set the name of the Java class to be generated
     * 
     * @param className
     *            the Java className
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returns the name of the package that the generated class will be in
     * 
     * @return packageName the java package name the generated class will be in
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set the name of the package that the generated class will be in
     * 
     * The default name is "mypackage"
     * 
     * @param packageName
     *            the name of the java package to contain the generated class
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * should the getters and setters include javadoc comments
     * @return genAccessorJavadoc true if javadoc should be generated
     */
    public boolean isGenAccessorJavadoc() {
		return genAccessorJavadoc;
	}

    /**
     * should the getters and setters include javadoc comments
     * @param generateAccessorJavadoc if true will generate javadoc comments
     */
	public void setGenAccessorJavadoc(boolean generateAccessorJavadoc) {
		this.genAccessorJavadoc = generateAccessorJavadoc;
	}

	/**
     * Should the field getter methods cache the field value in an instance variable
     * 
     * The default is <b>true</b>, which causes the generated getter method to look like:
     * 
     * <pre>
     * public String getPrice() {
     *     if (price == null) {
     *         price = PRICE.getString(_byteBuffer);
     *     }
     *     return price;
     * }
     * </pre>
     * 
     * If not set, the generated getter method will look like:
     * 
     * <pre>
     * public String getPrice() {
     *     return PRICE.getString(_byteBuffer);
     * }
     * </pre>
     * 
     * @return true if the getter methods cache the value in an instance variable
     */
    public boolean isGenCache() {
        return genCache;
    }

    /**
     * Set the flag indicating that the field getter methods should cache the field value in an
     * instance variable
     * 
     * @param value
     *            true to cause the field getter methods to cache the field value. The default is
     *            <b>true</b>.
     */
    public void setGenCache(boolean value) {
        genCache = value;
    }

    /**
     * Are the static field offset accessors protected or public
     * 
     * @return genProtectedFields true if protected, false if public
     */
    public boolean isGenProtectedFields() {
        return genProtectedFields;
    }

    /**
     * Set access for the static field offset accessors
     * 
     * @param value true--> protected, false --> public
     */
    public void setGenProtectedFields(boolean value) {
        genProtectedFields = value;
    }

	/**
     * @return Returns the genSetters.
     */
    public boolean isGenSetters() {
        return genSetters;
    }

    /**
     * Should the generated source code contain setter methods for each of the fields.
     * 
     * @param genSetters
     *            The genSetters true --> setter methods are generated. If false, the generated class will
     *            be a read-only dsect. The default is <b>true</b>.
     */
    public void setGenSetters(boolean genSetters) {
        this.genSetters = genSetters;
    }

    /**
     * If this option is set to true, generate code that has a byteBufferOffset instance variable
     * and generate getter/setters that reference the instance var as the offset.
     * 
     * @return useBufOffset true causes the generator to reference an instance variable for the
     *         offset
     */
    public boolean isUseBufOffset() {
        return useBufOffset;
    }

    /**
     * Set the useBufOffset option. If this option is set to true, generate code that has a
     * byteBufferOffset instance variable and generate getter/setters that reference the instance
     * var as the offset.
     * 
     * The default is <b>false</b>
     * 
     * @param useBufOffset
     *            a true value causes the generator to reference an instance variable for the
     *            offset
     */
    public void setUseBufOffset(boolean useBufOffset) {
        this.useBufOffset = useBufOffset;
    }

    /**
     * @return stringTrimDefault true --> trim strings false --> don't trim strings
     */
    public boolean getStringTrimDefault() {
        return stringTrimDefault;
    }

    /**
     * Should string fields default to trimming the field
     * 
     * @param value
     *            if true, the generated factory is set to trim string fields by default
     */
    public void setStringTrimDefault(boolean value) {
        stringTrimDefault = value;
    }

    /**
     * Emits one named constant as a public static final int or char, preceded by its source lines.
     * A value of any other type produces only the comment lines and no declaration. Integers are
     * written in hex, so 20 becomes 0x14.
     */
    protected void genConstant(ConstantSpec constantSpec) throws IOException {
        genSourceLineComments(constantSpec);
        Object value = constantSpec.getValue();
        int intVal = 0;
        char charVal = 0;
        String primType;
        String valDecl;
        String javaName;

        javaName = getStaticJavaName(constantSpec.getLabel(), 0);

        if (value instanceof Integer) {
            intVal = ((Integer) value).intValue();
            primType = "int";
            valDecl = "0x" + Integer.toHexString(intVal);
        } else if (value instanceof Character) {
            charVal = ((Character) value).charValue();
            primType = "char";
            valDecl = "'" + Character.toString(charVal) + "'";
        } else {
            // Ignore all other types
            return;
        }

        formatter.print("public static final % % = ", primType, javaName);
        // A relocatable value is written relative to the generated factory's offset at this point
        // in the static initializers, which run in source order. For example, value 0x14 with the
        // tracking factory at 0x10 gives factory.getOffset() + 0x4, and a zero bias gives just
        // factory.getOffset().
        if (constantSpec.isRelocatable()) {
            int bias = intVal - factory.getOffset();
            formatter.print("factory.getOffset()");
            if (bias != 0) {
                formatter.print(" + 0x%", Integer.toHexString(bias));
            }
        } else {
            formatter.print(valDecl);
        }
        formatter.println(";");
    }

    /**
     * Emits two constructors. The no-argument one allocates a fresh buffer of _DEFAULT_LEN bytes.
     * The other stores the caller's buffer reference as it is, plus a starting offset when
     * useBufOffset is set.
     */
    protected void genConstructors() throws IOException {
        formatter.println();
        formatter.println("public %() {", getClassName());
        formatter.println("this._byteBuffer = new byte[_DEFAULT_LEN];");
        formatter.println("}");
        formatter.println();
        formatter.println("public %(byte[] buffer%) {", getClassName(), (useBufOffset) ? ", int bufOffset" : "");
        formatter.println("this._byteBuffer = buffer;");
        if (useBufOffset) {
            formatter.println("this._byteBufferOffset = bufOffset;");
        }
        formatter.println("}");
    }

    /**
     * Emits the package line and the wildcard import of the field types. java.math is imported
     * only when the spec has BigDecimal or BigInteger fields. A stamp with this class's name and
     * the current time follows, then the opening of the class declaration, which genTrailer later
     * closes.
     */
    protected void genHeader() throws IOException {
        formatter.println("package %;", getPackageName());
        formatter.println("import %.*;", _TYPES_PACKAGE_NAME);
        if (recordSpec.containsBigDecimalsOrIntegers()) {
            formatter.println("import java.math.*;");
        }
        formatter.println();
        formatter.println("// Generated by % on: %", getClass()
                .getName(), Calendar.getInstance().getTime());
        formatter.println();
        formatter.println("public class % {", getClassName());

    }

    /**
     * Declares the cache variable for one field, using a wrapper or reference type so that null
     * can mean not yet read. Unlabeled fields, and field types without a cache type, get none. An
     * array field's cache is sized by its <NAME>_num constant; for example, an int field labeled
     * ITEM gives private Integer[] item = new Integer[ITEM_num];
     */
    protected void genInstanceVariable(FieldSpec fieldSpec) throws IOException {
        Field field = fieldSpec.getField();
        String label = fieldSpec.getLabel();

        if (label == null)
            return;

        String javaName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), false);
        String fieldName = getStaticJavaName(label, fieldSpec.getOperandIndex());

        String ivClassName = getIvClassName(field);
        if (ivClassName == null) {
            return;
        }

        formatter.print("private %% %", ivClassName, (fieldSpec.isArray()) ? "[]" : "", javaName);
        if (fieldSpec.isArray()) {
            formatter.print(" = new %[%_num]", ivClassName, fieldName);
        }
        formatter.println(";");
    }

    /**
     * Maps a field object to the type of its cache variable by checking the interfaces in this
     * order. Null means the field type is not handled, and callers then skip the field.
     */
    protected String getIvClassName(Field field) {

        String ivClassName;

        if (field instanceof StringField) {
            ivClassName = "String";
        } else if (field instanceof IntAccessor) {
            ivClassName = "Integer";
        } else if (field instanceof LongAccessor) {
            ivClassName = "Long";
        } else if (field instanceof BigDecimalAccessor) {
            ivClassName = "BigDecimal";
        } else if (field instanceof BigIntegerAccessor) {
            ivClassName = "BigInteger";
        } else if (field instanceof FloatAccessor) {
            ivClassName = "Float";
        } else if (field instanceof DoubleAccessor) {
            ivClassName = "Double";
        } else if (field instanceof ByteArrayField) {
            ivClassName = "byte[]";
        } else {
            return null;
        }

        return ivClassName;
    }

    /**
     * Emits the buffer field and, when useBufOffset is set, the offset field. Only when caching is
     * on does it add one cache variable per field spec, in spec order; constants and other element
     * kinds are ignored.
     */
    protected void genInstanceVariables() throws IOException {

        formatter.println();
        formatter.println("protected byte[] _byteBuffer;");
        if (useBufOffset) {
            formatter.println("protected int _byteBufferOffset;");
        }
        formatter.println();
        if (!isGenCache()) {
            return;
        }

        formatter.println("// Instance variables used to cache field values");

        for (Iterator itr = recordSpec.elementSpecIterator(); itr.hasNext();) {
            ElementSpec spec = (ElementSpec) itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec) spec;
                genInstanceVariable(fieldSpec);
            }
        }
    }

    /**
     * Emits the getter and, when genSetters is set, the setter for one labeled field. The method
     * name uses the capitalized form, while the argument and cache variable use the
     * lower-case-first form. For a cached int field labeled PRICE, the getter body is: if (price
     * == null) { price = new Integer(PRICE.getInt(_byteBuffer)); } return price.intValue(); Field
     * types not matched below get no accessors.
     */
    protected void genSettersAndGetter(FieldSpec fieldSpec) throws IOException {

        Field field = fieldSpec.getField();
        String label = fieldSpec.getLabel();

        if (label == null)
            return; // skip it

        String javaName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), true);
        String argName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), false);
        String ivName = argName;
        String fieldName = getStaticJavaName(label, fieldSpec.getOperandIndex());

        String typeName;
        String fieldGetter = "";
        String fieldSetter = "";
        String typeGetter = "";
        String ivConstructor = "";

        // For arrays, the cache variable is indexed by the _arrayIndex parameter in both the
        // getter and the setter.
        if (fieldSpec.isArray())
            ivName += "[_arrayIndex]";

        // Primitive types need typeGetter to unbox the cached wrapper and ivConstructor to box the
        // fresh value. Reference types leave both empty and cache the value as it is.
        if (field instanceof StringField) {
            typeName = "String";
            fieldGetter = ".getString";
            fieldSetter = ".putString";
        } else if (field instanceof IntAccessor) {
            typeName = "int";
            typeGetter = ".intValue()";
            fieldGetter = ".getInt";
            fieldSetter = ".putInt";
            ivConstructor = "new Integer(";
        } else if (field instanceof LongAccessor) {
            typeName = "long";
            typeGetter = ".longValue()";
            fieldGetter = ".getLong";
            fieldSetter = ".putLong";
            ivConstructor = "new Long(";
        } else if (field instanceof FloatAccessor) {
            typeName = "float";
            typeGetter = ".floatValue()";
            fieldGetter = ".getFloat";
            fieldSetter = ".putFloat";
            ivConstructor = "new Float(";
        } else if (field instanceof DoubleAccessor) {
            typeName = "double";
            typeGetter = ".doubleValue()";
            fieldGetter = ".getDouble";
            fieldSetter = ".putDouble";
            ivConstructor = "new Double(";
        } else if (field instanceof BigDecimalAccessor) {
            typeName = "BigDecimal";
            fieldGetter = ".getBigDecimal";
            fieldSetter = ".putBigDecimal";
        } else if (field instanceof BigIntegerAccessor) {
            typeName = "BigInteger";
            fieldGetter = ".getBigInteger";
            fieldSetter = ".putBigInteger";
        } else if (field instanceof ByteArrayField) {
            typeName = "byte[]";
            fieldGetter = ".getByteArray";
            fieldSetter = ".putByteArray";
        } else {
            return;
        }

        // Generate the getters
        formatter.println();
        if (genAccessorJavadoc) {
        	genSourceLineComments(fieldSpec);
        }
        formatter.println("public % get%(%) {", typeName, javaName, (fieldSpec.isArray()) ? "int _arrayIndex" : "");
        
        if (isGenCache())
            formatter.println("if (% == null) {", ivName);
        // The element offset is the index times one element's byte length from the static field
        // object, so index 3 of a 2-byte field is 6.
        if (fieldSpec.isArray())
            formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", fieldName);
        // Extra offset argument passed after the buffer. With a dup count above one it is the
        // element offset, with _byteBufferOffset added in front when useBufOffset is set, for
        // example , _byteBufferOffset + _arrayOffset. Otherwise it is only the buffer offset, or
        // nothing.
        StringBuffer offsets = new StringBuffer();
        if (fieldSpec.getDupCount() > 1) {
            offsets.append(", ");
            if (useBufOffset) {
                offsets.append("_byteBufferOffset + ");
            }
            offsets.append("_arrayOffset");
        } else if (useBufOffset) {
            offsets.append(", _byteBufferOffset");
        }

        if (isGenCache()) {
            // The closing parenthesis is added only when ivConstructor opened one.
            formatter.println("% = %%%(_byteBuffer%)%;", ivName, ivConstructor, fieldName, fieldGetter, offsets,
                    (ivConstructor.length() > 0) ? ")" : "");
            formatter.println("}");
            formatter.println("return %%;", ivName, typeGetter);
        } else {
            formatter.println("return %%(_byteBuffer%);", fieldName, fieldGetter, offsets);
        }
        formatter.println("}");

        // Skip the setters if not needed
        if (!genSetters) {
            return;
        }

        // Generate the setters, if needed
        formatter.println();
        if (genAccessorJavadoc) {
        	genSourceLineComments(fieldSpec);
        }
        formatter.println("public void set%(%% %){", javaName, (fieldSpec.isArray()) ? "int _arrayIndex, " : "", typeName,
                argName);

        // With caching on, the setter returns early when the static field's equals says the new
        // value matches the cached one, which skips the buffer write and the cache clearing. With
        // caching off it always writes.
        if (isGenCache()) {
            formatter.println("if (%.equals(this.%, %)) {", fieldName, ivName, argName);
            formatter.println("return;");
            formatter.println("}");
        }

        if (fieldSpec.isArray())
            formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", fieldName);

        // The buffer is written before the cache is updated. The caches of overlapping fields are
        // then cleared, since their bytes may have just changed.
        formatter.println("%%(%, _byteBuffer%);", fieldName, fieldSetter, argName, offsets);

        if (isGenCache()) {
            formatter.println("this.% = %%%;", ivName, ivConstructor, argName, (ivConstructor.length() > 0) ? ")"
                    : "");

            genClearOverlappingFieldCaches(fieldSpec);
        }

        formatter.println("}");
    }

    /**
     * Emits getByteBuffer, and getByteBufferOffset only when the offset field exists; both return
     * the stored values as they are.
     */
    protected void genBufferAccessors() throws IOException {
        formatter.println();
        formatter.println("public byte[] getByteBuffer() {");
        formatter.println("return _byteBuffer;");
        formatter.println("}");
        if (useBufOffset) {
            formatter.println();
            formatter.println("public int getByteBufferOffset() {");
            formatter.println("return _byteBufferOffset;");
            formatter.println("}");
        }
    }

    /**
     * Generate code for the setters that will set other fields to null (in a cache) when they
     * overlap the given field. This is put in the generated code to protect the cache after
     * changing a value.
     * 
     * @param fieldSpec
     * @throws IOException
     */
    protected void genClearOverlappingFieldCaches(FieldSpec fieldSpec) throws IOException {
        // For each labeled field that the record spec reports as overlapping, emits a line that
        // resets its cache. A scalar is set to null; an array gets a fresh array sized by its _num
        // constant, because the cached getter indexes into the array and would fail on null.
        if (fieldSpec.getLabel() == null) {
            return;
        }

        // Get all the other fields that overlap this one, and would be
        // blown by this setter
        for (Iterator i = recordSpec.overlappingFieldSpecsIterator(fieldSpec); i.hasNext();) {
            FieldSpec oFieldSpec = (FieldSpec) i.next();

            String label = oFieldSpec.getLabel();
            if (label == null) {
                continue;
            }
            String javaName = getInstanceJavaName(label, oFieldSpec.getOperandIndex(), false);
            String fieldName = getStaticJavaName(label, oFieldSpec.getOperandIndex());
            formatter.print("this.% = ", javaName);
            if (oFieldSpec.isArray()) {
                formatter.println("new %[%_num];", getIvClassName(oFieldSpec.getField()), fieldName);
            } else {
                formatter.println("null;");
            }

        }
    }

    /**
     * Emits accessors for each field spec in spec order; constants get none.
     */
    protected void genSettersAndGetters() throws IOException {
        formatter.println();
        for (Iterator itr = recordSpec.elementSpecIterator(); itr.hasNext();) {
            ElementSpec spec = (ElementSpec) itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec) spec;
                genSettersAndGetter(fieldSpec);
            }
        }
    }

    /**
     * Writes a blank line, then the element's source lines as one javadoc block inside a pre tag,
     * after dropping blank lines at both ends. For example, lines blank, A, B, blank give ifirst 1
     * and ilast 2, so only A and B print, with the closing tag on the B line. When every line is
     * blank, ifirst ends one past ilast, neither later loop runs, and only the blank line is
     * written.
     */
    protected void genSourceLineComments(ElementSpec spec) throws IOException {

        formatter.println(); // Give commented fields a line to themselves
        ArrayList lines = spec.getSourceLines();
        if (lines.size() == 0) {
            return;
        }

        // Find the first and last lines with non-blank text
        int ifirst = 0;
        int ilast = lines.size() - 1;
        for (ifirst = 0; ifirst <= ilast; ifirst++) {
            String s = (String) lines.get(ifirst);
            if (s.trim().length() > 0) {
                break;
            }
        }
        for (; ilast >= ifirst; ilast--) {
            String s = (String) lines.get(ilast);
            if (s.trim().length() > 0) {
                break;
            }
        }

        //generate the comments as javadoc
        for (int i = ifirst; i <= ilast; i++) {
            if (i == ifirst) {
                formatter.println("/** <pre>");
            }
            String s = (String) lines.get(i);
            formatter.print(s);
            if (i < ilast) {
                formatter.println();
            } else {
                formatter.println(" </pre> */");
            }
        }

    }

    /**
     * Emits the static field object through factory.get followed by the field object's simple
     * class name. Arguments depend on the type: byte length for strings and unmatched types, byte
     * length and signedness for int and long accessors, none for float and double. A labeled field
     * becomes a named static. An unlabeled one is still created inside a static block, so the
     * generated factory's offset moves past it.
     */
    protected void genStaticFieldDeclaration(String javaName, FieldSpec fieldSpec) throws IOException {

        Field field = fieldSpec.getField();
        String className = getUnqualifiedClassname(field.getClass());
        String access = (isGenProtectedFields()) ? "protected" : "public";

        if (javaName != null) {
            formatter.print("% static % % = ", access, className, javaName);
        } else {
            formatter.print("static { ");
        }
        formatter.print("factory.get%(", className);

        if (field instanceof StringField) {
            formatter.print(Integer.toString(field.getByteLength()));
        } else if (field instanceof IntAccessor) {
            IntAccessor binField = (IntAccessor) field;
            formatter.print(Integer.toString(field.getByteLength()));
            formatter.print(", ");
            formatter.print((binField.isSigned()) ? "true" : "false");
        } else if (field instanceof LongAccessor) {
            LongAccessor binField = (LongAccessor) field;
            formatter.print(Integer.toString(field.getByteLength()));
            formatter.print(", ");
            formatter.print((binField.isSigned()) ? "true" : "false");
        } else if ((field instanceof FloatAccessor) || (field instanceof DoubleAccessor)) {
            // no additional data
        } else {
            formatter.print(Integer.toString(field.getByteLength()));
        }

        if (javaName != null) {
            formatter.println(");");
        } else {
            formatter.println("); } ");
        }
    }

    /**
     * Emits the generated class's own factory and sets its trim default in a static block. It then
     * walks the spec in order, emitting field layouts and constants, and finally _DEFAULT_LEN from
     * the factory's maximum offset. The trailing comment prints the same maximum read from the
     * tracking factory; it matches only because every factory call written out is also mirrored
     * here.
     */
    protected void genStaticFieldLayout() throws IOException {

        String fcn = getUnqualifiedClassname(factory.getClass());
        formatter.println("protected static % factory = new %();", fcn, fcn);
        formatter.println("static { factory.setStringTrimDefault(%); } ", (getStringTrimDefault()) ? "true" : "false");

        for (Iterator itr = recordSpec.elementSpecIterator(); itr.hasNext();) {
            ElementSpec spec = (ElementSpec) itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec) spec;
                genStaticFieldLayout(fieldSpec);
            } else if (spec instanceof ConstantSpec) {
                ConstantSpec constantSpec = (ConstantSpec) spec;
                genConstant(constantSpec);
            }
        }

        formatter.println();
        formatter.println("public static final int _DEFAULT_LEN = factory.getMaximumOffset(); // % bytes", new StringBuffer().append(factory
                .getMaximumOffset()).toString());
    }

    /**
     * Emits the layout of one field while keeping the tracking factory in step with the generated
     * one. If the field's offset differs from the current one, an incrementOffset by the
     * difference is emitted; for example, current 4 and field offset 8 give incrementOffset(4).
     * The tracking factory is then moved past the field's length by hand, since no get call is
     * made on it here.
     */
    protected void genStaticFieldLayout(FieldSpec fieldSpec) throws IOException {

        genSourceLineComments(fieldSpec);

        int fieldOffset = fieldSpec.getField().getOffset();
        if (factory.getOffset() != fieldOffset) {
            formatter.println("static { factory.incrementOffset(%); } ", Integer.toString(fieldOffset - factory
                    .getOffset()));
            factory.setOffset(fieldOffset);
        }

        // For a dup count of zero, the offset is saved with pushOffset before the declaration and
        // restored with popOffset after it, in both the generated code and the tracking factory.
        // The next field therefore starts where this one did.
        if (fieldSpec.getDupCount() == 0) {
            formatter.println("static { factory.pushOffset(); } ");
            factory.pushOffset();
        }

        Field field = fieldSpec.getField();

        factory.setOffset(factory.getOffset() + field.getByteLength());

        String javaName = null;
        if (fieldSpec.getLabel() != null) {
            javaName = getStaticJavaName(fieldSpec.getLabel(), fieldSpec.getOperandIndex());
        }
        genStaticFieldDeclaration(javaName, fieldSpec);

        if (fieldSpec.getDupCount() == 0) {
            formatter.println("static { factory.popOffset(); } ");
            factory.popOffset();
        } else if (fieldSpec.isArray()) {
            String nen = Integer.toString(fieldSpec.getDupCount());
            String access = (isGenProtectedFields()) ? "protected" : "public";
            if (javaName != null) {
                nen = javaName + "_num";
                formatter.println("% static final int % = %;", access, nen, Integer.toString(fieldSpec.getDupCount()));
            }
            formatter.println("static { factory.incrementOffset((% - 1) * %); } ", nen,
                    (javaName != null) ? (javaName + ".getByteLength()") : Integer.toString(field.getByteLength()));
            factory.incrementOffset((fieldSpec.getDupCount() - 1) * field.getByteLength());
        }

    }

    /**
     * Closes the class opened by genHeader.
     */
    protected void genTrailer() throws IOException {
        formatter.println("}");
        formatter.println();
    }

    /**
     * Strips the package, so java.lang.String gives String; a name with no dot is returned whole.
     */
    private static String getUnqualifiedClassname(Class c) {
        String fqn = c.getName();
        int i = fqn.lastIndexOf('.');
        if (i < 0) {
            return fqn;
        }

        return fqn.substring(i + 1);
    }

    /**
     * Converts an underscore-separated label to camel case. The first letter of each part is
     * upper-cased, except the very first when upperFirst is false. The rest are lower-cased,
     * except a letter right after a digit, which is upper-cased. A positive index is appended
     * after an underscore, so CUST_NAME1X with index 2 and upperFirst false gives custName1X_2.
     * Only _ separates parts.
     */
    protected String getInstanceJavaName(String label, int index, boolean upperFirst) {
        StringTokenizer strtok = new StringTokenizer(label, "_");
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            char c = tok.charAt(0);
            // The flag doubles as loop state: after the first part it is forced true, so every
            // later part starts upper-case.
            if (!upperFirst) {
                sb.append(Character.toLowerCase(c));
                upperFirst = true;
            } else {
                sb.append(Character.toUpperCase(c));
            }
            char prevChar = c;
            for (int i = 1; i < tok.length(); i++) {
                c = tok.charAt(i);
                // Compares with the previous character, so in 1X the X is upper-cased, while a
                // digit after a letter is unaffected.
                if (Character.isDigit(prevChar) && !Character.isDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                } else {
                    sb.append(Character.toLowerCase(c));
                }
                prevChar = c;
            }
        }
        if (index > 0) {
            sb.append("_");
            sb.append(Integer.toString(index));
        }
        return sb.toString();
    }

    /**
     * Builds the constant-style name used for static fields. Parts split on _ or # are upper-cased
     * and joined with single underscores, then a positive index is appended; cust#name with index
     * 3 gives CUST_NAME_3. Repeated separators collapse because the tokenizer skips empty parts.
     */
    protected String getStaticJavaName(String label, int index) {
        StringTokenizer strtok = new StringTokenizer(label, "_#");
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            sb.append(tok.toUpperCase());
            if (strtok.hasMoreTokens()) {
                sb.append("_");
            }
        }
        if (index > 0) {
            sb.append("_");
            sb.append(Integer.toString(index));
        }
        return sb.toString();
    }

}
