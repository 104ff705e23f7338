package com.ibm.phpj.reflection;

import java.lang.reflect.Method;

public interface XAPIMethod extends XAPIMember {

	public boolean getAllowsStaticCalls();

	public XAPIArgument[] getArguments();

	/**
	 * @return the user-defined token associated with this method.
	 */
	public Object getXAPICToken();

	public Method getMethodImplementation();

	/**
	 * The only mutator here, so the implementing Java method can be replaced after creation.
	 */
	public void setMethodImplementation(Method method);
}
