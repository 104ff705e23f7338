package com.ibm.p8.library.cics;

import java.util.function.Consumer;

import sample.DFH0XCMN;

/**
 * A Java program for the CICS stand-in to LINK to, in the way of the catalog example's
 * DFH0XCMN: request "01INQS" inquires one catalog item (the item's reference is its number),
 * any other request id is answered with return code 99. Linked without a commarea, it fails.
 */
public class CatalogProgram implements Consumer<byte[]>
{
    @Override
    public void accept(byte[] commareaBytes)
    {
        if (commareaBytes == null) {
            throw new IllegalArgumentException("DFH0XCMN needs a commarea");
        }
        DFH0XCMN commarea = new DFH0XCMN(commareaBytes);
        if (!commarea.getCaRequestId().trim().equals("01INQS")) {
            commarea.setCaReturnCode(99);
            commarea.setCaResponseMessage("UNKNOWN REQUEST ID");
            return;
        }
        int item = commarea.getCaItemRefReq();
        commarea.setCaSnglItemRef(item);
        commarea.setCaSnglDescription("Item " + item);
        commarea.setCaSnglDepartment(10);
        commarea.setCaSnglCost("002.90");
        commarea.setInSnglStock(item * 2);
        commarea.setOnSnglOrder(0);
        commarea.setCaReturnCode(0);
        commarea.setCaResponseMessage("ITEM " + item + " FOUND");
    }
}
