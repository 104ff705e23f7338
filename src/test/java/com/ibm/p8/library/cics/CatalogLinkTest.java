package com.ibm.p8.library.cics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.cics.server.InvalidRequestException;
import com.ibm.cics.server.Program;

import org.junit.jupiter.api.Test;

import sample.DFH0XCMN;

/**
 * The CICS stand-in's LINK runs the program registered under the name on the caller's commarea,
 * so the DFH0XCMN record the caller passes reads back what the program set.
 */
public class CatalogLinkTest
{
    @Test
    public void linkedProgramFillsTheCallersCommarea() throws Exception
    {
        Program.register("DFH0XCMN", new CatalogProgram());
        DFH0XCMN commarea = new DFH0XCMN();
        commarea.setCaRequestId("01INQS");
        commarea.setCaItemRefReq(20);
        Program program = new Program();
        program.setName("DFH0XCMN");
        program.link(commarea.getByteBuffer());

        assertEquals(0, commarea.getCaReturnCode());
        assertEquals("ITEM 20 FOUND", commarea.getCaResponseMessage().trim());
        assertEquals(20, commarea.getCaSnglItemRef());
        assertEquals("Item 20", commarea.getCaSnglDescription().trim());
        assertEquals("002.90", commarea.getCaSnglCost());
        assertEquals(40, commarea.getInSnglStock());
        assertEquals(998, commarea.getByteBuffer().length);
    }

    @Test
    public void linkToAProgramNotRegisteredFails()
    {
        Program program = new Program();
        program.setName("NOSUCHPG");
        assertThrows(InvalidRequestException.class, () -> program.link(new byte[10]));
    }
}
