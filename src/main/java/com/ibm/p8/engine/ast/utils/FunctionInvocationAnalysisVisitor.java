/*
 * Collects into a caller-supplied ScriptAnalysisData the names of plain function calls, class
 * references, static class method calls and instance method calls found in a parsed script tree.
 * Each visit method reads fixed child positions of its node. When the name position holds a
 * T_STRING terminal, the token text is recorded as a simple name. Otherwise a string built from
 * node toString results goes to the matching "complex" variant. The visitor keeps no state besides
 * this sink.
 */
package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.AstTerminal_T_LPAR;
import com.ibm.p8.engine.ast.AstTerminal_T_STRING;
import com.ibm.p8.engine.ast.AstVisitor;
import com.ibm.p8.engine.ast.Astclass_function_call;
import com.ibm.p8.engine.ast.Astclass_name_reference;
import com.ibm.p8.engine.ast.Astfunction_call;
import com.ibm.p8.engine.ast.Astmethod_or_not;
import com.ibm.p8.engine.core.ScriptAnalysisData;
import com.ibm.p8.engine.parser.model.Ast;

public class FunctionInvocationAnalysisVisitor extends PreOrderVisitor implements AstVisitor {
    /**
     * Filled in place by every visit method and handed back through getAnalysisData.
     */
    private ScriptAnalysisData analysisData;

    public ScriptAnalysisData getAnalysisData() {
        return this.analysisData;
    }

    public FunctionInvocationAnalysisVisitor(ScriptAnalysisData analysisData) {
        this.analysisData = analysisData;
    }

    @Override
    protected void preVisit(Ast ast) {

    }

    @Override
    public void postVisit(Ast ast) {

    }

    @Override
    public void visitAstfunction_call(Astfunction_call ast) {
        // Child 0 holds the callee; only a T_STRING terminal counts as a literal function name.
        Ast functionNameAst = ast.getChild(0);
        if (functionNameAst != null && functionNameAst instanceof AstTerminal_T_STRING) {
            this.analysisData.addInvokedFunction(((AstTerminal_T_STRING) functionNameAst).getToken().toString());
        } else {
            // The key is the node text followed by the callee text, or the node text alone when
            // child 0 is null.
            this.analysisData.addInvokedComplexFunction(ast.toString() + (functionNameAst != null ? functionNameAst.toString() : ""));
        }
    }

    @Override
    public void visitAstclass_name_reference(Astclass_name_reference ast) {
        Ast classNameAst = ast.getChild(0);
        // Class references whose name is not a literal terminal are not recorded at all.
        if (classNameAst != null && classNameAst instanceof AstTerminal_T_STRING) {
            this.analysisData.addReferencedClass(((AstTerminal_T_STRING) classNameAst).getToken().toString());
        }
    }

    @Override
    public void visitAstclass_function_call(Astclass_function_call ast) {
        Ast classNameAst = ast.getChild(0);
        // Child 0 is read as the class and child 2 as the method name.
        Ast functionNameAst = ast.getChild(2);
        if (classNameAst != null && classNameAst instanceof AstTerminal_T_STRING) {
            if (functionNameAst != null && functionNameAst instanceof AstTerminal_T_STRING) {
                // For example, class Foo and method bar are recorded as "Foo::bar".
                this.analysisData.addInvokedClassStaticMethod(((AstTerminal_T_STRING) classNameAst).getToken().toString() + "::" + (((AstTerminal_T_STRING) functionNameAst).getToken().toString()));
            } else {
                this.analysisData.addInvokedComplexClassStaticMethod(((AstTerminal_T_STRING) classNameAst).getToken().toString() + "::" + ast.toString() + (functionNameAst != null ? functionNameAst.toString() : ""));
            }
        } else {
            if (functionNameAst != null && functionNameAst instanceof AstTerminal_T_STRING) {
                this.analysisData.addInvokedComplexClassStaticMethod(ast.toString() + (classNameAst != null ? classNameAst.toString() : "") + "::" + (((AstTerminal_T_STRING) functionNameAst).getToken().toString()));
            } else {
                this.analysisData.addInvokedComplexClassStaticMethod(ast.toString() + (classNameAst != null ? classNameAst.toString() : "") + "::" + ast.toString() + (functionNameAst != null ? functionNameAst.toString() : ""));
            }
        }
    }

    @Override
    public void visitAstmethod_or_not(Astmethod_or_not ast) {
        // An instance call is recognized only when this node has at least three children and
        // starts with a left parenthesis. The method name is then taken from the first child of
        // the parent's third child, so a change to the parent node layout silently stops
        // recording.
        if (ast.getNumChildren() >= 3) {
            if (ast.getChild(0) instanceof AstTerminal_T_LPAR) {
                Ast parentAst = ast.getParent();
                if (parentAst != null && parentAst.getNumChildren() >= 3) {
                    Ast child2Ast = parentAst.getChild(2);
                    if (child2Ast != null && child2Ast.getNumChildren() >= 1) {
                        Ast methodNameAst = child2Ast.getChild(0);
                        if (methodNameAst != null && methodNameAst instanceof AstTerminal_T_STRING) {
                            this.analysisData.addInvokedMethod(((AstTerminal_T_STRING) methodNameAst).getToken().toString());
                        }
                    }
                }
            }
        }
    }
}
