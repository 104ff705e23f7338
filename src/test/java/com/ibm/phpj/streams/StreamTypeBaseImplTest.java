package com.ibm.phpj.streams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import org.junit.jupiter.api.Test;

/**
 * The defaults a stream type gets for what it does not set or override: the stream service
 * relies on them to refuse operations a wrapper does not serve.
 */
public class StreamTypeBaseImplTest
{
    @Test
    public void fileStreamTypeDeclaresNoOperationAndRefusesEach()
    {
        FileStreamTypeBaseImpl type = new FileStreamTypeBaseImpl();
        type.setSchemeName("http");
        assertEquals("http", type.getLabel());
        FileStreamTypeFeatures features = type.getFileStreamTypeFeatures();
        assertFalse(features.getStatUrl() || features.getAccessCheck() || features.getUnlink()
                || features.getRename() || features.getCreateDirectory() || features.getRemoveDirectory()
                || features.getOpenDirectory());
        assertFalse(type.getStreamFeatures().getSeek());
        XAPIException copy = assertThrows(XAPIException.class,
                () -> type.copy(new ConfigurationOptions(), null, "a", "b"));
        assertEquals(XAPIExceptionCode.NotImplemented, copy.getExceptionCode());
    }

    @Test
    public void transportStreamTypeCannotSeekAndMustOverrideOpen()
    {
        TransportStreamTypeBaseImpl type = new TransportStreamTypeBaseImpl();
        type.setSchemeName("tcp");
        assertEquals("tcp", type.getLabel());
        assertFalse(type.getStreamFeatures().getSeek());
        XAPIException open = assertThrows(XAPIException.class,
                () -> type.open(new ConfigurationOptions(), "tcp://host:1", new TransportOptions(), 0, null,
                        new StreamError()));
        assertEquals(XAPIExceptionCode.NotImplemented, open.getExceptionCode());
    }
}
