/*
 * Declares a callback interface with no methods, so implementing it requires nothing.
 */
package com.ibm.phpj.reflection;

public interface XAPIDirectObjectCallbacks {

}
