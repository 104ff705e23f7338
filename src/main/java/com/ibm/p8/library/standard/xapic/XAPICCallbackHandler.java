package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * A handler of the callbacks that native XAPIC code makes into the runtime. XAPICLibrary builds
 * each handler in its constructor and binds it with initHandler in initExtension.
 */
public interface XAPICCallbackHandler {

	/**
	 * Binds the handler to the runtime and to the library that routes the native calls to it.
	 */
	public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary);
}
