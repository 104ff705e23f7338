/*
 * Replaces the body of an abstract method so that calling it fails with an error instead of
 * running anything. Each of the twelve execute overloads makes the same raiseExecError call at
 * E_ERROR level. They cover function, static and method calls, in array and three-argument forms,
 * with and without a result. The only state is the PHPMethod given to the constructor. The error
 * text uses that method's class-qualified name, and the file name, line lookup and invocable
 * queries are forwarded to it.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.LineNumberReference;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * Executable body that stands in for an abstract method. Every execute variant raises
 * Class.CallAbstractMethod with the method's class-qualified name instead of running code.
 */
public class AbstractErrorAdapter extends ExecutableCode
{

    /**
     * Supplies the name used in every error message, and the file, start line and body that the
     * metadata getters below report.
     */
    private final PHPMethod method;

    public AbstractErrorAdapter (PHPMethod method)
    {
        this.method = method;
    }

    @Override
    public PHPValue executeFunction (RuntimeInterpreter _cspThread, PHPValue[] arguments)
    {
        // The null return is reached only if raiseExecError returns to the caller. The same holds
        // for every non-void variant below.
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
        return null;
    }

    @Override
    public PHPValue executeFunction (RuntimeInterpreter _cspThread,
            PHPValue arg1,
            PHPValue arg2,
            PHPValue arg3)
    {
        // The three single arguments are never read, so the outcome depends only on the wrapped
        // method, whatever is passed.
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
        return null;
    }

    @Override
    public PHPValue executeStatic(RuntimeInterpreter _cspThread,
                                  PHPClass _staticClass,
                                  PHPValue[] arguments)
    {
         // The static class argument is ignored too, so the message is the same whichever class
         // the call came through.
         _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
         return null;
    }

    @Override
    public PHPValue executeStatic (RuntimeInterpreter _cspThread,
            PHPClass _staticClass,
            PHPValue arg1,
            PHPValue arg2,
            PHPValue arg3)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
        return null;
    }

    @Override
    public PHPValue executeMethod (RuntimeInterpreter _cspThread, PHPValue _baseObject, PHPValue[] arguments)
    {
        // No object is examined: _baseObject and the arguments are dropped before any use.
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
        return null;
    }

    @Override
    public PHPValue executeMethod (RuntimeInterpreter _cspThread,
            PHPValue _baseObject,
            PHPValue arg1,
            PHPValue arg2,
            PHPValue arg3)
    {
        // The message arguments are built fresh on each call as a one-element array holding the
        // class-qualified name.
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
        return null;
    }

    @Override
    public void executeVoidFunction (RuntimeInterpreter _cspThread, PHPValue[] arguments)
    {
        // With no value to return, the raise is the whole body, and if raiseExecError returns, the
        // call simply ends.
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public void executeVoidFunction (RuntimeInterpreter _cspThread,
            PHPValue arg1,
            PHPValue arg2,
            PHPValue arg3)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public void executeVoidStatic(RuntimeInterpreter _cspThread,
                                  PHPClass _staticClass,PHPValue[] arguments)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public void executeVoidStatic (RuntimeInterpreter _cspThread, PHPClass _staticClass,
                                   PHPValue arg1, PHPValue arg2, PHPValue arg3)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public void executeVoidMethod (RuntimeInterpreter _cspThread, PHPValue _baseObject, PHPValue[] arguments)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public void executeVoidMethod (RuntimeInterpreter _cspThread,
            PHPValue _baseObject,
            PHPValue arg1,
            PHPValue arg2,
            PHPValue arg3)
    {
        _cspThread.raiseExecError(ErrorType.E_ERROR, null, "Class.CallAbstractMethod", new Object[] {method.getNameWithClass () });
    }

    @Override
    public String getFileName ()
    {
        // Taken from the wrapped method, so file lookups on this body give the same answer as
        // lookups on that method.
        return method.getFileName ();
    }

    @Override
    public Invocable getInvocable ()
    {
        // Reports the wrapped method's own body, not this adapter.
        return method.getMethodBody();
    }

    @Override
    public LineNumberReference getLineNumberReference (int relativePosition)
    {
        // The position is ignored. Since there is no code to map, every position resolves to the
        // method's start line.
        return new LineNumberReference(method.getStartLineNumber());
    }

    @Override
    public AbstractErrorAdapter clone ()
    {
        // Returns the same instance. Its only state is the final method field, so sharing it is
        // equivalent to copying it.
        return this;
    }
}
