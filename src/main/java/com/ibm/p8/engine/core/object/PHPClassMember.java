package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Base class for all PHP class members
 * (support for properties, methods, and class constants)
 */
public abstract class PHPClassMember
{
	protected final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	/**
	 * The class that declared this member
	 */
	private PHPClass declaringPHPClass;
	
	/**
	 * Gets the class that declared this member
	 * @return the declaring class
	 */
	public PHPClass getDeclaringPHPClass()
	{
		return declaringPHPClass;
	}

	/**
	 * Sets the class that declared this member
	 * @param phpclass the declaring class
	 */
	public void setDeclaringPHPClass(PHPClass phpclass)
	{
		this.declaringPHPClass = phpclass;
	}
	
	/**
	 * The member's visibility
	 */
	private Visibility visibility;

	/**
	 * Retrieve the visibility of this member
	 * @return the visibility
	 */
	public Visibility getVisibility()
	{
		return visibility;
	}

	/**
	 * Set the visibility for this member
	 * @param inVisibility the visibility to set
	 */
	public void setVisibility(Visibility inVisibility)
	{
		this.visibility = inVisibility;
	}

	/**
	 * Checks whether this member's visibility is /lower/ than the visibility
	 * of the one specified as a param
	 * @param m the comparison operand
	 * @return boolean value
	 */
	public boolean isLessVisibleThan(PHPClassMember m)
	{
		// Visibility is ordered PRIVATE < PROTECTED < PUBLIC, and equal visibility is never less.
		// For example, PROTECTED against PUBLIC gives true, and PROTECTED against PROTECTED gives
		// false.
		boolean retVal = false;
		switch(this.getVisibility())
		{
			case PRIVATE:
				retVal = (m.getVisibility() != Visibility.PRIVATE);
				break;
			case PROTECTED:
				retVal = (m.getVisibility() == Visibility.PUBLIC);
				break;
			case PUBLIC:
				retVal = false;
				break;
			// A null visibility throws from the switch itself before this default is reached.
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
					Object[] inserts = new Object[]{this};
					LOGGER.log(SAPILevel.SEVERE, "3026", inserts);
				}
				throw new FatalError("Unknown visibility: " + this);
		}
		return retVal;
	}

	/**
	 * Assert the member's visibility from the current context.
	 * Generate an access error if the member is not visible
	 * @param runtime the invoking runtime
	 */
	public void assertVisible(RuntimeInterpreter runtime)
	{
		if (!isVisible(runtime))
		{
			// Public members must always be visible, so reaching an access error for one breaks an
			// invariant.
			assert (getVisibility() != Visibility.PUBLIC) : "Public member was considered invisible!";
			raiseAccessError(runtime);
		}
	}

	/**
	 * Check whether this member is visible from this context
	 * @param runtime the invoking runtime
	 * @return true if the member is visible in this context
	 */
	protected abstract boolean isVisible(RuntimeInterpreter runtime);
	
	/**
	 * Get the member's flags for Reflection
	 * @return the flags
	 */
	int getModifiersForReflection()
	{
		// Bits are OR-ed together. A public static member yields 0x100 | 0x1 = 0x101.
		long STATIC = 0x1;
		long PUBLIC = 0x100;
		long PROTECTED = 0x200;
		long PRIVATE = 0x400;
		int flags = 0;
		
		switch (visibility)
		{
		case PRIVATE:
			flags |= PRIVATE;
			break;
		case PROTECTED:
			flags |= PROTECTED;
			break;
		case PUBLIC:
			flags |= PUBLIC;
			break;
		default:
			assert false;
			break;
		}
		
		if (isStatic())
		{
			flags |= STATIC;
		}
		return flags;
	}


	/**
	 * Raise a visibility access error
	 * @param runtime the invoking runtime
	 */
	public abstract void raiseAccessError(RuntimeInterpreter runtime);

	/**
	 * Is this item final?
	 */
	private boolean isFinal;

	/**
	 * Is this item marked as final
	 * @return the final flag
	 */
	public boolean isFinal()
	{
		return isFinal;
	}

	/**
	 * Set the final flag for this class member
	 * @param isFinal the final flag
	 */
	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	/**
	 * Re-map the declaring class of this field if required.
	 * @param oldToNewClasses the copied-classes lookup table
	 */
	public void fixClassReferences(HashMap<PHPClass, PHPClass> oldToNewClasses)
	{
		// A declaring class must be set before remapping. A class absent from the table's keys
		// must already be one of the new copies, so it is left unchanged.
		assert (this.declaringPHPClass != null);
		PHPClass newDeclaringPHPClass = oldToNewClasses.get(this.declaringPHPClass);
		if (newDeclaringPHPClass != null)
		{
			this.declaringPHPClass = newDeclaringPHPClass;
		}
		else
		{
			// assert if nothing found.
			assert oldToNewClasses.containsValue(this.declaringPHPClass) : "not mapped and not a new copy";
		}
	}
	
	/**
	 * Asks whether this class member is static.
	 * This is not necessarily a PHP-level definition but a reflection of whether this member
	 * was accessed in a static way in terms of internal implementation.
	 * @return the static flag
	 */
	public abstract boolean isStatic();
}
