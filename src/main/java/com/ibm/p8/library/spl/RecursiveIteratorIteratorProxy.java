/*
 * Exposes RecursiveIteratorIterator to scripts. The runtime calls onObjectCreated to attach a
 * RecursiveIteratorIteratorObject to each instance, and the script methods fetch that object and
 * hand work to it or to the sub-iterator at its current depth. The constructor has to run first,
 * because it pushes the root entry that rewind, key, current and the other methods index into. The
 * hook methods, such as callHasChildren, callGetChildren, beginChildren and nextElement, are what
 * the backing object calls back by name during traversal. Calls to methods this class lacks are
 * forwarded to the current inner iterator, and registerConstants publishes the mode and flag
 * values as class constants.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

@XAPIClass (name = "RecursiveIteratorIterator")
@XAPIImplements("OuterIterator")
public class RecursiveIteratorIteratorProxy extends XAPIObjectCallbacks4BaseImpl
implements XAPIObjectCallbacks4, XAPIClassCallbacks2, XAPIDirectObjectCallbacks {
	
	private RuntimeServices runtimeServices;
	protected String iteratorClassName = "RecursiveIteratorIterator";
	
	// registerConstants turns each public static final field here into a class constant; the
	// values match the mode and flag numbers the backing object tests.
	public static abstract class Constants{
		public static final int LEAVES_ONLY 		= 0;
		public static final int SELF_FIRST 			= 1;
		public static final int CHILD_FIRST 		= 2;
		public static final int CATCH_GET_CHILD 	= 16;
	} 
		
	public RecursiveIteratorIteratorProxy(RuntimeServices original_runtimeServices) {
		runtimeServices = original_runtimeServices;
	}
	
	// Accepts a RecursiveIterator, or an IteratorAggregate whose getIterator returns one, plus an
	// optional mode and flags. While the arguments are parsed, errors are thrown as
	// InvalidArgumentException; normal handling is restored before the type check's own exception
	// and again at the end.
	@XAPIMethod(name="__construct")
	@XAPIArguments(ArgumentNames = { "iterator", "mode", "flags" }, HintClassNames={"Traversable"}, MandatoryArguments=1, MaximumArguments=3, StrictChecking=XAPIStrictChecking.Hints_Only)
	public void construct(RuntimeContext context,XAPIObject instanceObject){
		XAPIObject iterator = null;
		// If there is problem with the arguments, throw an exception
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
		
		// Format o|ll: one required object, then two optional integers for mode and flags.
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o|ll", true);
		
		if(args != null){
			iterator = (XAPIObject) args[0];
			com.ibm.phpj.reflection.XAPIClass iteratorAggregateClass = runtimeServices.getObjectClassService().getXAPIClass("IteratorAggregate");
			
			if(iterator.isInstanceOf(iteratorAggregateClass)){
				// getIterator is called through the backing object's call helper, and its result
				// replaces the argument before the RecursiveIterator check.
				iterator = (XAPIObject) this.getNativeObject(instanceObject).call("getIterator", (XAPIObject) args[0], null);
			}
		}else{
			iterator = null;
		}
		
		com.ibm.phpj.reflection.XAPIClass recursiveIteratorClass = runtimeServices.getObjectClassService().getXAPIClass("RecursiveIterator");
		if (iterator ==null || !iterator.isInstanceOf(recursiveIteratorClass)){
			runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
			iterator_exception(new Object[]{"An instance of RecursiveIterator or IteratorAggregate creating it is required",0 }, runtimeServices.getInvocationService(),runtimeServices,"InvalidArgumentException");
		}
		
		// Starts at depth 0 with the root as the only entry on the stack.
		this.getNativeObject(instanceObject).setLevel(0);
		
		if(args.length > 1){
			this.getNativeObject(instanceObject).setMode((Integer)args[1]);
		}
		if(args.length > 2){
			this.getNativeObject(instanceObject).setFlags((Integer)args[2]);
		}
		this.getNativeObject(instanceObject).getIterators().add(new SubIterator(iterator));	
		
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	}

	@XAPIMethod(name="rewind")
	public void rewind(RuntimeContext context,XAPIObject instanceObject){
		if(this.getNativeObject(instanceObject).getIterators() == null){
			
		}
		this.getNativeObject(instanceObject).rewindEx();
	}
		
	@XAPIMethod(name="valid")
	public void valid(RuntimeContext context,XAPIObject instanceObject){
		context.setReturnValue(this.getNativeObject(instanceObject).validEx());
	}
	
	@XAPIMethod(name="key")
	public void key(RuntimeContext context,XAPIObject instanceObject){
		// key and current read from the iterator at the current depth, not the root, so at a
		// nested position they report the child's key and value.
		XAPIObject iterator = this.getNativeObject(instanceObject).getIterator(this.getNativeObject(instanceObject).getLevel()).iterator;
		context.setReturnValue(this.getNativeObject(instanceObject).call("key", iterator, null));
	}
	
	@XAPIMethod(name="current")
	public void current(RuntimeContext context,XAPIObject instanceObject){
		XAPIObject iterator = this.getNativeObject(instanceObject).getIterator(this.getNativeObject(instanceObject).getLevel()).iterator;
		context.setReturnValue(this.getNativeObject(instanceObject).call("current", iterator, null));
	}
	
	@XAPIMethod(name="next")
	public void next(RuntimeContext context,XAPIObject instanceObject){
		this.getNativeObject(instanceObject).moveForwardEx();
	}
	

	@XAPIMethod(name="getDepth")
	public void getDepth(RuntimeContext context,XAPIObject instanceObject){
		context.setReturnValue(this.getNativeObject(instanceObject).getLevel());
	}
	
	@XAPIMethod(name="getSubIterator")
	@XAPIArguments(ArgumentNames = "level", MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public void getSubIterator(RuntimeContext context,XAPIObject instanceObject){
		// Defaults to the current depth. A parse failure, or an explicit level outside 0 to depth,
		// returns without setting a value. Example: at depth 2, getSubIterator(1) gives the
		// level-1 iterator and getSubIterator(3) gives nothing.
		Integer level = this.getNativeObject(instanceObject).getLevel();
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "|l", false);
		if (args == null) {
			return;
		}
		if (args.length > 0) {
			level = (Integer)args[0];
		}
		
		if(level < 0 || level > this.getNativeObject(instanceObject).getLevel()){
			return;
		}else{
			context.setReturnValue(this.getNativeObject(instanceObject).getIterator(level).iterator);
			return;
		}
		
	}
	@XAPIMethod(name="getInnerIterator")
	public void getInnerIterator(RuntimeContext context,XAPIObject instanceObject){
		int level = this.getNativeObject(instanceObject).getLevel();

		context.setReturnValue(this.getNativeObject(instanceObject).getIterator(level).iterator);

	}
	
	// Does nothing here; the backing object calls it by name on the instance when rewind starts an
	// iteration that is not already running, and calls endIteration when valid finds every level
	// exhausted.
	@XAPIMethod(name = "beginIteration")
	public void beginIteration(RuntimeContext context,XAPIObject instanceObject){
		
	}
	@XAPIMethod(name = "endIteration")
	public void endIteration(RuntimeContext context,XAPIObject instanceObject){
		
	}
		
	@XAPIMethod(name = "callHasChildren")
	public void callHasChildren(RuntimeContext context,XAPIObject instanceObject){
		//get the iterator
		XAPIObject iterator = null;
		// Asks the iterator at the current depth; a depth outside the stack reports false instead
		// of failing.
		int level = this.getNativeObject(instanceObject).getLevel();
		if(level >= 0 && level < this.getNativeObject(instanceObject).getIterators().size()){
			iterator= this.getNativeObject(instanceObject).getIterator(level).iterator;
		}
		if(iterator == null){
			context.setReturnValue(false);
		}else{
			context.setReturnValue(this.getNativeObject(instanceObject).call("haschildren",iterator,null));
		}
	}
	
	@XAPIMethod(name = "callGetChildren")
	public void callGetChildren(RuntimeContext context,XAPIObject instanceObject){
		XAPIObject iterator = null;
		int level = this.getNativeObject(instanceObject).getLevel();
		// Uses the same depth check; a null result here makes the backing object throw
		// UnexpectedValueException.
		if(level >= 0 && level < this.getNativeObject(instanceObject).getIterators().size()){
			iterator= this.getNativeObject(instanceObject).getIterator(level).iterator;	
		}
		if(iterator == null){
			context.setReturnValue(null);
		}else{
			context.setReturnValue(this.getNativeObject(instanceObject).call("getchildren",iterator,null));
		}
	}
	
	
	
	
	// beginChildren, endChildren and nextElement do nothing here. The backing object calls them
	// after pushing and rewinding a child, when a child level is left, and when an element is
	// reported.
	@XAPIMethod(name = "beginChildren")
	public void beginChildren(RuntimeContext context,XAPIObject instanceObject){
		
	}
	@XAPIMethod(name = "endChildren")
	public void endChildren(RuntimeContext context,XAPIObject instanceObject){
		
	}
	@XAPIMethod(name = "nextElement")
	public void nextElement(RuntimeContext context,XAPIObject instanceObject){
		
	}
	
	@XAPIMethod(name="setMaxDepth")
	@XAPIArguments(ArgumentNames = "max_depth", MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public void setMaxDepth(RuntimeContext context,XAPIObject instanceObject){
		// With no argument, max_depth becomes -1, meaning unlimited. A value below -1 throws
		// OutOfRangeException before the stored depth is touched.
		int maxDepth = -1;
		
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "|l", false);
		if (args == null) {
			return;
		}
		if (args.length > 0) {
			maxDepth = (Integer)args[0];
		}
		
		if (maxDepth < -1) {
			iterator_exception(new Object[]{"Parameter max_depth must be >= -1",0}, runtimeServices.getInvocationService(),runtimeServices,"OutOfRangeException"); 
			return;
		}
		this.getNativeObject(instanceObject).setMaxDepth(maxDepth);
	}
	
	@XAPIMethod(name="getMaxDepth")
	public void getMaxDepth(RuntimeContext context,XAPIObject instanceObject){
		int maxDepth = this.getNativeObject(instanceObject).getMaxDepth();
		// The -1 value for no limit is reported to scripts as false.
		if(maxDepth == -1){
			context.setReturnValue(false);
		}else{
			context.setReturnValue(maxDepth);
		}
	}
	
	@Override
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext context) {
		//this shouldn't be needed since all methods are defined in this class or can be called through __call
				assert(false):"RecursiveIteratorIterator onInvokeMethod gets called for " + methodName;
	}
	
	/**
	 * Handles a call to foreach on an object
	 * of this class
	 * @param objectInstance the XAPIObject which contains this object
	 */
	@Override
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		// foreach gets a default iterator over this instance; providesIterator returns true
		// whatever class it is asked about.
		return new XAPIDefaultIterator(objectInstance,runtimeServices);
	}
	
	@Override
	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
		return true;
	}
	
	/**
	 * Attaches a new backing object to the instance when it is created
	 * @param instanceObject the newly created object
	 */
	@Override
	public void onObjectCreated(XAPIObject instanceObject) {
		// Each instance gets its own backing object, so the stack, depth, flags and method cache
		// belong to that instance; getNativeObject casts back to this type.
		RecursiveIteratorIteratorObject backingObject = new RecursiveIteratorIteratorObject(runtimeServices,instanceObject);
		instanceObject.setNativeObject(backingObject);
	}
	
	@Override
	/**
	 * This is used to deal with calls to functions that don't exist,
	 * forwarding them to the current inner iterator
	 * 
	 */
	public void onInvokeUndefinedMethod(XAPIObject instanceObject, String methodName, RuntimeContext context) {
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		
		//copy the arguments
		Object[] arguments = new Object[context.countArguments()];
		for (int i = 0;i < context.countArguments();i++){
			arguments[i] = context.getArgument(i);
		}
		XAPIPassSemantics[] passSemantics={XAPIPassSemantics.ByValue,XAPIPassSemantics.ByValue};
		// Forwarding targets the sub-iterator at the current depth, so the same method name can
		// reach different objects as traversal descends.
		XAPIObject innerIterator = this.getNativeObject(instanceObject).getIterator(this.getNativeObject(instanceObject).getLevel()).iterator;

		if (innerIterator == null) {
			runtimeServices.raiseError(XAPIErrorType.Error, null, "Class.UndefinedMethod", new Object[] {iteratorClassName, methodName});
		}

		com.ibm.phpj.reflection.XAPIClass iteratorClass = innerIterator.getXAPIClass();
		
		com.ibm.phpj.reflection.XAPIMethod currentMethod = null;
		// A method defined on the inner iterator's class is invoked directly with the copied
		// arguments. Otherwise the call goes to that class's undefined-method callback through a
		// new runtime context, and with no callback an UndefinedMethod error names the inner
		// class.
		com.ibm.phpj.reflection.XAPIMethod []methods = iteratorClass.getMethodsByName(methodName);
		
		Object rv = null;
		if(methods.length>0){
			currentMethod = methods[0];
			
			//invoke the method
			rv = objectClassService.invokeMethod(currentMethod, innerIterator, passSemantics, arguments);
			
		}else{
			XAPIObjectCallbacks callback = (XAPIObjectCallbacks)innerIterator.getXAPIClass().getClassCallbacks();
			if(callback == null){
				String className = iteratorClass.getName();
				runtimeServices.raiseError(XAPIErrorType.Error, null, "Class.UndefinedMethod", new Object[] {className, methodName});
			}else{
				
				RuntimeContext runtimeContext = objectClassService.createRuntimeContext(arguments,passSemantics);
				callback.onInvokeUndefinedMethod(innerIterator, methodName, runtimeContext);	
				// The forwarded result is read from the new context and then set on the caller's
				// context.
				rv = runtimeContext.getReturnValue();
			}

		}

		/* set the return value in the caller's runtime context */
		context.setReturnValue(rv);
		
		
	}
	
	// Builds the named exception from the message and code arguments and throws it through the
	// runtime, as the backing object's helper does.
	public void iterator_exception(Object[] errorMessage, InvocationService invocationServices,RuntimeServices runtimeServices,String exceptionType){
		com.ibm.phpj.reflection.XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);  
		XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);  
		runtimeServices.getObjectClassService().throwException(exceptionInstance); 	
	}
	
	/**
	 * @param classInformation the class being initiated
	 * @param runtimeServices - the runtime services used to create the constants
	 */
	public static void registerConstants(ClassInformation classInformation, RuntimeServices runtimeServices){
       // Reads Constants by reflection. Each public static final field becomes a constant named
       // after the field and holding its value, for example CATCH_GET_CHILD with 16.
       Field[] fields = com.ibm.p8.library.spl.RecursiveIteratorIteratorProxy.Constants.class.getDeclaredFields();
       List<FieldInformation> constantsList = new LinkedList<FieldInformation>();
       
       XAPIValue value;
       VariableService variableService = runtimeServices.getVariableService();
       
       for (Field field: fields) {
           int modifiers = field.getModifiers();
           if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
               value = variableService.createValue();
               
               try {
				// field.get(null) works because the fields are static; an access failure is
				// rethrown unchecked with the original exception as its cause.
				value.set(field.get(null));
				} catch (IllegalAccessException e) {
					RuntimeException runtimeException = new RuntimeException();
					runtimeException.initCause(e);
					throw runtimeException;
				}
				FieldInformation constant = classInformation.createFieldInformation();
				constant.setName(field.getName());
				constant.setDefaultValue(value);
				constantsList.add(constant);
           }
       } 
       
       FieldInformation[] constants = constantsList.toArray(new FieldInformation[constantsList.size()]);
       classInformation.setConstants(constants);
	}
	
	private RecursiveIteratorIteratorObject getNativeObject(XAPIObject instanceObject){
		// Casts the object that onObjectCreated attached to the instance.
		return (RecursiveIteratorIteratorObject)instanceObject.getNativeObject();
	}
}
