/*
 * Adds a LimitIterator window to the backing iterator. offset is the first position shown and
 * count the number of elements, with -1 meaning unbounded; pos tracks the inner iterator's
 * position. seek moves to a position inside the window, either through an inner SeekableIterator
 * or by rewinding and stepping forward. valid rejects positions past the window.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

public class LimitIteratorObject extends IteratorIteratorObject {

    private int offset;

    private int count;

    private int pos; // position

    public int getOffset() {
	return offset;
    }

    public int getCount() {
	return count;
    }

    public int getPos() {
	return pos;
    }

    public void setPos(int position) {
	pos = position;
    }

    public void incrementPos() {
	pos++;
    }

    /**
     * Initialised after the superclass constructor has stored runtimeServices, so
     * getRuntimeServices is not null here.
     */
    private XAPIClass xapiClass = getRuntimeServices().getObjectClassService().getXAPIClass("SeekableIterator");

    public LimitIteratorObject(RuntimeServices runtimeServices) {
	super(runtimeServices);

    }

    public void construct(XAPIObject iterator, Integer offset, Integer count) {
	setIterator(iterator);
	if (offset != null) {
	    this.offset = offset;
	} else {
	    this.offset = 0;
	}
	if (count != null) {
	    this.count = count;
	} else {
	    // -1 stands for no upper limit; any other negative count is rejected below.
	    this.count = -1;
	}
	if (this.offset < 0) {
	    iterator_exception(new Object[] { "Parameter offset must be >= 0", 0 }, getRuntimeServices(),
		    "OutOfRangeException");
	}
	if ((this.count < 0) && (this.count != -1)) {
	    iterator_exception(
		    new Object[] { "Parameter count must either be -1 or a value greater than or equal 0", 0 },
		    getRuntimeServices(), "OutOfRangeException");
	}

    }

    public void seek(Integer position) {
	if (position < offset) { // position below offset
	    iterator_exception(new Object[] { "Cannot seek to " + position + " which is below the offset " + offset, 0 },
		    getRuntimeServices(), "OutOfBoundsException");
	}
	// Example: offset 2 and count 3 allow positions 2 to 4, so seek(5) fails here and seek(1)
	// fails above.
	if ((position >= (offset + count)) && (count != -1)) { // position
							       // behind offset
							       // plus count
	    iterator_exception(new Object[] { "Cannot seek to " + position + " which is behind offset " + offset
		    + " plus count " + count, 0 }, getRuntimeServices(), "OutOfBoundsException");
	}
	if (getIterator().isInstanceOf(xapiClass)) { // inner iterator is
						     // seekable => we can
						     // seek it
	    voidcall("seek", getIterator(), new Object[] { position });
	    pos = position;
	    if (valid()) {
		fetch(false);
	    }
	}
	else {
	    // A non-seekable iterator cannot move backwards, so it is rewound and stepped forward from
	    // 0. super.valid is used so the window does not stop the walk.
	    if (position < pos) {
		super.rewind();
		pos = 0;
	    }
	    while (pos < position && super.valid()) {
		super.next();
		pos++;
	    }
	    if (super.valid()) {
		fetch(true);
	    }

	}

    }

    /**
     * Example: with offset 2 and count 3, pos 4 still delegates to the inner iterator, but pos 5
     * returns false.
     */
    @Override
    public boolean valid() {
	// returns true for valid data at current position
	if (count == -1 || pos < offset + count) {
	    return super.valid();
	}
	// outside limits
	return false;
    }

}
