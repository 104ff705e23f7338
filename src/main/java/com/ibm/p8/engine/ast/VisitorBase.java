/*
 * Gives every AstVisitor callback a default body, so a visitor can extend this class and override
 * only the node types it handles. Each default ignores the node's contents, does not visit its
 * children, changes no state, and at most writes one debug-level record through a single static
 * logger. That record carries the visitor instance and the node's runtime class, so a trace shows
 * which visitor reached a node type it does not handle. Because the class is concrete, it must
 * define every method AstVisitor declares, and a method added to the interface must be added here
 * as well. Instances hold no fields, so the visit methods need no particular call order.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * A base class implementing the "visitor" class.
 * Every visit method only logs message "3059" at debug level with this visitor and the node class.
 */
public class VisitorBase implements AstVisitor{
    /**
     * Fetched once, when the class is initialised, from P8LogManager._instance for the Interpreter
     * component. Being static, it is shared by every instance and every subclass, so a level
     * change on this logger affects all of them at once.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);

	// ***************************************************************
	//   AstTerminal AstNodes 
	// ***************************************************************
	@Override
	public void visitAstTerminal_T_STRING(AstTerminal_T_STRING ast){
	    // The level check comes first so that, with debug output off, no Object array is built and
	    // getClass is not called. The whole cost of an unhandled node is then one isLoggable call.
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        // Logger.log with an Object array attaches both values to the log record as
	        // parameters. Because this is the concrete visitor, a subclass that did not override
	        // the method appears under its own class, not as VisitorBase.
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Nothing is read from the node except its class, so an override can have any body. An
	 * override that calls super keeps this debug trace and gains no other effect.
	 */
	@Override
	public void visitAstTerminal_T_BINARY(AstTerminal_T_BINARY ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The runtime class is logged, not the declared parameter type, so a subclass of
	 * Astpossibly_binary that arrives here is named as that subclass in the record.
	 */
	@Override
	public void visitAstpossibly_binary(Astpossibly_binary ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * What happens on a null node depends on the logger level. With debug off, a null argument
	 * returns silently. With debug on, ast.getClass() throws NullPointerException before anything
	 * is logged.
	 */
	@Override
	public void visitAstTerminal_T_VARIABLE(AstTerminal_T_VARIABLE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * For example, a visitor subclass that overrides none of the terminal methods and meets an
	 * AstTerminal_T_INC node with debug enabled produces one record. Its two parameters are that
	 * visitor and AstTerminal_T_INC.class.
	 */
	@Override
	public void visitAstTerminal_T_INC(AstTerminal_T_INC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The node's children, if it has any, are not reached from here. A walk that depends on this
	 * default stops at this node.
	 */
	@Override
	public void visitAstTerminal_T_DEC(AstTerminal_T_DEC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astsign sits among the terminal defaults although its type name lacks the AstTerminal_
	 * prefix. It is handled exactly like the methods around it.
	 */
	@Override
	public void visitAstsign(Astsign ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Every default uses the same message key, "3059". The second parameter, the node class, is
	 * therefore the only thing that tells records for this node type apart from those for any
	 * other.
	 */
	@Override
	public void visitAstTerminal_T_PLUS(AstTerminal_T_PLUS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * isLoggable reads the logger's level on each call, so raising or lowering the level while the
	 * program runs changes the behaviour of the very next visit.
	 */
	@Override
	public void visitAstTerminal_T_MINUS(AstTerminal_T_MINUS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DOLLAR(AstTerminal_T_DOLLAR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Nothing is returned and no field is written, so calling this once or many times on the same
	 * visitor leaves no state behind, only log records.
	 */
	@Override
	public void visitAstTerminal_T_CONSTANT_ENCAPSED_STRING(AstTerminal_T_CONSTANT_ENCAPSED_STRING ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A subclass that handles this node normally replaces the whole body. The debug record is then
	 * no longer written unless the override calls super.
	 */
	@Override
	public void visitAstTerminal_T_ARRAY(AstTerminal_T_ARRAY ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Each node type has its own method name rather than an overload of one visit name. The code
	 * that runs is picked by the name the caller invokes, not by overload resolution on the
	 * argument's static type.
	 */
	@Override
	public void visitAstTerminal_T_LPAR(AstTerminal_T_LPAR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Any fields the node carries are left unread and unchanged. Only getClass is invoked on it,
	 * and only when debug logging is on.
	 */
	@Override
	public void visitAstTerminal_T_ASTERISK(AstTerminal_T_ASTERISK ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * No shared helper sits behind these identical bodies. Changing the fallback for all node
	 * types, for example its message key or level, means editing every method separately.
	 */
	@Override
	public void visitAstTerminal_T_SLASH(AstTerminal_T_SLASH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * This default never throws for a non-null node. A visitor that must reject unsupported node
	 * types has to override the method itself to do so.
	 */
	@Override
	public void visitAstTerminal_T_NEW(AstTerminal_T_NEW ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * With the logger at debug, visiting one AstTerminal_T_LNUMBER node builds one two-element
	 * array and emits one record. With debug off, the method runs only the level check and
	 * returns.
	 */
	@Override
	public void visitAstTerminal_T_LNUMBER(AstTerminal_T_LNUMBER ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * VisitorBase is not abstract, so a plain instance can be passed wherever an AstVisitor is
	 * expected. Every visit it receives is then only traced.
	 */
	@Override
	public void visitAstTerminal_T_DNUMBER(AstTerminal_T_DNUMBER ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * getClass is evaluated at log time on the object actually passed. The class recorded is the
	 * node's real class, even when the caller holds the node through a supertype.
	 */
	@Override
	public void visitAstTerminal_T_CLASS_C(AstTerminal_T_CLASS_C ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A new Object array is allocated for each logged visit. Under heavy debug tracing, every
	 * unhandled node costs one small allocation plus whatever the logger's handlers do.
	 */
	@Override
	public void visitAstTerminal_T_METHOD_C(AstTerminal_T_METHOD_C ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The ast parameter serves only as the source of the class name. A subclass override may use
	 * the node freely, because this default makes no assumptions about its state.
	 */
	@Override
	public void visitAstTerminal_T_FUNC_C(AstTerminal_T_FUNC_C ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Overriding this method changes behaviour only for AstTerminal_T_DOUBLE_QUOTE. The
	 * neighbouring quote types at the next two methods keep their own defaults.
	 */
	@Override
	public void visitAstTerminal_T_DOUBLE_QUOTE(AstTerminal_T_DOUBLE_QUOTE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Defaults for separate node types do not fall through to one another. Overriding
	 * AstTerminal_T_DOUBLE_QUOTE leaves this method for AstTerminal_T_SINGLE_QUOTE tracing as
	 * before.
	 */
	@Override
	public void visitAstTerminal_T_SINGLE_QUOTE(AstTerminal_T_SINGLE_QUOTE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The method is void and catches nothing. Any exception a logging handler might raise is not
	 * caught here and propagates to the caller of the visit.
	 */
	@Override
	public void visitAstTerminal_T_BACK_QUOTE(AstTerminal_T_BACK_QUOTE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * When a subclass overrides only some methods, this default shows in debug output which of the
	 * remaining types were actually visited. That output is how to find node types a visitor still
	 * needs to handle.
	 */
	@Override
	public void visitAstTerminal_T_TILDE(AstTerminal_T_TILDE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The cast terminals from AstTerminal_T_INT_CAST to AstTerminal_T_UNSET_CAST each have a
	 * separate default, eight methods in all. A visitor covering casts must override each of them.
	 */
	@Override
	public void visitAstTerminal_T_INT_CAST(AstTerminal_T_INT_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DOUBLE_CAST(AstTerminal_T_DOUBLE_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * AstTerminal_T_FLOAT_CAST and AstTerminal_T_DOUBLE_CAST are different parameter types here,
	 * so a subclass that treats them alike must override both methods.
	 */
	@Override
	public void visitAstTerminal_T_FLOAT_CAST(AstTerminal_T_FLOAT_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_STRING_CAST(AstTerminal_T_STRING_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ARRAY_CAST(AstTerminal_T_ARRAY_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * As with every method in this section, the body has no branch on the node's contents. The one
	 * decision it makes is whether the logger accepts DEBUG.
	 */
	@Override
	public void visitAstTerminal_T_OBJECT_CAST(AstTerminal_T_OBJECT_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_BOOL_CAST(AstTerminal_T_BOOL_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The record is written at SAPILevel.DEBUG, so whether it is kept depends on that level being
	 * enabled on this logger or inherited from its parents.
	 */
	@Override
	public void visitAstTerminal_T_UNSET_CAST(AstTerminal_T_UNSET_CAST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_AT_MARK(AstTerminal_T_AT_MARK ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Visiting this node creates nothing and copies nothing. Any object the traversal holds is
	 * left exactly as it was after this default returns.
	 */
	@Override
	public void visitAstTerminal_T_CLONE(AstTerminal_T_CLONE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_EXIT(AstTerminal_T_EXIT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * An override must keep the exact parameter type AstTerminal_T_STRING_VARNAME. A method in a
	 * subclass that takes a supertype would be a new overload, and this default would still run.
	 */
	@Override
	public void visitAstTerminal_T_STRING_VARNAME(AstTerminal_T_STRING_VARNAME ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_START_HEREDOC(AstTerminal_T_START_HEREDOC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The debug record does not include the node's value or position, only its class. To see more
	 * about an unhandled node, a subclass has to override the method and log the details itself.
	 */
	@Override
	public void visitAstTerminal_T_EXCLAMATION(AstTerminal_T_EXCLAMATION ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_SL(AstTerminal_T_SL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * This default and its left-shift sibling above are independent. Neither delegates to the
	 * other, and a subclass may override one while keeping the other.
	 */
	@Override
	public void visitAstTerminal_T_SR(AstTerminal_T_SR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PERIOD(AstTerminal_T_PERIOD ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Because the default returns normally, a driver that calls visit methods in sequence carries
	 * on to its next call after this node. Nothing here signals that the node went unhandled.
	 */
	@Override
	public void visitAstTerminal_T_CURLY_OPEN(AstTerminal_T_CURLY_OPEN ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_LIST(AstTerminal_T_LIST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The body ignores the visitor's own state as well as the node's. The same VisitorBase
	 * instance gives the same result for any node of this type.
	 */
	@Override
	public void visitAstTerminal_T_CARET(AstTerminal_T_CARET ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_BOOLEAN_AND(AstTerminal_T_BOOLEAN_AND ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Only the level check can short-circuit the method. For any non-null node the rest of the
	 * body either logs once or does nothing.
	 */
	@Override
	public void visitAstTerminal_T_VERTICAL_LINE(AstTerminal_T_VERTICAL_LINE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_SEMICOLON(AstTerminal_T_SEMICOLON ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Passing the visitor itself as a log parameter means its string form is produced only if and
	 * when a handler formats the record, not at the call.
	 */
	@Override
	public void visitAstTerminal_T_PRINT(AstTerminal_T_PRINT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_CURLY_CLOSE(AstTerminal_T_CURLY_CLOSE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The include-style terminals from here to AstTerminal_T_REQUIRE_ONCE each have their own
	 * default. Overriding one of them does not affect the other four.
	 */
	@Override
	public void visitAstTerminal_T_INCLUDE(AstTerminal_T_INCLUDE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_INCLUDE_ONCE(AstTerminal_T_INCLUDE_ONCE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Nothing about the node is evaluated here, so whatever the node stands for has no effect
	 * until a subclass override acts on it.
	 */
	@Override
	public void visitAstTerminal_T_EVAL(AstTerminal_T_EVAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_REQUIRE(AstTerminal_T_REQUIRE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The last of the include-style terminal defaults. Like the rest, it only traces the visit.
	 */
	@Override
	public void visitAstTerminal_T_REQUIRE_ONCE(AstTerminal_T_REQUIRE_ONCE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Assignment-operator terminals start here. Each has its own default, and none of them reads
	 * or writes anything beyond the shared logger.
	 */
	@Override
	public void visitAstTerminal_T_EQUAL(AstTerminal_T_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_BRACKET_OPEN(AstTerminal_T_BRACKET_OPEN ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The compound-assignment terminal methods from AstTerminal_T_PLUS_EQUAL to
	 * AstTerminal_T_SR_EQUAL, and AstTerminal_T_SHR_EQUAL further down, are separate methods. A
	 * visitor covering them must override each one.
	 */
	@Override
	public void visitAstTerminal_T_ISSET(AstTerminal_T_ISSET ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_EMPTY(AstTerminal_T_EMPTY ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A subclass that treats this node like AstTerminal_T_BOOLEAN_AND still has to override both
	 * methods, since each node type reaches only its own default.
	 */
	@Override
	public void visitAstTerminal_T_LOGICAL_AND(AstTerminal_T_LOGICAL_AND ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PLUS_EQUAL(AstTerminal_T_PLUS_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_MINUS_EQUAL(AstTerminal_T_MINUS_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The same two parameters appear in every record, so log analysis can group unhandled visits
	 * by the class in the second position.
	 */
	@Override
	public void visitAstTerminal_T_MUL_EQUAL(AstTerminal_T_MUL_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DIV_EQUAL(AstTerminal_T_DIV_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Calling this default through super from an override gives the same record as not overriding
	 * at all. That record is written before or after the override's own work, depending on where
	 * the call is placed.
	 */
	@Override
	public void visitAstTerminal_T_CONCAT_EQUAL(AstTerminal_T_CONCAT_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_MOD_EQUAL(AstTerminal_T_MOD_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * No checks are made on the node's type beyond what the compiler enforces. A caller must pass
	 * an AstTerminal_T_AND_EQUAL, or the call does not compile.
	 */
	@Override
	public void visitAstTerminal_T_AND_EQUAL(AstTerminal_T_AND_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_OR_EQUAL(AstTerminal_T_OR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The logger is looked up once per class, not per call, so this method does no lookup work of
	 * its own even when debug is on.
	 */
	@Override
	public void visitAstTerminal_T_XOR_EQUAL(AstTerminal_T_XOR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_SL_EQUAL(AstTerminal_T_SL_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * If the logger's level is lowered to debug while a long walk is running, records start at the
	 * next node visited. Earlier nodes are not replayed.
	 */
	@Override
	public void visitAstTerminal_T_SR_EQUAL(AstTerminal_T_SR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_OBJECT_OPERATOR(AstTerminal_T_OBJECT_OPERATOR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The node is never stored in this object, so the visitor keeps no reference to it after the
	 * method returns. Only a log record written with debug on may still refer to its class.
	 */
	@Override
	public void visitAstTerminal_T_LOGICAL_XOR(AstTerminal_T_LOGICAL_XOR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_COLON(AstTerminal_T_COLON ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The default gives no result that a caller could use to tell whether the node was handled. A
	 * subclass that needs such a signal must record it in its own state.
	 */
	@Override
	public void visitAstTerminal_T_AMPERSAND(AstTerminal_T_AMPERSAND ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_NUM_STRING(AstTerminal_T_NUM_STRING ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Overriding this method with a stricter access modifier is not allowed, because it is public
	 * here and in AstVisitor. An override must stay public.
	 */
	@Override
	public void visitAstTerminal_T_STATIC(AstTerminal_T_STATIC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_BRACKET_CLOSE(AstTerminal_T_BRACKET_CLOSE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Same pattern as the other logical-operator defaults. It is independent of
	 * AstTerminal_T_LOGICAL_AND and AstTerminal_T_LOGICAL_XOR above.
	 */
	@Override
	public void visitAstTerminal_T_LOGICAL_OR(AstTerminal_T_LOGICAL_OR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_CHARACTER(AstTerminal_T_CHARACTER ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Even for this node type the default logs at debug level only. Nothing here raises the level
	 * or reports the visit as an error.
	 */
	@Override
	public void visitAstTerminal_T_BAD_CHARACTER(AstTerminal_T_BAD_CHARACTER ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENCAPSED_AND_WHITESPACE(AstTerminal_T_ENCAPSED_AND_WHITESPACE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Control-flow keyword terminals begin here, one default each through AstTerminal_T_RETURN.
	 * None of them affects the caller's control flow: each returns normally.
	 */
	@Override
	public void visitAstTerminal_T_WHILE(AstTerminal_T_WHILE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DOLLAR_OPEN_CURLY_BRACES(AstTerminal_T_DOLLAR_OPEN_CURLY_BRACES ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_COMMA(AstTerminal_T_COMMA ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Visiting this keyword terminal has no bearing on how statement nodes are visited. Statement
	 * nodes have their own defaults in the later section.
	 */
	@Override
	public void visitAstTerminal_T_IF(AstTerminal_T_IF ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_INLINE_HTML(AstTerminal_T_INLINE_HTML ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A subclass that emits output for this node must do so in its override. This default only
	 * writes a log record, and only when debug is enabled.
	 */
	@Override
	public void visitAstTerminal_T_ECHO(AstTerminal_T_ECHO ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DIE(AstTerminal_T_DIE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DO(AstTerminal_T_DO ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * This terminal default and the statement default for Astunticked_statement_ForLoop are
	 * separate entry points. Overriding one does not cover the other.
	 */
	@Override
	public void visitAstTerminal_T_FOR(AstTerminal_T_FOR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_FOREACH(AstTerminal_T_FOREACH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DECLARE(AstTerminal_T_DECLARE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_SWITCH(AstTerminal_T_SWITCH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Returning normally here does not break or alter any loop in the caller. Whatever the caller
	 * does next is unaffected by this default.
	 */
	@Override
	public void visitAstTerminal_T_BREAK(AstTerminal_T_BREAK ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_CONTINUE(AstTerminal_T_CONTINUE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_RETURN(AstTerminal_T_RETURN ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A try-keyword node passes through untouched. This method has no try block of its own, so any
	 * exception from the logger's handlers reaches the caller.
	 */
	@Override
	public void visitAstTerminal_T_TRY(AstTerminal_T_TRY ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_THROW(AstTerminal_T_THROW ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_USE(AstTerminal_T_USE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The modifier and declaration keyword terminals that follow each log the same way. The method
	 * names are the only difference between them.
	 */
	@Override
	public void visitAstTerminal_T_GLOBAL(AstTerminal_T_GLOBAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ABSTRACT(AstTerminal_T_ABSTRACT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_FINAL(AstTerminal_T_FINAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_UNSET(AstTerminal_T_UNSET ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * AstTerminal_T_RPAR has its own default, separate from AstTerminal_T_LPAR higher up. Pairing
	 * the two is left to whatever calls the visitor.
	 */
	@Override
	public void visitAstTerminal_T_RPAR(AstTerminal_T_RPAR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_QUESTION(AstTerminal_T_QUESTION ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PERCENT(AstTerminal_T_PERCENT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_AS(AstTerminal_T_AS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * This default and the one for AstTerminal_T_DEFAULT below are independent. A visitor that
	 * treats both alike overrides both.
	 */
	@Override
	public void visitAstTerminal_T_CASE(AstTerminal_T_CASE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DEFAULT(AstTerminal_T_DEFAULT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_FUNCTION(AstTerminal_T_FUNCTION ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The visibility keyword terminals, AstTerminal_T_PRIVATE, AstTerminal_T_PROTECTED and
	 * AstTerminal_T_PUBLIC, each reach their own method. None of them changes any visibility
	 * state, since the class holds none.
	 */
	@Override
	public void visitAstTerminal_T_PRIVATE(AstTerminal_T_PRIVATE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PROTECTED(AstTerminal_T_PROTECTED ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PUBLIC(AstTerminal_T_PUBLIC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * No class-level structure is built when this node is visited. Any such work belongs in a
	 * subclass override.
	 */
	@Override
	public void visitAstTerminal_T_CLASS(AstTerminal_T_CLASS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_BOOLEAN_OR(AstTerminal_T_BOOLEAN_OR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The comparison-operator terminals from here to AstTerminal_T_IS_GREATER_OR_EQUAL, plus
	 * AstTerminal_T_INSTANCEOF, are handled one method per type, with identical bodies.
	 */
	@Override
	public void visitAstTerminal_T_IS_EQUAL(AstTerminal_T_IS_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IS_NOT_EQUAL(AstTerminal_T_IS_NOT_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * AstTerminal_T_SHR_EQUAL sits apart from the other compound-assignment terminals, but its
	 * default behaves the same and must be overridden separately.
	 */
	@Override
	public void visitAstTerminal_T_SHR_EQUAL(AstTerminal_T_SHR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IS_IDENTICAL(AstTerminal_T_IS_IDENTICAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IS_NOT_IDENTICAL(AstTerminal_T_IS_NOT_IDENTICAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * With debug on, the record's class parameter for this method is AstTerminal_T_LT.class,
	 * unless a subclass of that type was passed. In that case the subclass is named.
	 */
	@Override
	public void visitAstTerminal_T_LT(AstTerminal_T_LT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IS_SMALLER_OR_EQUAL(AstTerminal_T_IS_SMALLER_OR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_GT(AstTerminal_T_GT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IS_GREATER_OR_EQUAL(AstTerminal_T_IS_GREATER_OR_EQUAL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_INSTANCEOF(AstTerminal_T_INSTANCEOF ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The terminals from AstTerminal_T_ELSEIF to AstTerminal_T_ENDSWITCH each get a default here.
	 * None of them reads a matching opening terminal or checks nesting.
	 */
	@Override
	public void visitAstTerminal_T_ELSEIF(AstTerminal_T_ELSEIF ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ELSE(AstTerminal_T_ELSE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENDIF(AstTerminal_T_ENDIF ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENDWHILE(AstTerminal_T_ENDWHILE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENDFOR(AstTerminal_T_ENDFOR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENDFOREACH(AstTerminal_T_ENDFOREACH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Like every default in this class, it does not depend on earlier visits. Visiting an end
	 * terminal without its opening one changes nothing here.
	 */
	@Override
	public void visitAstTerminal_T_ENDDECLARE(AstTerminal_T_ENDDECLARE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_ENDSWITCH(AstTerminal_T_ENDSWITCH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_CONST(AstTerminal_T_CONST ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Visiting a catch terminal does not catch anything. The method body contains no exception
	 * handling.
	 */
	@Override
	public void visitAstTerminal_T_CATCH(AstTerminal_T_CATCH ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_VAR(AstTerminal_T_VAR ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The node is accepted and traced like any other. Nothing in this default stops a walk at this
	 * point; only an override could.
	 */
	@Override
	public void visitAstTerminal_T_HALT_COMPILER(AstTerminal_T_HALT_COMPILER ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_INTERFACE(AstTerminal_T_INTERFACE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_EXTENDS(AstTerminal_T_EXTENDS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_IMPLEMENTS(AstTerminal_T_IMPLEMENTS ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The record does not include the surrounding context of the node, such as its parent. The
	 * visitor class and node class are all that is logged.
	 */
	@Override
	public void visitAstTerminal_T_DOUBLE_ARROW(AstTerminal_T_DOUBLE_ARROW ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_END_HEREDOC(AstTerminal_T_END_HEREDOC ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_PAAMAYIM_NEKUDOTAYIM(AstTerminal_T_PAAMAYIM_NEKUDOTAYIM ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Comment and whitespace terminals reach their own defaults, here and in the next few methods.
	 * A visitor that wants to skip them silently can rely on these defaults when debug is off.
	 */
	@Override
	public void visitAstTerminal_T_COMMENT(AstTerminal_T_COMMENT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_DOC_COMMENT(AstTerminal_T_DOC_COMMENT ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The open and close tag terminals are separate types, so they reach separate defaults: this
	 * one, AstTerminal_T_OPEN_TAG_WITH_ECHO and AstTerminal_T_CLOSE_TAG.
	 */
	@Override
	public void visitAstTerminal_T_OPEN_TAG(AstTerminal_T_OPEN_TAG ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_OPEN_TAG_WITH_ECHO(AstTerminal_T_OPEN_TAG_WITH_ECHO ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstTerminal_T_CLOSE_TAG(AstTerminal_T_CLOSE_TAG ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * When debug is on, every whitespace node visited produces its own record. A large input can
	 * therefore flood a debug log with entries that name AstTerminal_T_WHITESPACE.
	 */
	@Override
	public void visitAstTerminal_T_WHITESPACE(AstTerminal_T_WHITESPACE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	/**
	 * The literal-value terminals from AstTerminal_T_FALSE to AstTerminal_T_FILE_C follow the same
	 * pattern. No value is produced or stored for the node.
	 */
	@Override
	public void visitAstTerminal_T_FALSE(AstTerminal_T_FALSE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	@Override
	public void visitAstTerminal_T_TRUE(AstTerminal_T_TRUE ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	
	/**
	 * This default receives a node object of type AstTerminal_T_NULL. A null Java reference is a
	 * different case: it passes silently only when debug is off.
	 */
	@Override
	public void visitAstTerminal_T_NULL(AstTerminal_T_NULL ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	
	@Override
	public void visitAstTerminal_T_LINE_C(AstTerminal_T_LINE_C ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	
	@Override
	public void visitAstTerminal_T_FILE_C(AstTerminal_T_FILE_C ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	
	/**
	 * AstTerminal_Dollareof is used here exactly as named. Its default, like the one below, only
	 * traces the visit.
	 */
	@Override
	public void visitAstTerminal_Dollareof(AstTerminal_Dollareof ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	/**
	 * The last terminal default. Node, expression and statement types follow, with the same body.
	 */
	@Override
	public void visitAstTerminal_Dollarerror(AstTerminal_Dollarerror ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	// ***************************************************************
	//   Node, Expr and Statement Level AstNodes 
	// ***************************************************************
	@Override
	public void visitAsttop_statement_list(Asttop_statement_list ast){
	    // From here on the parameter types are non-terminal nodes. The body is the same as for
	    // terminals: one optional debug record and no visit to the node's children.
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The default for the list type does not loop over its entries, so with only this default, no
	 * statement inside the list is visited by this visitor.
	 */
	@Override
	public void visitAsttop_statement_list_mandatory(Asttop_statement_list_mandatory ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A subclass that overrides visitAsttop_statement_list but not this method sees the list node
	 * only. Each entry node still falls back here, as long as the caller invokes this method for
	 * it.
	 */
	@Override
	public void visitAsttop_statement(Asttop_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAsthalt_compiler_statement(Asthalt_compiler_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The inner list is distinct from the top-level list above, and overriding one of them has no
	 * effect on the other.
	 */
	@Override
	public void visitAstinner_statement_list(Astinner_statement_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A statement visited through this general method and one visited through a specialised method
	 * below are different calls. Which one runs depends on the name the caller uses, not on an
	 * inheritance chain among these defaults.
	 */
	@Override
	public void visitAststatement(Aststatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Overriding visitAstunticked_statement does not change the defaults for
	 * Astunticked_statement_Block, Astunticked_statement_IfStatement and the other specialised
	 * types. Each is a separate method that logs on its own.
	 */
	@Override
	public void visitAstunticked_statement(Astunticked_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_Block(Astunticked_statement_Block ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astunticked_statement_IfStatement and Astunticked_statement_IfStatement2 are separate
	 * parameter types. A subclass handling both must override this method and the next one.
	 */
	@Override
	public void visitAstunticked_statement_IfStatement(Astunticked_statement_IfStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_IfStatement2(Astunticked_statement_IfStatement2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The loop body is not entered and the loop condition is not visited. Both remain unreached
	 * unless an override visits them.
	 */
	@Override
	public void visitAstunticked_statement_WhileLoop(Astunticked_statement_WhileLoop ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_DoLoop(Astunticked_statement_DoLoop ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ForLoop(Astunticked_statement_ForLoop ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_SwitchStatement(Astunticked_statement_SwitchStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Each numbered pair, such as BreakStatement and BreakStatement2 here, names two types with
	 * two defaults. The pattern repeats for ContinueStatement, ReturnStatement and ForeachLoop
	 * below.
	 */
	@Override
	public void visitAstunticked_statement_BreakStatement(Astunticked_statement_BreakStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_BreakStatement2(Astunticked_statement_BreakStatement2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ContinueStatement(Astunticked_statement_ContinueStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ContinueStatement2(Astunticked_statement_ContinueStatement2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A visitor that computes something for a return statement has nowhere to put it in this
	 * default, since the method is void. Results have to go into fields of the subclass.
	 */
	@Override
	public void visitAstunticked_statement_ReturnStatement(Astunticked_statement_ReturnStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ReturnStatement2(Astunticked_statement_ReturnStatement2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Global and static declarations further down get their own defaults. This statement-level
	 * default does not forward to visitAstglobal_var_list.
	 */
	@Override
	public void visitAstunticked_statement_GlobalVariableDeclaration(Astunticked_statement_GlobalVariableDeclaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_StaticVariableDeclaration(Astunticked_statement_StaticVariableDeclaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_EchoStatement(Astunticked_statement_EchoStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The node is visited once and left as is. This default writes no output of its own apart from
	 * the debug record.
	 */
	@Override
	public void visitAstunticked_statement_InlineHTML(Astunticked_statement_InlineHTML ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Expression statements do not reach visitAstexpr through this default. The contained
	 * expression is not visited at all.
	 */
	@Override
	public void visitAstunticked_statement_ExpressionStatement(Astunticked_statement_ExpressionStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_UseStatement(Astunticked_statement_UseStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_UnsetStatement(Astunticked_statement_UnsetStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The foreach statement defaults do not forward to visitAstforeach_statement or
	 * visitAstforeach_variable. Those receive a call only if a caller makes one.
	 */
	@Override
	public void visitAstunticked_statement_ForeachLoop(Astunticked_statement_ForeachLoop ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ForeachLoop2(Astunticked_statement_ForeachLoop2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_DeclareStatement(Astunticked_statement_DeclareStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_VoidStatement(Astunticked_statement_VoidStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The try statement default does not visit the additional catch nodes. Astadditional_catches
	 * and the related types below are reached only by direct calls.
	 */
	@Override
	public void visitAstunticked_statement_TryStatement(Astunticked_statement_TryStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_statement_ThrowStatement(Astunticked_statement_ThrowStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The catch list types, Astadditional_catches, Astnon_empty_additional_catches and
	 * Astadditional_catch, each have their own default. None of them iterates over the catches.
	 */
	@Override
	public void visitAstadditional_catches(Astadditional_catches ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_additional_catches(Astnon_empty_additional_catches ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstadditional_catch(Astadditional_catch ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The unset-variable list and single-variable types are separate, here and in the next method.
	 * With only the defaults, no variable named in the list is visited.
	 */
	@Override
	public void visitAstunset_variables(Astunset_variables ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunset_variable(Astunset_variable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstuse_filename(Astuse_filename ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Declaring nothing, this default leaves any registry or scope untouched. Only the debug
	 * record marks that a declaration node was seen.
	 */
	@Override
	public void visitAstfunction_declaration_statement(Astfunction_declaration_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_declaration_statement(Astclass_declaration_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A node of type Astis_reference is traced like any other. Nothing is read from it, so the
	 * default does not distinguish one such node from another.
	 */
	@Override
	public void visitAstis_reference(Astis_reference ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_function_declaration_statement(Astunticked_function_declaration_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstunticked_class_declaration_statement(Astunticked_class_declaration_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Class-entry, extends and interface nodes from here to Astinterface_list each have
	 * independent defaults. Overriding the class declaration methods above does not cover them.
	 */
	@Override
	public void visitAstclass_entry_type(Astclass_entry_type ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstextends_from(Astextends_from ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstinterface_entry(Astinterface_entry ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstinterface_extends_list(Astinterface_extends_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstimplements_list(Astimplements_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstinterface_list(Astinterface_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The foreach parts in this method and the next are separate node types from the foreach
	 * statements above, with their own defaults.
	 */
	@Override
	public void visitAstforeach_optional_arg(Astforeach_optional_arg ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstforeach_variable(Astforeach_variable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstfor_statement(Astfor_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstforeach_statement(Astforeach_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The declare statement default and the declare list default below do not call each other.
	 */
	@Override
	public void visitAstdeclare_statement(Astdeclare_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstdeclare_list(Astdeclare_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstvariable_declaration(Astvariable_declaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The switch list default does not walk its cases. Astcase_list, Astcase_block and
	 * Astcase_separator below are reached only if called directly.
	 */
	@Override
	public void visitAstswitch_case_list(Astswitch_case_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstcase_list(Astcase_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstcase_block(Astcase_block ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstcase_separator(Astcase_separator ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstwhile_statement(Astwhile_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astelseif_list and Astnew_elseif_list are different types and reach different methods. The
	 * same holds for Astelse_single and Astnew_else_single below.
	 */
	@Override
	public void visitAstelseif_list(Astelseif_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnew_elseif_list(Astnew_elseif_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstelse_single(Astelse_single ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnew_else_single(Astnew_else_single ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Parameter list types down to Astoptional_class_type each log independently. A visitor that
	 * only overrides visitAstparameter_list still sees the per-parameter defaults if a caller
	 * invokes them.
	 */
	@Override
	public void visitAstparameter_list(Astparameter_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_parameter_list(Astnon_empty_parameter_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstparameter_declaration(Astparameter_declaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstoptional_class_type(Astoptional_class_type ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The call-parameter defaults here and in the next two methods do not evaluate arguments. Each
	 * one traces its own node and returns.
	 */
	@Override
	public void visitAstfunction_call_parameter_list(Astfunction_call_parameter_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_function_call_parameter_list(Astnon_empty_function_call_parameter_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_function_call_parameter(Astnon_empty_function_call_parameter ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstglobal_var_list(Astglobal_var_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * visitAstglobal_var and the three specialised global_var methods after it are separate.
	 * Overriding the general one leaves GlobalVariable, GlobalVariable2 and GlobalVariableVariable
	 * on their defaults.
	 */
	@Override
	public void visitAstglobal_var(Astglobal_var ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstglobal_var_GlobalVariable(Astglobal_var_GlobalVariable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstglobal_var_GlobalVariable2(Astglobal_var_GlobalVariable2 ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstglobal_var_GlobalVariableVariable(Astglobal_var_GlobalVariableVariable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The static-variable list and its element type, in the next method, follow the same
	 * one-method-per-type rule.
	 */
	@Override
	public void visitAststatic_var_list(Aststatic_var_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAststatic_var(Aststatic_var ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The class-body defaults here and below, from the statement list through the constant
	 * declaration element, trace each node separately. None of them adds members to anything.
	 */
	@Override
	public void visitAstclass_statement_list(Astclass_statement_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_statement(Astclass_statement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The ClassVariableDeclaration and FunctionDeclaration variants of Astclass_statement have
	 * their own defaults, independent of visitAstclass_statement above.
	 */
	@Override
	public void visitAstclass_statement_ClassVariableDeclaration(Astclass_statement_ClassVariableDeclaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_statement_FunctionDeclaration(Astclass_statement_FunctionDeclaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstmethod_body(Astmethod_body ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The modifier types from here to Astmember_modifier carry no behaviour in this default. Any
	 * meaning attached to them comes from overrides.
	 */
	@Override
	public void visitAstvariable_modifiers(Astvariable_modifiers ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstmethod_modifiers(Astmethod_modifiers ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_member_modifiers(Astnon_empty_member_modifiers ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstmember_modifier(Astmember_modifier ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Declaration and element types come in pairs here and for constants below. Each member of a
	 * pair must be overridden separately.
	 */
	@Override
	public void visitAstclass_variable_declaration(Astclass_variable_declaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_variable_declaration_element(Astclass_variable_declaration_element ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_constant_declaration(Astclass_constant_declaration ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_constant_declaration_element(Astclass_constant_declaration_element ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The echo expression list default does not visit the expressions it holds.
	 */
	@Override
	public void visitAstecho_expr_list(Astecho_expr_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astfor_expr and Astnon_empty_for_expr are separate types and reach separate defaults.
	 */
	@Override
	public void visitAstfor_expr(Astfor_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_for_expr(Astnon_empty_for_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general Astpw_functions_oo default is not a fallback for the specialised call types
	 * below. Each specialised type reaches its own method.
	 */
	@Override
	public void visitAstpw_functions_oo(Astpw_functions_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The six specialised call types from IsSetFunctionCall to RequireOnceFunctionCall all follow
	 * this pattern. A visitor covering them overrides each of the six methods.
	 */
	@Override
	public void visitAstpw_functions_oo_IsSetFunctionCall(Astpw_functions_oo_IsSetFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_functions_oo_EmptyFunctionCall(Astpw_functions_oo_EmptyFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_functions_oo_IncludeFunctionCall(Astpw_functions_oo_IncludeFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_functions_oo_IncludeOnceFunctionCall(Astpw_functions_oo_IncludeOnceFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * No argument of the call is visited, and nothing is evaluated or loaded. The node only passes
	 * through the debug trace.
	 */
	@Override
	public void visitAstpw_functions_oo_EvalFunctionCall(Astpw_functions_oo_EvalFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_functions_oo_RequireFunctionCall(Astpw_functions_oo_RequireFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_functions_oo_RequireOnceFunctionCall(Astpw_functions_oo_RequireOnceFunctionCall ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The logical-expression defaults here and in the next three methods do not visit their
	 * operands, so with only these defaults neither side is reached.
	 */
	@Override
	public void visitAstpw_logical_expr_oo(Astpw_logical_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_logical_or_oo(Astpw_logical_or_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_logical_xor_oo(Astpw_logical_xor_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_logical_and_oo(Astpw_logical_and_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * A visitor that writes output for this node has to do it in an override. The default emits
	 * nothing beyond its own log record.
	 */
	@Override
	public void visitAstpw_print(Astpw_print ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general Astpw_assignment default and the specialised assignment types below are
	 * separate. From AssignListExpression to AssignShiftRightStatement there are sixteen
	 * specialised types, each with its own method.
	 */
	@Override
	public void visitAstpw_assignment(Astpw_assignment ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignListExpression(Astpw_assignment_AssignListExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Neither side of the assignment is visited, and nothing is assigned.
	 */
	@Override
	public void visitAstpw_assignment_AssignStatement(Astpw_assignment_AssignStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * This reference form and the AssignObjectRefStatement form below are different parameter
	 * types. Overriding one leaves the other on its default.
	 */
	@Override
	public void visitAstpw_assignment_AssignRefStatement(Astpw_assignment_AssignRefStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignObjectRefStatement(Astpw_assignment_AssignObjectRefStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The compound-assignment expression defaults from AssignPlusStatement onward are separate
	 * from the terminal defaults such as AstTerminal_T_PLUS_EQUAL above. Overriding one kind does
	 * not affect the other.
	 */
	@Override
	public void visitAstpw_assignment_AssignPlusStatement(Astpw_assignment_AssignPlusStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignMinusStatement(Astpw_assignment_AssignMinusStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignMulStatement(Astpw_assignment_AssignMulStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignDivStatement(Astpw_assignment_AssignDivStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignConcatStatement(Astpw_assignment_AssignConcatStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignModStatement(Astpw_assignment_AssignModStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignAndStatement(Astpw_assignment_AssignAndStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignOrStatement(Astpw_assignment_AssignOrStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignXorStatement(Astpw_assignment_AssignXorStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The shift-assignment forms here and in the next method each need their own override.
	 */
	@Override
	public void visitAstpw_assignment_AssignShiftLeftStatement(Astpw_assignment_AssignShiftLeftStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_assignment_AssignShiftRightStatement(Astpw_assignment_AssignShiftRightStatement ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The conditional-expression default does not visit any of its branches.
	 */
	@Override
	public void visitAstpw_trinary_expr_oo(Astpw_trinary_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The boolean and bitwise expression defaults from here to Astpw_boolean_bitwise_and_oo are
	 * all independent of one another and of the logical-expression methods above.
	 */
	@Override
	public void visitAstpw_boolean_expr_oo(Astpw_boolean_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_or_oo(Astpw_boolean_or_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_and_oo(Astpw_boolean_and_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_bitwise_expr_oo(Astpw_boolean_bitwise_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_bitwise_or_oo(Astpw_boolean_bitwise_or_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_bitwise_xor_oo(Astpw_boolean_bitwise_xor_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_boolean_bitwise_and_oo(Astpw_boolean_bitwise_and_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The equality and comparison expression defaults, here and in the next method, do not visit
	 * their operands.
	 */
	@Override
	public void visitAstpw_equal_expr_oo(Astpw_equal_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_compare_expr_oo(Astpw_compare_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general shift expression default is separate from the two specialised shift methods
	 * after it.
	 */
	@Override
	public void visitAstpw_shift_expr_oo(Astpw_shift_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Matched to AstVisitor by its full signature, so the method name
	 * visitAstpw_shift_expr_oo_ShiftLightExpression and the parameter type
	 * Astpw_shift_expr_oo_ShiftLeftExpression must stay as the interface declares them. An
	 * override in a subclass has to use this exact name.
	 */
	@Override
	public void visitAstpw_shift_expr_oo_ShiftLightExpression(Astpw_shift_expr_oo_ShiftLeftExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_shift_expr_oo_ShiftRightExpression(Astpw_shift_expr_oo_ShiftRightExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general additive default is not reached by the specialised add, minus and concat types
	 * below. Each has its own method.
	 */
	@Override
	public void visitAstpw_additive_expr_oo(Astpw_additive_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_additive_expr_oo_BinaryAddExpression(Astpw_additive_expr_oo_BinaryAddExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_additive_expr_oo_BinaryMinusExpression(Astpw_additive_expr_oo_BinaryMinusExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * No string is built for this node. Its operands are not visited.
	 */
	@Override
	public void visitAstpw_additive_expr_oo_BinaryConcatExpr(Astpw_additive_expr_oo_BinaryConcatExpr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The unary plus and minus defaults, here and in the next method, are separate from the binary
	 * add and minus defaults above.
	 */
	@Override
	public void visitAstpw_unary_plus_expr(Astpw_unary_plus_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_unary_minus_expr(Astpw_unary_minus_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The productive expression default and its three specialised forms, Mul, Mod and Div, each
	 * trace separately.
	 */
	@Override
	public void visitAstpw_productive_expr_oo(Astpw_productive_expr_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_productive_expr_oo_BinaryMulExpression(Astpw_productive_expr_oo_BinaryMulExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_productive_expr_oo_BinaryModExpression(Astpw_productive_expr_oo_BinaryModExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The divisor is not read, so no division-by-zero case arises in this default.
	 */
	@Override
	public void visitAstpw_productive_expr_oo_BinaryDivExpression(Astpw_productive_expr_oo_BinaryDivExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The not-expression default does not visit its operand.
	 */
	@Override
	public void visitAstpw_not(Astpw_not ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstpw_instanceof_oo(Astpw_instanceof_oo ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general pre-conversion default and its specialised forms below do not call each other.
	 * Ten specialised forms follow, from BitwiseNotExpression to SilenceExpression.
	 */
	@Override
	public void visitAstpw_preconversion_expr(Astpw_preconversion_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	@Override
	public void visitAstpw_preconversion_expr_BitwiseNotExpression(Astpw_preconversion_expr_BitwiseNotExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	/**
	 * The pre-increment and pre-decrement defaults, here and in the next method, change no value.
	 * They are separate from the post-conversion forms further down.
	 */
	@Override
	public void visitAstpw_preconversion_expr_PreIncExpression(Astpw_preconversion_expr_PreIncExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
    
	@Override
	public void visitAstpw_preconversion_expr_PreDecExpression(Astpw_preconversion_expr_PreDecExpression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
    
    /**
     * The cast expression defaults from CastIntExpression to CastUnsetExpression are seven
     * separate methods. They are also separate from the eight cast terminal defaults in the
     * terminal section.
     */
    @Override
    public void visitAstpw_preconversion_expr_CastIntExpression(Astpw_preconversion_expr_CastIntExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            // With debug on, the array built here holds the visitor and the cast expression's
            // runtime class. No other information about the expression is logged.
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastDoubleExpression(Astpw_preconversion_expr_CastDoubleExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastStringExpression(Astpw_preconversion_expr_CastStringExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastArrayExpression(Astpw_preconversion_expr_CastArrayExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastObjectExpression(Astpw_preconversion_expr_CastObjectExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastBoolExpression(Astpw_preconversion_expr_CastBoolExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_preconversion_expr_CastUnsetExpression(Astpw_preconversion_expr_CastUnsetExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    /**
     * The silence-expression default does not visit the wrapped expression and does not change any
     * setting while doing so.
     */
    @Override
    public void visitAstpw_preconversion_expr_SilenceExpression(Astpw_preconversion_expr_SilenceExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }


    /**
     * The general post-conversion default is separate from PostIncExpression and PostDecExpression
     * below.
     */
    @Override
    public void visitAstpw_postconversion_expr_oo(Astpw_postconversion_expr_oo ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_postconversion_expr_oo_PostIncExpression(Astpw_postconversion_expr_oo_PostIncExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_postconversion_expr_oo_PostDecExpression(Astpw_postconversion_expr_oo_PostDecExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    /**
     * The allocation defaults here and for NewExpression and CloneExpression below create no
     * objects. Only the debug record is produced.
     */
    @Override
    public void visitAstpw_allocation_expr_oo(Astpw_allocation_expr_oo ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_allocation_expr_oo_NewExpression(Astpw_allocation_expr_oo_NewExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_allocation_expr_oo_CloneExpression(Astpw_allocation_expr_oo_CloneExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }


    /**
     * The general Astpw_others default is independent of its four specialised forms that follow.
     */
    @Override
    public void visitAstpw_others(Astpw_others ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    @Override
    public void visitAstpw_others_ExitExpression(Astpw_others_ExitExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    /**
     * The command inside the node is neither visited nor run by this default.
     */
    @Override
    public void visitAstpw_others_ShellExecExpression(Astpw_others_ShellExecExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    /**
     * The wrapped expression is not visited. A visitor relying on this default stops at the
     * parentheses.
     */
    @Override
    public void visitAstpw_others_ParenthesizedExpression(Astpw_others_ParenthesizedExpression ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

    /**
     * The ConstantArray form does not visit its elements.
     */
    @Override
    public void visitAstpw_others_ConstantArray(Astpw_others_ConstantArray ast){
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

	/**
	 * The function call default does not visit the callee or its arguments, and calls nothing.
	 */
	@Override
	public void visitAstfunction_call(Astfunction_call ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The class function call default is separate from visitAstfunction_call above.
	 */
	@Override
	public void visitAstclass_function_call(Astclass_function_call ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Class-name reference types from here to Astdynamic_class_name_variable_property each have
	 * their own default, and none of them resolves a name.
	 */
	@Override
	public void visitAstfully_qualified_class_name(Astfully_qualified_class_name ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstclass_name_reference(Astclass_name_reference ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstdynamic_class_name_reference(Astdynamic_class_name_reference ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The ObjectAccess form is a separate parameter type from Astdynamic_class_name_reference.
	 * Overriding the general method leaves this one logging.
	 */
	@Override
	public void visitAstdynamic_class_name_reference_ObjectAccess(Astdynamic_class_name_reference_ObjectAccess ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstdynamic_class_name_variable_properties(Astdynamic_class_name_variable_properties ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstdynamic_class_name_variable_property(Astdynamic_class_name_variable_property ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The exit expression default does not stop anything. It returns normally like every other
	 * default.
	 */
	@Override
	public void visitAstexit_expr(Astexit_expr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstctor_arguments(Astctor_arguments ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The scalar types from here to Astnon_empty_static_array_pair produce no value in this
	 * default. Each traces its own node.
	 */
	@Override
	public void visitAstcommon_scalar(Astcommon_scalar ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAststatic_scalar(Aststatic_scalar ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAststatic_class_constant(Aststatic_class_constant ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstscalar(Astscalar ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAststatic_array_pair_list(Aststatic_array_pair_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astpossible_comma is used here as named. Like its neighbours, it is only traced.
	 */
	@Override
	public void visitAstpossible_comma(Astpossible_comma ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_static_array_pair_list(Astnon_empty_static_array_pair_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_static_array_pair(Astnon_empty_static_array_pair ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * visitAstexpr is not a catch-all for the expression types above. Each of those has its own
	 * method and is never redirected here.
	 */
	@Override
	public void visitAstexpr(Astexpr ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The variable defaults from here to Astvariable_without_objects_IndirectReference do not look
	 * anything up. Each one only traces its node.
	 */
	@Override
	public void visitAstvariable(Astvariable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstvariable_properties(Astvariable_properties ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstvariable_property(Astvariable_property ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstmethod_or_not(Astmethod_or_not ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The general variable_without_objects default and its IndirectReference form below are
	 * separate methods.
	 */
	@Override
	public void visitAstvariable_without_objects(Astvariable_without_objects ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	@Override
	public void visitAstvariable_without_objects_IndirectReference(Astvariable_without_objects_IndirectReference ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}


	/**
	 * The static member default reads nothing and resolves nothing.
	 */
	@Override
	public void visitAststatic_member(Aststatic_member ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstbase_variable_with_function_calls(Astbase_variable_with_function_calls ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Astbase_variable and its VariableVariable form below are separate types, each with its own
	 * default.
	 */
	@Override
	public void visitAstbase_variable(Astbase_variable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}

	@Override
	public void visitAstbase_variable_VariableVariable(Astbase_variable_VariableVariable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	
	/**
	 * The method name and the parameter type differ. This method receives an
	 * Astabstract_indexable, and an override in a subclass must keep that parameter type and this
	 * exact name to replace it.
	 */
	@Override
	public void visitAstreference_variable(Astabstract_indexable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The compound variable, dimension offset and object property defaults here and in the next
	 * two methods do not visit the parts they hold.
	 */
	@Override
	public void visitAstcompound_variable(Astcompound_variable ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstdim_offset(Astdim_offset ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstobject_property(Astobject_property ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The object dimension list default does not iterate over its entries.
	 */
	@Override
	public void visitAstobject_dim_list(Astobject_dim_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstvariable_name(Astvariable_name ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstsimple_indirect_reference(Astsimple_indirect_reference ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The assignment list default and its element default below are independent. Neither assigns
	 * anything.
	 */
	@Override
	public void visitAstassignment_list(Astassignment_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstassignment_list_element(Astassignment_list_element ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstlist_expression(Astlist_expression ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The array pair list types from here to Astnon_empty_array_pair_ref each trace separately.
	 * The ref form must be overridden on its own.
	 */
	@Override
	public void visitAstarray_pair_list(Astarray_pair_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_array_pair_list(Astnon_empty_array_pair_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_array_pair(Astnon_empty_array_pair ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstnon_empty_array_pair_ref(Astnon_empty_array_pair_ref ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The encaps list types here and below do not build a string or visit the variables embedded
	 * in them.
	 */
	@Override
	public void visitAstencaps_list(Astencaps_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAststatic_encaps_list(Aststatic_encaps_list ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstencaps_var(Astencaps_var ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	@Override
	public void visitAstencaps_var_offset(Astencaps_var_offset ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The isset variable list default does not test any variable.
	 */
	@Override
	public void visitAstisset_variables(Astisset_variables ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * The last node-type default. Like all the others, it logs at most once and touches nothing
	 * else.
	 */
	@Override
	public void visitAstclass_constant(Astclass_constant ast){
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
	    }
	}
	/**
	 * Takes an ExecutableCode from the core package rather than one of the AST node types. Its
	 * default traces the code object's runtime class in the same way.
	 */
	@Override
    public void visitCodeNode(ExecutableCode ast) {
	    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            // With debug on, the record's second parameter is the actual class of the
            // ExecutableCode instance passed. A null argument throws NullPointerException here but
            // returns silently when debug is off.
            LOGGER.log(SAPILevel.DEBUG, "3059", new Object[] { this,  ast.getClass() });
        }
    }

	

}
