/*
 * Pairs a JVM type descriptor with the ComponentizedMethodCall that produces the value, forming an
 * immutable key whose equality and hash cover both parts.
 */
package com.ibm.p8.engine.bytecode;

import org.objectweb.asm.Type;

public class EmbeddedConstantValue {
	private final String typeDescriptor;
	private final ComponentizedMethodCall initializer;

	public EmbeddedConstantValue(String typeDescriptor, ComponentizedMethodCall initializer) {

		// Both parts must be non-null, because equals and hashCode dereference them unchecked and
		// this assert only runs with assertions enabled.
		assert (typeDescriptor != null && initializer != null);
		this.typeDescriptor = typeDescriptor;
		this.initializer = initializer;
	}

	public EmbeddedConstantValue(Class<?> type, ComponentizedMethodCall initializer) {
		// ASM derives the descriptor from the class; for example, String.class gives
		// Ljava/lang/String;.
		this(Type.getType(type).getDescriptor(), initializer);
	}

	public String getTypeDescriptor() {
		return typeDescriptor;
	}

	public ComponentizedMethodCall getInitializer() {
		return initializer;
	}

	@Override
	public int hashCode() {
		// Equal values have equal factors, so the hash agrees with equals.
		return initializer.hashCode() * typeDescriptor.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EmbeddedConstantValue) {
			EmbeddedConstantValue ecv = (EmbeddedConstantValue) obj;
			return typeDescriptor.equals(ecv.typeDescriptor) && initializer.equals(ecv.initializer);
		} else {
			return false;
		}
	}
}
