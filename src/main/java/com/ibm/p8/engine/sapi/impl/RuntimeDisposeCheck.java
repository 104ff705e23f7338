package com.ibm.p8.engine.sapi.impl;

/**
 * This class exists to notify the developer if a p8 runtime instance is not being cleaned up
 * properly -- using a finalizeable instance variable and associated finalizer, we can access the
 * necessary script information to identify the particular file involved.
 */
public class RuntimeDisposeCheck {

    private boolean disposed = false;
    private String scriptFile = "";

    /**
     * Call this when the runtime is released. Otherwise the finalizer reports the script as not
     * disposed.
     */
    protected void dispose() {
        disposed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Finalizers can run late or never, so a missing warning does not prove the runtime was
        // disposed.
        if (!disposed) {
          System.err.println("WARNING: failed to dispose the p8 runtime " + scriptFile);
        }
    }

    public void setScriptFile(String scriptFile) {
       this.scriptFile = scriptFile;
    }

}
