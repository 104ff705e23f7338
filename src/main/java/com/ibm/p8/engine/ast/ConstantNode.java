/*
 * Holds a precomputed PHPValue for a constant node: generate pushes it with a single PUSH op, and
 * getConstantValue exposes it so parents can fold it into their own opcodes.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *
 * Constant ast node
 */
public abstract class ConstantNode extends Ast {
    
  /**
   * Stays null until set; while it is null, getConstantValue reports the node as not constant.
   */
  private PHPValue value = null;
  
  public abstract void prepare();
  
  public ConstantNode() {
    super();
  }
  
  /**
   * Constructor
   * @param ast
   */
  public ConstantNode(Ast ast) {
      super(ast);
      // prepare runs inside this constructor, so it executes before any subclass constructor body
      // or field initializer.
      prepare();
  }
  
  /**
   * Sets the ast node value
   */
  public void setValue(PHPValue val) {
    this.value = val;
  }
  
  /**
   * Gets the ast node value
   */
  public PHPValue getValue() {
    return value;
  }
  
  @Override
  public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    CodeType code = new CodeType();
    if (push) {
      // Nothing is emitted when the value is not wanted.
      code.add(new Op(this, Op.Opcodes.PUSH, value));
    }
    return code;
  }

  @Override
  public PHPValue getConstantValue() {
    return value;
  }
}
