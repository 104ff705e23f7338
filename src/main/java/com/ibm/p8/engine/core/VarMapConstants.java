package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Implements constant storage and access behaviors.
 * <p>
 * VarMapConstants provides storage and resolution for constants, which have the following characteristics:
 * <ul>
 * <li>Constants may be defined using {@link #assignValue(ByteString, PHPValue)} or {@link #assignValue(ByteString, PHPValue, boolean, int)}.
 * <li>Constants may be case-sensitive or case-insensitive. Case-insensitive constants are found through the interned
 * lowercase form of their name.
 * <li>Only scalar values or NULL may be stored; arrays, resources and objects result in a {@link FatalError}.
 * <li>Attempting to unset a constant or to assign a constant by reference results in a {@link FatalError}.
 * <li>Constants defined while a request is active are tracked and removed by {@link #removeRequestConstants()}.
 * <li>Each constant is associated with the id of the extension that defined it.
 * </ul>
 */
public final class VarMapConstants extends VarMapHash
{
    /**
     * The P8 {@link Logger}.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * Set of bytestring case-insensitive representations of all the registered <b>case-sensitive</b> constants.
     */
    private Set<ByteString> blockedByCaseSensitiveNames = new TreeSet<ByteString>();

    /**
     * Map of bytestring case-insensitive representations of registered case-insensitive constants, to their
     * respective real names.
     */
    private Map<ByteString, ByteString> caseInsensitiveNames = new IdentityHashMap<ByteString, ByteString>();

    /**
     * List of request-specific constants.
     */
    private List<ByteString> requestConstants = new ArrayList<ByteString>();

    /**
     * Associates constant names with extension ids.
     */
    private Map<ByteString, Integer> extensionConstants = new HashMap<ByteString, Integer>();

    /**
     * The runtime context associated with this var map.
     */
    private RuntimeInterpreter runtime;

    /**
     * Requires a non-null runtime to be declared.
     *
     * @param runtimeInterpreter the associated runtime.
     */
    public VarMapConstants(RuntimeInterpreter runtimeInterpreter) {
        this.runtime = runtimeInterpreter;
    }

    /**
     * Get the equivalent case-insensitive form of a name.
     *
     * @param constantName
     *            the name to resolve.
     * @return the interned equivalent case-insensitive name.
     */
    private ByteString getCaseInsensitiveName(ByteString constantName) {
        // caseInsensitiveNames is an IdentityHashMap, so keys match only by object identity; every
        // key stored and every lookup must go through this interned form, or an equal lowercase
        // name would miss.
        return ByteStringCore.toLowerCase(constantName).intern();
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReference(ByteString constantName) {
        // An exact-name match is tried first; the lowercase alias is consulted only when no entry
        // exists under the name as given.
        boolean returnValue = super.isVariable(constantName);
        if (!returnValue) {
            ByteString caseInsensitiveName = getCaseInsensitiveName(constantName);
            returnValue = this.caseInsensitiveNames.containsKey(caseInsensitiveName);

            if (returnValue) {
                ByteString registrationName = this.caseInsensitiveNames.get(caseInsensitiveName);
                // Writes go to the entry under its registration name, so a case-insensitive "Foo"
                // reached as "FOO" changes the stored "Foo" entry rather than creating a second
                // one.
                return super.getWritableReference(registrationName);
            }
        }
        // When neither form matches, the base class creates a new NULL reference under the name as
        // given.
        return super.getWritableReference(constantName);
    }

    /**
      * {@inheritDoc}
      * Overridden to allow case-sensitive and case-insensitive constants.
      **/
    @Override
    public PHPValue getUnchecked(ByteString constantName) {
        // An exact entry wins; the lowercase lookup runs only on a miss, so a case-sensitive name
        // is never shadowed by an alias.
        PHPValue result = super.getUnchecked(constantName);
        if (result != null) {
            return result;
        }

        // The alias maps to the registered spelling, e.g. "foo" maps to "Foo", which is the key
        // actually held in the base table.
        ByteString registrationName = this.caseInsensitiveNames.get(getCaseInsensitiveName(constantName));
        if (registrationName != null) {
            return super.getUnchecked(registrationName);
        } else {
            return null;
        }
    }

    /**
      * {@inheritDoc}
      * Overridden to allow case-sensitive and case-insensitive constants.
      **/
    @Override
    public PHPValue get(ByteString constantName) {
        // Undefined constants yield PHPNull.NULL, never null.
        PHPValue result = getUnchecked(constantName);
        if (result != null) {
            return result;
        } else {
            return PHPNull.NULL;
        }
    }

    /**
      * {@inheritDoc}
      * Overridden to allow case-sensitive and case-insensitive constants.
      * @see #caseInsensitiveNames
     * @return true if and only if the specified constant name is defined, false otherwise.
      **/
    @Override
    public boolean isVariable(ByteString constantName) {
        boolean returnValue = super.isVariable(constantName);
        if (!returnValue) {
            ByteString caseInsensitiveName = getCaseInsensitiveName(constantName);
            returnValue = this.caseInsensitiveNames.containsKey(caseInsensitiveName);
        }

        return returnValue;
    }

    /**
      *  Sets the value for a constant.
      *  Only scalar values or NULL are allowed; arrays, resources and objects are not allowed.
      *  Redefinition of existing constants is not allowed.
     * @param constantName the name of the constant to define.
     * @param value the value to assign to the constant.
     * @param caseInsensitive whether the constant name is case-insensitive.
     * @param extensionId the extension id associated with the constant definition.
     */
    public void assignValue(ByteString constantName, PHPValue value, boolean caseInsensitive, int extensionId) {
        // value must be non-null, since its type is read before anything else.
        PHPValue.Types valueType = value.getType();

        /* assert value types meet the criteria */
        if ((valueType == PHPValue.Types.PHPTYPE_ARRAY)
                ||
                (valueType == PHPValue.Types.PHPTYPE_RESOURCE)
                ||
                (valueType == PHPValue.Types.PHPTYPE_OBJECT))
        {
            // Rejected before any bookkeeping, so a failed define leaves every map unchanged.
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) LOGGER.log(SAPILevel.SEVERE, "3055");
            throw new FatalError("Constants can only be scalar types or NULL!");
        }

        /* attempt to redefine a constant */
        assert !this.isVariable(constantName): "Constants cannot be redefined!";

        // The redefinition checks below are Java assertions and run only when assertions are
        // enabled.
        ByteString caseInsensitiveName = getCaseInsensitiveName(constantName);
        assert !this.caseInsensitiveNames.containsKey(caseInsensitiveName) : "Constants cannot be redefined this way either!";

        // blockedByCaseSensitiveNames holds the lowercase form of each case-sensitive name, so a
        // case-sensitive "Foo" also blocks any later "FOO" or "foo", whether case-sensitive or
        // not.
        assert !this.blockedByCaseSensitiveNames.contains(caseInsensitiveName) : "Some other case sensitive constant is using this name!"+constantName;

        /* keep track of entities easy to unset */
        if (caseInsensitive) {
            // Exactly one of the two structures records the lowercase form, depending on the flag.
            this.caseInsensitiveNames.put(caseInsensitiveName, constantName);
        } else {
            this.blockedByCaseSensitiveNames.add(caseInsensitiveName);
        }
        // The extension id is keyed by the exact name; a later put for the same name replaces the
        // id.
        this.extensionConstants.put(constantName, extensionId);

        /* keep track of request constants explicitly */
        if (this.runtime.isRequestActive()) {
            // Only names defined while a request is active are listed; constants defined outside a
            // request survive removeRequestConstants.
            this.requestConstants.add(constantName);
        }

        // The value is stored last, after all bookkeeping; the base class stores the dereferenced
        // value and increments its count.
        super.assignValue(constantName, value);
    }

    /**
     * Gets the extension id associated with a constant.
     *
     * @param constantName the constant name.
     * @return the integer id of the extension associated with the specified constant name.
     */
    public Integer getExtensionId(String constantName) {
        // Lookup is by exact name only; a case-insensitive alias is not resolved and gives null.
        return this.getExtensionId(ByteString.createRuntimeEncoded(constantName));
    }

    /**
     * Gets the extension id associated with a constant.
     *
     * @param constantName the constant name bytestring.
     * @return the integer id of the extension associated with the specified constant name.
     */
    public Integer getExtensionId(ByteString constantName) {
        // Returns null when no constant was defined under this exact name.
        return this.extensionConstants.get(constantName);
    }

    /**
     * Gets the Set of names of the constants associated with an extension.
     *
     * @param extensionId the extension id.
     * @return the extension's constants.
     */
    public Set<ByteString> getConstantsByExtension(int extensionId) {
        // A linear scan over every constant; the TreeSet returns the names sorted and without
        // duplicates.
        Set<ByteString> constants = new TreeSet<ByteString>();

        for (Map.Entry<ByteString, Integer> entry : this.extensionConstants.entrySet()) {
            int currentId = entry.getValue();

            if (currentId == extensionId) {
                constants.add(entry.getKey());
            }
        }

        return constants;
    }

    /**
     * Gets the Set of names of the constants associated with an extension.
     *
     * @param runtime the current runtime.
     * @param extensionId the extension id.
     * @return the extension's constants.
     */
    public Set<String> getConstantsStringSetByExtension(RuntimeInterpreter runtime, int extensionId) {
        // Each name is converted to a Java string with the given runtime before insertion, so the
        // set is sorted by Java string order.
        Set<String> constants = new TreeSet<String>();

        for (Map.Entry<ByteString, Integer> entry : this.extensionConstants.entrySet()) {
            int currentId = entry.getValue();

            if (currentId == extensionId) {
                constants.add(entry.getKey().getJavaString(runtime));
            }
        }

        return constants;
    }

    /**
     * Gets the Set of XAPIStrings of the constants associated with an extension.
     *
     * @param runtime the current runtime.
     * @param extensionId the extension id.
     * @return the extension's constants.
     */
    public Set<XAPIString> getConstantsXAPIStringSetByExtension(RuntimeInterpreter runtime, int extensionId) {
        Set<XAPIString> constants = new TreeSet<XAPIString>();

        for (Map.Entry<ByteString, Integer> entry : this.extensionConstants.entrySet()) {
            int currentId = entry.getValue();

            if (currentId == extensionId) {
                constants.add(PHPString.create(entry.getKey()));
            }
        }

        return constants;
    }

    /**
      * Sets the value for a case-sensitive constant with extension id 0.
      * Only scalar values or NULL are allowed.
      * Redefinition of existing constants is not allowed.
     * @param constantName
     *            the constant name to define.
     * @param value
     *            the constant value to define.
     */
    @Override
    public void assignValue(ByteString constantName, PHPValue value) {
        // Defaults: case-sensitive, extension id 0.
        this.assignValue(constantName, value, false, 0);
    }

    /**
     * Disallows references as constants.
     *
     * @param constantName the constant name.
     * @param value the value.
     **/
    public void assignRef(ByteString constantName, PHPValue value) {
        // Always throws; the log entry is written only when SEVERE is enabled.
        if (LOGGER.isLoggable(SAPILevel.SEVERE)) LOGGER.log(SAPILevel.SEVERE, "3057");
        throw new FatalError("Attempt to assign a constant value by reference!");
    }

    /**
     * {@inheritDoc}
     * Overridden to disallow constant unsetting.
     **/
    @Override
    public void unset(ByteString constantName) {
        if (LOGGER.isLoggable(SAPILevel.SEVERE)) LOGGER.log(SAPILevel.SEVERE, "3058");
        // Always throws; removeRequestConstants calls the base unset directly to get past this
        // override.
        throw new FatalError("Attempt to undefine a constant value!");
    }

    /**
     * Removes all constants created while a request was active.
     */
    public void removeRequestConstants() {
        for (ByteString requestConstant : this.requestConstants) {
            // Calls the base implementation, since this class's own unset always throws.
            super.unset(requestConstant);

            /* remove case-insensitive and case-sensitive declarations */
            ByteString caseInsensitiveRequestConstant = getCaseInsensitiveName(requestConstant);
            // The constant is recorded in only one of these two structures; removing from both
            // covers either case without checking the flag.
            this.caseInsensitiveNames.remove(caseInsensitiveRequestConstant);
            this.blockedByCaseSensitiveNames.remove(caseInsensitiveRequestConstant);
            this.extensionConstants.remove(requestConstant);
        }
        // Cleared so the next request starts with an empty tracking list.
        this.requestConstants.clear();
    }
}
