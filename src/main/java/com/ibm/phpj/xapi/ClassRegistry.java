/*
 * Registers PHP classes built from ClassInformation plus class and object callbacks, and looks up
 * or removes them by class name. The registerClass overloads differ only in optional extras:
 * flags, the class callback kinds handled, and an owning extension ID.
 */
package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;

import java.util.Set;

/**
 * PHP Engine class registration/discovery API.
 */
public interface ClassRegistry {

    /**
     * capabilities lists the XAPIObjectCallbackType operations that ocb handles, matching how
     * classCapabilities lists those for ccb.
     */
    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities);

    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities, int flags);

    /**
     * The classCapabilities array lists which XAPIClassCallbackType kinds ccb handles.
     */
    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities, XAPIClassCallbackType[] classCapabilities);

    /**
     * extensionId ties the new class to an extension, as registerPreparedClass does for a class
     * that is already built.
     */
    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities, XAPIClassCallbackType[] classCapabilities, int extensionId);

    /**
     * Registers a class that was built already, under the given extension.
     */
    public void registerPreparedClass(XAPIClass xapiClass, int extensionId);

    public void unregisterClass(String className);

    public boolean isClassDefined(String className);

    public XAPIClass getXAPIClass(String className);

    public Set<XAPIClass> getXAPIClasses();

}
