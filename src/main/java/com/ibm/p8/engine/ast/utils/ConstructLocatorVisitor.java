/*
 * Walks a parsed PHP script's syntax tree to find function and class declarations and build their
 * runtime objects before the script runs. Declarations whose parent is the scope node and whose
 * name is not yet known go to the direct lists with dynamic index -1; all others go to the
 * conditional lists and record their position there. While a class is open, activeClass,
 * activeProperty and activeMethod work as a small state machine: declaration nodes open them,
 * modifier terminals adjust them, and closing braces or semicolons commit and clear them. A stack
 * of user-space invocables tracks which function or method body is current, so variable, call,
 * include and eval nodes can flag it. Static variable statements are handed to the inner visitor,
 * which resolves initial values and files them in global, per-function or per-class tables exposed
 * by the getters.
 */
package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.AstTerminal_T_ABSTRACT;
import com.ibm.p8.engine.ast.AstTerminal_T_CURLY_CLOSE;
import com.ibm.p8.engine.ast.AstTerminal_T_EVAL;
import com.ibm.p8.engine.ast.AstTerminal_T_FINAL;
import com.ibm.p8.engine.ast.AstTerminal_T_INCLUDE;
import com.ibm.p8.engine.ast.AstTerminal_T_INCLUDE_ONCE;
import com.ibm.p8.engine.ast.AstTerminal_T_INTERFACE;
import com.ibm.p8.engine.ast.AstTerminal_T_PRIVATE;
import com.ibm.p8.engine.ast.AstTerminal_T_PROTECTED;
import com.ibm.p8.engine.ast.AstTerminal_T_PUBLIC;
import com.ibm.p8.engine.ast.AstTerminal_T_REQUIRE;
import com.ibm.p8.engine.ast.AstTerminal_T_REQUIRE_ONCE;
import com.ibm.p8.engine.ast.AstTerminal_T_SEMICOLON;
import com.ibm.p8.engine.ast.AstTerminal_T_STATIC;
import com.ibm.p8.engine.ast.AstTerminal_T_STRING;
import com.ibm.p8.engine.ast.AstTerminal_T_VAR;
import com.ibm.p8.engine.ast.AstTerminal_T_VARIABLE;
import com.ibm.p8.engine.ast.AstVisitor;
import com.ibm.p8.engine.ast.Astbase_variable_VariableVariable;
import com.ibm.p8.engine.ast.Astclass_constant_declaration_element;
import com.ibm.p8.engine.ast.Astclass_statement_ClassVariableDeclaration;
import com.ibm.p8.engine.ast.Astclass_statement_FunctionDeclaration;
import com.ibm.p8.engine.ast.Astclass_variable_declaration_element;
import com.ibm.p8.engine.ast.Astcompound_variable;
import com.ibm.p8.engine.ast.Astextends_from;
import com.ibm.p8.engine.ast.Astfunction_call;
import com.ibm.p8.engine.ast.Astglobal_var;
import com.ibm.p8.engine.ast.Astimplements_list;
import com.ibm.p8.engine.ast.Astinterface_extends_list;
import com.ibm.p8.engine.ast.Astinterface_list;
import com.ibm.p8.engine.ast.Astmethod_body;
import com.ibm.p8.engine.ast.Astnon_empty_member_modifiers;
import com.ibm.p8.engine.ast.Astnon_empty_parameter_list;
import com.ibm.p8.engine.ast.Astparameter_list;
import com.ibm.p8.engine.ast.Aststatic_var;
import com.ibm.p8.engine.ast.Aststatic_var_list;
import com.ibm.p8.engine.ast.Astunticked_class_declaration_statement;
import com.ibm.p8.engine.ast.Astunticked_function_declaration_statement;
import com.ibm.p8.engine.ast.Astunticked_statement_StaticVariableDeclaration;
import com.ibm.p8.engine.ast.InvocableDeclarationNode;
import com.ibm.p8.engine.core.CodeValueResolver;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StaticVariableScope;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPClassMember;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPILocals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

/**
 * This visitor locates the functions and classes. It will collect
 * global (un-nested) functions and classes;
 * conditionally defined functions or classes will also be located (those
 * are nested under the global scope, but under some if conditions or
 * something else)
 * Also - will create USF object for functions
 */
public class ConstructLocatorVisitor extends PreOrderVisitor implements AstVisitor
{

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);

	/**
	 * Used for the function and class registries, pre-execution error reporting, and running
	 * compiled default and constant values.
	 */
	private final RuntimeInterpreter runtime;

	// collects all direct child classes
	private final ArrayList<PHPClass> classes = new ArrayList<PHPClass>();

        // class names checked for redefinition
        private final ArrayList<NameString> classnames = new ArrayList<NameString>();
        
        // collects all conditionally declared classes
        private final ArrayList<PHPClass> conditionalclasses = new ArrayList<PHPClass>();

	// collects all direct child functions
	private final ArrayList<Invocable> functions = new ArrayList<Invocable>();
        
        // function names checked for redefinition
        private final ArrayList<NameString> functionnames = new ArrayList<NameString>();
        
        // collects all conditionally declared functions
        private final ArrayList<Invocable> conditionalfunctions = new ArrayList<Invocable>();
        
        // the class currently under processing
        private PHPClass activeClass; // null means top level
        
        // the class member currently on processing
        private PHPPropertyDescriptor activeProperty; // null means top level

        // the class member currently on processing
        private PHPMethod activeMethod; // null means top level

        // this is the scope node to collect classes and functions for
	private final Ast scopeNode;
	
	/**
	 * The top entry is the invocable whose body is being scanned. Function declarations push and
	 * their closing brace pops; methods push conditionally and pop at their body's closing brace,
	 * so the pushes and pops must stay in step or later nodes are charged to the wrong invocable.
	 */
	private Stack<UserSpaceInvocable> invocableStack = new Stack<UserSpaceInvocable>();
	
	// collect all global static variable declarations in the script.
	private final Map<ByteString, PHPValue> globalStaticVariables = new LinkedHashMap<ByteString, PHPValue>();
	
	// collect all static variable declarations of functions in the script.
	private final Map<Invocable, Map<ByteString, PHPValue>> localStaticVariables = new HashMap<Invocable, Map<ByteString, PHPValue>>();
        /**
         * Both flags are passed on unchanged to getUserSpaceInvocable, to every GeneratorContext
         * that compiles default values, and to the inner static visitor.
         */
        private final boolean ticks;
        private final boolean debug;
          

	/**
	 * The invocable passed in becomes the bottom of the stack and stands for code outside any
	 * declared function or method; the variable visit tolerates it being null.
	 */
	public ConstructLocatorVisitor(RuntimeInterpreter inruntime, Ast inscopenode, boolean ticks, boolean debug, UserSpaceInvocable invocable)
	{
		runtime = inruntime;
		scopeNode = inscopenode;
                this.ticks = ticks;
                this.debug = debug;
                invocableStack.push(invocable);
	}

	/**
	 * Returns the list itself, not a copy, and it is only filled as the tree is visited, so read
	 * it after the traversal; the other getters behave the same way.
	 */
	public ArrayList<Invocable> getFunctions()
	{
		return functions;
	}
	
        public ArrayList<Invocable> getConditionalFunctions()
        {
                return conditionalfunctions;
        }

        public ArrayList<PHPClass> getConditionalClasses()
        {
                return conditionalclasses;
        }
	
	public ArrayList<PHPClass> getClasses()
	{
		return classes;
	}

    /**
     * Both traversal hooks are empty; every action happens in the node-type-specific visit methods
     * below.
     */
    @Override
    protected void preVisit(Ast ast) {
    }

    @Override
    protected void postVisit(Ast ast) {
    }

    /**
     * Acts only on a function named __autoload: when its child 4 is a parameter list node of
     * either shown type, it logs message 1537 at SEVERE and raises a pre-execution E_ERROR
     * positioned at the file and line of child 2's token.
     */
    private void validateMagicFunction(Astunticked_function_declaration_statement ast)
    {
    	if (!ast.getFunctionName().equals("__autoload")) return;
    	Ast list = ast.getChild(4); // Formal_parameter_list
    	if (list instanceof Astnon_empty_parameter_list || list instanceof Astparameter_list) {
    		if (LOGGER.isLoggable(SAPILevel.SEVERE)) LOGGER.log(SAPILevel.SEVERE, "1537");
    		Token t = (ast.getChild(2)).getToken();
    		runtime.raisePreExecError(ErrorType.E_ERROR, "Parser.autoload", null, t.getScanner().fileName, t.getLine());
    	}
    }

    /**
     * Records each non-superglobal variable as a local of the current invocable, calling addLocal
     * every time the name appears. When error tracking is on and the name equals php_errormsg, the
     * invocable is also marked with setLocalMain.
     */
    @Override
    public void visitAstTerminal_T_VARIABLE(AstTerminal_T_VARIABLE ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	    if (!ast.isSuperGlobal() && activeInvocable != null) {
    	    	ByteString varName = ast.getVariableName();
        		activeInvocable.addLocal(varName);
        		ByteString TRACK_ERROR = runtime.getCommonEncode("php_errormsg");
        		if (runtime.getErrorHandler().isTrackErrors() && TRACK_ERROR.equals(varName)) {
        	    		activeInvocable.setLocalMain();
        		}
        	}
    }

    /**
     * Only a global statement naming a variable variable affects the invocable; plain global names
     * leave it unchanged.
     */
    @Override
    public void visitAstglobal_var(Astglobal_var ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	if (ast.isVariableVariable())
    		activeInvocable.unCool();
    }

    /**
     * A variable-variable base names its variable only at run time, so every such node calls
     * unCool on the current invocable.
     */
    @Override
    public void visitAstbase_variable_VariableVariable(Astbase_variable_VariableVariable ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.unCool();
    }

    /**
     * Every compound variable node likewise calls unCool on the current invocable.
     */
    @Override
    public void visitAstcompound_variable(Astcompound_variable ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.unCool();
    }

    /**
     * A call with no static name calls unCool and stops. A named call is looked up without raising
     * an error; only an InvocableFunction whose locals setting differs from XAPILocals.NONE marks
     * the caller with setLocalMain, and any other result, null included, leaves the caller
     * unchanged.
     */
    @Override
    public void visitAstfunction_call(Astfunction_call ast) {
    	
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	NameString functionName = ast.getFunctionName();
    	if (functionName == null) {
    		activeInvocable.unCool();
    		return;
    	}
    	Invocable function = runtime.getFunctions().lookupFunctionNoError(functionName);
            if (function instanceof InvocableFunction) {
            	if (((InvocableFunction)function).getLocals() != XAPILocals.NONE) {
            		activeInvocable.setLocalMain();
            	}
            }
    }

    /**
     * include, include_once, require, require_once and eval each mark the current invocable with
     * setLocalMain the same way; there is one method per terminal type because the visitor
     * dispatches by node type.
     */
    @Override
    public void visitAstTerminal_T_INCLUDE(AstTerminal_T_INCLUDE ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.setLocalMain();
    }

    @Override
    public void visitAstTerminal_T_INCLUDE_ONCE(AstTerminal_T_INCLUDE_ONCE ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.setLocalMain();
    }

    @Override
    public void visitAstTerminal_T_REQUIRE(AstTerminal_T_REQUIRE ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.setLocalMain();
    }

    @Override
    public void visitAstTerminal_T_REQUIRE_ONCE(AstTerminal_T_REQUIRE_ONCE ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.setLocalMain();
    }

    @Override
    public void visitAstTerminal_T_EVAL(AstTerminal_T_EVAL ast) {
    	UserSpaceInvocable activeInvocable = invocableStack.peek();
    	activeInvocable.setLocalMain();
    }
        	
        
	/**
	 * Obtains the declaration's invocable and pushes it so nested variables and calls are charged
	 * to it; it is popped at the closing brace whose parent is this node. A function directly
	 * under the scope node with an unknown name goes to functions with index -1. Every other one,
	 * including a top-level redeclaration of a known name, goes to conditionalfunctions with its
	 * list position, e.g. the third conditional function gets index 2.
	 */
	@Override
	public void visitAstunticked_function_declaration_statement(Astunticked_function_declaration_statement ast)
	{
		validateMagicFunction(ast);
                
                UserSpaceInvocable function = ast.getUserSpaceInvocable(runtime, this.ticks, debug);
                invocableStack.push(function);
                
                // if it was explicitly under global scope...
		if (scopeNode == ast.getParent() && !this.isAlreadyDefinedFunction(function.getFunctionName()))
		{
			functions.add(function);
                        ast.setDynamicIndex(-1);
		}
		else
		{
                        // it was nested under "global" like code, it must be conditionally defined at runtime
                        conditionalfunctions.add(function);
                        ast.setDynamicIndex(conditionalfunctions.size()-1);
		}
	}
        
        /**
         * Returns true when the runtime's class registry already reports the name, or when any
         * entry of classnames matches it via sameAs; otherwise false.
         */
        private boolean isAlreadyDefinedClass(NameString name)
        {
            // first make sure it is not a built-in class
            if (this.runtime.getClasses().isClassDefined(name,false))
                return true;
            
            // then check if we have it of our own conditional classes discovered during parsing
            Iterator<NameString> iter = this.classnames.iterator();
            while (iter.hasNext())
            {
                if (iter.next().sameAs(name))
                    return true;
            }
            
            return false;
        }
        
        /**
         * Same two-step test as isAlreadyDefinedClass, against the runtime's function registry and
         * then functionnames.
         */
        private boolean isAlreadyDefinedFunction(NameString name)
        {
            // first make sure it is not a built-in function
            if (this.runtime.getFunctions().isFunctionDefined(name))
                return true;
            
            
            // then check if we have it of our own conditional functions discovered during parsing
            Iterator<NameString> iter = this.functionnames.iterator();
            while (iter.hasNext())
            {
                if (iter.next().sameAs(name))
                    return true;
            }
            
            return false;
        }
        
	/**
	 * Opens a class: activeClass stays set until the closing brace whose parent is this node, so
	 * member, modifier, interface and extends visits in between attach to it. A class declaration
	 * met while another class is open raises E_COMPILE_ERROR.
	 */
	@Override
	public void visitAstunticked_class_declaration_statement(Astunticked_class_declaration_statement ast)
	{
            if (this.activeClass != null)
            {
                this.runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.NestedDeclaration", null, ast.getFileName(), ast.getLineNumber());
            }
            NameString name = ast.getClassName();
            
            // if it was explicitly within global scope and not already defined...
            if (scopeNode == ast.getParent() && !this.isAlreadyDefinedClass(name))
            {
            	activeClass = PHPClass.createUserspaceClass(name, ast);
                String docComment = ast.getDocCommentString();
                if (docComment!=null) activeClass.setDocComment(PHPString.create(docComment));
            	classes.add(activeClass);
                ast.setDynamicIndex(-1);
            }
            else
            {
                // it was nested under "global" like code, it must be conditionally defined at runtime
            	activeClass = PHPClass.createUserspaceClass(name, ast);
                // Both branches build the class the same way, copying the doc comment only when
                // one exists; only the target list and the dynamic index differ, following the
                // same placement rule as functions.
                String docComment = ast.getDocCommentString();
                if (docComment!=null) activeClass.setDocComment(PHPString.create(docComment));
            	this.conditionalclasses.add(activeClass);
                ast.setDynamicIndex(this.conditionalclasses.size()-1);
            }
        }
    
        /**
         * Closing braces commit open declarations. Under a method body, the finished activeMethod
         * is added to the class and the method's invocable is popped; under a class declaration,
         * activeClass is cleared; under a function declaration, that function's invocable is
         * popped. Braces with any other parent change nothing.
         */
        @Override
        public void visitAstTerminal_T_CURLY_CLOSE(AstTerminal_T_CURLY_CLOSE ast)
        {
            Ast parentNode = ast.getParent();
            
            if (parentNode instanceof Astmethod_body)
            {
                // A method body brace with no open class neither adds a method nor pops the stack.
                if (activeClass!=null)
                {
                    assert(activeMethod!=null);
                    activeClass.addMethod(runtime, activeMethod);
                    activeMethod = null;
                    invocableStack.pop();
                }
            }
            else if (parentNode instanceof Astunticked_class_declaration_statement)
            {
                assert(activeClass != null);
                activeClass = null;
            }
            else if (parentNode instanceof Astunticked_function_declaration_statement)
            {
            	invocableStack.pop();
            }
        }

        /**
         * Starts a method. Only the push depends on child 7 having children; the block below runs
         * for every method declared while a class is open. The method's pop happens at a closing
         * brace under Astmethod_body, so the two conditions must stay in step.
         */
        @Override
        public void visitAstclass_statement_FunctionDeclaration(Astclass_statement_FunctionDeclaration ast)
        {	
            UserSpaceInvocable methodBody = ast.getUserSpaceInvocable(runtime, this.ticks, debug);
            if (ast.getChild(7).getNumChildren()>0)
            	invocableStack.push(methodBody);
                if (activeClass!=null)
                {
                    assert(activeMethod==null);
                    
                    // The inner static visitor tests getDeclaringClassName to decide whether a
                    // static variable belongs to a class method or a plain function.
                    methodBody.setDeclaringClassName(activeClass.getName());
                    
                    // The method stays in activeMethod so final, abstract, static and visibility
                    // terminals can adjust it until its closing brace or semicolon commits it to
                    // the class.
                    activeMethod = new PHPMethod();
                    activeMethod.setName(methodBody.getFunctionName());
                    activeMethod.setMethodBody(methodBody);
                }
        }

        /**
         * Starts a property statement: activeProperty acts as a template holding line, file, doc
         * comment and whatever visibility or static flags modifier terminals set on it; each
         * declared element copies it, so modifiers applied before the elements are visited reach
         * every element. Interfaces reject member variables with E_COMPILE_ERROR. The template is
         * cleared at the statement's semicolon.
         */
        @Override
        public void visitAstclass_statement_ClassVariableDeclaration(Astclass_statement_ClassVariableDeclaration ast)
        {
            // nested node - we mark the start of a member declaration
            if (activeClass!=null)
            {
                assert(activeProperty==null);
                if (this.activeClass.getType() == PHPClass.PHPClassType.INTERFACE)
                {
                    runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InterfaceMemberVariable",
                            null, ast.getFileName(), ast.getLineNumber());
                }
                
                

                activeProperty = new PHPPropertyDescriptor();
                activeProperty.setLineNumber(ast.getLineNumber());
                activeProperty.setFileName(ast.getFileName());
                String docComment = ast.getDocCommentString();
                if (docComment!=null) activeProperty.setDocComment(PHPString.create(docComment));
            }
        }

        @Override
        public void visitAstclass_variable_declaration_element(Astclass_variable_declaration_element ast)
        {
            // nested node
            if (activeClass!=null)
            {
                assert(activeProperty!=null);
                // The copy is taken before the template's doc comment is set to FALSE, so in
                // public $a, $b; only $a carries the doc comment and $b gets FALSE.
                PHPPropertyDescriptor newProperty = new PHPPropertyDescriptor(activeProperty);
                activeProperty.setDocComment(PHPBoolean.FALSE);
                AstTerminal_T_VARIABLE nameNode = (AstTerminal_T_VARIABLE)ast.getChild(0);
                newProperty.setName(nameNode.getVariableName());
                PHPValue value;
                
                // One child means a bare name and a NULL default; with three children the default
                // expression is child 2.
                switch (ast.getNumChildren())
                {
                    case 1:
                        newProperty.setDefaultValue(PHPNull.NULL);
                        break;
                        
                    case 3:
                        Ast defaultValueNode = ast.getChild(2);
                        // The default expression is compiled with an empty list and no function
                        // context. If it needs delayed evaluation, the compiled code is wrapped in
                        // an unresolved value backed by a CodeValueResolver to run later;
                        // otherwise it runs now and its result is stored.
                        GeneratorContext generator = new GeneratorContext(runtime, new ArrayList<Ast>(), this.ticks, this.debug);
                        ExecutableCode code = generator.generate(null, defaultValueNode);
                        if (defaultValueNode.requiresDelayedEvaluation()) 
                        {
                            CodeValueResolver callback = new CodeValueResolver(code);
                            newProperty.setDefaultValue(PHPUnresolved.createUnresolved(callback));
                            break;
                        }
                        value = code.executeFunction(runtime,null);
                        newProperty.setDefaultValue(value);
                        break;
                        
                    default:
                        assert(false);
                }
                
                // Each element becomes a separate property of the class, sharing the template's
                // modifiers and location.
                activeClass.addProperty(runtime, newProperty);
            }
        }

        /**
         * A semicolon ends either a property statement, clearing the template, or a method with no
         * body, which is marked declaration-only and added to the class at once. No stack pop
         * happens on this path.
         */
        @Override
        public void visitAstTerminal_T_SEMICOLON(AstTerminal_T_SEMICOLON ast)
        {
            Ast parent = ast.getParent();
            // members end with semicolon
            if (parent instanceof Astclass_statement_ClassVariableDeclaration)
            {
                if (activeClass!=null)
                {
                    assert(activeProperty!=null);
                    activeProperty = null;
                }
            }
            else if (parent instanceof Astclass_statement_FunctionDeclaration)
            {
                if (activeClass!=null)
                {
                    assert(activeMethod!=null);
                    activeMethod.setDeclarationOnly(true);
                    activeClass.addMethod(runtime, activeMethod);
                    activeMethod = null;
                }
            }
        }
        
        @Override
        public void visitAstTerminal_T_STRING(AstTerminal_T_STRING ast)
        {
            // Only names whose parent is an implements list, interface-extends list or interface
            // list are taken as interfaces of the open class; other string terminals inside a
            // class are ignored here.
            if (activeClass!=null)
            {
                Ast parent = ast.getParent();
                // could be interface list
                if (parent instanceof Astimplements_list ||
                    parent instanceof Astinterface_extends_list ||
                    parent instanceof Astinterface_list)
                {
                    assert(activeMethod==null && activeProperty==null);
                    NameString interfaceName = ast.getToken().toNameString();
                    
                    // self and parent are compared with sameAs and raise E_COMPILE_ERROR.
                    if (interfaceName.sameAs(PHPClass.SELF) || interfaceName.sameAs(PHPClass.PARENT))
                    {
                        runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InvalidInterfaceName", new Object[]{interfaceName}, ast.getFileName(), ast.getLineNumber());
                    }
                    
                    activeClass.addInterface(interfaceName);
                }
            }                
        }
        
        /**
         * The static keyword may sit inside one or more nested Astnon_empty_member_modifiers
         * nodes, so the loop climbs past them to the statement that owns it. A property statement
         * sets the template's static flag; a method declaration makes its invocable static. A
         * static keyword with any other owner, such as a static variable statement in a method
         * body, is ignored here.
         */
        @Override
        public void visitAstTerminal_T_STATIC(AstTerminal_T_STATIC ast)
        {
            if (activeClass!=null)
            {
                Ast identifier = ast.getParent();
                while (identifier instanceof Astnon_empty_member_modifiers)
                {
                    identifier = identifier.getParent();
                }
                if (identifier instanceof Astclass_statement_ClassVariableDeclaration)
                {
                    assert(activeProperty!=null);
                    // TODO: allow to happen only once by caching the scanners and checking if we were already there, 
                    // if yes the parse is invalid
                    activeProperty.setStatic(true);
                }
                else if (identifier instanceof Astclass_statement_FunctionDeclaration)
                {
                    assert(activeMethod!=null);
                    activeMethod.getMethodBody().setStatic(true);
                }
            }
        }
        
        
        /**
         * var is accepted only while a property template is open, which the assertion requires,
         * and means public.
         */
        @Override
        public void visitAstTerminal_T_VAR(AstTerminal_T_VAR ast)
        {
            if (activeClass!=null)
            {
                assert(activeProperty != null);
                this.setMemberVisibility(ast, Visibility.PUBLIC);
            }            
        }

        /**
         * public, protected and private each go through setMemberVisibility, which decides whether
         * the property template or the method receives the value.
         */
        @Override
        public void visitAstTerminal_T_PUBLIC(AstTerminal_T_PUBLIC ast)
        {
            if (activeClass!=null)
            {
                this.setMemberVisibility(ast, Visibility.PUBLIC);
            }            
        }
        

        @Override
        public void visitAstTerminal_T_PROTECTED(AstTerminal_T_PROTECTED ast)
        {
            if (activeClass!=null)
            {
                this.setMemberVisibility(ast, Visibility.PROTECTED);
            }            
        }

        @Override
        public void visitAstTerminal_T_PRIVATE(AstTerminal_T_PRIVATE ast)
        {
            if (activeClass!=null)
            {
                this.setMemberVisibility(ast, Visibility.PRIVATE);
            }
        }
        
        /**
         * Prefers the open property over the open method. A modifier that differs from an already
         * set visibility raises E_COMPILE_ERROR, e.g. public private $x; repeating the same one,
         * as in public public, passes this check.
         */
        private void setMemberVisibility(Ast ast, Visibility visibilityToSet)
        {
            assert(this.activeProperty!=null || this.activeMethod!=null);
            PHPClassMember memberToSet = (this.activeProperty==null)?this.activeMethod:this.activeProperty;
            Visibility currentVisibility = memberToSet.getVisibility();
            if (currentVisibility !=null && currentVisibility != visibilityToSet)
            {
                runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.MultipleAccessModifiers", null, ast.getFileName(), ast.getLineNumber());
            }

            memberToSet.setVisibility(visibilityToSet);
        }

        /**
         * Child 0 of a constant element is its name and child 2 its value expression. An array
         * value raises E_COMPILE_ERROR and the constant is skipped. Otherwise a public descriptor
         * is built, its value is resolved now or wrapped for later with the same scheme as
         * property defaults, and addConstant registers it with the class.
         */
        @Override
        public void visitAstclass_constant_declaration_element(Astclass_constant_declaration_element ast)
        {
            if (activeClass != null)
            {
                assert(ast.getChild(0) instanceof AstTerminal_T_STRING);
                ByteString constantName = ast.getChild(0).getToken().toByteString();
                Ast constantNode = ast.getChild(2);
                
                if (constantNode.isStaticArrayDeclaration())
                {
                    runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.ArrayAsConstant", null, constantNode.getFileName(), constantNode.getLineNumber());
                    return;
                }
                
                PHPPropertyDescriptor constantProp = new PHPPropertyDescriptor();
                constantProp.setVisibility(Visibility.PUBLIC);
                constantProp.setName(constantName);
                constantProp.setLineNumber(ast.getLineNumber());
                constantProp.setFileName(ast.getFileName());
                
                PHPValue value;
                GeneratorContext generator = new GeneratorContext(runtime, new ArrayList<Ast>(), this.ticks, this.debug);
                ExecutableCode code = generator.generate(null, constantNode);
                if (constantNode.requiresDelayedEvaluation()) 
                {
                    CodeValueResolver callback = new CodeValueResolver(code);
                    constantProp.setDefaultValue(PHPUnresolved.createUnresolved(callback));
                }
                else
                {
                    value = code.executeFunction(runtime,null);
                    constantProp.setDefaultValue(value);
                }

                activeClass.addConstant(runtime, constantProp);
            }
        }

        @Override
        public void visitAstextends_from(Astextends_from ast)
        {
            if (activeClass != null)
            {
                // An extends node with no children means the class has no parent, and nothing is
                // set.
                if (ast.getNumChildren()==0) return;
                assert(ast.getChild(1) instanceof AstTerminal_T_STRING);
                NameString superClassName = ast.getChild(1).getToken().toNameString();
                // The comparison uses lowerCase(), so self and parent are rejected in any letter
                // case, e.g. extends Parent fails as well.
                if ("self".equals(superClassName.lowerCase()) || "parent".equals(superClassName.lowerCase()))
                {
                    runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InvalidName", new Object[]{superClassName}, ast.getFileName(), ast.getLineNumber());
                }
                activeClass.setSuperClassName(superClassName);
            }
        }

        /**
         * final goes to whichever declaration is open: the property template first, then the
         * method, otherwise the class itself. A method already marked abstract raises
         * E_COMPILE_ERROR; with the matching check in visitAstTerminal_T_ABSTRACT, the clash is
         * caught whichever keyword comes second.
         */
        @Override
        public void visitAstTerminal_T_FINAL(AstTerminal_T_FINAL ast)
        {
            if (activeClass != null)
            {
                if (activeProperty != null)
                {
                    assert(activeMethod == null);
                    activeProperty.setFinal(true);
                }
                else if (activeMethod != null)
                {
                    if (activeMethod.isAbstract())
                        runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.AbstractFinal", null, ast.getFileName(), ast.getLineNumber());
                    activeMethod.setFinal(true);
                }
                else
                {
                    activeClass.setFinal(true);
                }
            }
        }

        /**
         * abstract on a property raises E_COMPILE_ERROR. On a method it checks for final and for
         * an enclosing interface, then marks the method abstract; with no member open it sets the
         * class type to ABSTRACT.
         */
        @Override
        public void visitAstTerminal_T_ABSTRACT(AstTerminal_T_ABSTRACT ast)
        {
            if (activeClass != null)
            {
                if (activeProperty != null)
                {
                    assert(activeMethod == null);
                    runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.AbstractProperty", null, ast.getFileName(), ast.getLineNumber());
                }
                else if (activeMethod != null)
                {
                    if (activeMethod.isFinal())
                        runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.AbstractFinal", null, ast.getFileName(), ast.getLineNumber());
                    if (activeClass.getType() == PHPClass.PHPClassType.INTERFACE)
                    {
                        // The error insert joins class and method name with ::, e.g. Foo::bar.
                        Object[] inserts = new Object[]{activeClass.getName() + "::" + activeMethod.getName()};
                        runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InterfaceAccess", inserts, ast.getFileName(), ast.getLineNumber());
                    }
                    activeMethod.setAbstract();
                }
                else
                {
                    activeClass.setType(PHPClass.PHPClassType.ABSTRACT);
                }
            }
        }
        
        /**
         * Sets the open class's type to INTERFACE; the interface checks in property and abstract
         * handling only take effect once this has been set.
         */
        @Override
        public void visitAstTerminal_T_INTERFACE(AstTerminal_T_INTERFACE ast)
        {
            if (activeClass != null)
            {
                assert(activeMethod == null && activeProperty == null);
                activeClass.setType(PHPClass.PHPClassType.INTERFACE);
            }
        }
        

        /**
         * Handles a static statement only when the scope node has no parent, which the early
         * return enforces. It walks up the parents, stopping before the root, to the nearest
         * InvocableDeclarationNode; finding none leaves scope null, meaning a global static. The
         * subtree at child 1 is then handed to StaticDeclarationVisitor.
         */
        @Override
        public void visitAstunticked_statement_StaticVariableDeclaration(Astunticked_statement_StaticVariableDeclaration ast)
        {
        	final int TREE = 1;
        	final int EXPECTED_CHILDREN = 3; // STATIC,VAR,SEMICOLON
        	assert(ast.getNumChildren() == EXPECTED_CHILDREN);
        	assert((ast.getChild(TREE) instanceof AstTerminal_T_VARIABLE)
                || (ast.getChild(TREE) instanceof Aststatic_var)
                || (ast.getChild(TREE) instanceof Aststatic_var_list));
        	
        	if (scopeNode.getParent() != null)
        		return;
			
        	Ast ancestor = ast.getParent(); 
			StaticVariableScope scope = null;
        	for (; ancestor.getParent() != null; ancestor = ancestor.getParent()){
				if (ancestor instanceof InvocableDeclarationNode){
					scope = ((InvocableDeclarationNode)ancestor).getUserSpaceInvocable(this.runtime, this.ticks, this.debug);
					break;
				}
			}
			
			StaticDeclarationVisitor v = new StaticDeclarationVisitor(this.runtime, scope, this.ticks, this.debug);
			final Ast staticTree = ast.getChild(TREE);
			v.visit(staticTree);
		}
		
		/**
		 * We traverse the Static Declaration tree with this visitor, during which:
		 *   1) We resolve their initial values
		 *   2) Construct and resolve static Variable names from AstTerminal_T_VARIABLE nodes
		 *   3) Stick the names and values in the static variable table
		 *      This will run only if the scope node (script) is at the top level, 
		 *      And the variables are stuck to the Invocable indicated by "scope" 
		 *      (or they are stuck to the PHPClass if "scope" is a ClassMethod)
		 */
    class StaticDeclarationVisitor extends PreOrderVisitor {
		private RuntimeInterpreter runtime;
		private StaticVariableScope scope;
		/**
		 * Carries the value computed at a static_var node to the variable terminal beneath it; it
		 * starts as NULL, so a bare static $x; with no static_var node stores NULL.
		 */
		private PHPValue initialValue = PHPNull.NULL;
	    private final boolean ticks;
	    private final boolean debug;
		
		public StaticDeclarationVisitor(RuntimeInterpreter inRuntime, StaticVariableScope inScope, boolean ticks, boolean debug) {
			this.runtime = inRuntime;
			this.scope = inScope;
	        this.ticks = ticks;
	        this.debug = debug;
		}
		
		@Override
		protected void postVisit(Ast node){}
		
		@Override
		protected void preVisit(Ast node){}
		
		/**
		 * Files the variable in one of three tables: a method's statics go into the open class's
		 * map for that invocable, a plain function's into localStaticVariables, and a scope of
		 * null into globalStaticVariables. Putting an existing name replaces its value but keeps
		 * its original position in the LinkedHashMap.
		 */
		@Override
		public void visitAstTerminal_T_VARIABLE(AstTerminal_T_VARIABLE node){
			final ByteString varName = node.getVariableName();
			if (this.scope != null){
				assert(this.scope instanceof Invocable);
				if (((Invocable)this.scope).getDeclaringClassName() != null)
				{
					// Reads the outer visitor's activeClass, so it relies on the static statement
					// being visited while its class is still open.
					Map<ByteString, PHPValue> map = ConstructLocatorVisitor.this.activeClass.getInitialLocalStaticVariables((Invocable)this.scope, true);
					map.put(varName, this.initialValue);
				}
				else
				{
					Map<ByteString, PHPValue> mapForScope = ConstructLocatorVisitor.this.localStaticVariables.get(this.scope);
					// The per-function map is created on first use as a LinkedHashMap so the
					// function's statics keep declaration order.
					if (mapForScope == null)
					{
						mapForScope = new LinkedHashMap<ByteString, PHPValue>();
						ConstructLocatorVisitor.this.localStaticVariables.put((Invocable)this.scope, mapForScope);
					}
					mapForScope.put(varName, this.initialValue);
				}
				if (ConstructLocatorVisitor.LOGGER.isLoggable(SAPILevel.DEBUG)) {
					// For static $n = 0; in function foo, the inserts are the variable name, the
					// text function foo() and the value's type name.
					final String scopeName = "function " + ((Invocable)this.scope).getFunctionName() + "()";
					final Object[] inserts = new Object[] {varName, scopeName, this.initialValue.getType().name()};
					ConstructLocatorVisitor.LOGGER.log(SAPILevel.DEBUG, "3102", inserts);
				}
			}
			else{
				ConstructLocatorVisitor.this.globalStaticVariables.put(varName, this.initialValue);
				if (ConstructLocatorVisitor.LOGGER.isLoggable(SAPILevel.DEBUG)) {
					final Object[] inserts = new Object[] {varName, this.initialValue.getType().name()};
					ConstructLocatorVisitor.LOGGER.log(SAPILevel.DEBUG, "3110", inserts);
				}
			}
		}
		
		/**
		 * Must run before the variable terminal under it is visited. For static $a = 1, $b; the
		 * first static_var sets 1 for $a, then the second resets initialValue to NULL for $b, so
		 * no value carries over between entries.
		 */
		@Override
		public void visitAststatic_var(Aststatic_var node){
			assert(node.getChild(Aststatic_var.getLHS()) instanceof AstTerminal_T_VARIABLE);
			if (node.hasInitialValue()){
				final GeneratorContext generator = new GeneratorContext(runtime, new ArrayList<Ast>(), this.ticks, this.debug);
				final Ast defaultValueNode = node.getChild(Aststatic_var.getRHS());
				final ExecutableCode valueCode = generator.generate(null, defaultValueNode);
				// Same scheme as property defaults: delayed expressions become unresolved values
				// backed by a CodeValueResolver, others are executed now.
				if (defaultValueNode.requiresDelayedEvaluation()) 
                {
                    CodeValueResolver callback = new CodeValueResolver(valueCode);
                    this.initialValue = PHPUnresolved.createUnresolved(callback);
                }
                else
                {
                    this.initialValue = valueCode.executeFunction(runtime, null);
                }
			}
			else{
				this.initialValue = PHPNull.NULL;
			}
		}
	}
		
		/**
		 * Returns the visitor's own map, filled during traversal in declaration order.
		 */
		public Map<ByteString, PHPValue> getGlobalStaticVariables() {
			return this.globalStaticVariables;
		}
		
		/**
		 * Keyed by invocable; holds only statics of functions with no declaring class name, since
		 * method statics go to the class.
		 */
		public Map<Invocable, Map<ByteString, PHPValue>> getLocalStaticVariables() {
			return this.localStaticVariables;
		}
    
}
