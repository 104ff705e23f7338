/*
 * Describes a function that is filled in step by step and then read back through the getters of
 * the XAPIFunction interface it extends. Most setters return a FunctionInformation, so calls can
 * be chained. Argument data can be built with createArgumentInformation and setArguments, or
 * loaded from an XAPIArguments annotation.
 */
package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.lang.reflect.Method;

public interface FunctionInformation extends XAPIFunction {

	ArgumentInformation createArgumentInformation();

	void loadArgumentInformationFromAnnotation(XAPIArguments args);

	// we return the FunctionInformation instance so that we can "chain"
	// sets together. For example:
	// functionInfo.setFunctionName( "name" ).setMandatoryArguments( 2 )...
	FunctionInformation setFunctionName(String functionName);

	FunctionInformation setExtensionId(int extensionId);

	FunctionInformation setXAPICToken(Object xapic);

	FunctionInformation setMandatoryArguments(int mandatoryArguments);

	FunctionInformation setMaximumArguments(int maximumArguments);

	FunctionInformation setStrictChecking(XAPIStrictChecking checking);

	FunctionInformation setFunctionAliases(String[] functionAliases);

	FunctionInformation setExtensionAliases(String[] extensionAliases);

	FunctionInformation setExtension(ExtensionInformation extInfo);

	FunctionInformation setArguments(ArgumentInformation[] argInfos);

	FunctionInformation setDefaultPassSemantics(XAPIPassSemantics semantics);

	FunctionInformation setDeprecated(boolean isDeprecated);

	/**
	 * Returns void, so it cannot sit in the middle of a chain of setters.
	 */
	void setLocals(XAPILocals locals);

	/**
	 * Returns only an XAPIFunction, so no further setter can be chained after this call.
	 */
	XAPIFunction setReflectionMethod(Method method);
}
