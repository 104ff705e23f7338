/*
 * Holds what a reflection parameter needs: the Parameter, the Invocable that owns it and its
 * zero-based position. Most getters delegate to the Parameter; optionality and null acceptance are
 * derived.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

public class ReflectionParameterData{
	private Parameter parameter = null;
	private Invocable owningInvocable;
	private int position;
	
	public ReflectionParameterData(Parameter inParameter, Invocable inOwningInvocable, int inPosition){
		parameter = inParameter;
		position = inPosition;
		owningInvocable = inOwningInvocable;
	}
	
	public PHPValue getDefaultPHPValue(){
		return parameter.getDefaultPHPValue();
	}
	
	public String getHintClassName(){
		return parameter.getHintClassName();
	}
	
	public ByteString getName(){
		return parameter.getByteName();
	}
	
	public boolean isPassedByReference(){
		return parameter.passedByReference();
	}
	
	public boolean isOptional(){
		// A parameter is optional at or past the required count. With 2 required parameters,
		// positions 0 and 1 are required and position 2 onward is optional.
		return position >= owningInvocable.getRequiredNumberOfParams();
	}
	
	public int getPosition(){
		return position;
	}
	
	public boolean isHinted(){
		return parameter.isHinted();
	}
	
	public boolean allowsNull(){
        final PHPValue defaultValue = parameter.getDefaultPHPValue();
        // A default of PHP null allows null even when the parameter is hinted. Otherwise, a type
        // hint or a hint class name rules null out, and an unhinted parameter allows it.
        if(defaultValue != null && defaultValue.getType() == PHPValue.Types.PHPTYPE_NULL){
        	return true;
        }
        
        if(parameter.isHinted() | parameter.getHintClassName() != null){
        	return false;
        }else{
        	return true;
        }
	}

	public Invocable getInvocable() {
		return owningInvocable;
	}
}
