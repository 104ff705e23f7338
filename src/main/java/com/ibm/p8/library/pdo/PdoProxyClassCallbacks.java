package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks3BaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;

/**
 * Class-level callbacks for PDO that forward static calls to the owning PdoProxy.
 */
public class PdoProxyClassCallbacks extends XAPIClassCallbacks3BaseImpl {

    PdoProxy pdoProxy;

    /**
     * Class callbacks for the PDO class; static method calls are forwarded
     * to the given PdoProxy.
     * 
     * @param owningPdoProxy
     *            The PdoProxy that handles the forwarded calls.
     */
    PdoProxyClassCallbacks(PdoProxy owningPdoProxy) {
        pdoProxy = owningPdoProxy;
    }

    /**
     * Only getAvailableDrivers is forwarded. Any other static method name is silently ignored.
     */
    public void onInvokeStaticMethod(XAPIClass calledClass, String methodName, RuntimeContext runtimeContext) {
        if (methodName.equals("getAvailableDrivers")) {
            pdoProxy.getAvailableDrivers(runtimeContext);
        }
    }

}
