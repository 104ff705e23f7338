package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Base for function-like declarations; it builds the parameter description once and caches it.
 */
public abstract class InvocableDeclarationNode extends Ast {

    private UserSpaceInvocable userSpaceInvocable;

    public InvocableDeclarationNode() {
    }

    /**
     * @param ast
     */
    public InvocableDeclarationNode(Ast ast) {
        super(ast);
    }

    /**
     * @param runtime - interpreter
     * @param ticks - are we ticking ...
     */
    public UserSpaceInvocable getUserSpaceInvocable(RuntimeInterpreter runtime, boolean ticks, boolean debug) {
        // This is built lazily on the first call and cached. The runtime, ticks and debug of later
        // calls are ignored, including for default value code.
        if (userSpaceInvocable == null) {
            // A child count mismatch is only caught with assertions enabled.
            assert getNumChildren() == getNumExpectedChildren();
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = { getFunctionName() };
                LOGGER.log(SAPILevel.DEBUG, "3050", inserts);
            }
            
            InvocableDeclarationParamVisitor paramVisitor = new InvocableDeclarationParamVisitor(runtime, ticks, debug);
            paramVisitor.visit(getParamListNode());
            userSpaceInvocable = new UserSpaceInvocable(this, paramVisitor.getParameterInfoList(), paramVisitor.hasHints());
            userSpaceInvocable.setThisUsedAsParamName(paramVisitor.thisUsedAsParamName());
        }
        return userSpaceInvocable;
    }

    /**
     * No-op hook that subclasses override when a declaration needs preparing.
     */
    public void prepare(RuntimeInterpreter runtime) {
        // do general prepare here - base class does nothing - needs subclass to implement
    }

    /**
     * Get the parameter list node for this Invocable Declaration, usually a child of this node.
     * @return Ast
     */
    protected abstract Ast getParamListNode();

    /**
     * Get the function name for this Invocable Declaration
     * @return String
     */
    public abstract String getFunctionName();

    /**
     * Get the last line number in the file for this Invocable Declaration
     * @return int
     */
    public abstract int getEndLineNumber();

    /**
     * Is this Invocable Declaration flagged as returning reference?
     * @return boolean
     */
    public abstract boolean isReturnByReference();

    /**
     * Get the number of expected children this type of invocable declaration is required
     * to have.
     */
    protected abstract int getNumExpectedChildren();

}
