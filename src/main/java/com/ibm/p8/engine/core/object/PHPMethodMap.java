package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.VarMapPHPArray;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.IterableIdentityHashMap;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Map of methods
 */
public class PHPMethodMap implements Iterable<PHPMethod>
{
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	private PHPClass owningClass;
	/**
	 * Keys are lower-cased method names, so lookups through the NameString overloads are
	 * case-insensitive. The private String overloads are only given keys taken from another map of
	 * this kind, which are already lower-case.
	 */
	private IterableIdentityHashMap<String, PHPMethod> internalMap;
	
	/**
	 * Create an empty map
	 */
	PHPMethodMap(PHPClass inOwningClass)
	{
		owningClass = inOwningClass;
		internalMap = new IterableIdentityHashMap<String, PHPMethod>();
	}
		
	/**
	 * Create a map with cloned methods.
	 * This constructor is used for cloning a class
	 */
	PHPMethodMap (PHPClass inOwningClass, PHPMethodMap inMethodMap, HashMap<PHPMethod,PHPMethod> oldToNew)
	{		
		owningClass = inOwningClass;
		// Sized to the source map, because every entry is copied across.
		internalMap = new IterableIdentityHashMap<String, PHPMethod> (inMethodMap.internalMap.size());
		
		for (String key: inMethodMap.internalMap)
		{
			PHPMethod oldMethod = inMethodMap.internalMap.get(key);
			// oldToNew is shared across the whole class clone. A method stored under several keys,
			// or reached from several maps, is cloned once, and every key then points at that
			// single clone.
			PHPMethod newMethod = oldToNew.get(oldMethod);
			if (newMethod == null)
			{
				newMethod = new PHPMethod(oldMethod, oldToNew);
				oldToNew.put(oldMethod, newMethod);
			}
			// The key is copied as it stands and not rebuilt from the method's name, so alias keys
			// survive the clone.
			internalMap.put(key, newMethod);
		}
	}
	
	/**
	 * Get the current count of items
	 */
	public int count()
	{
		return internalMap.size();
	}
	
	/**
	 * Test to see if the map contains an object with the given key
	 * @return True if the object is present
	 */
	public boolean contains(NameString methodName)
	{
		return internalMap.containsKey (methodName.lowerCase());
	}

	/**
	 * Test to see if the map contains an object with the given key
	 * @return True if the object is present
	 */
	private boolean contains (String methodName)
	{
		return internalMap.containsKey (methodName);
	}

	/**
	 * Get a method from the map.
	 * This does not on its own guarantee that the method is legitimately visible.
	 * @return The method or null if it was not found
	 */
	public PHPMethod getWithoutChecks (NameString methodName)
	{
		return internalMap.get (methodName.lowerCase());
	}

	/**
	 * Get a method from the map.
	 * This does not on its own guarantee that the method is legitimately visible.
	 * @return The method or null if it was not found
	 */
	private PHPMethod getWithoutChecks (String methodName)
	{
		return internalMap.get (methodName);
	}
	
	/**
	 * Add a method to the map.
	 * Note that the key used to put the mapping will be the lower-case variant.
	 */
	public void add(PHPMethod method)
	{
		// A method whose lower-cased name matches an existing key replaces that entry.
		internalMap.put(method.getName().lowerCase(), method);
	}

	/**
	 * Add a method to the map with a specific key.
	 * The key will be converted to a lower-case variant.
	 */
	public void add(NameString name, PHPMethod method)
	{
		// The key need not match the method's own name, so one method can be stored under more
		// than one key.
		internalMap.put(name.lowerCase(), method);
	}

	/**
	 * Add a method to the map with a specific key.
	 * The key is used as given.
	 */
	private void add(String name, PHPMethod method)
	{
		internalMap.put(name, method);
	}

	/**
	 * Inherit the source map into this (target) one.
	 * The rules of overriding are applied when overriding any methods.
	 * We error if a method by the same name exists and is final.
	 *
	 * This function can be used in two ways.
	 * The source map may be that of an extended base class (used when loading a class entry), or that of an
	 * implemented interface prior to evaluation of the class hierarchy (used when creating a class entry, looking for concrete
	 * methods which need implementing).
	 * 
	 * @param runtime The runtime execution structure
	 * @param sourceMap The map from which we inherit
	 * @param resolveAtCompileTime Whether or not to resolve static field initialisation in inherited methods at compile-time 
	 * (otherwise, clone the initialisation data).
	 */
	public void inherit (RuntimeInterpreter runtime, PHPMethodMap sourceMap, boolean resolveAtCompileTime)
	{
		// Iterate over the methods we are attempting to inherit
		for (String inheritedKey: sourceMap.internalMap)
		{
			PHPMethod inherited = sourceMap.getWithoutChecks(inheritedKey);
			// Only names absent from this map are inherited. A name already present, whether
			// declared here or inherited earlier, is kept and checked as an override of the
			// inherited method.
			if (!this.contains(inheritedKey))
			{
				// If the inherited method is a user method, its statics data must be carried over to the owning class.
				if (inherited.getMethodBody() instanceof UserSpaceInvocable)
				{
					UserSpaceInvocable usi = (UserSpaceInvocable)(inherited.getMethodBody());
					// Both branches key the statics by the same inherited invocable. The owning
					// class gets its own entry for a body it shares with the declaring class.
					if (resolveAtCompileTime)
					{
						// Take over the initialisation data from the declaring class
						Map<ByteString, PHPValue> inheritedMap = inherited.getDeclaringPHPClass().getInitialLocalStaticVariables(usi, false);
						if (inheritedMap != null)
							owningClass.setInitialLocalStaticVariables(usi, inheritedMap);
					}
					else
					{
						// Clone the entries of the declaring class' statics into the owning class' statics.
						VarMapPHPArray inheritedMap = inherited.getDeclaringPHPClass().getLocalStaticVariables(usi, false);
						if (inheritedMap != null)
						{
							VarMapPHPArray newMap = owningClass.getLocalStaticVariables(usi, true);
							for (ByteString name: inheritedMap.getNames())
							{
								// Clone so that each inheriting class gets its own data.
								PHPValue value = inheritedMap.get (name).clone();
								newMap.assignValue (name, value);
							}
						}
					}
				}
				// Stored under the source map's key rather than the method's name, so an alias key
				// in the base map is inherited as an alias.
				this.add(inheritedKey, inherited);
			}
			else
			{
				// When a method with the same key exists, we're going to mask the inherited definition.
				PHPMethod override = this.getWithoutChecks(inheritedKey);
				if (LOGGER.isLoggable(SAPILevel.INFO))
				{
					Object[] inserts = { inheritedKey, inherited.getNameWithClass(), override.getNameWithClass() }; 
					LOGGER.log(SAPILevel.INFO, "3127", inserts);
				}
				
				// "Abstract" Rule:
				// Having two abstract methods with the same name is fine as long as one is not the child of the other.
				enforceAbstractInheritanceRules(runtime, inherited, override);
				
				// "Final" Rule:
				// We should NOT be able to override a final method.
				if (inherited.isFinal())
				{
					Object[] inserts = { inherited.getDeclaringPHPClass().getName(), override.getName() };
					// The message names the override, but the location reported is the end of the
					// owning class.
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotOverrideFinalMethod", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
				}
				
				// "Static" Rule:
				// The static declaration of the override must match that of the inherited method.
				if (override.isStatic() && !inherited.isStatic())
				{
					Object[] inserts = { inherited.getNameWithClass(), override.getDeclaringPHPClass().getName() };
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.OverrideNonStatic", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
				}
				if (!override.isStatic() && inherited.isStatic())
				{
					Object[] inserts = { inherited.getNameWithClass(), override.getDeclaringPHPClass().getName() };
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.OverrideStatic", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
				}
				
				// "Abstract" Rule:
				// We violate the rules if the override is abstract while the inherited method is not.
				if (override.isAbstract() && !inherited.isAbstract())
				{
					Object[] inserts = { inherited.getNameWithClass(), owningClass.getName() };
					runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.OverrideWithAbstract", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
				}
				
				// "Visibility" Rule:
				// We should NOT be able to reduce the visibility of the override.
				enforceVisibilityInheritanceRules(runtime, inherited, override);
				
				// "Interface Declaration" Rule:
				// We should NOT be able to change the number of mandatory parameters, or reduce the number of optional parameters.
				enforceDeclarationInheritanceRules(runtime, inherited, override);
				
				// Set the prototype for the override.
				override.setPrototype(inherited);
			}
		}
		
		// As part of inheritance, we must also validate that the class that would be created is NOT abstract.
		checkAbstractMethods(runtime);
	}
	
	/**
	 * Validation part of the declaration. 
	 */
	private void enforceDeclarationInheritanceRules(RuntimeInterpreter runtime, PHPMethod inherited, PHPMethod override)
	{
		// Constructors are only checked when inherited from an interface.
		if (inherited.isConstructor())
		{
			// A constructor inherited from a class is exempt from signature matching. Only a
			// constructor declared by an interface is checked.
			if (inherited.getDeclaringPHPClass().getType() != PHPClass.PHPClassType.INTERFACE)
				return;
		}
		
		// Validate the # of arguments in the method's invocable.
		Invocable inheritedBody = inherited.getMethodBody();
		int inheritedExpectedArgs = inheritedBody.getExpectedNumberOfParams();
		int inheritedMandatoryArgs = inheritedBody.getRequiredNumberOfParams();
		// Optional count = expected - required. For f($a, $b = 1, $c = 2) this is 3 - 1 = 2. An
		// override g($a, $b = 1) has 1 optional parameter and fails, because 1 < 2.
		int inheritedOptionalArgs = inheritedExpectedArgs - inheritedMandatoryArgs;
		boolean inheritedRetByRef = inheritedBody.isReturnByReference();
		
		Invocable overrideBody = override.getMethodBody();
		int overrideExpectedArgs = overrideBody.getExpectedNumberOfParams();
		int overrideMandatoryArgs = overrideBody.getRequiredNumberOfParams();
		int overrideOptionalArgs = overrideExpectedArgs - overrideMandatoryArgs;
		boolean overrideRetByRef = overrideBody.isReturnByReference();
		
		// Check the semantics of the parameters, their hints and the return by ref details.
		boolean argsDiffer = false;
		// Only the inherited method's positions are compared. Extra trailing parameters on the
		// override are judged only through the counts below.
		for (int arg = 0; arg < inheritedExpectedArgs; ++arg)
		{
			// If the target doesn't have all of the arguments, then it's an inheritance problem.
			if (arg >= overrideExpectedArgs)
			{
				argsDiffer = true;
				break;
			}
			
			// Ensure the pass semantics agree
			if (overrideBody.getParameterPassSemantics(arg) != inheritedBody.getParameterPassSemantics(arg))
			{
				argsDiffer = true;
				break;
			}
			
			// Ensure the hint-state agrees
			if (overrideBody.isHinted(arg) != inheritedBody.isHinted(arg))
			{
				argsDiffer = true;
				break;
			}
			
			// Ensure any hint class agrees
			if (overrideBody.isHinted(arg))
			{
				String overrideHint = overrideBody.getHintClassName(arg);
				String inheritedHint = inheritedBody.getHintClassName(arg);
				// Hint class names compare case-insensitively. Two null hints count as equal.
				if ((overrideHint != null) && (inheritedHint != null))
				{
					if (!overrideHint.equalsIgnoreCase(inheritedHint))
					{
						argsDiffer = true;
						break;
					}
				}
				// Check for one hint being null and one not being null.
				else if (overrideHint != inheritedHint)
				{
					argsDiffer = true;
					break;
				}
			}
		}
		
		// Only test these rules against user-space methods (internal methods do not declare required parameters).
		if (inherited.getMethodBody() instanceof UserSpaceInvocable)
		{
			// Report if the parameter counts, the return-by-ref property or the parameters themselves differ.
			if ((overrideMandatoryArgs != inheritedMandatoryArgs) || (overrideOptionalArgs < inheritedOptionalArgs) || (overrideRetByRef != inheritedRetByRef) || argsDiffer)
			{
				Object[] inserts = { override.getNameWithClass(), inherited.getNameWithClass() };
				// The error level and message depend on whether the base is declared in a class or
				// in an interface.
				switch (inherited.getDeclaringPHPClass().getType())
				{
					case CONCRETE:
					case ABSTRACT:
						// Violation within a class inheritance chain
						runtime.raisePreExecError(ErrorType.E_STRICT, "Class.IncompatibleOverride", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
						break;
						
					case INTERFACE:
						// Violation of an interface's rules
						runtime.raisePreExecError(ErrorType.E_ERROR, "Class.IncompatibleAbstractOverride", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
						break;
					
					default:
						// TRACE: Internal error [this position reached with an invalid class type]
						if (LOGGER.isLoggable(SAPILevel.SEVERE))
						{
							Object[] traceInserts = {inherited.getDeclaringPHPClass().getType()}; 
							LOGGER.log(SAPILevel.SEVERE, "2508", traceInserts);
						}
						throw new FatalError("Unreachable code");
				}
			}
		}
	}

	/**
	 * Check the visibility rules between an inherited method and the method that overrides it.
	 */
	private void enforceVisibilityInheritanceRules(RuntimeInterpreter runtime, PHPMethod inherited, PHPMethod override)
	{
		// Want to detect if the override is *less* visible than its base method. 
		if (override.isLessVisibleThan(inherited))
		{
			// The last insert is empty for a public base and " or weaker" otherwise. Unlike the
			// other rules, this error is located at the override's own start line.
			Object[] inserts = { override.getDeclaringPHPClass().getName(), override.getName(), inherited.getVisibility().toString(), inherited.getDeclaringPHPClass().getName(), (inherited.getVisibility() == Visibility.PUBLIC) ? "" : " or weaker" };
			runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.OverridingMethodRestrictsAccess", inserts, override.getFileName(), override.getStartLineNumber());
		}
	}

	/**
	 * Check the rules pertaining to abstract method names & inheritance.
	 */
	private void enforceAbstractInheritanceRules(RuntimeInterpreter runtime, PHPMethod inherited, PHPMethod override)
	{
		// Two abstract methods in one class cannot have the same name.
		// If the two methods are from the same class, no error is issued here for same names.
		if (inherited.isAbstract() && (inherited.getDeclaringPHPClass() != override.getDeclaringPHPClass()) && override.isAbstract())
		{
			Object[] inserts = { inherited.getDeclaringPHPClass().getName(), override.getName(), override.getDeclaringPHPClass().getName() }; 
			runtime.raisePreExecError(ErrorType.E_ERROR, "Class.AbstractsWithSameName", inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
		}
	}
	
	/**
	 * Check the class being creating does not have any abstract methods left (if it is not recorded as abstract itself).
	 */
	public void checkAbstractMethods(RuntimeInterpreter runtime)
	{
		// It's only necessary if the class being created is a concrete class.
		if (owningClass.getType() == PHPClass.PHPClassType.CONCRETE)
		{
			// Build up the list of abstract method names for the error message.
			int numAbstractMethods = 0;
			StringBuilder abstractMethodNames = new StringBuilder();
			abstractMethodNames.append('(');
			for (PHPMethod method: this)
			{
				if (method.isAbstract())
				{
					// A separator goes before every name but the first, so two abstract methods x
					// and y give "(x, y)".
					if (++numAbstractMethods > 1)
						abstractMethodNames.append(", ");
					
					abstractMethodNames.append(method.getNameWithClass());
				}
			}
			
			// Raise an error summarising the abstract methods.
			if (numAbstractMethods > 0)
			{
				abstractMethodNames.append(')');
				Object[] inserts = {owningClass.getName(), numAbstractMethods, abstractMethodNames.toString()};
				String msgKey;
				// The count picks the singular or plural message. Both receive the same inserts.
				if (numAbstractMethods == 1)
					msgKey = "Class.HasAbstractMethod";
				else
					msgKey = "Class.HasAbstractMethods";
				runtime.raisePreExecError(ErrorType.E_ERROR, msgKey, inserts, owningClass.getFileName(), owningClass.getEndLineNumber());
			}
		}
	}
	
	/**
	 * Get an iterator over the set of methods in the map.
	 */
	public Iterator<PHPMethod> iterator()
	{
		return new PHPClassMemberMapIterator<String, PHPMethod>(internalMap);
	}
	
	/**
	 * Get the most appropriate method, based on the current scope.
	 */
	public PHPMethod getBestForScope(RuntimeInterpreter runtime, NameString methodName)
	{
		// Pick up the invocation method.
		PHPMethod methodToCheck = this.getWithoutChecks(methodName);
		// An unknown name gives null rather than an error.
		if (methodToCheck == null)
			return null;
		
		// Pick up the class from which the method is being invoked in order to perform visibility checks on it.
		PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
		PHPMethod methodToCall = null;

		// Private methods are invoked based on the scope of the invocation - which is only known dynamically
		if (methodToCheck.overridesPrivateMethodFrom(currentScopeClass))
		{
			// Relies on overridesPrivateMethodFrom never answering true for a null scope.
			assert(currentScopeClass != null);
			methodToCall = currentScopeClass.getMethodWithoutChecks(methodName);
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = {methodName, currentScopeClass.getName(), owningClass.getName()};
				LOGGER.log(SAPILevel.DEBUG, "3028", inserts);
			}
		}
		// Non-overridden private methods can be invoked as-is.
		// Protected & Public methods are invoked as-is (provided the remaining properties of the method are appropriate)
		else
		{
			// No visibility check is made here. Callers must still check access on the result.
			methodToCall = methodToCheck;
		}
		
		// Done.
		return methodToCall;
	}

	/**
	 * The purpose of this function is to fix-up any references to old class after a clone has occured.
	 * It is only applicable while in the context of cloning.
	 */
	public void fixClassReferences(HashMap<PHPClass,PHPClass> oldToNewClasses)
	{
		// Intended to run after the cloning constructor, once every old-to-new class pair is
		// known.
		for (PHPMethod method: this)
		{
			method.fixClassReferences(oldToNewClasses);
		}
	}
}
