package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * DomProxyFactory
 * 
 * Factory for creating XAPI Runtime proxy objects for DOM Objects.
 *
 * This factory will create the XAPI Runtime proxy object for the class type of
 * the native JVM DOM Object. Each of DOM Object types will have a registered
 * XAPI Runtime proxy object.
 * If an exact match is not found, the most specific registered class or interface
 * that the native object's class is assignable to will be used.
 *
 * 
 */
public class DomProxyFactory implements ProxyObjectFactory
{
	/**
	 * Maps a native class to its runtime class. It is searched by exact class first, then by
	 * assignability.
	 */
	private HashMap<Class<?>, XAPIClass> classMap = new HashMap<Class<?>, XAPIClass>();
	// @specialClassMap is a hash of type to XAPIClass for
	// native objects which are matched by type
	// and whose class names must also contain the registered name
	// 	(.contain())
	private HashMap<Class<?>, XAPIClass> specialClassMap = new HashMap<Class<?>, XAPIClass>();
	private RuntimeServices runtimeServices;
	private ObjectClassService objectClassService;

	/**
	 * Registration compares by identity, so only NodeList itself lands in specialClassMap. Its
	 * subtypes go to classMap.
	 */
	private static Class<?>[] specialClasses = { NodeList.class };

	public DomProxyFactory(RuntimeServices runtimeServices)
	{
		this.runtimeServices = runtimeServices;
		this.objectClassService = this.runtimeServices.getObjectClassService();
	}
	
	/**
	 * Register a RuntimeClass to be used when creating the proxy object for the
	 * specific native Java Class. Classes listed in specialClasses are kept
	 * in a separate map.
	 */
	public void registerRuntimeClass(Class<?> javaClass, XAPIClass runtimeClass)
	{
		boolean isSpecial = false;
		for (Class<?> clazz : specialClasses)
		{
			if (javaClass == clazz)
			{
				isSpecial = true;
				break;
			}
		}
		
		if (isSpecial)
		{
			specialClassMap.put(javaClass, runtimeClass);
		}
		else
		{
			classMap.put(javaClass, runtimeClass);			
		}
	}
	
	@Override
	public XAPIObject createProxyObject(Object nativeObject)
	{
		// Get the XAPI Runtime Class for the native Java object's class type
		XAPIClass runtimeClass = getRuntimeClass(nativeObject);
		
	    // Create the runtime object instance for the class
		XAPIObject objectValue = objectClassService.createObject(runtimeClass);

		// Associate the native object with the runtime proxy object
		objectValue.setNativeObject(nativeObject);
		
		return objectValue;
	}

	/**
	 * Get the registered runtime class for a native object
	 *
	 * @param nativeObject
	 * @return the runtime class, or null if none matches
	 */
	private XAPIClass getRuntimeClass(Object nativeObject)
	{
		if (nativeObject == null)
		{
			return null;
		}
		
		// An exact class match is checked first and wins over any assignable match.
		Class<?> nativeClass =  nativeObject.getClass();

		// If it is an exact type match, use this class type
		if (classMap.containsKey(nativeClass))
		{
			return classMap.get(nativeClass);
		}

		// Check the "special" list - if a registered class is assignable from the native class,
		// and the name matches - use this class type.
		for(Class<?> clazz : specialClassMap.keySet())
		{
			if (clazz.isAssignableFrom(nativeClass))
			{
				// The registered simple name must appear in the native class name. For example,
				// a.b.NodeListImpl contains NodeList, while
				// a.b.ElementImpl does not.
				if(nativeClass.getName().contains(clazz.getSimpleName()))
				{
					return specialClassMap.get(clazz);
				}
			}
		}

		// Search the native -> runtime class map for the closest match
		//   with the highest degree of specificity, in the case of interfaces
		// If no interface/class, if a super class, use this.

		ArrayList<Class<?>> matchingClasses = new ArrayList<Class<?>>();
		// HashMap iteration order is unspecified, so the order in which matches are compared below
		// is not fixed.
		for (Class<?> clazz : classMap.keySet())
		{
			// Only consider registered classes the native class is assignable to
			if (clazz.isAssignableFrom(nativeClass))
			{
				matchingClasses.add(clazz);
			}
		}

		// Out of the set of matches, return the class which has the highest
		//  degree of specificity  (i.e. a match across interfaces, or a 
		//  sub class)
		Class<?> bestClass = null;
		for(Class<?> clazz : matchingClasses)
		{
			if (bestClass == null) // first 
			{
				bestClass = clazz;
				continue;
			}

			// does this match/extend the bestClass - then use it
			Class<?> superClass = clazz;
			// If bestClass is clazz itself or one of its superclasses, clazz is more specific and
			// replaces it. For an interface, getSuperclass returns null, so this loop never
			// changes bestClass.
			while(superClass != null)
			{
				if (bestClass == superClass)
				{
					bestClass = clazz;
					break;
				}
			    superClass = superClass.getSuperclass();
			}

			// An interface replaces bestClass only if it extends bestClass, directly or through
			// superinterfaces. Once bestClass is a class, no interface can replace it.
			if (clazz.isInterface())
			{
				// is this interface more specific than a previous one?
				if (isMoreSpecificInterface(clazz, bestClass))
				{
					bestClass = clazz;
				}
			}
		}

		// Returns null when nothing registered is assignable from the native class.
		return (bestClass == null) ? null : classMap.get(bestClass);
	}
	
	/**
	 * Determine if interface1 inherits from interface2
	 * @param interface1
	 * @param interface2
	 * @return
	 */
	private boolean isMoreSpecificInterface(Class<?> interface1, Class<?> interface2)
	{
		// Returns true only when interface1 is an interface extending interface2, directly or
		// transitively. A class as interface1, or a class as interface2, always gives false.
		if (interface1.isInterface())
		{
			Class<?>[]  interfaces = interface1.getInterfaces();
			if (interfaces == null)
				return false;
			
			for (Class<?> interfaze : interfaces)
			{
				if (interface2 == interfaze)
					return true;
				
				if (isMoreSpecificInterface(interfaze, interface2))
					return true;
			}
		}
		
		return false;
	}
}
