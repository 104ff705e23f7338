/*
 * Generates Java source for a record class from a tree of COBOL storage specs read from an
 * adatafile. main parses name=value arguments, processLibrary walks each library member, and
 * processFile builds the spec tree and writes one class per member, either to a file under the
 * package directory or to standard output. generateJavaSourceOn writes the class in a fixed
 * sequence of passes over the tree: static field layout, cache variables, constructors, accessors,
 * then a static nested class for each group with an OCCURS. The passes share state: a
 * generation-time CobolDatatypeFactory that tracks the running offset the generated static
 * initializers will reach, the list of fields with VALUE constants, the list of array groups, and
 * the innerClass and useBufOffset flags that genInnerClasses switches while it writes nested
 * classes. COBOL symbols become Java names by splitting on hyphens and, when a symbol is not
 * unique, appending its ancestors' names.
 */
package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.BinaryAsBigDecimalField;
import com.ibm.jzos.fields.BinaryAsBigIntegerField;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.ByteArrayField;
import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.ExternalDecimalAsBigDecimalField;
import com.ibm.jzos.fields.ExternalDecimalAsBigIntegerField;
import com.ibm.jzos.fields.ExternalDecimalAsIntField;
import com.ibm.jzos.fields.ExternalDecimalAsLongField;
import com.ibm.jzos.fields.ExternalFloatField;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.FloatAccessor;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.PackedDecimalAsBigDecimalField;
import com.ibm.jzos.fields.PackedDecimalAsBigIntegerField;
import com.ibm.jzos.fields.PackedDecimalAsIntField;
import com.ibm.jzos.fields.PackedDecimalAsLongField;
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
 * Class used to generate inline, non-shared Java classes from a COBOL
 * structure.  The Java class generated contains methods for getting and
 * setting the individual fields.  The Strings used to identify the field are 
 * essentially the COBOL field names with hyphens removed and a mixed 
 * upper/lower case convention used for variable names.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class RecordClassGenerator {
	/***** main program and support methods *****/
	
	private static final String _TYPES_PACKAGE_NAME = "com.ibm.jzos.fields";
	
	// Each argument must be exactly one name=value pair, and names match case-insensitively. Every
	// boolean option is true only for the text true; any other value gives false. Defaults are:
	// adatafile //DD:SYSADATA, package mypackage, setters and caching on, and buffer offset,
	// string trimming and accessor javadoc off.
	public static void main(String[] args) throws IOException {
		String adatafile = "//DD:SYSADATA";
		String symbol = null;
		String packageName = "mypackage";
		String className = null;
		String outputDir = null;
		boolean useBufOffset = false;
		boolean genSetters = true;
		boolean genCache = true;
		boolean stringTrim = false;
		boolean genAccessorJavadoc = false;
		
		for (int i = 0; i < args.length; i++) {
			// Because the tokenizer splits on =, a value that itself contains = yields three
			// tokens and is rejected. name= with an empty value yields one token and is also
			// rejected.
			StringTokenizer strtok = new StringTokenizer(args[i], "=");
			if (strtok.countTokens() != 2) {
				throw new IllegalArgumentException("Argument '" + args[i] + "' not in the form: name=value");
			}
			String name = strtok.nextToken();
			String value = strtok.nextToken();
			
			if ("adatafile".equalsIgnoreCase(name))
				adatafile = value;
			else
			if ("outputDir".equalsIgnoreCase(name))
				outputDir = value;
			else
			if ("symbol".equalsIgnoreCase(name))
				symbol = value;
			else
			if ("package".equalsIgnoreCase(name))
				packageName = value;
			else
			if ("class".equalsIgnoreCase(name))
				className = value;
			else
			if ("genSetters".equalsIgnoreCase(name))
				genSetters = "true".equalsIgnoreCase(value);
			else
			if ("gencache".equalsIgnoreCase(name))
				genCache = "true".equalsIgnoreCase(value);
			else
			if ("bufOffset".equalsIgnoreCase(name))
				useBufOffset = "true".equalsIgnoreCase(value);
			else
			if ("stringTrim".equalsIgnoreCase(name))
				stringTrim = "true".equalsIgnoreCase(value);
			else
			if ("genAccessorJavadoc".equalsIgnoreCase(name))
				genAccessorJavadoc = "true".equalsIgnoreCase(value);
			else  {
				// Unknown names fail before anything is generated, so a misspelled option never
				// silently falls back to its default.
				throw new IllegalArgumentException("Argument '" + name + "' not recognized.");
			}
		}
		
		// One generator is configured here and reused for every library member; setSpecTree in
		// processFile resets its per-tree state before each member.
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setClassName(className);
		rcg.setPackageName(packageName);
		rcg.setUseBufOffset(useBufOffset);
		rcg.setGenSetters(genSetters);
		rcg.setGenCache(genCache);
		rcg.setStringTrimDefault(stringTrim);
		rcg.setGenAccessorJavadoc(genAccessorJavadoc);
		
		processLibrary(adatafile, outputDir, rcg, symbol);
	}

	/**
	 * Return a file object for the class file in the package directory
	 * under the given outputDir, creating the package directories as needed.
	 * Return null if no outputDir is given.
	 */
	public static File openOutputFile(RecordClassGenerator rcg, String outputDir) throws IOException {
		// A null return tells processFile to write to standard output instead of a file.
		if (outputDir == null) {
			return null;
		}
		// getClassName falls back to the root symbol of the spec tree, so this only fails when
		// neither an explicit class name nor a spec tree is set.
		if (rcg.getClassName() == null) {
			throw new IllegalArgumentException("Given RecordClassGenerator does not have a className or specTree");
		}

		outputDir = LibraryUtil.resolveLeadingTilde(outputDir);
		File dir = new File(outputDir);
		if (!dir.exists()) {
			throw new IllegalArgumentException("Output directory \"" + outputDir + "\" does not exist");
		}
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("Output directory \"" + outputDir + "\" is not a directory");
		}
		// Dots become path separators. For example, package a.b with outputDir /out and class
		// CustRec gives /out/a/b/CustRec.java.
		String packageName = rcg.getPackageName().replace('.','/');
		dir = new File(dir, packageName);
		// mkdirs creates every missing level. The exists check keeps an existing package directory
		// from counting as a failure, since mkdirs returns false when it creates nothing.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Unable to make directory: " + dir.getCanonicalPath());
		}
		return new File(dir, rcg.getClassName() + ".java");
	}
	
	// Strips the package from a class name, so com.x.StringField becomes StringField. The
	// generated file imports the whole field package, so the short name resolves there.
	private static String getUnqualifiedClassname(Class c) {
		String fqn = c.getName();
		int i = fqn.lastIndexOf('.');
		if (i < 0) {
			return fqn;
		}
		return fqn.substring(i+1);
	}
	
	// Generates one class from one adatafile member. Any Throwable is reported on standard error
	// and swallowed, so processLibrary moves on to the next member after a failure.
	private static void processFile(String adatafile, 
									String outputDir,
									RecordClassGenerator rcg, 
									String symbol) 
	{
		BufferedWriter wtr = null;
		try {
			adatafile = LibraryUtil.resolveLeadingTilde(adatafile);
			RecordSpecTreeBuilder specBuilder = new RecordSpecTreeBuilder();
			specBuilder.setSelectedSymbolName(symbol);
			StorageSpec specTree = specBuilder.process(adatafile);
            // The spec tree must be set before openOutputFile, because the file name comes from
            // getClassName, which may be derived from this tree's root symbol.
            rcg.setSpecTree(specTree);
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
	        // Closing in finally flushes the buffered writer even when generation threw part way
	        // through; errors on close are ignored.
	        try {if (wtr != null) {wtr.close();}} catch (Throwable e) {}	
		}
	}
	
	// Expands adatafile into its members (a PDS or directory can yield several names) and
	// generates each in turn.
	private static void processLibrary(	String adatafile, 
										String outputDir,
										RecordClassGenerator rcg, 
										String symbol) 
	throws IOException 
	{
		List files = LibraryUtil.getLibraryMembers(adatafile);
		if (files.size() == 0) {
			throw new IllegalArgumentException("The given adatafile PDS or directory was empty");
		}
		// With several members, a fixed class name or selected symbol would apply to every member
		// alike, so both are dropped and each class name comes from that member's root symbol. An
		// output directory is required so each member gets its own file instead of all of them
		// going to standard output.
		if (files.size() > 1) {
			if (rcg.getClassName() != null) {
				System.err.println("class=className argument cannot be specified if a adatafile PDS or directory is processed and is ignored");
				rcg.setClassName(null);
			}
			if (symbol != null) {
				System.err.println("symbol=name argument cannot be specified if a adatafile PDS or directory is processed and is ignored");
				symbol = null;
			}
			if (outputDir == null) {
				throw new IllegalArgumentException("The outputDir= argument must be supplied when processing a PDS or directory");
			}
		}
		
		Iterator i = files.iterator();
		while (i.hasNext()) {
			String filename = (String) i.next();
			processFile(filename, outputDir, rcg, symbol);
		}
	}

	/***** instance vars and methods *****/
	
	private String className = null;                  //the outer java class name
	// Created anew around the given writer by each generateJavaSourceOn call and used by every gen
	// method; it stays null until then.
	private LineFormatter formatter;                  //used to format generated java src
	// Generation-time copy of the factory the generated class uses. Each step that emits a static
	// factory offset change applies the same change here, so getOffset() shows the offset the
	// generated static initializers will have reached at that point.
	private CobolDatatypeFactory factory = new CobolDatatypeFactory();
	// Filled by genStaticFieldLayout(FieldSpec) for each field whose VALUE became an _ival
	// constant, then read by genConstructors and genSetInitialValuesMethod, which therefore must
	// run after the layout pass.
	private ArrayList fieldSpecsWithInitialValues = new ArrayList();
	// Array groups collected by findInnerClassSpecs in depth-first order; genInnerClasses writes
	// one nested class for each.
	private ArrayList innerClassSpecs = new ArrayList();
	// genClassHeader adds the static modifier to the class header while this is true.
	private boolean innerClass = false;      //true when generation inner classes
	private boolean genDebugComments = false;
	private boolean genProtectedFields = true;	
	private boolean genAccessorJavadoc = false;	
	private boolean genSetters = true;	
	private boolean genCache = true;
	private boolean stringTrimDefault = false;
	private String packageName = "mypackage";
	// genInnerClasses forces this to true while it writes nested classes and restores it
	// afterwards.
	private boolean useBufOffset = false;			//include offset in buffer
	// Must be a non-array GroupSpec (see validateSpecTree); genInnerClasses points it at each
	// array group in turn.
	private StorageSpec specTree;					//tree of COBOL element specs
	
	public RecordClassGenerator() {
	}
	
	/**
	 * Construct a generator object and use the given aStorageSpec to generate
	 * the Java source.
	 */
	public RecordClassGenerator(StorageSpec aStorageSpec) {
		setSpecTree(aStorageSpec);
	}

	/**
	 * Generate Java source code based on the given specTree described by
	 * one or more aElementSpecs.  The generated source for the specTree
	 * is written to the writer.
	 */
	public void generateJavaSourceOn(Writer writer) throws IOException {
		// The order of passes matters. The layout pass records the VALUE fields used by the
		// constructors and by setInitialValues. It also clears the value clause of unsupported
		// conditions, so the accessor pass later skips them.
		validateSpecTree();
		try {			
			//setup the formatter
			formatter = new LineFormatter(writer);
			
			//locate inner classes to generate
			findInnerClassSpecs(specTree);
			
			//begin generating source
			genFileHeader();
			genClassHeader();
			genStaticFieldLayout();		
			genInstanceVariables();
			genConstructors();
			genBufferAccessors();
			genSetInitialValuesMethod();
			genGettersAndSetters();	
			// Runs after the outer accessors because it clears the OCCURS, offset and variable
			// location of each array group, and the outer class's indexed getters and _EndOffset
			// methods read those first.
			genInnerClasses();
			genClassTrailer();
			
		} finally {
	        // Flushes even on failure so partial output reaches the writer; the writer itself is
	        // not closed here and stays the caller's to close.
	        try {writer.flush();} catch (Throwable e) {} //eat
		}
	}
	
	/**
	 * Return the outer class name if set, otherwise derive it from the
	 * symbol of the root element.
	 * Return null if there is no root element specified.
	 */
	public String getClassName() {
		if (className != null)
			return className;
		if (specTree == null)
			return null;
		// For example, a unique root symbol CUST-REC yields CustRec.
		return getInstanceJavaName(specTree, true);
	}
	/**
	 * Return the package for the class.
	 */
	public String getPackageName() {
		return this.packageName;
	}
	/**
	 * Return the root spec tree.
	 */
	public StorageSpec getSpecTree() {
		return specTree;
	}	
	/**
	 * Return the default for how string trailing blanks and high-values
	 * are removed.  This setting is passed to the field factory
	 * of the generated class.
	 */
	public boolean getStringTrimDefault() {
		return stringTrimDefault;
	}
	/**
	 * Set the default for how string trailing blanks and high-values
	 * are removed.  This setting is passed to the field factory
	 * of the generated class.
	 */
	public void setStringTrimDefault(boolean value) {
		this.stringTrimDefault = value;
	}
	
	/**
	 * Return true if debug comments showing the offsets of each
	 * element are generated.
	 */
	public boolean isGenDebugComments() {
		return this.genDebugComments;
	}
	/**
	 * Return true if the generated static field declarations are
	 * protected rather than public.
	 */
	public boolean isGenProtectedFields() {
		return genProtectedFields;
	}
	/**
	 * If true, generate a /** javadoc comment above each accessor
	 * that contains the COBOL source lines from the generating record.
	 */
	public boolean isGenAccessorJavadoc() {
		return genAccessorJavadoc;
	}
	/**
	 * If false, setters are not generated.
	 */
	public boolean isGenSetters() {
		return genSetters;
	}
	/**
	 * Return true if generated accessors use the byteBufferOffset.
	 */
	public boolean isUseBufOffset() {
		return useBufOffset;
	}
	/**
	 * Set the outer class name for the class generated.
	 */
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * Generate debug comments showing the offsets of each element.
	 */
	public void setGenDebugComments(boolean genDebugComments) {
		this.genDebugComments = genDebugComments;
	}
	/**
	 * If true, the generated static field declarations are protected,
	 * otherwise they are public.
	 */
	public void setGenProtectedFields(boolean genProtectedFields) {
		this.genProtectedFields = genProtectedFields;
	}
	/**
	 * If true, generate a /** javadoc comment above each accessor
	 * that contains the COBOL source lines from the generating record.
	 */
	public void setGenAccessorJavadoc(boolean genAccessorJavadoc) {
		this.genAccessorJavadoc = genAccessorJavadoc;
	}
	/**
	 * If false, setters are not generated.
	 */
	public void setGenSetters(boolean genSetters) {
		this.genSetters = genSetters;
	}
	/**
	 * If true, some accessors use cached instance variables to
	 * improve performance where a field or group element is
	 * referenced more than once.
	 */
	public boolean isGenCache() {
		return genCache;
	}
	/**
	 * If true, some accessors use cached instance variables to
	 * improve performance where a field or group element is
	 * referenced more than once.
	 */
	public void setGenCache(boolean value) {
		this.genCache = value;
		// Pushes the setting onto the current tree. setSpecTree applies it to any later tree, so
		// the option and the tree may be set in either order.
		if (specTree != null) {
			specTree.setGenerateCachedAccessors(value);
		}
	}
	/**
	 * Set the package name for the class.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * Set the root spec tree and do any post-processing needed.
	 */
	public void setSpecTree(StorageSpec specTree) {
		// Resets every piece of per-tree state, which lets one generator be reused across trees as
		// processLibrary does. validateSpecTree throws for a null root, a non-group root or a root
		// with OCCURS.
		this.specTree = specTree;
		validateSpecTree();
		this.specTree.setGenerateCachedAccessors(isGenCache());
		formatter = null;
		innerClass = false;
		fieldSpecsWithInitialValues = new ArrayList();
		factory = new CobolDatatypeFactory();
		innerClassSpecs = new ArrayList();		
	}
	/**
	 * Set whether accessors use the byteBufferOffset.
	 */
	public void setUseBufOffset(boolean useBufOffset) {
		this.useBufOffset = useBufOffset;
	}
	
	// Recurses depth-first through groups, adding each array group before its descendants,
	// including array groups nested inside other array groups. Elements marked to skip are not
	// descended into.
	protected void findInnerClassSpecs(StorageSpec storageSpec) throws IOException {
		if (storageSpec.isSkipCodeGeneration())
			return;
		if (!(storageSpec instanceof GroupSpec))
			return;
		
		Iterator iter = storageSpec.getChildren().iterator();
		while (iter.hasNext()) {
			ElementSpec spec = (ElementSpec) iter.next();
			if (spec instanceof GroupSpec) {
				GroupSpec groupSpec = (GroupSpec) spec;
				if (groupSpec.isArray()) {
					innerClassSpecs.add(groupSpec);
				}
				findInnerClassSpecs(groupSpec);
			}
		}		
	}
	// The offset accessor is written only when the generated class has a _byteBufferOffset field,
	// which genInstanceVariables declares under the same flag.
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
	// Writes cacheOdoSizes, which the buffer constructor calls when bufferContainsData is true. It
	// reads each ODO count from the buffer into its cache variable so the variable-length
	// accessors can compute their offsets.
	protected void genCacheOdoSizesMethod() throws IOException {
		formatter.println();
		formatter.println("private void cacheOdoSizes() {");
			genOdoObjectInitializers(specTree);						
		formatter.println("}");		
	} 
	protected void genClassHeader() throws IOException {
		// For example, outer class CustRec gives public class CustRec {, while a nested class
		// gives public static class Items {.
		formatter.println("public% class % {", 
				(innerClass ? " static" : ""),
				getClassName());		
	}
	protected void genClassTrailer() throws IOException {
		formatter.println();
		formatter.println("}");
	}
	// Writes an is-method comparing the parent field's getter with the condition's constant. For
	// condition RETAIL on an int field CUST-TYPE this gives public boolean isRetail() { return
	// getCustType() == RETAIL; }.
	protected void genConditionMethod(ConditionSpec conditionSpec) throws IOException {
		// The layout pass sets the value clause to null when no constant could be generated, so
		// such conditions get no method.
		if (conditionSpec.getValueClause() == null) {
			return;  //ignore conditions without a value
		}
		FieldSpec fieldSpec = (FieldSpec) conditionSpec.getParent();
		Field field = fieldSpec.getField();
		String fieldJavaName = getInstanceJavaName(fieldSpec, true);
		String conditionConstName = getStaticJavaName(conditionSpec);
		String conditionJavaName = getInstanceJavaName(conditionSpec, true);
		String equals;
		String closeEquals;
		// Primitive getters compare with ==, while object-typed getters compare with equals, since
		// == on objects would test identity.
		if (field instanceof IntAccessor 
			|| field instanceof LongAccessor 
			|| field instanceof FloatAccessor 
			|| field instanceof DoubleAccessor) 
		{
			equals = " == ";
			closeEquals = "";
		} else {
			equals = ".equals(";
			closeEquals = ")";
		}
		formatter.println();
		formatter.println("public boolean is%() {", 
				conditionJavaName);
		formatter.println("return get%()%%%;", 
				fieldJavaName,
				equals,
				conditionConstName,
				closeEquals);
		formatter.println("}");				
	}
	// The buffer constructor is always written. With useBufOffset and an ODO its signature is
	// (byte[] buffer, int bufOffset, boolean bufferContainsData), and the generated code keeps the
	// caller's array by reference.
	protected void genConstructors() throws IOException {
		formatter.println();
		formatter.println();
		formatter.println("public % (byte[] buffer%%) {", 
				getClassName(),
				(useBufOffset ? ", int bufOffset" : ""),
				(specTree.containsOdo() ? ", boolean bufferContainsData" : ""));
		   formatter.println("this._byteBuffer = buffer;");
		   if (useBufOffset) {
			   formatter.println("this._byteBufferOffset = bufOffset;");
		   }
		   if (specTree.containsOdo()) {
			   formatter.println("if (bufferContainsData) {");
					formatter.println("cacheOdoSizes();");
			   formatter.println("}");
		   }
		formatter.println("}");
		
		// A record containing an ODO has no fixed length (its _len is negative), so it gets
		// cacheOdoSizes instead of a no-argument constructor that would allocate _len bytes.
		if (specTree.containsOdo()) {
			genCacheOdoSizesMethod();
		} else {
			formatter.println();
			formatter.println("public % () {", 
					getClassName());
			   // For example, root CUST-REC gives this._byteBuffer = new byte[CUST_REC_len];,
			   // after which VALUE fields are written into the fresh buffer.
			   formatter.println("this._byteBuffer = new byte[%_len];", getStaticJavaName(specTree));
			   if (fieldSpecsWithInitialValues.size() > 0) {
			       formatter.println("setInitialValues();");				   
			   }
			formatter.println("}");
		}
	}
	protected void genFileHeader() throws IOException {
		String pkg = getPackageName();
		// A null or blank package omits the package statement, which places the class in the
		// default package.
		if (pkg != null && pkg.trim().length() > 0) {
		  formatter.println("package %;", getPackageName());
		}
		formatter.println("import %.*;", _TYPES_PACKAGE_NAME);
		// The cast holds because validateSpecTree requires a GroupSpec root. java.math is imported
		// only when a BigDecimal or BigInteger accessor will appear.
		if (((GroupSpec) specTree).containsBigDecimalsOrIntegers()) {
			formatter.println("import java.math.*;");			
		}
		formatter.println();
		// The generated file records the generator's class name and the current time in a comment
		// line.
		formatter.println("// Generated by % on %", getClass().getName(), Calendar.getInstance().getTime());
		formatter.println();
	}
	// Writes the getter, the optional setter and, for an ODO field, its _EndOffset method. Each
	// body combines three things: the static Field constant named by getStaticJavaName, an
	// optional cache variable named by getInstanceJavaName, and offset terms for arrays, variable
	// location and the buffer offset.
	protected void genGetterAndSetter(FieldSpec fieldSpec) throws IOException {
		Field field = fieldSpec.getField();
		String symbol = fieldSpec.getSymbol();
		// Elements without a symbol get no accessors.
		if (symbol == null)
			return;		
		String javaName = getInstanceJavaName(fieldSpec, true);
		String javaArgName = getInstanceJavaName(fieldSpec, false);
		// The cache variable is named like custId for CUST-ID. For an array field it becomes
		// custId[_arrayIndex], so each element is cached separately.
		String javaInstanceVariable = javaArgName;
		String javaFieldName = getStaticJavaName(fieldSpec);
		String typeName, getter, setter, primitiveGetter;  
		typeName = getter = setter = primitiveGetter = "";
		String typeConstructor = "";
		if (fieldSpec.isArray()) {
			javaInstanceVariable += "[_arrayIndex]";
		}
		
		// Maps the field class to a Java type and to the get/put method suffix of the static
		// field. For primitive types, typeConstructor boxes the value into the cache and
		// primitiveGetter unboxes it. Fields of any other class get no accessors.
		if (field instanceof StringField) {
			typeName = "String";
			getter = ".getString";
			setter = ".putString";
		} else
		if (field instanceof IntAccessor) {
			typeName = "int";
			primitiveGetter = ".intValue()";
			getter = ".getInt"; 
			setter = ".putInt";
			typeConstructor = "new Integer(";
		} else
		if (field instanceof LongAccessor) {
			typeName = "long";
			primitiveGetter = ".longValue()";
			getter = ".getLong"; 
			setter = ".putLong";
			typeConstructor = "new Long(";
		} else
		if (field instanceof FloatAccessor) {
			typeName = "float";
			primitiveGetter = ".floatValue()";
			getter = ".getFloat"; 
			setter = ".putFloat";
			typeConstructor = "new Float(";
		} else
		if (field instanceof DoubleAccessor) {
			typeName = "double";
			primitiveGetter = ".doubleValue()";
			getter = ".getDouble"; 
			setter = ".putDouble";
			typeConstructor = "new Double(";
		} else					
		if (field instanceof ByteArrayField) {
			typeName = "byte[]";
			getter = ".getByteArray";
			setter = ".putByteArray";
		} else
		if (field instanceof BigDecimalAccessor) {
			typeName = "BigDecimal";
			getter = ".getBigDecimal"; 
			setter = ".putBigDecimal";
		} else
		if (field instanceof BigIntegerAccessor) {
			typeName = "BigInteger";
			getter = ".getBigInteger"; 
			setter = ".putBigInteger";
		} else {
			return;
		}
		
		// Offset terms are joined in a fixed order. For example, a variably located array field in
		// a nested class passes _variableOffset + _arrayOffset + _byteBufferOffset; with no terms,
		// the field's own static offset is used alone.
		StringBuffer offsets = new StringBuffer();
		if (fieldSpec.isVarLoc()) {			
			offsets.append("_variableOffset"); 
		}
		if (fieldSpec.isArray()) {
			if (offsets.length() > 0) {
				offsets.append(" + ");
			}
			offsets.append("_arrayOffset");
		}
		if (useBufOffset) {
			if (offsets.length() > 0) {
				offsets.append(" + ");
			}
			offsets.append("_byteBufferOffset");
		}
		
		formatter.println();
		if (genAccessorJavadoc) {
			genSourceLineComments(fieldSpec);
		}
		formatter.println("public % get%(%) {", 
				typeName, 
				javaName,
				(fieldSpec.isArray() ? "int _arrayIndex" : ""));
		   // With caching on, the read sits inside if (x == null), so the buffer is read only on
		   // the first call; the brace is closed after the read.
		   if (fieldSpec.isGenerateCachedAccessors()) {
		      formatter.println("if (% == null) {", 
				    javaInstanceVariable);
		   };
		   // A getter for a field holding an ODO count only throws. Its cache is filled by
		   // cacheOdoSizes or by the setter, and with caching on the throw runs only while the
		   // cache is still null.
		   if (fieldSpec.containsOdoObject()) {
			   formatter.println("throw new IllegalStateException(\"ODO object not initialized\");");
		   } else {		   
			   // A variable-length string gets a temporary StringField at the static field's
			   // offset. Its length is the current value of the ODO object, read through that
			   // object's getter.
			   if (fieldSpec.isVarLenString()) {					
				   OccursDependingOn odo = (OccursDependingOn) fieldSpec.getOccurs();
				   StorageSpec odoObject = odo.getOdoObject();
				   formatter.println(
					   "StringField _field = new StringField(%.getOffset(), get%(), false);",
					   javaFieldName,
					   getInstanceJavaName(odoObject, true));
				   javaFieldName = "_field";
			   }
			   // Variably located fields follow an ODO, so their base is the preceding ODO's end
			   // offset, computed at run time by its get..._EndOffset method.
			   if (fieldSpec.isVarLoc()) {
				   VariableOffset vOffset = (VariableOffset) fieldSpec.getOffset();
				   StorageSpec previousOdo = vOffset.getOdo();
				   formatter.println(
					 "int _variableOffset = get%_EndOffset();",
					 getInstanceJavaName(previousOdo, true));
			   } 
   		       // For example, index 3 of a 4-byte field gives _arrayOffset 12.
   		       if (fieldSpec.isArray()) {
				  formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", 
					 javaFieldName		
				  );
			   }
			   // Emits either return CUST_ID.getInt(_byteBuffer...); or, when caching, custId =
			   // new Integer(CUST_ID.getInt(_byteBuffer...)); the extra closing parenthesis for
			   // the boxing call is added only in that case.
			   formatter.println("%%%(_byteBuffer%)%;", 
					  (fieldSpec.isGenerateCachedAccessors() 
							  ? (javaInstanceVariable + " = " + typeConstructor) 
							  : "return "),
					  javaFieldName,
					  getter,
					  (offsets.length() > 0 ? ", " +  offsets : ""),
					  (typeConstructor.length() > 0 && fieldSpec.isGenerateCachedAccessors() ? ")" : ""));   
		   }
		   if (fieldSpec.isGenerateCachedAccessors()) {
		      formatter.println("}");
		      // Cached getters return the cache, unboxing primitives, as in return
		      // custId.intValue();.
		      formatter.println("return %%;", javaInstanceVariable, primitiveGetter);
		   };
		formatter.println("}");
		
		// With setters turned off, only the getter is written.
		if (!genSetters)
			return;
		
		// The getter may have replaced the name with the local _field, so the static field name is
		// restored before the setter is written.
		javaFieldName = getStaticJavaName(fieldSpec);
		
		formatter.println();
		if (genAccessorJavadoc) {
			genSourceLineComments(fieldSpec);
		}		
		formatter.println("public void set%(%% %) {", 
				javaName, 
				(fieldSpec.isArray() ? "int _arrayIndex, " : ""),
				typeName, 
				javaArgName);
		// Skips the write when the new value equals the cached one, compared with the static
		// field's two-argument equals.
		if (fieldSpec.isGenerateCachedAccessors()) {									
		   formatter.println("if (%.equals(this.%, %)) {",
				   javaFieldName, 
				   javaInstanceVariable,
				   javaArgName);
		   formatter.println("return;");
		   formatter.println("}");
		}				
		   // An ODO count cannot change once known, because every variably located element after
		   // it depends on it; only a null cache allows the first set.
		   if (fieldSpec.containsOdoObject()) {										
			   formatter.println("if (this.% != null) {", 
					   javaInstanceVariable);
			       formatter.println("throw new IllegalStateException(\"ODO object size may not be altered once set\");");
			   formatter.println("}");
		   }				
		   if (fieldSpec.isVarLenString()) {	
			OccursDependingOn odo = (OccursDependingOn) fieldSpec.getOccurs();
			StorageSpec odoObject = odo.getOdoObject();
			formatter.println(
				"StringField _field = new StringField(%.getOffset(), get%(), false);",
				javaFieldName,
				getInstanceJavaName(odoObject, true));
			   javaFieldName = "_field";
		   }
		   if (fieldSpec.isVarLoc()) {							   
			   VariableOffset vOffset = (VariableOffset) fieldSpec.getOffset();
			   StorageSpec previousOdo = vOffset.getOdo();
			   formatter.println(
				 "int _variableOffset = get%_EndOffset();",
				 getInstanceJavaName(previousOdo, true));
		   }						   
		   if (fieldSpec.isArray()) {					
			   formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", 
					   javaFieldName
			   		);
		   }							   
		   // For example, CUST_ID.putInt(custId, _byteBuffer, _byteBufferOffset); the value comes
		   // before the buffer, unlike in the getter.
		   formatter.println("%%(%, _byteBuffer%);", 
				   javaFieldName,
				   setter,
				   javaArgName,
				   (offsets.length() > 0 ? ", " +  offsets : ""));
		   
		   if (fieldSpec.isGenerateCachedAccessors()) {										  
			   // The cache is refreshed after the put, so a later get returns the new value
			   // without rereading the buffer.
			   formatter.println("this.% = %%%;",
					   javaInstanceVariable,
					   typeConstructor,
					   javaArgName,
					   (typeConstructor.length() > 0 ? ")" : ""));	
		   }	
		formatter.println("}");	
		
		// An OCCURS DEPENDING ON makes the storage after this field variable, so the field gets an
		// _EndOffset method that later elements use as their base.
		if (fieldSpec.isOdo()) {
			//generate the getter for _EndOffset based on this ODO object			
			genOdoEndOffsetMethod(fieldSpec);
		}
	};
	// Array groups get only an indexed getter returning a nested-class object, and their children
	// are handled inside that class, hence false. A group marked for a string field also gets
	// String accessors over its whole extent through a synthetic FieldSpec, and true lets its
	// children get their own accessors as well.
	protected boolean genGetterAndSetter(GroupSpec groupSpec) throws IOException {
		//return true if children of group should be processed
		
		if (groupSpec.isArray()) {
			//this is a group inside an OCCURS, just use a getter (no setter)
			genInnerClassIndexedGetter(groupSpec);
			if (groupSpec.isOdo()) {
				//generate the getter for _EndOffset based on this ODO object			
				genOdoEndOffsetMethod(groupSpec);					
			}			
			return false;			
		}
		
		if (groupSpec.isGenerateStringField()) {
			//use a stringfield accessor
			FieldSpec stringFieldSpec = new FieldSpec();
			stringFieldSpec.setSymbol(groupSpec.getSymbol());
			stringFieldSpec.setOffset(groupSpec.getOffset());
			// This StringField only selects the String accessor kind; the generated code names the
			// static constant declared by the layout pass, not this object's offset.
			stringFieldSpec.setField(new StringField(0, groupSpec.getSize()));
			stringFieldSpec.setGenerateCachedAccessors(groupSpec.isGenerateCachedAccessors());
			genGetterAndSetter(stringFieldSpec);
		}
		return true;
	}
	// Pre-order walk: each element's accessors come before its children's, and a field's condition
	// children produce is-methods right after it.
	protected void genGetterAndSetter(StorageSpec storageSpec) throws IOException {
		if (storageSpec.isSkipCodeGeneration()) {
			return;
		}
		
		boolean traverseChildren = true;		
		if (storageSpec instanceof GroupSpec) {
			traverseChildren = genGetterAndSetter((GroupSpec) storageSpec);
		} else {
			genGetterAndSetter((FieldSpec) storageSpec);
		}
		
		if (traverseChildren) {
			Iterator iter = storageSpec.getChildren().iterator();
			while (iter.hasNext()) {
				ElementSpec spec = (ElementSpec) iter.next();
				if (spec instanceof StorageSpec) {
					genGetterAndSetter((StorageSpec) spec);
			   	} else
				if (spec instanceof ConditionSpec) {
				   genConditionMethod((ConditionSpec) spec);
				}
			}
		}
	}
	protected void genGettersAndSetters() throws IOException {
        formatter.println();
		genGetterAndSetter(specTree);		
	}

	// Writes one static nested class per array group by rerunning the same passes with switched
	// state. useBufOffset is forced on because each nested object views a slice of the outer
	// buffer at an offset, innerClass adds static, and className names the class. useBufOffset,
	// innerClass and className are restored after the loop.
	protected void genInnerClasses() throws IOException {
		boolean saveBufOffset = useBufOffset;
			useBufOffset = true;	//inner classes use the buffer offset
				innerClass = true;
					String saveClassName = className;
						Iterator i = innerClassSpecs.iterator();
						while (i.hasNext()) {
							GroupSpec groupSpec = (GroupSpec) i.next();
								
							className = getInstanceJavaName(groupSpec, true);
							// Each group is laid out as if it were the root record.
							specTree = groupSpec;
							
							//make inner class values look root level
							groupSpec.setOccurs(null);
							// Clearing OCCURS, offset and variable location makes the passes treat
							// the group as a root, with no _num or _offset constants and offsets
							// from 0. Its children were already rebased to the group start by
							// removeVariableOffsetsFromAllChildren during the outer layout.
							groupSpec.setOffset(new Offset(0));
							groupSpec.setVarLoc(false);
							
					        // The mirror factory restarts at 0, like the fresh factory declared in
					        // the nested class. The VALUE list is emptied so only this group's
					        // fields get initial values.
					        factory.setOffset(0);
					        fieldSpecsWithInitialValues = new ArrayList();

					        genSourceLineComments(groupSpec);
							// Nested classes are written one after another inside the outer class,
							// so an array group nested in another becomes a sibling nested class
							// rather than a class inside its parent's class.
							genClassHeader();
							genStaticFieldLayout();
							genInstanceVariables();
							genConstructors();
							genBufferAccessors();
							genSetInitialValuesMethod();
							genGettersAndSetters();
						    genClassTrailer();
						}
				innerClass = false;
			useBufOffset = saveBufOffset;	
		className = saveClassName;
	}
	protected void genInnerClassIndexedGetter(GroupSpec groupSpec) throws IOException {
		// The groupSpec is inside an OCCURS, so just generate a getter (no setter)
		// An indexed getter looks like this:
		//
		//	public MYINNERCLASS getMyInnerClass(int _arrayIndex) {
		//		int _arrayOffset = _arrayIndex * MYFIELD_len;
		//		return new MYINNERCLASS(_byteBuffer, _byteBufferOffset + MYFIELD_offset + _arrayOffset);
		//	}		
		//
		String innerClassName = getInstanceJavaName(groupSpec, true);
		String javaInstanceVariable = getInstanceJavaName(groupSpec, false) + "[_arrayIndex]";
		String javaFieldName = getStaticJavaName(groupSpec);
		
		formatter.println("public % get%(int _arrayIndex) {", innerClassName, innerClassName);		
		   if (groupSpec.isGenerateCachedAccessors()) {                                  
		      formatter.println("if (% == null) {", 
		    		  javaInstanceVariable);
		   }
		   if (groupSpec.isVarLoc()) {
			   VariableOffset vOffset = (VariableOffset) groupSpec.getOffset();
			   StorageSpec previousOdo = vOffset.getOdo();
			   formatter.println(
				 "int _variableOffset = get%_EndOffset();",
				 getInstanceJavaName(previousOdo, true));
		   }
		   // For example, ITEMS at offset 20 with ITEMS_len 8 and index 2 in a nested class gives
		   // new Items(_byteBuffer, _byteBufferOffset + ITEMS_offset + _arrayOffset), which is 36
		   // past the buffer offset. The returned object shares the outer buffer.
		   formatter.println("int _arrayOffset = _arrayIndex * %_len;", javaFieldName);
		   if (groupSpec.isGenerateCachedAccessors()) {
			   formatter.print("% = ", javaInstanceVariable);
		   } else {
		       formatter.print("return ");
		   }
		   formatter.println("new %(_byteBuffer, %%_offset + _arrayOffset%%);", 
				   innerClassName,
				   (useBufOffset ? "_byteBufferOffset + " : ""),
				   javaFieldName,
				   (groupSpec.isVarLoc() ? " + _variableOffset" : ""));
		   if (groupSpec.isGenerateCachedAccessors()) {
			  formatter.println("}");
			  formatter.println("return %;", javaInstanceVariable);
		   }
		formatter.println("}");
	}
	// Cache variables use wrapper types so that null can mark a value not yet read from the
	// buffer; unsupported field classes get no variable.
	protected void genInstanceVariable(FieldSpec fieldSpec) throws IOException {
		Field field = fieldSpec.getField();
		String javaName = getInstanceJavaName(fieldSpec, false);
		String javaFieldName = getStaticJavaName(fieldSpec);
		
		String ivClassName;
		if (field instanceof StringField) {
			ivClassName = "String"; 
		} else
		if (field instanceof IntAccessor) {
			ivClassName = "Integer";
		} else
		if (field instanceof LongAccessor) {
			ivClassName = "Long";
		} else
		if (field instanceof BigDecimalAccessor) {
			ivClassName = "BigDecimal";
		} else
		if (field instanceof BigIntegerAccessor) {
			ivClassName = "BigInteger";
		} else
		if (field instanceof FloatAccessor) {
			ivClassName = "Float";
		} else
		if (field instanceof DoubleAccessor) {
			ivClassName = "Double";
		} else
		if (field instanceof ByteArrayField) {
			ivClassName = "byte[]";
		} else {
			return;
		}

		// For example, a cached array field AMT gives protected Integer[] amt = new
		// Integer[AMT_num];.
		genInstanceVariableCode(javaName, javaFieldName, ivClassName, fieldSpec.isArray());		
	}
	// An array group is cached as an array of nested-class objects, such as protected Items[]
	// items = new Items[ITEMS_num];, and returning false stops the walk because its children
	// belong to the nested class. A string group is cached as a String and its children still get
	// variables. Other groups declare nothing.
	protected boolean genInstanceVariable(GroupSpec groupSpec) throws IOException {		
		//return true if children of group should be processed
		
		String javaName = getInstanceJavaName(groupSpec, false);
		String javaFieldName = getStaticJavaName(groupSpec);
		
		String ivClassName;
		boolean isArray = false;
		if (groupSpec.isArray()) {
			ivClassName = getInstanceJavaName(groupSpec, true);  
			isArray = true;
		} else
		if (groupSpec.isGenerateStringField()) {
			ivClassName = "String"; 
		} else {
			return true;
		}
		genInstanceVariableCode(javaName, javaFieldName, ivClassName, isArray);
		return !groupSpec.isArray();
	}
	protected void genInstanceVariableCode(String javaName, 
										   String javaFieldName,
										   String ivClassName, 
										   boolean isArray) 
	throws IOException 
	{																
		formatter.print("protected %% %", 
				ivClassName, 
				(isArray ? "[]" : ""),
				javaName);
		if (isArray) {
			formatter.print(" = new %[%_num]", ivClassName, javaFieldName);
		}
		formatter.println(";");		
	}
	// The _byteBufferOffset field is declared under the same flag that makes accessors add it to
	// their offsets.
	protected void genInstanceVariables() throws IOException {
		formatter.println();
		formatter.println("protected byte[] _byteBuffer;");
		if (useBufOffset) {
			formatter.println("protected int _byteBufferOffset;");
		}
		if (isGenCache()) {
			formatter.println("// Instance variables used to cache field values");
		}		
		genInstanceVariables(specTree);
	}
	// Only elements flagged for cached accessors get a variable, but an unflagged group is still
	// descended, so its flagged children get theirs.
	protected void genInstanceVariables(StorageSpec storageSpec) throws IOException {
		if (storageSpec.isSkipCodeGeneration()) {
			return;
		}
		boolean traverseChildren = true;
		if (storageSpec.isGenerateCachedAccessors()) {
			if (storageSpec instanceof GroupSpec) {
				traverseChildren = genInstanceVariable((GroupSpec) storageSpec);
			} else {
				genInstanceVariable((FieldSpec) storageSpec);
			}
		}
		if (!traverseChildren) {
			return;
		}
		
		Iterator iter = storageSpec.getChildren().iterator();
		while (iter.hasNext()) {
			ElementSpec spec = (ElementSpec) iter.next();
			if (spec instanceof StorageSpec) {
				genInstanceVariables((StorageSpec) spec);
			}
		}		
	}
	// Writes get<Name>_EndOffset, which returns the first byte after the element's current
	// variable extent: start plus count times element length. For example, field ITEMS at static
	// offset 20 with 6-byte elements and ITEM-COUNT holding 3 gives 20 + 18 = 38.
	protected void genOdoEndOffsetMethod(StorageSpec storageSpec) throws IOException {  
		String javaName = getInstanceJavaName(storageSpec, true);
		String javaFieldName = getStaticJavaName(storageSpec);
		OccursDependingOn odo = (OccursDependingOn) storageSpec.getOccurs();		
		StorageSpec odoObject = odo.getOdoObject();
		Offset offset = storageSpec.getOffset();
		
		formatter.println();
		formatter.println("protected int get%_EndOffset() {", javaName);			
			formatter.print("int start = ");
				// When the element itself follows an earlier ODO, that earlier end offset is
				// added, so end offsets chain through every ODO in the record.
				if (storageSpec.isVarLoc()) {
					VariableOffset vOffset = (VariableOffset) offset;
					StorageSpec previousOdo = vOffset.getOdo();
					formatter.print("get%_EndOffset() + ", getInstanceJavaName(previousOdo, true));
				}
				// Array groups have int _offset and _len constants, while fields use their static
				// Field object's getOffset and getByteLength.
				if (storageSpec instanceof GroupSpec && storageSpec.isArray()) {
					formatter.println("%_offset;", javaFieldName);
				} else {
					formatter.println("%.getOffset();", javaFieldName);
				}
			formatter.println("int curLen = get%() * %%",
					getInstanceJavaName(odoObject, true),
					javaFieldName,
					( (storageSpec instanceof GroupSpec && storageSpec.isArray()) ? "_len;" : ".getByteLength();"));
			// The result excludes _byteBufferOffset; accessors add that term separately.
			formatter.println("return start + curLen;");
		formatter.println("}");					
	}
	// Writes one line of cacheOdoSizes, such as itemCount = new
	// Integer(ITEM_COUNT.getInt(_byteBuffer, _byteBufferOffset));. Long-valued counts are boxed as
	// Long, and every other field class is read with getInt.
	protected void genOdoObjectInitializer(FieldSpec fieldSpec) throws IOException {
		//initialize the cached instance variable for the odo object size
		if (!fieldSpec.containsOdoObject()) {
			return;
		}		
		String ivName = getInstanceJavaName(fieldSpec, false);
		String fieldName = getStaticJavaName(fieldSpec);
		
		//get the appropriate field getter
		String wrapperClass;
		String fieldGetter;
		if (fieldSpec.getField() instanceof LongAccessor) {
			wrapperClass = "Long";
			fieldGetter = "getLong";
		} else {
			wrapperClass = "Integer";
			fieldGetter = "getInt";					
		}
		formatter.println(
			"% = new %(%.%(_byteBuffer%));",
			ivName,
			wrapperClass,
			fieldName,
			fieldGetter,
			(useBufOffset ? ", _byteBufferOffset" : ""));			
	}
	// Walks every group's children, including those inside array groups, and writes an initializer
	// for each field that holds an ODO count; condition children are passed over.
	protected void genOdoObjectInitializers(StorageSpec storageSpec) throws IOException {
		//Cache the ODO object field values that set the size of other fields
		//in the generated instance.
		if (storageSpec instanceof FieldSpec) {
			genOdoObjectInitializer((FieldSpec) storageSpec);
		} else 
		if (storageSpec instanceof GroupSpec) {
			Iterator iter = storageSpec.getChildren().iterator();
			while (iter.hasNext()) {
				ElementSpec spec = (ElementSpec) iter.next();
				if (spec instanceof StorageSpec) {
					genOdoObjectInitializers((StorageSpec) spec);
				}
			}		
			
		} 
	}
    // Each redefine step is both written as a static block and applied to the mirror factory,
    // keeping the two offsets in step.
    protected void genPopRedefinesOffset(StorageSpec storageSpec) throws IOException {
    	formatter.println("static { factory.popOffset(); } ");
        factory.popOffset();		
	}
	// Saves the current offset and moves to the start of the redefined element, so the redefining
	// element's fields overlay those bytes; the pop after its children returns to the saved
	// offset. Groups without a string field have an int _offset constant, while fields and string
	// groups have a static Field whose getOffset gives the start.
	protected void genPushRedefinesOffset(StorageSpec storageSpec) throws IOException {
		StorageSpec redefinedSpec = storageSpec.getRedefines();
		String fieldName = getStaticJavaName(redefinedSpec);		
		String offset;
		if (redefinedSpec instanceof GroupSpec 
			&& ! ((GroupSpec) redefinedSpec).isGenerateStringField()) 
		{
			offset = fieldName + "_offset";
		} else {
			offset = fieldName + ".getOffset()";
		}		
		
		//generate pushOffset() and setOffset() calls to position the factory at the redefined field
		formatter.println("static { factory.pushOffset(); } ");
		formatter.println("static { factory.setOffset(%); } ",
			offset		
		);
		
		factory.pushOffset();
		factory.setOffset(redefinedSpec.getOffset().getOffset());			
	}
	// Written only when at least one field got an _ival constant; genConstructors calls it from
	// the no-argument constructor.
	protected void genSetInitialValuesMethod() throws IOException {
		//set the initial values for fields that contain a VALUE
		if (fieldSpecsWithInitialValues.size() == 0)
			return;

		formatter.println();
		formatter.println("public void setInitialValues() {");				
			Iterator i = fieldSpecsWithInitialValues.iterator();
			while (i.hasNext()) {
				FieldSpec fieldSpec = (FieldSpec) i.next();
				if (!genSetters) {
					// No setters: the value goes through the field as a setter puts it, by the
					// put method of the constant's type (genStaticConstantValue) at the setter's offsets.
					Field field = fieldSpec.getField();
					String offsets = (fieldSpec.isVarLoc() ? "get" + getInstanceJavaName(((VariableOffset) fieldSpec.getOffset()).getOdo(), true) + "_EndOffset()" : "");
					if (useBufOffset) {
						offsets += (offsets.length() > 0 ? " + " : "") + "_byteBufferOffset";
					}
					// For example, CUST_TYPE.putInt(CUST_TYPE_ival, _byteBuffer,
					// _byteBufferOffset);. Any field class not matched by the chain falls through
					// to putString.
					formatter.println("%.put%(%_ival, _byteBuffer%);",
						getStaticJavaName(fieldSpec),
						(field instanceof IntAccessor) ? "Int" : (field instanceof LongAccessor) ? "Long"
							: (field instanceof BigDecimalAccessor) ? "BigDecimal" : (field instanceof BigIntegerAccessor) ? "BigInteger"
							: (field instanceof FloatAccessor) ? "Float" : (field instanceof DoubleAccessor) ? "Double" : "String",
						getStaticJavaName(fieldSpec),
						(offsets.length() > 0 ? ", " + offsets : ""));
					continue;
				}
				// For example, setCustType(CUST_TYPE_ival);. Going through the setter also
				// refreshes any cache.
				formatter.println("set%(%_ival);", 
					getInstanceJavaName(fieldSpec, true),
					getStaticJavaName(fieldSpec)
				);
			}
		formatter.println("}");
	}
	protected void genSourceLineComments(ElementSpec spec) throws IOException {
        formatter.println();
		ArrayList lines = spec.getSourceLines();
		if (lines.size() == 0)
			return;
		
		int ifirst = 0;
		int ilast = lines.size() - 1;
		
		//remove blank lines from beginning and end
		
		for (ifirst = 0; ifirst <= ilast; ifirst++) {
			String s = (String) lines.get(ifirst);
			if (s.trim().length() > 0)
				break;
		}
		for (; ilast >= ifirst; ilast--) {
			String s = (String) lines.get(ilast);
			if (s.trim().length() > 0)
				break;	
		}
		
		for (int i=ifirst; i <= ilast; i++) {
			if (i == ifirst) {
				formatter.println("/** <pre>");		
			}			
			String s = (String) lines.get(i);
			// Every line but the last ends with println; the last is followed by the closing tag
			// on the same line.
			formatter.print(s);
			if (i < ilast) {
				formatter.println();
			} else {
			    formatter.println(" </pre> */");
			}
		}
	}
	// Returns true only when a constant was declared. It returns false for an empty clause, an
	// array field, a literal that Literal.toJavaCode cannot convert, or an unsupported field
	// class, and the last three leave a NOTE comment in the output. If the literal converts to 5
	// on an int field, it writes public static final int CUST_TYPE_ival = 5;.
	protected boolean genStaticConstantValue(
			FieldSpec fieldSpec, 
			String fieldName,
			String valueClause) 
	throws IOException {
		if (valueClause == null || valueClause.length() == 0)
			return false;
		if (fieldSpec.isArray()) {
			formatter.println("/** NOTE: constant expression not supported for array fields */");
			return false;
		}
			
		Field field = fieldSpec.getField();
		String constExpr = Literal.toJavaCode(valueClause, field);
		if (constExpr == null) {
			formatter.println("/** NOTE: constant expression not supported for this field */");
			return false;
		}
		//determine the java type of the field that is holding the constant value
		String javaType;
		if (field instanceof IntAccessor) {
			javaType = "int";
		} else
		if (field instanceof LongAccessor) {
			javaType = "long";
		} else
		if (field instanceof BigDecimalAccessor) {
			javaType = "BigDecimal";					
		} else
		if (field instanceof BigIntegerAccessor) {
			javaType = "BigInteger";
		} else
		if (field instanceof FloatAccessor) {
			javaType = "float";
		} else
		if (field instanceof DoubleAccessor) {
			javaType = "double";
		} else
		if (field instanceof StringField) {
			javaType = "String";
		} else {
			formatter.println("/** NOTE: constant expression not supported for this field */");
			return false;					
		}
        formatter.println("public static final % % = %;",
           javaType,
           fieldName,
           constExpr			
        );
        return true;
	}
	// Writes one static factory call that builds the field object, such as protected static
	// PackedDecimalAsIntField AMT = factory.getPackedDecimalAsIntField(5, true);. With a null
	// javaName, the call runs inside a bare static block and declares no constant.
	protected void genStaticFieldDeclaration(
			String javaName, Field field, int precision)
		throws IOException 
	{
		String className = getUnqualifiedClassname(field.getClass());
		
		if (javaName != null) {
        	formatter.print("% static % % = ",		
        		(isGenProtectedFields() ? "protected" : "public"),
        		className,
        		javaName
       	    );
		} else {
			// This static block is closed after the arguments are written.
			formatter.print("static { ");
		}

	    formatter.print("factory.get%(", 
	    		className);
	    
        // Arguments follow the field kind. Strings pass the byte length. Binary and packed kinds
        // pass precision and signedness, plus scale for the BigInteger and BigDecimal forms.
        // External decimal kinds also pass the trailing-sign, external-sign and blank-when-zero
        // flags. External float passes precision, scale and its three flags. Float and double pass
        // nothing, and any other class passes its byte length.
        if (field instanceof StringField) {
        	formatter.print(Integer.toString(field.getByteLength()));
        	
        } else 
        if (field instanceof BinaryAsIntField) {
        	BinaryAsIntField binField = (BinaryAsIntField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(binField.isSigned() ? "true" : "false");
        	
       	} else 
    	if (field instanceof BinaryAsLongField) {
        	BinaryAsLongField binField = (BinaryAsLongField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(binField.isSigned() ? "true" : "false");
        	
       	} else 
        if (field instanceof BinaryAsBigIntegerField) {
        	BinaryAsBigIntegerField binField = (BinaryAsBigIntegerField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(binField.getScale()));
        	formatter.print(", ");
        	formatter.print(binField.isSigned() ? "true" : "false");
        	
       	} else 
        if (field instanceof BinaryAsBigDecimalField) {
        	BinaryAsBigDecimalField binField = (BinaryAsBigDecimalField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(binField.getScale()));
        	formatter.print(", ");
        	formatter.print(binField.isSigned() ? "true" : "false");
        	
        } else 
        if (field instanceof PackedDecimalAsIntField) {
        	PackedDecimalAsIntField pdField = (PackedDecimalAsIntField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(pdField.isSigned() ? "true" : "false");
        	
       	} else 
        if (field instanceof PackedDecimalAsLongField) {
        	PackedDecimalAsLongField pdField = (PackedDecimalAsLongField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(pdField.isSigned() ? "true" : "false");
        	
       	} else 
        if (field instanceof PackedDecimalAsBigIntegerField) {
        	PackedDecimalAsBigIntegerField pdField = (PackedDecimalAsBigIntegerField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(pdField.getScale()));
        	formatter.print(", ");
        	formatter.print(pdField.isSigned() ? "true" : "false");
        	
        } else 
        if (field instanceof PackedDecimalAsBigDecimalField) {
        	PackedDecimalAsBigDecimalField pdField = (PackedDecimalAsBigDecimalField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(pdField.getScale()));
        	formatter.print(", ");
        	formatter.print(pdField.isSigned() ? "true" : "false");

        } else
        if (field instanceof ExternalDecimalAsIntField) {
        	ExternalDecimalAsIntField edField = (ExternalDecimalAsIntField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(edField.isSigned() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignTrailing() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignExternal() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isBlankWhenZero() ? "true" : "false");        	
        	
        } else 
        if (field instanceof ExternalDecimalAsLongField) {
        	ExternalDecimalAsLongField edField = (ExternalDecimalAsLongField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(edField.isSigned() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignTrailing() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignExternal() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isBlankWhenZero() ? "true" : "false");        	

         } else 
        if (field instanceof ExternalDecimalAsBigIntegerField) {
        	ExternalDecimalAsBigIntegerField edField = (ExternalDecimalAsBigIntegerField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(edField.getScale()));
        	formatter.print(", ");
        	formatter.print(edField.isSigned() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignTrailing() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignExternal() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isBlankWhenZero() ? "true" : "false");        	

      } else 
        if (field instanceof ExternalDecimalAsBigDecimalField) {
        	ExternalDecimalAsBigDecimalField edField = (ExternalDecimalAsBigDecimalField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(edField.getScale()));
        	formatter.print(", ");
        	formatter.print(edField.isSigned() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignTrailing() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isSignExternal() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(edField.isBlankWhenZero() ? "true" : "false");        	

        } else 
        if (field instanceof ExternalFloatField) {
        	ExternalFloatField fddField = (ExternalFloatField) field;
        	formatter.print(Integer.toString(precision));
        	formatter.print(", ");
        	formatter.print(Integer.toString(fddField.getScale()));
        	formatter.print(", ");
        	formatter.print(fddField.isShowMantissaPlusSign() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(fddField.isShowExponentPlusSign() ? "true" : "false");
        	formatter.print(", ");
        	formatter.print(fddField.isImpliedDecimal() ? "true" : "false");        	
        
        } else 
        if (field instanceof FloatAccessor  
        	|| field instanceof DoubleAccessor) {
        	//do nothing -- no parms
        	
        } else {
        	formatter.print(Integer.toString(field.getByteLength()));
   	    }
    
        if (javaName != null) {
        	formatter.println(");");
        } else {
        	formatter.println("); } ");
        }
	}
	// The generated class gets its own static factory, seeded with the string trim default before
	// any field constant is created, since static initializers run in source order.
	protected void genStaticFieldLayout() throws IOException {		
		//setup the type factory
		//create and initialize all static data values
		String fcn = getUnqualifiedClassname(factory.getClass());
		formatter.println("protected static % factory = new %();", 
			fcn, fcn);
        formatter.println("static { factory.setStringTrimDefault(%); } ",
        	getStringTrimDefault() ? "true" : "false");
        genStaticFieldLayout(specTree);		
	}
	// Conditions on groups get only a note. Conditions on fields become constants named after the
	// condition, and when that fails the value clause is cleared so genConditionMethod later skips
	// them.
	protected void genStaticFieldLayout(ConditionSpec conditionSpec) throws IOException {
		genSourceLineComments(conditionSpec);
		if (! (conditionSpec.getParent() instanceof FieldSpec)) {
			formatter.println("/** NOTE: Group conditions are not supported */");
			return;
		}
		boolean supported = 
			genStaticConstantValue(
				((FieldSpec)conditionSpec.getParent()), 
				getStaticJavaName(conditionSpec),
				conditionSpec.getValueClause()
			);
		if (!supported) {
			conditionSpec.setValueClause(null);   //remove this condition since it is not supported
		}		
	}
	protected void genStaticFieldLayout(FieldSpec fieldSpec) throws IOException {
		Offset offset = fieldSpec.getOffset();
		int fieldOffset = offset.getOffset();
		// Moves the generated factory to this field's offset when it differs from the mirror. For
		// example, a mirror at 10 and a field at 12 emit incrementOffset(2), covering gaps that
		// the factory calls alone would not.
		if (factory.getOffset() != fieldOffset) {
			formatter.println("static { factory.incrementOffset(%); } ",
				Integer.toString(fieldOffset - factory.getOffset())
			);
		}

		// The mirror now stands at the field start, matching the generated factory when the
		// declaration below runs.
		factory.setOffset(fieldOffset);
		Field field = fieldSpec.getField();
		String javaName = getStaticJavaName(fieldSpec);
		
		genStaticFieldDeclaration(javaName, field, fieldSpec.getPrecision());
        
        //track field offset, or bump offset to next sequential field start location
        Occurs occurs = fieldSpec.getOccurs();
        if (occurs != null) {
        	String nen = Integer.toString(occurs.getMax());        	
        	if (javaName != null) {                                                   	        		
        		// Named fields get an _num constant that the increment refers to; otherwise the
        		// count is written as a literal.
        		nen = javaName + "_num";        	
        		formatter.println("public static final int % = %;",
        			nen,
        			Integer.toString(occurs.getMax())
        		);
        	}
	        // After an ODO both factories restart at 0, so later static offsets count from the
	        // ODO's end and the accessors add the run-time _EndOffset.
	        if (occurs instanceof OccursDependingOn) {
				//we can't calculate the location of the next sibling field (it's variable)
				formatter.println("static { factory.setOffset(0); } // storage following is variably located");				
				factory.setOffset(0);
	        } else {
    			// The factory call above already moved past one element, so the generated code
    			// adds the remaining max - 1, while the mirror adds all max from the field start.
    			// For example, OCCURS 5 of 4 bytes at offset 10 leaves both at 30.
    			formatter.println("static { factory.incrementOffset((% - 1) * %); } ",
    				nen,
    				(javaName != null 
    					? (javaName + ".getByteLength()")
    					: Integer.toString(field.getByteLength()))
    			);
   			   factory.incrementOffset(occurs.getMax() * field.getByteLength());
	        }
        } else {
			// A single field moves the mirror past its own bytes.
			factory.setOffset(factory.getOffset() + field.getByteLength());
        }
        
		//generate static value for VALUE
		boolean found = 
			genStaticConstantValue(
				fieldSpec, 
				getStaticJavaName(fieldSpec) + "_ival",
				fieldSpec.getValueClause()
			);
		// Fields whose VALUE became an _ival constant are remembered for setInitialValues.
		if (found) {
			fieldSpecsWithInitialValues.add(fieldSpec); 
		}		
	}
	protected boolean genStaticFieldLayout(GroupSpec groupSpec) throws IOException {
		//returns true to continue recursion into subfields
		
		int fieldOffset = groupSpec.getOffset().getOffset();
		String javaName = getStaticJavaName(groupSpec);
		
		int sz = groupSpec.getSize();
		// Every group gets a _len constant, and a negative size is marked as containing an ODO.
		formatter.println("public static final int %_len = %; %",
				javaName,
				Integer.toString(sz),
				(sz < 0 ? "// contains ODO" : "")
		);
			
		if (groupSpec.isArray()) {
			int maxnum = groupSpec.getOccurs().getMax();
			int size = groupSpec.getSize();
			// _offset is read from the generated factory at class-initialization time, so it
			// includes every increment emitted before it.
			formatter.println("public static final int %_offset = factory.getOffset();", javaName);
			String nen = javaName + "_num";
            formatter.println("public static final int % = %;", nen, Integer.toString(maxnum));		
            if (groupSpec.isOdo()) {
            	formatter.println("static { factory.setOffset(0); } // storage following is variably located");
            	factory.setOffset(0);
            } else {
            	String innerClassName = getInstanceJavaName(groupSpec, true);
            	// The length comes from the nested class's own _len constant, such as
            	// Items.ITEMS_len, and the mirror advances by the same count times size.
            	formatter.println("static { factory.incrementOffset(% * %.%_len); } ",
            			nen, 
            			innerClassName,
            			javaName);
            	factory.incrementOffset(maxnum * size);
            }
            
            //remove any variable location settings on the children now that they are tracked by the parent
        	removeVariableOffsetsFromAllChildren(groupSpec, groupSpec.getOffset().getOffset());
            return false;
		}
		
		if (groupSpec.isGenerateStringField()) {
			// The string constant covers the whole group, and the generated factory is then set
			// back to the group's start so the children overlay the same bytes. The mirror was not
			// advanced by this declaration, so it already stands there.
			StringField field = new StringField(fieldOffset, groupSpec.getSize(), false);
			genStaticFieldDeclaration(javaName, field, 0);
			formatter.println("static { factory.setOffset(%.getOffset()); } ", javaName);
			return true;
		} 
		
		// The root gets no _offset because it is the record itself; for a nested class the root is
		// the array group, whose _offset is declared in the outer class.
		if (groupSpec != specTree) {
		   formatter.println("public static final int %_offset = factory.getOffset();", javaName);
		}
		return true;
	}
	// Handles one element of the layout pass: source lines, an optional debug line, the redefine
	// push, the element's own declarations, its children in order, and the matching pop. Children
	// that are neither storage nor conditions get only a note.
	protected void genStaticFieldLayout(StorageSpec storageSpec) throws IOException {
		genSourceLineComments(storageSpec);
        if (genDebugComments) {
            formatter.println("//DEBUG % offset=% , factory offset=% (0x%)", 
					   storageSpec.getSymbol(),     
					   storageSpec.getOffset(),
					   Integer.toString(factory.getOffset()),
					   Integer.toString(factory.getOffset(),16));  
        }
        
		if (storageSpec.isSkipCodeGeneration()) {
			return;
		}
		if (storageSpec.isRedefines()) {
			genPushRedefinesOffset(storageSpec);
		}
		
		boolean traverseChildren = true;		
		if (storageSpec instanceof GroupSpec) {
			traverseChildren = genStaticFieldLayout((GroupSpec) storageSpec);
		} else {
			genStaticFieldLayout((FieldSpec) storageSpec);
		}
		
		if (traverseChildren) {
			Iterator iter = storageSpec.getChildren().iterator();
			while (iter.hasNext()) {
				ElementSpec spec = (ElementSpec) iter.next();
				if (spec instanceof StorageSpec) {
					genStaticFieldLayout((StorageSpec) spec);
					continue;
				} 
				if (spec instanceof ConditionSpec) {
					genStaticFieldLayout((ConditionSpec) spec);
					continue;
				} 
				genSourceLineComments(spec);
				formatter.println("// NOTE: Unsupported COBOL element feature");			
			}
			// The pop follows the children, so every field of the redefining element is laid out
			// over the redefined bytes first.
			if (storageSpec.isRedefines()) {
				genPopRedefinesOffset(storageSpec);	
			}
		}
	}
	// Non-unique symbols are qualified by ancestors until a unique one is reached. AMOUNT under a
	// unique LINE-ITEM gives Amount_In_LineItem, or amount_In_lineItem with upperFirst false,
	// since every part uses the same case rule.
	protected String getInstanceJavaName(ElementSpec spec, boolean upperFirst) {
		//Convert COBOL names like: "this-is-a-test" to a Java name like: thisIsATest
		//Add the names of any parents up to the top for symbols that are not uniq
		StringBuffer sb = new StringBuffer();
		do {
			sb.append(getInstanceJavaName(spec.getSymbol(), upperFirst));
			if (spec.isSymbolUnique())
				break;
			sb.append("_In_");
			spec = spec.getParent();
		} while (spec != null);
		return sb.toString();
	}
	// For example, this-is-a-test gives thisIsATest with upperFirst false and ThisIsATest with
	// upperFirst true. The tokenizer drops empty parts between doubled hyphens.
	protected String getInstanceJavaName(String symbol, boolean upperFirst) {
		//Convert COBOL names like: "this-is-a-test" to a Java name like: thisIsATest
		StringTokenizer strtok = new StringTokenizer(symbol, "-");
		StringBuffer sb = new StringBuffer();
		while( strtok.hasMoreTokens() ) {
			String tok = strtok.nextToken();
			if (! upperFirst) {
				sb.append(tok.toLowerCase());
				upperFirst = true;
			} else {
				sb.append(Character.toUpperCase(tok.charAt(0)));
				sb.append(tok.substring(1).toLowerCase());				
			}
		}
		return sb.toString();
	}
	// For example, AMOUNT under a unique LINE-ITEM gives AMOUNT_In_LINE_ITEM.
	protected String getStaticJavaName(ElementSpec spec) {
		//Convert COBOL names like: "this-is-a-test" to a Java name like: THIS_IS_A_TEST
		//Add the names of any parents up to the top for symbols that are not uniq
		StringBuffer sb = new StringBuffer();
		do {
			sb.append(getStaticJavaName(spec.getSymbol()));
			if (spec.isSymbolUnique())
				break;
			sb.append("_In_");
			spec = spec.getParent();
		} while (spec != null);
		return sb.toString();
	}
	// For example, this-is-a-test gives THIS_IS_A_TEST, and a symbol without hyphens is just
	// upper-cased.
	protected String getStaticJavaName(String symbol) {
		//Convert COBOL names like: "this-is-a-test" to a Java name like: THIS_IS_A_TEST
		StringTokenizer strtok = new StringTokenizer(symbol, "-");
		StringBuffer sb = new StringBuffer();
		while( strtok.hasMoreTokens() ) {
			String tok = strtok.nextToken();
			sb.append(tok.toUpperCase());
			if (strtok.hasMoreTokens()) {
				sb.append("_");
			}
		}
		return sb.toString();
	}
	// For example, a group at 20 with a child at 24 leaves the child at 4. Nested groups are
	// rebased by the same base, so grandchildren also end up relative to the array group, and
	// replacing the offset object drops any VariableOffset.
	protected void removeVariableOffsetsFromAllChildren(GroupSpec groupSpec, int baseOffset) {
		Iterator i = groupSpec.getChildren().iterator();
		while (i.hasNext()) {
			ElementSpec spec = (ElementSpec) i.next();
			if (spec instanceof StorageSpec) {
				spec.setOffset(new Offset(spec.getOffset().getOffset() - baseOffset));
				spec.setVarLoc(false);
			}
			if (spec instanceof GroupSpec) {
				removeVariableOffsetsFromAllChildren((GroupSpec) spec, baseOffset);
			}				
		}
	}
	/**
	 * Ensure that the current specTree is set and is valid.
	 */
	protected void validateSpecTree() {
		if (specTree == null) {
			throw new IllegalArgumentException("spec tree not given");
		}
		if (! (specTree instanceof GroupSpec)) {
			throw new IllegalArgumentException("top-level element must be a GROUP");
		}
		if (specTree.isArray()) {
			throw new IllegalArgumentException("top-level GROUP with OCCURS clause is not supported");
		}
	}
}
