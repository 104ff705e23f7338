/*
 * A mutable reference cell that wraps one AbstractDirectPHPValue and forwards queries, casts,
 * output, serialization and operator dispatch to it, so callers see the target's type and
 * contents. Writes such as setInt, setString, setDouble, concatenateInPlace and
 * copyContentToReference never change the target in place; they build or take a value and pass it
 * to setReference, which moves a target count from the old value to the new one. The cell also
 * keeps its own holder count, and when decReferences brings that to zero it releases the target as
 * well. A cell can be built from a PHPReferenceImmutable by copying its count and taking the
 * mutable form of its target.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;

public final class PHPReference
extends PHPValue
implements Cloneable
{
	/**
	 * The target value. It is null only after the no-argument constructor until setReference is
	 * first called, which is why setReference checks for null before releasing the old target.
	 */
	private AbstractDirectPHPValue reference;
	/**
	 * Counts holders of this cell, kept apart from the target's own count; formatForOutput reports
	 * this number instead of any refcount the caller passes.
	 */
	private int referenceCount;
	
   /**
    * Leaves the target null, so every forwarding method fails until setReference supplies a value.
    */
   public PHPReference()
   {
    }
	
	public PHPReference(AbstractDirectPHPValue referenced)
	{
		// The target must be a direct value and never another reference, so deref always unwraps
		// exactly one level.
		assert(referenced!=null);
		assert(!referenced.isRef());
		this.reference=referenced;
		// Unlike setReference, this constructor does not call incReferences on the target.
		this.referenceCount=0 ; // NOT REFERENCED
	}
	
	/**
	 * Create mutable reference from immutable reference
	 *  
	 * @param referenced
	 */
	public PHPReference(PHPReferenceImmutable referenced)
	{
		assert(referenced!=null);
		// The holder count is copied unchanged, and the target becomes whatever the immutable
		// target's mutable() returns.
		this.referenceCount=referenced.getReferenceCount();
		this.reference=referenced.deref().mutable();
	}


	public Types getType()
	{
		return reference.getType();
	}
	
	public boolean isNumber()
	{
		return reference.isNumber();
	}
	
	public boolean isObject()
	{
		return reference.isObject();
	}

	
	public PHPArray castToArray()
	{
		return reference.castToArray();		
	}
	
	public PHPObject castToObject()
	{
		return reference.castToObject();		
	}

	
	public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
	{
		reference.serializeImpl(runtime, baos, serializedData);
	}
	
	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount)
	{
		// The caller's refcount is dropped in favour of this cell's own count, and no recursion
		// counter is supplied.
		formatForOutput(encoder,baos, format, level, isRef, this.referenceCount, null);
	}

	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recursionCounter)
	{
		// The caller's isRef and refcount are both replaced: the marker comes from isUserRef() and
		// the count from this cell.
		reference.formatForOutput( encoder, baos, format, level, isUserRef(), this.referenceCount, recursionCounter);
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
	
	public String getJavaStringForOutput()
	{
		return reference.getJavaStringForOutput();
	}

	public PHPValue getNumber(boolean force)
	{
		return reference.getNumber(force);
	}

	public Types getNumericType(boolean partial)
	{
		return reference.getNumericType(partial);
	}
	
	public PHPString getPHPString()
	{
		return reference.getPHPString();
	}
	
	public Resource getResource()
	{
		return reference.getResource();
	}
	
	public ByteString getByteString()
	{
		return reference.getByteString();
	}
	
	public Object coerceToArrayKey()
	{
		return reference.coerceToArrayKey();
	}
	
	public boolean isRef()
	{
		return true;
	}
	
	/**
	 * Cloning yields a clone of the target rather than a new reference, so the copy is no longer a
	 * reference.
	 */
	public AbstractDirectPHPValue clone()
	{		
		return reference.clone();
	}
	
	public XAPIValueCallback getCallback() {
		return reference.getCallback();
	}
	
	/**
	 * A mutable reference returns itself from both immutable overloads instead of building an
	 * immutable copy.
	 */
	public PHPReference immutable(boolean maintainReferenceSets)
	{
		return this;
	}
	
	public PHPReference immutable(ReferenceMap refMap)
	{
		return this;
	}
	
	/**
	 * Both mutable overloads drop the wrapper and return the target's mutable form.
	 */
	public AbstractDirectPHPValue mutable()
	{		
		return reference.mutable();
	}
	
	public AbstractDirectPHPValue mutable(InReferenceMap inRefMap)
	{
		return reference.mutable(inRefMap);
	}
		
	public int getReferences()
	{
		return this.referenceCount;
	}
	
	public void incReferences()
	{
		this.referenceCount++;
	}
	
	public void decReferences()
	{
		assert(this.referenceCount>0);
		this.referenceCount--;
		// The last holder of the reference also lets go of the value it points at.
		if (this.referenceCount == 0) {
			reference.decReferences();
		}
	}
	
	
	
	/**
	 * Unwraps the argument first, so passing another reference makes this cell share that
	 * reference's target instead of nesting references.
	 */
	public void setReference(PHPValue newReference) {
		setReference(newReference.deref());
	}

	
	/**
	 * Point this reference at a new value, releasing the old value and
	 * incrementing the reference count of the new one
	 * 
	 * @param newReference
	 */
	public void setReference(AbstractDirectPHPValue newReference)
	{
		assert(newReference!=null);
	
		// Returning before the dec/inc pair leaves the target's count untouched when the same
		// value is set again; otherwise a count of 1 would briefly pass through 0.
		if (newReference==reference)
		{
			return;
		}
		
		// Remove reference from old reference (if not null)
		if (reference!=null)
			reference.decReferences();
		
		// Set reference
		reference=newReference;
		// The new target gains one count; this cell's own referenceCount is not changed.
		reference.incReferences();	
	}
	
	/**
	 * Return dump of reference
	 * 
	 */
	public String toString() {
		return ("-> " + reference);
	}

	
	public boolean isReferenced() {
		return reference.isReferenced();
	}

	public boolean isTemporary() 
	{
		return reference.isTemporary();
	}	
	
	public boolean isWritable()
	{
		return reference.isWritable();
	}
	
	public AbstractDirectPHPValue deref()
	{
		return reference;
	}
	
	
	/**
	 * Skips all count bookkeeping: neither the old nor the new target has its count adjusted.
	 */
	public void forceSet(AbstractDirectPHPValue v) {
		this.reference=v;
	}
		
	// UPDATE CONTENTS IN PLACE WITHOUT CHANGING THIS REFERENCE'S COUNT

	public void setInt(long l)
	{
		// Each setter creates a fresh value and retargets through setReference, so the old
		// target's count drops and the new one's rises.
		setReference(PHPInteger.createInt(l));
	}

	public void setString(String s)
	{
		setReference(PHPString.create(s));
	}
	
	public void setDouble(double d)
	{
		setReference(PHPDouble.createDouble(d));
	}
	
	/**
	 * Concatenate "in place" - i.e. update existing reference
	 * 
	 * @param catValue
	 * 
	 */
	public void concatenateInPlace(PHPValue catValue) {
		
		PHPString thisStr = this.getPHPString();
		// The concatenation result becomes the new target; if it is the same object as before,
		// setReference returns early and the counts stay as they were.
		PHPString newStr = thisStr.concatenateInPlace(catValue.getPHPString());
		setReference(newStr);
	}
	public PHPResource castToResource()
	{
		return this.reference.castToResource();
	}
	public PHPDouble castToDouble()
	{
		return this.reference.castToDouble();
	}
	public PHPInteger castToInteger()
	{
		return this.reference.castToInteger();
	}
	public PHPBoolean castToBoolean()
	{
		return this.reference.castToBoolean();
	}
	public PHPString castToString()
	{
		return this.reference.castToString();
	}
	/**
	 * Copy contents of srcPHPValue to dest
	 * 
	 * @param srcVal
	 * 
	 */
	public final void copyContentToReference(PHPValue srcVal) 
	{
		assert(this.isRef());
		// deref lets a reference source share its target with this cell rather than being stored
		// as a nested reference.
		this.setReference(srcVal.deref());
	}

	public <T extends PHPValue> T 
	acceptUpdate(IncDecOperation<T> op) 
	{
		// Passes this cell along so the operation can write its result back through it.
		return reference.acceptUpdate(op, this);
	}
	public final void copyContentToReference(AbstractDirectPHPValue srcVal) {
		this.setReference(srcVal);
	}
	@Override
	public final <T extends PHPValue> T 
	acceptOperator(UnaryOperation<T> op) 
	{
		return reference.acceptOperator(op);
	}	
	@Override
	public final <T extends PHPValue> T acceptOperatorAsFirstArg( BinaryOperation<T> op, PHPValue v2 ) 
	{
		return reference.acceptOperatorAsFirstArg(op, v2);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1)
	{
		return reference.acceptOperatorAsSecondArg(op, v1);
	}
}
