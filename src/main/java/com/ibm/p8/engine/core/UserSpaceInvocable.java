/*
 * Represents a PHP user-written function, method or top-level script body as an Invocable, holding
 * its declaration details, its ordered parameter descriptors and its body code. Callers build one
 * from a parse-tree node or from explicit fields, add parameters with addParamInfo and install the
 * body with setBodyCode. At call time, getExecutable returns a clone of that body, and
 * extractArguments binds the incoming arguments into the runtime's current locals, filling any
 * gaps with defaults or a warning. Static variables are not stored here; they live in a map picked
 * from the current stack frame's class context or from the runtime. The optimizer records a
 * LocalMode and local names here, and usedNames stops parameters or repeated names from being
 * listed as locals twice.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.ast.Asttop_statement_list;
import com.ibm.p8.engine.ast.InvocableDeclarationNode;
import com.ibm.p8.engine.bytecode.level2.LocalMode;
import com.ibm.p8.engine.core.object.AbstractErrorAdapter;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.ReflectionDeclarationInfo;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class UserSpaceInvocable extends Invocable implements ReflectionDeclarationInfo, StaticVariableScope {

    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * Computed once when the class loads, so it is true for every instance exactly when a trace
     * class was configured in Options at that moment.
     */
    private static final boolean FUNCTION_TRACE_ON = Options.getPHPFunctionTraceClass() != null;

    private NameString declaringClassName = null;
    private String docComment = null;
    /**
     * Body code. setAbstract replaces it with an error adapter, and getExecutable only ever hands
     * out clones of it.
     */
    private ExecutableCode code;
    private boolean thisUsedAsParamName = false;

    private final int startLineNumber;
    private final int endLineNumber;
    private final String fileName;
    private final NameString functionName; //todo: does this need to be a NameString?
    private final boolean isReturnByReference;

    private boolean hasHints = false; // cached value so we don't keep looking through the parameterInfoList
    private final ArrayList<UserSpaceInvocableParamInfo> parameterInfoList;
    private final boolean isMain;

    private ProgramCacheEntry programCacheEntry; // this UserSpaceInvocable's containing ProgramCacheEntry
    private boolean isAbstract = false;
    /**
     * Set by evict() and never cleared anywhere in this class.
     */
    private boolean isEvicted = false;

    /**
     * The following parts are for the optimizer
     */
    private LocalMode localMode = LocalMode.COOL;
    /**
     * Kept in first-encounter order; toString prints it and getLocals exposes this same list.
     */
    private final ArrayList<ByteString> local_variables = new ArrayList<ByteString>();           // local variables encountered
    private final Set<ByteString> usedNames = new HashSet<ByteString>();                         // the set of local variable names, for deduping

    /**
     * Constructor for a top-level script body. Its name is fixed to "main", it has no parameters
     * and it starts in MAIN local mode.
     */
    public UserSpaceInvocable(Asttop_statement_list ast) {
        hasHints = false;
        this.functionName = new NameString("main");
        this.fileName = ast.getFileName();
        this.startLineNumber = ast.getLineNumber();
        this.endLineNumber = ast.getEndLineNumber();
        this.docComment = ast.getDocCommentString();  
        this.isReturnByReference = false;
        this.localMode = LocalMode.MAIN; 
        this.isMain = true;
        parameterInfoList = new ArrayList<UserSpaceInvocableParamInfo>();
    }

    /**
     * The parameter list is kept as passed, not copied. Seeding usedNames with the parameter names
     * stops addLocal from later listing a parameter as a local. localMode keeps its COOL default.
     */
    public UserSpaceInvocable(InvocableDeclarationNode ast, ArrayList<UserSpaceInvocableParamInfo> inParameterInfoList, boolean inHasHints) {
        hasHints = inHasHints;
        this.functionName = new NameString(ast.getFunctionName());
        this.fileName = ast.getFileName();
        this.startLineNumber = ast.getLineNumber();
        this.endLineNumber = ast.getEndLineNumber();
        this.docComment = ast.getDocCommentString();  
        this.isReturnByReference = ast.isReturnByReference();
        this.parameterInfoList = inParameterInfoList;
        for (UserSpaceInvocableParamInfo info : inParameterInfoList) {
            usedNames.add(info.getByteName());
        }
        this.isMain = false;


    }

      /**
       * Starts with an empty parameter list that addParamInfo fills in. localMode is set to MAIN
       * whatever isMain says.
       */
      public UserSpaceInvocable(boolean inHasHints, String functionName, String fileName, int startLineNumber, int endLineNumber, String docComment, boolean isReturnByReference, boolean isMain, NameString declaringClassName) {
        hasHints = inHasHints;
        this.functionName = new NameString(functionName);
        this.fileName = fileName;
        this.startLineNumber = startLineNumber;
        this.endLineNumber = endLineNumber;
        this.docComment = docComment;  
        this.isReturnByReference = isReturnByReference;
        this.parameterInfoList = new ArrayList<UserSpaceInvocableParamInfo>();
        this.localMode = LocalMode.MAIN;
        this.isMain = isMain;
        this.declaringClassName = declaringClassName;
    }

     /**
      * Same as the constructor above, except that declaringClassName is left null, so toString
      * prints it as a function.
      */
     public UserSpaceInvocable(boolean inHasHints, String functionName, String fileName, int startLineNumber, int endLineNumber, String docComment, boolean isReturnByReference, boolean isMain) {
        hasHints = inHasHints;
        this.functionName = new NameString(functionName);
        this.fileName = fileName;
        this.startLineNumber = startLineNumber;
        this.endLineNumber = endLineNumber;
        this.docComment = docComment;
        this.isReturnByReference = isReturnByReference;
        this.parameterInfoList = new ArrayList<UserSpaceInvocableParamInfo>();
        this.localMode = LocalMode.MAIN;
        this.isMain = isMain;
    }

    /**
     * The order of the calls fixes each parameter's position, and every positional lookup (hints,
     * pass semantics, defaults, extraction) depends on that position.
     */
    public void addParamInfo(UserSpaceInvocableParamInfo ininfo) {
        this.parameterInfoList.add(ininfo);
        usedNames.add(ininfo.getByteName());
    }

    @Override
    public Parameter[] getReflectionParameterInfo(){
        return getParameterInfoList().toArray(new Parameter[0]);
    }

    @Override
    public NameString getDeclaringClassName() {
        return this.declaringClassName;
    }

    @Override
    public void setDeclaringClassName(NameString inDeclaringClassName) {
        this.declaringClassName = inDeclaringClassName;
    }

    @Override
    public boolean isInternalFunction(){
        return false;
    }

    /**
     * Counts parameters only up to the first one that has a default, so later parameters without
     * defaults are not counted. Example: ($a, $b = 1, $c) gives 1.
     */
    @Override
    public int getRequiredNumberOfParams(){
        ArrayList<UserSpaceInvocableParamInfo> paramList = getParameterInfoList();
        int required = 0;
        for (UserSpaceInvocableParamInfo param : paramList) {
            if(!param.hasDefaultValue()){
                required++;
            }else{
                break;
            }
        }
        return required;

    }

    @Override
    public PHPValue getDocComment() {
        // When there is no doc comment, the result is PHP false rather than an empty string.
        if (this.docComment == null) {
            return PHPBoolean.createBool(false);
        }
        return PHPString.create(this.docComment);
    }
    
    public void setBodyCode(ExecutableCode bodyCode) {
        // These assertions only run when assertions are enabled. After setAbstract they reject any
        // later attempt to give the method a body.
        assert !(this.code instanceof AbstractErrorAdapter) : "Attempt to implement abstract method";
        assert bodyCode != null;
        this.code = bodyCode;
    }

    public ExecutableCode getBodyCode() {
        return this.code;
    }

    public void setThisUsedAsParamName(boolean thisUsedAsParamName) {
        this.thisUsedAsParamName = thisUsedAsParamName;
    }

    public boolean isThisUsedAsParamName() {
        return thisUsedAsParamName;
    }
    @Override
    public NameString getFunctionName() {
        return functionName;
    }



    public int getEndLineNumber() {
        return endLineNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStartLineNumber() {
        return startLineNumber;
    }

    @Override
    public int getExpectedNumberOfParams() {
        return getParameterInfoList().size();
    }

    public ArrayList<UserSpaceInvocableParamInfo> getParameterInfoList() {
        return parameterInfoList;
    }

    @Override
    public String getHintClassName(int pos) {
        String name = null;
        // A position past the declared parameters, such as an extra argument, has no hint and
        // gives null.
        if(pos < getParameterInfoList().size()){
            name = getParameterInfoList().get(pos).getHintClassName();
        }
        return name;
    }

    @Override
    public boolean isHinted(int pos) {
        boolean isHinted = false;
        if(pos < getParameterInfoList().size()){
            isHinted = getParameterInfoList().get(pos).isHinted();
        }
        return isHinted;
    }

    @Override
    public boolean hasHints() {
        return hasHints;
    }
    
    @Override
    public boolean shouldCheckHints(PHPValue value, PHPValue[] argsArray) {
        // Returns true for every value and argument array, so hint checking is never skipped here.
        return true;
    }

    @Override
    public boolean isReturnByReference() {
        return isReturnByReference;
    }

    /**
     * Create a default value for the argument at the passed in index.
     * @param index -  the argument value we need to default the value for.
     * @return the default value if there is one for the passed in arg index, null if not.
     */
    @Override
    public PHPValue createDefaultValue(RuntimeInterpreter runtime, int index){
        ArrayList<UserSpaceInvocableParamInfo> declaredArgInfoList = this.getParameterInfoList();
        // an index past the declared arguments has no default value
        int numDeclaredArgs = declaredArgInfoList.size();
        if (index >= numDeclaredArgs) {
            return null;
        }

        UserSpaceInvocableParamInfo currentArgInfo = declaredArgInfoList.get(index);

        if (!currentArgInfo.hasDefaultValue()) {
            return null;
        }

        // the default value is evaluated at run time
        return currentArgInfo.getDefaultValue(runtime);
    }

    @Override
    public XAPIPassSemantics getParameterPassSemantics(int pos) {
        // Arguments past the declared parameters are always passed by value.
        if(pos < getParameterInfoList().size() && getParameterInfoList().get(pos).isPassedByRef()){
            return XAPIPassSemantics.ByReference;
        }
        return XAPIPassSemantics.ByValue;
    }

    /**
     * The target map is resolved from the current stack frame, so this call must run inside the
     * frame of this function's call.
     */
    public void addStaticVariable(RuntimeInterpreter runtime, ByteString varName, PHPValue initialValue) {
        getStaticVariables(runtime).assignValue(varName, initialValue);
    }

    public PHPValue getStaticVariablesForReflection(RuntimeInterpreter runtime) {
        // For a method, reflection reads the declaring class's map directly instead of working it
        // out from the current frame.
        if (this.declaringClassName != null) {
            Classes classes = runtime.getClasses();
            PHPClass phpClass = classes.getPHPClass(declaringClassName);
            return phpClass.getLocalStaticVariables(this, true).getAsPHPArray();
        } else {
            return runtime.getLocalStaticVariables(this).getAsPHPArray();
        }
    }
     
    /**
     * Binds the local name to the same reference object as the static slot, so writes to the local
     * persist between calls. The variable must already have been added.
     */
    public void loadStaticVariable(RuntimeInterpreter runtime, ByteString varName) {
        VarMapPHPArray staticVariables = getStaticVariables(runtime);
        assert staticVariables.isVariable(varName);
        PHPReference staticValue = staticVariables.getWritableReference(varName);
        runtime.getLocals().assignRef(varName, staticValue);
    }


    public PHPReference getStaticVariable(RuntimeInterpreter runtime, ByteString varName) {
        VarMapPHPArray staticVariables = getStaticVariables(runtime);
        assert staticVariables.isVariable(varName);
        return staticVariables.getWritableReference(varName);
    }

    // Return the appropriate place for static variables that are declared in this function
    private VarMapPHPArray getStaticVariables(RuntimeInterpreter runtime){
        VarMapPHPArray staticVariables = null;
        StackFrame sf = runtime.getStackFrame();
        PHPValue receivingObject = sf.getActiveObject();
        PHPClass activeClass = sf.getActiveClass();
        PHPClass receivingClass = sf.getReceivingClass();

        if(sf.getStackFrameType().equals(StackFrame.StackFrameType.EVAL)){
            if(activeClass == null){
                staticVariables = runtime.getLocalStaticVariables(this);
            }else{
                staticVariables = activeClass.getLocalStaticVariables(this, true);
            }
        }else{
            if(activeClass == null){
                staticVariables = runtime.getLocalStaticVariables(this);
            }else if(receivingClass != null){
                staticVariables = receivingClass.getLocalStaticVariables(this, true);
            }else if(receivingObject != null){
                staticVariables = receivingObject.castToObject().getPHPClass().getLocalStaticVariables(this, true);
            }else{
                staticVariables = activeClass.getLocalStaticVariables(this, true);
            }
        }
        return staticVariables;
    }


    /**
     * Binds declared parameters by position into runtime.getLocals(). A reference argument is
     * aliased and a plain value is assigned. Extra arguments are ignored, and a null array counts
     * as no arguments. Example: with three parameters and two arguments, the third parameter goes
     * to processMissingArgument.
     */
    public void extractArguments(RuntimeInterpreter runtime, PHPValue[] args) {
        ArrayList<UserSpaceInvocableParamInfo> declaredArgInfoList = this.getParameterInfoList();

        int numDeclaredArgs = declaredArgInfoList.size();

        for (int currentArgPos = 0; currentArgPos < numDeclaredArgs; currentArgPos++) {
            UserSpaceInvocableParamInfo currentArgInfo = declaredArgInfoList.get(currentArgPos);
            if(args != null && currentArgPos < args.length){
                PHPValue parameterValue = args[currentArgPos];
                // Each argument must already carry a reference count of at least one before it is
                // bound to a local.
                assert parameterValue.getReferences() > 0 : "Argument was not correctly prepared: had refcount 0";
                if(parameterValue.isRef()) {
                    runtime.getLocals().assignRef(currentArgInfo.getByteName(), (PHPReference)parameterValue);
                }else{
                    runtime.getLocals().assignValue(currentArgInfo.getByteName(), parameterValue);
                }
            }else {
                processMissingArgument(runtime, currentArgPos, currentArgInfo);
            }
        }
    }

    /**
     * Convenience method for handling 3 parameter argument filling
     *
     */
    public void extractArguments(RuntimeInterpreter runtime, PHPValue first, PHPValue second, PHPValue third) {
        ArrayList<UserSpaceInvocableParamInfo> declaredArgInfoList = this.getParameterInfoList();
        
        int numDeclaredArgs = declaredArgInfoList.size();
        
        PHPValue parameterValue;
        
        for (int currentArgPos = 0; currentArgPos < numDeclaredArgs; currentArgPos++) {
            UserSpaceInvocableParamInfo currentArgInfo = declaredArgInfoList.get(currentArgPos);
            
            switch (currentArgPos) {
                case 0: parameterValue = first; break;
                case 1: parameterValue = second; break;
                case 2: parameterValue = third; break;
                    
                default: parameterValue = null; break;
            }

            if(parameterValue != null){
                assert parameterValue.getReferences() > 0 : "Argument was not correctly prepared: had refcount 0";
                if(parameterValue.isRef()) {
                    runtime.getLocals().assignRef(currentArgInfo.getByteName(), parameterValue.castToReference());
                }else{
                    runtime.getLocals().assignValue(currentArgInfo.getByteName(), parameterValue);
                }
            }else {
                processMissingArgument(runtime, currentArgPos, currentArgInfo);
            }
        }
    }

    /**
     * A default is evaluated afresh on each call and assigned to the local. A missing parameter
     * with no default only raises an E_WARNING, and its local is left unassigned.
     */
    private void processMissingArgument(RuntimeInterpreter runtime, int currentArgPos, UserSpaceInvocableParamInfo currentArgInfo) {
        if (currentArgInfo.hasDefaultValue()) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[]{currentArgPos, this};
                LOGGER.log(SAPILevel.DEBUG, "3051", inserts);
            }

            // the default value is evaluated at run time
            PHPValue defaultValue = currentArgInfo.getDefaultValue(runtime);
            runtime.getLocals().assignValue(currentArgInfo.getByteName(), defaultValue);
        }else{

            String[] activeClassInfo = runtime.getActiveClass();
            StackFrame stackFrame = runtime.getStackFrame();
            // The position is reported 1-based, so the first parameter is reported as 1. The
            // caller's file and line come from the frame at index 0.
            Object[] inserts = new Object[]{currentArgPos + 1, activeClassInfo[0] + activeClassInfo[1] + runtime.getActiveFunction(), stackFrame.getFileName(0),
                                            stackFrame.getLineNumber(0)};

            // The warning is located at this function's file and start line.
            runtime.getErrorHandler().raiseError(ErrorType.E_WARNING, null, "Function.MissingParam", inserts, getFileName(), getStartLineNumber());
        }
    }

    /*
     * Methods for the optimizer
     */
    public LocalMode getLocalMode() {
        return localMode;
    }

    /**
     * Cools a local mode down to UNCOOL, unless it is MAIN
     */
    public void unCool(){
        if (localMode != LocalMode.MAIN){
            localMode = LocalMode.UNCOOL;
        }
    }

    public void setLocalMain() {
        localMode = LocalMode.MAIN;
    }
    /**
     * Skips parameter names and names that were already added, so each name is listed once, in
     * first-seen order.
     */
    public void addLocal(ByteString name) {
        if (!usedNames.contains(name)) {
            local_variables.add(name);
            usedNames.add(name);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        if (declaringClassName==null){
            sb.append("function ");
        }else{
            sb.append("method ");
            sb.append(declaringClassName);
            sb.append('.');
        }

        sb.append(getFunctionName());
        sb.append('(');
        Iterator<UserSpaceInvocableParamInfo> paramIter = getParameterInfoList().iterator();
        while(paramIter.hasNext()) {
            sb.append(paramIter.next().getByteName());
            if (paramIter.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(") ");
        sb.append(localMode.name());
        sb.append(' ');
        Iterator<ByteString> localIter = local_variables.iterator();
        while(localIter.hasNext()) {
            sb.append(localIter.next());
            if (localIter.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
    /**
     * Returns the live list, so changes made by callers show up here and in toString.
     */
    public ArrayList<ByteString> getLocals() {		// todo: this return type seems wrong, does it need to be ArrayList or is collection sufficient?
        return local_variables;
    }

    public boolean isFunctionTraceOn() {
        return FUNCTION_TRACE_ON ;
    }

	@Override
    public ExecutableCode getExecutable(RuntimeInterpreter runtime) {
        if (runtime!=null && runtime.getOptions().isInstanceCacheEnabled()) {
            ExecutableCode myCode = runtime.getCachedExecutable(this);
            if (myCode==null) {
                myCode = getBodyCode().clone();
                runtime.setCachedExecutable(this, myCode);
            }
            return myCode;
        } else {
            return getBodyCode().clone();
        }
    }

	public boolean isMain() {
		return isMain;
	}

    @Override
    public void setAbstract(PHPMethod method) {
        isAbstract = true;
        code = new AbstractErrorAdapter(method);
    }

    @Override
    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isEvicted() {
        return isEvicted;
    }

    public void evict() {
        isEvicted = true;
    }

    /**
     * Overridden so that hint error messages use their userspace variants.
     *
     */
    @Override
    protected void raiseError(RuntimeInterpreter runtime, int type, String msgKey, Object[] inserts) {
        if (msgKey.startsWith("Hints")) {
            msgKey = msgKey.concat("Userspace");
        }

        runtime.getErrorHandler().raiseError(type, null, msgKey, inserts, getFileName(), getStartLineNumber());
    }

    @Override
    protected boolean argHasDefaultValue(int argNum) {
        return this.parameterInfoList.get(argNum).hasDefaultValue();
    }

    @Override
    public ProgramCacheEntry getProgramCacheEntry() {
        return programCacheEntry;
    }

    @Override
    public void setProgramCacheEntry(ProgramCacheEntry pc) {
        programCacheEntry = pc;
    }
}
