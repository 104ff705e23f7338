/*
 * Holds what the engine needs about one registered method: the reflective Method that implements
 * it, whether static calls are allowed, per-argument metadata and an opaque token. Argument
 * metadata either comes in through setArguments or is built from an XAPIArguments annotation by
 * loadArgumentInformationFromAnnotation.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Logger;

public class MethodInformationImpl extends MemberInformationImpl implements MethodInformation {
	/**
	 * Null until setMethodImplementation is called.
	 */
	private Method implementation;

	public Method getMethodImplementation() {
		return implementation;
	}

	public void setMethodImplementation(Method methodImplementation) {
		this.implementation = methodImplementation;
	}

	private boolean allowsStaticCalls;
	private ArgumentInformation[] arguments;

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private static final String NULL_DISPLAY_VALUE = "<null>";
	private Object methodToken = null;

	public MethodInformationImpl() {
		super();
		implementation = null;
		// Starting with an empty array means getArguments returns an empty array, not null, for a
		// method with no argument metadata.
		arguments = new ArgumentInformation[0];
	}

	public boolean getAllowsStaticCalls() {
		return allowsStaticCalls;
	}

	public MethodInformation setAllowsStaticCalls(boolean allowsStaticCalls) {
		this.allowsStaticCalls = allowsStaticCalls;
		return this;
	}

	public XAPIArgument[] getArguments() {
		// Returns the stored array itself, not a copy.
		return (XAPIArgument[]) (Object) arguments;
	}

	public MethodInformation setArguments(ArgumentInformation[] arguments) {
		this.arguments = arguments;
		return this;
	}

	public ArgumentInformation createArgumentInformation() {
		return new ArgumentInformationImpl();
	}

	/**
	 * 
	 * Load DefaultValues from Annotation Information in declarative XAPI method
	 * registration
	 * 
	 */
	public void loadArgumentInformationFromAnnotation(XAPIArguments argumentAnnotation) {

		assert argumentAnnotation != null;
		int mandatoryCount = argumentAnnotation.MandatoryArguments();
		String[] argumentNames = argumentAnnotation.ArgumentNames();
		XAPIValueType[] argumentTypes = argumentAnnotation.DefaultValueTypes();
		String[] defaultValues = argumentAnnotation.DefaultValues();
		XAPIPassSemantics[] passSemantics = argumentAnnotation.PassSemantics();
		String[] hintClassNames = argumentAnnotation.HintClassNames();

		ArrayList<ArgumentInformation> functionArguments = new ArrayList<ArgumentInformation>();

		/** Calculate how many arguments are annotated, if any **/
		int numAnnotatedArguments = Math.max(argumentTypes.length,
				Math.max(defaultValues.length, passSemantics.length));

		/** Loop through the annotated arguments, if any exist **/
		for (int index = 0; index < numAnnotatedArguments; index++) {
			// One entry is built per position, up to the longest of the type, default-value and
			// pass-semantics arrays; names and hint class names never add entries. For example, 2
			// types, 1 default and 3 pass semantics give 3 entries, and the third carries only its
			// pass semantics.
			ArgumentInformation argumentDetails = new ArgumentInformationImpl();
			/** Set the value type if there is an entry **/
			if (index < argumentTypes.length) {
				argumentDetails.setArgumentType(argumentTypes[index]);
			}
			/** Set the pass by semantics **/
			if (index < passSemantics.length) {
				argumentDetails.setPassSemantics(passSemantics[index]);
			}
			/** Set the hint class name values **/
			if (index < hintClassNames.length && hintClassNames[index].length() > 0) {
				// An empty hint class name counts as no hint and is not set.
				argumentDetails.setHintClassName(hintClassNames[index]);
			}
			/** Set the name **/
			if (index < argumentNames.length) {
				argumentDetails.setName(argumentNames[index]);
			}
			/** Set the default value if there is an entry **/
			if (index < defaultValues.length) {
				// The default string is converted to the type set earlier in this iteration, so
				// the type must be assigned before this point. Without a type at this index, the
				// entry's initial type is used.
				XAPIValueType valueType = argumentDetails.getArgumentType();
				String argumentDefaultValue = defaultValues[index];

				/** Create a default value based on the defaultValues **/
				Object defaultValue = TypeConvertor.createDefaultValue(argumentDefaultValue,
						valueType);
				argumentDetails.setDefaultValue(defaultValue);
			}
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				String defaultValue = NULL_DISPLAY_VALUE;
				if (index < defaultValues.length) {
					defaultValue = defaultValues[index];
				}
				Object[] inserts = { index, argumentDetails.getArgumentType(), defaultValue,
						argumentDetails.getPassSemantics(), mandatoryCount };
				// mandatoryCount is read from the annotation but used only in this debug record.
				LOGGER.log(SAPILevel.DEBUG, "5529", inserts);
			}

			functionArguments.add(argumentDetails);
		}

		/** Array information for MethodInformation **/
		int argumentsLength = functionArguments.size();
		// Replaces any previously set arguments.
		setArguments(functionArguments.toArray(new ArgumentInformation[argumentsLength]));
	}

	public MethodInformation setXAPICToken(Object token) {
		// The token is an opaque value that is only stored here and returned by getXAPICToken.
		methodToken = token;
		return this;
	}

	public Object getXAPICToken() {
		return methodToken;
	}

}
