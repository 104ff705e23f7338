/*
 * Registers the engine's reflection classes with the extension manager when the extension starts,
 * and builds this extension's rows for the runtime information table. initExtension first lets the
 * base class see the services, then looks up the id assigned to this extension. It then asks each
 * reflection descriptor singleton to build its XAPI class against the interpreter bound to the
 * current thread, and registers every result under that single id. extensionInformation writes a
 * small table into a fresh buffer and hands it back to the caller.
 */
package com.ibm.p8.engine.library.reflection;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.Reflection;
import com.ibm.p8.engine.core.object.ReflectionClass;
import com.ibm.p8.engine.core.object.ReflectionException;
import com.ibm.p8.engine.core.object.ReflectionExtension;
import com.ibm.p8.engine.core.object.ReflectionFunction;
import com.ibm.p8.engine.core.object.ReflectionFunctionAbstract;
import com.ibm.p8.engine.core.object.ReflectionMethod;
import com.ibm.p8.engine.core.object.ReflectionObject;
import com.ibm.p8.engine.core.object.ReflectionParameter;
import com.ibm.p8.engine.core.object.ReflectionProperty;
import com.ibm.p8.engine.core.object.Reflector;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIVersion;

@XAPIVersion("0.1")
@XAPIExtension("Reflection")
public final class ReflectionLibrary extends ExtensionBaseImpl {

	public ReflectionLibrary() {}

    /*
     * Library initialization
     */
    @Override
    public void initExtension(RuntimeServices services) {
        // This library has no functions
        super.initExtension(services);
        
        // All eleven registrations below share this id, so every reflection class is attributed to
        // this one extension.
        int extensionId = getExtensionId(services, ReflectionLibrary.class);
        // registerPreparedClass is only reached through the engine's concrete manager type, so any
        // other manager implementation would fail here with a ClassCastException.
        ExtensionManagerImpl extensionManager = (ExtensionManagerImpl)services.getExtensionManager();
        
        // Taken once from the calling thread and reused for every class built below.
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        
        // Each descriptor is a singleton whose createXAPIClass turns it into a prepared class,
        // which the manager then records under this extension's id.
        extensionManager.registerPreparedClass(Reflector.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionProperty.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionException.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionFunctionAbstract.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionFunction.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionMethod.getInstance().createXAPIClass(runtime), extensionId);        
        extensionManager.registerPreparedClass(ReflectionClass.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionObject.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionParameter.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(ReflectionExtension.getInstance().createXAPIClass(runtime), extensionId);
        extensionManager.registerPreparedClass(Reflection.getInstance().createXAPIClass(runtime), extensionId);
    }
    
	/**
	 * The table has a header row marking Reflection enabled and a Version row whose value ends in
	 * a newline, between start and end markers.
	 */
	public StringBuffer extensionInformation(RuntimeServices services) {
		StringBuffer result = new StringBuffer();
		
		// The start and end calls bracket the rows and must stay paired around them.
		InfoUtils.php_info_print_table_start(services, result);
		{
			InfoUtils.php_info_print_table_header(services,	result,	new String[]{"Reflection", "enabled"});
			
			InfoUtils.php_info_print_table_row(services, result, new String[]{"Version", "0.1\n"}, true);
		}
		InfoUtils.php_info_print_table_end(services, result);
		
		return result;
	}

}
