/*
 * Last-in-first-out stack backed by an ArrayList, with depth counting the items so the top sits at
 * index depth - 1. Callers read or drop the top with peek and pop, and reach deeper entries by
 * their distance from the top.
 */
package com.ibm.p8.engine.optimisers;

import java.util.ArrayList;
import java.util.ListIterator;

public class Stack<I> {

    private int depth = 0;
    private ArrayList<I> items = new ArrayList<I>();

    public I push(I item) {
        items.add(item);
        depth++;
        return item;
    }

    public I peek() {
        return items.get(depth - 1);
    }

    /**
     * Depth drops before the check, so popping an empty stack fails the assert, or with assertions
     * off throws from remove(-1).
     */
    public I pop() {
        depth--;
        assert depth >= 0 : "Empty stack";
        return items.remove(depth);
    }

    /**
     * Position 0 is the top; with three items, position 2 reads index 0, the oldest.
     */
    public I stackElementAt(int stackPosition) {
        return items.get(depth - 1 - stackPosition);
    }

    public boolean isEmpty() {
        return depth == 0;
    }

    /**
     * Exchanges the top two items in place and returns the new top, which was the second item.
     */
    public I swap() {
        if (items.size() < 2) {
            throw new IllegalStateException("Stack is in an illegal state for swap (stack must have at least two items).");
        }
        I lastValue = peek();
        I penultimateValue = stackElementAt(1);
        items.set(depth - 1, penultimateValue);
        items.set(depth - 2, lastValue);
        return peek();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        // Walks backwards from the end, so the top prints first as [000].
        ListIterator<I> iter = items.listIterator(items.size());
        while (iter.hasPrevious()) {
            I item = iter.previous();
            sb.append(String.format("    [%03d]: ", (Object)i));
            sb.append(item);
            sb.append('\n');
            i++;
        }
        return sb.toString();


    }

}
