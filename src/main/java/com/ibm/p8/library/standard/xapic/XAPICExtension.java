package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

/**
 * XAPIC extension object
 */

@XAPIExtension(XAPICHandler.XAPIC_EXTENSION_NAME)
public final class XAPICExtension extends ExtensionBaseImpl
{
	private String extensionName;
	private XAPICLibrary nativeLibrary;
	
	/**
	 * Each extension instance is associated with exactly one extension class and one native library. 
	 * There may be multiple instances of a single class, but not multiple classes per instance.
	 * 
	 * @param library Native library instance that this extension is associated with
	 * @param name Name of the extension
	 */
	public XAPICExtension(XAPICLibrary library, String name)
	{
		nativeLibrary = library;
		extensionName = name;
		
		// Only checked when assertions are enabled. extensionInformation looks up the extension id
		// by this name.
		assert(extensionName != null);
	}
	
	public void initExtension(RuntimeServices services)
	{
		super.initExtension(services);
	}
	
	/**
	 * Returns information about the installed extension
	 * 
	 * @param services XAPI runtime services
	 * 
	 * @return Newly allocated text buffer
	 */
	
	public StringBuffer extensionInformation(RuntimeServices services)
	{
		// The native library fills in the information for this extension.
	
		StringBuffer buffer = new StringBuffer();
		
		// The id is resolved from the name on each call. The native side is handed an empty
		// buffer, and whatever it returns is passed back to the caller.
		return nativeLibrary.callExtensionInfoFunction(getExtensionId(extensionName), buffer);
	}
	
	public String getExtensionName() {
		return extensionName;
	}

	public XAPICLibrary getXAPICLibrary() {
		return nativeLibrary;
	}

	/**
	 * Dynamic function call dispatcher for when this extension contains a registered function.
	 * 
	 * @param runtimeContext Current runtime context
	 */
	public void functionCallRouter(RuntimeContext runtimeContext)
	{
		// The function id is stored as the XAPIC token of the function information; the native
		// library dispatches the call with it.
	
		XAPIFunction functionInfo = runtimeContext.getFunctionInformation();

		assert(functionInfo != null);

		Object functionId = functionInfo.getXAPICToken();
		
		// XAPICHandler.registerFunction stores the int function id as this token, boxed as an
		// Integer.
		assert(Integer.class.isInstance(functionId));

		nativeLibrary.functionCallRouter(runtimeContext, (Integer)functionId);
	}
}
