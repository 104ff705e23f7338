package com.ibm.phpj.xapi;

/**
 * An extension instance created by the ExtensionManager for one runtime. It is initialised with
 * the runtime's services and then receives the runtime's life cycle events.
 */
public interface Extension extends LifeCycleListener {

	void initExtension(RuntimeServices runtimeServices);

	/**
	 * @return the extension's section of the phpinfo() output, or null if it has none.
	 */
	StringBuffer extensionInformation(RuntimeServices runtimeServices);
}
