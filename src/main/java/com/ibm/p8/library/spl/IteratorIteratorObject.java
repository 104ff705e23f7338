/*
 * Backs a PHP IteratorIterator object. It wraps one of three things: an inner Iterator, the object
 * returned by an IteratorAggregate's getIterator, or a native XAPIIterator taken from a plain
 * Traversable's class callbacks. rewind, next and valid go to whichever source construct chose.
 * fetch copies the inner current value and key into fields, so the proxy can answer current, key
 * and valid without calling the inner object again. Calls on PHP objects go through call and
 * voidcall, which resolve methods by name and memoise them per class name in methodcache.
 * construct must run before any iteration method.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.HashMap;

public class IteratorIteratorObject {

    private XAPIObject iterator;

    private XAPIIterator traversableIterator;

    /**
     * When true, iteration uses traversableIterator and the iterator field is left unset.
     */
    private boolean onlyTraversable = false;

    private Object key;

    private Object current;

    private RuntimeServices runtimeServices;

    /**
     * Memoised methods keyed by class name, then by method name. The fields below point at the
     * entry last used, so repeated calls on one class skip the outer lookup.
     */
    protected HashMap<String, HashMap<String, XAPIMethod>> methodcache = new HashMap<String, HashMap<String, XAPIMethod>>();

    protected HashMap<String, XAPIMethod> currentmethodcache = null;

    protected XAPIMethod currentmethod = null;

    protected String currentmethodname = null;

    protected String currentclassname = null;

    public IteratorIteratorObject(RuntimeServices runtimeServices) {
	setRuntimeServices(runtimeServices);
    }

    public void construct(Object traversableObject, boolean isTraversable, boolean isIterator,
	    boolean isIteratorAggregate) {
	// Branch order matters: an Iterator is used directly even if the other flags are set. The
	// proxy clears isIteratorAggregate when a downcast class is given, which sends such aggregates
	// to the Traversable branch.
	if (isIterator) {
	    setIterator((XAPIObject) traversableObject);
	} else if (isIteratorAggregate) {
	    // getIterator is called once, here, and the returned object is kept as the inner iterator.
	    setIterator((XAPIObject) call("getIterator", (XAPIObject) traversableObject, null));
	} else if (isTraversable) {
	    onlyTraversable = true;
	    // Plain Traversable: obtain the iterator from the class callbacks
	    XAPIClassCallbacks2 callback = (XAPIClassCallbacks2) ((XAPIObject) traversableObject).getXAPIClass()
		    .getClassCallbacks();
	    traversableIterator = callback.onIteratorRequested((XAPIObject) traversableObject);
	} else {
	    assert false : "Iterator and IteratorAggregate";
	}
    }

    public void rewind() {
	if (onlyTraversable) {
	    traversableIterator.rewind();
	} else {
	    voidcall("rewind", getIterator(), null);
	}
    }

    public void next() {
	if (onlyTraversable) {
	    traversableIterator.next();
	} else {
	    voidcall("next", getIterator(), null);
	}
    }

    public boolean valid() {
	if (onlyTraversable) {
	    return traversableIterator.valid();
	} else {
	    return (Boolean) call("valid", getIterator(), null);
	}
    }

    public XAPIObject getInnerIterator() {
	return getIterator();
    }

    /**
     * When checkMore is set and valid() fails, this clears current and returns false; key keeps
     * its old value. The proxy's valid reports current != null, so this is how the end of
     * iteration becomes visible. valid() is dynamically dispatched, so LimitIteratorObject's
     * window check applies here.
     */
    public boolean fetch(boolean checkMore) {
	if (checkMore && (!valid())) {
	    setCurrent(null);
	    return (false);
	}
	if (onlyTraversable) {
	    current = traversableIterator.current();
	    key = traversableIterator.key();

	} else {
	    current = call("current", getIterator(), null);
	    key = call("key", getIterator(), null);
	}
	return true;
    }

    /* check the memorization cache to see if we have already found the method */
    private boolean updateCurrentMethodCache(String newclass, String newmethod) {
	// Same class as last time: returning false makes the caller switch only the method name within
	// the already selected per-class map.
	if ((currentclassname != null) && (currentclassname.equals(newclass))) {
	    return false;
	}
	currentmethodcache = methodcache.get(newclass);
	if (currentmethodcache == null) {
	    currentmethodcache = new HashMap<String, XAPIMethod>();
	    methodcache.put(newclass, currentmethodcache);
	}
	currentclassname = newclass;
	// May be null if this method was never resolved for the class; getCurrentMethod then looks it
	// up.
	currentmethod = currentmethodcache.get(newmethod);
	currentmethodname = newmethod;
	return true;
    }

    private void updateCurrentMethod(String newmethod) {
	if ((currentmethodname == null) || (!currentmethodname.equals(newmethod))) {
	    currentmethod = currentmethodcache.get(newmethod);
	    currentmethodname = newmethod;
	}
    }

    /**
     * Example: call valid, then current, on the same inner object. The class matches, so
     * updateCurrentMethod switches to the current entry of that class's map. If that entry is
     * absent, the first method named current is taken from the class and stored. The result can
     * still be null when the class has no such method.
     */
    private XAPIMethod getCurrentMethod(String method, XAPIObject object) {
	if (!updateCurrentMethodCache(object.getXAPIClass().getName(), method)) {
	    updateCurrentMethod(method);
	}
	if (currentmethod == null) {
	    XAPIClass iteratorClass = object.getXAPIClass();
	    XAPIMethod[] methods = iteratorClass.getMethodsByName(method);
	    if ((methods != null) && (methods[0] != null)) {
		currentmethodcache.put(method, methods[0]);
		currentmethod = methods[0];
	    }
	}
	return currentmethod;
    }

    /* Invokes the method, specified by method, on object */
    protected Object call(String method, XAPIObject object, Object[] args) {

	XAPIMethod currentmethod = getCurrentMethod(method, object);
	ObjectClassService objectClassService = runtimeServices.getObjectClassService();
	// A null args selects the no-argument invokeMethod overload.
	if (args == null) {
	    return objectClassService.invokeMethod(currentmethod, object);
	} else {
	    return objectClassService.invokeMethod(currentmethod, object, args);
	}

    }

    /* Invokes the method, specified by method, on object */
    protected void voidcall(String method, XAPIObject object, Object[] args) {

	XAPIMethod currentmethod = getCurrentMethod(method, object);
	ObjectClassService objectClassService = runtimeServices.getObjectClassService();
	if (args == null) {
	    objectClassService.invokeVoidMethod(currentmethod, object);
	} else {
	    objectClassService.invokeVoidMethod(currentmethod, object, args);
	}

    }

    protected void setIterator(XAPIObject iterator) {
	this.iterator = iterator;
    }

    protected XAPIObject getIterator() {
	return iterator;
    }

    protected void setRuntimeServices(RuntimeServices runtimeServices) {
	this.runtimeServices = runtimeServices;
    }

    protected RuntimeServices getRuntimeServices() {
	return runtimeServices;
    }

    protected void setCurrent(Object current) {
	this.current = current;
    }

    protected Object getCurrent() {
	return current;
    }

    protected Object getKey() {
	return key;
    }

    /**
     * Looks up the named exception class, creates an instance with errorMessage as its message and
     * code, and passes it to throwException.
     */
    protected void iterator_exception(Object[] errorMessage, RuntimeServices runtimeServices, String exceptionType) {
	XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
	XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass,
		errorMessage);
	runtimeServices.getObjectClassService().throwException(exceptionInstance);
    }

}
