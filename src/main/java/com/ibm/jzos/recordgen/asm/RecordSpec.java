/*
 * Holds the elements built for one section in the order they were added, and answers two questions
 * about them: which other fields share bytes with a given field, and whether any field is read
 * through a BigDecimal or BigInteger accessor. Fields and constants share one list, so both
 * queries skip anything that is not a FieldSpec.
 */
package com.ibm.jzos.recordgen.asm;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The layout of one DSECT or CSECT: its fields and constants in source order.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class RecordSpec {

    private String sectionName;
    // Mixed list of FieldSpec and ConstantSpec objects, kept in the order of the addElementSpec
    // calls.
    private List elementSpecs = new ArrayList();

    public RecordSpec(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void addElementSpec(ElementSpec spec) {
        elementSpecs.add(spec);
    }

    /**
     * Iterator of the ElementSpecs in source order.
     */
    public Iterator elementSpecIterator() {
        return elementSpecs.iterator();
    }

    /**
     * Iterator of the other FieldSpecs whose bytes overlap those of fieldSpec (all its
     * repetitions; one for a DS 0 field).
     */
    public Iterator overlappingFieldSpecsIterator(FieldSpec fieldSpec) {
        List answer = new ArrayList();
        int start = fieldSpec.getField().getOffset();
        // The span is the offset plus the length times the repetitions, with at least one
        // repetition: a field at 4 of length 4 repeated twice covers bytes 4 to 11.
        int end = start + fieldSpec.getField().getByteLength() * Math.max(1, fieldSpec.getDupCount());
        for (Iterator i = elementSpecs.iterator(); i.hasNext();) {
            Object spec = i.next();
            if (spec == fieldSpec || !(spec instanceof FieldSpec)) {
                continue;
            }
            FieldSpec other = (FieldSpec) spec;
            int oStart = other.getField().getOffset();
            int oEnd = oStart + other.getField().getByteLength() * Math.max(1, other.getDupCount());
            // Two half-open ranges overlap when each starts before the other ends; a field
            // starting at 12 only touches the span above and is not counted.
            if (oStart < end && start < oEnd) {
                answer.add(other);
            }
        }
        return answer.iterator();
    }

    public boolean containsBigDecimalsOrIntegers() {
        for (Iterator i = elementSpecs.iterator(); i.hasNext();) {
            Object spec = i.next();
            if (spec instanceof FieldSpec) {
                Object field = ((FieldSpec) spec).getField();
                if (field instanceof BigDecimalAccessor || field instanceof BigIntegerAccessor) {
                    return true;
                }
            }
        }
        return false;
    }
}
