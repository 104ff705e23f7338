package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ExtensionInformation;

/**
 * This base class implements {@link Extension}.
 * <p>
 * The {@link RuntimeServices} passed to {@link #initExtension(RuntimeServices)} are kept and
 * available via {@link #getRuntimeServices()}. The request callbacks throw an {@link XAPIException}
 * if no runtime services have been set.
 */
public class ExtensionBaseImpl extends DisposableBaseImpl implements Extension {

    /**
     * Null until initExtension runs. Request callbacks and the instance helpers below depend on
     * it.
     */
    private RuntimeServices runtimeServices;

    public ExtensionBaseImpl() {
    }

    public void initExtension(RuntimeServices runtimeServices) {
        this.runtimeServices = runtimeServices;
    }

    public StringBuffer extensionInformation(RuntimeServices runtime) {
	return null;
    }

    public RuntimeServices getRuntimeServices() {
	return runtimeServices;
    }

    /**
     * Only checks that services were set. Throws NoRuntimeServices otherwise.
     */
    public void onEndRequest() {
	if (this.runtimeServices == null) {
		throw new XAPIException(XAPIExceptionCode.NoRuntimeServices);
	}
    }

    public void onStartRequest() {
	if (this.runtimeServices == null) {
		throw new XAPIException(XAPIExceptionCode.NoRuntimeServices);
	}
    }

    /**
     * Used to raise an error "wrong param number".
     */
    public void wrongParameterCount() {
	// Precondition: initExtension has been called with non-null services.
	this.runtimeServices.wrongParameterCount();
    }

    public void wrongArgumentCount() {
	wrongArgumentCount(this.runtimeServices);
    }

    public static void wrongArgumentCount(RuntimeServices runtime) {
	runtime.wrongParameterCount();
    }

    public static void wrongArgumentCount(RuntimeContext rctx) {
	RuntimeServices runtime = rctx.getRuntimeServices();
	runtime.wrongParameterCount();
    }

    /**
     * Uses this object's runtime class, so a subclass resolves its own extension ID. Requires
     * initExtension first.
     */
    public int getExtensionId() {
	ExtensionManager extensionManager = runtimeServices.getExtensionManager();
	Class<?> th = this.getClass();
	ExtensionInformation xinfo = extensionManager.getExtensionInformation(th);
	return xinfo.getExtensionId();
    }

    /**
     * Looks the extension ID up by extension name, for extensions (such as native ones) that
     * share one class. Requires initExtension first.
     */
    public int getExtensionId(String extensionName) {
	return runtimeServices.getExtensionManager().getExtensionId(extensionName);
    }

    /**
     * Static form for callers without an extension instance; c is the extension class to look up.
     */
    public static int getExtensionId(RuntimeServices runtimeServices, Class<?> c) {
	ExtensionManager extensionManager = runtimeServices.getExtensionManager();
	ExtensionInformation xinfo = extensionManager.getExtensionInformation(c);
	return xinfo.getExtensionId();
    }

}
