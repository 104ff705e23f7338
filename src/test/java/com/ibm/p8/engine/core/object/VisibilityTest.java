package com.ibm.p8.engine.core.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Messages such as "Access level to B::f() must be public" print a visibility by its toString.
 */
public class VisibilityTest
{
    @Test
    public void printsThePhpWord()
    {
        assertEquals("public", Visibility.PUBLIC.toString());
        assertEquals("protected", Visibility.PROTECTED.toString());
        assertEquals("private", Visibility.PRIVATE.toString());
    }
}
