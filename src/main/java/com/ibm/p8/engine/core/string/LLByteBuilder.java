/*
 * Holds byte arrays as list elements in append order, keeping a running total of their lengths so
 * toByteArray can allocate one array and copy each piece into it.
 */
package com.ibm.p8.engine.core.string;

import java.util.LinkedList;

public class LLByteBuilder extends LinkedList<byte[]> implements ByteBuilder {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Updated by each append, so toByteArray can size its result without scanning the list.
	 */
	private int byteArrayLength = 0;
	
	public LLByteBuilder(byte[] first, byte[] second) {
		this.append(first);
		this.append(second);
	}
	
	public LLByteBuilder(byte[] first, ByteBuilder followings) {
		this.append(first);
		this.append(followings);
	}

	@Override
	public void append(byte[] component) {
		byteArrayLength += component.length;
		super.add(component);
	}

	@Override
	public void append(ByteBuilder followings) {
		// Any other ByteBuilder implementation fails this cast with ClassCastException.
		this.append((LLByteBuilder)followings);
	}
	
	public void append(LLByteBuilder followings) {
		byteArrayLength += followings.getByteArrayLength();
		super.addAll(followings);
	}
	
	@Override
	public int getByteArrayLength() {
		return byteArrayLength;
	}
	
	@Override
	public byte[] toByteArray() {
		byte[] result = new byte[this.getByteArrayLength()];
		int offset = 0;
		// Pieces of lengths 3 and 2 land at offsets 0 and 3 of a 5-byte result.
		for(int i = 0; i < size(); i++) {
			byte[] comp = get(i);
			System.arraycopy(comp, 0, result, offset, comp.length);
			offset += comp.length;
		}
		return result;
	}

}
