package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * Prepares arguments for passing to an invocable, either by value or by
 * reference, according to the pass semantics of each parameter.
 */
public class ArgumentSemantics {

    /**
     * Static helpers only.
     */
    private ArgumentSemantics() {
        // This class has no instances
    }

    /**
     * Prepare the given argument to be passed by value.
     * 
     * @param arg The argument
     * @return The dereferenced argument
     */
    public static PHPValue passByValue(PHPValue arg) {
        // The callee gets the dereferenced value with one added count, never the caller's
        // reference.
        arg = arg.deref(); // Strip the reference so the called function won't affect the original variable
        arg.incReferences();
        assert !arg.isRef() : "isRef should be set if and only if the argument is to be passed by reference."; //$NON-NLS-1$
        return arg;
    }

    /**
     * Prepare the given argument to be passed by reference, copying it first
     * if it is not writable.
     * 
     * @param arg The argument
     * @return A reference to the argument, possibly copied
     */
    public static PHPValue passByReference(PHPValue arg) {
        // A fresh reference is counted twice, here and below, while an existing reference is
        // counted once.
        if (!arg.isRef()) { // Not a reference yet: copy if necessary, and create the Reference
            if (!arg.isWritable()) {
                // Passing by reference implies the callee may write, so a non-writable value is
                // copied first.
                arg = arg.clone(); // Clone as passing by reference implies writeability
            }
            arg = arg.newReference();
            arg.incReferences();
        }

        arg.incReferences();

        assert arg.isRef() : "isRef should be set if and only if the argument is to be passed by reference."; //$NON-NLS-1$
        return arg;
    }

    /**
     * Prepare the given argument to be passed by reference. If the argument is
     * not effectively a reference, a strict error is raised, the argument is
     * copied if not writable and upgraded to a reference if needed.
     * 
     * @param arg The argument
     * @return A reference to the argument, possibly copied
     */
    public static PHPValue passByReferenceWarn(PHPValue arg) {
        // Warns only when the argument is not effectively a reference. A value already flagged
        // isRef is warned about but not wrapped again.
        if (!arg.isEffectiveReference()) {
            if (!arg.isWritable()) {
                arg = arg.clone();
            }
            // The error is raised as E_STRICT once per such argument, through the thread's
            // interpreter.
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_STRICT, null, "ParamDecl.TemporaryByRef", null); //$NON-NLS-1$

            if (!arg.isRef()) {
                arg = arg.newReference();
                arg.incReferences();
            }
        }
        arg.incReferences();
        assert arg.isRef() : "isRef if the argument is to be passed by reference."; //$NON-NLS-1$
        return arg;
    }

    /**
     * Prepare the given argument to be passed by reference, only if it already
     * is a reference.
     * 
     * @param arg The argument
     * @return The argument, or null if it is not a reference
     */
    public static PHPValue passByReferenceCheck(PHPValue arg) {
        // Null reports failure, and no count is taken in that case.
        if (!arg.isRef()) {
            return null;
        }
        arg.incReferences();
        assert arg.isRef() : "isRef should be set if and only if the argument is to be passed by reference."; //$NON-NLS-1$
        return arg;
    }

    /**
     * Prepare the given argument for passing by calling the previous
     * methods, depending on the pass semantics.
     * 
     * @param arg The argument
     * @param semantics {@link XAPIPassSemantics}
     * @return The prepared argument
     */
    public static PHPValue passSemanticsWarn(PHPValue arg, XAPIPassSemantics semantics) {
        // ByReference warns and upgrades, PreferByReference upgrades silently, and ByValue
        // dereferences. Null is returned only for an unlisted constant with assertions off.
        switch (semantics) {
            case ByReference:
                return ArgumentSemantics.passByReferenceWarn(arg);
            case PreferByReference:
                return ArgumentSemantics.passByReference(arg);
            case ByValue:
                return ArgumentSemantics.passByValue(arg);
            default:
                assert false; // Should be an enumeration type value
        }
        return null;
    }

    /**
     * Same as passSemanticsWarn except that ByReference never raises the warning.
     */
    private static PHPValue passSemantics(PHPValue arg, XAPIPassSemantics semantics) {
        switch (semantics) {
            case ByReference:
                return ArgumentSemantics.passByReference(arg);
            case PreferByReference:
                return ArgumentSemantics.passByReference(arg);
            case ByValue:
                return ArgumentSemantics.passByValue(arg);
            default:
                assert false; // Should be an enumeration type value
        }
        return null;
    }

    /**
     * ByReference fails with null instead of upgrading a non-reference.
     */
    private static PHPValue passSemanticsCheck(PHPValue arg, XAPIPassSemantics semantics) {
        switch (semantics) {
            case ByReference:
                return ArgumentSemantics.passByReferenceCheck(arg);
            case PreferByReference:
                return ArgumentSemantics.passByReference(arg);
            case ByValue:
                return ArgumentSemantics.passByValue(arg);
            default:
                assert false; // Should be an enumeration type value
        }
        return null;
    }

    /**
     * Prepare the given arguments for passing by calling
     * {@link #passSemanticsWarn(PHPValue, XAPIPassSemantics)} on each argument with
     * the appropriate passing semantic trait specified by the given callee.
     * 
     * @param callee The callee, containing the trait/semantics of each parameter
     * @param args The arguments to be passed. If there are none, it may be null
     */
    public static void passSemantics(Invocable callee, PHPValue[ ] args) {
        // Arguments are replaced in place. Semantics are looked up for every index, including ones
        // beyond the declared parameters.
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                args[index] = passSemanticsWarn(args[index], callee
                        .getParameterPassSemantics(index));
            }
        }
    }

    /**
     * Prepare the given arguments for passing by calling
     * {@link #passSemanticsCheck(PHPValue, XAPIPassSemantics)} on each argument
     * with the appropriate passing semantic trait specified by the given callee.
     * 
     * @param callee The callee, containing the trait/semantics of each parameter
     * @param args The arguments to be passed. If there are none, it may be null
     * @return {@code false} if the arguments are not valid for the specified
     *         callee
     */
    public static boolean passSemanticsCheck(Invocable callee, PHPValue[ ] args) {
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                args[index] = passSemanticsCheck(args[index], callee
                        .getParameterPassSemantics(index));
                // On failure, earlier elements are already replaced and counted, while later ones
                // are left untouched.
                if (args[index] == null) { // the parameter by reference may fail
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prepare the given arguments for passing by calling
     * {@link #passSemanticsWarn(PHPValue, XAPIPassSemantics)} on each argument
     * with the appropriate custom passing semantic trait, or with the trait
     * specified by the callee.
     * 
     * @param callee The callee, containing the trait/semantics of each parameter
     * @param args The arguments to be passed. If there are none, it may be null
     * @param customSemantics The passing semantics for each parameter. Trumps
     *            the setting on the callee
     */
    public static void passSemantics(Invocable callee, PHPValue[ ] args, XAPIPassSemantics[ ] customSemantics) {
        passSemantics(callee, args, customSemantics, true);
    }

    /**
     * Prepare the given arguments for passing by calling
     * {@link #passSemantics(PHPValue, XAPIPassSemantics)} or {@link #passSemanticsWarn(PHPValue, XAPIPassSemantics)}
     * on each argument with the appropriate custom passing semantic trait, or
     * with the trait specified by the function.
     * 
     * @param function The function the arguments are for, containing the trait/
     *            semantics of each parameter
     * @param args The arguments to be passed. If there are none, it may be null
     * @param customSemantics The passing semantics for each parameter. Trumps
     *            the setting on the function
     * @param warnRefs true if warnings may be issued for reference arguments
     */
    public static void
            passSemantics(Invocable function, PHPValue[ ] args, XAPIPassSemantics[ ] customSemantics, boolean warnRefs) {
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                // Custom semantics cover only their own length, and the rest fall back to the
                // function. For example, with 2 custom entries and 4 arguments, indices 2 and 3
                // use the function's semantics; a null array uses the function for all.
                XAPIPassSemantics semantics = ((customSemantics != null) && (index < customSemantics.length)) ?
                        customSemantics[index] : function.getParameterPassSemantics(index);
                if (warnRefs) {
                    args[index] = passSemanticsWarn(args[index], semantics);
                } else {
                    args[index] = passSemantics(args[index], semantics);
                }
            }
        }
    }
}
