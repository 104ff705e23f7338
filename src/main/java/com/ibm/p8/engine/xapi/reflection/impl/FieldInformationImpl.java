/*
 * Describes a class field or constant, adding a default value to the common member data.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.xapi.types.XAPIValue;

public class FieldInformationImpl extends MemberInformationImpl implements
		FieldInformation
{

	private XAPIValue defaultValue;

	public FieldInformationImpl()
	{
		// Fields begin with a PHP null wrapped as an XAPIValue, so getDefaultValue returns a value
		// object rather than Java null before any setter call.
		final PHPValue nullValue = PHPNull.NULL;

		defaultValue = new XAPIValueImpl(nullValue);
	}

	@Override
	public FieldInformation setDefaultValue(XAPIValue defaultValue)
	{
		this.defaultValue = defaultValue;
		return this;
	}

	@Override
	public XAPIValue getDefaultValue()
	{
		return defaultValue;
	}

}
