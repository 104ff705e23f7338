/*
 * Builds ClassInformation descriptions of Java classes so they can be registered as runtime
 * classes. There are two static entry points: one reads XAPI annotations for the name,
 * constructors, methods, fields, constants, superclass and interfaces, and the other derives a
 * description from the public members and modifiers of a plain class. Both take the
 * ObjectClassService and ExtensionManager from RuntimeServices and fill a fresh ClassInformation
 * in a fixed order: constructors, methods, fields, then superclass and interfaces. Each superclass
 * or interface name is looked up first through the extension manager and then through the object
 * class service. An unresolved name raises a warning and throws XAPIException, so no partly built
 * class is returned.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPIConstructor;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory for class representations
 */
public class XAPIClassFactory {

	/**
	 * Constructor
	 */
	private XAPIClassFactory() {
	}

	/**
	 * Create ClassInformation from java annotated class
	 * 
	 * @param runtimeServices
	 *            Runtime Services
	 * @param runtime
	 *            Runtime
	 * @param annotatedClass
	 *            Java class with annotations
	 * @return ClassInformation
	 * @throws XAPIException
	 */
	public static ClassInformation createClass(RuntimeServices runtimeServices, RuntimeInterpreter runtime,
			Class<?> annotatedClass) {
		// The object class service creates the ClassInformation and every member descriptor, and
		// it is also the second place where superclass and interface names are looked up.
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		// createdClass is filled in step by step and returned at the end. Any XAPIException thrown
		// below abandons it.
		ClassInformation createdClass = objectClassService.createClassInformation();

		XAPIClass classAnnotation = annotatedClass.getAnnotation(XAPIClass.class);
		// The Java simple name is used only in the warning and exception text; the runtime name
		// comes from the annotation.
		String annotatedClassName = annotatedClass.getSimpleName();
		// Without @XAPIClass nothing else is read: a warning is raised and InvalidArgument is
		// thrown.
		if (classAnnotation == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoClassAnnotation",
					new Object[] { annotatedClassName });
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, annotatedClassName);
		}
		createdClass.setName(classAnnotation.name());

		// Constructors

		Constructor[] constructorsInClass = annotatedClass.getConstructors();
		ArrayList<MethodInformation> constructors = new ArrayList<MethodInformation>();

		// getConstructors yields only public constructors, and only those carrying
		// @XAPIConstructor become entries. The annotation's value is taken as the visibility.
		for (Constructor currentConstructor : constructorsInClass) {
			XAPIConstructor constructorAnnotation = (XAPIConstructor) currentConstructor
					.getAnnotation(XAPIConstructor.class);
			if (constructorAnnotation != null) {
				MethodInformation constructorInformation = createdClass.createMethodInformation();
				// Every constructor entry takes the runtime class name set above. For example, a
				// class annotated with name "Foo" that has two annotated constructors gets two
				// entries, both named "Foo".
				constructorInformation.setName(createdClass.getName());
				constructorInformation.setVisibility(constructorAnnotation.value());
				// The cast is needed because the raw Constructor type makes getAnnotation return a
				// plain Annotation.
				XAPIArguments argumentAnnotation = (XAPIArguments) currentConstructor.getAnnotation(XAPIArguments.class);
				// Without @XAPIArguments no argument information is loaded for the entry.
				if (argumentAnnotation != null) {
					constructorInformation.loadArgumentInformationFromAnnotation(argumentAnnotation);
				}
				constructors.add(constructorInformation);
			}
		}
		// If no constructor is annotated, the class gets an empty array.
		createdClass.setConstructors(constructors.toArray(new MethodInformation[0]));

		// Methods

		Method[] methodsInClass = annotatedClass.getMethods();
		ArrayList<MethodInformation> methods = new ArrayList<MethodInformation>();

		for (Method currentMethod : methodsInClass) {
			XAPIMethod methodAnnotation = currentMethod.getAnnotation(XAPIMethod.class);
			if (methodAnnotation != null) {
				MethodInformation methodInformation = createdClass.createMethodInformation();
				// The reflected Method is stored on the entry as its implementation; constructor
				// entries above are given none.
				methodInformation.setMethodImplementation(currentMethod);
				methodInformation.setName(methodAnnotation.name());

				// Final and static are only ever set to true here. Without the marker annotation
				// the descriptor keeps its default.
				if (currentMethod.isAnnotationPresent(XAPIFinal.class)) {
					methodInformation.setFinal(true);
				}

				methodInformation.setVisibility(methodAnnotation.visibility());

				if (currentMethod.isAnnotationPresent(XAPIStatic.class)) {
					methodInformation.setStatic(true);
				}

				XAPIArguments argumentAnnotation = currentMethod.getAnnotation(XAPIArguments.class);
				if (argumentAnnotation != null) {
					methodInformation.loadArgumentInformationFromAnnotation(argumentAnnotation);
				}
				methods.add(methodInformation);
			}
		}
		createdClass.setMethods(methods.toArray(new MethodInformation[0]));

		// Fields

		Field[] fieldsInClass = annotatedClass.getFields();
		ArrayList<FieldInformation> fields = new ArrayList<FieldInformation>();

		for (Field currentField : fieldsInClass) {
			XAPIField fieldAnnotation = currentField.getAnnotation(XAPIField.class);
			if (fieldAnnotation != null) {
				FieldInformation fieldInformation = createdClass.createFieldInformation();
				fieldInformation.setName(fieldAnnotation.name());
				fieldInformation.setVisibility(fieldAnnotation.visibility());

				if (currentField.isAnnotationPresent(XAPIStatic.class)) {
					fieldInformation.setStatic(true);
				}
				if (currentField.isAnnotationPresent(XAPIFinal.class)) {
					fieldInformation.setFinal(true);
				}
				fields.add(fieldInformation);
			}
		}
		createdClass.setFields(fields.toArray(new FieldInformation[0]));

		// class constants

		ArrayList<FieldInformation> constants = new ArrayList<FieldInformation>();
		// This is a second, separate pass, so a field carrying both @XAPIField and
		// @XAPIClassConstant produces both a field entry and a constant entry.
		for (Field currentField : fieldsInClass) {
			XAPIClassConstant constantAnnotation = currentField.getAnnotation(XAPIClassConstant.class);
			if (constantAnnotation != null) {

				String constantName = constantAnnotation.name();
				FieldInformation constantInformation = createdClass.createFieldInformation();
				constantInformation.setName(constantName);
				XAPIVisibility visibility = constantAnnotation.visibility();
				// Visibility is recorded before it is validated. The checks below then reject the
				// whole class at the first constant that breaks a rule.
				constantInformation.setVisibility(visibility);

				// Only public constants are allowed
				if (visibility != XAPIVisibility.Public) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.ConstantsMustBePublic",
							new Object[] { constantName });
					// Throwing here means constants already collected are never set on the class,
					// and the superclass and interfaces are not resolved.
					throw new XAPIException(XAPIExceptionCode.InvalidArgument, constantName);
				}

				// Constants can't be static
				if (currentField.isAnnotationPresent(XAPIStatic.class)) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.StaticConstantsNotPossible",
							new Object[] { constantName });
					throw new XAPIException(XAPIExceptionCode.InvalidArgument, constantName);
				}

				// Constants can't be final
				if (currentField.isAnnotationPresent(XAPIFinal.class)) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.FinalConstantsNotPossible",
							new Object[] { constantName });
					throw new XAPIException(XAPIExceptionCode.InvalidArgument, constantName);
				}
				constants.add(constantInformation);
			}
		}
		createdClass.setConstants(constants.toArray(new FieldInformation[0]));

		// Superclass
		String extendsClassName = classAnnotation.extendsClass();
		// A superclass name of length zero skips superclass resolution entirely.
		if (extendsClassName.length() > 0) {
			// Extension classes are tried first. For example, a name that no extension registers
			// but the runtime already defines is found by the second lookup, and only a name
			// unknown to both fails.
			com.ibm.phpj.reflection.XAPIClass extendsClass = extensionManager.getXAPIClass(extendsClassName);
			if (extendsClass == null) {
				extendsClass = objectClassService.getXAPIClass(extendsClassName);
				if (extendsClass == null) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.SuperClassNotFound",
							new Object[] { extendsClassName });
					throw new XAPIException(XAPIExceptionCode.NotFound, extendsClassName);
				}
			}
			createdClass.setSuperClass(extendsClass);
		}

		// @XAPIImplements is optional. An empty value array leaves the implemented interfaces
		// unset rather than setting an empty array.
		XAPIImplements implementsAnnotation = annotatedClass.getAnnotation(XAPIImplements.class);
		if (implementsAnnotation != null) {
			String[] implementedInterfaces = implementsAnnotation.value();
			if (implementedInterfaces.length > 0) {
				ArrayList<com.ibm.phpj.reflection.XAPIClass> interfaces = new ArrayList<com.ibm.phpj.reflection.XAPIClass>();
				// Interfaces are resolved in declaration order, and the first unknown name aborts
				// the whole class.
				for (String currentInterface : implementedInterfaces) {
					com.ibm.phpj.reflection.XAPIClass interfaceClass = extensionManager.getXAPIClass(currentInterface);
					if (interfaceClass == null) {
						interfaceClass = objectClassService.getXAPIClass(currentInterface);
						if (interfaceClass == null) {
							runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.InterfaceNotFound",
									new Object[] { currentInterface });
							// Unlike the superclass case, the exception message here is prefixed
							// text rather than the bare name.
							throw new XAPIException(XAPIExceptionCode.NotFound, "Interface " + currentInterface
									+ " not found");
						}
					}
					interfaces.add(interfaceClass);
				}
				createdClass.setImplementedInterfaces(interfaces.toArray(new com.ibm.phpj.reflection.XAPIClass[0]));
			}
		}

		return createdClass;

	}

	/**
	 * Create class define from Java class
	 * 
	 * @param runtimeServices
	 *            RuntimeServices object
	 * @param runtime
	 *            RuntimeInterpreter object
	 * @param plainClass
	 *            The java class to use
	 * @param includeInterfaces
	 *            The set of interfaces implemented by class
	 * @param includeSuperClass
	 *            Include the super class of java class
	 * @param className
	 *            The class name of generated class, otherwise use the Java
	 *            simple name
	 * @return ClassInformation object
	 * @throws XAPIException
	 */
	public static ClassInformation createClassFromPlainJavaClass(RuntimeServices runtimeServices,
			RuntimeInterpreter runtime, Class<?> plainClass, Set<String> includeInterfaces, boolean includeSuperClass,
			String className) {

		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		ClassInformation createdClass = objectClassService.createClassInformation();

		// A null className falls back to the Java simple name, so java.util.ArrayList becomes
		// "ArrayList".
		if (className == null) {
			className = plainClass.getSimpleName();
		}
		createdClass.setName(className);

		// The isInterface test must come first, because Java interfaces also carry the ABSTRACT
		// modifier. A concrete class leaves the member type at its default.
		if (plainClass.isInterface()) {
			createdClass.setMemberType(XAPIMemberType.Interface);
		} else if ((plainClass.getModifiers() & Modifier.ABSTRACT) != 0) {
			createdClass.setMemberType(XAPIMemberType.Abstract);
		}

		if ((plainClass.getModifiers() & Modifier.FINAL) != 0) {
			createdClass.setFinal(true);
		}

		// Constructor

		Constructor[] constructorsInClass = plainClass.getConstructors();
		ArrayList<MethodInformation> constructors = new ArrayList<MethodInformation>();

		// Only the first public non-static constructor is registered, under
		// the name of the generated class.

		for (Constructor currentConstructor : constructorsInClass) {
			// The entry records only a name and visibility; parameter types are not recorded.
			int modifiers = currentConstructor.getModifiers();

			if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & Modifier.STATIC) == 0) {
				MethodInformation constructorInformation = createdClass.createMethodInformation();
				constructorInformation.setName(className);
				constructorInformation.setVisibility(XAPIVisibility.Public);
				constructors.add(constructorInformation);
				// The break keeps at most one constructor. Which one is kept depends on the order
				// getConstructors returns, and Java does not specify that order.
				break;
			}
		}
		createdClass.setConstructors(constructors.toArray(new MethodInformation[0]));

		// Methods

		Method[] methodsInClass = plainClass.getDeclaredMethods();
		// Keying by name collapses overloads into one entry. For example, public foo(int) and
		// public foo(String) yield a single "foo" entry carrying the modifiers of whichever was
		// seen first.
		Map<String, MethodInformation> methods = new HashMap<String, MethodInformation>();

		for (Method currentMethod : methodsInClass) {
			String methodName = currentMethod.getName();
			// The name check runs before the public check, so a non-public overload seen first
			// does not block a later public one.
			if (!methods.containsKey(methodName)) {
				int modifiers = currentMethod.getModifiers();
				if ((modifiers & Modifier.PUBLIC) != 0) {
					MethodInformation methodInformation = createdClass.createMethodInformation();
					methodInformation.setName(methodName);
					methodInformation.setVisibility(XAPIVisibility.Public);

					if ((modifiers & Modifier.FINAL) != 0) {
						methodInformation.setFinal(true);
					}
					if ((modifiers & Modifier.STATIC) != 0) {
						methodInformation.setStatic(true);
					}
					if ((modifiers & Modifier.ABSTRACT) != 0) {
						methodInformation.setMemberType(XAPIMemberType.Abstract);
					}

					methods.put(methodName, methodInformation);
				}
			}
		}

		// Add __toString as method for normal Java classes (not interfaces)
		MethodInformation toStringInformation = createdClass.createMethodInformation();
		if (!plainClass.isInterface()) {
			String methodName = MagicMethodInfo.TOSTRING.getName().mixedCase();
			toStringInformation.setName(methodName);
			toStringInformation.setFinal(false);
			toStringInformation.setStatic(false);
			toStringInformation.setVisibility(XAPIVisibility.Public);
			toStringInformation.setMemberType(XAPIMemberType.Concrete);

			// put replaces any declared method whose name equals the magic toString name, so the
			// synthesized concrete entry wins.
			methods.put(methodName, toStringInformation);
		}

		// The order of the methods comes from HashMap iteration, not from the declaration order.
		createdClass.setMethods(methods.values().toArray(new MethodInformation[0]));

		// Fields

		Field[] fieldsInClass = plainClass.getDeclaredFields();
		ArrayList<FieldInformation> fields = new ArrayList<FieldInformation>();

		for (Field currentField : fieldsInClass) {
			int modifiers = currentField.getModifiers();
			if ((modifiers & Modifier.PUBLIC) != 0) {
				FieldInformation fieldInformation = createdClass.createFieldInformation();
				fieldInformation.setName(currentField.getName());
				fieldInformation.setVisibility(XAPIVisibility.Public);

				if ((modifiers & Modifier.STATIC) != 0) {
					fieldInformation.setStatic(true);
				}
				fields.add(fieldInformation);
			}
		}
		createdClass.setFields(fields.toArray(new FieldInformation[0]));

		// Superclass

		Class<?> extendsClass = plainClass.getSuperclass();
		// The superclass is linked only on request and never for Object. getSuperclass returns
		// null for interfaces and Object itself, which skips this block.
		if (extendsClass != null && includeSuperClass && !extendsClass.equals(Object.class)) {
			// The superclass is looked up by its Java simple name, so it must already be
			// registered under exactly that name.
			String extendsClassName = extendsClass.getSimpleName();
			com.ibm.phpj.reflection.XAPIClass extendsRuntimeClass = extensionManager.getXAPIClass(extendsClassName);
			if (extendsRuntimeClass == null) {
				extendsRuntimeClass = objectClassService.getXAPIClass(extendsClassName);
				if (extendsRuntimeClass == null) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.SuperClassNotFound",
							new Object[] { extendsClassName });
					throw new XAPIException(XAPIExceptionCode.NotFound, extendsClassName);
				}
			}
			createdClass.setSuperClass(extendsRuntimeClass);
		}

		// A null set skips interfaces. The names come from the caller's set, not from plainClass's
		// Java interfaces, and they are resolved in the set's iteration order.
		if (includeInterfaces != null) {
			ArrayList<com.ibm.phpj.reflection.XAPIClass> interfaces = new ArrayList<com.ibm.phpj.reflection.XAPIClass>();
			for (String interfaceName : includeInterfaces) {
				com.ibm.phpj.reflection.XAPIClass interfaceClass = extensionManager.getXAPIClass(interfaceName);
				if (interfaceClass == null) {
					interfaceClass = objectClassService.getXAPIClass(interfaceName);
					if (interfaceClass == null) {
						runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.InterfaceNotFound",
								new Object[] { interfaceName });
						throw new XAPIException(XAPIExceptionCode.NotFound, interfaceName);
					}
				}
				interfaces.add(interfaceClass);
			}
			createdClass.setImplementedInterfaces(interfaces.toArray(new com.ibm.phpj.reflection.XAPIClass[0]));
		}

		return createdClass;
	}

}
