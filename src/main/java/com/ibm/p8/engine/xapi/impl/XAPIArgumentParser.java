/*
 * Turns a native call's arguments into values an extension can use. It first maps each extension
 * class handle to its runtime class, then has the engine's argument parser read the current call's
 * arguments against a format string. Each parsed entry is converted by kind: PHP values become
 * native types, callbacks become invocable wrappers bound to the interpreter, and classes become
 * extension class handles. A null result from the parser is returned unchanged.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ArgumentParser;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassImpl;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;

import java.util.ArrayList;
import java.util.logging.Logger;

public class XAPIArgumentParser
{
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * Private so the class is only used through its static method.
     */
    private XAPIArgumentParser()
    {

    }

    public static Object[] parseXAPIArguments(final RuntimeContextStack rt ,final int count ,final String format ,final XAPIClass[] classes ,final boolean quiet, final boolean extended, final boolean intsAsLongs)
    {
        ArrayList<Object[]> phpValues = null;
        PHPClass[] rClasses = null;

        if(null != classes)
        {
            rClasses = new PHPClass[classes.length];

            // Null handles stay null so positions keep lining up with the format's class slots.
            for (int i = 0; i < classes.length; i++)
            {
                if(null != classes[i])
                {
                    // Assumes every non-null handle is an XAPIClassImpl; any other implementation
                    // fails this cast.
                    rClasses[i] = ((XAPIClassImpl)classes[i]).getRuntimeClass();
                }
                else
                {
                    rClasses[i] = null;
                }
            }
        }
        // Both parser variants take the same inputs; the flag only chooses which one runs.
        if (extended)
        {
            phpValues = ArgumentParser.parseArgumentsMapExtended(rt, count, format, rClasses, quiet);
        }
        else
        {
            phpValues = ArgumentParser.parseArgumentsMap(rt, count, format, rClasses, quiet);
        }



        // A null map means parsing failed, so there is nothing to convert.
        if (phpValues == null)
        {
            return null;
        }

        // Entries whose object is null, or of no handled kind, stay null in the result.
        Object[] returnValues = new Object[phpValues.size()];
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            String msgCode = null;
            if (extended)
            {
                msgCode = "4166";
            }
            else
            {
                msgCode = "4165";
            }
            LOGGER.log(SAPILevel.DEBUG, msgCode ,new Object[]{ format });
        }
        for (int i = 0; i < phpValues.size(); i++)
        {
            // Each parsed entry holds the parsed object at index 0 and its format spec at index 1.
            Object currentObject = phpValues.get(i)[0];
            if (null != currentObject)
            {
                String currentFormat = (String) phpValues.get(i)[1];
                //PHP values
                if (currentObject instanceof PHPValue)
                {
                    //Convert l and z values to native long values when requested
                    if ((currentFormat.equals("l") || currentFormat.equalsIgnoreCase("z")) && intsAsLongs)
                    {
                        // The true flag asks for a long result; specs "l", "z" and "Z" qualify,
                        // since "z" is matched ignoring case.
                        returnValues[i] = TypeConvertor.convertToNativeType((PHPValue) currentObject, true);
                    }
                    else
                    {
                        //Convert to the desired type
                        returnValues[i] = TypeConvertor.convertToNativeType((PHPValue) currentObject, false);
                    }
                }
                //Callback
                else if (currentObject instanceof PHPCallback)
                {
                    // The wrapper keeps the interpreter from the runtime stack.
                    returnValues[i] = new InvocableResultsImpl((PHPCallback) currentObject, rt.getInterpreter());
                }
                //Class
                else if (currentObject instanceof PHPClass)
                {
                    returnValues[i] = ((PHPClass) currentObject).getXAPIClass(rt.getInterpreter());
                }
            }
        }

        return returnValues;
    }
}
