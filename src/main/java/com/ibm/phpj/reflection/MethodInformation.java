package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.annotations.XAPIArguments;

/**
 * Method information filled in by an extension before registering a class.
 */
public interface MethodInformation extends XAPIMethod, MemberInformation
{
    /**
     * Create information for an argument of the method. The argument is not added to the
     * method: pass the arguments to {@link #setArguments}.
     */
    ArgumentInformation createArgumentInformation();

    /**
     * Fill in the argument information from an XAPIArguments annotation.
     */
    void loadArgumentInformationFromAnnotation(XAPIArguments argumentAnnotation);

    MethodInformation setArguments(ArgumentInformation[] arguments);

    MethodInformation setAllowsStaticCalls(boolean allowsStaticCalls);

    MethodInformation setXAPICToken(Object token);
}
