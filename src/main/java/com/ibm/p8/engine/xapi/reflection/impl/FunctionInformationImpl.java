/*
 * Describes one extension function for the engine: its name, owning extension, per-argument
 * details, argument counts, pass semantics, strict checking, aliases and the Java methods used to
 * call it. Most members are plain chained setters and getters; the main logic is
 * loadArgumentInformationFromAnnotation, which turns an XAPIArguments annotation into
 * function-level settings plus an ArgumentInformation array. It converts each default value string
 * with TypeConvertor against that argument's type and records whether any argument carries a type
 * hint.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Logger;

public final class FunctionInformationImpl implements FunctionInformation {

	private ExtensionInformation extension;

	private String functionName;

	private Object functionToken;

	private XAPIPassSemantics defaultPassSemantics = XAPIPassSemantics.ByValue;

	private ArgumentInformation[] argumentInformation;

	/**
	 * Zero until set; annotation loading overwrites it with the annotation's MandatoryArguments.
	 */
	private int mandatoryArguments = 0;

	private String[] functionAliases;

	private String[] extensionAliases;

	private boolean deprecated = false;

	private XAPIStrictChecking strictChecking = XAPIStrictChecking.NONE;

	private Method reflectionMethod;

	private XAPILocals locals = XAPILocals.NONE;

	/**
	 * Starts at -1 and is replaced by the annotation's MaximumArguments when annotation loading
	 * runs.
	 */
	private int maximumArguments = -1;

	private static final Logger LOGGER = P8LogManager._instance
			.getLogger(SAPIComponent.XAPI);
	private static final String NULL_DISPLAY_VALUE = "<null>";

	private Method directCallMethod;

	/**
	 * Set only by annotation loading, once any argument has a hint class name; nothing in this
	 * class sets it back to false.
	 */
	private boolean hasTypeHints = false;

	/**
	 * Arrays start empty so getArguments and the alias getters return empty arrays rather than
	 * null until a setter replaces them.
	 */
	public FunctionInformationImpl() {
		argumentInformation = new ArgumentInformation[0];
		functionAliases = new String[0];
		extensionAliases = new String[0];
	}

	@Override
	public void loadArgumentInformationFromAnnotation(
			XAPIArguments argumentAnnotation) {

		// Checked only when assertions are enabled; otherwise a null annotation fails at the first
		// accessor call with a NullPointerException.
		assert (argumentAnnotation != null);

		// For consistency copy the method annotation settings into the
		// FunctionInformation
		final int mandatoryCount = argumentAnnotation.MandatoryArguments();
		final XAPIPassSemantics defaultSemantics = argumentAnnotation
				.DefaultPassSemantics();
		final String[] argumentNames = argumentAnnotation.ArgumentNames();

		final int maximumCount = argumentAnnotation.MaximumArguments();
		final XAPIValueType[] argumentTypes = argumentAnnotation
				.DefaultValueTypes();
		final String[] defaultValues = argumentAnnotation.DefaultValues();
		final XAPIPassSemantics[] passSemantics = argumentAnnotation
				.PassSemantics();
		final String[] hintClassNames = argumentAnnotation.HintClassNames();
		final XAPIStrictChecking strictChecking = argumentAnnotation
				.StrictChecking();

		// Function-level values are stored before the loop so the debug output below already
		// reports the annotation's mandatory count.
		this.setMandatoryArguments(mandatoryCount);
		this.setDefaultPassSemantics(defaultSemantics);
		this.setMaximumArguments(maximumCount);
		this.setStrictChecking(strictChecking);

		final ArrayList<ArgumentInformation> functionArguments = new ArrayList<ArgumentInformation>();

		// Find the largest of the argument information counts that is
		// provided
		final int numberAnnotatedArguments = Math.max(mandatoryCount, Math.max(
				argumentNames.length, Math.max(argumentTypes.length,
						Math.max(defaultValues.length,
								Math.max(hintClassNames.length,
										passSemantics.length)))));

		// loop over the method arguments putting together the ones that are
		// declared using annotations
		for (int index = 0; index < numberAnnotatedArguments; index++) {
			final ArgumentInformation argumentDetails = new ArgumentInformationImpl();

			// First the type
			if (index < argumentTypes.length) {
				argumentDetails.setArgumentType(argumentTypes[index]);
			}

			// Next the pass by semantics
			if (index < passSemantics.length) {
				argumentDetails.setPassSemantics(passSemantics[index]);
			} else {
				// Arguments without their own entry fall back to the annotation's default pass
				// semantics.
				argumentDetails.setPassSemantics(defaultSemantics);
			}

			// Next the hint class name.
			if ((index < hintClassNames.length)
					&& (hintClassNames[index].length() > 0)) {
				argumentDetails.setHintClassName(hintClassNames[index]);
				hasTypeHints = true;
			}

			// Next the argument name
			if (index < argumentNames.length) {
				argumentDetails.setName(argumentNames[index]);
			}

			// Next the default value.
			if (index < defaultValues.length) {
				final XAPIValueType valueType = argumentDetails
						.getArgumentType();
				final String argumentDefaultValue = defaultValues[index];
				// The string is converted using the type set earlier in this iteration, so the
				// type must be set first; an argument with a default but no type entry converts
				// against whatever type the new ArgumentInformationImpl reports.
				final Object defaultValue = TypeConvertor.createDefaultValue(
						argumentDefaultValue, valueType);

				argumentDetails.setDefaultValue(defaultValue);
			}

			// The insert array is built only when DEBUG is enabled, and a missing default shows as
			// the <null> placeholder.
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				String defaultValue = NULL_DISPLAY_VALUE;
				if (index < defaultValues.length) {
					defaultValue = defaultValues[index];
				}
				Object[] inserts = { index, argumentDetails.getArgumentType(),
						defaultValue, argumentDetails.getPassSemantics(),
						getMandatoryArguments() };
				LOGGER.log(SAPILevel.DEBUG, "5529", inserts);
			}

			// Add the argument information to the ArrayList
			functionArguments.add(argumentDetails);
		}

		// Convert the ArrayList to the ArgumentInformation array held in the
		// FunctionInformation
		final int argumentsLength = functionArguments.size();
		// Replaces any arguments set earlier; the list holds one entry per index from zero, in
		// annotation order.
		final ArgumentInformation[] argumentArray = functionArguments
				.toArray(new ArgumentInformation[argumentsLength]);
		this.setArguments(argumentArray);

	}

	@Override
	public FunctionInformation setDefaultPassSemantics(
			XAPIPassSemantics passSemantics) {
		this.defaultPassSemantics = passSemantics;
		return this;
	}

	@Override
	public XAPIPassSemantics getDefaultPassSemantics() {
		return this.defaultPassSemantics;
	}

	@Override
	public FunctionInformation setFunctionName(String name) {
		this.functionName = name;
		return this;
	}

	@Override
	public FunctionInformation setExtensionId(int extensionId) {
		return this;
	}

	@Override
	public String getFunctionName() {
		return this.functionName;
	}

	@Override
	public FunctionInformation setXAPICToken(Object token) {
		this.functionToken = token;
		return this;
	}

	@Override
	public Object getXAPICToken() {
		return this.functionToken;
	}

	@Override
	public Method getReflectionMethod() {
		return reflectionMethod;
	}

	@Override
	public FunctionInformation setReflectionMethod(Method method) {
		this.reflectionMethod = method;
		return this;
	}

	@Override
	public FunctionInformation setMandatoryArguments(int arguments) {
		this.mandatoryArguments = arguments;
		return this;
	}

	@Override
	public int getMandatoryArguments() {
		return this.mandatoryArguments;
	}

	@Override
	public FunctionInformation setStrictChecking(XAPIStrictChecking argument) {
		strictChecking = argument;
		return this;
	}

	@Override
	public XAPIStrictChecking getStrictChecking() {
		return this.strictChecking;
	}

	@Override
	public int getMaximumArguments() {
		return maximumArguments;
	}

	@Override
	public FunctionInformation setMaximumArguments(int arguments) {
		this.maximumArguments = arguments;
		return this;
	}

	@Override
	public String[] getFunctionAliases() {
		// Returns the stored array itself, so callers share it with this object.
		return functionAliases;
	}

	@Override
	public String[] getExtensionAliases() {
		return extensionAliases;
	}

	@Override
	public FunctionInformation setFunctionAliases(String[] aliases) {
		functionAliases = aliases;
		return this;
	}

	@Override
	public FunctionInformation setExtensionAliases(String[] extensions) {
		extensionAliases = extensions;
		return this;
	}

	@Override
	public FunctionInformation setExtension(
			ExtensionInformation information) {
		extension = information;
		return this;
	}

	@Override
	public ExtensionInformation getExtensionInformation() {
		return extension;
	}

	@Override
	public FunctionInformation setArguments(
			ArgumentInformation[] arguments) {
		// Stores the caller's array reference without copying it.
		argumentInformation = arguments;
		return this;
	}

	@Override
	public ArgumentInformation createArgumentInformation() {
		return new ArgumentInformationImpl();
	}

	@Override
	public XAPIArgument[] getArguments() {
		// The cast through Object compiles for any array; at run time the stored array must be an
		// XAPIArgument[] or an array of a subtype, or a ClassCastException is thrown.
		return (XAPIArgument[]) (Object) argumentInformation;
	}

	@Override
	public boolean isDeprecated() {
		return deprecated;
	}

	@Override
	public FunctionInformation setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
		return this;
	}

	@Override
	public XAPILocals getLocals() {
		return locals;
	}

	@Override
	public void setLocals(XAPILocals locals) {
		this.locals = locals;
	}

	@Override
	public Method getDirectCallMethod() {
		return this.directCallMethod;
	}

	@Override
	public void setDirectCallMethod(Method lwMethod) {
		this.directCallMethod = lwMethod;
	}

	@Override
	public boolean hasTypeHints() {
		return this.hasTypeHints;
	}

}
