package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

public class BoundParameter {
	
	private XAPIArray variableContainer;
	
	private int position;
	
	private int pdoDataTypeHint;
	
	/**
	 * 
	 * @param runtimeServices
	 * @param inVariable
	 * @param paramPosition (one-based)
	 * @param pdoDataType
	 * @param byRef pass by reference?
	 */

	public BoundParameter ( RuntimeServices runtimeServices, 
			XAPIValue inVariable, int paramPosition, int pdoDataType, 
			boolean byRef){
		VariableService variableService = runtimeServices.getVariableService();
		// The array holds the variable at key 0. getVariable reads the current contents, which
		// follow later assignments when byRef is true.
		variableContainer = variableService.createArray(); 
		
		// put it into a container, so we don't have to bother with copy-on-writes or know if you have a 
		// variable which is referenced somewhere else.
		variableContainer.put( 0, inVariable, byRef);
		
		// One-based, and never checked here.
		position = paramPosition;
		pdoDataTypeHint = pdoDataType;
	}
	
	/**
	 * @return the bound variable
	 */
	XAPIValue getVariable() {
		return (XAPIValue)variableContainer.get2( 0, false, XAPIValueType.Value);
	}

	/**
	 * @return the position
	 */
	int getPosition() {
		return position;
	}

	/**
	 * @return the pdoDataType
	 */
	int getPDODataType() {
		return pdoDataTypeHint;
	}
}
