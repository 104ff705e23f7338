/*
 * Wraps one PHPString so engine strings can be passed through the XAPIString interface;
 * constructors take a PHP value, a PHPString or any object, and every accessor, equality and hash
 * delegates to the wrapped string.
 */
package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.phpj.xapi.types.XAPIString;

import java.nio.ByteBuffer;

/**
 * XAPIStringImpl is an XAPIString implementation backed by a PHPString
 *
 */
public final class XAPIStringImpl implements XAPIString {
	
	/**
	 * The only state, set once by a constructor.
	 */
	private PHPString string;
	
	/**
	 * Constructor for creating a XAPI string from a PHP value object
	 * 
	 * @param value PHP value
	 */
	public XAPIStringImpl( PHPValue value ) {
		// Checked only when assertions are enabled.
		assert( value.getType().equals( PHPValue.Types.PHPTYPE_STRING ) );
		this.string = value.getPHPString();
	}
	
	public XAPIStringImpl( PHPString value) {
		this.string = value;		
	}
	
	public XAPIStringImpl( Object value ) {
		// A ByteString keeps its bytes; any other object becomes its toString text.
		if ( value instanceof ByteString ) {
			this.string = PHPString.create( (ByteString) value );
		}
		else {
			this.string = PHPString.create( value.toString() );
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public PHPString getPHPString() {
		return this.string;
	}
		
	/**
	 * {@inheritDoc}
	 */
	public byte[] getBinaryString()  {
		// The clone lets callers change the result without touching the array the wrapped string
		// returned.
		return this.string.getByteArray().clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getString() {
		return this.string.getJavaString();
	}
	 
	/** 
	 * {@inheritDoc}
	 */
	@Override
    public boolean equals(Object obj) {
		// Only another XAPIStringImpl can be equal, compared by wrapped PHPString.
		if ( obj instanceof XAPIStringImpl ) { 
			XAPIStringImpl impl = (XAPIStringImpl) obj;
			
			if ( impl != null ) {
				PHPString string = impl.getPHPString();		
				assert ( string != null );
				return this.string.equals( string );
			}
		}
	
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.string.hashCode();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void copyTo( ByteBuffer buffer) {
		
		byte[] buf = this.string.getByteArray();
		// Writes every byte at the buffer's position; ByteBuffer throws if fewer remain.
		buffer.put( buf );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getBinaryLength() {
	
		return this.string.getByteArray().length;
	} 
}
