package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.JavaSignature;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

public class JavaReflectionUtils {

	public static final int JAVA_SIGNATURE_NO_CLASS_NAME_INDEX = 0;
	public static final int JAVA_SIGNATURE_CLASS_NAME_INDEX = 1;

	/**
	 * private constructor
	 */
	private JavaReflectionUtils() {
	}

	/**
	 * Get signature implied through a JavaSignature object.
	 * 
	 * @param runtimeContext
	 *            current runtime context
	 * @param includesClassName
	 *            true if class name is the first parameter, false if not
	 * @return signature, null if none found
	 */
	public static Class<?>[] getSignature(RuntimeContext runtimeContext, boolean includesClassName) {
		int signatureIndex = JAVA_SIGNATURE_NO_CLASS_NAME_INDEX;
		if (includesClassName) {
			signatureIndex = JAVA_SIGNATURE_CLASS_NAME_INDEX;
		}

		// The JavaSignature object is looked for at argument 0, or at argument 1 when the class
		// name occupies argument 0. Only an exact JavaSignature instance counts, not a subclass.
		// Otherwise null is returned, and callers fall back to matching on argument values.
		if (runtimeContext.countArguments() > signatureIndex) {
			XAPIValueType valueType = runtimeContext.getArgumentType(signatureIndex);
			if (valueType == XAPIValueType.Object) {
				XAPIObject runtimeObject = runtimeContext.getObjectArgument(signatureIndex);
				if (runtimeObject.getNativeObject() != null) {
					Object nativeObject = runtimeObject.getNativeObject();
					if (nativeObject.getClass() == JavaSignature.class) {
						JavaSignature signature = (JavaSignature) runtimeObject.getNativeObject();
						if (signature.getArgumentTypes() != null) {
							return signature.getArgumentTypes();
						}
					}
				}
			}
		}

		return null;
	}
}
