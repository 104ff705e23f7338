/*
 * Generates opcode sequences for access to a member of an object: a property, a method call, or a
 * member followed by a dimension list. The object part is left to subclasses through
 * generateObjectEval, generateObjectKeys and countObjectKeys. Each generator first emits the
 * object code, then handles child MEMBER in one of three ways: it delegates to an
 * Astobject_dim_list, bakes a constant name into the op, or passes a null name for a computed one.
 * Child METHOD_OR_NOT decides between property access and a call. countDirectMemberKeys and
 * generateDirectMemberKeys must agree on how many keys are pushed.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Abstract Ast Node for variable nodes 
 *
 */
abstract class Astvariable_abstract extends WritableNode {
  
  
  // indexes of children of directmember nodes
  private static final int MEMBER = 2;
  /**
   * Child METHOD_OR_NOT has no children for a plain property; for a call, its child 1 holds the
   * parameter list.
   */
  private static final int METHOD_OR_NOT = 3;
  
  /**
   * Generate the keys of the object part
   */
  protected abstract CodeType generateObjectKeys(GeneratorContext generator);
  
  /**
   * Generate the eval of the object part
   */
  protected abstract CodeType generateObjectEval(GeneratorContext generator, boolean push, ExecutionContext ctx);
  
  /**
   * Generate assignment to a member by value
   * 
   * @param generator
   * @param leaveCloneOnStack
   */
  protected CodeType generateAssignToDirectMemberByValue(GeneratorContext generator, boolean leaveCloneOnStack){
    // The object is always pushed and prepared for writing, so the assignment op that follows
    // works on a writable object.
    CodeType code = generateObjectEval(generator, true, ExecutionContext.PREPARING_WRITE);
    code.add(new Op(this, Op.Opcodes.OBJECT_INIT_CHECK));
    Ast memberNode = getChild(MEMBER);

    // A dimension list after the member takes over the whole assignment; otherwise the property
    // name is either static or computed.
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      code.add(dimList.generateAssignByValue(generator, leaveCloneOnStack));
    }
    else {
      PHPValue constantName =  memberNode.getConstantValue();
      if (constantName != null){
        assert memberNode instanceof Astvariable_name;
        // statically known property name
        code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_PROPERTY, constantName.getByteString(), leaveCloneOnStack));
      }      else {
        // dynamic property name
        code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_PROPERTY, (ByteString) null, leaveCloneOnStack));
      }
    }
    return code;
  }
  
  /**
   * Generate assignment to a member by reference
   * @param generator
   * @param leaveOnStack
   * @param ref
   */
  protected CodeType generateAssignToDirectMemberByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref ){
    CodeType code = generateObjectEval(generator, true, ExecutionContext.PREPARING_WRITE); 
    code.add(new Op(this, Op.Opcodes.OBJECT_INIT_CHECK));
    Ast memberNode = getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      // The dimension list gets READING as its context here, while the by-value path passes it no
      // context at all.
      code.add(dimList.generateAssignByRef(generator, leaveOnStack, ref, ExecutionContext.READING));
    }
    else {
      PHPValue constantName =  memberNode.getConstantValue();
      if (constantName != null){
        assert memberNode instanceof Astvariable_name;
        // statically known property name
        code.add(new Op(this, Op.Opcodes.ASSIGN_REF_PROPERTY, constantName.getByteString(), leaveOnStack, ref));
      }      else {
        // dynamic property name
        code.add(new Op(this, Op.Opcodes.ASSIGN_REF_PROPERTY, (ByteString) null, leaveOnStack, ref));
      }
    }
    return code;
  }
  
  /**
   * Generate unset of a direct member
   * @param generator
   * @return 
   */
  public CodeType generateUnsetDirectMember(GeneratorContext generator){
    // The object is prepared for unset, and unlike the assignment paths no OBJECT_INIT_CHECK is
    // emitted.
    CodeType code = generateObjectEval(generator, true, ExecutionContext.PREPARING_UNSET);
    Ast memberNode = getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list) {
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      code.add(dimList.generateUnsetEval(generator));
    }
    else {
      PHPValue constantName = memberNode.getConstantValue();
      if (constantName != null) {
        assert memberNode instanceof Astvariable_name;
        code.add(new Op(this, Op.Opcodes.UNSET_PROPERTY, constantName.getByteString()));
      }
      else {
        // dynamic property name
        code.add(new Op(this, Op.Opcodes.UNSET_PROPERTY, (ByteString) null));
      }
    }
    return code;
  }
  
  
  /**
   * Generate isset / empty of a direct member
   * @param generator
   * @param doEmpty true if the check is empty()
   * @return 
   */
  public CodeType generateIsSetDirectMember(GeneratorContext generator, boolean doEmpty){
    CodeType code = generateObjectEval(generator, true, ExecutionContext.PREPARING_ISSET);
    Ast memberNode = getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      code.add(dimList.generateIsSetEval(generator, doEmpty));
    }
    else {
      PHPValue constantName =  memberNode.getConstantValue();
      // Any member with a constant value gets its name baked into ISSET_PROPERTY, and doEmpty is
      // passed through so one op serves both isset and empty.
      if (constantName  != null){
        code.add(new Op(this, Op.Opcodes.ISSET_PROPERTY, constantName.getByteString(), doEmpty));
      }
      else {
        // dynamic property name
        code.add(new Op(this, Op.Opcodes.ISSET_PROPERTY, (ByteString) null, doEmpty));
      }
    }
    return code;
  }
  
  /**
   * Check if the member is a method call
   */
  protected boolean isDirectMemberMethodCall(){
    Ast methodOrNot = getChild(METHOD_OR_NOT);
    // A call has a non-empty METHOD_OR_NOT child; an empty one means plain property access.
    return methodOrNot.getNumChildren() != 0 ;
  }
  
  /**
   * Generate the code to fetch the variable name for a direct member access (in reading context)
   */
  protected CodeType generateMemberName(GeneratorContext generator){
    Ast memberNode = getChild(MEMBER);
    // Only reached for names without a constant value, since Astvariable_name.generate handles
    // only the expression form; the result must be exactly one pushed value, used as a key.
    CodeType code = memberNode.generate(generator, true, ExecutionContext.READING);
    assert code.getPushCount() == 1;
    return code;
  }
  
  /**
   * Generate the code to execute a method 
   */
  private CodeType generateExecuteMethod(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    // The parameters are generated first only to learn their count; their code is placed after the
    // lookup op further down.
    Astfunction_call_parameter_list paramList = (Astfunction_call_parameter_list)getChild(METHOD_OR_NOT).getChild(1);
    CodeType paramCode = paramList.generate(generator);

    int actualParamCount = paramCode.getPushCount();
    Ast memberNode = getChild(MEMBER);

    CodeType code = new CodeType();
    PHPValue constantName = memberNode.getConstantValue();
    // A constant name is turned into a NameString for FIND_METHOD; otherwise FIND_VAR_METHOD works
    // with a name already on the stack, which is why the stack check below expects one more value
    // consumed.
    if (constantName != null){
      NameString constantNameString = constantName.getPHPString().toNameString();
      // statically known method name
      code.add(new Op(this, Op.Opcodes.FIND_METHOD, constantNameString, actualParamCount));
    }
    else {
      // dynamic method name
      code.add(new Op(this, Op.Opcodes.FIND_VAR_METHOD, actualParamCount));
    }
    code.add(paramCode);
    // A result that will be written, unset or iterated is requested as a reference, a plain read
    // gets a value, and VOID is requested when nothing is pushed.
    Op.ExpectedReturn expectedReturn = ! push ? Op.ExpectedReturn.VOID : 
      (ctx == ExecutionContext.PREPARING_WRITE 
      || ctx == ExecutionContext.PREPARING_UNSET 
      || ctx == ExecutionContext.READING_AND_PREPARING_WRITE 
      || ctx == ExecutionContext.PREPARING_FOREACH) ?
        Op.ExpectedReturn.REFERENCE : Op.ExpectedReturn.VALUE ; 
    code.add(new Op(this, Op.Opcodes.INVOKE_METHOD, actualParamCount, expectedReturn));
    // The object is consumed, plus the name for a dynamic call, and one result is added when push
    // is true; for example, a dynamic call with push nets -2 + 1 = -1.
    assert  code.getPushCount() == (constantName == null ? -2 : -1) + (push ? 1 : 0): code;
    return code;
  }
  
  /**
   * Generate the code to access a property 
   */
  private CodeType generateExecuteProperty(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    Ast memberNode = getChild(MEMBER);
    
    PHPValue constantName =  memberNode.getConstantValue();
    ByteString constantNameBytes = null;
    CodeType code = new CodeType();
    if (constantName != null){
      assert memberNode instanceof Astvariable_name;

      constantNameBytes = constantName.getByteString();
    }
      // There is one fetch opcode per context, and constantNameBytes stays null for a computed
      // name.
      switch (ctx) {
      case READING:
        code.add(new Op(this, Op.Opcodes.PROPERTY_R, constantNameBytes));
        break;
      case PREPARING_FOREACH:
        code.add(new Op(this, Op.Opcodes.PROPERTY_FE, constantNameBytes));
        break; 
      case PREPARING_UNSET:
        code.add(new Op(this, Op.Opcodes.PROPERTY_U, constantNameBytes));
        break;
      case PREPARING_ISSET:
        code.add(new Op(this, Op.Opcodes.PROPERTY_I, constantNameBytes));
        break; 
      case READING_AND_PREPARING_WRITE:
        // Warnings are suppressed only when this node is an Astvariable or the rightmost property
        // of a chain; PREPARING_WRITE below always passes false.
        boolean noWarn =  this instanceof Astvariable ||
              (this instanceof Astvariable_properties && ((Astvariable_properties)this).isRightMostProperty());
        code.add(new Op(this, Op.Opcodes.PROPERTY_RW, constantNameBytes, noWarn));
        break;
      case PREPARING_WRITE:
        code.add(new Op(this, Op.Opcodes.PROPERTY_RW, constantNameBytes, false));
        break;
      default:
        assert false : "Unexpected Execution Context" + ctx;
        break;
      }
    // When push is false, the fetched property is dropped right after the fetch.
    if (! push){
      code.add(new Op(this, Op.Opcodes.DROP));
    }
    return code;
  }
  
  /**
   * Get the number of keys of the object part.
   * Excludes the members for direct member access or array access
   */
  public abstract int countObjectKeys();
  
  /**
   * Get the number of keys for a direct object access.
   */
  public int countDirectMemberKeys(){
    // The count is the object's keys plus the member's: every key of a dimension list, one for a
    // computed name, none for a constant name. For example, zero object keys and a computed name
    // give 1.
    int keys = countObjectKeys();
    Ast memberNode = this.getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      keys += dimList.countKeys();
    }
    else if (memberNode.getConstantValue() == null){
      keys ++; 
    }
    return keys;
  }
  
  /**
   * Generate keys for a direct member access
   * @param generator 
   * @return
   */
  protected CodeType generateDirectMemberKeys(GeneratorContext generator){
    // Object keys come first, then the member keys, in the same cases that countDirectMemberKeys
    // counts.
    CodeType code = generateObjectKeys(generator);
    Ast memberNode = this.getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode;
      code.add(dimList.generateKeys(generator));
    }
    else if (memberNode.getConstantValue() == null){
      code.addPush1(generateMemberName(generator));
    }
    return code;
  }
  
  
  
  /**
   * Generate eval for a direct member access
   * @param generator 
   * @param push
   * @param ctx 
   * @return
   */
  protected CodeType generateDirectMemberEval(GeneratorContext generator, boolean push, ExecutionContext ctx){
    // For a method call the object is only read; the original ctx still goes to the call so it can
    // choose between a reference and a value return.
    ExecutionContext memberCtx = isDirectMemberMethodCall() ? ExecutionContext.READING : ctx;
    // push the object first
    CodeType code = generateObjectEval(generator, true, memberCtx);
    Ast memberNode = this.getChild(MEMBER);
    if (memberNode instanceof Astobject_dim_list){
      Astobject_dim_list dimList = (Astobject_dim_list) memberNode; 
      code.add(dimList.generateEval(generator, push, memberCtx));
      // With a dimension list and call parentheses, the value produced by the dimension list is
      // then called as a variable function.
      if (this.isDirectMemberMethodCall()){
        code.add(generateDimListGlobalFunction(generator, push, ctx));
      }
    }
    else {
      if (this.isDirectMemberMethodCall()) {
        code.add(generateExecuteMethod(generator, push, ctx));
      }
      else {
        code.add(generateExecuteProperty(generator, push, ctx));
      }
    }
    return code;
  }

  /**
   * Emits FIND_VAR_FUNCTION, the arguments, then INVOKE_FUNCTION with the same argument count;
   * only PREPARING_WRITE asks for a reference, and other pushing contexts get a value.
   */
  private CodeType generateDimListGlobalFunction(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    Astfunction_call_parameter_list paramList = (Astfunction_call_parameter_list)getChild(METHOD_OR_NOT).getChild(1);
    CodeType paramCode = paramList.generate(generator);
    int paramCount = paramCode.getPushCount();
    CodeType code = new CodeType();
    // Call the PHP function with reference if we are preparing for write
    code.add(new Op(this, Op.Opcodes.FIND_VAR_FUNCTION, paramCount));
    code.add(paramCode);
    Op.ExpectedReturn isReturnValueRedundant = !push ? Op.ExpectedReturn.VOID : 
      (ctx == ExecutionContext.PREPARING_WRITE  ? 
        Op.ExpectedReturn.REFERENCE : Op.ExpectedReturn.VALUE ); 
    code.add(new Op(this, Op.Opcodes.INVOKE_FUNCTION, paramCount, isReturnValueRedundant));
    return code;
  }
}
