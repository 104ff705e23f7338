package com.ibm.p8.engine.bytecode.level0;

import com.ibm.p8.engine.bytecode.AbstractBytecode;
import com.ibm.p8.engine.bytecode.BytecodeExecutable;
import com.ibm.p8.engine.bytecode.CachingError;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.CodeValueResolver;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPStack;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.gencode.ForEachIterator;
import com.ibm.p8.engine.parser.gencode.ForEachParams;
import com.ibm.p8.engine.parser.gencode.InvocableStackEntry;
import com.ibm.p8.engine.parser.gencode.ListIterator;
import com.ibm.p8.engine.parser.gencode.Op;
import com.ibm.phpj.reflection.XAPIPassSemantics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class contains all the internal opcodes that are specific to our bytecode implementation (internal not susceptible in any
 * way to PHP programs)
 */
public class VirtualOpcodesNoTicks {

	public final static int OFFSET = 0;

	public final static int NUM = 133;// update this with added/deleted opcodes

	
	/**
	 * The localized visibility labels are read once, during class initialization, from the error
	 * handler of the runtime bound to the current thread. getProperty and addClassMethod compare
	 * their visibility argument to these labels with equals, so generated code must pass exactly
	 * the same message text. A label that matches none of the three gives no property descriptor,
	 * and it gives a method that keeps whatever visibility a new PHPMethod starts with.
	 */
	private static String vpublic = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.public"); //$NON-NLS-1$
	private static String vprotected = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.protected"); //$NON-NLS-1$
	private static String vprivate = ThreadLocalRuntime.getRuntimeInterpreter().getErrorHandler().getUnformattedMsg(null, "Visibility.private"); //$NON-NLS-1$
			
			
	/**
	 * Forwards num and the current stack to Op.opREVERSE. Like most opcode methods here, it reads
	 * the stack from the runtime on each call and does not keep it, so it always works on the
	 * stack the runtime currently holds.
	 */
	public static void reverse(RuntimeInterpreter runtime, int num) {
		com.ibm.p8.engine.parser.gencode.Op
				.opREVERSE(num, runtime.getStack());
	}

	public static void loadLocalVarR(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_R(runtime, variableName, runtime.getStack());
	}

	public static void loadLocalVarU(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_U(runtime, variableName, runtime.getStack());
	}

	public static void loadLocalVarW(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_W(runtime, variableName, runtime.getStack());
	}

	public static void loadLocalVarRW(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_RW(runtime, variableName, runtime.getStack());
	}

	public static void loadLocalVarI(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_I(runtime, variableName, runtime.getStack());
	}

	public static void loadLocalVarFE(RuntimeInterpreter runtime, String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opLOCAL_FE(runtime, variableName, runtime.getStack());
	}
	
	
	/**
	 * Unlike the named loads above, no variable name is passed here. Choosing the variable is left
	 * entirely to Op.opINDIRECT.
	 */
	public static void loadLocalVarIndirect(RuntimeInterpreter runtime) {
		com.ibm.p8.engine.parser.gencode.Op
				.opINDIRECT(runtime, runtime.getStack());
	}
	public static void loadLocalVarIndirectW(RuntimeInterpreter runtime) {
		com.ibm.p8.engine.parser.gencode.Op
				.opINDIRECT_W(runtime, runtime.getStack());
	}
	
	/**
	 * The isIsset flag is passed through unchanged to Op.opISSET_LOCAL, which decides between the
	 * isset and empty style of test.
	 */
	public static void isSetLocalVar(RuntimeInterpreter runtime,  String variableName, boolean isIsset) {
		com.ibm.p8.engine.parser.gencode.Op
				.opISSET_LOCAL(runtime, variableName, isIsset, runtime.getStack());
	}

	public static void unsetLocalVar(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opUNSET_LOCAL(runtime, variableName, runtime.getStack());
	}
	
	
	
	public static void loadGlobalVarR(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_R(runtime, variableName, runtime.getStack());
	}

	public static void loadGlobalVarU(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_U(runtime, variableName, runtime.getStack());
	}

	public static void loadGlobalVarW(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_W(runtime, variableName, runtime.getStack());
	}

	public static void loadGlobalVarRW(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_RW(runtime, variableName, runtime.getStack());
	}

	public static void loadGlobalVarI(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_I(runtime, variableName, runtime.getStack());
	}

	public static void loadGlobalVarFE(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opGLOBAL_FE(runtime, variableName, runtime.getStack());
	}
	
	public static void isSetGlobalVar(RuntimeInterpreter runtime,  String variableName, boolean isIsset) {
		com.ibm.p8.engine.parser.gencode.Op
				.opISSET_GLOBAL(runtime, variableName, isIsset, runtime.getStack());
	}

	/**
	 * Unlike unsetLocalVar and the other global operations, this does not pass the stack to
	 * Op.opUNSET_GLOBAL.
	 */
	public static void unsetGlobalVar(RuntimeInterpreter runtime,  String variableName) {
		com.ibm.p8.engine.parser.gencode.Op
				.opUNSET_GLOBAL(runtime, variableName);
	}
	
	
	/**
	 * push and pushTemp differ only in the Op routine used, opPUSH versus opPUSHTEMP. What each
	 * does to v before it lands on the stack is decided inside Op.
	 */
	public static void push(RuntimeInterpreter runtime, PHPValue v) {
		com.ibm.p8.engine.parser.gencode.Op.opPUSH(v,runtime.getStack());
		
	}

	public static void pushTemp(RuntimeInterpreter runtime, PHPValue v) {
		com.ibm.p8.engine.parser.gencode.Op.opPUSHTEMP(v, runtime.getStack());
	
	}

	/**
	 * The popped value goes back to the generated code as the return value and is not left on the
	 * stack.
	 */
	public static PHPValue pop(RuntimeInterpreter runtime) {
		return runtime.getStack().pop();
	}
	
	
	/**
	 * Calls runtime.checkTimeout each time generated code is about to branch backward, so the
	 * runtime's timeout is checked on every turn of a loop.
	 */
	public static void checkBeforeBackwordBranch(RuntimeInterpreter runtime) {
		runtime.checkTimeout();
	}
	
	/**
	 * Always pops the condition, whichever way the branch goes, so the stack is one entry shorter
	 * afterward. The PHP truthiness from getBoolean is returned for the generated code to branch
	 * on.
	 */
	public static boolean ifTrue(RuntimeInterpreter runtime) {
		PHPValue val = runtime.getStack().pop();
		return val.getBoolean();
	}

	/**
	 * Same as ifTrue with the truth value inverted. For example, a popped value whose getBoolean()
	 * is false makes this return true.
	 */
	public static boolean ifFalse(RuntimeInterpreter runtime) {
		PHPValue val = runtime.getStack().pop();
		return !val.getBoolean();
	}

	
	/**
	 * needsResult is passed through to Op, which uses it to decide whether the assignment leaves a
	 * result on the stack.
	 */
	public static void assignLocalRef(RuntimeInterpreter runtime, String variableName, boolean needsResult) {
		Op.opASSIGN_REF_LOCAL(runtime, variableName, needsResult,runtime.getStack());
	}

	public static void assignLocalValue(RuntimeInterpreter runtime, String variableName, boolean needsResult) {
		Op.opASSIGN_VAL_LOCAL(runtime, variableName, needsResult,runtime.getStack());
	}
	
	/**
	 * Of the four variable-assignment methods, this is the only one without a needsResult flag, so
	 * Op.opASSIGN_REF_GLOBAL receives none.
	 */
	public static void assignGlobalRef(RuntimeInterpreter runtime, String variableName) {
		Op.opASSIGN_REF_GLOBAL(runtime, variableName,runtime.getStack());
	}

	public static void assignGlobalValue(RuntimeInterpreter runtime, String variableName, boolean needsResult) {
		Op.opASSIGN_VAL_GLOBAL(runtime, variableName, needsResult,runtime.getStack());
	}

	
	
	
	/**
	 * Hands only the stack to Op.opSWAP, because the swap needs no runtime services.
	 */
	public static void swap(RuntimeInterpreter runtime) {
			Op.opSWAP(runtime.getStack());
	}
	
	
	/**
	 * The comparison methods all pass both the runtime and the stack, leaving operand handling and
	 * the result entirely to the matching Op routine.
	 */
	public static void compareLessThan(RuntimeInterpreter runtime) {
		Op.opCMPLT(runtime,runtime.getStack());
	}

	public static void compareLessThanOrEqual(RuntimeInterpreter runtime) {
		Op.opCMPLE(runtime,runtime.getStack());
	}

	public static void compareIdentical(RuntimeInterpreter runtime) {
		Op.opCMPID(runtime,runtime.getStack());
	}

	public static void compareEqual(RuntimeInterpreter runtime) {
		Op.opCMPEQ(runtime,runtime.getStack());
	}
	
	public static void compareNotEqual(RuntimeInterpreter runtime) {
		Op.opCMPNE(runtime,runtime.getStack());
	}
	
	public static void compareNotIndentical(RuntimeInterpreter runtime) {
		Op.opCMPNI(runtime,runtime.getStack());
	}
	
	
	
	
	/**
	 * The ordering flag of each binary arithmetic operation is passed to Op unchanged. Op decides
	 * how it affects the order of the two operands taken from the stack.
	 */
	public static void add(RuntimeInterpreter runtime, boolean ordering) {
		Op.opADD(runtime, ordering, runtime.getStack());
	}

	public static void subtract(RuntimeInterpreter runtime, boolean ordering) {
		Op.opSUB(runtime, ordering, runtime.getStack());
	}
	
	public static void remainder(RuntimeInterpreter runtime, boolean ordering) {
		Op.opREM(runtime, ordering, runtime.getStack());
	}

	public static void multiply(RuntimeInterpreter runtime, boolean ordering) {
		Op.opMUL(runtime, ordering, runtime.getStack());
	}

	public static void divide(RuntimeInterpreter runtime, boolean ordering) {
		Op.opDIV(runtime, ordering, runtime.getStack());
	}

	
	
	/**
	 * The casts each hand the runtime and the stack to the Op routine for the target type, and
	 * they take no extra arguments.
	 */
	public static void arrayCast(RuntimeInterpreter runtime) {
		Op.opCASTARRY(runtime, runtime.getStack());
	}

	public static void boolCast(RuntimeInterpreter runtime) {
		Op.opCASTBOOL(runtime, runtime.getStack());
	}

	public static void doubleCast(RuntimeInterpreter runtime) {
		Op.opCASTDOUB(runtime, runtime.getStack());
	}

	public static void intCast(RuntimeInterpreter runtime) {
		Op.opCASTINT(runtime, runtime.getStack());
	}

	public static void objectCast(RuntimeInterpreter runtime) {
		Op.opCASTOBJ(runtime, runtime.getStack());
	}

	public static void stringCast(RuntimeInterpreter runtime) {
		Op.opCASTSTR(runtime, runtime.getStack());
	}
	
	
	
	
	/**
	 * The binary bitwise operations take the same ordering flag as the arithmetic ones and pass it
	 * through to Op.
	 */
	public static void bitwiseAnd(RuntimeInterpreter runtime, boolean ordering) {
		Op.opBITAND(runtime,ordering,runtime.getStack());
	}

	
	
	/**
	 * bitwiseNot works on a single operand, so unlike the other bitwise operations it has no
	 * ordering flag.
	 */
	public static void bitwiseNot(RuntimeInterpreter runtime) {
		Op.opBITNOT(runtime,runtime.getStack());
	}

	
	public static void bitwiseOr(RuntimeInterpreter runtime, boolean ordering) {
		Op.opBITOR(runtime,ordering,runtime.getStack());
	}

	
	
	public static void bitwiseShiftLeft(RuntimeInterpreter runtime, boolean ordering) {
		 Op.opBITSLEFT(runtime,ordering,runtime.getStack());
	}

	
	public static void bitwiseShiftRight(RuntimeInterpreter runtime, boolean ordering) {
		Op.opBITSRIGHT(runtime,ordering,runtime.getStack());
	}

	
	public static void bitwiseXOr(RuntimeInterpreter runtime, boolean ordering) {
		Op.opBITXOR(runtime,ordering,runtime.getStack());
	}

	
	
	/**
	 * Two-operand concatenation. multiConcat further down handles a given number of operands in
	 * one call.
	 */
	public static void concatenate(RuntimeInterpreter runtime, boolean ordering) {
		Op.opCONCAT(runtime,ordering,runtime.getStack());
	}

	
	
	/**
	 * Note the argument order in the increment and decrement methods: the stack comes before the
	 * flag when passed to Op, the reverse of the binary operations.
	 */
	public static void predec(RuntimeInterpreter runtime, boolean bool) {
		Op.opPREDEC(runtime, runtime.getStack(), bool);
	}

	
	public static void preinc(RuntimeInterpreter runtime, boolean bool) {
		Op.opPREINC(runtime, runtime.getStack(), bool);
	}

	
	public static void postdec(RuntimeInterpreter runtime, boolean bool) {
		Op.opPOSTDEC(runtime, runtime.getStack(), bool);
	}

	public static void postinc(RuntimeInterpreter runtime, boolean bool) {
		Op.opPOSTINC(runtime, runtime.getStack(), bool);
	}

	/**
	 * Each logical operator passes the runtime and the stack to its Op routine and takes no
	 * ordering flag.
	 */
	public static void logicalAnd(RuntimeInterpreter runtime) {
		Op.opLOGAND(runtime, runtime.getStack());
	}
	
	public static void logicalOr(RuntimeInterpreter runtime) {
		Op.opLOGOR(runtime, runtime.getStack());
	}

	public static void logicalXOr(RuntimeInterpreter runtime) {
		Op.opLOGXOR(runtime, runtime.getStack());
	}

	public static void logicalNot(RuntimeInterpreter runtime) {
		Op.opLOGNOT(runtime, runtime.getStack());
	}

	
	
	public static void negateValue(RuntimeInterpreter runtime) {
		Op.opNEG(runtime,runtime.getStack());
	}
	
	
	/**
	 * Unary plus goes through its own Op routine, opPLUS, in the same way negation uses opNEG.
	 */
	public static void unaryPlus(RuntimeInterpreter runtime) {
		Op.opPLUS(runtime,runtime.getStack());
	}
	
	
	
	
	/**
	 * The function is looked up by name in the runtime's function table on every call. The
	 * overload below skips that lookup when the generated code already holds the Invocable.
	 */
	public static void call(RuntimeInterpreter runtime, NameString functionName, boolean retvalIsRedundent, int argCount) {
		Invocable func = runtime.getFunctions().lookupScriptFunction(functionName);
		Op.opCALL(runtime, argCount, func ,retvalIsRedundent);
	}

	public static void call(RuntimeInterpreter runtime, Invocable invocable, boolean retvalIsRedundent, int argCount) {
		Op.opCALL(runtime, argCount, invocable, retvalIsRedundent);
	}
	
	/**
	 * Output is produced by Op.opECHO from the stack. This method does no formatting of its own.
	 */
	public static void echo(RuntimeInterpreter runtime) {
		Op.opECHO(runtime, runtime.getStack());
	}
	
	
	/**
	 * drop and dup pass only the stack, since neither needs runtime services.
	 */
	public static void drop(RuntimeInterpreter runtime) {
		Op.opDROP(runtime.getStack());
	}

	public static void dup(RuntimeInterpreter runtime) {
		Op.opDUP(runtime.getStack());
	}

	
	/**
	 * Pops the iterated value off the stack and creates the iterator.
	 * Pushes the current value onto the stack, and also the key if feParams.getBool1() is set.
	 * @param runtime
	 * @param feParams
	 * @return the iterator, or null if none was created
	 */
	public static ForEachIterator foreachInit(RuntimeInterpreter runtime, ForEachParams feParams) {
		// When feParams.getBool1() is true and an iterator is created, the value is pushed and
		// then the key, so the key ends up on top. For example, with bool1 true the stack grows by
		// two entries, key above value. When fe is null nothing is pushed, so the caller must test
		// for null before entering the loop body.
		PHPStack stack = runtime.getStack();
		// The iterated value is taken off the stack here in every case, even when no iterator
		// comes back.
		ForEachIterator fe = Op.jhFE_INIT(stack.pop(),runtime,feParams.getBool1(),feParams.getBool2());// will raise error if requires for non array
		if (fe!=null) {
			stack.push(fe.getValue());
			if (feParams.getBool1()) {
				stack.push(fe.getKey());
			}
		}
		return fe;
	}
	

	
	/**
	 * Advances the iterator.
	 * Pushes the new value onto the stack and, if the iterator is an arrow iteration, pushes the new key onto the stack.
	 * @param runtime
	 * @param iterator
	 * @return true if ready for the body, false if should move to the after loop position
	 */
	public static boolean foreachNext(RuntimeInterpreter runtime, ForEachIterator iterator) {
		PHPStack stack = runtime.getStack();
		// On true the layout matches foreachInit: value first, then the key on top. Here the key
		// is controlled by iterator.isArrow() rather than by the feParams flag used at init. On
		// false nothing is pushed, so the code after the loop sees the stack as it was.
		boolean result = Op.jhFE_NEXT(iterator,runtime);
		if (result) {
			stack.push(iterator.getValue());
			if (iterator.isArrow()) {
				stack.push(iterator.getKey());				
			}
		}
		return result;
	}
	

	
	/**
	 * The error number and message are passed straight to Op.opERROR. This method adds no context
	 * of its own.
	 */
	public static void raiseExecError(RuntimeInterpreter runtime, int errno, String message) {
		Op.opERROR(runtime, errno, message);
	}
	
	
	/**
	 * toBegin selects between the start and the end of a silenced region. The silencing state
	 * itself is kept by Op and the runtime.
	 */
	public static void silence(RuntimeInterpreter runtime, boolean toBegin) {
		Op.opSILENCE(runtime, toBegin);
	}


	/**
	 * Functions and classes are declared by index through the funcnum and classnum arguments, not
	 * by name. Op resolves those numbers.
	 */
	public static void declareFunction(RuntimeInterpreter runtime, int funcnum) {
		Op.opADDFUNC(runtime, funcnum);
	}
	
	public static void declareClass(RuntimeInterpreter runtime, int classnum) {
		Op.opADDCLASS(runtime, classnum);
	}
	
	public static void checkClass(RuntimeInterpreter runtime, NameString className) {
		Op.opCHKCLASS(runtime, className);
	}

	/**
	 * Takes the class name from the opcode argument. Op.opINSTANCEOF is also used by prepareCatch
	 * below.
	 */
	public static void instanceOf(RuntimeInterpreter runtime, NameString className) {
		Op.opINSTANCEOF(runtime, className, runtime.getStack());
	}
	
	/**
	 * The three prepareArg methods fix, before the call target is known to the generated code, how
	 * the value on top of the stack is passed: by value, by reference, or reference if possible.
	 */
	public static void prepareArgByValue(RuntimeInterpreter runtime) {
		Op.opPREPARE_ARG_BY_VALUE(runtime.getStack());
	}

	public static void prepareArgByReference(RuntimeInterpreter runtime) {
		Op.opPREPARE_ARG_BY_REFERENCE(runtime.getStack());
	}
	
	public static void prepareArgPreferReference(RuntimeInterpreter runtime) {
		Op.opPREPARE_ARG_PREFER_REFERENCE(runtime.getStack());
	}

	public static void indexEncaps(RuntimeInterpreter runtime, PHPValue opphpvalue, boolean opbool) {
		Op.opINDEX_ENCAPS(runtime,opphpvalue,opbool,runtime.getStack());
	}
	
	public static void classClone(RuntimeInterpreter runtime) {
		Op.opCLASS_CLONE(runtime, runtime.getStack());
	}

	
	public static void returnByRefCheck(RuntimeInterpreter runtime) {
		Op.opRETURN_BY_REF_CHECK(runtime, runtime.getStack());
	}
	
	/**
	 * Pops the break-level operand and delegates to the overload, which returns what Op.jhBREAK
	 * computes from that value and the loop nesting depth.
	 */
	public static int breakOut(RuntimeInterpreter ri, int opinteger){
		PHPValue breakLevels = ri.getStack().pop();
		return breakOut(breakLevels, ri, opinteger);
	}

	public static int breakOut(PHPValue breakLevelValue, RuntimeInterpreter ri, int loopNest){
		return Op.jhBREAK(breakLevelValue, ri, loopNest);
	}
		
	/**
	 * Asks the already-resolved invocable for the pass semantics of parameter paramPos and
	 * converts the top of the stack with makeTOSArg. The entry must therefore come from
	 * findFunction, findMethod, findStaticMethod or objectNew.
	 */
	public static void prepareArgForDynamicTarget(RuntimeInterpreter runtime, InvocableStackEntry entry, int paramPos) {
		XAPIPassSemantics passSemantics =  entry.getInvocable().getParameterPassSemantics(paramPos);
		runtime.getStack().makeTOSArg(passSemantics);
	}

	public static InvocableStackEntry findFunction(RuntimeInterpreter runtime, NameString functionName) {
		// A null name means the function is called dynamically. In that case the name is popped
		// from the stack instead of being supplied by the opcode.
		if(functionName == null){
			PHPValue val = runtime.getStack().pop();
			if (val.getType()!=PHPValue.Types.PHPTYPE_STRING) {
				// A non-string operand raises the Function.NameNotString error at level 1 before
				// any conversion to a name.
				runtime.raiseExecError(1, null, "Function.NameNotString",null); //$NON-NLS-1$
			}
			functionName = new NameString(val.getJavaString());
		}
		Invocable invocable = runtime.getFunctions().lookupScriptFunction(functionName);
		// The entry wraps only the invocable, with no target object, because this is a plain
		// function call.
		InvocableStackEntry  functionEntry = new InvocableStackEntry(invocable);
		return functionEntry;
	}


	
	/**
	 * opstring names the class and is resolved first. The method name is then popped from the
	 * stack, so the generated code must push that name before this call.
	 */
	public static InvocableStackEntry findStaticMethod(RuntimeInterpreter runtime, NameString opstring) {
		PHPStack stack = runtime.getStack();
		Classes classes = runtime.getClasses();
		PHPClass phpClass = classes.getPHPClass(opstring);
		
		PHPValue val = stack.pop();
		if (val.getType()!=PHPValue.Types.PHPTYPE_STRING) {
			runtime.raiseExecError(1, null, "Function.NameNotString",null); //$NON-NLS-1$
		}
		NameString methodName = new NameString(val.getJavaString());

		// An explicit call to __clone through this path raises Class.DirectCallToClone.
		if (methodName.sameAs(MagicMethodInfo.CLONE.getName())) {
			runtime.raiseExecError(1, null, "Class.DirectCallToClone",null); //$NON-NLS-1$
		}
		
		
		PHPMethod method = null;
		
		boolean implicit__call = false;
		
		// The method is resolved in three ways, in this order. A method the class has is fetched
		// with a visibility check. Otherwise __construct maps to the class constructor, checked
		// for visibility explicitly. Otherwise the __call fallback below is tried.
		if (phpClass.hasMethod(methodName)) {
			method = phpClass.getVisibleMethod(runtime, methodName);
		} else 
		
		if (methodName.sameAs(MagicMethodInfo.CONSTRUCT.getName())) {
			
			// The constructor is fetched without checks so that a missing constructor can report
			// Class.CannotCallConstructor. Visibility is then asserted separately just below.
			method = phpClass.getConstructorWithoutChecks();	
			if (method==null) {
				runtime.raiseExecError(1, null, "Class.CannotCallConstructor",null); //$NON-NLS-1$
				return null;
			}
			
			method.assertVisible(runtime);	// perform the visibility check
		} else {
			// check the current stack frame to identify whether we should inject a call to __call
			PHPValue activeObject = runtime.getStackFrame().getActiveObject();
			// The __call fallback applies only when there is an active object, phpClass has
			// __call, and the active object is an instance of phpClass. The __call method is taken
			// from the active object's own class, not from phpClass. For example, calling a
			// missing static method of a parent class from inside a child instance uses the
			// child's __call.
			if (activeObject!=null) {				
				if (phpClass.hasMagicMethod(MagicMethodInfo.CALL) && ObjectFacade.instanceOf(runtime, activeObject, phpClass)) {
					implicit__call = true;
					method = ObjectFacade.getPHPClass(activeObject).getMagicMethod(MagicMethodInfo.CALL);
				}
			}
		}
		

		if (method==null) { // E_ERROR - will terminate the request
			Object[] inserts = new Object[] {phpClass.getName(), methodName};
			runtime.raiseExecError(1, null, "Class.UndefinedMethod", inserts); //$NON-NLS-1$
			return null;
		}
		// The target object is null because this is a static-style call. implicit__call records
		// whether __call stands in for the named method.
		InvocableStackEntry methodEntry = new InvocableStackEntry(null,method,methodName,implicit__call);
		return methodEntry;
	}

	public static InvocableStackEntry findMethod(RuntimeInterpreter runtime) {
		PHPStack stack = runtime.getStack();
		// The object is popped before the method name, so generated code must push the name first
		// and the object last.
		PHPValue baseObject = stack.pop();
		PHPValue methodValue = stack.pop();
		
		if (methodValue.getType()!=PHPValue.Types.PHPTYPE_STRING) {
			runtime.raiseExecError(1, null, "Class.MethodNameNotString",null); //$NON-NLS-1$
		}
		NameString methodName = new NameString(methodValue.getJavaString());
		
		// The name check comes first, so a non-string name is reported before a non-object base. A
		// non-object base raises Object.CallOnNonObject with the method name inserted.
		if (baseObject.getType()!=PHPValue.Types.PHPTYPE_OBJECT) {
			Object[] inserts = new Object[] {methodName};
			runtime.raiseExecError(1, null, "Object.CallOnNonObject", inserts); //$NON-NLS-1$
			return null;
		}
		if (methodName.equals(MagicMethodInfo.CLONE.getName())) {
			runtime.raiseExecError(1, null, "Class.DirectCallToClone",null); //$NON-NLS-1$
		}
		
		PHPClass phpClass = ObjectFacade.getPHPClass(baseObject);
		// Both the class and the method are taken from the object at run time, so the object's
		// actual class decides which method runs.
		PHPMethod method = ObjectFacade.getMethod(runtime, baseObject, methodName);				

		if (method==null) { // E_ERROR - will terminate the request
			Object[] inserts = new Object[] {phpClass.getName(), methodName};
			runtime.raiseExecError(1, null, "Class.UndefinedMethod", inserts); //$NON-NLS-1$
			return null;
		}
		
		// This is true only when the resolved method is the class's __call and the caller did not
		// name __call itself. For example, $o->foo() resolved to __call gives true, while
		// $o->__call(...) gives false.
		boolean implicit__call = (method==phpClass.getMagicMethod(MagicMethodInfo.CALL) && !methodName.sameAs(MagicMethodInfo.CALL.getName()));
		InvocableStackEntry methodEntry = new InvocableStackEntry(baseObject,method,methodName,implicit__call);
		return methodEntry;
			
	}

	/**
	 * Unlike invokeMethod and invokeFunction, the static form does not pass the stack to Op.
	 */
	public static void invokeStaticMethod(RuntimeInterpreter runtime, InvocableStackEntry methodEntry, int argc,
			boolean isReturnValueRedundant) {
		Op.innerINVOKE_STATIC_METHOD(runtime, argc, methodEntry, isReturnValueRedundant);
	}

	public static void invokeMethod(RuntimeInterpreter runtime, InvocableStackEntry methodEntry, int argc,
			boolean isReturnValueRedundant) {

		PHPStack stack = runtime.getStack();
		Op.innerINVOKE_METHOD(runtime, argc, stack, methodEntry, isReturnValueRedundant);
	}
	
	public static void invokeFunction(RuntimeInterpreter runtime, InvocableStackEntry functionEntry, int argc,
			boolean isReturnValueRedundant) {		

		PHPStack stack = runtime.getStack();
		Op.innerINVOKE_FUNCTION(runtime, argc, stack, functionEntry, isReturnValueRedundant);
	}
	

	
	/**
	 * Despite its name, passSemantics is the parameter position. The result maps ByValue to 0, and
	 * ByReference and PreferByReference to 1. Any other value trips the assert when assertions are
	 * on and otherwise gives 0.
	 */
	public static int argContext(RuntimeInterpreter runtime, InvocableStackEntry entry, int passSemantics) {
		switch (entry.getInvocable().getParameterPassSemantics(passSemantics)) {
			case ByValue:
				return 0;
			case ByReference:
			case PreferByReference:
				return 1;
			default:
				assert(false);
				return 0;
		}
	}
	
	
	/**
	 * Only PreferByReference gives false. ByValue and every other semantics, ByReference included,
	 * give true.
	 */
	public static boolean isArgContextByValue(RuntimeInterpreter runtime, InvocableStackEntry entry, int passSemantics) {
		// TODO: consider moving these into the Invocable
		switch (entry.getInvocable().getParameterPassSemantics(passSemantics)) {
			case ByValue:
				return true;
			case PreferByReference:
				return false;
			default:
				return true;
		}
	}
	
	public static void newArray(RuntimeInterpreter runtime) {
		Op.opNEWARRAY(runtime.getStack());
	}
	
	
	
	/**
	 * The array, index, append and insert assignments all pass needsResult through to Op, which
	 * decides whether a result is left on the stack.
	 */
	public static void arrayAssignRef(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_REF_ARRAY(runtime, needsResult,runtime.getStack());
	}
	
	
	public static void arrayAssignVal(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_VAL_ARRAY(runtime, needsResult,runtime.getStack());
	}

	

	
	public static void assignIndexRef(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_REF_INDEX(runtime, needsResult,runtime.getStack());
	}

	

	public static void assignIndexVal(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_VAL_INDEX(runtime, needsResult,runtime.getStack());
	}

	
	public static void arrayAppend(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opARRAY_APPEND(runtime, needsResult,runtime.getStack());
	}
	
	public static void arrayInsert(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opARRAY_INSERT(runtime, needsResult,runtime.getStack());
	}
	
	

	/**
	 * The index operations pass only the runtime. The Op routines reach the stack through it.
	 */
	public static void indexR(RuntimeInterpreter runtime) {
		Op.opINDEX_R(runtime);
	}

	public static void indexFE(RuntimeInterpreter runtime) {
		Op.opINDEX_FE(runtime);
	}
	
	/**
	 * withKeyOnStack tells Op whether the index key is present on the stack for the write and
	 * read-write forms.
	 */
	public static void indexW(RuntimeInterpreter runtime, boolean withKeyOnStack) {
		Op.opINDEX_W(runtime, withKeyOnStack);
	}
	
	public static void indexRW(RuntimeInterpreter runtime, boolean withKeyOnStack) {
		Op.opINDEX_RW(runtime, withKeyOnStack);	
	}
	
	public static void indexU(RuntimeInterpreter runtime) {
		Op.opINDEX_U(runtime);
	}
	public static void indexI(RuntimeInterpreter runtime) {
		Op.opINDEX_I(runtime);
	}
	
	/**
	 * The isIsset flag passes through to Op.opISSET_INDEX, as it does for local and global
	 * variables.
	 */
	public static void issetIndex(RuntimeInterpreter runtime, boolean isIsset) {
		Op.opISSET_INDEX(runtime, isIsset, runtime.getStack());
	}

	public static void unsetIndex(RuntimeInterpreter runtime) {
		Op.opUNSET_INDEX(runtime, runtime.getStack());
	}
	
	/**
	 * Only the stack is passed. The check is carried out by Op.opARRAY_INIT_CHECK.
	 */
	public static void arrayInitCheck(RuntimeInterpreter runtime) {
		Op.opARRAY_INIT_CHECK(runtime.getStack());
	}

	/**
	 * The property name comes from the opcode argument, and needsResult controls whether Op leaves
	 * the value on the stack.
	 */
	public static void staticProperty(RuntimeInterpreter runtime, NameString propertyName, boolean needsResult) {
		Op.opSTATIC_PROPERTY(runtime, needsResult, propertyName, runtime.getStack());
	}
	
	
	public static void assignPropertyRef(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_REF_PROPERTY(runtime, needsResult,runtime.getStack());
	}
	
	public static void assignPropertyVal(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_VAL_PROPERTY(runtime, needsResult,runtime.getStack());
	}
	
	/**
	 * A second value-assignment form for properties. It routes to Op.opASSIGN_VAL_PROPERTY2
	 * instead of opASSIGN_VAL_PROPERTY.
	 */
	public static void assignPropertyVal2(RuntimeInterpreter runtime, boolean needsResult) {
		Op.opASSIGN_VAL_PROPERTY2(runtime, needsResult,runtime.getStack());
	}
	
	public static void issetProperty(RuntimeInterpreter runtime, boolean isIsset) {
		Op.opISSET_PROPERTY(runtime, isIsset,runtime.getStack());
	}

	public static void unsetProperty(RuntimeInterpreter runtime) {
		Op.opUNSET_PROPERTY(runtime,runtime.getStack());
	}


	public static void propertyR(RuntimeInterpreter runtime,  String propertyName) {
		Op.opPROPERTY_R(runtime, propertyName,runtime.getStack());
	}
	
	public static void propertyFE(RuntimeInterpreter runtime,  String propertyName) {
		Op.opPROPERTY_FE(runtime, propertyName,runtime.getStack());
	}
	

	public static void propertyI(RuntimeInterpreter runtime) {
		Op.opPROPERTY_I(runtime,runtime.getStack());
	}
	
	public static void propertyU(RuntimeInterpreter runtime) {
		Op.opPROPERTY_U(runtime,runtime.getStack());
	}
	
	/**
	 * warnsOnInstantiation is passed to Op. It governs whether Op warns when the read-write access
	 * creates the property's container.
	 */
	public static void propertyRW(RuntimeInterpreter runtime, boolean warnsOnInstantiation) {
		Op.opPROPERTY_RW(runtime, warnsOnInstantiation,runtime.getStack());
	}
	/**
	 * leavesResult is an int, not a boolean. It is passed unchanged to Op.opPROPERTY_RW_INCDEC.
	 */
	public static void propertyRWIncdec(RuntimeInterpreter runtime, boolean warnsOnInstantiation, int leavesResult) {
		Op.opPROPERTY_RW_INCDEC(runtime, warnsOnInstantiation, leavesResult, runtime.getStack());
	}
	
	
	public static void propertyRWAssign(RuntimeInterpreter runtime, boolean warnsOnInstantiation) {
		Op.opPROPERTY_RW_OPASSIGN(runtime, warnsOnInstantiation,runtime.getStack());
	}

	public static void loadStatic(RuntimeInterpreter runtime,  String name) {
		Op.opLOAD_STATIC(runtime, name);
	}
	
	/**
	 * Used for an unset applied to a static property. It routes to Op's error routine for that
	 * case.
	 */
	public static void unsetStaticPropertyError(RuntimeInterpreter runtime, NameString name) {
		Op.opUNSET_STATIC_PROPERTY_ERROR(runtime, name,runtime.getStack());
	}

	public static void issetStaticProperty(RuntimeInterpreter runtime, NameString name, boolean bool) {
		Op.opISSET_STATIC_PROPERTY(runtime, name, bool,runtime.getStack());
	}

	
	public static void classConstant(RuntimeInterpreter runtime, NameString name) {
		Op.opCLASS_CONSTANT(runtime, name,runtime.getStack());
	}

	
	/**
	 * The static-property assignments take the property name and a flag, and route to the
	 * reference or value form in Op.
	 */
	public static void assignStaticPropertyRef(RuntimeInterpreter runtime, NameString name, boolean bool) {
		Op.opASSIGN_REF_STATIC_PROPERTY(runtime, name, bool,runtime.getStack());
	}

	public static void assignStaticPropertyVal(RuntimeInterpreter runtime, NameString name, boolean bool) {
		Op.opASSIGN_VAL_STATIC_PROPERTY(runtime, name, bool,runtime.getStack());
	}

	// Raises an error if the target parameter is passed by reference, then makes the top of stack a value argument
	public static void prepareArgForDynamicTargetNR(RuntimeInterpreter runtime, InvocableStackEntry invstackentry, int opinteger) {
		Invocable inv = invstackentry.getInvocable();
		// ByValue and PreferByReference are accepted. ByReference, or any other semantics, raises
		// ParamDecl.ConstantByRef at level 1. The top of the stack is converted to a value
		// argument after the switch in every branch.
		switch (inv.getParameterPassSemantics(opinteger)) {
		case ByValue:
		case PreferByReference:
			break;
		default:
			Op.opERROR(runtime, 1, "ParamDecl.ConstantByRef");
			break;
		}
		runtime.getStack().makeTOSValueArg();	
	}
	
	public static void objectInitCheck(RuntimeInterpreter runtime) {
		Op.opOBJECT_INIT_CHECK(runtime,runtime.getStack(),runtime.getClasses());
	}
	
	public static void makeGlobal(RuntimeInterpreter runtime, String variableName) {
		Op.opMAKE_GLOBAL(runtime,variableName,runtime.getStack());
	}
	
	
	
	public static void include(RuntimeInterpreter runtime, int kind) {
		Op.opINCLUDE(runtime, kind, runtime.getStack());
	}
	/**
	 * fileName is passed through to Op.opEVAL for the code being evaluated.
	 */
	public static void eval(RuntimeInterpreter runtime, String fileName) {
		Op.opEVAL(runtime, fileName, runtime.getStack());
	}

	
	/**
	 * A single PHPMethod created when this class initializes and shared by everything that reads
	 * this field.
	 */
	public static final PHPMethod defaultConstructor = new PHPMethod();
		

	public static InvocableStackEntry objectNew(RuntimeInterpreter runtime) {
		PHPStack stack = runtime.getStack();
		PHPValue classNameValue = stack.pop();	
		// The class-name value is popped first. The new instance is pushed before the constructor
		// is looked up, so it stays on the stack whatever jhFIND_CTOR returns.
		PHPValue instance = Op.jhCLASS_NEW(classNameValue,runtime);// will raise error if not a constant name to call
		stack.push(instance);
		return Op.jhFIND_CTOR(instance, runtime);
	}

	
	public static void prepNewByRef(RuntimeInterpreter runtime) {
		Op.opPREP_NEW_BY_REF(runtime, runtime.getStack());
	}
	
	public static void fetchConstant(RuntimeInterpreter runtime, String constantName) {
	    Op.opCONSTANT( runtime, constantName, 
	                   runtime.getStack());
	}
	

	/**
	 * withExpr tells Op.opEXIT whether an exit operand is on the stack.
	 */
	public static void exit(RuntimeInterpreter runtime, boolean withExpr) {
		Op.opEXIT( runtime, withExpr, 
	    		 runtime.getStack());
	}
	
	
	
	public static ListIterator listInit(RuntimeInterpreter runtime, int size, boolean silent) {
		PHPStack stack = runtime.getStack();
		// The source value is popped and wrapped in a ListIterator of the given size. The first
		// element from init(silent) is pushed, and the iterator is returned so later listNext and
		// listFree calls can use it.
		PHPValue val = stack.pop();
		ListIterator li = new ListIterator(runtime,val,size );
		stack.push(li.init(silent));
		return li;
	}


	public static void listNext(RuntimeInterpreter runtime, ListIterator li, boolean silent) {
		PHPStack stack = runtime.getStack();
		// Each call pushes one more element. The silent flag is passed on to the iterator the same
		// way as in listInit.
		stack.push(li.next(silent));
	}


	public static void throwException(RuntimeInterpreter runtime, 
			boolean isBareThrow) {
		// The thrown value is popped and checked by Op.opTHROW_CHECK against the runtime's classes
		// before anything else happens.
		PHPValue phpex = runtime.getStack().pop();
		
		Op.opTHROW_CHECK(runtime,phpex,runtime.getClasses());

		// Only a bare throw calls abortSilence on the error handler. For other throws the silence
		// state is left to Op.
		if(isBareThrow ){
			runtime.getErrorHandler().abortSilence();

			
		}
		
		// This method never returns normally: every path that gets past the check ends by throwing
		// the wrapper that carries the PHP exception value.
		throw new ExceptionWrapper(runtime,phpex);
		
	}


	/**
	 * Records the stack depth at the start of a try block. Generated code keeps this number and
	 * later hands it to initCatch.
	 */
	public static int tryEnter(RuntimeInterpreter runtime) {
		PHPStack stack = runtime.getStack();
		return stack.size();
	}
	
	/**
	 * Leaving a try block needs no stack work here, so this returns at once.
	 */
	public static void tryExit(RuntimeInterpreter runtime) {
		return;
	}


	public static void initCatch(RuntimeInterpreter runtime, ExceptionWrapper ex, int stackdepth) {
		PHPStack stack = runtime.getStack();
		// restoreStack receives the depth captured by tryEnter before the exception value is
		// pushed. For example, if tryEnter returned 3, this calls restoreStack(3) and then pushes
		// the exception on top.
		stack.restoreStack(stackdepth);
		PHPValue val = ex.getPHPValue();
		stack.push(val);
		
	}



	public static boolean prepareCatch(RuntimeInterpreter runtime, NameString exceptionName) {
		PHPStack stack = runtime.getStack();
		// The exception is duplicated first so that the instanceof test works on the copy. The
		// result is then popped as a boolean, which leaves the exception pushed by initCatch
		// available for the catch body or the next catch clause.
		Op.opDUP(stack);
		Op.opINSTANCEOF(runtime, exceptionName,stack);
		PHPValue val = stack.pop();
		return val.getBoolean();
	}
	
	public static void listFree(RuntimeInterpreter runtime, ListIterator li, boolean leavesLHS) {
		PHPStack stack = runtime.getStack();
		// The list value is pushed back only when leavesLHS is set. Otherwise the stack is left
		// unchanged and the iterator is simply no longer used.
		if(leavesLHS){
			stack.push(li.getList());
		}
		
	}


	public static void ticker(RuntimeInterpreter runtime, boolean toPush) {
		Op.opTICKER(runtime, toPush, runtime.getStack());
	}

	public static void multiConcat(RuntimeInterpreter runtime,
			int nOperands) {
		// Concatenates nOperands values in a single Op call, as opposed to the two-operand
		// concatenate.
		Op.opMULTI_CONCAT(runtime, nOperands, runtime.getStack());
	}


	public static void assignIndexedPropertyVal(RuntimeInterpreter runtime,
			boolean needsResult) {
		Op.opASSIGN_VAL_PROP_INDEXED(runtime, needsResult,runtime.getStack());
	}


	/**
	 * The read-write index form used by compound assignments. withKeyOnStack is passed through as
	 * it is in indexRW.
	 */
	public static void indexRWAssign(RuntimeInterpreter runtime,
			boolean withKeyOnStack) {
		Op.opINDEX_RW_OPASSIGN(runtime, withKeyOnStack);
	}
	


	public static void checkForSuspend(RuntimeInterpreter runtime, int lineNumber) {
		// The source line number goes to Op.jhCheckForSuspend together with the runtime.
		Op.jhCheckForSuspend(runtime,lineNumber);
	}	

	
	

	
	public static void initProgramCacheEntry(RuntimeInterpreter runtime, ProgramCacheEntry cacheEntry, long lastmod, long lastused){
		// init runs before the timestamps are set, so whatever init resets cannot override lastmod
		// and lastused.
		cacheEntry.init();
		cacheEntry.setLastModified(lastmod);
		cacheEntry.setLastUsed(lastused);
	}
	
	
	
	public static void addFunctionBooleanStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name,  boolean value){
		// A null invocable is skipped silently. Otherwise the value is stored under name in that
		// function's static map, where a repeated name replaces the earlier value because Map.put
		// overwrites.
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				map.put(name, PHPValue.createBool(value));
			}
		}
	}
	public static void addGlobalBooleanStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,   String name,  boolean value){
		// The global-static setters write straight into the entry's global static map with put, so
		// a second call with the same name keeps only the latest value.
		pc.getGlobalStaticVariables().put(name, PHPValue.createBool(value));
	}
	public static void addFunctionIntStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name,  int value){
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				map.put(name, PHPValue.createInt(value));
			}
		}
	}
	public static void addGlobalIntStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,  String name,  int value){
		pc.getGlobalStaticVariables().put(name, PHPValue.createInt(value));
	}
	public static void addFunctionDoubleStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name,  double value){
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				map.put(name, PHPValue.createDouble(value));
			}
		}
	}
	public static void addGlobalDoubleStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,  String name,   double value){
		pc.getGlobalStaticVariables().put(name, PHPValue.createDouble(value));
	}
	public static void addFunctionNullStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name){
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				map.put(name, PHPValue.createNull());
			}
		}
	}
	public static void addGlobalNullStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,  String name){
		pc.getGlobalStaticVariables().put(name, PHPValue.createNull());
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, PHPValue> getFunctionStaticMap(ProgramCacheEntry pc, UserSpaceInvocable inv) {
		// The per-function map is created lazily. On the first call for inv the lookup finds
		// nothing, a new LinkedHashMap is stored and read back. Later calls return that same map,
		// which keeps statics in the order they were added. The cast is unchecked, hence the
		// annotation.
		Map<String, PHPValue> map = (Map<String, PHPValue>) pc.getLocalStaticVariables().get(inv);
		if (map == null){
			pc.getLocalStaticVariables().put(inv, new LinkedHashMap<String, PHPValue>());
			map = (Map<String, PHPValue>) pc.getLocalStaticVariables().get(inv);
		}
		return map;
	}
	public static void addFunctionStringStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name,  String value){
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				map.put(name, PHPValue.createString(value));
			}
		}
	}
	public static void addFunctionUnresolvedStatic(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name, ClassLoader loader, String value){
		if (inv != null){
			Map<String, PHPValue> map = getFunctionStaticMap(pc, inv);
			if (map != null){
				// The stored value is an unresolved PHPValue that wraps code loaded from the Java
				// class named by value through loader. A class that cannot be loaded surfaces as a
				// CachingError from loadResolver.
				map.put(name, createUnresolved(runtime,loader, value));
			}
		}
	}
	public static void addGlobalStringStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,  String name,  String value){
		pc.getGlobalStaticVariables().put(name, PHPValue.createString(value));
	}
	public static void addGlobalUnresolvedStatic(RuntimeInterpreter runtime, ProgramCacheEntry pc,  ClassLoader loader, String name, String javaclass){
		
		// Note the parameter order: loader comes before name here, whereas
		// addFunctionUnresolvedStatic takes name before loader.
		pc.getGlobalStaticVariables().put(name, createUnresolved(runtime, loader, javaclass));
	}
	public static void addInfoList(RuntimeInterpreter runtime, UserSpaceInvocable inv, ProgramCacheEntry pc,  String name,  boolean isHinted, String hintClassName, boolean isPassByRef, ClassLoader loader, String defaultClass){
		ExecutableCode code = null;
		// Default-value code is loaded only when defaultClass is non-null, and it is loaded before
		// the inv check. A bad defaultClass therefore throws CachingError even when inv is null.
		if (defaultClass != null) {
			code = loadResolver(runtime, loader, defaultClass);
		}
		// inv is already declared as UserSpaceInvocable, so the instanceof test adds nothing
		// beyond the null check. Each successful call adds one parameter description to inv.
		if (inv !=null && inv instanceof UserSpaceInvocable){
			UserSpaceInvocableParamInfo info = new UserSpaceInvocableParamInfo(name, hintClassName, isHinted, isPassByRef, code);
			inv.addParamInfo(info);
		}
			
	}
	
	public static UserSpaceInvocable addFunctionToEntry(RuntimeInterpreter runtime, ProgramCacheEntry pc, ClassLoader loader, boolean conditional, String classname, String functionname, boolean hasHints, String filename, int startLineNumber, int endLineNumber,
									   String exFileName, String docComment, boolean isReturnByReference, String className) {
		try{
			// classname is the generated Java class holding the body. It is loaded with
			// initialization, instantiated through its no-argument constructor and cast to
			// AbstractBytecode, unlike className, which names the declaring PHP class.
			Class<?> clazz = Class.forName(classname, true, loader);
			if (clazz == null){
				return null;
			}
			AbstractBytecode bytecode = (AbstractBytecode)clazz.newInstance();
			
			UserSpaceInvocable  function = createUserSpaceInvocable(hasHints, functionname, filename,  startLineNumber, endLineNumber, docComment, isReturnByReference);
			// The executable gets exFileName while the invocable keeps filename. The body is
			// attached only after the declaring class name has been set.
			BytecodeExecutable bcn = new BytecodeExecutable(bytecode, exFileName, function);
			if (className != null){
				function.setDeclaringClassName(new NameString(className));
			}
			function.setBodyCode(bcn);
			// Conditional functions go to a separate list in the cache entry from unconditional
			// ones.
			if (conditional){
				pc.getConditionalFunctions().add(function);
			}else{
				pc.getFunctions().add(function);
			}
			return function;
		}catch (Throwable e){
			// Any Throwable from loading, instantiation, the cast or setup is turned into a
			// CachingError whose text is the fixed prefix followed by the cause's message.
			throw new CachingError("Unable to new the function class."+e.getMessage()); //$NON-NLS-1$
		}
	}
	
	public static PHPClass addClassToEntry(RuntimeInterpreter runtime, ProgramCacheEntry pc, ClassLoader loader, boolean conditional, String classname, String superclass, int type, String filename, 
			int startline, int endline, String doccomment, boolean isfinal){
		try{
			PHPClass clazz = PHPClass.createUserspaceClass(new NameString(classname),filename,startline,endline );	
			clazz.setFinal(isfinal);
			if (superclass != null){
				clazz.setSuperClassName(new NameString(superclass));
			}
			// The numeric type maps as follows: 1 gives ABSTRACT, 2 gives CONCRETE, and every
			// other value gives INTERFACE. For example, type 0 produces an interface.
			switch (type){
			case 1:
				clazz.setType(PHPClass.PHPClassType.ABSTRACT);
				break;
			case 2:
				clazz.setType(PHPClass.PHPClassType.CONCRETE);
				break;
			default:
				clazz.setType(PHPClass.PHPClassType.INTERFACE);
				break;
			}
			// A missing doc comment is stored as PHP false rather than null. getProperty follows
			// the same convention for properties.
			if (doccomment == null){
				clazz.setDocComment(PHPValue.createBool(false));
			}else{
				clazz.setDocComment(PHPValue.createString(doccomment));
			}
			// Conditional classes go to a list separate from the unconditional ones, the same
			// split as for functions.
			if (conditional){
				pc.getConditionalClasses().add(clazz);
			}else{
				pc.getClasses().add(clazz);
			}
			return clazz;
		}catch (Throwable e){
			// Failures while creating the class become a CachingError in the same way as for
			// functions.
			throw new CachingError("Unable to create PHPClass."+e.getMessage()); //$NON-NLS-1$
		}
	
	}
	
	public static UserSpaceInvocable createUserSpaceInvocable(boolean inHasHints, String functionName, String fileName, int startLineNumber, int endLineNumber,  String docComment, boolean isReturnByReference) {
		return new UserSpaceInvocable(inHasHints, functionName,fileName, startLineNumber,  endLineNumber,  docComment, isReturnByReference);
	}
	
	/**
	 * An instance method, unlike the static helpers, so it needs an object of this class. It only
	 * builds the parameter description and attaches nothing.
	 */
	public UserSpaceInvocableParamInfo createParamInfo(String inName, String inHintClassName, boolean inIsHinted, boolean inIsRef, ExecutableCode inDefaultValueNode){
		return new UserSpaceInvocableParamInfo(inName, inHintClassName, inIsHinted, inIsRef, inDefaultValueNode);
	}
	
	public void addParamInfo(UserSpaceInvocable usi, UserSpaceInvocableParamInfo ininfo){
		usi.addParamInfo(ininfo);
	}
	
	private static PHPPropertyDescriptor  getProperty(String visibility, boolean isStatic, String propName, int lineNumber, String fileName, String docComment, PHPValue value){
		PHPPropertyDescriptor prop=null;
		// The visibility text is matched against the localized labels read at class
		// initialization. If none matches, null is returned with no error, and every caller then
		// skips adding the descriptor.
		if (visibility.equals(vprivate)){
			prop = new PHPPropertyDescriptor(Visibility.PRIVATE,isStatic,propName,value);
		}
		else if (visibility.equals(vprotected)){
			prop = new PHPPropertyDescriptor(Visibility.PROTECTED,isStatic,propName,value);
		}
		else if (visibility.equals(vpublic)){
			prop = new PHPPropertyDescriptor(Visibility.PUBLIC,isStatic,propName,value);
		}
		if (prop != null){
			// Line number, file name and doc comment are set only on a descriptor that was
			// actually created.
			prop.setLineNumber(lineNumber);
			prop.setFileName(fileName);
			if (docComment != null){
				prop.setDocComment(PHPValue.createString(docComment));
			}else{
				prop.setDocComment(PHPValue.createBool(false));
			}
		}
		return prop;
	}
	
	
	public static void addClassPropBoolean(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, boolean value){
		
		if (clazz == null){
			return;
		}
		// Properties are built with the static argument false, and the caller's isStatic is
		// applied afterward through setStatic. isStatic also picks the list: true adds to the
		// static property descriptors, false to the instance ones.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,PHPValue.createBool(value));
		if (prop != null){
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			prop.setDeclaringPHPClass(clazz);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	
		
	}
	
	public static void addClassPropInt(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, int value){
		if (clazz == null){
			return;
		}
		// Same flow as addClassPropBoolean with an int value. A null class or an unmatched
		// visibility adds nothing.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,PHPValue.createInt(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
		
		
		
	}
	
	public static void addClassPropDouble(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, double value){
		if (clazz == null){
			return;
		}
		// Same flow as addClassPropBoolean with a double value.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,PHPValue.createDouble(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	
		
		
	}
	
	public static void addClassPropNull(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment){
		if (clazz == null){
			return;
		}
		// Same flow with a PHP null initial value.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,PHPValue.createNull());
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
		
		
	}
	
	public static void addClassPropString(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, String value){
		if (clazz == null){
			return;
		}
		// Same flow with a string value.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,PHPValue.createString(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
		
	}
	
	public static void addClassPropUnresolved(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, ClassLoader loader, String value){
		if (clazz == null){
			return;
		}
		// The initial value is an unresolved value built from a generated Java class. A class that
		// cannot be loaded throws CachingError before the visibility is checked.
		PHPPropertyDescriptor prop = getProperty(visibility, false, propName,lineNumber,fileName, docComment,createUnresolved(runtime, loader, value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setStatic(isStatic);
			prop.setFinal(isFinal);
			if (isStatic){
				clazz.getStaticPropertyDescriptors().add(prop);
			}else{
				clazz.getPropertyDescriptors().add(prop);
			}
		}
	}
	
	public static void addClassConstBoolean(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, boolean value){
		
		if (clazz == null){
			return;
		}
		// Constants are built with the static argument true and then given setStatic(isStatic).
		// Whatever isStatic is, they always go to the constant descriptors, never to the property
		// lists.
		PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,PHPValue.createBool(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			clazz.getConstantDescriptors().add(prop);
		}
		
		
	}
	public static void addClassConstInt(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, int value){
		if (clazz == null){
			return;
		}
		// Same flow as addClassConstBoolean with an int value.
		PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,PHPValue.createInt(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			clazz.getConstantDescriptors().add(prop);
		}
		
		
	}
	public static void addClassConstDouble(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, double value){
		if (clazz == null){
			return;
		}
		// Same flow with a double value.
		PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,PHPValue.createDouble(value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			clazz.getConstantDescriptors().add(prop);
		}
		
		
	}
	public static void addClassConstNull(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment){
		if (clazz == null){
			return;
		}
		// Same flow with a PHP null value.
		PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,PHPValue.createNull());
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			clazz.getConstantDescriptors().add(prop);
		}
	}
	public static void addClassConstString(RuntimeInterpreter runtime, PHPClass clazz, String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, String value){
		if (clazz == null){
			return;
		}
		 // Same flow with a string value.
		 PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,PHPValue.createString(value));
			if (prop != null){
				prop.setDeclaringPHPClass(clazz);
				prop.setFinal(isFinal);
				prop.setStatic(isStatic);
				clazz.getConstantDescriptors().add(prop);
			}
		
	}
	public static void addClassConstUnresolved(RuntimeInterpreter runtime, PHPClass clazz, 
			String propName, String fileName, int lineNumber, String visibility, boolean isFinal, boolean isStatic, String docComment, 
			ClassLoader loader, String value){
		if (clazz == null){
			return;
		}
		// As with unresolved properties, the value's code is loaded before getProperty runs, so a
		// load failure throws even when the visibility would not match.
		PHPPropertyDescriptor prop = getProperty(visibility,true, propName,lineNumber,fileName, docComment,createUnresolved(runtime, loader, value));
		if (prop != null){
			prop.setDeclaringPHPClass(clazz);
			prop.setFinal(isFinal);
			prop.setStatic(isStatic);
			clazz.getConstantDescriptors().add(prop);
		}
	}
	
	
	public static void addClassPrelim(RuntimeInterpreter runtime, PHPClass clazz, String name){
		if (clazz == null){
			return;
		}
		// Each call records one interface name as a NameString in the class's preliminary
		// interface list. A null class is ignored.
		clazz.getPreliminaryInterfaceList().add(new NameString(name));
		
	}
	
	private static PHPValue createUnresolved(RuntimeInterpreter runtime, ClassLoader loader, String javaClassName) {
		// Loads the named generated class as executable code and wraps it in a CodeValueResolver,
		// which becomes the payload of an unresolved PHPValue.
		ExecutableCode code = loadResolver(runtime, loader, javaClassName);
		CodeValueResolver res = new CodeValueResolver(code);
		PHPValue val = PHPValue.createUnresolved(res);
		return val;
	}

	private static ExecutableCode loadResolver(RuntimeInterpreter runtime,
			ClassLoader loader, String classname) {
		try {
			Class<?> clazz = Class.forName(classname, true, loader);
			if (clazz == null){
				return null;
			}
			
			AbstractBytecode bytecode = (AbstractBytecode)clazz.newInstance();
			
			// The executable is built with a null file name and a null invocable, because it
			// evaluates a value rather than serving as a function body.
			BytecodeExecutable bcn = new BytecodeExecutable(bytecode, null, null);
			return bcn; 
		}catch (Throwable e){
			// Any failure to load, instantiate or cast the class becomes a CachingError.
			throw new CachingError("Unable to create a resolver."+e.getMessage()); //$NON-NLS-1$
		}
		
	}

	
	public static UserSpaceInvocable addClassMethod(RuntimeInterpreter runtime, PHPClass theclazz, ClassLoader loader, String javaClassName, String methodName, String visibility, int startLineNumber, int endLineNumber, String fileName, 
			boolean isAbstract, boolean isStatic, boolean isFinal, boolean isConstructor, boolean hasHints, boolean isReturnByRef, String docComment){
		// A null class gives null before any class loading is attempted.
		if (theclazz == null){
			return null;
		}
		
		try{
			Class<?> clazz = Class.forName(javaClassName, true, loader);
			if (clazz == null){
				return null;
			}
			AbstractBytecode bytecode = (AbstractBytecode)clazz.newInstance();
			
			UserSpaceInvocable  body = createUserSpaceInvocable(hasHints,methodName,fileName, startLineNumber,  endLineNumber,  docComment, isReturnByRef);

			// fileName is used both for the invocable and for the executable, whereas
			// addFunctionToEntry can give the executable a separate exFileName.
			BytecodeExecutable bcn = new BytecodeExecutable(bytecode, fileName, body);
						
			body.setDeclaringClassName(theclazz.getName());
			body.setBodyCode(bcn);		
					
			PHPMethod meth = new PHPMethod();
			meth.setMethodBody(body);
			meth.setName(new NameString(methodName));
			// Visibility is matched against the same localized labels as properties. Text that
			// matches none leaves the method's visibility as set by the PHPMethod constructor.
			if (visibility.equals(vprivate)){
				meth.setVisibility(Visibility.PRIVATE);
			}
			else if (visibility.equals(vprotected)){
				meth.setVisibility(Visibility.PROTECTED);
			}
			else if (visibility.equals(vpublic)){
				meth.setVisibility(Visibility.PUBLIC);
			}
			meth.setAbstract(isAbstract);
			meth.setStatic(isStatic);
			meth.setFinal(isFinal);
			// The method is registered only after its body, name, visibility and flags are all
			// set. The body is returned so that generated code can attach parameter info with
			// addInfoList.
			theclazz.addMethod(runtime, meth);
			return body;
		}catch (Throwable e){
			throw new CachingError("Unable to new the class."+e.getMessage()); //$NON-NLS-1$
		}
	}

}
