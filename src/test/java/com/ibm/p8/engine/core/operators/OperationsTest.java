/*
 * Applies binary and unary operators to integer values through the dispatch methods, then converts
 * a reference in place and reads and writes a variable map.
 */
package com.ibm.p8.engine.core.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.VarMapHash;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

import org.junit.jupiter.api.Test;

/**
 * The operations the value classes dispatch to, and the members kept from the older PHPValue.
 */
public class OperationsTest
{
    private static PHPValue i(long value)
    {
        return PHPInteger.createInt(value);
    }

    @Test
    public void binaryOperationsFollowOperandOrder()
    {
        // The receiver is the left operand: 2 - 3 gives -1, 7 % 3 gives 1, and 3 >= 2 holds while
        // 2 >= 3 does not.
        assertEquals(5, i(2).acceptOperatorAsFirstArg(Operators.ADD, i(3)).getInt());
        assertEquals(-1, i(2).acceptOperatorAsFirstArg(Operators.SUB, i(3)).getInt());
        assertEquals(1, i(7).acceptOperatorAsFirstArg(Operators.REM, i(3)).getInt());
        assertTrue(i(3).acceptOperatorAsFirstArg(Operators.CMPGE, i(2)).getBoolean());
        assertTrue(i(3).acceptOperatorAsFirstArg(Operators.CMPGE, i(3)).getBoolean());
        assertFalse(i(2).acceptOperatorAsFirstArg(Operators.CMPGE, i(3)).getBoolean());
        assertFalse(i(2).acceptOperatorAsFirstArg(Operators.CMPGT, i(2)).getBoolean());
        // Loose equality converts the string "1" and matches it, while the identity comparison
        // fails because the types differ.
        assertTrue(i(1).acceptOperatorAsFirstArg(Operators.CMPEQ, PHPString.create("1")).getBoolean());
        assertFalse(i(1).acceptOperatorAsFirstArg(Operators.CMPID, PHPString.create("1")).getBoolean());
        assertEquals(-4, i(4).acceptOperator(Operators.NEG).getInt());
    }

    @Test
    public void olderValueMembers()
    {
        // Conversions change the referenced value in place: "12" becomes the integer 12, and
        // converting that scalar to an array wraps it as a single element.
        PHPReference ref = PHPString.create("12").newReference();
        ref.convertToInt();
        assertEquals(PHPValue.Types.PHPTYPE_INT, ref.getType());
        assertEquals(12, ref.getInt());
        ref.convertToArray();
        assertEquals(1, ref.getArray().count());

        VarMapHash variables = new VarMapHash();
        ByteString name = new ByteString("x".getBytes());
        // An unset name reads back as the shared PHPNull.NULL instance, checked by identity.
        assertSame(PHPNull.NULL, variables.getWritable(name));
        variables.assignValue(name, i(3));
        assertEquals(3, variables.getWritable(name).getInt());
    }
}
