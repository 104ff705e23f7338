/*
 * Bridges a PHP DOMCharacterData object to the org.w3c.dom CharacterData node held as its native
 * object. Reads of "data" and "length" and writes of "data" go to that node, while other fields
 * and methods are passed to the wrapped node proxy. A string read back from a field is re-encoded
 * into the owner document's encoding when domEncoder finds one. The five data-editing methods
 * check their PHP arguments with DomUtils.validateArguments, call the matching CharacterData
 * method, and turn a DOMException into a PHP DOM exception with a false return value.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

@XAPIClass(name = "DOMCharacterData", extendsClass = "DOMNode")
public class DomCharacterDataProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2
{

    /**
     * Canonical class name, passed as a log insert so debug messages show which class caught the
     * exception.
     */
    private static final String CLASS_NAME = DomCharacterDataProxy.class.getCanonicalName();

    public static final String PHP_CLASSNAME = "DOMCharacterData";

    // constants for field names
    public static final String DATA_FIELD_NAME = "data";

    public static final String LENGTH_FIELD_NAME = "length";

    private Logger logger;

    /**
     * Used by onGetField to convert string field values into the owner document's encoding.
     */
    public DomEncoder domEncoder;

    public String data;

    public int length;

    /**
     * Construct an instance of this class.
     *
     * @param runtimeServices the runtime services instance
     */
    DomCharacterDataProxy(RuntimeServices runtimeServices,
                          DomNodeProxy nodeProxy,
                          DomEncoder domEncoder)
    {
        super(runtimeServices, nodeProxy);
        this.domEncoder = domEncoder;
        this.logger = runtimeServices.getLoggingService().getLogger();
    }

    /**
     * Reads the raw value through getField, then re-encodes only String results; integers such as
     * the length pass through unchanged, and a null encoding leaves the string as it is.
     */
    @Override
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone,
                             boolean requireWritable)
    {
        CharacterData charData = (CharacterData) DomUtils.getNativeObject(objectInstance);
        Object fieldValue = getField(objectInstance, fieldName, createPropertyIfNone, requireWritable, charData);

        // When the native node is null, getField returns null, which is not a String, so
        // charData.getOwnerDocument below is only reached with a non-null node.
        if (fieldValue instanceof String)
        {
            Document document = charData.getOwnerDocument();
            String encoding = domEncoder.getDocumentEncoding(document);
            if (encoding != null)
            {
               return domEncoder.encode(encoding, (String)fieldValue);
            }
        }

        return fieldValue;
    }

    /**
     * Resolves "data" and "length" from the native node and passes any other name to nodeProxy.
     * Any exception is logged at debug level and swallowed, so a failed read looks to PHP like an
     * absent property (null).
     */
    private Object getField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone,
            boolean requireWritable, CharacterData charData)
    {

        try
        {
            if (charData == null)
            {
                DomException.throwInvalidStateError(runtimeServices);
                // The explicit return ensures charData is never dereferenced if control comes back
                // from the error call.
                return null;
            }

            // Expose the data and length properties
            // All other property accesses are passed through to the DOMNode

            if (DATA_FIELD_NAME.equals(fieldName))
            {
                return charData.getData();
            }
            else if (LENGTH_FIELD_NAME.equals(fieldName))
            {
                // A failure reading the length yields 0 instead of reaching the outer catch, which
                // would give null.
                try
                {
                    return charData.getLength();
                }
                catch (Exception e)
                {
                    return Integer.valueOf(0);
                }
            }
            else if (nodeProxy != null)
            {
                return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
            }

        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts = new Object[3];
                inserts[0] = e.getMessage();
                inserts[1] = CLASS_NAME;
                inserts[2] = "onGetField";
                // Logs a catalogue message id with three inserts: the exception message, this
                // class, and the callback name.
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }

        return null;
    }

    /**
     * Only "data" is written here; any other name, including "length", goes to nodeProxy when one
     * exists, and is otherwise ignored.
     */
    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
    {
        Object setFieldValue = fieldValue.get();
        VariableService variableService = runtimeServices.getVariableService();
        // The unwrapped value is what String.valueOf turns into the new data. A null value becomes
        // an empty string.
        setFieldValue = variableService.unwrapValue(setFieldValue, true);

        CharacterData charData = (CharacterData) DomUtils.getNativeObject(objectInstance);
        try
        {
            if (charData == null)
            {
                DomException.throwInvalidStateError(runtimeServices);
            }
            else if (DATA_FIELD_NAME.equals(fieldName))
            {
                // A null value clears the data to an empty string; any other value is converted
                // with String.valueOf before being stored on the node.
                charData.setData(setFieldValue == null ? "" : String.valueOf(setFieldValue));
            }
            else if (nodeProxy != null)
            {
                // The original, still-wrapped field value is passed on, not the unwrapped one.
                nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
            }
        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts = new Object[3];
                inserts[0] = e.getMessage();
                inserts[1] = CLASS_NAME;
                inserts[2] = "onSetField";
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
            // Unlike getField, a setter failure is re-raised to PHP after logging rather than
            // swallowed.
            DomException.throwException(runtimeServices, e);
        }
    }

    /**
     * Builds a snapshot of the object's existing fields, one FieldInformation entry per field,
     * copying its name and carrying its current value as the default. The names listed are only
     * those the object itself reports.
     */
    public XAPIField[] onGetFields(XAPIObject objectInstance)
    {
        final ArrayList<XAPIField> fields = new ArrayList<XAPIField>();
        final ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        for (XAPIField existingField : objectInstance.getFields())
        {
            FieldInformation entry = objectClassService.createClassInformation().createFieldInformation();
            entry.setName(existingField.getName());
            entry.setDefaultValue(objectClassService.getFieldValue(existingField, objectInstance));
            fields.add(entry);
        }
        return fields.toArray(new XAPIField[fields.size()]);
    }

    /**
     * Dispatches by exact method name. The null-node check covers only the five data methods, so
     * any other method still goes to nodeProxy even when the object has no native node.
     */
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
    {
        CharacterData characterData = (CharacterData) DomUtils.getNativeObject(objectInstance);
        if (characterData == null
            && (methodName.equals("appendData") || methodName.equals("deleteData")
                || methodName.equals("insertData") || methodName.equals("replaceData")
                || methodName.equals("substringData")))
        {
            DomException.throwInvalidStateError(runtimeServices);
        }
        else if (methodName.equals("appendData"))
        {
            appendData(runtimeContext, characterData); 
        }
        else if (methodName.equals("deleteData"))
        {
            deleteData(runtimeContext, characterData); 
        }
        else if (methodName.equals("insertData"))
        {
            insertData(runtimeContext, characterData); 
        }
        else if (methodName.equals("replaceData"))
        {
            replaceData(runtimeContext, characterData); 
        }
        else if (methodName.equals("substringData"))
        {
            substringData(runtimeContext, characterData); 
        }
        else if (nodeProxy != null)
        {
            nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
        }
    }

    /**
     * One mandatory string argument (spec "s"). If validation fails, the method returns without
     * setting a return value; on success, no return value is set either.
     */
    @XAPIMethod(name = "appendData")
    @XAPIArguments(ArgumentNames = {"arg"}, 
    		MandatoryArguments = 1, 
    		MaximumArguments = 1, 
    		StrictChecking = XAPIStrictChecking.NONE, 
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void appendData(
        RuntimeContext context,
        CharacterData characterData) {
        final String ARG_SPEC = "s";
        final int DATA_ARG = 0;

        if (! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
        try
        {
            characterData.appendData(data);
        }
        catch (DOMException e)
        {
            DomException.throwDOMException(runtimeServices, e);
            // A DOMException is reported to PHP, and the call then returns false.
            context.setReturnValue(false);
        }
    }

    @XAPIMethod(name = "deleteData")
    @XAPIArguments(ArgumentNames = {"offset", "count"}, 
        MandatoryArguments = 2, 
        MaximumArguments = 2, 
        StrictChecking = XAPIStrictChecking.NONE, 
        DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void deleteData(RuntimeContext context, CharacterData characterData) {
        // Spec "ll": offset and count, both integers.
        final String ARG_SPEC = "ll";
        final int OFFSET_ARG = 0;
        final int COUNT_ARG = 1;

        if (! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        int offset = context.getIntegerArgument(OFFSET_ARG);
        int count = context.getIntegerArgument(COUNT_ARG);
        try
        {
            // For example, data "hello" with offset 1 and count 2 becomes "hlo"; an offset past
            // the end raises a DOMException, handled below.
            characterData.deleteData(offset, count);
        }
        catch (DOMException e)
        {
            DomException.throwDOMException(runtimeServices, e);
            context.setReturnValue(false);
        }
    }

    @XAPIMethod(name = "insertData")
    @XAPIArguments(ArgumentNames = {"offset", "arg"}, 
        MandatoryArguments = 2, 
        MaximumArguments = 2, 
        StrictChecking = XAPIStrictChecking.NONE, 
        DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void insertData(RuntimeContext context, CharacterData characterData) {
        // Spec "ls": an integer offset followed by the string to insert.
        final String ARG_SPEC = "ls";
        final int OFFSET_ARG = 0;
        final int DATA_ARG = 1;

        if (! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        int offset = context.getIntegerArgument(OFFSET_ARG);
        String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
        try
        {
            // For example, inserting "!" at offset 5 in "hello" gives "hello!", since offset 5
            // equals the length and appends.
            characterData.insertData(offset, data);
        }
        catch (DOMException e)
        {
            DomException.throwDOMException(runtimeServices, e);
            context.setReturnValue(false);
        }
    }

    @XAPIMethod(name = "replaceData")
    @XAPIArguments(ArgumentNames = {"offset", "count", "arg"}, 
        MandatoryArguments = 3, 
        MaximumArguments = 3, 
        StrictChecking = XAPIStrictChecking.NONE, 
        DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void replaceData(RuntimeContext context, CharacterData characterData) {
        // Spec "lls": offset, count, then the replacement string.
        final String ARG_SPEC = "lls";
        final int OFFSET_ARG = 0;
        final int COUNT_ARG = 1;
        final int DATA_ARG = 2;

        if (! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        int offset = context.getIntegerArgument(OFFSET_ARG);
        int count = context.getIntegerArgument(COUNT_ARG);
        String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
        try
        {
            // For example, "hello" with offset 1, count 3 and "EY" removes "ell" and gives "hEYo".
            characterData.replaceData(offset, count, data);
        }
        catch (DOMException e)
        {
            DomException.throwDOMException(runtimeServices, e);
            context.setReturnValue(false);
        }
    }

    @XAPIMethod(name = "substringData")
    @XAPIArguments(ArgumentNames = {"offset", "count"}, 
            MandatoryArguments = 2, 
            MaximumArguments = 2, 
            StrictChecking = XAPIStrictChecking.NONE, 
            DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void substringData(RuntimeContext context, CharacterData characterData) {
        final String ARG_SPEC = "ll";
        final int OFFSET_ARG = 0;
        final int COUNT_ARG = 1;

        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        // Created before the try so that the finally block always returns it: the substring on
        // success, or false after a DOMException.
        XAPIValue result = context.createValue();

        int offset = context.getIntegerArgument(OFFSET_ARG);
        int count = context.getIntegerArgument(COUNT_ARG);
        try
        {
            // For example, "hello" with offset 1 and count 3 yields "ell".
            String substr = characterData.substringData(offset, count);
            result.setString(substr);
        }
        catch (DOMException e)
        {
            DomException.throwDOMException(runtimeServices, e);
            result.setBoolean(false);
        }
        finally
        {
            context.setReturnValue(result);
        }
    }

}
