package com.ibm.p8.library.standard;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.util.ParserUtils;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements the array functions of the "array-handling" extension. Each entry point reads its
 * arguments from the RuntimeContext and reports its result through setReturnValue, or through the
 * argument itself for array_splice.
 */
@XAPIExtension("array-handling")
public final class ArrayLibrary
{
  /* Flags for extract_type */
  public static final int EXTR_OVERWRITE        = 0; // Overwrite existing
  public static final int EXTR_SKIP             = 1; // Skip on error
  public static final int EXTR_PREFIX_SAME      = 2; // Prefix with $prefix_ if var exists
  public static final int EXTR_PREFIX_ALL       = 3; // Prefix all with $prefix_
  public static final int EXTR_PREFIX_INVALID   = 4; // Prefix only if invalid
  public static final int EXTR_PREFIX_IF_EXISTS = 5; // Only with prefix if exists 
  public static final int EXTR_IF_EXISTS        = 6; // Set only if exists 

  // The following is orred with one of above
  public static final int EXTR_REFS            = 0x100; // Use reference rather than copy
  /**
   * Masks the mode out of an extract_type value. For example, 0x102 & 0xff gives 2
   * (EXTR_PREFIX_SAME), and the 0x100 bit separately marks EXTR_REFS.
   */
  public static final int EXTR_REFS_MASK       = 0x00ff; 

  // Small tolerance used when comparing doubles in range()
  public static final double DOUBLE_DRIFT_FIX  = 1e-15;

  // Have class scope the #defines to behave more like the engine.
  private ArrayLibrary() { }

  /**
   * Called when the extension is initialized. This defines the constant globals. 
   * 
   * @param rs
   */
  public static void initExtension(RuntimeServices rs) {
    // Registers each mode under the same name and value as the field above, so scripts and this
    // class agree. EXTR_REFS_MASK is not registered.
    VariableService vs = rs.getVariableService();

    vs.set(VariableScope.Constant, vs.createString("EXTR_OVERWRITE"), EXTR_OVERWRITE, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_SKIP"),	 EXTR_SKIP, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_PREFIX_SAME"), EXTR_PREFIX_SAME, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_PREFIX_ALL"),	 EXTR_PREFIX_ALL, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_PREFIX_INVALID"), EXTR_PREFIX_INVALID, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_PREFIX_IF_EXISTS"), EXTR_PREFIX_IF_EXISTS, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_IF_EXISTS"),	 EXTR_IF_EXISTS, 0);
    vs.set(VariableScope.Constant, vs.createString("EXTR_REFS"), EXTR_REFS, 0);
  }


  /**
   * Parameters
   * <ul>
   * <li> p0 <em>mixed</em> : If step is not a float, and p0 is a non numeric string, and p1 is a non numeric string, 
   * then the created array is of characters.
   * <li> p1 <em>mixed</em> : If either p0 or p1 are floats, or the step is floating point
   * the resulting array is of double or float.  Otherwise ints.
   * <li> step <em>mixed</em> : The increment between elements; its sign is ignored.
   * </ul>
   * range() will return an array of increments
   * <p>
   * @param rc
   */
  @XAPIFunction("range")
  @XAPIArguments(
      ArgumentNames = { "low", "high", "step" },
      MandatoryArguments=2,
      MaximumArguments=3,
      StrictChecking=XAPIStrictChecking.NONE,
      DefaultPassSemantics=XAPIPassSemantics.ByValue
      )
    @XAPICool
    public static void range(RuntimeContext rc)
    {
        final int LOW_ARGUMENT	= 0;
        final int HI_ARGUMENT	= 1;
        final int STEP_ARGUMENT	= 2;
        // Used when no third argument is given. Every branch below treats the step as a double.
        double step		= 1;
        boolean	isStepDouble= false;

        RuntimeServices rs = rc.getRuntimeServices();
        InvocationService is = rs.getInvocationService();
        // A null result means argument parsing failed. In that case range returns false rather
        // than an array.
        Object[] args = is.parseArguments2(rc, rc.countArguments(), "z/z/|z/", false);
        if(args == null){
            rc.setReturnValue(false);
            return;
        }	
        
        int argCount = rc.countArguments();
        // Non-numeric strings must come back as XAPIString here, because the character branch
        // below tests for exactly that type.
        Object lowObj = rc.getArgCoaxNumber(LOW_ARGUMENT, false);
        Object hiObj  = rc.getArgCoaxNumber(HI_ARGUMENT,  false);
        if( argCount == 3 ){
            // Whatever type the step arrives as, it is held as a double. isStepDouble only records
            // whether it was a float, and that choice selects the float branch.
            Object stepObj = rc.getArgCoaxNumber(STEP_ARGUMENT, true);
            if (stepObj instanceof Double) {
                step = (Double)stepObj;
                isStepDouble=true;
            } else {
                step = rc.getDoubleArgument(STEP_ARGUMENT);
            }
            // ensure positive step
            if( step < 0 ) step *= -1;
        }

        XAPIArray retArr = rc.createArray();
        // N.B. range(string,string) returns array of single-byte strings!
        if( !isStepDouble && lowObj instanceof XAPIString 
                && ((XAPIString)lowObj).getBinaryLength() >=1
                && hiObj instanceof XAPIString
                && ((XAPIString)hiObj).getBinaryLength() >=1 ) 
        {
            final int MAX_CHARACTER_VALUE = 255;
            // Only the first byte of each string counts, so "apple" behaves like "a". The & 0xFF
            // turns Java's signed byte into 0..255; byte 0xE9 gives 233, not -23.
            final int low	= ((XAPIString)lowObj).getBinaryString()[0]&0xFF;
            final int high	= ((XAPIString)hiObj).getBinaryString()[0]&0xFF;

            int csrvalue	= low;

            if (low > high) {
                // The step was already made non-negative, so this rejects only a zero step.
                if ( step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null); //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }
                // Descending characters: low 'e' (101), high 'a' (97) and step 2 give "e", "c",
                // "a".
                while(true) {
                    if( csrvalue < high ) break;
                    final byte[] newKey = new byte[1];
                    newKey[0]=(byte)csrvalue;
                    retArr.putAtTail(newKey);
                    // check that the next decrement will not be negative.
                    if( ((double)csrvalue) - step < 0 ) break;
                    // decrement by step
                    csrvalue -= (int) step;
                };
            } else if( high > low ) {
                // step Overflow checks.
                if ( step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null);  //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }
                while(true) {
                    if( csrvalue > high ) break;
                    final byte [] newKey = new byte[1];
                    newKey[0]=(byte)csrvalue;
                    retArr.putAtTail(newKey);
                    // check for step Overflow
                    if( ((double)csrvalue + step) > MAX_CHARACTER_VALUE ) break;
                    // increment by step
                    csrvalue += (int) step;
                };
            } else { // first char equals last char of range so only one! 
                final byte[] newKey = new byte[1];
                newKey[0]=(byte)csrvalue;
                retArr.putAtTail(newKey);
            }
        } else if( isStepDouble || lowObj instanceof Double || hiObj instanceof Double ) {
            // Both ends are re-read as doubles, so a mix of int and float uses float arithmetic
            // throughout.
            double low	= rc.getDoubleArgument(LOW_ARGUMENT);
            double hi	= rc.getDoubleArgument(HI_ARGUMENT);
            // double is tricky with equality so
            // introducing a small factor
            final double delta=DOUBLE_DRIFT_FIX;

            if (low > hi) 
            {
                // Step overflow checks.
                if( low-hi < step || step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null); //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }

                while(true) {
                    // Here delta lets a value slightly below hi, left over from accumulated
                    // rounding, still count as reaching it.
                    if( low < hi - delta ) break;
                    retArr.putAtTail(low);
                    low-=step;					
                };
            } else if( hi > low ) {
                // Same rule going up: range(0.5, 1.0) with the default step warns, because 0.5 <
                // 1.
                if(hi-low < step || step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null); //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }

                while(true)
                {
                    // The tolerance keeps the last value when adding the step drifts past hi. With
                    // range(0, 1, 0.1), the eleventh value is about 0.9999999999999999 or
                    // 1.0000000000000002, and both are within 1 + 1e-15.
                    if( low > hi + delta ) break;
                    retArr.putAtTail(low);
                    low+=step;
                }
            } else {
                retArr.putAtTail(low);
            }
        } else {
            long low	= rc.getLongArgument(LOW_ARGUMENT);
            long hi	= rc.getLongArgument(HI_ARGUMENT);

            // Step overflow is still an error.
            if (low > hi) 
            {
                // Integer range with the same rule: range(5, 4, 2) warns because 5 - 4 < 2.
                if( low - hi < step || step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null);  //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }

                while( low >= hi) {
                    retArr.putAtTail(low);
                    // Compound assignment of a double into a long converts the result back to long
                    // on each step.
                    low -= step;
                }
            } else if( hi > low ) {
                if( hi - low < step || step <= 0 ) {
                    rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.StepOutOfRange", null);  //$NON-NLS-1$
                    rc.setReturnValue(false);
                    return;
                }

                while( low <= hi) {
                    retArr.putAtTail(low);
                    low+=step;
                }
            } else {
                retArr.putAtTail(low);
            }
        }

        rc.setReturnValue(retArr);
    }    

    /**
     * See php extract() documentation for full details.
     * 
     * @param rc
     */
    @XAPIFunction("extract")
    @XAPIArguments(
        ArgumentNames = { "arg", "extract_type", "prefix" },
        MandatoryArguments=1,
        MaximumArguments=3,
        PassSemantics=XAPIPassSemantics.PreferByReference,// Indicate that we may (or may not) ask for it by reference 
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool(locals=XAPILocals.WRITE)
    public static void extract(RuntimeContext rc) {
        int                 ret = 0;
        VariableService     vs= rc.getRuntimeServices().getVariableService();

        boolean                extract_refs = false;
        int                    extract_type = EXTR_OVERWRITE;
        XAPIString             prefix_name  = null;

        final int VAR_ARRAY_ARGUMENT   = 0;
        final int TYPE_ARGUMENT		   = 1;
        final int PREFIX_ARGUMENT      = 2;

        RuntimeServices rs = rc.getRuntimeServices();
        InvocationService is = rs.getInvocationService();
        // A null result from parsing means extract returns null without touching any variables.
        Object[] args = is.parseArguments(rc, rc.countArguments(), "a|lz/", false);
        if(args == null){
            rc.setReturnValue(null);
            return;
        }
      
        // Get Mode
        int argc= rc.countArguments();

        if( argc >= 2 ) {
            extract_type = (Integer)args[TYPE_ARGUMENT];
            // Splits the by-reference flag from the mode. The mode is then range-checked against
            // 0..6 below.
            extract_refs = (extract_type & EXTR_REFS)!=0;
            extract_type = extract_type & EXTR_REFS_MASK;

            // Modes 2 to 5 require a prefix. This check is why the later prefix_name == null
            // branches are marked unreachable; modes 0, 1 and 6 run without one.
            if( (argc < 3) && ( extract_type > 1 && extract_type <= 5)) {
                rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.ExtractPrefixExpected", null); //$NON-NLS-1$
                rc.setReturnValue(null);
                return;
            }
        }
        
        // Get Prefix
        if( argc>=3 ) {
            prefix_name = (XAPIString)( args[PREFIX_ARGUMENT] );
        }

        // Reject unknown extract types.
        if (extract_type < 0 || extract_type > EXTR_IF_EXISTS) {
            rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.UnknownExtractType", null);  //$NON-NLS-1$
            rc.setReturnValue(null);
            return;
        }

        // Loop over target array.
        if( rc.getArgumentType(VAR_ARRAY_ARGUMENT) != XAPIValueType.Array ) {
            rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.ExtractArrayExpected", null); //$NON-NLS-1$
            rc.setReturnValue(null);
            return;
        }
        XAPIArray var_array = (XAPIArray)args[VAR_ARRAY_ARGUMENT];
        Iterator iter = var_array.iterator();
        while( iter.hasNext() )
        {
            boolean       var_exists = false;
            XAPIString    final_name = null;
            Object key=iter.next();
            XAPIString   stringKey= null;

            // key type cannot be anything else.
            assert( key instanceof XAPIString || key instanceof Long );

            // Only string keys can name an existing variable. For integer keys var_exists stays
            // false.
            if (key instanceof XAPIString) {
                stringKey = (XAPIString) key;
                var_exists = vs.isVariable(VariableScope.Local, stringKey);
            } else if( !(extract_type == EXTR_PREFIX_ALL || extract_type == EXTR_PREFIX_INVALID ) ) {
                // key type is LONG and the mode does not prefix it - skip the rest
                continue;
            } else {
                // need to check a prefix 
                if( prefix_name == null ) {
                    // cannot happen due to arg checking 
                    assert false : "unreachable code"; //$NON-NLS-1$
                    continue; 
                }

                // Integer keys are always prefixed, because a bare number is not a variable name.
                // Prefix "p" and key 3 give "p_3". Because final_name is already set, the
                // null-guarded cases below leave it alone.
                stringKey = vs.createString(((Long) key).toString());
                // concatenate prefix, "_", and the key
                final_name = vs.createString(extract_concat(prefix_name, stringKey));
            }

            switch( extract_type ) {
                case EXTR_OVERWRITE:
                    // never overwrite an existing GLOBALS
                    if (var_exists) {
                        // A key "GLOBALS" that already exists leaves final_name null, so nothing is
                        // written for it.
                        if (stringKey.getString().equals("GLOBALS")) {
                            break;
                        }
                    }
                    if (final_name == null) {
                        final_name = stringKey;
                    }
                    break;
                    
                // When the variable exists, control falls into EXTR_PREFIX_ALL and takes the
                // prefixed name. An empty key is never prefixed there, so it ends up skipped.
                case EXTR_PREFIX_SAME:
                    // prefix if variable exist only
                    if (!var_exists) {
                        final_name = stringKey;
                        break;
                    }
                    // deliberate fall-through
                case EXTR_PREFIX_ALL:
                    // variable does not exist or using EXTR_PREFIX_ALL - build fully prefixed name
                    if (final_name == null && stringKey.getBinaryLength() != 0) {
                        if( prefix_name == null ) {
                            assert false : "Unreachable code"; //$NON-NLS-1$
                            continue;
                        }
                        final_name = vs.createString(extract_concat(prefix_name, stringKey));
                    }
                    break;
                case EXTR_PREFIX_INVALID:
                    // maybe prefix it if invalid var name 
                    if (final_name == null) {
                        // Keys that are already valid names are used unchanged; only the others
                        // get the prefix.
                        if (!ParserUtils.isValidVarName(key.toString())) {
                            if( prefix_name == null ) {
                                assert false : "Unreachable code"; //$NON-NLS-1$
                                continue;
                            }
                            final_name = vs.createString(extract_concat(prefix_name, stringKey));
                        } else {
                            // Valid variable name - set it.
                            final_name = stringKey;
                        }
                    }
                    break;
                case EXTR_PREFIX_IF_EXISTS:
                    // prefix if already defined
                    if(var_exists) {
                        // prefix by string and "_"
                        if( prefix_name == null ) {
                            assert false : "Unreachable code"; //$NON-NLS-1$
                            continue;
                        }
                        final_name = vs.createString(extract_concat(prefix_name, stringKey));
                    }
                    break;
                case EXTR_IF_EXISTS:
                    // overwrite only existing variables, never GLOBALS
                    if( var_exists && !stringKey.getString().equals("GLOBALS") ) {
                        final_name = stringKey;
                    }
                    break;
                // Only EXTR_SKIP (1) can reach here, since out-of-range modes were rejected above.
                default:
                    // EXTR_SKIP: only set variables that do not exist yet
                    if( !var_exists ) {
                        final_name = stringKey;
                    }
                    break;
            }

            // Every candidate name is validated last. Names that fail, such as an empty key, are
            // skipped silently and not counted.
            if(final_name != null && ParserUtils.isValidVarName(final_name.getString() ) ) {
                XAPIValueType fetchType;
                if( extract_refs ) {
                    fetchType = XAPIValueType.Reference;
                }
                else {
                    fetchType = XAPIValueType.Value;
                }

                // With EXTR_REFS the new local is bound by reference to the array element;
                // otherwise it gets the value.
                Object element = var_array.get(key, false, fetchType);

                vs.set(VariableScope.Local, final_name, element, 0);
                // The return value counts only the variables actually written.
                ret++;
            }
        }

        rc.setReturnValue(ret);
    }

    /**
     * Builds the bytes of prefix + '_' + key without any charset conversion. Prefix "x" (1 byte)
     * and key "ab" (2 bytes) give the 4 bytes "x_ab".
     */
    private static byte[] extract_concat( XAPIString prefix_name, XAPIString stringKey ) 
    { 
      byte[] fullName = new byte[ prefix_name.getBinaryLength()+stringKey.getBinaryLength()+1];
      System.arraycopy(prefix_name.getBinaryString(), 0, fullName, 0, prefix_name.getBinaryLength());
      fullName[prefix_name.getBinaryLength()]='_';
      System.arraycopy(stringKey.getBinaryString(), 0, fullName, prefix_name.getBinaryLength()+1, stringKey.getBinaryLength());
  
      return fullName;
    }

    /**
     * PHP docs for array_splice():
     *
     * <p>Removes the elements designated by offset and length from the input array, and replaces them with the elements of the replacement array, if supplied.
     *    If the array has string keys it is possible to give the keys of the elements to be replaced.</p>
     *
     * <p>If the replacement array is just one element it is not necessary to put array() around it, unless the element is an array itself,
     *    an object or NULL.</p>
     *
     * <p>If offset is positive then the start of removed portion is at offset from beginning of input array.
     *    If offset is negative then it starts that far from end of input array.</p>
     *
     * <p>If length is omitted, removes everything from offset to end of array. If length is specified and is positive, then that many elements
     *    will be removed. If length is specified and is negative then the end of removed portion will be that many elements from the end
     *    of array. If length is specified and is zero, no elements will be removed.</p>
     *
     * <p>If replacement array is specified, then removed elements are replaced with elements from this array.<br/>
     *    If offset and length are such that nothing is removed, then elements from the replacement array are inserted in the place specified
     *    by the offset.<br/>
     *    Note, that keys in replacement array are not preserved. If replacement array is just one element then it is not necessary to put array()
     *    around it, unless the element is an array itself, an object or NULL.</p>
     *
     * <p>This function returns the array consisting of the extracted elements.</p>
     *
     * @param <code>rc</code>
     *          The PHP runtime context.
     */
    @XAPIFunction("array_splice")
    @XAPIArguments(
        ArgumentNames = { "arg", "offset", "length", "replacement" },
        MandatoryArguments=2,
        MaximumArguments=4,
        PassSemantics=XAPIPassSemantics.ByReference,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_splice(RuntimeContext rc) {
      final int ARRAY_ARGUMENT = 0,OFFSET_ARGUMENT = 1, LENGTH_ARGUMENT = 2, REPLACEMENT_ARGUMENT = 3;
  
      RuntimeServices rs			= rc.getRuntimeServices();
      VariableService vs =rs.getVariableService();
      
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "al|lz/", false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }
      
      int argc = rc.countArguments();
      XAPIArray inputArray = (XAPIArray)args[ARRAY_ARGUMENT];
      int offset = (Integer)args[OFFSET_ARGUMENT],length;
      
      // When length is omitted it starts as the whole count, and the clamp below cuts it to
      // everything after offset.
      if( argc <= LENGTH_ARGUMENT )
      {
        length = inputArray.count(false);
      }
      else
      {
        length = (Integer) args[LENGTH_ARGUMENT];
      }
      
      XAPIArray replaceArray;
      XAPIValueType posType;
      if(argc > REPLACEMENT_ARGUMENT)
      {
        posType = rc.getArgumentType(REPLACEMENT_ARGUMENT);
        
        // An object is read as an array. Any other scalar becomes a one-element replacement, so
        // array_splice($a, 1, 1, 'x') inserts 'x'.
        if( posType == XAPIValueType.Array || posType == XAPIValueType.Object )
        {
          replaceArray = rc.getArrayArgument(REPLACEMENT_ARGUMENT);
        }
        else
        {
          // we need to convert to array
          XAPIArray convertArray = vs.createArray();
          
          convertArray.putAtHead(args[REPLACEMENT_ARGUMENT]);
          replaceArray = convertArray;
        }
      }
      else
      {
        replaceArray = null;
      }
      int inputSize = inputArray.count(false);
      // Clamps offset into 0..size. With size 5: offset 9 gives 5, offset -2 gives 3, and offset
      // -9 gives 0.
      if( offset > inputSize ) {
        offset = inputSize;
      } else if( offset < 0 ) {
        offset =  inputSize + offset;
        if( offset < 0 ) offset=0;
      }
      
      // A negative length counts from the end. Size 5, offset 1, length -1 removes 3 elements. Any
      // length past the end is cut, so offset + length never exceeds size; a result below zero
      // removes nothing.
      if(length < 0)
        length = inputSize - offset + length;
      else if(inputSize - offset < length)
         length = inputSize - offset;
      
      XAPIArray resultArray=vs.createArray(),returnValue=vs.createArray();
      Iterator iter = inputArray.iterator(),repIter;
      Object key;
      XAPIValue value;
      int position;
      // Copies the elements before offset. Integer keys are renumbered by putAtTail, while string
      // keys keep their names. Passing isReference keeps reference slots as references.
      for(position = 0; position < offset; position++) {
       key =iter.next();
       value = (XAPIValue) inputArray.get(key, false, XAPIValueType.Value);
       
       if(key instanceof Long) {
         resultArray.putAtTail(value, value.isReference());
       }
       else {
         resultArray.put(key, value, value.isReference());
       }
      }
      
      // Calls next() without hasNext(), which relies on the clamping above keeping offset + length
      // within the input size.
      for( ; position < offset+length; position++) {
        key =iter.next();
        value = (XAPIValue) inputArray.get(key, false, XAPIValueType.Value);
      
        if(key instanceof Long) {
          returnValue.putAtTail(value, value.isReference());
        }
        else {
          returnValue.put(key, value, value.isReference());
        }      
      }
      
      // Replacement values are appended after the kept prefix and lose their keys.
      if( replaceArray != null ) {
        repIter = replaceArray.iterator();
        while(repIter.hasNext()) {
          // no push-back here - replacement arrays keys are reindexed.
          value = (XAPIValue) replaceArray.get(repIter.next(), false, XAPIValueType.Value );
          resultArray.putAtTail(value, value.isReference());
        }
      }
    
      while(iter.hasNext()) {
        key =iter.next();
        value = (XAPIValue) inputArray.get(key, false, XAPIValueType.Value);
        
        if(key instanceof Long) {
          resultArray.putAtTail(value, value.isReference()); // will re-index.
        }
        else {
          resultArray.put(key, value, value.isReference());
        }
      }
      
      // Replaces the caller's array, which is passed by reference, with the rebuilt one. The
      // removed elements become the return value.
      rc.setArrayArgument(ARRAY_ARGUMENT, resultArray);
      rc.setReturnValue( returnValue );
    }

    /**
     * PHP docs for array_fill():
     *
     * <p>Creates an array containing num elements all having the value value. The keys of the array start with the
     *    value of start_index and increase sequentially by one with each new element.</p>
     *
     * <p>When start_index is negative, start_index and key of first element to be filled will be start_index because
     *    PHP array indices can be both negative and positive. When start_index is zero or positive, PHP array indices
     *    can only be zero or positive. So with that in mind, <code>array_fill(-2, 1, 'pear')</code> creates array(-2 => 'pear').
     *    But <code>array_fill(0, 1, 'pear')</code> will create array(0 => 'pear').</p>
     *
     * @param <code>rc</code>
     *          The PHP runtime context.
     */
    @XAPIFunction("array_fill")
    @XAPIArguments(
        ArgumentNames = { "start_key", "num", "val" },
        MandatoryArguments=3,
        MaximumArguments=3,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_fill(RuntimeContext rc) {

      final int START_INDEX_ARGUMENT = 0,COUNT_ARGUMENT = 1, VALUE_ARGUMENT = 2;
      
      RuntimeServices rs = rc.getRuntimeServices();
      VariableService vs = rs.getVariableService();
      
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "llz/", false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }
      
      int count = (Integer)args[COUNT_ARGUMENT];
      // A count of zero or less warns and returns false instead of an empty array.
      if(count <= 0) {
        rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.ElementsMustBePositive", null); //$NON-NLS-1$
        rc.setReturnValue(false);
        return;
      }

      XAPIArray returnArray=vs.createArray();
      int index = (Integer)args[START_INDEX_ARGUMENT];
      for(int i = 0;i < count; i++) { 
        returnArray.put(index++,args[VALUE_ARGUMENT]);
        // Resets any negative next key to 0. A start of -2 with count 3 gives keys -2, 0, 1, and a
        // key after Integer.MAX_VALUE wraps to 0.
        if(index < 0) index = 0; // wrap back to 0 when going out of range.
      }
      rc.setReturnValue(returnArray);
    }

    /**
     * PHP docs for array_flip():
     *
     * <p>Returns an array in flip order, i.e. keys from array become values and values from array become keys.</p>
     *
     * <p>After flipping, the value of the last key from original array will be used.</p>
     *
     * <p>Values that are neither integers nor strings raise a warning and are skipped.</p>
     *
     * @param <code>rc</code>
     *          The PHP runtime context.
     */
    @XAPIFunction("array_flip")
    @XAPIArguments(
        ArgumentNames = { "arg" },
        MandatoryArguments=1,
        MaximumArguments=1,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_flip(RuntimeContext rc) {
     
      final int ARRAY_ARGUMENT = 0;
      RuntimeServices rs= rc.getRuntimeServices();
      
      VariableService vs=rs.getVariableService();
      
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "a", false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }
      XAPIArray input = (XAPIArray)args[ARRAY_ARGUMENT];
      Iterator iter = input.iterator();
      Object key=null, value=null;
      
      XAPIArray outputArray = vs.createArray();
      
      while(iter.hasNext()) {
      
        key=iter.next();
        value=input.get( key, false, XAPIValueType.Mixed);
        
        // Only integer and string values can become keys. Each other value warns once and is
        // skipped without stopping the loop. For duplicate values the last key wins: [a=>1, b=>1]
        // gives [1=>'b'].
        if((value instanceof Integer) || (value instanceof XAPIString)) {
          outputArray.put(value, key);
        }
        else {
          rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.FlipOnlyIntegerString", null);  //$NON-NLS-1$
        }
      }
      
      rc.setReturnValue(outputArray);
    }
   /**
    * PHP docs for array_count_values():
    *
    * <p>Counts all the values of an array. The values of the input array become
    * keys of the output array whose value indicates the number of occurences of
    * that value in the input array.</p>
    *
    * <p>The function will trigger an error if a non-array parameter is passed to it.
    * It will also trigger an error if non-integer and non-string values are
    * contained within the passed array.</p>
    *
    * @param <code>rc</code>
    * The PHP runtime context.
    */
     @XAPIFunction("array_count_values")
     @XAPIArguments(
         ArgumentNames = { "arg" },
         MandatoryArguments=1,
         MaximumArguments=1,
         StrictChecking=XAPIStrictChecking.NONE,
         DefaultPassSemantics=XAPIPassSemantics.ByValue
         )
     @XAPICool
     public static void array_count_values(RuntimeContext rc) {
     
       final int ARRAY_ARGUMENT = 0;
      
       InvocationService is  = rc.getRuntimeServices().getInvocationService();
       Object [] args        = is.parseArguments(rc, rc.countArguments(), "a", false);
       if(args == null){
         rc.setReturnValue(null);
         return;
       }
     
       XAPIArray returnValue = rc.createArray();
       XAPIArray arrayValue  = rc.getArrayArgument(ARRAY_ARGUMENT);
       XAPIArrayPosition pos = arrayValue.getPosition();      
       for( pos.start(); pos.hasCurrent(); pos.next() )
        {
         Object value = pos.current(XAPIValueType.Mixed);
      
         // Each string or Long value adds one to its count. Any other value warns per element and
         // is left out.
         if( value instanceof XAPIString || value instanceof Long)
         {
           Integer count = (Integer) returnValue.get(value, true, XAPIValueType.Integer);
           returnValue.put(value, count+1 );
         }
         else
         {
           rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.OnlyCountIntegersAndStrings", null); //$NON-NLS-1$
         }
       }
      
       rc.setReturnValue(returnValue);
     }

    /**
     * Flattens pArray, including nested arrays, into outputArray. Each string that names a set
     * local becomes a key with that variable's value. walked holds every array visited during one
     * compact() argument.
     */
    private static void compactProcessArray( RuntimeServices rs, VariableService vs, XAPIArray outputArray, XAPIArray pArray, Set<XAPIArray> walked )
    {
      // An array already in walked warns and is not descended again, so a self-containing array
      // cannot recurse endlessly.
      if (walked.contains(pArray)) {
        rs.raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.RecursionDetected", null);  //$NON-NLS-1$
        return;
      }

      walked.add(pArray);
      XAPIArrayPosition p = pArray.getPosition();
      
      for( p.start(); p.hasCurrent(); p.next() ) 
      {
        Object v = p.current(XAPIValueType.Mixed);
        if( v instanceof XAPIString ) 
        { 
          XAPIString s= (XAPIString) v;
          if( vs.isVariable(VariableScope.Local, s) )
          {
            Object val= vs.get(VariableScope.Local,s);
            outputArray.put(s, val);
          }
        } 
        else if( v instanceof XAPIArray ) 
        { 
          compactProcessArray( rs, vs, outputArray, (XAPIArray)v, walked);
        }
      }
    }

   /**
    * PHP docs for compact():
    *
    * <p>Creates an array containing variables and their values.<br/>
    * For each of these, compact() looks for a variable with that name in the current symbol table and adds it to output array such that the variable name becomes the key and the contents of the variable become the value for that key. In short, it does the opposite of extract().<br/>
    * Any strings that are not set will simply be skipped in the output array.</p>
    *
    * @param <code>rc</code>
    * The PHP runtime context.
    */
    @XAPIFunction("compact")
    @XAPIArguments(
        ArgumentNames = { "var_names", "..." },
        MandatoryArguments=1,
        MaximumArguments=2,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool(locals=XAPILocals.READ)
    public static void compact(RuntimeContext rc) 
    {
      int argc = rc.countArguments();

      VariableService vs=rc.getRuntimeServices().getVariableService();
      
      RuntimeServices rs			 = rc.getRuntimeServices();
      InvocationService is= rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "+", false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }

      XAPIArray returnArray=rc.createArray();
      for( int i=0; i < argc; i++ )
      {
        XAPIValueType at=rc.getArgumentType(i);
        if( at == XAPIValueType.Array )
        {
          // A new set per argument means recursion is tracked separately for each top-level
          // argument.
          compactProcessArray( rc.getRuntimeServices(), vs, returnArray, rc.getArrayArgument(i), new HashSet<XAPIArray>());
        } 
        else if( at == XAPIValueType.String )
        {
          XAPIString s=rc.getStringArgument(i);
          if( vs.isVariable(VariableScope.Local, s) )
          {
            Object val= vs.get(VariableScope.Local,s);
            returnArray.put(s, val);
          }
        }
        // everything else is ignored because it won't exist in the symbol table.
      }

      rc.setReturnValue(returnArray);
    }
    
    /**
     * array_pad() returns a copy of array padded to size specified by size with value value.
     * If size is positive then the array is padded on the right, if it's negative then on the left.
     * If the absolute value of size is less than or equal to the length of the array then no padding takes place.
     *
     * It is possible to add at most 1048576 elements at a time.
     *
     * @param <code>rc</code>
     *          The PHP runtime context.
     */

    @XAPIFunction("array_pad")
    @XAPIArguments(
        ArgumentNames = { "arg", "pad_size", "pad_value" },
        MandatoryArguments=3,
        MaximumArguments=3,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_pad( RuntimeContext rc )
    {
      final int ARRAY_ARGUMENT          = 0;
      final int PAD_COUNT_ARGUMENT      = 1;
      final int PAD_VALUE_ARGUMENT      = 2;
      final int MAX_PAD_COUNT           = 1048576;

      RuntimeServices rs			= rc.getRuntimeServices();
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "alz",false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }

      int padSize = rc.getIntegerArgument(PAD_COUNT_ARGUMENT);
      // Widening to long before abs keeps Integer.MIN_VALUE positive (2147483648), so it fails the
      // limit below rather than passing as a negative number.
      long padCount=Math.abs((long)padSize);

      // The limit applies to the number of elements added, not to the requested absolute size.
      if(padCount - rc.getArrayArgument(ARRAY_ARGUMENT).count(false) > MAX_PAD_COUNT) {
        rc.getRuntimeServices().raiseDocRefError(null, null,null, XAPIErrorType.Warning, null, "Array.MaxPadCountExceeded", null);  //$NON-NLS-1$
        rc.setReturnValue(false);
        return;
      }

      XAPIValue padValue = rc.getValueArgument(PAD_VALUE_ARGUMENT); 

      XAPIArray inputArray = rc.getArrayArgument(ARRAY_ARGUMENT);
      int inputElementCount = inputArray.count(false);

      // Zero or negative means no padding. Size 3 with pad -5 gives 2 values added at the head.
      int elementsToPad = (int)padCount - inputElementCount;

      XAPIArray outputArray = rc.getRuntimeServices().getVariableService().createArray();

      Object key=null, value=null;

      Iterator iter = inputArray.iterator();
      while( iter.hasNext() ) {
        key=iter.next();
        value = inputArray.get2(key, false, XAPIValueType.Mixed );

        // numeric keys are only re-indexed when padding takes place
        if( !(key instanceof Long) || elementsToPad <= 0) {
          outputArray.put(key, value);
        } else {
          outputArray.putAtTail(value);
        }
      }

      // The sign of the requested size picks the side. Integer keys were already renumbered above
      // whenever padding happens.
      if( padSize < 0) {
        // we want to pad the array at the beginning
        for(; elementsToPad > 0; elementsToPad--) {
          outputArray.putAtHead(padValue);
        }
      }
      else {
        for(; elementsToPad > 0; elementsToPad--) {
          outputArray.putAtTail(padValue); // Put Back
        }
      }

      rc.setReturnValue(outputArray);
    }

    @XAPIFunction("array_fill_keys")
    @XAPIArguments(
        ArgumentNames = { "keys", "val" },
        MandatoryArguments=2,
        MaximumArguments=2,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_fill_keys( RuntimeContext rc )
    {
      final int ARRAY_ARGUMENT = 0;
      final int FILL_ARGUMENT = 1;

      RuntimeServices rs			= rc.getRuntimeServices();
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "az",false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }


      XAPIArray outputArray=rc.getRuntimeServices().getVariableService().createArray();
      Object key=null, value=null;
      XAPIValue fillVal = rc.getValueArgument( FILL_ARGUMENT );
      XAPIArray inputArray=rc.getArrayArgument( ARRAY_ARGUMENT );
      Iterator iter = inputArray.iterator();
      while( iter.hasNext() ) {
        key=iter.next();
        // Values that are neither String nor Integer are re-read as strings before being used as
        // keys. Duplicate keys collapse to one entry.
        value=inputArray.get(key, false, XAPIValueType.Mixed);
        if(!((value instanceof String) || (value instanceof Integer))) 
          value=inputArray.get(key, false, XAPIValueType.String);
        outputArray.put(value, fillVal );       
      }

      rc.setReturnValue(outputArray);
    }

    @XAPIFunction("array_product")
    @XAPIArguments(
        ArgumentNames = { "arg" },
        MandatoryArguments=1,
        MaximumArguments=1,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_product( RuntimeContext rc )
    {
      final int ARRAY_ARGUMENT = 0;

      RuntimeServices rs			= rc.getRuntimeServices();
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArguments(rc, rc.countArguments(), "a",false);
      if(args == null){
          rc.setReturnValue(null);
          return;
      }

      final XAPIArray inputArray = rc.getArrayArgument( ARRAY_ARGUMENT );
      // An empty array gives 0, not the multiplicative identity 1.
      if( inputArray.count(false) == 0 )
      {
        rc.setReturnValue(0); // fast exit.
        return;
      }


      final Iterator iter = inputArray.iterator();
      Number multiplier;      
      Number returnVal= 1;
      while( iter.hasNext() )
      {
        Object key = iter.next();
        XAPIValue val = (XAPIValue) inputArray.get2(key, false, XAPIValueType.Value );
        XAPIValueType vt = val.getValueType();
        if( vt == XAPIValueType.Array || vt == XAPIValueType.Object ) continue; // not coax'able
        multiplier = (Number) val.coaxNumber2(true);
        // Once the product becomes a double it stays a double, and so does every later step.
        if( returnVal instanceof Double )
        {
          returnVal = (Double)returnVal * multiplier.doubleValue();
        }
        else if( multiplier instanceof Double )
        {
          returnVal= returnVal.doubleValue() * (Double) multiplier;
        }
        else
        {
          if( LibraryUtils.IS_32_BIT )
          {
            // On 32-bit, the product is kept as an integer only when strictly inside the int
            // range. 65536 * 65536 = 4294967296 becomes a double, and so does exactly
            // Integer.MAX_VALUE.
            long answer = multiplier.longValue() * returnVal.longValue();
            if( Integer.MIN_VALUE < answer && answer < Integer.MAX_VALUE )
               returnVal=answer;
            else
              returnVal=(double) answer;
          }
          else
          { // we need to use BigInteger - ensure we have proper 64 bit ints!
            // BigInteger detects products past the long range. Long.MAX_VALUE * 2 becomes the
            // double of about 1.8446744073709552E19 instead of wrapping.
            final BigInteger bi1 = BigInteger.valueOf( multiplier.longValue() );
            final BigInteger bi2 = BigInteger.valueOf( returnVal.longValue() );
            final BigInteger bigResult = bi1.multiply( bi2 );
            if( bigResult.compareTo( BigInteger.valueOf( Long.MAX_VALUE ) )==1 ||
                bigResult.compareTo( BigInteger.valueOf( Long.MIN_VALUE ) )==-1 )
              // even bigger than Java max value: 
              returnVal = bigResult.doubleValue();
            else
              returnVal=bigResult.longValue();
          }
        }
      }

      rc.setReturnValue( returnVal );
    }
    
    @XAPIFunction("array_reduce")
    @XAPIArguments(
        ArgumentNames = { "arg", "callback", "initial" },
        MandatoryArguments=2,
        MaximumArguments=3,
        StrictChecking=XAPIStrictChecking.NONE,
        DefaultPassSemantics=XAPIPassSemantics.ByValue
        )
    @XAPICool
    public static void array_reduce( RuntimeContext rc )
    {
      final int ARRAY_ARGUMENT              = 0;
      final int CALLBACK_ARGUMENT   = 1;
      final int INITIAL_VALUE_ARGUMENT  = 2;
      final XAPIPassSemantics[] callbackSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue };

      RuntimeServices rs= rc.getRuntimeServices();
      InvocationService is = rs.getInvocationService();
      Object[] args = is.parseArgumentsExtended(rc, rc.countArguments(), "af|l", false);

      if(args == null){
          rc.setReturnValue(null);
          return;
      }

      Object returnVal=null;
      // Without a third argument the initial carry is null.
      if( args.length == 3 )
      {
        returnVal = args[INITIAL_VALUE_ARGUMENT];
      }

      XAPIArray inputArray = rc.getArrayArgument( ARRAY_ARGUMENT );
      // An empty array returns the initial carry without calling the callback.
      if( inputArray.count(false) == 0 )
      {
        rc.setReturnValue(returnVal); // fast exit.
        return;
      }

      XAPIValue nextVal;

      Object key = null;
      InvocableResults callback=(InvocableResults) args[CALLBACK_ARGUMENT];
      final Iterator iter = inputArray.iterator();
      while( iter.hasNext() )
      {
        key = iter.next();
        nextVal  = (XAPIValue) inputArray.get2(key, false, XAPIValueType.Value );
        
        // The callback receives (carry, item) by value. Its result becomes the carry for the next
        // element and, after the last element, the return value.
        returnVal = callback.invoke(callbackSemantics, new Object[] { returnVal, nextVal} );
      }

      rc.setReturnValue(returnVal);
    }
}
