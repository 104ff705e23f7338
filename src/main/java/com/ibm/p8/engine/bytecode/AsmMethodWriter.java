package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.optimisers.Symbol;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ByteVector;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class AsmMethodWriter {
	
	/**
	 * Shared by all writers; increments go through the synchronized nextTemporaryName, giving
	 * "Bytecode1", "Bytecode2" and so on, never reset while the class stays loaded.
	 */
	private static volatile int id = 1;
	
	private final AsmClassWriter classWriter;
	
	private final MethodVisitor methodVisitor;

	private final boolean isStatic;
	
	private final int argc;
	
	private static final String ASSERTIONS_DISABLED = "$assertionsDisabled";
	
	/**
	 * Resolved once when this class initialises; if either method cannot be found, reflectMethod
	 * throws and the class fails to initialise.
	 */
	private static final Method BYTESTRING_VALUE_OF = reflectMethod(ByteString.class, "valueOf", byte[].class);
	
	private static final Method DECODE_BASE16 = reflectMethod(PHPStringEncode.class, "decodeBase16", String.class);
	
	// Map between PC and Labels generated for it
	private final Map<Integer,Label> labelForPC;
	
	public AsmMethodWriter(AsmClassWriter classWriter, int access, String name, String desc, boolean isStatic, int argc) {
		this.labelForPC = new HashMap<Integer,Label>();
		
		methodVisitor = classWriter.visitMethod(access, name, desc, null, null);
		
		this.classWriter = classWriter;
		this.isStatic = isStatic;
		this.argc = argc;
	}
	
	/**
	 * Clears every PC label; after this the same PC number gets a fresh Label, so call it only
	 * when PC numbering starts over.
	 */
	public void resetPCLabels() {
		labelForPC.clear();
	}
	
	/**
	 * Locates label given for the PC index. Original PHP method uses absolute addressing for
	 * JMP instructions so we generate a label on a first point where this label is encountered and
	 * re-use it further
	 * 
	 * @param target PC value as an index in a array of instructions
	 * @return Label of this target
	 */
	protected Label prepareLabelForPC(int target) {
		
		// One label per PC, created on first request, so a jump to a PC that has not been placed
		// yet and the later emitLabelForPC for that PC resolve to the same Label.
		Label label = labelForPC.get(target);
		
		if (label == null) {
			label = new Label();
			labelForPC.put(target, label);
		}
		
		return label;
	}
	
	/**
	 * Helper function for managing labels in a switch table statements
	 * 
	 * @param targets Array of PC values as indexes in the instruction array of the original PHP method
	 * @return Labels created and cached for a given PCs
	 */
	protected Label[] prepareLabelsForPCs(int[] targets) {
		if (targets == null)
			return null;
		
		Label[] labels = new Label[targets.length];
		
		for (int i=0; i<labels.length; i++) {
			labels[i] = prepareLabelForPC(targets[i]);
		}
		
		return labels;
	}
	
	/**
	 * Places the PC's label at the current position; branches to this PC, emitted before or after,
	 * resolve here.
	 */
	public void emitLabelForPC(int pc) {
		Label label = prepareLabelForPC(pc);
		methodVisitor.visitLabel(label);
	}
	
	public void emitLabel(Label label) {
		methodVisitor.visitLabel(label);
	}
	
	public void emitLineNumber(int pc, int lineNumber) {
		// The line entry uses the PC's label, so that label still has to be placed through
		// emitLabelForPC.
		Label label = prepareLabelForPC(pc);
		methodVisitor.visitLineNumber(lineNumber, label);
	}
	public void emitLineNumber(int lineNumber) {
		// Fresh label at the current position, not tied to any PC.
		Label label = new Label();
		methodVisitor.visitLabel(label);
		methodVisitor.visitLineNumber(lineNumber, label);
	}
	public void emitLoadIntConstant(int constantValue) {
		switch (constantValue) {
		case 0: methodVisitor.visitInsn(Opcodes.ICONST_0); break;
		case 1: methodVisitor.visitInsn(Opcodes.ICONST_1); break;
		case 2: methodVisitor.visitInsn(Opcodes.ICONST_2); break;
		case 3: methodVisitor.visitInsn(Opcodes.ICONST_3); break;
		case 4: methodVisitor.visitInsn(Opcodes.ICONST_4); break;
		case 5: methodVisitor.visitInsn(Opcodes.ICONST_5); break;
		default:
			// Try to use sipush or bipush instruction with shorter argument
			if (Byte.MIN_VALUE <= constantValue && constantValue <= Byte.MAX_VALUE) {
				methodVisitor.visitIntInsn(Opcodes.BIPUSH, constantValue);
			} else 
			if (Short.MIN_VALUE <= constantValue && constantValue <= Short.MAX_VALUE ) {
				methodVisitor.visitIntInsn(Opcodes.SIPUSH, constantValue);
			} else {
				methodVisitor.visitLdcInsn(constantValue);
			}
		}
	}
	
	public void emitLoadLongConstant(long constantValue) {
		// Only 0 and 1 have dedicated long opcodes; every other value becomes a constant pool
		// entry.
		if (constantValue == 0) {
			methodVisitor.visitInsn(Opcodes.LCONST_0);
		} else
		if (constantValue == 1) {
			methodVisitor.visitInsn(Opcodes.LCONST_1);
		} else {
			methodVisitor.visitLdcInsn(constantValue);
		}
	}
	
	public void emitLoadStringConstant(String constantValue) {
		// A null String pushes ACONST_NULL and adds nothing to the constant pool.
		if (constantValue == null) {
			methodVisitor.visitInsn(Opcodes.ACONST_NULL);
		} else {
			// The length check only runs with assertions enabled; with them off, an over-long
			// string goes straight to LDC.
			assert(constant_UTF8_64k_check(constantValue));
			methodVisitor.visitLdcInsn(constantValue);
		}
	}

	/** given utf-8 string, checks if constant with that string is not getting over
	 * 64kb limit in java class, since it fails with an exception.
	 * @param candidate utf-8 string to check which will be added to constant pool of the class as a constant
	 * @return true if string could be added without any failures, otherwise false.
	 */
	public static boolean constant_UTF8_64k_check(String candidate){
		// Measures the string's encoded size in a scratch vector; anything over 65535 cannot be a
		// constant pool string.
		ByteVector bv = new ByteVector();
		bv.putUTF8(candidate); 
		// ASM 3.x keeps the vector's length to itself: count what putUTF8 wrote (two length bytes,
		// then one byte for each char 1-127, three for each char above 0x7FF, two for the rest).
		int currentOffset = 2;
		for (int i = 0; i < candidate.length(); i++) {
			char c = candidate.charAt(i);
			currentOffset += (c >= '\001' && c <= '\177') ? 1 : (c > '\u07FF' ? 3 : 2);
		}
		if (currentOffset > 65535) return false;
		return true;
	}
	
	public static synchronized String nextTemporaryName() {
		return "Bytecode" + (id++);
	}

	/**
	 * Retrieves the constructor of the class passing the set of parameters declared. If 
	 * constructor doesn't exists throws the runtime exception.
	 * 
	 * @param clazz - Class for reflection
	 * @param arguments - set of arguments constructor is required to have
	 * @return the matching public constructor
	 */
	public static Constructor<?> reflectConstructor(Class<?> clazz, Class<?>... arguments) {
		try {
			// getConstructor only finds public constructors.
			return clazz.getConstructor(arguments);
		} catch (NoSuchMethodException nsm) {
			StringBuilder argnames = new StringBuilder();
			for (Class<?> arg : arguments) {
				if (argnames.length() > 0) argnames.append(", ");
				argnames.append(arg.getName());
			}
			// Message lists parameter class names, for example "Constructor reflection
			// java.lang.String(int, long)".
			throw new RuntimeException("Constructor reflection " + clazz.getName() + "(" + argnames + ")", nsm);
		}
	}
	
	public static Method reflectMethod(Class<?> clazz, String name, Class<?>... arguments) {
		try {
			// getMethod only finds public methods, inherited ones included.
			return clazz.getMethod(name, arguments);
		} catch (NoSuchMethodException nsm) {
			StringBuilder argnames = new StringBuilder();
			for (Class<?> arg : arguments) {
				if (argnames.length() > 0) argnames.append(", ");
				argnames.append(arg.getName());
			}
			throw new RuntimeException("Method reflection " + clazz.getName() + "." + name + "(" + argnames + ")", nsm);
		}
	}
	
	public void emitLoadBooleanConstant(boolean constantValue) {
		// The Java representation of a boolean value
		// is (0,1) values on a Java stack.
		if (constantValue) {
			methodVisitor.visitInsn(Opcodes.ICONST_1);
		} else {
			methodVisitor.visitInsn(Opcodes.ICONST_0);
		}
	}
	
	public void emitLoadDoubleConstant(double constantValue) {
		if (Double.doubleToLongBits(constantValue) == 0L) {
			methodVisitor.visitInsn(Opcodes.DCONST_0);
		} else
		if (constantValue == 1) {
			methodVisitor.visitInsn(Opcodes.DCONST_1);
		} else {
			methodVisitor.visitLdcInsn(constantValue);
		}
	}

	public void emitLoadNullConstant() {
		methodVisitor.visitInsn(Opcodes.ACONST_NULL);
	}

	/**
	 * The bytes are written into the class as a base16 ASCII string and rebuilt at run time. Stack
	 * order: the string is pushed, decodeBase16 consumes it and leaves byte[], then valueOf
	 * consumes that and leaves a ByteString.
	 */
	public void emitLoadByteStringConstant(ByteString byteString) {
		// First encode ByteString constant into base16 ASCII string,
		// which is stored in the constant pool of the generated class.
		
		byte[] bytes = byteString.getBytes();
		
		String base16String = PHPStringEncode.encodeBase16(bytes);
		
		// Load the string to decode
		emitLoadStringConstant(base16String);
		
		// Invoke PHPStringEncode.decodeBase16(base16String) method call
		// to obtain byte[] content
		emitStaticCall(DECODE_BASE16);
		
		// The resulting byte[] array is then converted into ByteString
		emitStaticCall(BYTESTRING_VALUE_OF);
	}
	
	/**
	 * Emits load of a native scalar value or String to the stack. A null value is loaded as null;
	 * any other type throws a runtime exception.
	 * 
	 * @param type
	 * @param constantValue
	 */
	public void emitLoadConstant(Class<?> type, Object constantValue) {
		// Null is checked before the type, so a null value always emits ACONST_NULL whatever type
		// is given. Non-null values must be the boxed form of the given type, or the cast below
		// throws ClassCastException.
		if (constantValue == null) {
			emitLoadNullConstant();
		}
		else
		if (type == Integer.TYPE) {
			emitLoadIntConstant((Integer) constantValue);
		} else 
		if (type == Long.TYPE) {
			emitLoadLongConstant((Long) constantValue);
		} else 
		if (type == String.class) {
			emitLoadStringConstant((String) constantValue);
		} else 
		if (type == Boolean.TYPE) {
			emitLoadBooleanConstant((Boolean) constantValue);
		} else 
		if (type == Double.TYPE) {
			emitLoadDoubleConstant((Double) constantValue);
		} else  {
			throw new RuntimeException("not supported type for a constant value: "+((Class<?>)type).getName());
		}
	}
	
	public void emitLoadConstants(Class<?>[] types, Object[] constantValues) {
		// A null types array emits nothing and ignores constantValues; otherwise both arrays must
		// have equal length.
		if (types == null)
			return;
		
		if (constantValues == null || types.length != constantValues.length) {
			throw new IllegalArgumentException("unmatched types and values");
		}
		
		for (int i=0; i<types.length; i++) {
			emitLoadConstant(types[i], constantValues[i]);
		}
	}

	/**
	 * Create a static field for embedding 'Invocable' object for a given string name.
	 * @param funcName PHP function name used for the invocation.
	 * @return A field name for registered embedded constant
	 */
	public String createInvocableField(NameString funcName) {
		return classWriter.registerInvocableField(funcName);
	}

	/**
	 * Create a static field for embedding 'ExecutableCode' object for a given string name.
	 * @param funcName PHP function name used for the invocation.
	 * @return A field name for registered embedded constant
	 */
	public String createExecutableStaticField(NameString funcName) {
		return classWriter.registerExecutableField(funcName);
	}
	
	/**
	 * Create a instance field which will contain reference to a NameString object. 
	 * @param fieldName Name of the field to register.
	 */
	public void createNameStringInstanceField(String fieldName) {
		
		String fieldTypeDesc = Type.getType(NameString.class).getDescriptor();
		
		classWriter.registerInstanceField(fieldName, fieldTypeDesc);
	}
	
	/**
	 * Create a new intance field under this method and returns the object describing it.
	 * 
	 * @param type - Field java Class type
	 * @param fieldName - Internal name of a field to be registered in class writer
	 * @return The registered field
	 */
	public InstanceField createInstanceField(Class<?> type, String fieldName) {

		// The field is owned by the generated class, and its descriptor is reused for the
		// registration below so the declaration and later GETFIELD/PUTFIELD match.
		InstanceField field = new InstanceField(type, fieldName, classWriter.getClassName());
		
		classWriter.registerInstanceField(fieldName, field.getDescriptor());
		
		return field;
	}
	
	/**
	 * Generate the load of a static field of the generated class containing an 'Invocable' object
	 * NB! The field is supposed to be registered beforehend and it descriptor is supposed to be found by
	 * the given name 
	 * 
	 * @param fieldName Name of the previosly created field
	 */
	public void emitLoadInvocable(String fieldName) {
		// Static fields are read from the generated class itself, typed as Invocable; the name has
		// to match a field registered through createInvocableField.
		String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
		String typeDesc = Type.getType(Invocable.class).getDescriptor();
		methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, targetDesc, fieldName, typeDesc);
	}

	/**
	 * Generate the load of a static field of the generated class containing an 'ExecutableCode' object
	 * NB! The field is supposed to be registered beforehend and it descriptor is supposed to be found by
	 * the given name 
	 * 
	 * @param fieldName Name of the previosly created field
	 */
	public void emitLoadExecutable(String fieldName) {
		// The name has to match a field registered through createExecutableStaticField, since the
		// descriptor here is always ExecutableCode.
		String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
		String typeDesc = Type.getType(ExecutableCode.class).getDescriptor();
		methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, targetDesc, fieldName, typeDesc);
	}
	
	/**
	 * Generate the load of instance class field.
	 * Field is supposed to be already registered beforehand. 
	 * 
	 * @param field
	 */
	public void emitLoadField(InstanceField field) {
		methodVisitor.visitFieldInsn(Opcodes.GETFIELD, field.getContainerDescriptor(), field.getName(), field.getDescriptor());  
	}
	
	/**
	 * Generate the store of an object to a static field in the class.
	 * The field is supposed to be registered beforehend and it descriptor is supposed to be found by
	 * the given name 
	 * 
	 * @param fieldName Name of the previosly created field
	 */
	public void emitStoreInvocable(String fieldName) {
		// Same owner and descriptor as emitLoadInvocable, so a store and a later load of one name
		// refer to the same field.
		String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
		String typeDesc = Type.getType(Invocable.class).getDescriptor();
		methodVisitor.visitFieldInsn(Opcodes.PUTSTATIC, targetDesc, fieldName, typeDesc);
	}
	
	/**
	 * Generate the store of an object to a static field in the class.
	 * The field is supposed to be registered beforehend and it descriptor is supposed to be found by
	 * the given name 
	 * 
	 * @param fieldName Name of the previosly created field
	 */
	public void emitStoreExecutable(String fieldName) {
		String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
		String typeDesc = Type.getType(ExecutableCode.class).getDescriptor();
		methodVisitor.visitFieldInsn(Opcodes.PUTSTATIC, targetDesc, fieldName, typeDesc);
	}
	
	/**
	 * Generate the store of an object to a local class field
	 * 
	 * @param field
	 */
	public void emitStoreField(InstanceField field) {
		methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, field.getContainerDescriptor(), field.getName(), field.getDescriptor());
	}
	
	/**
	 * Emit the code to load an embedded constant value. The latter is implemented as a static field
	 * declared in the generated class.
	 *  
	 * @param constantValue Value which may be registered
	 */
	public void emitLoadConstant(EmbeddedConstantValue constantValue) {
		
		String fieldName = classWriter.registerConstantField(constantValue);
		
		String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
		String typeDesc = constantValue.getTypeDescriptor();
		methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, targetDesc, fieldName, typeDesc);
	}

	/**
	 * Emit the code to load an arbitrary value onto the stack. In general case the content
	 * of the object is unknown ant may be modified later. Then we need to keep a unique
	 * reference to this object and to use it directly in the code. We store then reference into 
	 * local class static field. Thus opposite to EmbeddedConstantValue we allow here to use
	 * arbitrary value, but then bind this value to the generated class.
	 * 
	 * @param externalValue Any Java object provided externally and may be stored   
	 */
	public void emitLoadExternal(Object externalValue) {
		
		// Null is pushed directly and never registers a field.
		if (externalValue == null) {
			
			emitLoadNullConstant();
			
		} else {
		
			Class<?> type = externalValue.getClass();
			
			String fieldName = classWriter.registerExternalValueField(externalValue);
	
			String targetDesc = Type.getObjectType(classWriter.getClassName()).getInternalName();
			// The field descriptor comes from the value's runtime class, not from any declared
			// type.
			String typeDesc = Type.getDescriptor(type);
	
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, targetDesc, fieldName, typeDesc);
		
		}
	}

	public void emitStaticCall(Class<?> targetClass, String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String targetDesc = Type.getType(targetClass).getInternalName();
		// Builds a descriptor such as (Ljava/lang/String;)[B from the return and parameter
		// classes; it must match the target method exactly or linking fails at run time.
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, targetDesc, methodName, methodDesc);
	}
	
	public void emitStaticCall(Method method) {
		Class<?> targetClass = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?> returnType = method.getReturnType();
		Class<?>[] paramTypes = method.getParameterTypes();
		emitStaticCall(targetClass, methodName, returnType, paramTypes);
	}
	
	public void emitVirtualCall(String targetDesc, String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, targetDesc, methodName, methodDesc);
	}
	
	public void emitVirtualCall(Class<?> targetClass, String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String targetDesc = Type.getType(targetClass).getInternalName();
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, targetDesc, methodName, methodDesc);
	}
	
	public void emitVirtualCall(Method method) {
		Class<?> targetClass = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?> returnType = method.getReturnType();
		Class<?>[] paramTypes = method.getParameterTypes();
		emitVirtualCall(targetClass, methodName, returnType, paramTypes);
	}
	
	public void emitInterfaceCall(Class<?> targetClass, String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String targetDesc = Type.getType(targetClass).getInternalName();
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, targetDesc, methodName, methodDesc);
	}
	
	public void emitInterfaceCall(Method method) {
		Class<?> targetClass = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?> returnType = method.getReturnType();
		Class<?>[] paramTypes = method.getParameterTypes();
		emitInterfaceCall(targetClass, methodName, returnType, paramTypes);
	}

	public void emitSpecialCall(Class<?> targetClass, String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String targetDesc = Type.getType(targetClass).getInternalName();
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, targetDesc, methodName, methodDesc);
	}

	/**
	 * Constructors are always called as "<init>" returning void through INVOKESPECIAL, which needs
	 * the uninitialised object from NEW on the stack beneath the arguments.
	 */
	public void emitSpecialCall(Constructor<?> constructor) {
		Class<?> targetClass = constructor.getDeclaringClass();
		String methodName = "<init>";
		Class<?> returnType = Void.TYPE;
		Class<?>[] paramTypes = constructor.getParameterTypes();
		emitSpecialCall(targetClass, methodName, returnType, paramTypes);
	}
	
	public void emitSpecialCall(Method method) {
		Class<?> targetClass = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?> returnType = method.getReturnType();
		Class<?>[] paramTypes = method.getParameterTypes();
		emitSpecialCall(targetClass, methodName, returnType, paramTypes);
	}
	
	/**
	 * Calls a method on the class being generated through INVOKESPECIAL, so it is bound directly
	 * with no virtual dispatch.
	 */
	public void emitPrivateCall(String methodName, Class<?> returnType, Class<?>... paramTypes) {
		String targetDesc = classWriter.getInternalClassName();
		String methodDesc = Type.getMethodDescriptor(Type.getType(returnType), AsmClassWriter.getTypes(paramTypes));
		methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, targetDesc, methodName, methodDesc);
	}

	public void emitLoadArgument(int argIndex) {
		// Local slot layout shared by every load/store helper: slot 0 holds this for instance
		// methods only, the argc arguments follow one slot each, and method locals start right
		// after them. Example: an instance method with argc = 2 maps argument 0 to slot 1 and
		// local 0 to slot 3; the same method declared static maps them to slots 0 and 2.
		int index = (isStatic ? 0 : 1 ) + argIndex;
		methodVisitor.visitVarInsn(Opcodes.ALOAD, index);
	}

	public void emitStoreArgument(int argIndex) {
		int index = (isStatic ? 0 : 1 ) + argIndex;
		methodVisitor.visitVarInsn(Opcodes.ASTORE, index);
	}
	
	public void emitLoadLocalVar(int varIndex) {
		int index = (isStatic ? 0 : 1 ) + argc + varIndex;
		methodVisitor.visitVarInsn(Opcodes.ALOAD, index);
	}

	public void emitStoreLocalVar(int varIndex) {
		int index = (isStatic ? 0 : 1 ) + argc + varIndex;
		methodVisitor.visitVarInsn(Opcodes.ASTORE, index);
	}

	public void emitStoreLocalVar(Symbol local) {
		// A long local occupies slots index and index + 1, so the Symbol indices handed in must
		// leave the second slot free for the following local.
		int index = (isStatic ? 0 : 1 ) + argc + local.index();

		// Use the op-codes according to the type
		if (local.getJavaClass() == Long.TYPE) {
			methodVisitor.visitVarInsn(Opcodes.LSTORE, index);
		} else {
			methodVisitor.visitVarInsn(Opcodes.ASTORE, index);			
		}
	}

	public void emitLoadLocalVar(Symbol local) {
		int index = (isStatic ? 0 : 1 ) + argc + local.index();

		if (local.getJavaClass() == Long.TYPE) {
			methodVisitor.visitVarInsn(Opcodes.LLOAD, index);
		} else {
			methodVisitor.visitVarInsn(Opcodes.ALOAD, index);			
		}
	}

	public void emitReturn() {
		methodVisitor.visitInsn(Opcodes.RETURN);
	}

	public void emitLoadThis() {
		// Slot 0 only holds this in instance methods.
		assert(!isStatic);
		methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
	}

	public void emitBranch(int targetPC) {
		Label label = prepareLabelForPC(targetPC);
		methodVisitor.visitJumpInsn(Opcodes.GOTO, label);
	}
	
	public void emitBranch(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.GOTO, label);
	}
	
	public void emitBranchIfNonZero(int targetPC) {
		Label label = prepareLabelForPC(targetPC);
		methodVisitor.visitJumpInsn(Opcodes.IFNE, label);
	}

	public void emitBranchIfNonZero(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFNE, label);
	}
	
	public void emitBranchIfZero(int targetPC) {
		Label label = prepareLabelForPC(targetPC);
		methodVisitor.visitJumpInsn(Opcodes.IFEQ, label);
	}

	public void emitBranchIfZero(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFEQ, label);
	}

	public void emitBranchIfNull(int targetPC) {
		Label label = prepareLabelForPC(targetPC);
		methodVisitor.visitJumpInsn(Opcodes.IFNULL, label);
	}

	public void emitBranchIfNull(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFNULL, label);
	}

	public void emitBranchIfNonNull(int targetPC) {
		Label label = prepareLabelForPC(targetPC);
		methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label);	
	}

	public void emitBranchIfNonNull(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label);	
	}

	/**
	 * The default target and the case targets are all passed through the PC label map, so they are
	 * treated as PCs. A tableswitch needs max - min + 1 case labels; a null array yields null
	 * labels.
	 */
	public void emitTableSwitch(int min, int max, int lineNumberForDefaultCase, int[] lineNumbers) {
		Label defaultCaseLabel = prepareLabelForPC(lineNumberForDefaultCase);
		Label[] labels = prepareLabelsForPCs(lineNumbers);
		methodVisitor.visitTableSwitchInsn(min, max, defaultCaseLabel, labels);
	}
	
	public void emitPutStaticField(String className, String fieldName, String fieldTypeDesc) {
		String targetClassDesc = Type.getObjectType(className).getInternalName();
		methodVisitor.visitFieldInsn(Opcodes.PUTSTATIC, targetClassDesc, fieldName, fieldTypeDesc); 
	}

	public void close() {
		// Ends the method body; every emit call has to come before this.
		methodVisitor.visitMaxs(0,0);
		methodVisitor.visitEnd();
	}

	public void emitLoadIntLocalVar(int varIndex) {
		int index = (isStatic ? 0 : 1 ) + argc + varIndex;
		methodVisitor.visitVarInsn(Opcodes.ILOAD, index);
	}

	public void emitStoreIntLocalVar(int varIndex) {
		int index = (isStatic ? 0 : 1 ) + argc + varIndex;
		methodVisitor.visitVarInsn(Opcodes.ISTORE, index);
	}
	
	/**
	 * Emit a 'try-catch' handling instruction.
	 *  
	 * @param startLine - Number of line (representing label) of the block start
	 * @param endLine - Number of line (representing label) of the block end
	 * @param handlerLine - Destination (representing label) of the catch block processing code 
	 * @param exceptionType - Exception classname to catch, specified as internal name in JVM format  
	 */
	public void emitTryCatchBlock(int startLine, int endLine, int handlerLine, String exceptionType) {
		// All three values go through the PC label map, so they are PCs and share labels with
		// branches to the same PCs.
		Label start = prepareLabelForPC(startLine);
		Label end = prepareLabelForPC(endLine);
		Label handler = prepareLabelForPC(handlerLine);
		methodVisitor.visitTryCatchBlock(start, end, handler, exceptionType);		
	}

	public void emitTryCatchBlock(Label startLabel, Label endLabel, Label handlerLabel, Class<?> exceptionType) {
		methodVisitor.visitTryCatchBlock(startLabel, endLabel, handlerLabel, Type.getInternalName(exceptionType));
	}	
	
	public void emitNop() {
		methodVisitor.visitInsn(Opcodes.NOP);
	}
	
	public void emitSwap() {
		methodVisitor.visitInsn(Opcodes.SWAP);
	}
	
	public static int computationalTypeWidth(Class type) { 
		// Long and double take two stack and local slots on the JVM; every other type, references
		// included, takes one.
		return ((type == Long.TYPE) || (type == Double.TYPE)) ? 2 : 1;
	}
	
	public void emitSwap(Class first, Class second) {
		 int firstWidth = computationalTypeWidth(first)  ;  
		 int secondWidth = computationalTypeWidth(second);
		 // Execute swap - two stack slots with possible overlap
		switch (firstWidth) {
			case 1: 
				switch (secondWidth) {
				case 1: emitSwap();   break; // Both are of width 1
				case 2: emitSwap12(); break;
				default: assert(false): "Wrong width. computationalTypeWidth must be either 1 or 2";
			}
			break;

			case 2: 
				switch (secondWidth) {
				case 1: emitSwap21(); break;
				case 2: emitSwap2();  break;
				default: assert(false): "Wrong width. computationalTypeWidth must be either 1 or 2";
			}
			break;
			
			default: assert(false): "Wrong width. computationalTypeWidth must be either 1 or 2";
		}
	}
	
	public void emitDrop(Class type) {
		int width = computationalTypeWidth(type);
		switch (width) {
			case 1: methodVisitor.visitInsn(Opcodes.POP);  break;
			case 2: methodVisitor.visitInsn(Opcodes.POP2); break;
			default: assert(false): "Wrong width. computationalTypeWidth must be either 1 or 2";
		}
	}
	
	public void emitDrop() {
		methodVisitor.visitInsn(Opcodes.POP);
	}
	
	/**
	 * Original sequence of the operands on the stack:  
	 * Original stack: [..., v2_1, v2_2, v1]
	 * Final stack:    [..., v1, v2_1, v2_2]
	 */
	public void emitSwap21() {
		// Trace: DUP_X2 gives [..., v1, v2_1, v2_2, v1], then POP drops the top copy of v1.
		methodVisitor.visitInsn(Opcodes.DUP_X2);
		methodVisitor.visitInsn(Opcodes.POP);
	}
	
	/**
	 * Original sequence of the operands on the stack:  
	 * Original stack: [..., v2, v1_1, v1_2]
	 * Final stack:    [..., v1_1, v1_2, v2]
	 */
	public void emitSwap12() {
		// Trace: DUP2_X1 gives [..., v1_1, v1_2, v2, v1_1, v1_2], then POP2 drops the top copy of
		// the pair.
		methodVisitor.visitInsn(Opcodes.DUP2_X1);
		methodVisitor.visitInsn(Opcodes.POP2);
	}
	
	/**
	 * Original sequence of the operands on the stack:  
	 * Original stack: [..., v2_1, v2_2, v1_1, v1_2]
	 * Final stack:    [..., v1_1, v1_2, v2_1, v2_2]
	 */
	public void emitSwap2() {
		// Trace: DUP2_X2 gives [..., v1_1, v1_2, v2_1, v2_2, v1_1, v1_2], then POP2 drops the top
		// copy of the pair.
		methodVisitor.visitInsn(Opcodes.DUP2_X2);
		methodVisitor.visitInsn(Opcodes.POP2);
	}
	
	public void emitDup(Class javaClass) {
		int width = computationalTypeWidth(javaClass);
		switch (width) {
		case 1: 
			emitDup();
			break;
		case 2:
			emitDup2();
			break;
		default: 
			assert(false): "Wrong width. computationalTypeWidth must be either 1 or 2";
		}
	}
	
	public void emitDup() {
		methodVisitor.visitInsn(Opcodes.DUP);
	}
	
	public void emitDup2() {
		methodVisitor.visitInsn(Opcodes.DUP2);
	}

	public void emitDupX1() {
		methodVisitor.visitInsn(Opcodes.DUP_X1);
	}
	
	public void emitDupX2() {
		methodVisitor.visitInsn(Opcodes.DUP_X2);
	}

	public void emitDup2X1() {
		methodVisitor.visitInsn(Opcodes.DUP2_X1);
	}
	
	public void emitDup2X2() {
		methodVisitor.visitInsn(Opcodes.DUP2_X2);
	}

	public void emitNewPrimitiveArray(int type) {
		methodVisitor.visitIntInsn(Opcodes.NEWARRAY, type);
	}

	public void emitNewArray(String desc) {
		methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, desc);
	}
	
	public void emitBArrayStore() {
		methodVisitor.visitInsn(Opcodes.BASTORE);
	}

	public void emitAArrayStore() {
		methodVisitor.visitInsn(Opcodes.AASTORE);
	}
	
	public void emitAArrayLoad() { 
		methodVisitor.visitInsn(Opcodes.AALOAD);
	}
	
	public void emitAReturn() {
		methodVisitor.visitInsn(Opcodes.ARETURN);
	}
	
	public void emitNew(String desc) {
		methodVisitor.visitTypeInsn(Opcodes.NEW, desc);
	}
	
	public void emitGetField(String desc){
		methodVisitor.visitTypeInsn(Opcodes.GETFIELD, desc);
	}
	
	public void emitIfCompareLE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPLE, label);
	}
	
	public void emitIfCompareGT(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label);
	}

	public void emitIfCompareEQ(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label);
	}

	public void emitIfCompareGE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGE, label);	
	}

	public void emitIfCompareLT(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPLT, label);
	}

	public void emitIfCompareNE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label);
	}
	
	public void emitIfRefCompareEQ(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ACMPEQ, label);
	}
	
	public void emitIfRefCompareNE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IF_ACMPNE, label);
	}

	public void emitIfLE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFLE, label);
	}
	
	public void emitIfLT(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFLT, label);	
	}
	
	public void emitIfGE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFGE, label);
	}
	
	public void emitIfGT(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFGT, label);
	}
	
	public void emitIfEQ(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFEQ, label);
	}

	public void emitIfNE(Label label) {
		methodVisitor.visitJumpInsn(Opcodes.IFNE, label);
	}

	public void emitLongAdd() {
		methodVisitor.visitInsn(Opcodes.LADD);
	}
	
	public void emitLongSub() {
		methodVisitor.visitInsn(Opcodes.LSUB);
	}

	public void emitLocalVariable(String name, Label start, Label end, int index) {
		methodVisitor.visitLocalVariable(name, Type.getDescriptor(PHPValue.class), null, start, end, index);
	}
	
	public void emitPutField(Class clazz, String name, Class type) {
		String owner = Type.getInternalName(clazz);
		String desc = Type.getDescriptor(type);
		methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, owner, name, desc);
	}
	
	public void emitPutField(String owner, String name, String desc) {
		methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, owner, name, desc);
	}

	public void emitGetField(Class clazz, String name, Class type) {
		String owner = Type.getInternalName(clazz);
		String desc = Type.getDescriptor(type);
		methodVisitor.visitFieldInsn(Opcodes.GETFIELD, owner, name, desc);
	}
	
	public void emitGetField(String owner, String name, String desc) {
		methodVisitor.visitFieldInsn(Opcodes.GETFIELD, owner, name, desc);
	}

	public void emitGetStaticField(Class clazz, String name, Class type) {
		String owner = Type.getInternalName(clazz);
		String desc = Type.getDescriptor(type);
		methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, owner, name, desc);
	}

	public void emitArrayLength() {
		methodVisitor.visitInsn(Opcodes.ARRAYLENGTH);	
	}

	public void emitIncLocal(int varIndex, int increment) {
		// Same slot layout as the int locals, so varIndex counts from the first slot after the
		// arguments.
		int index = (isStatic ? 0 : 1 ) + argc + varIndex;
		methodVisitor.visitIincInsn(index,increment);
	}

	public void emitNew(Class<?> clazz) {
		String desc = Type.getInternalName(clazz);
		methodVisitor.visitTypeInsn(Opcodes.NEW, desc);
	}

	public void emitThrow() {
		methodVisitor.visitInsn(Opcodes.ATHROW); 
	}

	/**
	 * Emit the "checkcast" java opcode
	 * 
	 * @param internalClassName - an internal name of the class to cast data to  
	 */
	public void emitCheckCast(String internalClassName) {
		methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, internalClassName);
	}
	
	/**
	 * Emit the "checkcast" java opcode
	 * 
	 * @param clazz - a class to check cast to  
	 */
	public void emitCheckCast(Class<?> clazz) {
		methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, Type.getInternalName(clazz));
	}
	
	/**
	 * Emit the sequence of java opcodes loading value of the assertion disabling/enabling flag from the
	 * generated class field, followed by a 'true' constant.
	 *  To use this function you should have a field in the code generated for a class ($assertionsDisabled).
	 */
	public void emitGetAssertionsDisabled() {
		String owner = classWriter.getInternalClassName();
		String desc = Type.getDescriptor(Boolean.TYPE);
		methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, owner, ASSERTIONS_DISABLED, desc);
		// Leaves two ints on the stack, the field value under the constant 1, ready for an int
		// comparison such as emitIfCompareEQ.
		emitLoadBooleanConstant(true);
	}

	/**
	 * Generate class loading operation in the method
	 * @param klass
	 */
	public void emitLoadClass(Class<?> klass) {
		
		// LDC of a Type pushes the java.lang.Class object for klass.
		methodVisitor.visitLdcInsn(Type.getType(klass));
	}

	public AsmClassWriter getClassWriter() {
		return classWriter;
	}

}
