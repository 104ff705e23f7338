package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.RecursionCounter;
import com.ibm.phpj.logging.SAPILevel;

import java.io.ByteArrayOutputStream;

/**
 * A declared property of a PHP class: its name, visibility, static flag, default value and
 * reflection metadata.
 */
public final class PHPPropertyDescriptor extends PHPClassMember
{
	private ByteString name;
	/**
	 * Holds a name given as a Java String until the first getName call converts it. After that
	 * only name is set.
	 */
	private String stringName;
	
	private boolean isBridged = false;
	private boolean isStatic;
	private boolean isChanged;
	
	// Default value of the property.
	private PHPValue defaultValue = null;

	// Flag to save us from re-entrant evaluation of the data.
	// Set to true when the value is being evaluated so we can be sure we are not attempting to resolve a value recursively.
	private boolean delayedInitialisationGuard = false;
	
	private PHPValue docComment = PHPBoolean.createBool(false);
	private int lineNumber = 0;
	private String fileName = null;
	
	// The precise name of the property should only be generated once.
	private ByteString mangledNameCache = null;
	
	public PHPPropertyDescriptor()
	{
		defaultValue = PHPNull.NULL;
	}
	
	public PHPPropertyDescriptor(Visibility visibility, boolean isStatic, ByteString name, PHPValue inDefaultValue)
	{
		this.setVisibility(visibility);
		this.setStatic(isStatic);
		this.setName(name);
		if (inDefaultValue == null)
			defaultValue = PHPNull.NULL;
		else
			defaultValue = inDefaultValue.clone();
	}

	public PHPPropertyDescriptor(Visibility visibility, boolean isStatic, String name, PHPValue inDefaultValue)
	{
		this.setVisibility(visibility);
		this.setStatic(isStatic);
		this.stringName = name;
		if (inDefaultValue == null)
			defaultValue = PHPNull.NULL;
		else
			defaultValue = inDefaultValue.clone();
	}
	
	public PHPPropertyDescriptor(PHPPropertyDescriptor baseProperty)
	{
		this.setVisibility(baseProperty.getVisibility());
		this.setStatic(baseProperty.isStatic());
		this.setFinal(baseProperty.isFinal());
		this.setName(baseProperty.getName());
		this.setDeclaringPHPClass(baseProperty.getDeclaringPHPClass());
		this.setDocComment(baseProperty.getDocComment());
		this.setLineNumber(baseProperty.getLineNumber());
		this.setFileName(baseProperty.getFileName());
		
		this.setBridged(baseProperty.isBridged());
		this.setChanged(baseProperty.isChanged());
		
		// Unlike the other constructors and setDefaultValue, the base's default value object is
		// shared here, not cloned. The mangled name cache is not copied and is rebuilt on demand.
		if (baseProperty.defaultValue != null)
			this.defaultValue = baseProperty.defaultValue;

	}

	public ByteString getName()
	{
		// We must create it lazily if it hasn't been
		if ((name == null) && (stringName != null))
		{
			name = ByteString.createRuntimeEncoded(stringName);
			stringName = null;
		}
		return name;
	}
	
	public void setName(ByteString inName)
	{
		name = inName;
	}

	public boolean isBridged()
	{
		return isBridged;
	}
	
	public void setBridged(boolean isBridged)
	{
		this.isBridged = isBridged;
	}

	public ByteString getMangledName()
	{
		if (mangledNameCache == null)
		{
			switch (this.getVisibility())
			{
				case PUBLIC:
					mangledNameCache = PHPPropertyHelpers.buildPublicPropertyKey(this.getName());
					break;

				case PROTECTED:
					mangledNameCache= PHPPropertyHelpers.buildProtectedPropertyKey(this.getName());
					break;

				case PRIVATE:
					// The private key includes the declaring class name, so same-named private
					// properties in a parent and a child get distinct keys.
					mangledNameCache = PHPPropertyHelpers.buildPrivatePropertyKey(this.getDeclaringPHPClass().getName(), this.getName());
					break;

				default:
					assert (false);
					break;
			}
		}
		return mangledNameCache;
	}
	
	public static void formatForOutput (ArrayNode prop, StringEncoder encoder, ByteArrayOutputStream baos, 
			OutputFormat format, int level, RecursionCounter recursionCounter)
	{
		String propStr = "";
		String visStr = "";
		
		// Need to attach any visibility modifiers (used by var_dump etc.)
		switch (prop.getVisibility())
		{
			case PUBLIC:
				break;
			case PROTECTED:
				visStr = ":protected";
				break;
			case PRIVATE:
				visStr = ":private";
				break;
			default:
				assert false :  prop.getVisibility();
				break;
		}
		
		String indent = format.getIndent(level);
		byte[]  bytes;
		
		if ((format == OutputFormat.VAR_DUMP) || (format == OutputFormat.DEBUG_ZVAL_DUMP))
		{
			/* Work out what the formatting is for each key. This is controlled by the data type of the key itself. That is:
			 * - A key which is an int is displayed without speech marks.
			 * - A key which is a string is displayed with speech marks. This includes keys which could plausibly be int. */
			if (ArrayKey.getKey(prop.getPlainName()) instanceof Long)
				propStr = indent + "[" + prop.getPlainName().getJavaString() + visStr + "]=>\n";
			else
				propStr = indent + "[\"" + prop.getPlainName().getJavaString() + visStr + "\"]=>\n";
			bytes = encoder.encode(propStr);
			baos.write(bytes, 0, bytes.length);
			
			prop.getValue().formatForOutput(encoder, baos, format, level, false, 0, recursionCounter);
		}

		else if (format == OutputFormat.VAR_EXPORT)
		{
			propStr = indent + " '" + prop.getPlainName().getJavaString() + "' => ";
			bytes = encoder.encode(propStr);
			baos.write(bytes, 0, bytes.length);

			prop.getValue().formatForOutput(encoder, baos, format, level, false, 0, recursionCounter);
			
			// In var_export each entry ends with a comma, followed by the newline added below.
			bytes = encoder.encode(String.valueOf(","));
			baos.write(bytes, 0, bytes.length);
		}

		else if (format == OutputFormat.DEBUG_PRINT_BACKTRACE)
		{
			propStr = "["+prop.getPlainName().getJavaString() + visStr+"] => ";
			bytes = encoder.encode(propStr);
			baos.write(bytes, 0, bytes.length);

			prop.getValue().formatForOutput(encoder, baos, format, level, false, 0, recursionCounter);
		}

		// All other formats
		else
		{
			propStr = indent + "[" + prop.getPlainName().getJavaString() + visStr + "] => ";
			bytes = encoder.encode (propStr);
			baos.write (bytes, 0, bytes.length);

			prop.getValue().formatForOutput (encoder, baos, format, level, false, 0, recursionCounter);
		}

		// Backtrace output stays on one line, so it gets no trailing newline.
		if (format != OutputFormat.DEBUG_PRINT_BACKTRACE)
		{
			bytes = encoder.encode (String.valueOf("\n"));
			baos.write (bytes, 0, bytes.length);
		}
	}
	
	@Override
	public void raiseAccessError (RuntimeInterpreter runtime)
	{
		Visibility visibility = this.getVisibility();
		assert visibility != null;
		PHPClass phpClass = this.getDeclaringPHPClass();
		assert phpClass != null;

		ByteString name = this.getName();
		assert name != null;

		Object[] inserts = { visibility.toString(), phpClass.getName().toString(), name.getJavaString() };
		runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.HiddenProperty", inserts);
	}

	@Override
	int getModifiersForReflection()
	{
		final long STATIC				= 1L; //ZEND_ACC_STATIC;
		final long PUBLIC				= 256L; //ZEND_ACC_PUBLIC;
		final long PROTECTED			= 512L; //ZEND_ACC_PROTECTED;
		final long PRIVATE				= 1024L; //ZEND_ACC_PRIVATE;
		final long CHANGED				= 2048L; //0x800
		
		// The long constants fit in an int, and compound |= narrows them back. A private static
		// changed property gives 1 | 1024 | 2048 = 3073.
		int flags = 0;

		Visibility visible = getVisibility();
		switch (visible)
		{
			case PUBLIC:
				flags |= PUBLIC;
				break;
			case PROTECTED:
				flags |= PROTECTED;
				break;
			case PRIVATE:
				flags |= PRIVATE;
				// The CHANGED bit is set only for private properties.
				if (isChanged)
				{
					flags |= CHANGED;
				}
				break;
			default:
				assert(false);
		}
		
		if (isStatic())
		{
			flags |= STATIC;
		}

		return flags;
	}
	
	/**
	 * @return The default value, with its reference count incremented.
	 */
	public PHPValue getDefaultValue()
	{
		// Every caller receives a counted reference and owns that increment.
		PHPValue ret = defaultValue;
		ret.incReferences();
		return ret;
	}
	
	public void setDefaultValue(PHPValue inDefaultValue)
	{
		// Always create a clone for record-keeping purposes.
		this.defaultValue = inDefaultValue.clone();
	}
	
	public boolean isDefaultValueUnresolved()
	{
		return defaultValue.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED;
	}
	
	public PHPValue getDocComment()
	{
		return this.docComment;
	}
	
	public void setDocComment(PHPValue docComment)
	{
		// Always create a clone for record-keeping purposes.
		this.docComment = docComment.clone();
	}
	
	/**
	 * Attempt to resolve the default value.
	 */
	public void resolveDefaultValue(RuntimeInterpreter runtime)
	{
		// Precondition: call this only while the default is still unresolved.
		assert(defaultValue.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED) : "Tried to do delayed evaluation on property which already has a default value.";
		
		// We can do a quick test for self-referencing data here.
		if (delayedInitialisationGuard)
		{
			Object[] inserts = { getDeclaringPHPClass().getName(), getName().getJavaString(runtime) };
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.SelfReferencingConstant", inserts);
		}
		else
		{
			delayedInitialisationGuard = true;
			// Goes through getDefaultValue, so the unresolved value's reference count is
			// incremented before it is resolved.
			PHPValue unresolved = getDefaultValue();
			this.defaultValue = unresolved.resolve(getName());
			delayedInitialisationGuard = false;
		}
	}
	
	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(int inlineNumber)
	{
		lineNumber = inlineNumber;
	}

	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName(String infileName)
	{
		fileName = infileName;
	}

	/**
	 * Test if the property is visible from the current scope in which it is executing.
	 */
	@Override
	public boolean isVisible (RuntimeInterpreter runtime)
	{
		// Get the current scope as recorded by the stack frame.
		// If there is no current class, then there is no visibility outside of fully public
		PHPClass scope = runtime.getStackFrame().getActiveClass();
		PHPClass declaringClass = this.getDeclaringPHPClass();
		boolean visible = false;
		
		switch (this.getVisibility())
		{
			// fully public is available regardless of scope
			case PUBLIC:
				visible = true;
				break;
				
			case PROTECTED:
				// need to ensure the scope has some relationship against the class containing the property
				if (scope != null)
				{
					// Inheritance in either direction grants access: the scope may be an ancestor
					// or a descendant of the declaring class.
					if (declaringClass.isDerivedFrom(scope) || scope.isDerivedFrom(declaringClass))
					{
						visible = true;
					}
				}
				break;
					
			case PRIVATE:
				// private is visible only if the scope and the declaring class match
				if (declaringClass == scope)
					visible = true;
				break;
				
			default:
				// Unknown visibility
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
					Object[] inserts = { this.getVisibility() }; 
					LOGGER.log(SAPILevel.SEVERE, "3109", inserts);
				}
				throw new FatalError("Unknown visibility: " + this.getVisibility());
		}
		
		return visible;
	}
	
	/**
	 * Determine whether a property is a dynamic property or not based on its declaring class.
	 * @return true if the property's mangled name is not found among the declaring class' property descriptors.
	 */
	public boolean isDynamic()
	{
		PHPPropertyDescriptorMap classPropertyDescriptors = this.getDeclaringPHPClass().getPropertyDescriptors();
		
		// This function works on the basis of simply being able to lookup the property using the raw lookup.
		return classPropertyDescriptors.getUsingMangledName(this.getMangledName()) == null;
	}
	
	@Override
	public boolean isStatic()
	{
		return this.isStatic;
	}
	
	public void setStatic(boolean inIsStatic)
	{
		isStatic = inIsStatic;
	}
	
	public boolean isChanged()
	{
		return isChanged;
	}
	
	public void setChanged(boolean inChanged)
	{
		isChanged = inChanged;
	}

}
