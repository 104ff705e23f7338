/*
 * Holds one parameter's description (type, name, default value, pass semantics and type-hint class
 * name) in a form the runtime can read through Parameter. Setters return this so calls can be
 * chained. With nothing set, the parameter is an Integer passed by value, with no name, hint or
 * default.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.types.XAPIValueType;

public final class ArgumentInformationImpl implements ArgumentInformation, Parameter{
    private XAPIValueType argumentType = XAPIValueType.Integer;
    private String argumentName = null;
    private Object defaultValue = null;
    private XAPIPassSemantics passSemantics = XAPIPassSemantics.ByValue;
    private String hintClassName = null;

    public Object getDefaultValue() {
        return defaultValue;
    }

    public ArgumentInformation setDefaultValue(Object value) {
       defaultValue = value;
       return this;
    }

    public XAPIValueType getArgumentType() {
        return argumentType;
    }

    public ArgumentInformation setArgumentType(XAPIValueType type) {
        argumentType = type;
        return this;
    }

    public XAPIPassSemantics getPassSemantics() {
        return passSemantics;
    }

    public ArgumentInformation setPassSemantics(XAPIPassSemantics semantics) {
        passSemantics = semantics;
        return this;
    }

    /**
     * PreferByReference counts as by reference as well, so only ByValue, or any other semantics,
     * gives false.
     */
    public boolean passedByReference() {
        XAPIPassSemantics passSemantics = getPassSemantics();
        if(passSemantics == XAPIPassSemantics.ByReference || passSemantics == XAPIPassSemantics.PreferByReference){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public PHPValue getDefaultPHPValue() {
        // Without a default the result is null; otherwise the stored Java object is converted to a
        // runtime value on each call.
        if(this.defaultValue == null){
            return null;
        }
        return TypeConvertor.convertToRuntimeType(defaultValue);
    }
    
    public String getHintClassName(){
    	return this.hintClassName;
    }
    
    public ArgumentInformation setHintClassName(String name){
        this.hintClassName = name;
        return this;
    }

	public boolean isHinted() {
		// A hint name that is empty counts the same as no hint.
		if(this.getHintClassName() == null || this.getHintClassName().length() <= 0){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public String getName() {
		return this.argumentName;
	}

	@Override
	public ByteString getByteName() {
		// Gives null when no name has been set, the same as getName().
		if(this.argumentName != null){
			return ByteString.createRuntimeEncoded(this.argumentName);
		}else{
			return null;
		}
	}

	@Override
	public ArgumentInformation setName(String name) {
		this.argumentName = name;
		return this;
	}
}
