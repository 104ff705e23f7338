package com.ibm.phpj.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.phpj.xapi.InvocableResults;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The session API rules its implementation relies on: the callbacks of session_set_save_handler
 * are found by argument order, and a cache control type converts back to its ini value.
 */
public class UserFunctionsTest
{
    @Test
    public void callbacksAreFoundInTheOrderOfTheirArguments()
    {
        UserFunctions userFunctions = new UserFunctions();
        assertNull(userFunctions.getUserFunction(UserFunctionType.Open));
        InvocableResults[] callbacks = new InvocableResults[6];
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i] = (InvocableResults) Proxy.newProxyInstance(InvocableResults.class.getClassLoader(),
                    new Class<?>[] { InvocableResults.class }, (proxy, method, args) -> null);
        }
        userFunctions.setUserFunctions(callbacks);
        assertSame(callbacks[0], userFunctions.getUserFunction(UserFunctionType.Open));
        assertSame(callbacks[2], userFunctions.getUserFunction(UserFunctionType.Read));
        assertSame(callbacks[5], userFunctions.getUserFunction(UserFunctionType.Collect));
    }

    @Test
    public void cacheControlTypesGiveTheirLimiterValues()
    {
        assertEquals("private_no_expire", CacheControlType.PrivateNoExpire.toString());
        assertEquals("nocache", CacheControlType.NoCache.toString());
        assertEquals("", CacheControlType.None.toString());
    }
}
