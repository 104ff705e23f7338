/*
 * Implements the spl_autoload script functions on top of the runtime's autoload, invocation,
 * variable and object class services. The AutoloadService holds the autoload functions.
 * spl_autoload_register sets one and defaults to spl_autoload itself, spl_autoload_unregister
 * removes one by name, and spl_autoload_functions lists them. spl_autoload tries to include a file
 * named after the class plus each extension in turn, using a static list that
 * spl_autoload_extensions reads or replaces. Because that list is static, a change made through
 * one call affects every later use of this class.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.AutoloadService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.types.XAPIString;

@XAPIExtension("spl_autoload")
public class SplAutoloadFunctions extends ExtensionBaseImpl {

    /**
     * Extensions that spl_autoload tries, in order. spl_autoload_extensions replaces the whole
     * list, e.g. ".php,.inc" becomes {".php", ".inc"}.
     */
    private static String[] fileExtensions = new String[] { ".inc", ".php" };

    @XAPIFunction("spl_autoload_functions")
    public void spl_autoload_functions(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        AutoloadService autoloadService = runtimeServices.getAutoloadService();

        // Returns false when no autoload function is set, otherwise the registered functions as an
        // array.
        if (autoloadService.isAutoloadSet()) {
            Object[] autoloadFunctions = autoloadService.getAutoloadFunc().toArray();
            runtimeContext.setReturnValue(autoloadFunctions);
        } else {
            runtimeContext.setReturnValue(false);
        }
    }

    @XAPIFunction("spl_autoload")
    @XAPIArguments(DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void spl_autoload(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocation = runtimeServices.getInvocationService();
        AutoloadService autoloadService = runtimeServices.getAutoloadService();
        Object[] arguments = invocation.parseArguments(runtimeContext, 1, "s|s", true);
        String[] userExtensions;
        // A second argument overrides the stored list for this call only, split on commas. For
        // example, "a,b" tries the name plus "a", then the name plus "b".
        if (arguments.length > 1) {
            userExtensions = arguments[1].toString().split(",");
        } else {
            userExtensions = fileExtensions;
        }
        // Stops at the first extension whose include succeeds. If none succeeds, no return value
        // is set.
        for (int i = 0; i < userExtensions.length; i++) {
            if (autoloadService.include(((XAPIString) arguments[0]).getString() + userExtensions[i])) {
                return;
            }
        }
    }

    @XAPIFunction("spl_autoload_register")
    @XAPIArguments(DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void spl_autoload_register(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocation = runtimeServices.getInvocationService();
        AutoloadService autoloadService = runtimeServices.getAutoloadService();
        Object[] arguments = invocation.parseArguments(runtimeContext, 1, "|zb", false);
        // With no arguments, the built-in spl_autoload is set as the autoload function.
        if (arguments.length > 0) {
            autoloadService.setAutoloadFunc(arguments[0]);
        } else {
            autoloadService.setAutoloadFunc(runtimeContext.createString("spl_autoload"));
        }
    }

    @XAPIFunction("spl_autoload_unregister")
    public void spl_autoload_unregister(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocation = runtimeServices.getInvocationService();
        AutoloadService autoloadService = runtimeServices.getAutoloadService();
        Object[] arguments = invocation.parseArguments(runtimeContext, 1, "s", false);
        autoloadService.removeAutoloadFunc(arguments[0]);
    }

    @XAPIFunction("spl_autoload_call")
    public void spl_autoload_call(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocation = runtimeServices.getInvocationService();
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        Object[] arguments = invocation.parseArguments(runtimeContext, 1, "z", false);
        // The class is looked up by name for the lookup's effect; the returned class is not used.
        objectClassService.getXAPIClass(((XAPIString) arguments[0]).getString());
    }

    @XAPIFunction("spl_autoload_extensions")
    public void spl_autoload_extensions(RuntimeContext runtimeContext) {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocation = runtimeServices.getInvocationService();
        VariableService variables = runtimeServices.getVariableService();
        Object[] arguments = invocation.parseArguments(runtimeContext, 1, "|zb", false);
        if (arguments.length > 0) {
            XAPIString extensionList = variables.createString(((XAPIString) arguments[0]).getString());
            // The new list is split on commas without trimming, so a space after a comma becomes
            // part of the next extension. The string is returned exactly as given.
            fileExtensions = extensionList.getString().split(",");
            runtimeContext.setReturnValue(extensionList.getString());
        } else {
            // Joins the stored list with commas, e.g. {".inc", ".php"} yields ".inc,.php".
            String currentExtensions = fileExtensions[0];
            for (int i = 1; i < fileExtensions.length; i++) {
                currentExtensions += "," + fileExtensions[i];
            }
            runtimeContext.setReturnValue(currentExtensions);
        }
    }
}
