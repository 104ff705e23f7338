/*
 * On initialisation, the script-analysis extension builds the XAPI class from the ScriptAnalysis
 * descriptor and registers it under this extension's id, which makes the ScriptAnalysis PHP class
 * available to scripts.
 */
package com.ibm.p8.engine.library.analysis;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

@XAPIExtension("script-analysis")
public class ScriptAnalysisLibrary extends ExtensionBaseImpl {

    @Override
    public void initExtension(RuntimeServices runtimeServices) {
        super.initExtension(runtimeServices);

        ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) runtimeServices.getExtensionManager();
        // The interpreter comes from a thread-local, so initExtension has to run on the thread
        // that owns it.
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();

        // Register the ScriptAnalysis class using new XAPI
        extensionManager.registerPreparedClass(ScriptAnalysis.getInstance().createXAPIClass(runtime), getExtensionId());
    }
}
