package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIPassSemantics;

import java.util.EmptyStackException;

/**
 * This class represents the PHP operand stack. It allows other classes
 * to easily read or adjust the contents of the stack beneath the current 
 * stack frame (e.g. to handle arguments).
 */
public class PHPStack {
    /**
     * Growth is by a fixed step: the 101st push grows storage from 100 to 200 slots.
     */
    final static int INITIAL_SIZE = 100;
    final static int INCREMENTAL_SIZE = 100;

    private PHPValue[] theStack = new PHPValue[INITIAL_SIZE];
    private int stackTop = 0;
	private static final long serialVersionUID = 2356136356284085273L;

    /**
     * Sets the stack to a specified size, effectively throwing away entries.
     * This should only be called when popping off a stack frame or rolling 
     * back per normal Exception handling protocols.
     * 
     * @param restoreSize prior stack size (ASSERTED not larger than the current size)
     */
    public final void restoreStack(int restoreSize) {
        // Only shrinks. Slots above the new top are nulled so popped values are not held.
        assert(restoreSize <= size())
        : "restore short stack [" + size() + "," + restoreSize + "]";   
        setSize(restoreSize); 
    }
    
    /**
     * Set this Stack to a certain size, growing the storage if needed.
     * Entries added or removed are set to null.
     * 
     * @param newSize the new size of the stack
     */
    private void setSize(int newSize) {
        // Growing fills the new slots with null, so size() counts them.
        if (newSize > theStack.length) {
        	ensureCapacity(newSize);
        }
        while (stackTop < newSize) {
            theStack[stackTop++] = null;
        }
        while (stackTop > newSize) {
            theStack[--stackTop] = null;
        }
    }

    /**
     * Ensure that the stack size is at least the requested capacity
     */
    private void ensureCapacity(int capacity) {
        // Copies only up to stackTop; every slot above it is already null.
        if (capacity > theStack.length) {
            PHPValue [] newStack = new PHPValue[capacity];
            System.arraycopy(theStack, 0, newStack, 0, stackTop);
            theStack = newStack;
        }
    }
    
    /**
     * @return the current size of the Stack
     */
    public int size() {
        return stackTop;
    }
    
    /**
     * Public push-method
     */
    public final void push(PHPValue value) {
        if (stackTop >= theStack.length) {
            ensureCapacity(theStack.length + INCREMENTAL_SIZE);
        }
        theStack[stackTop++] = value;
    }
    
    /**
     * Retrieves the value at the index position which is less than the stackTop value
     * @param index The index where we should extract the value
     * @return the value at the position index
     */
    public final PHPValue get (int index) {
        // Bounds are checked against stackTop, not the array length, so slots above the top are
        // never returned.
        if ((index < 0) || index >= stackTop) {
        	throw new IndexOutOfBoundsException();
        }
        return theStack[index];
    }
    
    /**
     * Returns the value at the top of the stack
     * @return the value at the top of the stack.
     */
    public final PHPValue peek() {
    	// No empty check. On an empty stack index -1 throws ArrayIndexOutOfBoundsException, not
    	// EmptyStackException.
    	return theStack[stackTop - 1];
    }   
    
    /**
     * Public pop-method
     * 
     * Returns top of stack & removes it from the stack
     */
    public final PHPValue pop() {
        if (stackTop <= 0)
            throw new EmptyStackException();
        stackTop--;
        PHPValue pop = theStack[stackTop];
        theStack[stackTop] = null; // allows for Full GC
        return pop;
    }
    
    /**
     * Public empty-method
     */
    public final boolean empty() {
        return stackTop == 0;
    }
    
    /**
     * Public clear-method
     */
    public final void clear() {
        setSize(0);
    }
    
    /**
     * Public swap-method. Swaps the top 2 stack elements;
     */
    public final void swap() {
        assert(stackTop > 1);
        PHPValue top = theStack[stackTop - 1];
        theStack[stackTop - 1] = theStack[stackTop - 2];
        theStack[stackTop - 2] = top;   
    }

    /**
     * Public reverse-method. Reverses n values on the stack.
     */
    public final void reverse(int n) {
        assert(stackTop >= n);
        // Swaps pairs from the outside in across the top n entries. With stackTop 5 and n 3,
        // indices 4 and 2 swap and 3 stays put.
        for (int i = 0; i < (n/2); ++i) {
            int high = stackTop - 1 - i;
            int low = stackTop - n + i;
            PHPValue temp = theStack[high];
            theStack[high] = theStack[low];
            theStack[low] = temp;
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Format is "^[size]" followed by each entry and a trailing comma, for example "^[2] a,
        // b,".
        sb.append("^[");
        sb.append(size());
        sb.append(']');
        
        for (int i = 0; i < size(); i++) {
            sb.append(' ');
            sb.append(theStack[i]);
            sb.append(',');
        }
        
        return sb.toString();
    }

	/**
	 * Helper method for pushing a single arg.
	 * 
	 * @param newArg The new arg to push
	 * @param passSemantics Whether to push as a value, ref or pref.
	 */
	public void pushArg(PHPValue newArg, XAPIPassSemantics passSemantics) {
		push(newArg);
		makeTOSArg(passSemantics);
	}
	
	/**
	 * Push an array of arguments to the stack using pass semantics defined
	 * by the Invocable passed into the method.
	 * @param callee The Invocable being called
	 * @param arguments The arguments to be pushed onto the stack
	 */
	public void pushArgs(Invocable callee, PHPValue[] arguments) {
		for (int argPos = 0; argPos < arguments.length; argPos++) {
			push(arguments[argPos]);
			makeTOSArg(callee.getParameterPassSemantics(argPos));
		}
	}
	
	/**
	 * Push an array of arguments to the stack using passed in pass semantics
	 * in preference to those defined by the Invocable passed into the method.
	 * @param callee The Invocable being called
	 * @param arguments The arguments to be pushed onto the stack
	 * @param customPassSemantics Pass semantics used for the leading arguments;
	 * arguments beyond its length use the callee's semantics.
	 */
	public void pushArgs(Invocable callee, PHPValue[] arguments,
			XAPIPassSemantics[] customPassSemantics) {
		for (int argPos = 0; argPos < arguments.length; argPos++) {
			push(arguments[argPos]);
			// Custom semantics cover only the leading arguments. With 3 arguments and 1 custom
			// entry, arguments 1 and 2 use the callee's semantics.
			if (argPos < customPassSemantics.length) {
				makeTOSArg(customPassSemantics[argPos]);
			} else {					
				makeTOSArg(callee.getParameterPassSemantics(argPos));
			}
		}
	}
 	
	/**
	 * Update the argument on the top of the stack so that it is
	 * passed in the correct way. If the argument needs to be passed by
	 * value and is a reference, it is replaced by a clone. A value passed
	 * by value is increfed but not set ref. If it is passed by ref, it is
	 * made a reference if it is not already one, provided it is a valid
	 * reference to start with; otherwise it is passed by value.
	 * @param passSemantics The semantics of how the argument is to be passed.
	 */
	public void makeTOSArg(XAPIPassSemantics passSemantics) {
		switch (passSemantics) {
		case ByReference:
			makeTOSReferenceArg(true);
			break;
		case PreferByReference:
			makeTOSReferenceArg(false);
			break;
		case ByValue:
			makeTOSValueArg();
			break;
		default:
			// With asserts disabled, an unknown value leaves the argument as pushed.
			assert false;
		}
	}

	/**
	 * Ensure that the arg on the top of the stack is passed by value.
	 */
	private void makeTOSValueArg() {
		PHPValue tos = peek();
		// The reference is swapped for its clone, so the slot holds a non-reference as the assert
		// below requires.
		if (tos.isRef()) {
		    pop();
		    push(tos.clone());
			tos = peek();
		}
		
		tos.incReferences();
		assert !tos.isRef() : 
			"isRef should be set if and only if the argument is to be passed by reference.";
	}

	/**
	 * Ensure that the arg on the top of the stack is passed by reference.
	 */
	private void makeTOSReferenceArg(boolean warnIfImpossible) {
		PHPValue tos = peek();
		// A value that cannot be referenced is passed by value. ByReference also raises E_STRICT
		// first; PreferByReference does so silently.
		if (!tos.isEffectiveReference()) {
			if (warnIfImpossible) {
				//Warn and pass by value instead.
				RuntimeInterpreter runtimeInterpreter = 
					ThreadLocalRuntime.getRuntimeInterpreter();
				runtimeInterpreter.raiseExecError(ErrorType.E_STRICT, null,
						"ParamDecl.TemporaryByRef", null);
			}
			makeTOSValueArg();
			return;			
		}
		
		if (!tos.isRef()) {
			tos = tos.newReference();
			tos.incReferences();
		}
		assert tos.isRef() : 
			"isRef should be set if and only if the argument is to be passed by reference.";
	}
}
