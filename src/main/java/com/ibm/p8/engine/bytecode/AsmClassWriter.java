package com.ibm.p8.engine.bytecode;

import static org.objectweb.asm.Opcodes.ACC_FINAL;
import static org.objectweb.asm.Opcodes.ACC_PRIVATE;
import static org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static org.objectweb.asm.Opcodes.ACC_STATIC;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;
import static org.objectweb.asm.Opcodes.RETURN;
import static org.objectweb.asm.Opcodes.V1_1;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.util.NameString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * Class for constructing generated classes
 * 
 * This allows the basic structure of the class to be constructed: basic methods,
 * constants, fields, etc. A sub-class or some other agent must ensure that the
 * methods are populated, e.g. by asking for a {@link MethodVisitor} to build individual
 * methods.
 * 
 */
public class AsmClassWriter extends ClassAdapter {
	
    /**
     * Produces the binary class format from the {@link ClassVisitor} the
     * {@link AsmClassWriter} delegates to.
     * 
     * The default implementation expects that visitor to be a plain {@link ClassWriter}
     * and asks it for the resulting byte array.
     */
	public static class BytecodeGenerator {
		/**
		 * The cast throws ClassCastException unless cv is a plain ClassWriter. Override this when
		 * the writer delegates to some other visitor.
		 */
		public byte[] generate(ClassVisitor cv) {
			return ((ClassWriter)cv).toByteArray();
		}
	}
	
	private final BytecodeGenerator gen;

    private static final String CONSTFIELD = "constVal";
    private static final String EXTFIELD = "externalVal";
    private static final String INVFIELD = "invocable";
    private static final String EXEFIELD = "executable";

    private final String className;
    private final String baseClassName;

    /**
     * Construct a new AsmClassWriter.
     * 
     * @param className The name of the new class
     * @param baseClass The superclass for the new class
     * @param faces A list of the interfaces the new class will implement
     */
    public AsmClassWriter(String className, Class<?> baseClass, Class<?>[] faces) {
    	// Generated classes are final unless requested otherwise.
    	this(className,baseClass,faces,true);
    }

    /**
     * Construct a new AsmClassWriter.
     * 
     * @param className The name of the new class
     * @param baseClass The superclass for the new class
     * @param faces A list of the interfaces the new class will implement
     * @param isFinal If the class should be defined final
     */
    public AsmClassWriter(String className, Class<?> baseClass, Class<?>[] faces,
    		boolean isFinal) {
    	// With COMPUTE_MAXS, ASM computes max stack and locals itself, so the values passed to
    	// visitMaxs are ignored.
    	this(new ClassWriter(ClassWriter.COMPUTE_MAXS),new BytecodeGenerator(),
    			className,baseClass,faces,isFinal);
    }

    /**
     * Construct a new AsmClassWriter.
     * 
     * @param cv A {@link ClassVisitor} to perform some operations on the 
     * bytecode output by the class writer.
     * @param gen A {@link BytecodeGenerator} to ultimately generate the bytecode
     * @param className The name of the new class
     * @param baseClass The superclass for the new class
     * @param faces A list of the interfaces the new class will implement
     * @param isFinal If the class should be defined final
     */
    public AsmClassWriter(ClassVisitor cv, BytecodeGenerator gen, 
    		String className, Class<?> baseClass, Class<?>[] faces,
    		boolean isFinal) {
    	super(cv);
    	this.gen = gen;
    	
        this.className = className;
        this.baseClassName = Type.getInternalName(baseClass );
        
        String[] faceNames = getTypeNames(faces);
        
        int modifier = isFinal ? (ACC_FINAL | ACC_PUBLIC) : ACC_PUBLIC; 
        // The class header is written in the constructor, so it comes before any field or method
        // is visited.
        visit(V1_1,
                modifier, 
                className,
                null,
                baseClassName,
                faceNames);
    }

    /**
     * Table for constants. Links value to field name.
     */
    private final Map<EmbeddedConstantValue, String> reverseConstantTable = new HashMap<EmbeddedConstantValue, String>();
    /**
     * Kept in step with reverseConstantTable. Duplicate detection relies on EmbeddedConstantValue
     * equality and hashing.
     */
    private final Map<String, EmbeddedConstantValue> constantTable = new HashMap<String, EmbeddedConstantValue>();

    /**
     * Table for external values: values that are not constants but must be embedded
     */
    private final Map<String, Object> externalValueTable = new HashMap<String, Object>();
    
    /**
     * Look up table for user-defined functions.
     */
    private final Map<String, String> invocableTable = new HashMap<String, String>();
    
    private final Map<String, String> executableTable = new HashMap<String, String>();
    
    private final Map<String,String> instanceFields = new HashMap<String,String>();

    /**
     * One counter is shared by all field kinds, so names never clash across tables. For example:
     * constVal1, externalVal2, invocable3.
     */
    private int fieldID = 1;

    /**
     * Converts an array of Classes to an array of Types 
     * @param types the Classes
     * @return the Types
     */
    public static Type[] getTypes(Class<?>[] types) {
    	if (types == null) {
    		return null;
    	}
    	Type[] result = new Type[types.length];
    	for (int i = 0; i < result.length; i++) {
    		result[i] = Type.getType(types[i]);
    	}
    	return result;
    }
    
    /**
     * Converts an array of Classes to an array of type names
     * @param types the Classes
     * @return the type names
     */
    public static String[] getTypeNames(Class<?>[] types) {
    	return getTypeNames(getTypes(types));
    }
    
    /**
     * Converts an array of Types to an array of type names
     * @param types the Types
     * @return the type names
     */
    public static String[] getTypeNames(Type[] types) {
    	if (types == null) {
    		return null;
    	}
    	String[] result = new String[types.length];
    	for (int i = 0; i < result.length; i++) {
    		result[i] = types[i].getInternalName();
    	}
    	return result;
    }
    
    /**
     * Returns the name of class being generated.
     * 
     * @return The name of the class 
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the internal name of class being generated.
     * 
     * @return The internal name of the class
     */
    public String getInternalClassName() {
        return className;
    }

    /**
     * Registers a constant value as a static field of the class being generated.
     * 
     * The field is defined as private static final.
     * 
     * @param constantValue The value to create a field of.
     * 
     * @return A name of a static field that can be used to access the constant at runtime.
     */
    public String registerConstantField(EmbeddedConstantValue constantValue) {
    	// we might have registered this constant already, so should re-use the same field
    	String name = reverseConstantTable.get(constantValue);
    	if (name != null) {
    		return name;
    	}

        // An equal constant registered again returns the earlier name without consuming an ID.
        String fieldName = CONSTFIELD + fieldID++;

        constantTable.put(fieldName, constantValue);
        reverseConstantTable.put(constantValue, fieldName);
        return fieldName;
    }

    /**
     * Registers an external value as a static field of the class being generated.
     * 
     * The field is defined as public static.
     * 
     * @param externalValue The value to create a field for
     * 
     * @return A name of a static field that can be used to access the value at runtime.
     */
    public String registerExternalValueField(Object externalValue) {
        // External values are never shared. Each call gets a new field, even for the same object.
        String fieldName = EXTFIELD + fieldID++;
        externalValueTable.put(fieldName, externalValue);
        return fieldName;
    }
    
    public String registerInvocableField(NameString funcName) {
    	// check if there is already a field for the invocable
    	String fieldName = invocableTable.get(funcName.lowerCase());
    	if (fieldName == null) {
    		fieldName = INVFIELD + fieldID++;
    		invocableTable.put(funcName.lowerCase(), fieldName);
    	}
    	return fieldName;
    }
    
    
    public String registerExecutableField(NameString funcName) {
    	// check if there is already a field for the executable
    	String fieldName = executableTable.get(funcName.lowerCase());    	
    	if (fieldName == null) {
    		fieldName = EXEFIELD + fieldID++;
    		executableTable.put(funcName.lowerCase(), fieldName);
    	}
    	return fieldName;
    }
    
    /**
     * Constructs a method descriptor from the specified return type and argument types
     * @param returnType the return type
     * @param argumentTypes a list of argument types
     * @return a string for the method descriptor 
     */
    public String getDesc(Class<?> returnType, Class<?>... argumentTypes) {
    	return Type.getMethodDescriptor(Type.getType(returnType),
    			getTypes(argumentTypes));
    }
    
    public String getDesc(Method overridee) {
    	return getDesc(overridee.getReturnType(), overridee.getParameterTypes());
    }
    
    /**
     * Emit code for the default constructor 
     */
    public void emitDefaultConstructor() {
        // Only calls the base class's no-argument constructor, which therefore must exist and be
        // accessible.
        MethodVisitor dcw = visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
        dcw.visitVarInsn(ALOAD, 0);
        dcw.visitMethodInsn(INVOKESPECIAL, baseClassName, "<init>", "()V");
        dcw.visitInsn(RETURN);
        dcw.visitMaxs(1, 1);
        dcw.visitEnd();
    }

    /**
     * Emit static fields and static initializer code for all the constants defined so far
     */
    public void emitConstantFields() {
        // emit the code to assign the constants to the static fields.
        AsmMethodWriter ciw = new AsmMethodWriter(this, 0, "<clinit>", "()V", true, 0);

        // HashMap order is unspecified, so constant initializers run in no fixed order and must
        // not depend on one another.
        for (String fieldName : constantTable.keySet()) {
        	EmbeddedConstantValue constantValue = constantTable.get(fieldName);
            // load the parameters
            Method method = constantValue.getInitializer().getMethod();
            Object[] args = constantValue.getInitializer().getArgs();

            ciw.emitLoadConstants(method.getParameterTypes(), args);

            // call the method to get the value. This should leave the top of the stack with the value.
            ciw.emitStaticCall(method);
            // and store the value in the static field
            String fieldTypeDesc = constantValue.getTypeDescriptor();
            	
            // The initializer's result must match the field's type descriptor.
            ciw.emitPutStaticField(className, fieldName, fieldTypeDesc);
        }

        ciw.emitReturn();
        ciw.close();

        for (String fieldName : constantTable.keySet()) {
        	EmbeddedConstantValue constantValue = constantTable.get(fieldName);
            String fieldTypeDesc = constantValue.getTypeDescriptor();
            FieldVisitor fw = visitField(ACC_PRIVATE + ACC_STATIC + ACC_FINAL, fieldName, fieldTypeDesc, null, null);
            fw.visitEnd();
        }
    }
    
    public void emitInvocableFields() {
    	String fieldTypeDesc = Type.getType(Invocable.class).getDescriptor();
    	
    	for (String fieldName : invocableTable.values()) {

    		// Non-final and not initialized here.
    		FieldVisitor fv = visitField(ACC_PRIVATE + ACC_STATIC, fieldName, fieldTypeDesc, null, null);
    		fv.visitEnd();
    	}
    }
    
    public void registerInstanceField(String fieldName,String fieldTypeDesc) {
    	this.instanceFields.put(fieldName, fieldTypeDesc);
    }
    
    public void emitInstanceFields() {
    	for(String fieldName : this.instanceFields.keySet()) {
    		String fieldTypeDesc = this.instanceFields.get(fieldName);
    		FieldVisitor fv = visitField(ACC_PRIVATE, fieldName, fieldTypeDesc, null, null);
    		fv.visitEnd();
    	}
    	
    }
    
    public void emitExecutableFields() {
    	String fieldTypeDesc = Type.getType(ExecutableCode.class).getDescriptor();
    	
    	for (String fieldName : executableTable.values()) {

    		FieldVisitor fv = visitField(ACC_PRIVATE + ACC_STATIC, fieldName, fieldTypeDesc, null, null);
    		fv.visitEnd();
    	}
    }

    /**
     * Declare static field of the class for any external value so far.
     */
    public void emitExternalValueFields() {
        for (String fieldName : externalValueTable.keySet()) {
            Object externalValue = externalValueTable.get(fieldName);
            // The field type is the value's exact runtime class. A null value throws
            // NullPointerException here.
            String fieldTypeDesc = Type.getDescriptor(externalValue.getClass());
            // Public because initializeExternalValues sets these fields through getField, which
            // finds only public fields.
            FieldVisitor fw = visitField(ACC_PUBLIC + ACC_STATIC, fieldName, fieldTypeDesc, null, null);
            fw.visitEnd();
        }
    }
    
    /**
     * Set external values
     * @param bytecodeClass a generated class
     * @return false if no externals present
     */
    public boolean initializeExternalValues(Class<?> bytecodeClass) {
    	boolean hasexternals = false;
        for (String fieldName : externalValueTable.keySet()) {
        	try {
        		Object externalValue = externalValueTable.get(fieldName);
        		Field field = bytecodeClass.getField(fieldName);
        		field.set(null, externalValue);
            	hasexternals = true;
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
        return hasexternals;
    }
/**
 * format a set of external values for trace
 * @return string for trace, null if error
 */
    public String printExternalValues() {
    	StringBuffer vals = new StringBuffer();
    	try {
            for (String fieldName : externalValueTable.keySet()) {
            	Object externalValue = externalValueTable.get(fieldName);
            	// Only class names are listed, not the values.
            	vals.append(" " + fieldName + "=" + externalValue.getClass().getName());
            }
            return vals.toString();
        	} catch (Exception ex) {
        		return null;
        	} 
    }



    /**
     * Finish the class being generated
     */
    public void close() {
    	visitEnd();
    }
    
    /**
     * Return a byte array of the current class.
     * @return the generated class
     */
    public byte[] toByteArray() {
    	// The bytes come from the delegate visitor, so close() must have been called first.
    	return this.gen.generate(super.cv);
    }
    
    /**
     * Identify the source file from which the class is generated
     * @param fileName
     */
    public void setSourceFile(String fileName) {
    	visitSource(fileName, null);
    }
    
}
