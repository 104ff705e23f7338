package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * This interface represents the PHP/J extension implementations callback method
 * for properties of the XAPI Debugging Interface to look deeper into the
 * objects.
 */
public interface XAPIObjectDebugCallbacks {

	/**
	 * @return the debugProperty parameter, populated with the correct
	 *         information from the passed objectInstance parameter. If the
	 *         debugProperty parameter is null this method must create a new
	 *         debugProperty instance via XAPI.createAndInitDebugProperty(). The
	 *         caller to onGetDebugInfo will make the debugProperty null if for
	 *         some reason this callback body simply populated the correct
	 *         properties in the passed debugPropety parameter since the caller
	 *         is the origin "owner" of the property instance and therefore it
	 *         must be responsible for returning it to the pool.
	 * 
	 *         <pre>
	 *         &#064;Override
	 *         public XAPIDebugProperty onGetDebugInfo(XAPIObject objectInstance,
	 *                                                 XAPIDebugProperty debugProperty) {
	 *                                                 if (debugProperty == null) {
	 *                                                 debugProperty = XAPI.createAndInitDebugProperty();
	 *                                                 }
	 *                                                 ...
	 *                                                 // Populate the debugProperty as required
	 *                                                 ...
	 *                                                 return debugProperty;
	 *                                                 }
	 *         </pre>
	 * 
	 * @noreference This method is not intended to be referenced by clients.
	 */
	XAPIDebugProperty onGetDebugInfo(XAPIObject objectInstance, XAPIDebugProperty debugProperty);

}
