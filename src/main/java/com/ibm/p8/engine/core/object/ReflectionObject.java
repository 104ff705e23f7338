/*
 * Implements PHP's ReflectionObject, a ReflectionClass subclass built from a live object rather
 * than from a class name. The constructor stores both the object and its class in a ReflectionData
 * attached as custom data to $this. It also copies the class name into the object's name property.
 * The static export method prints the class description of a given object to the interpreter's
 * print stream.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.PrintStream;

@XAPIClass(name = ReflectionObject.PHP_CLASS_NAME,extendsClass = "ReflectionClass")
@XAPIImplements(value="Reflector")
public class ReflectionObject extends InternalPHPClassDescriptor {
	
	public static final String PHP_CLASS_NAME = "ReflectionObject";
	
	private static InternalPHPClassDescriptor instance = new ReflectionObject();
	private ReflectionObject(){};
	public static InternalPHPClassDescriptor getInstance(){
		return instance;
	}

	@XAPIMethod(name = "__construct", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames={"argument"},MandatoryArguments=1,MaximumArguments=1,StrictChecking=XAPIStrictChecking.NONE)
	public static void constructor(RuntimeContextStack runtime, int argsPassed){
				
		// The "o" spec requires one object. If parsing fails, the result is null and the
		// constructor returns PHP null without attaching any ReflectionData.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(),"o",false);
		if(args == null) {
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}
		
		assert args.length == 1;
		assert args[0].getType() == PHPValue.Types.PHPTYPE_OBJECT;
		
		ReflectionData reflectionData = new ReflectionData();
		final PHPValue instance = args[0];
		reflectionData.setReflectedObject(instance);
		
		// The class is resolved again by name through the interpreter's class table, so the
		// ReflectionData holds the PHPClass registered under that name.
		final NameString reflectedClassName = ObjectFacade.getPHPClass(instance).getName();
		final RuntimeInterpreter interpreter = runtime.getInterpreter();
		final Classes classes = interpreter.getClasses();
		final PHPClass reflectedClass = classes.getPHPClass(reflectedClassName);
		
		reflectionData.setReflectedClass(reflectedClass);
				
		final PHPValue thisObject = runtime.getThisObject();
		ObjectFacade.setCustomData(thisObject, reflectionData);
		
		// The name property receives the mixed-case class name of the reflected class.
		final PHPValue propertyValue = PHPString.create(reflectedClass.getName().mixedCase());
		ObjectFacade.assignPropertyValue(interpreter, thisObject,
				interpreter.getCommonEncode("name"), propertyValue);
	}
	
	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames={"argument", "return"},MandatoryArguments=1,MaximumArguments=2,StrictChecking=XAPIStrictChecking.NONE)
	@XAPIStatic
	@XAPIFinal
	public static void export(RuntimeContextStack runtime, int argsPassed) {

		final RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();
		
		// The parse only validates that the first argument is an object; if validation fails,
		// nothing is printed.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(),"o",false);
		if(args == null){
			return;
		}

		// The object is read again from stack slot 0. It is passed to getClassAsString with null
		// and an empty string as the other arguments.
		PHPValue object = runtime.getStackArgument(0);

		printStream.println(ReflectionClass.getClassAsString(interpreter, null, object, ""));
		return;
	}

}
