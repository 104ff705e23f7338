/*
 * Defines the engine's built-in stdClass and Exception class descriptors, exposed to PHP through
 * the XAPI annotations. Exception keeps its state in six properties. The constructor fills message
 * and code from its arguments, sets file to the current file name when it is still null, and sets
 * line and trace to unresolved values that share one BackTraceLazyResolver. The getters read those
 * properties back onto the stack return value, and __toString and getTraceAsString format the
 * trace array through convertTraceArrayToString. raiseUncaughtExceptionError builds the fatal
 * error for an uncaught exception from its string form, file and line.
 */
package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.ReflectionObjectHandlers;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

/**
 * Holder for the nested class descriptors only; the private constructor keeps it from being
 * instantiated.
 */
public final class StandardClasses
{
	private StandardClasses()
	{
	}
	
	/**
	 * Descriptor for stdClass; it declares no properties or methods of its own and is shared
	 * through one static instance.
	 */
	@XAPIClass(name="stdClass")
	public final static class PHPStdClass extends InternalPHPClassDescriptor
	{
		public final static String	CLASS_NAME		= "stdClass";

		public final static NameString	CLASS_NAMESTRING	= new NameString(CLASS_NAME);

		/**
		 * Created when the class is loaded, so getInstance always returns this same descriptor.
		 */
		private static InternalPHPClassDescriptor	instance	= new PHPStdClass();

		private PHPStdClass()
		{
		}
		
		public static InternalPHPClassDescriptor getInstance()
		{
			return instance;
		}
	}
	
	/**
	 * Descriptor for Exception; the XAPIProperty fields become its declared properties and the
	 * XAPIMethod methods become its PHP methods, each reading or writing state on the current this
	 * object.
	 */
	@XAPIClass(name="Exception")
	public final static class PHPException extends InternalPHPClassDescriptor
	{
		public final static String PHP_CLASS_NAME = "Exception";
		public final static NameString PHP_CLASS_NAMESTRING = new NameString( PHP_CLASS_NAME );

		/**
		 * Property names, used both in the descriptors below and as getCommonEncode keys when the
		 * methods read or write the properties.
		 */
		private static final String MESSAGE = "message";
		private static final String STRING = "string";
		private static final String CODE = "code";
		private static final String FILE = "file";
		private static final String LINE = "line";
		private static final String TRACE = "trace";
		
		@XAPIProperty
		public static PHPPropertyDescriptor message =
				new PHPPropertyDescriptor(Visibility.PROTECTED,
										  false,
										  MESSAGE,
										  PHPString.create("")
										  );

		@XAPIProperty
		public static PHPPropertyDescriptor string =
				new PHPPropertyDescriptor(Visibility.PRIVATE,
										  false,
										  STRING,
										  PHPString.create("")
										  );

		@XAPIProperty
		public static PHPPropertyDescriptor code =
				new PHPPropertyDescriptor(Visibility.PROTECTED,
										  false,
										  CODE,
										  PHPInteger.createInt(0L)
										  );

		/**
		 * file, line and trace default to null; the constructor fills a property only while it is
		 * still null, so any value assigned before it runs is kept.
		 */
		@XAPIProperty
		public static PHPPropertyDescriptor file =
				new PHPPropertyDescriptor(Visibility.PROTECTED,
										  false,
										  FILE,
										  null
										  );

		@XAPIProperty
		public static PHPPropertyDescriptor line =
				new PHPPropertyDescriptor(Visibility.PROTECTED,
										  false,
										  LINE,
										  null
										  );

		@XAPIProperty
		public static PHPPropertyDescriptor trace =
				new PHPPropertyDescriptor(Visibility.PRIVATE,
										  false,
										  TRACE,
										  null
										  );

		/**
		 * Single shared descriptor returned by getInstance.
		 */
		private static InternalPHPClassDescriptor	instance	= new PHPException();
		
		private PHPException()
		{
		}
		
		public static InternalPHPClassDescriptor getInstance()
		{
			return instance;
		}

		/**
		 * Runs for every new instance of Exception or a subclass. It installs the reflection
		 * object handlers, and for a subclass it runs Exception's constructor with null arguments
		 * here, so the file, line and trace defaults are set for subclass instances too.
		 */
		@Override
		public void onInstantiation(RuntimeInterpreter runtime, PHPValue instance, Object userData)
		{
			PHPClass baseExceptionClass = runtime.getClasses().getPHPClass( PHP_CLASS_NAMESTRING );

			PHPClass instanceClass = ObjectFacade.getPHPClass(instance);

			PHPObject runtimeObject = instance.castToObject();
			runtimeObject.setObjectHandlers(ReflectionObjectHandlers.getHandlers());

			// Holds only while this descriptor is attached to Exception and its subclasses, since
			// isDerivedFrom is checked against the base class looked up by name.
			assert instanceClass.isDerivedFrom(baseExceptionClass);
			if ( instanceClass != baseExceptionClass )
			{
				baseExceptionClass.invokeConstructor(runtime, instance, null);
			}
		}
		
		/**
		 * Stack positions of the optional message and code arguments of __construct.
		 */
		private static final int CONSTRUCTOR_MESSAGE_PARAM = 0;
		private static final int CONSTRUCTOR_CODE_PARAM = 1;
	   
		/**
		 * Private, final __clone that always raises an E_ERROR naming the object's class, so PHP
		 * code cannot clone an exception.
		 */
		@XAPIMethod(name="__clone", visibility=XAPIVisibility.Private)
		@XAPIFinal
		public static void clone( RuntimeContextStack runtime, int argsPassed)
		{
			PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
			Object[] inserts = { phpClass.getName() };
			runtime.getInterpreter().raiseExecError( ErrorType.E_ERROR,
										 null,
										 "Object.Uncloneable",
										 inserts
									   );
		}

		@XAPIMethod(name="__construct")

		@XAPIArguments( ArgumentNames = {"message","code"}
		              ,MandatoryArguments = 0
		              ,MaximumArguments = 2
		              ,StrictChecking = XAPIStrictChecking.NONE
		              ,DefaultPassSemantics = XAPIPassSemantics.ByValue
		              )

		public static void constructor( RuntimeContextStack runtime, int argsPassed )
		{
			RuntimeInterpreter interpreter = runtime.getInterpreter();
			
			// argsPassed counts the arguments given, so a value above 1 means code was passed. For
			// new Exception("x", 5) argsPassed is 2 and both branches run; for new Exception("x")
			// only message is set, and with no arguments both defaults stay.
			if ( argsPassed > CONSTRUCTOR_CODE_PARAM )
			{
				PHPValue code = runtime.getStackArgument(CONSTRUCTOR_CODE_PARAM);
				ObjectFacade.assignPropertyValue(runtime.getInterpreter(), 
												 runtime.getThisObject(), 
												 interpreter.getCommonEncode(CODE),
												 code);
			}

			if ( argsPassed > CONSTRUCTOR_MESSAGE_PARAM )
			{
				// Message goes through its Java string and is stored as a PHP string, while code
				// is stored exactly as passed.
				PHPValue message = PHPString.create(runtime.getStackArgument(CONSTRUCTOR_MESSAGE_PARAM).getJavaString());
				ObjectFacade.assignPropertyValue(runtime.getInterpreter(), 
												 runtime.getThisObject(), 
												 interpreter.getCommonEncode(MESSAGE),
												 message);
			}
			
			// File
			PHPValue currentFileValue = ObjectFacade.getPropertyValue(interpreter, runtime.getThisObject(), interpreter.getCommonEncode(FILE));
			// Only a null file is replaced, so a file already set, for instance by the constructor
			// run from onInstantiation, is not overwritten.
			if ( currentFileValue.getType() == PHPValue.Types.PHPTYPE_NULL )
			{
				PHPValue file = PHPString.create(interpreter.getCurrentFileName());
				ObjectFacade.assignPropertyValue(interpreter, 
												 runtime.getThisObject(), 
												 interpreter.getCommonEncode(FILE),
												 file);
			}
			
			// Line & Trace
			BackTraceLazyResolver resolver = new BackTraceLazyResolver(interpreter);
			// One resolver backs both the line and the trace adapters, so both unresolved values
			// are tied to the same resolver; each is assigned only while its property is still
			// null.
			PHPValue currentLineValue = ObjectFacade.getPropertyValue(interpreter, runtime.getThisObject(), interpreter.getCommonEncode(LINE));
			if ( currentLineValue.getType() == PHPValue.Types.PHPTYPE_NULL )
			{
				PHPValue line = PHPUnresolved.createUnresolved(resolver.getLineAdapter());
				ObjectFacade.assignPropertyValue(interpreter, 
												 runtime.getThisObject(), 
												 interpreter.getCommonEncode(LINE),
												 line);
			}
			
			PHPValue currentTraceValue = ObjectFacade.getPropertyValue(interpreter, runtime.getThisObject(),interpreter.getCommonEncode(TRACE));
			if ( currentTraceValue.getType() == PHPValue.Types.PHPTYPE_NULL )
			{
				PHPValue trace = PHPUnresolved.createUnresolved(resolver.getTraceAdapter());
				ObjectFacade.assignPropertyValue(interpreter, 
												 runtime.getThisObject(), 
												 interpreter.getCommonEncode(TRACE),
												 trace);
			}
		}
	
		/**
		 * Each getter below rejects any argument through wrongParameterCount and then returns
		 * without setting a return value; otherwise it returns the stored property, unresolved
		 * line and trace included.
		 */
		@XAPIMethod(name="getMessage")
		@XAPIFinal	
		public static void getMessage( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPValue message = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(MESSAGE) );
			runtime.setStackReturnValue(message);
		}

		@XAPIMethod(name="getCode")
		@XAPIFinal	
		public static void getCode( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPValue code = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(CODE) );
			runtime.setStackReturnValue(code);		
		}

		@XAPIMethod(name="getFile")
		@XAPIFinal	
		public static void getFile( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPValue file = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(FILE) );
			runtime.setStackReturnValue(file);
		}

		@XAPIMethod(name="getLine")
		@XAPIFinal	
		public static void getLine( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPValue line = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(LINE) );
			runtime.setStackReturnValue(line);
		}

		@XAPIMethod(name="getTrace")
		@XAPIFinal	
		public static void getTrace( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();

			PHPValue trace = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(TRACE) );
			runtime.setStackReturnValue(trace);
		}

		/**
		 * Formats the stored trace array with convertTraceArrayToString and returns it as a PHP
		 * string.
		 */
		@XAPIMethod(name="getTraceAsString")
		@XAPIFinal	
		public static void getTraceAsString( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPValue traceArray = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(TRACE) );
			PHPValue traceAsString = PHPString.create(convertTraceArrayToString(runtime.getInterpreter(), traceArray) );
			
			runtime.setStackReturnValue(traceAsString);		
		}
		
		/**
		 * Builds the message header from a formatted template, then appends the formatted trace.
		 */
		@XAPIMethod(name="__toString")
		public static void toString( RuntimeContextStack runtime, int argsPassed )
		{
			if ( argsPassed != 0 )
			{
				BaseInternalLibrary.wrongParameterCount( runtime.getInterpreter() );
				return;
			}

			NameString name = ObjectFacade.getPHPClass(runtime.getThisObject()).getName();
			RuntimeInterpreter interpreter = runtime.getInterpreter();
			PHPErrorHandler errorHandler = interpreter.getErrorHandler();
			String message = 
					ObjectFacade.getPropertyValue(runtime.getInterpreter(),runtime.getThisObject(), interpreter.getCommonEncode(MESSAGE)).getJavaString();
			String file =
					ObjectFacade.getPropertyValue(runtime.getInterpreter(),runtime.getThisObject(), interpreter.getCommonEncode(FILE)).getJavaString();
			String line = 
					ObjectFacade.getPropertyValue(runtime.getInterpreter(),runtime.getThisObject(), interpreter.getCommonEncode(LINE)).getJavaString();
			StringBuilder output = new StringBuilder();
			
			// An empty message selects the template without a message, whose inserts are name,
			// file and line; any other message adds it as the second insert.
			if ( message.equals("") )
			{
				Object[] inserts = { name, file, line };
				String toStringWithoutMessage = errorHandler.getFormattedMsg(null, "Exception.ToStringWithoutMessage", inserts);
				output.append(toStringWithoutMessage);
			}
			else
			{
				Object[] inserts = { name, message, file, line };
				String toStringWithMessage = errorHandler.getFormattedMsg(null, "Exception.ToStringWithMessage", inserts);
				output.append(toStringWithMessage);
			}
			
			PHPValue traceArray = ObjectFacade.getPropertyValue(runtime.getInterpreter(), runtime.getThisObject(), interpreter.getCommonEncode(TRACE) );
			output.append(convertTraceArrayToString(runtime.getInterpreter(), traceArray));
		
			PHPValue outputValue = PHPString.create(output.toString());
			runtime.setStackReturnValue(outputValue);
		}
		
		private static final PHPValue TRACE_FILE_KEY = PHPString.create("file");
		private static final PHPValue TRACE_LINE_KEY = PHPString.create("line");
		private static final PHPValue TRACE_FUNC_KEY = PHPString.create("function");
		private static final PHPValue TRACE_ARGS_KEY = PHPString.create("args");
		private static final PHPValue TRACE_CLASS_KEY = PHPString.create("class");
		private static final PHPValue TRACE_TYPE_KEY = PHPString.create("type");
		/**
		 * String arguments longer than this are cut: a 20-character argument shows its first 15
		 * characters followed by "...".
		 */
		private static final int MAX_LENGTH_FOR_STRING_ARG = 15;
		
		/**
		 * Each trace row becomes "#key file(line): " or "#key [internal function]: ", then class
		 * and call type if present, then function(args) and a newline. After the rows, "#n {main}"
		 * is added, with n counting the rows, so a two-row trace ends "#2 {main}" and an empty
		 * trace gives just "#0 {main}".
		 */
		public static String convertTraceArrayToString(RuntimeInterpreter runtime, PHPValue traceArray)
		{
			StringBuilder output = new StringBuilder();
			int rowCounter = 0;
			

			ArrayIterator traceIterator = ArrayFacade.iterator( runtime, traceArray );
			while (traceIterator.hasCurrent())
			{
				PHPValue traceRow = traceIterator.getValue();
				output.append('#');
				output.append(traceIterator.getKey());
				output.append(' ');

				// File / Line
				if ( ArrayFacade.isKeyExists(runtime, traceRow, TRACE_FILE_KEY) )
				{
					// The line key is read only inside this branch, so a row is expected to carry
					// line whenever it carries file.
					String filename = ArrayFacade.get(traceRow, TRACE_FILE_KEY, true, false, false ).getJavaString();
					output.append( filename );
					output.append('(');
					String linenumber = ArrayFacade.get(traceRow, TRACE_LINE_KEY, true, false, false ).getJavaString();
   					output.append(linenumber);
					output.append("): ");
				}
				else
				{
					// Rows without a file key are labelled as internal functions instead of
					// getting a location.
					output.append("[internal function]: ");
				}
				
				// If a class is being used to call this function...
				if ( ArrayFacade.isKeyExists(runtime, traceRow, TRACE_CLASS_KEY) )
				{
					// The call type string is written directly between class and function name, as
					// in Foo->bar( or Foo::bar(.
					String className = ArrayFacade.get(traceRow, TRACE_CLASS_KEY, true, false, false ).getJavaString();
					output.append( className );
					String methodCallType = ArrayFacade.get(traceRow, TRACE_TYPE_KEY, true, false, false).getJavaString();
					output.append( methodCallType );
				}

				// Extract and add method/function name + parameters
				String functionName = ArrayFacade.get(traceRow, TRACE_FUNC_KEY, true, false, false).getJavaString();
				output.append( functionName );
				output.append('(');
				
				if ( ArrayFacade.isKeyExists(runtime, traceRow, TRACE_ARGS_KEY) )
				{
					PHPValue argsArray = ArrayFacade.get(traceRow, TRACE_ARGS_KEY, false, false, false);
					convertTraceArgsToString(runtime, output, argsArray);
				}
				
				output.append( ')' );
				output.append("\n");
				
				// Go to next row
				rowCounter++;
				traceIterator.next();
			}
			
			output.append('#');
			output.append(rowCounter);
			output.append(" {main}");
			
			return output.toString();
		}

		/**
		 * Appends each argument in iteration order; ", " is written only when another element
		 * follows, so no separator trails the last argument.
		 */
		private static void convertTraceArgsToString(RuntimeInterpreter runtime, StringBuilder output, PHPValue argsArray)
		{
			ArrayIterator argsIterator = ArrayFacade.iterator(runtime, argsArray);
			while( argsIterator.hasCurrent() )
			{
				PHPValue currentArg = argsIterator.getValue();
				
				switch(currentArg.getType())
				{
					case PHPTYPE_BOOLEAN:
						// A boolean is read through getInt and printed as true only for 1; any
						// other value prints false.
						if ( currentArg.getInt() == 1L )
						{
							output.append("true");
						}
						else
						{
							output.append("false");
						}
						break;

					case PHPTYPE_STRING:
						output.append('\'');
						String argAsString = currentArg.getJavaString();
						if ( argAsString.length() > MAX_LENGTH_FOR_STRING_ARG )
						{
							output.append( argAsString.substring(0, MAX_LENGTH_FOR_STRING_ARG) );
							output.append("...");
						}
						else
						{
							output.append(argAsString);
						}
						output.append('\'');
						break;
						
					case PHPTYPE_NULL:
						output.append("NULL");
						break;

					// Resources print their integer id.
					case PHPTYPE_RESOURCE:
						output.append("Resource id #");
						output.append(currentArg.getInt());
						break;

					// Objects print only their class name, in mixed case, with no property
					// contents.
					case PHPTYPE_OBJECT:
					 	output.append("Object(");
						String className = ObjectFacade.getPHPClass(currentArg).getName().mixedCase();
					 	output.append(className);
					 	output.append(')');
						break;
						
					// All other types, such as integers, doubles and arrays, use their Java string
					// form unquoted.
					default:
						output.append(currentArg.getJavaString());
				}
				if (argsIterator.hasNext())
				{
					output.append(", ");
				}
				
				argsIterator.next();
			}
		}
		
		/**
		 * Casting the object to a string gives its __toString output. getFile and getLine are
		 * looked up on the base Exception class without checks, and the error is reported at the
		 * exception's stored file and line rather than at the current position.
		 */
		public static void raiseUncaughtExceptionError(RuntimeInterpreter runtime, PHPValue exceptionObject)
		{
			final NameString getFile = new NameString("getFile");
			final NameString getLine = new NameString("getLine");
			
			Classes classes = runtime.getClasses();
			
			PHPClass exceptionClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);
			
			String exceptionString = ObjectFacade.castObject(exceptionObject, PHPValue.Types.PHPTYPE_STRING).getJavaString();
			
			PHPValue fileValue = exceptionClass.getMethodWithoutChecks(getFile).invoke(runtime, exceptionObject);
			String fileName = fileValue.getJavaString();

			PHPValue lineValue = exceptionClass.getMethodWithoutChecks(getLine).invoke(runtime, exceptionObject);

			// The line is narrowed to an int; the assert checks that it fits only when assertions
			// are enabled.
			long longLine = lineValue.getInt();
			assert longLine == (int)longLine : "Invalid line number: " + longLine;
			int lineNumber = (int)longLine; 
			
			Object[] inserts = { exceptionString };
			runtime.getErrorHandler().raiseError(ErrorType.E_ERROR,
												 null,
												 "Throw.Uncaught",
												 inserts,
												 fileName,
												 lineNumber
												   );
		}
	}
}
