package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.InReferenceMap;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPReferenceImmutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.ByteArrayOutputStream;

/**
 * Static implementation of {@link ArrayNode} used by read only arrays. The stored value is shared 
 * and is not modified; reads hand out mutable copies, either of the value or of its immutable reference.
 */
public final class ArrayNodeT extends ArrayNode implements Cloneable {

	/**
	 * A declaring class name, when associated with the property.
	 * Registered at creation of this node.
	 */
	private NameString declaringClassName;

	public NameString getDeclaringClassName() {
		return this.declaringClassName;
	}

	public void setDeclaringClassName(NameString declaringClassName) {
		this.declaringClassName = declaringClassName;
	}

	/**
	 * The shared content of this node; either an immutable direct value or a {@link PHPReferenceImmutable}.
	 */
	private PHPValue nodeValue;

	/**
	 * Constructs new {@link ArrayNodeT} with specified <code>key</code> and <code>value</code>.
	 * @param key  key to be stored in node, must be instance of {@link ByteString} or {@link Long}.
	 * @param value  value to be stored in node, must not be <code>null</code>.
	 */
	protected ArrayNodeT(Object key, PHPValue value) {
		// assert that key is not a byte[] to avoid surprises with hash codes and equals methods
		assert key instanceof ByteString || key instanceof Long;
		setKey(key);
		assert (value != null);
		this.nodeValue = value;
	}

	/** {@inheritDoc} */
	@Override
	public ArrayNodeV clone() {
		PHPValue value = getValueUnresolved();
		ArrayNodeV ret = new ArrayNodeV(getKey(), value);
		if (this.getDeclaringClassName() != null) {
			// The descriptor is built from the key on every call, so setting its declaring class
			// here touches no other node.
			PHPPropertyDescriptor desc = getPropertyDescriptor();
			desc.setDeclaringPHPClass(getDeclaringPHPClass());
			ret.setPropertyDescriptor(desc);
		}

		return ret;
	}

	/** {@inheritDoc} */
	@Override
	public ArrayNodeV cloneByValue() {
		PHPValue value = getValueUnresolved();
		PHPValue copy;
		// Direct values and user references to objects or arrays are kept as they are. Other
		// references are replaced by their content.
		if (!value.isRef()) 
			copy = value;
		else if (value.isUserRef() && ((value.getType() == PHPValue.Types.PHPTYPE_OBJECT) || (value.getType() == PHPValue.Types.PHPTYPE_ARRAY)))
			copy = value;
		else {
			copy = value.deref();
			// The content of a reference takes a count for the new node's hold on it.
			copy.incReferences();
		}
		ArrayNodeV ret = new ArrayNodeV(getKey(), copy);

		if (this.getDeclaringClassName() != null) {
			PHPPropertyDescriptor desc = getPropertyDescriptor();
			desc.setDeclaringPHPClass(getDeclaringPHPClass());
			ret.setPropertyDescriptor(desc);
		}

		return ret;
	}

	/**
	 * Gets the content of the node, resolving unresolved content.
	 * @return a mutable value, 
	 */
	@Override
	public PHPValue getValue() {
		PHPValue retval = getValueUnresolved();
		assert retval != null; 
		if (retval.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED) {
			// The resolved value is not stored back, because the shared content must stay
			// unchanged. Every call on unresolved content resolves it again.
			PHPValue resolved = retval.resolve(ArrayKey.getByteString(getKey()));
			if (retval.isRef()) {
				// Unresolved content held by reference is returned as a new reference to the
				// resolved value, so the caller still gets reference semantics.
				retval = resolved.newReference();
				retval.incReferences();
			} else {
				retval = resolved;
			}
		}
		return retval;
	}

	/**
	 * Gets the content of <code>ArrayNode</code> with possibly unresolved content.
	 * @return a mutable value holding the content of node, can be unresolved.
	 * 
	 * @see ArrayNode#getValueUnresolved()
	 */
	@Override
	public PHPValue getValueUnresolved() {
		PHPValue value;
		// An immutable reference is never handed out. Each call wraps it in a new PHPReference
		// that starts with the same reference count.
		if (this.nodeValue instanceof PHPReferenceImmutable) {
			PHPReferenceImmutable originalRef = (PHPReferenceImmutable)this.nodeValue;
			PHPReference ref = new PHPReference(originalRef);
			assert originalRef.getReferences() == ref.getReferences(); 
			value = ref;
		} else {
			value = this.nodeValue.mutable();
		}
		// The returned value carries one extra count that belongs to the caller.
		value.incReferences();
		return value;
	}

	/** {@inheritDoc} */
	@Override
	public void serialize(RuntimeInterpreter runtime ,ByteArrayOutputStream baos, SerializationData serializedData) {
		ArrayKey.serialize(runtime, getKey(), baos);
		this.nodeValue.serialize(runtime, baos, serializedData);
	}

	/** 
	 * Returns the content of the storage converted into writable value by performing Copy on write.
	 * Should not be called on this node type.
	 * @return a direct value, writable by a single reference. 
	 */
	@Override
	public PHPValue getWritableValue() {
		assert(false): "innapropriate use of ArrayNodeT";
		PHPValue value = getValue(); 		//returns mutable value.
		if (!value.isWritable()) {
			value.decReferences();
			value = value.clone();
			assert(value.getReferences()==0 && (!value.isRef()));
			value.incReferences();
			setValue(value);
		}
		return value;
	}

	/**
	 * Not supported by this node type.
	 * @param value
	 */
	@Override
	public void putValue(PHPValue value) {
		assert(false): "innapropriate use of ArrayNodeT";
	}

	/**
	 * Not supported by this node type.
	 * @param newValue  Writable {@link PHPReference} to be stored in node.
	 */
	@Override
	public void putReference(PHPValue newValue) {
		assert(false): "innapropriate use of ArrayNodeT";
	}

	/**
	 * Not supported by this node type.
	 * @param newValue
	 */
	@Override
	public void putAsIs(PHPValue newValue) {
		assert(false): "innapropriate use of ArrayNodeT";
	}

	/**
	 * Returns the node content as it is stored, without copying it.
	 */
	@Override
	public PHPValue getValueContent() {
		return this.nodeValue;
	}

	/**
	 * Overrides superclass method because we don't want to alter the value.
	 */
	@Override
	public ArrayNodeV mutable(InReferenceMap inRefMap) {
		/*
		 *  Immutable references are copied once per map, so nodes sharing a reference 
		 *  keep sharing the mutable copy.
		 */
		PHPValue value;
		if (this.nodeValue instanceof PHPReferenceImmutable) {
			PHPReferenceImmutable immutableRef = (PHPReferenceImmutable)this.nodeValue;
			// Immutable references are copied once per map, so nodes that shared a reference here
			// share one mutable reference in the new store.
			value = inRefMap.getReference(immutableRef); 
			if (value == null) {
				// immutable reference wasn't copied yet.
				PHPReference ref = new PHPReference();
				// The copy is recorded before the content is converted, so a node reached during
				// the conversion that holds the same immutable reference reuses this copy.
				inRefMap.putReference(immutableRef, ref);
				ref.setReference(immutableRef.mutable(inRefMap));
				ref.incReferences();
				value = ref;
			} else {
				assert value.isRef();
				// immutable reference was already copied
				if (!value.isRef()) {
					// content of the reference isn't a reference.
					value = value.newReference();
					value.incReferences();
				}
				// Each new holder of an already copied reference takes its own count.
				value.incReferences();
			}
		} 
		else {
			value = this.nodeValue.mutable(inRefMap);
			value.incReferences();
		}

		ArrayNodeV ret = new ArrayNodeV(getKey(), value);
		if (this.getDeclaringClassName() != null) {
			PHPPropertyDescriptor desc = getPropertyDescriptor();
			desc.setDeclaringPHPClass(getDeclaringPHPClass());
			ret.setPropertyDescriptor(desc);
		}
		return ret;
	}

	@Override
	public PHPClass getDeclaringPHPClass() {
		if (this.getDeclaringClassName() != null) {
			// The class is looked up by name in the runtime of the current thread on every call,
			// so the node keeps no class object itself.
			return ThreadLocalRuntime.getRuntimeInterpreter().getClasses().getPHPClassWithoutChecks(this.getDeclaringClassName());        
		}
		return null;
	}

	@Override
	public void setValue(PHPValue value) {
		assert (value != null);
		this.nodeValue = value;
	}

	/**
	 * Provides a property descriptor derived from the mangled key of this node.
	 * @return a newly allocated object with property information.
	 */
	@Override
	public PHPPropertyDescriptor getPropertyDescriptor() {
		ByteString mangledName = ArrayKey.getByteString(getKey());
		return new PHPPropertyDescriptor(visibility(mangledName), /*isFinal*/ false, publicName(mangledName), PHPNull.NULL);
	}

	@Override
	public void setPropertyDescriptor(PHPPropertyDescriptor descriptor) {
		// the descriptor is derived from the key and cannot be set
		assert false: "unexpected set"; 
	}
	private ByteString publicName(ByteString mangledName) {
		byte[] mangledBytes = mangledName.getBytes();
		// Mangled names start with a zero byte, and a second zero byte ends the prefix. For
		// "\0*\0foo" (6 bytes), ni stops at 2 and "foo" is returned. Names of 3 bytes or fewer, or
		// with no second zero, are returned whole.
		if(mangledBytes.length > 3 && mangledBytes[0] == 0) {
			for(int ni = 1; ni < mangledBytes.length; ++ni) {
				if(mangledBytes[ni] == 0) {
					++ni;
					return new ByteString(mangledBytes, ni, mangledBytes.length - ni);
				}
			}
		}
		return mangledName;
	}

	private Visibility visibility(ByteString mangledName) {
		byte[] mangledBytes = mangledName.getBytes();
		if(mangledBytes.length > 3 && mangledBytes[0] == 0) {
			// A '*' right after the leading zero byte marks protected, any other prefix marks
			// private. Keys without the leading zero byte, or of 3 bytes or fewer, are public.
			if(mangledBytes[1] == (byte)'*') {
				return Visibility.PROTECTED;
			} 
			return Visibility.PRIVATE;
		}
		return Visibility.PUBLIC;
	}

	@Override
	public Visibility getVisibility() {
		Visibility visibility;
		ByteString mangledName = ArrayKey.getByteString(getKey());
		visibility = visibility(mangledName);	
		return visibility;
	}

	/**
	 * According to <code>getVisibility()</code> determine if we can access this property at 
	 * current runtime call stack, based on the active class of the current stack frame.
	 * @param runtime Interpreter.
	 */
	@Override
	public boolean isVisible(RuntimeInterpreter runtime) {
		switch(getVisibility()) {
			case PUBLIC: 		return true;
			case PROTECTED: { 
				PHPClass scope = runtime.getStackFrame().getActiveClass();
				PHPClass declaringClass = getDeclaringPHPClass(); 
				// Protected access is granted when the active class and the declaring class are
				// related by derivation in either direction. It is never granted without an active
				// class.
				if (scope != null && (declaringClass.isDerivedFrom(scope) || scope.isDerivedFrom(declaringClass))) {
					return true;
				} 		
				break;
			} 
			case PRIVATE: { 
				PHPClass scope = runtime.getStackFrame().getActiveClass();
				PHPClass declaringClass = getDeclaringPHPClass();
				// Private access needs the active class to be exactly the declaring class.
				if (declaringClass == scope) {
					return true;
				} 		
				break;
			}
			default:
				assert false;
				return false;
		}
		return false;
	}
	@Override
	public void raiseAccessError(RuntimeInterpreter runtime) {
		Object [] inserts = new Object[3];
		inserts[0] = getVisibility().toString(); 
		inserts[1] = getDeclaringClassName();
		inserts[2] = getPlainName().getJavaString(); 
		// Inserts are the visibility, the declaring class name and the plain property name, in
		// that order.
		runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.HiddenProperty", inserts);
	}
}
