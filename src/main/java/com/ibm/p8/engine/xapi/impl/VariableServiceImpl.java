/*
 * Each variable accessor picks one of four per-scope ScriptVariables collections through
 * getVariables and forwards its arguments unchanged, so lookup, conversion, case handling and
 * extension bookkeeping all live in those collections. Most accessors come in a String-named and
 * an XAPIString-named form. Alongside them sit factories for values, arrays, strings, resources
 * and serialization states, and two string-to-number coercions built on StringCore. The resolve
 * hook becomes reachable only once the constructor has run, because the constructor is what
 * registers this instance with the interpreter.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ValueResolver;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.StringCore;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.library.UnserializedData;
import com.ibm.p8.engine.xapi.array.impl.XAPIArrayImpl;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIResourceImpl;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.DeserializationState;
import com.ibm.phpj.xapi.types.SerializationState;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.util.Set;

/**
 * Exposes the interpreter's variables to extensions by scope, and also acts as the interpreter's
 * resolver for unresolved values. Most entry points start with a thread assertion, which is
 * evaluated only when Java assertions are enabled.
 */
public final class VariableServiceImpl implements VariableService, ValueResolver
{

    /**
     * Kept for resolve, which decodes variable names with it, and for coaxNumber, which reads its
     * options and error handler. The scope collections receive the same instance.
     */
    private RuntimeInterpreter runtimeInterpreter;
    /**
     * The four scope fields are chosen between only in getVariables; no other method reads them.
     */
    private ScriptVariables localVariables;
    private ScriptVariables constantValues;
    private ScriptVariables globalVariables;
    private ScriptVariables superGlobalVariables;
    /**
     * Consulted only inside assert statements, so with assertions disabled no thread check runs at
     * all.
     */
    private ThreadCheck threadCheck;

    /**
     * The four scope collections are built once here. Every later lookup returns the same
     * instance, so state held in them lasts as long as this service.
     */
    public VariableServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter)
    {
        // Assigned before the collections below because each one is constructed from
        // this.runtimeInterpreter. Moving these lines would hand the collections null.
        this.runtimeInterpreter = runtimeInterpreter;
        // Taken from the interpreter once, before any method can assert with it.
        this.threadCheck = runtimeInterpreter.getThreadCheck();
        this.localVariables = new ScriptVariablesLocalsImpl(this.runtimeInterpreter);
        this.globalVariables = new ScriptVariablesGlobalsImpl(this.runtimeInterpreter);
        this.constantValues = new ScriptVariablesConstantsImpl(this.runtimeInterpreter);
        this.superGlobalVariables = new ScriptVariablesSuperGlobalsImpl(this.runtimeInterpreter);
        // Registration must stay last. It hands this instance to the interpreter, and resolve
        // needs runtimeInterpreter to be assigned already.
        runtimeInterpreter.setValueResolver(this);
    }

    @Override
    public XAPIValue createValue()
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // A newly created value starts out as PHP null.
        final PHPValue value = PHPNull.NULL;
        // Every created value wraps the same PHPNull.NULL object; only the XAPIValueImpl wrapper
        // is new on each call.
        return new XAPIValueImpl(value);
    }

    @Override
    public SerializationState createSerializationState()
    {
        // Each call returns a new state object. Neither state factory makes a thread assertion.
        return new SerializationData();
    }

    @Override
    public DeserializationState createDeserializationState()
    {
        // Unlike createSerializationState, this state object comes from the library package's
        // UnserializedData class.
        return new UnserializedData();
    }

    @Override
    public XAPIResource createResource(final Resource resource)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Wraps the given resource in a PHP resource value before handing it out.
        final PHPValue value = PHPResource.createResource(resource);
        return new XAPIResourceImpl(value);
    }

    @Override
    public XAPIArray createArray()
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // A new empty array is made on each call and wrapped in XAPIArrayImpl, so extensions work
        // through the XAPIArray interface rather than PHPArray.
        final PHPValue array = PHPArray.createArray();
        return new XAPIArrayImpl(array);
    }

    @Override
    public XAPIString createString(final String javaString)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // No wrapper is added here: the PHPString is itself the XAPIString returned, unlike
        // createValue and createArray, which wrap their PHP values. The Java string needs no clone
        // because String is immutable.
        return PHPString.create(javaString);
    }

    @Override
    public XAPIString createString(final byte[] byteString)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The array is cloned so that later writes to the caller's array cannot change the new
        // string. A null array throws NullPointerException here.
        return PHPString.create(byteString.clone());
    }

    /**
     * Returns the variable collection describing the given scope
     *
     * @param scope Variable scope
     *
     * @return variables in scope
     */
    public ScriptVariables getVariables(final VariableScope scope)
    {
        // Each accessor makes its own assertion before calling this, so with assertions on the
        // thread check runs twice per call.
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // A null scope throws NullPointerException from the switch before the default branch is
        // reached.
        switch (scope)
        {
            case Local:
                return this.localVariables;
            case Global:
                return this.globalVariables;
            case Constant:
                return this.constantValues;
            case SuperGlobal:
                return this.superGlobalVariables;
            // Reached for any VariableScope constant that has no case above.
            default:
                // The caller gets an XAPIException coded UnknownVariableScope, never a null
                // collection. The other branches return fields set in the constructor, so
                // accessors never receive null from getVariables.
                throw new XAPIException(XAPIExceptionCode.UnknownVariableScope, "Unknown scope [" + scope.toString() + "]");
        }
    }

    @Override
    public Set<String> getNames(final VariableScope scope)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The scope's collection decides whether the returned set is a copy or a live view.
        return getVariables(scope).getNames();
    }

    @Override
    public Object unwrapValue(final Object value, final boolean convertStrings)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Needs no scope. The conversion is done by TypeConvertor alone, with convertStrings
        // passed through unchanged.
        return TypeConvertor.unwrapNativeValue(value, convertStrings);
    }

    @Override
    public Object get(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Returns whatever native form the collection gives for the name. The typed getters below
        // instead ask the collection for a specific type.
        return getVariables(scope).get(variableName);
    }

    @Override
    public XAPIValue getValue(final VariableScope scope, final String variableName, final boolean writeAccess)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // writeAccess is forwarded unchanged, and the scope's collection decides what it means.
        return getVariables(scope).getValue(variableName, writeAccess);
    }

    @Override
    public XAPIObject getObject(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // getObject and getReference return the collection's wrapper types. Whether a missing name
        // gives null or an exception is the collection's rule.
        return getVariables(scope).getObject(variableName);
    }

    @Override
    public XAPIReference getReference(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getReference(variableName);
    }

    @Override
    public boolean getBoolean(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The typed getters from here to getArray differ only in which collection method they
        // call; any conversion to boolean, double, int or long happens there.
        return getVariables(scope).getBoolean(variableName);
    }

    @Override
    public double getDouble(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getDouble(variableName);
    }

    @Override
    public int getInteger(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // getInteger and getLong call separate collection methods, so the collection, not this
        // class, decides how a value outside the int range becomes an int.
        return getVariables(scope).getInteger(variableName);
    }

    @Override
    public long getLong(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getLong(variableName);
    }

    @Override
    public XAPIString getString(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Returns an XAPIString, so no decoding to a Java string happens in this method.
        return getVariables(scope).getString(variableName);
    }

    @Override
    public XAPIResource getResource(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getResource(variableName);
    }

    @Override
    public XAPIArray getArray(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getArray(variableName);
    }

    @Override
    public boolean isVariable(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Lets a caller test for a name before calling a typed getter, since each getter's
        // handling of a missing name is up to the collection.
        return getVariables(scope).isVariable(variableName);
    }

    /**
     * Setters return this so calls can be chained. The scope's collection decides how the name and
     * value are stored. The extensionId passed here is what getExtensionId and getNamesByExtension
     * later report.
     */
    @Override
    public VariableService set(final VariableScope scope, final String variableName, final Object value, final boolean caseInsensitive, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // caseInsensitive is passed through. The overload below has no such flag and calls a
        // different collection method, which then decides case handling itself.
        getVariables(scope).set(variableName, value, caseInsensitive, extensionId);
        return this;
    }

    @Override
    public VariableService set(final VariableScope scope, final String variableName, final Object value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).set(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setReference(final VariableScope scope, final String variableName, final XAPIReference value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setReference(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setValue(final VariableScope scope, final String variableName, final XAPIValue value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // setValue, setObject and setReference take already-wrapped XAPI types, while the
        // primitive setters below take plain Java values; each goes to the matching collection
        // method.
        getVariables(scope).setValue(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setObject(final VariableScope scope, final String variableName, final XAPIObject value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setObject(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setBoolean(final VariableScope scope, final String variableName, final boolean value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setBoolean(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setDouble(final VariableScope scope, final String variableName, final double value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The double is passed as it is; no whole-number narrowing like coaxNumber's is applied
        // here.
        getVariables(scope).setDouble(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setInteger(final VariableScope scope, final String variableName, final long value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The value is a long even though the method is setInteger, and it reaches the collection
        // without narrowing, so 3000000000, for example, is passed as it is.
        getVariables(scope).setInteger(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final String variableName, final String value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final String variableName, final byte[] value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The byte array is handed on as given, without the clone that createString(byte[]) makes;
        // any copying is up to the collection.
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final String variableName, final XAPIString value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setResource(final VariableScope scope, final String variableName, final XAPIResource value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setResource(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setResource(final VariableScope scope, final String variableName, final Resource value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // This overload takes a raw Resource, while the one above takes an XAPIResource that is
        // already wrapped, for example by createResource.
        getVariables(scope).setResource(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setArray(final VariableScope scope, final String variableName, final XAPIArray value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The XAPIArray is handed on as given; the collection decides whether the variable shares
        // it or gets a copy.
        getVariables(scope).setArray(variableName, value, extensionId);
        return this;
    }


    @Override
    public VariableService unsetVariable(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).unsetVariable(variableName);
        // Returns this like the setters, so an unset can end a chain of sets.
        return this;
    }

    /**
     * The interpreter calls this for values of the unresolved type. The value's own callback
     * supplies the content, looked up by the variable name as a Java string, and the result is
     * converted to a runtime value. The type check is an assertion only.
     */
    @Override
    public PHPValue resolve(final PHPValue unresolved,final ByteString variableName)
    {
        // With assertions disabled, a value of another type gets past this line and getCallback is
        // still called on it.
        assert unresolved.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED;
        final XAPIValueCallback callback = unresolved.getCallback();

        // The ByteString name is turned into a Java string through the interpreter before the
        // callback sees it. The callback receives only the name, not the unresolved value.
        final Object valueObject = callback.resolveValue(variableName.getJavaString(this.runtimeInterpreter));
        // Whatever native object the callback returns is converted back to a PHPValue; the
        // unresolved value passed in is not modified here.
        return TypeConvertor.convertToRuntimeType(valueObject);

    }
    @Override
    public Integer getExtensionId(final VariableScope scope, final String variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Looks up the id only in the given scope. Asking another scope goes to a different
        // collection, which keeps its own records.
        return getVariables(scope).getExtensionId(variableName);
    }
    @Override
    public Set<String> getNamesByExtension(final VariableScope scope, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Runs against one scope only, so names that an extension set in several scopes need one
        // call per scope.
        return getVariables(scope).getNamesByExtension(extensionId);
    }

    /**
     * Converts a numeric string and narrows whole numbers to 32 bits. A Long that fits becomes an
     * Integer, so "42" gives Integer 42. A Long that does not fit becomes a Double, so
     * "3000000000" gives 3.0E9. Any other result of the conversion is returned as it came.
     */
    @Override
    public Object coaxNumber(final String value, final boolean allowHexadecimal)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The second argument is fixed to false in both coaxNumber variants, so only
        // allowHexadecimal is the caller's choice.
        Object num = StringCore.convertStringToNumber(value, false, allowHexadecimal);
        // Only a Long result enters this block. Any other result, including null, falls through to
        // the return unchanged.
        if (num instanceof Long)
        {
            // The cast keeps only the low 32 bits, so comparing it with the original detects
            // overflow. For example, 3000000000 casts to -1294967296, which differs from the
            // original.
            int intVal = (int)((Long) num).longValue();
            // Both sides are compared as long because intVal widens back. For example, -2147483649
            // casts to 2147483647, so it too becomes a Double, -2.147483649E9.
            if (intVal != ((Long) num).longValue())
            {
                // From here num holds the Double, so the warning below receives both the original
                // string and the widened value.
                num = (((Long) num).doubleValue());
                // The warning is raised only when the check64 option is on and E_WARNING is
                // active. Otherwise the widening to Double happens without notice.
                if (this.runtimeInterpreter.getOptions().isCheck64())
                {
                    // The check is made before raising, so no error is created when warnings are
                    // switched off.
                    if (this.runtimeInterpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING))
                    {
                        // The inserts are the caller's string and the Double it became, for
                        // example "3000000000" and 3.0E9.
                        this.runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, "coaxNumber.lossOfPrecision", new Object[]{value, num});
                    }
                }
            }
            else
            {
                // The value fits in 32 bits, for example 42 or -2147483648, so the result is an
                // Integer.
                num = Integer.valueOf(intVal);
            }
        }

        return num;
    }

    /**
     * Uses the same conversion as coaxNumber but skips the narrowing step. A whole number may
     * therefore come back as a Long outside the int range.
     */
    @Override
    public Object coaxNumber2(final String value, final boolean allowHexadecimal)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // For example, "3000000000" comes back as the Long 3000000000 rather than the Double that
        // coaxNumber gives, and no warning is raised.
        return StringCore.convertStringToNumber(value, false, allowHexadecimal);
    }

    /**
     * From here on, each overload mirrors its String-named counterpart but takes the variable name
     * as an XAPIString.
     */
    @Override
    public Object get(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // These overloads pick the collection exactly as the String forms do. Only the type of the
        // name differs, so name matching is done by the collection's XAPIString methods.
        return getVariables(scope).get(variableName);
    }

    @Override
    public XAPIArray getArray(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getArray(variableName);
    }

    @Override
    public boolean getBoolean(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getBoolean(variableName);
    }

    @Override
    public double getDouble(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getDouble(variableName);
    }

    @Override
    public Integer getExtensionId(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The ids come from the same records as the String-named getExtensionId, because both use
        // the same collection for a given scope.
        return getVariables(scope).getExtensionId(variableName);
    }

    @Override
    public long getLong(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getLong(variableName);
    }

    /**
     * The X variants return names as XAPIString rather than String.
     */
    @Override
    public Set<XAPIString> getNamesByExtensionX(final VariableScope scope, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Same lookup as getNamesByExtension, with the names returned as XAPIString by the
        // collection's own method.
        return getVariables(scope).getNamesByExtensionX(extensionId);
    }

    @Override
    public Set<XAPIString> getNamesX(final VariableScope scope)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Gives the names in the scope as XAPIString values; getNames gives the same scope's names
        // as Java strings.
        return getVariables(scope).getNamesX();
    }

    @Override
    public XAPIObject getObject(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getObject(variableName);
    }

    @Override
    public XAPIReference getReference(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getReference(variableName);
    }

    @Override
    public XAPIResource getResource(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getResource(variableName);
    }

    @Override
    public XAPIString getString(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getString(variableName);
    }

    @Override
    public XAPIValue getValue(final VariableScope scope, final XAPIString variableName, final boolean writeAccess)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).getValue(variableName, writeAccess);
    }

    @Override
    public boolean isVariable(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        return getVariables(scope).isVariable(variableName);
    }

    @Override
    public VariableService set(final VariableScope scope, final XAPIString variableName, final Object value, final boolean caseInsensitive, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Same as the String-named set with caseInsensitive; the flag and extensionId reach the
        // collection unchanged.
        getVariables(scope).set(variableName, value, caseInsensitive, extensionId);
        return this;
    }

    @Override
    public VariableService set(final VariableScope scope, final XAPIString variableName, final Object value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Without the caseInsensitive flag, the collection's set without that flag decides case
        // handling, as in the String form.
        getVariables(scope).set(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setArray(final VariableScope scope, final XAPIString variableName, final XAPIArray value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setArray(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setBoolean(final VariableScope scope, final XAPIString variableName, final boolean value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setBoolean(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setDouble(final VariableScope scope, final XAPIString variableName, final double value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setDouble(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setInteger(final VariableScope scope, final XAPIString variableName, final long value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // As in the String form, the long value is passed on without narrowing.
        getVariables(scope).setInteger(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setObject(final VariableScope scope, final XAPIString variableName, final XAPIObject value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setObject(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setReference(final VariableScope scope, final XAPIString variableName, final XAPIReference value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setReference(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setResource(final VariableScope scope, final XAPIString variableName, final Resource value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // The raw Resource overload; the one after it takes an XAPIResource.
        getVariables(scope).setResource(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setResource(final VariableScope scope, final XAPIString variableName, final XAPIResource value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setResource(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final XAPIString variableName, final byte[] value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // As in the String-named form, the byte array is not cloned here.
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final XAPIString variableName, final String value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setString(final VariableScope scope, final XAPIString variableName, final XAPIString value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).setString(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService setValue(final VariableScope scope, final XAPIString variableName, final XAPIValue value, final int extensionId)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        // Takes an XAPIValue, such as one made by createValue.
        getVariables(scope).setValue(variableName, value, extensionId);
        return this;
    }

    @Override
    public VariableService unsetVariable(final VariableScope scope, final XAPIString variableName)
    {
        assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
        getVariables(scope).unsetVariable(variableName);
        // Returns this for chaining, matching the String-named unsetVariable.
        return this;
    }

}
