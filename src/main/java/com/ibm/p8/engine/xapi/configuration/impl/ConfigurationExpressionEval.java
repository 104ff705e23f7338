package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.XAPIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * Utility class to parse and evaluate ini values which are
 * being used as complex expressions.
 * 
 * 
 */

public final class ConfigurationExpressionEval {
    private Stack<Character> operatorStack = new Stack<Character>();          // stack to hold operators
    private Stack<Long> evaluatorStack = new Stack<Long>();;       // stack to hold intermediate evaluation of postfix expression
    private char exp[];                                                  // user input expression
    private ArrayList<String> postfixElements = new ArrayList<String>(); // final postfix expression
    private char constant[];                                             // buffer for constants
    private int constantPos = 0;
    private ScriptVariables constants;
    
    /**
     * Create ConfigurationExpressionEval class with a handle to ScriptVariables
     * to support the ini directive value being a constant. 
     * 
     * @param theConstants handle to ScriptVariables
     */
    public ConfigurationExpressionEval(ScriptVariables theConstants) {
        this.constants = theConstants;
    }
    
    /**
     * Get a ini directive expression and return the result of evaluation.
     * 
     * @param expression the ini directive expression
     * @return the result of evaluating the specified ini directive expression
     */
    public long getExpressionValue(String expression) {
        // The stacks and the postfix list are cleared so one instance can evaluate several
        // expressions in turn.
        operatorStack.clear();
        evaluatorStack.clear();
        postfixElements.clear();
        parseExpression(expression);
        return evalExpression();
        
    }
    
    // parse the expression
    private void parseExpression(String expression) {
        
        exp = new char[expression.length()];
        expression.getChars(0, expression.length(), exp, 0);
        
        // The operand buffer is as long as the whole expression, so a single token can never
        // overflow it.
        constant = new char[exp.length];
        
        char operator;
        for (int i = 0; i < exp.length; i++) {
            operator = exp[i];
            // Only ( ) & ! | ~ are operators, and a space ends a token. Every other character,
            // digits and letters alike, becomes part of an operand. Example: "E_ALL & ~E_NOTICE"
            // becomes the postfix E_ALL E_NOTICE ~ &.
            if (operator == '(' || operator == ')' || operator == '&' || operator == '!' || operator == '|' || operator == '~') {
                handleOperator(operator);
            } else if (operator == ' ') {
                processConstant();
            } else {
                constant[constantPos] = operator;
                constantPos++;
            }
        }
        // Flushes the last operand, which has no space or operator after it to end it.
        processConstant();
        // Operators still stacked are emitted in stack order. An unmatched '(' is dropped.
        while (!operatorStack.isEmpty()) {
            operator = operatorStack.pop();
            if (operator != '(') {
                postfixElements.add(new String(new char[] { operator })); // could use enum
            }
        }
    }
  
    /*
     * add the buffered constant, if any, to the postfix expression
     */
    private void processConstant() {
        if (constantPos > 0) {
            postfixElements.add(new String(constant, 0, constantPos));
            constantPos = 0;
        }
    }   
    
    /*
     * operator precedence
     *   1
           unary operator ~!
       2
           multiply, divide, and modulus operations * / %
       3
           add/subtract arithmetic or unary operators + -
       4
           signed shift <<>>>
       5
           relational < > 
       6
           relational equality ==!=
       7
           logical AND with &
       8
           XOR operation ^
       9
           Inclusive OR |
     */
    private void handleOperator(char operator) {
        // An operator ends any operand being buffered, so "a&b" splits like "a & b".
        processConstant();
        if (operator == '(') {
            operatorStack.push(operator);
        } else if (operator == ')') {
            // ')' emits operators back to the matching '(' and then discards the '('. A ')' with
            // no match just empties the stack.
            while (!operatorStack.isEmpty() && operatorStack.peek() != '(') {
                postfixElements.add(new String(new char[] { operatorStack.pop() }));
            }
            if (!operatorStack.isEmpty() && operatorStack.peek() == '(') {
                operatorStack.pop();
            }
        } else {
            // While the operator stack is not empty and the operator at the top of the
            // stack has a higher or equal priority, pop it from the stack.
            while (!operatorStack.isEmpty() && priority(operatorStack.peek()) >= priority(operator)) {
                postfixElements.add(new String(new char[] { operatorStack.pop() }));
            }
            operatorStack.push(operator);
        }
    }
    /**
     * ~ and ! bind tightest (14), & binds tighter than | (7 over 5), and anything else gets 0.
     * Because '(' gets 0, a later operator never pops it. With the >= test in handleOperator, &
     * and | group left to right.
     */
    private int priority(char operator) {
        if (operator == '&') {             // AND bit wise
            return 7;
        } else if (operator == '|') {      // OR bit wise
            return 5;
        } else if (operator == '~') {      // Unary complement
            return 14;
        } else if (operator == '!') {      // NOT
            return 14;
        }        
        return 0;
    }
    // Evaluate the postfix expression
    private long evalExpression() {
        Iterator iter = postfixElements.iterator();
        while (iter.hasNext()) {
            String opterator = (String) iter.next();
            
            if (opterator.equals("&") || opterator.equals("|") || opterator.equals("~")) {
                long val1;
                // process unary
                if (opterator.equals("~")) {
                    val1 = evaluatorStack.pop();
                    val1 = ~val1;
                    evaluatorStack.push(val1);
                } else { 
                    // val1 is the right-hand operand. Operand order does not matter here, because
                    // & and | are commutative.
                    val1 = evaluatorStack.pop();
                    long val2 = evaluatorStack.pop();
                    if (opterator.equalsIgnoreCase(("&"))) {
                        evaluatorStack.push(val1 & val2);
                    } else {
                        evaluatorStack.push(val1 | val2);
                    }
                }
                
            } else { // NOT Operator !
                if (opterator.equals("!")) {
                    long val1 = evaluatorStack.pop();
                    // Logical NOT: 0 becomes 1, and any nonzero value becomes 0.
                    if (val1 == 0) {
                        evaluatorStack.push(1L);
                    } else {
                        evaluatorStack.push(0L);
                    }
                } else { // Operand - constant or int string value
                    evaluatorStack.push(getIntValue(opterator));
                }
            }
        }
        // A well-formed expression leaves exactly one value, its result.
        return evaluatorStack.pop();
    }
    
    /**
     * A decimal literal such as "8" or "-1" is parsed directly. Otherwise the token is looked up
     * as a constant through ScriptVariables.getLong. If there are no constants or the lookup
     * throws, the value is 0.
     */
    private long getIntValue(String intStr) {
        long value = 0;
        
        boolean numVar = true;
        try {
            value = Long.parseLong(intStr);
        } catch (NumberFormatException nfe) {
            numVar = false;
        }
        
        try {
            if (!numVar && constants != null) {
                value = constants.getLong(intStr);
            }
        } catch (XAPIException exception) {
            numVar = false;
        }
        
        return value;
    }

}
