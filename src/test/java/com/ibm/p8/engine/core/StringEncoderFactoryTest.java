/*
 * Gives the factory a proxy ConfigurationService backed by a map and checks which charset each
 * encoder gets and how many bytes it writes for é.
 */
package com.ibm.p8.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.phpj.xapi.ConfigurationService;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * unicode.runtime_encoding and unicode.script_encoding choose the runtime's two encoders.
 */
public class StringEncoderFactoryTest
{
    /**
     * Answers only the default section name and string lookups in section PHP, with null for a key
     * missing from the map; any other call throws, failing the test if the factory asks for more.
     */
    private static ConfigurationService settings(final Map<String, String> values)
    {
        return (ConfigurationService) Proxy.newProxyInstance(ConfigurationService.class.getClassLoader(),
            new Class<?>[] { ConfigurationService.class }, (proxy, method, args) -> {
                if (method.getName().equals("getDefaultSectionName")) {
                    return "PHP";
                }
                if (method.getName().equals("getStringProperty") && "PHP".equals(args[0])) {
                    return values.get(args[1]);
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Test
    public void encodingsComeFromTheirPropertiesOrDefault()
    {
        Map<String, String> values = new HashMap<String, String>();
        // An empty setting falls back to Options.DEFAULT_RUNTIME_ENCODING.
        values.put("unicode.runtime_encoding", "");
        values.put("unicode.script_encoding", "ISO-8859-1");
        ConfigurationService cs = settings(values);

        StringEncoder runtimeEncoder = StringEncoderFactory.createRuntimeEncoder(null, cs);
        assertEquals(Options.DEFAULT_RUNTIME_ENCODING, runtimeEncoder.getEncoding());
        // é takes two bytes here, as in UTF-8, against one byte in ISO-8859-1 below.
        assertEquals(2, runtimeEncoder.encode("\u00e9").length);

        StringEncoder scriptEncoder = StringEncoderFactory.createScriptEncoder(null, cs);
        assertEquals("ISO-8859-1", scriptEncoder.getEncoding());
        assertEquals(1, scriptEncoder.encode("\u00e9").length);
    }

    @Test
    public void unknownEncodingIsFatal()
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("unicode.runtime_encoding", "no-such-charset");
        // A charset name the platform does not know ends in FatalError instead of a fallback.
        assertThrows(FatalError.class, () -> StringEncoderFactory.createRuntimeEncoder(null, settings(values)));
    }
}
