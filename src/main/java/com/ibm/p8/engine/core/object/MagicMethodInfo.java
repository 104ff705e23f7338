/*
 * Lists the PHP magic methods with the rules for declaring them. Each constant records the method
 * name, a required argument count where -1 means the count is not fixed, whether it must be
 * static, must be an instance method or may be either, and whether by-reference parameters are
 * forbidden. The accessors turn these stored values into yes/no questions.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.util.NameString;

public enum MagicMethodInfo {
	/**
	 * Property access and __call hooks have fixed counts and may not take parameters by reference.
	 */
	GET ("__get", 1, MagicMethodType.CanBeEither, true),
	SET ("__set", 2, MagicMethodType.CanBeEither, true),
	ISSET ("__isset", 1, MagicMethodType.CanBeEither, true),
	UNSET ("__unset", 1, MagicMethodType.CanBeEither, true),
	CALL ("__call", 2, MagicMethodType.CanBeEither, true),
	
	DESTRUCT ("__destruct", 0, MagicMethodType.MustBeInstance, false),
	TOSTRING ("__tostring", 0, MagicMethodType.CanBeEither, false),
	/**
	 * A count of -1 makes hasFixedNumArgs return false, leaving the argument count open.
	 */
	CONSTRUCT ("__construct", -1, MagicMethodType.MustBeInstance, false),
	CLONE ("__clone", 0, MagicMethodType.MustBeInstance, false),
	SLEEP ("__sleep", -1, MagicMethodType.CanBeEither, false),
	WAKEUP ("__wakeup", -1, MagicMethodType.CanBeEither, false),
	
	/**
	 * Static counterparts of the hooks above, which may only be declared static.
	 */
	GETSTATIC ("__getStatic", 1, MagicMethodType.MustBeStatic, true),
	SETSTATIC ("__setStatic", 2, MagicMethodType.MustBeStatic, true),
	ISSETSTATIC ("__issetStatic", 1, MagicMethodType.MustBeStatic, true),
	UNSETSTATIC ("__unsetStatic", 1, MagicMethodType.MustBeStatic, true),
	CALLSTATIC ("__callStatic", 2, MagicMethodType.MustBeStatic, true);

	private final NameString name;
	private final int requiredNumArgs;
	private final MagicMethodType magicMethodType;
	private final boolean forbidPassByReference;

	private MagicMethodInfo(String inName, int numArgs, MagicMethodType magicMethodType, boolean forbidPassByRef) {
		// The name is wrapped in a NameString once, when the enum constant is created.
		this.name = new NameString(inName);
		this.requiredNumArgs = numArgs;
		this.magicMethodType = magicMethodType;
		this.forbidPassByReference = forbidPassByRef;
	}
	
	public boolean hasFixedNumArgs() {
		// For example, SET with 2 gives true, while CONSTRUCT with -1 gives false.
		return (requiredNumArgs != -1);
	}
	
	public int getRequiredNumArgs() {
		return requiredNumArgs;
	}

	public NameString getName() {
		return name;
	}
	
	public boolean forbidStaticDeclaration() {
		// Only MustBeInstance forbids a static declaration; CanBeEither forbids neither form.
		return (magicMethodType == MagicMethodType.MustBeInstance);
	}
	
	public boolean forbidInstanceDeclaration() {
		return (magicMethodType == MagicMethodType.MustBeStatic);
	}
	
	public MagicMethodType getMagicMethodType() {
		return magicMethodType;
	}
	
	public boolean forbidPassByReference() {
		return forbidPassByReference;
	}
}
