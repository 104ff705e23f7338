package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that is used to declare which modules are required in order to load a given module properly.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XAPIDependencies {

	/**
	 * Specifies the dependencies of this module as a String array of the name of the dependencies. The common use case is to specify the name of the extension. Alternatively, the fully-qualified name of a classes that needs to be loaded may be provided. In
	 * that case, the classloader is issued a request to load that class.
	 * 
	 * @return The names of the dependencies.
	 */
	String[] dependencies();
}
