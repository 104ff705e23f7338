/*
 * A read-only reference cell whose target is fixed once by setReference, which also starts the
 * holder count at 1. Queries, casts, output and mutable() forward to the target, while isWritable
 * is always false and both immutable overloads return the same cell. The count can rise, and
 * decReferences asserts it never falls below 1; getReferences still always reports 1, and only
 * getReferenceCount exposes the real counter, which PHPReference's converting constructor copies.
 * Serializing writes the null form rather than the target.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;

public final class PHPReferenceImmutable
extends PHPValue
implements Cloneable
{
	/**
	 * Null until setReference is called; every forwarding method needs it to be set.
	 */
	private AbstractDirectPHPValue reference;
	private int referenceCount;
	

	public Types getType()
	{
		return reference.getType();
	}
	
	
	public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
	{
		// Serialized as null
		StringEncoder encoder = runtime.getRuntimeEncoder();
		// The null form is encoded with the runtime encoder and written whole, and nothing of the
		// target is serialized.
		byte[] bytes=encoder.encode(String.valueOf("N;"));
		
		baos.write(bytes,0,bytes.length);
	}	
	
	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount)
	{
		// Unlike PHPReference, both overloads pass the caller's isRef and refcount through
		// unchanged.
		reference.formatForOutput( encoder, baos, format, level, isRef, refcount);
	}

	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recursionCounter)
	{
		reference.formatForOutput(encoder, baos, format, level, isRef, refcount, recursionCounter);
	}
	

	
	public boolean getBoolean()
	{
		return reference.getBoolean();
	}
	
	public double getDouble()
	{
		return reference.getDouble();
	}
	
	public long getInt()
	{
		return reference.getInt();
	}
	
	public String getJavaString()
	{
		return reference.getJavaString();
	}

	public String getJavaStringForOutput() {
		return reference.getJavaStringForOutput();
	}
	
	public PHPValue getNumber(boolean force)
	{
		return reference.getNumber(force);
	}
	
	public AbstractDirectPHPValue clone()
	{		
		return reference.clone();
	}
	
	public PHPReferenceImmutable immutable(boolean maintainReferenceSets)
	{
		// already immutable
		return this;
	}
	
	public PHPReferenceImmutable immutable(ReferenceMap refMap)
	{
		// already immutable
		return this;
	}
	
	public AbstractDirectPHPValue mutable()
	{		
		// Returns the target's mutable form, not a PHPReference; only the
		// PHPReference(PHPReferenceImmutable) constructor keeps the reference wrapper and count.
		return reference.mutable();
	}
	
	public AbstractDirectPHPValue mutable(InReferenceMap inRefMap)
	{
		return reference.mutable(inRefMap);
	}
	
	public void incReferences()
	{
		this.referenceCount++;
	}
	
	public void decReferences()
	{
		assert(this.referenceCount>1); // never falls below 1
		this.referenceCount--;
	}
	
	
	
	/**
	 * Set the referenced value; may only be done once
	 * 
	 * @param referenced
	 */
	public void setReference(AbstractDirectPHPValue referenced)
	{
		// A second call fails this assertion; without assertions it would overwrite the target and
		// reset the count to 1.
		assert(reference==null);
		assert(referenced!=null);
		
		// Set reference
		this.reference=referenced;
		this.referenceCount=1; // NOT REFERENCED EXCEPT BY THIS REFERENCE!
	}
	
	public boolean isReferenced() {
		return reference.isReferenced();
	}

	public boolean isTemporary() {
		return reference.isTemporary();
	}

	public boolean isRef() {
		return true;
	}

	/** An immutable reference is never writable
	 */
	public boolean isWritable() {
		return false;
	}

	/**
	 * Always 1 whatever referenceCount holds; callers that need the real count use
	 * getReferenceCount.
	 */
	public int getReferences() {
		return 1;
	}

	public boolean isNumber() {
		return reference.isNumber();
	}

	public boolean isObject() {
		return reference.isObject();
	}

	public Types getNumericType(boolean partial) {
		return reference.getNumericType(partial);
	}

	
	/**
	 * Direct methods to underlying reference
	 */	
	
	public PHPInteger castToInteger() {
		return reference.castToInteger();
	}


	public ByteString getByteString() {
		return reference.getByteString();
	}


	public Object coerceToArrayKey() {
		return reference.coerceToArrayKey();
	}


	public Resource getResource() {
		return reference.getResource();
	}


	public PHPArray castToArray() {
		return reference.castToArray();
	}

	public PHPObject castToObject() {
		return reference.castToObject();
	}
	
	public XAPIValueCallback getCallback() {
		return reference.getCallback();
	}

	public AbstractDirectPHPValue deref() {
		return reference;
	}
	
	public int getReferenceCount()
	{
		return this.referenceCount;
	}
	
	public PHPDouble castToDouble()
	{
		return this.reference.castToDouble();
	}
	public PHPResource castToResource()
	{
		return this.reference.castToResource();
	}
	public PHPBoolean castToBoolean()
	{
		return this.reference.castToBoolean();
	}
	public PHPString castToString()
	{
		return this.reference.castToString();
	}
}
