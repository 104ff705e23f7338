package com.ibm.phpj.xapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIVersion;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The registries read an extension's annotations by reflection at run time, relying on their
 * defaults for the elements a library leaves out; a DocRefException carries what the thunk passes
 * on to raiseDocRefError.
 */
public class XAPIAnnotationsTest
{
    @XAPIExtension("sample")
    @XAPIVersion("1.2")
    @XAPIClass(name = "Sample")
    public static class Sample
    {
        @XAPIClassConstant
        public static int CONSTANT;

        @XAPIStatic
        @XAPIFinal
        public static int field;

        @XAPICool
        @XAPIFunction("sample_plain")
        @XAPIAliases({ "sample_alias1", "sample_alias2" })
        public void plain(RuntimeContext context)
        {
        }

        @XAPICool(locals = XAPILocals.WRITE)
        @XAPIFunction("sample_locals")
        @XAPIMethod(name = "locals")
        public void locals(RuntimeContext context)
        {
        }

        @XAPIFunction("sample_uncool")
        public void uncool(RuntimeContext context)
        {
        }
    }

    private static Method method(String name) throws NoSuchMethodException
    {
        return Sample.class.getMethod(name, RuntimeContext.class);
    }

    @Test
    public void annotationsAndTheirDefaultsAreReadAtRunTime() throws Exception
    {
        assertEquals("sample", Sample.class.getAnnotation(XAPIExtension.class).value());
        assertEquals("1.2", Sample.class.getAnnotation(XAPIVersion.class).value());
        assertEquals("", Sample.class.getAnnotation(XAPIClass.class).extendsClass());

        assertEquals("sample_plain", method("plain").getAnnotation(XAPIFunction.class).value());
        assertArrayEquals(new String[] { "sample_alias1", "sample_alias2" }, method("plain").getAnnotation(XAPIAliases.class).value());
        assertEquals(XAPILocals.NONE, method("plain").getAnnotation(XAPICool.class).locals());
        assertEquals(XAPILocals.WRITE, method("locals").getAnnotation(XAPICool.class).locals());
        assertNull(method("uncool").getAnnotation(XAPICool.class));
        assertEquals(XAPIVisibility.Public, method("locals").getAnnotation(XAPIMethod.class).visibility());

        Field constant = Sample.class.getField("CONSTANT");
        assertEquals(XAPIVisibility.Public, constant.getAnnotation(XAPIClassConstant.class).visibility());
        Field field = Sample.class.getField("field");
        assertTrue(field.isAnnotationPresent(XAPIStatic.class) && field.isAnnotationPresent(XAPIFinal.class));
    }

    @Test
    public void docRefExceptionCarriesWhatRaiseDocRefErrorReports()
    {
        DocRefException plain = new DocRefException("Key.Only", "x");
        assertNull(plain.getDocRef());
        assertEquals(XAPIErrorType.Warning, plain.getErrorType());

        DocRefException full = new DocRefException(null, "file.gz", null, XAPIErrorType.Notice, null, "zlib.BadMode", (Object[]) null);
        assertEquals("file.gz", full.getParam1());
        assertNull(full.getParam2());
        assertEquals(XAPIErrorType.Notice, full.getErrorType());
        assertEquals("zlib.BadMode", full.getMessageKey());
    }
}
