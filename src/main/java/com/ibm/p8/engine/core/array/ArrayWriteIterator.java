package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * This class represents an iterator for a php array that allows iterating over the array and
 * editing it at the same time
 */
public final class ArrayWriteIterator extends ArrayIterator
{
    /**
     * Creates a new array write iterator with an array store
     * @param arrayStore the store to iterate over
     */
    public ArrayWriteIterator (ArrayStore arrayStore)
    {
        super (arrayStore);
    }

    /**
     * Retrieves the writable value at the current pointer
     * @return the writable value, or null if there is no current node
     */
    public PHPValue getValueForWriting()
    {
        // Returns null when there is no current node, while updateKey and updateValue raise a
        // FatalError in the same situation.
        ArrayNode currentNode = getCurrentNode ();
        if (currentNode == null)
        {
            return null;
        }

        return currentNode.getWritableValue ();
    }

    /**
     * Updates the key of the current node
     * @param key the new key
     * @return the result of the key update
     */

    public boolean updateKey (ByteString key)
    {
        ArrayNode currentNode = getCurrentNode ();
        if (currentNode == null)
        {
            throw new FatalError ("No current node available!");
        }

        // The null check only guards the call. The key change itself is done by the inherited
        // internalUpdateKey at the current position, and its result is returned unchanged.
        return internalUpdateKey (key);
    }

    /**
     * Updates the value of the current node
     * @param value the new value
     */
    public void updateValue (PHPValue value)
    {
        ArrayNode currentNode = getCurrentNode ();
        if (currentNode == null)
        {
            throw new FatalError ("updateValue called with no current node..?");
        }
        currentNode.setValue (value);
    }
}
