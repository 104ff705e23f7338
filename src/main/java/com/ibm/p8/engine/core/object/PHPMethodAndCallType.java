/*
 * Pairs a resolved PHP method with the way it is to be invoked: an implicit call type and, for
 * implicit calls, a name; no setters change these after construction.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;

/**
 * A merger of a {@link PHPMethod} and a {@link InvocableStackEntry.ImplicitCallType ImplicitCallType} as returned on
 * resolution of methods.
 */
public final class PHPMethodAndCallType
{
    private PHPMethod method;
    private InvocableStackEntry.ImplicitCallType implicitCallType;
    private NameString implicitName;

    /**
     * Used for a direct call: the call type is NotImplicit and the implicit name stays null.
     */
    public PHPMethodAndCallType(PHPMethod inMethod)
    {
        assert (inMethod != null) : "null method";
        this.method = inMethod;
        this.implicitCallType = InvocableStackEntry.ImplicitCallType.NotImplicit;
    }

    public PHPMethodAndCallType(PHPMethod inMethod, InvocableStackEntry.ImplicitCallType inImplicitCallType, NameString name)
    {
        assert (inMethod != null) : "null method";
        assert (inImplicitCallType != null) : "null call type";
        // Every call type except NotImplicit must carry a name. These asserts only run when
        // assertions are enabled.
        assert ((inImplicitCallType == InvocableStackEntry.ImplicitCallType.NotImplicit) || (name != null)) : "name cannpot be null for implicit call type";
        this.method = inMethod;
        this.implicitCallType = inImplicitCallType;
        this.implicitName = name;
    }

    public PHPMethod getMethod()
    {
        return method;
    }

    public InvocableStackEntry.ImplicitCallType getImplicitCallType()
    {
        return implicitCallType;
    }

    public NameString getImplicitName()
    {
        // Null when built with the single-argument constructor.
        return implicitName;
    }
}
