/*
 * Gives callers a movable position over a PHP array, or over an object's property table, by using
 * the array's own internal position (reset, end, next, prev) rather than a separate cursor. start
 * and end return this so calls can be chained, while next and prev return the array's boolean
 * result. The current value and key are converted to Java forms on demand.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Implementation of ArrayPosition which lets a user iterate backwards / forwards through
 * an array, jump to the start / end and query the current position.
 */
public final class XAPIArrayPositionImpl implements XAPIArrayPosition {

	private PHPArray array;

	public XAPIArrayPositionImpl(PHPValue value) {

		if(value.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
			array = value.castToArray();
		} else if(value.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
			// For an object, the property table from ObjectFacade is what gets traversed.
			array = ObjectFacade.getProperties(value);
		}
	}

	@Override
	public XAPIArrayPosition start() {
		array.reset();
		return this;
	}

	@Override
	public XAPIArrayPosition end() {
		array.end();
		return this;
	}

	@Override
	public Object current(XAPIValueType valueType) {

		PHPValue returnValue = array.getCurrentValue();
		// No current element yields null before any conversion is attempted.
		if(returnValue == null) {
			return returnValue;
		}
		return TypeConvertor.convertToNativeType2(returnValue, valueType);
	}

	@Override
	public boolean hasCurrent() {
		return array.hasCurrent();
	}

	@Override
	public boolean hasNext() {
		return array.hasNext();
	}

	@Override
	public boolean next() {
		return array.next();
	}

	@Override
	public boolean hasPrev() {
		return array.hasPrev();
	}

	@Override
	public boolean prev() {
		return array.prev();
	}

	@Override
	public Object key() {
		Object arrayKey = array.getCurrentKey();
		if(arrayKey == null) {
			return null;
		}

		Object returnValue = null;
		// Keys are either Long integers, returned as is, or ByteString values, which are wrapped
		// as PHPString.
		if(arrayKey instanceof Long) {
			returnValue = arrayKey;
		} else {
			returnValue = PHPString.create((ByteString)arrayKey);
		}
		return returnValue;
	}
}
