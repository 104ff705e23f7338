/*
 * Logs native extension-load events through the shared XAPI component logger, using the
 * runtimeServices stored by initHandler to decode the extension name.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.logging.Logger;

public class XAPICTraceHandler implements XAPICCallbackHandler
{
    private RuntimeServices runtimeServices;
    private static final Logger LOGGER =
        P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    @Override
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        // saving runtimeServices
        this.runtimeServices = runtimeServices;
    }

    public void traceExtensionLoaded(byte[] extension) {
        // The guard skips decoding when INFO is off. A null extension is logged as a null argument
        // to message 3512.
        if (LOGGER.isLoggable(SAPILevel.INFO)){
            Object args[] = new Object[1];
            args[0] = (extension != null) ?
                    runtimeServices.getEnvironmentService().decodeBytes(extension) : null;
            LOGGER.log(SAPILevel.INFO, "3512", args);
        }
    }
}
