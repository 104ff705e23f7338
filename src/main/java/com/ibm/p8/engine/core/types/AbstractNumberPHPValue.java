package com.ibm.p8.engine.core.types;

/**
 * This AbstractNumberPHPValue class represents a PHP value.
 */
public abstract class AbstractNumberPHPValue extends AbstractDirectPHPValue
{
    @Override
    public abstract Types getType();

    /**
     * clone via cast to this class
     */
    @Override
    public AbstractNumberPHPValue clone()
    {
        return this;
    }

    /**
     * Converts value to number.
     */
    @Override
    public abstract AbstractNumberPHPValue getNumber(boolean force);

    /**
     * Reference counting is a fixed no-op for all number subclasses, and final so they cannot
     * change it.
     */
    @Override
    public final void incReferences()
    {
    }

    @Override
    public final void decReferences()
    {
    }
}
