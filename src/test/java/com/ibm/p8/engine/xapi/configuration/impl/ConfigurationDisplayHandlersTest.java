/*
 * Checks the text that the boolean and link-count display handlers return from onDisplay. Each
 * call receives a ConfigurationService proxy that answers only the two property getters with fixed
 * strings. The last onDisplay argument chooses between the original and the current value.
 */
package com.ibm.p8.engine.xapi.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.phpj.xapi.ConfigurationService;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The display text of boolean and link count properties.
 */
public class ConfigurationDisplayHandlersTest
{
    /**
     * A configuration service holding one property with a current and an original value.
     */
    private static ConfigurationService service(final String current, final String original)
    {
        // Any method other than the two getters throws UnsupportedOperationException, so the
        // handlers may call nothing else on the service.
        return (ConfigurationService) Proxy.newProxyInstance(ConfigurationService.class.getClassLoader(),
                new Class<?>[] { ConfigurationService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getStringProperty")) {
                        return current;
                    }
                    if (method.getName().equals("getOriginalStringProperty")) {
                        return original;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    private static String showBoolean(String value)
    {
        // The current value is set and the original is null; false selects the current value.
        return new ConfigurationDisplayBooleanHandler().onDisplay(service(value, null), null, "p", null, false);
    }

    @Test
    public void booleanValuesShowAsOnOrOff()
    {
        // Per these cases, any non-zero number such as "-1" or "007", and "yes" or "true" in any
        // case even with spaces around it, give On. "0", "00", the empty string, "off", other
        // words and null give Off.
        assertEquals("On", showBoolean("1"));
        assertEquals("On", showBoolean("-1"));
        assertEquals("On", showBoolean("007"));
        assertEquals("On", showBoolean(" Yes "));
        assertEquals("On", showBoolean("TRUE"));
        assertEquals("Off", showBoolean("0"));
        assertEquals("Off", showBoolean("00"));
        assertEquals("Off", showBoolean(""));
        assertEquals("Off", showBoolean("off"));
        assertEquals("Off", showBoolean("abc"));
        assertEquals("Off", showBoolean(null));
    }

    @Test
    public void originalFlagShowsTheOriginalValue()
    {
        // The current value "0" shows Off and the original "1" shows On. The links handler returns
        // the original "1" as it is.
        ConfigurationService cs = service("0", "1");
        assertEquals("On", new ConfigurationDisplayBooleanHandler().onDisplay(cs, null, "p", null, true));
        assertEquals("Off", new ConfigurationDisplayBooleanHandler().onDisplay(cs, null, "p", null, false));
        assertEquals("1", new ConfigurationDisplayLinksHandler().onDisplay(cs, null, "p", null, true));
    }

    @Test
    public void minusOneLinksShowAsUnlimited()
    {
        ConfigurationDisplayLinksHandler links = new ConfigurationDisplayLinksHandler();
        // "-1" shows as Unlimited, any other number passes through unchanged, and a null property
        // gives null.
        assertEquals("Unlimited", links.onDisplay(service("-1", null), null, "p", null, false));
        assertEquals("20", links.onDisplay(service("20", null), null, "p", null, false));
        assertNull(links.onDisplay(service(null, null), null, "p", null, false));
    }
}
