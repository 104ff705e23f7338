package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayLinkedList;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.array.ArrayStore;
import com.ibm.p8.engine.core.array.ArrayWriteIterator;
import com.ibm.p8.engine.core.array.SortComparator;
import com.ibm.p8.engine.core.array.SortFlags;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.SetFunction;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.OutputService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements a mutable PHP array, with copy-on-write sharing of the underlying store.
 */
public final class PHPArray extends AbstractDirectPHPValue implements Cloneable {

	private static final Logger LOGGER= P8LogManager._instance.getLogger(SAPIComponent.Runtime);
	
	private static final int FIRST_ARRAY_LESS_THAN_SECOND=  -1;
	private static final int FIRST_ARRAY_GREATER_THAN_SECOND=  1;
	private static final int FIRST_ARRAY_EQUAL_TO_SECOND=  0;
	
	private static final String DEFAULT_ARRAY_FORMAT="";
	private static final String ARRAY_STRING_VALUE="Array";

	// Maximum recursion count
	static private final int MAXIMUM_RECURSION_COUNT= 3;
	
	private ArrayStore arrayImpl;
	private int recursionCount= 0;  // Counter for PHP recursion management.
	private boolean readOnly=  false;
	
	private ArrayNode currentNode;  // Used to contain the current location in the array.  For object-local use only.
	
	
	// Creates a new, empty PHP array.
	static public PHPArray createArray()
	{
		return new PHPArray();
	}
	
	// Constructor for empty PHP array.
	public PHPArray()
	{
		this.arrayImpl= new ArrayLinkedList();
	}
	
	// Constructor for copy-on-write array.
	public PHPArray( ArrayStore store, boolean isReadOnly )
	{
		this.readOnly= isReadOnly;
		this.arrayImpl= store;
	}
	
	private ArrayNode getCurrentNode()
	{
		return currentNode;
	}
	
	public void setCurrentNode( ArrayNode node )
	{
		currentNode= node;
	}
	
	
	public Types getType()
	{
		return PHPValue.Types.PHPTYPE_ARRAY;
	}
	
	public void incrementRecursionCount(ByteArrayOutputStream preErrorMessage)
	{
		// The count is raised before the test, so the fourth nested entry into the same array
		// (count 4 > 3) is an error. Any buffered var_export text is printed first, so the output
		// written so far appears before the error message.
		if (++recursionCount > MAXIMUM_RECURSION_COUNT) {
			RuntimeInterpreter runtime= ThreadLocalRuntime.getRuntimeInterpreter();
			if (preErrorMessage!=null) {
				OutputService os = runtime.getRuntimeManager().getRuntimeServices().getOutputService();
				byte[] bytes=preErrorMessage.toByteArray();
				os.getPrintStream().write(bytes,0,bytes.length);
			}
			// The count is reset before raising, so a later use of this array starts counting from
			// zero.
			recursionCount=  0; // Just for cleanliness
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.NestingTooDeep", null);
		}
		
		if (LOGGER.isLoggable(SAPILevel.DEBUG) && recursionCount > 1) {
			Object[] inserts_array= new Object[] {this};
			LOGGER.log(SAPILevel.DEBUG, "3054", inserts_array);
		}
	}
	
	public void decrementRecursionCount()
	{
		--recursionCount;
		assert recursionCount>=0;
	}
	
	public int getRecursionCount()
	{
		assert recursionCount>=0;
		return recursionCount;
	}
	
	public boolean getBoolean()
	{
		return count()>0;
	}
	
	public double getDouble()
	{
	    return count()>0?1.0:0.0;
	}
	
	public long getInt()
	{
	    return count()>0?1:0;
	}
	
	public PHPArray clone() 
	{
		// Both this array and the copy become read-only over the same store, so whichever is
		// written first copies the nodes. The copy keeps this array's position, or starts at the
		// head when this array has none.
		PHPArray newArray= new PHPArray(arrayImpl,true);
		this.readOnly=  true;
		if (getCurrentNode()==null)
			newArray.setCurrentNode(arrayImpl.getHeadNode());
		else
			newArray.setCurrentNode(getCurrentNode());
		return newArray;
	}
	
	public void beWriteable() 
	{
		// Conversion to a mutable array
		if (readOnly) {
			// The nodes are copied in order. The current position must be moved to the copy of the
			// node it pointed at, or it would keep pointing into the shared store.
			ArrayStore newStore= new ArrayLinkedList(arrayImpl.count());
			ArrayStore oldStore= arrayImpl;
			boolean currentUpdated=false;
			for (ArrayNode node= oldStore.getHeadNode();node !=null; node= node.getNextNode()) {
				ArrayNode newNode= node.clone();
				newStore.insertAtTail(newNode);
				if (node==getCurrentNode()) {
					setCurrentNode(newNode);
					currentUpdated=true;
				}
			}
			// A non-null current node must be a node of the old store; otherwise it is left
			// pointing outside the new one.
			assert getCurrentNode()==null || currentUpdated;
			arrayImpl=  newStore;
			readOnly=  false;
		}
		
	}
	
	// Complete deep copy of the array: uses cloneByValue
	public PHPArray copyByValue()
	{
		ArrayStore newStore= new ArrayLinkedList(arrayImpl.count());
		ArrayStore oldStore= arrayImpl;
		for (ArrayNode node= oldStore.getHeadNode();node !=null; node= node.getNextNode()) {
			ArrayNode newNode= node.cloneByValue();
			newStore.insertAtTail(newNode);
		}
		return new PHPArray(newStore,false);
	}
	
	@Override
	public String getJavaString() {
		RuntimeInterpreter runtime= ThreadLocalRuntime.getRuntimeInterpreter();
		
		// Converting to a string raises a notice, while output conversion does not.
		runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.Conversion",null);
		return ARRAY_STRING_VALUE;
	}

	@Override
	public String getJavaStringForOutput() {
		return ARRAY_STRING_VALUE;
	}

	@Override
	public AbstractDirectPHPValue getNumber(boolean force) {
		// Forced conversion gives 1 for a non-empty array and 0 for an empty one.
		return force ? PHPInteger.createInt(getInt()) : this;
	}

	@Override
	public Types getNumericType(boolean partial) {
		return PHPValue.Types.PHPTYPE_NULL;
	}

	// Abstraction access methods
	public int count() {
		return arrayImpl.count();
	}

	public void decReferencesAllValues() {
		for (ArrayNode currentNode= headNode();currentNode!=null;currentNode= currentNode.getNextNode()) 
			currentNode.getValue().decReferences();
	}

	public int countRecursive(RecursionCounter recursionCounter) {
		int nodeCount=  0;
		incrementRecursionCount(null);
		ArrayNode currentNode= headNode(); 
		while (currentNode!=null) {
			PHPValue currentValue= currentNode.getValue();
			if (currentValue.getType()==PHPValue.Types.PHPTYPE_ARRAY) {
				PHPArray subArray= currentValue.castToArray();
				// An array whose count is above zero is already being traversed higher up.
				// Skipping it stops a self-containing array from looping. Example: 1 plus a
				// sub-array of 2 and 3 counts 4.
				if (subArray.getRecursionCount()==0)
					nodeCount+= subArray.countRecursive(recursionCounter);
			}
			currentNode= currentNode.getNextNode();
			nodeCount++;
		}
		decrementRecursionCount();
		return nodeCount;
	}

	public ArrayIterator iterator() {
		return new ArrayIterator(arrayImpl);
	}

	public com.ibm.p8.engine.core.array.ArrayWriteIterator writeIterator() {
		beWriteable();
		return new com.ibm.p8.engine.core.array.ArrayWriteIterator(arrayImpl);
	}

	public Object getCurrentKey() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null) 
			return currentNode.getKey();
		else
			return null;
	}

	public PHPValue getCurrentKeyBoxed() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null) 
			return currentNode.getBoxedKey();
		else
			return null;
	}

	public PHPValue getCurrentValue() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null) 
			return currentNode.getValue();
		else
			return null;
	}

	public boolean hasCurrent() {
		ArrayNode currentNode= getCurrentNode();
		return currentNode!=null;
	}

	public boolean hasNext() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null && currentNode.getNextNode()!=null)
			return true;
		else
			return false;
	}

	public boolean hasPrev() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null && currentNode.getPreviousNode()!=null)
			return true;
		else
			return false;
	}

	public boolean next() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null)
			setCurrentNode(currentNode.getNextNode());
		return getCurrentNode()!=null;
	}

	public boolean prev() {
		ArrayNode currentNode= getCurrentNode();
		if (currentNode!=null)
			setCurrentNode(currentNode.getPreviousNode());
		return getCurrentNode()!=null;
	}

	public void reset() {
		setCurrentNode(arrayImpl.getHeadNode());
	}

	public void end() {
		setCurrentNode(arrayImpl.getTailNode());
	}

	public void clear() {
		beWriteable();
		arrayImpl.clear();
	    setCurrentNode(null);
	}
	
	// Private convenience functions
	private ArrayNode headNode()
	{
		return arrayImpl.getHeadNode();
	}
	
	private ArrayNode[] getNodes() {
		return arrayImpl.getNodes();
	}

	private void reorder(ArrayNode[] order) {
		beWriteable();
		arrayImpl.reorder(order);
		setCurrentNode(arrayImpl.getHeadNode());
	}

	// Find a hash table node containing the key PHPValue
	private ArrayNode findNode(PHPValue key)
	{
		return arrayImpl.findNode(key.coerceToArrayKey());
	}
	
	// Find a hash table node containing the arrayKey, which must be a Long or a ByteString.
	public ArrayNode findNode(Object arrayKey)
	{
		assert arrayKey instanceof Long || arrayKey instanceof ByteString;
		return arrayImpl.findNode(arrayKey);
	}
	
	// Determine if the key exists in the array.
	public boolean keyExists( PHPValue key )
	{
		return findNode(key)!=null;
	}
	
	// Determine if the key exists in the array.
	public boolean keyExists( Object key )
	{
		return findNode(key)!=null;
	}
	
	public PHPValue remove(PHPValue key) {
		return remove(key.coerceToArrayKey());
	}

	// Remove a specific key from the array.  If the removed node was the current one, the current
	// position moves on to the following node.
	
	public PHPValue remove(Object arrayKey) {
		assert arrayKey instanceof Long || arrayKey instanceof ByteString;
		beWriteable();
		ArrayNode node= findNode(arrayKey);
		return remove(node);
	}
	
	private PHPValue remove(ArrayNode node) {
		if (node!=null) {
			// The current position moves on before the node is unlinked, so it never rests on a
			// node outside the store.
			if (node==getCurrentNode())
				setCurrentNode(node.getNextNode());
			arrayImpl.removeNode(node);
			PHPValue value= node.getValueUnresolved();
			value.decReferences();
			return value;
		} else
			return null;
	}

	public PHPValue removeHead() {
		beWriteable();
		ArrayNode node= arrayImpl.getHeadNode();
		if (node!=null) {
			arrayImpl.removeNode(node);
			// Integer keys are renumbered after the head is removed
			arrayImpl.renumberIntegerNodes();
			reset();
			PHPValue value= node.getValue();
			value.decReferences();
			return value;
		} else
			return null;
	}

	public PHPValue removeTail() {
		beWriteable();
		ArrayNode node= arrayImpl.getTailNode();
		if (node!=null) {
			arrayImpl.removeNode(node);
			// The next index goes down only when the removed tail held the highest integer key.
			// Example: with keys 0,1,2 and next index 3, removing key 2 lets the next append reuse
			// 2.
			if (node.getKey() instanceof Long && ((Long)node.getKey())>=arrayImpl.getNextIndex()-1)
				arrayImpl.decrementNextIndex();
			
			PHPValue value= node.getValue();
			value.decReferences();
			// A current position on the removed tail moves back to the node before it.
			if (node==currentNode)
				currentNode= node.getPreviousNode();
			return value;
		} else
			return null;
	}

	// Complete traversal with renumbering
	private void renumberAllNodes(boolean resetCurrent) {
		arrayImpl.renumberAllNodes();
		if (resetCurrent) 
			reset();
	}

	// Force complete traversal with renumbering of Integer-keys.
	public void renumberIntegerNodes(boolean resetCurrent) {
		beWriteable();
		arrayImpl.renumberIntegerNodes();
		if (resetCurrent)
			reset();
	}

	
	
	// Get the value at a specific key in the array, creating or writing to as necessary.
	
	public PHPValue get(Object key, boolean createIfNone, boolean getWriteable) {
		assert key instanceof Long || key instanceof ByteString;
		
		// This check is reached only when assertions are off.
		if (key instanceof Integer) {
	        // Integer keys are not supported; keys must be Long or ByteString.
		    System.out.println("Searching array with Integer key");
		    throw new RuntimeException("Searching array with Integer key");
		}
		
		// Conversion comes first, so a writable value belongs to this array's own store and not to
		// a shared copy.
		if (getWriteable) 
			beWriteable();
		ArrayNode node= findNode(key);
		if (node!=null) {
			if (getWriteable)
				return node.getWritableValue();
			else
				return node.getValue();
		} else {
			if (createIfNone) {
				PHPValue returnValue= PHPNull.NULL;
				// A missing key is created holding NULL. On the writable path a reference is
				// stored, so the caller's writes land in the array.
				if (getWriteable) {
					returnValue= returnValue.newReference();
					putReference(key,returnValue);
				} else
					putValue(key,returnValue);
				return returnValue;
			}
		}
		return null;
	}

	// Insert or update a key,value in the array, making the array writeable first.
    public ArrayNode putValue(PHPValue key, PHPValue value) {
    	return putValue(key.coerceToArrayKey(),value);
	}
    
    // Puts value into a node with the specified arrayKey value, which is a Long or a ByteString.
    public ArrayNode putValue(Object arrayKey, PHPValue value) {
		assert arrayKey instanceof Long || arrayKey instanceof ByteString;
    	beWriteable();
		ArrayNode node= findNode(arrayKey);

		if (node==null) {
			// A value stored into a new node is dereferenced first, so storing by value never
			// shares a reference with the caller.
			value= value.deref();
			value.incReferences();
			node= ArrayNode.createV(arrayKey,value);
		    // The current position is set only when the array was empty. A position already past
		    // the end of a non-empty array stays null after an append.
		    if (arrayImpl.getTailNode()==null)
		    	setCurrentNode(node);
		    arrayImpl.insertAtTail(node); 
		} else 
			node.putValue(value);
		return node;
	}
    
    // Insert a reference (possibly a dangling reference) value into the array.
    public ArrayNode putReference(PHPValue key, PHPValue newValue) {
    	return putReference(key.coerceToArrayKey(),newValue);
    }
    
    public ArrayNode putReference(Object key, PHPValue newValue) {
   		beWriteable();
		assert key!=null;
    	ArrayNode node= findNode(key);
		if (node==null) {
			newValue.incReferences();
    	    node= ArrayNode.createV(key,newValue);
		    if (arrayImpl.getTailNode()==null)
		    	setCurrentNode(node);
    	    arrayImpl.insertAtTail(node); 
		} else
			node.putReference(newValue);
    	return node;
    }
    
    // Puts the value specified at the head of the array.  If the array is in copy-on-write mode, converts it to 
    // writeable first.  Both putByValue and putByReference reference counts the value being inserted.
    public void putAtHead(PHPValue value, boolean putByReference) {
    	beWriteable();
    	if (putByReference) {
    		if (!value.isRef()) {
    			value= value.newReference();
    			value.incReferences();
    		}
    	} else
    		value= value.deref();
		value.incReferences();
    	ArrayNode node= ArrayNode.createV((long)0,value);
    	arrayImpl.insertAtHead(node);
    	// The new head becomes the current position.
    	reset();
    	assert getCurrentNode()!=null;
    }


    // Puts the value specified at the tail of the array.  If the array is in copy-on-write mode, convert it to
    // writeable first.  Both putByValue and putByReference reference counts the value being inserted.
    public boolean putAtTail(PHPValue value, boolean putByReference) {
    	beWriteable();
    	long index= arrayImpl.getNextIndex();
    	// Append fails, returning false, if the next index already exists as a key. Apart from the
    	// copy-on-write conversion, the array is left unchanged.
    	PHPValue currentValue= get(index,false,false);
    	if (currentValue!=null)
    		return false; // No room at the inn: collision with an existing key
    	if (putByReference) {
    		if (!value.isRef()) {
    			value= value.newReference();
    			value.incReferences();
    		}
    	} else
    		value= value.deref();
		value.incReferences();
    	ArrayNode node= ArrayNode.createV(index,value);
    	if (arrayImpl.getTailNode()==null)
    		setCurrentNode(node);
    	arrayImpl.insertAtTail(node);
    	return true;
    }

    // Puts the value specified at the tail of the array.  If the array is in copy-on-write mode, convert it to
    // writeable first.  The value is cloned without dereferencing.
    public boolean putAtTail(PHPValue value) {
    	beWriteable();
    	long index= arrayImpl.getNextIndex();
    	PHPValue currentValue= get(index,false,false);
    	if (currentValue!=null)
    		return false; // No room at the inn: collision with an existing key
    	// The value is cloned as it stands, without deref, so a reference stays a reference.
    	value= value.clone();
    	PHPValue phpValue= value;
		phpValue.incReferences();
    	ArrayNode node= ArrayNode.createV(index,phpValue);
    	if (arrayImpl.getTailNode()==null)
    		setCurrentNode(node);
    	arrayImpl.insertAtTail(node);
    	return true;
    }
    
	public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
		int size= count();
		byte[] bytes;
		// Output has the form a:<count>:{...}; an empty array gives a:0:{}. Each node writes its
		// own key and value.
		baos.write('a');
		baos.write(':');
		bytes= ByteArrayCore.arrayFromLong(size);
		baos.write(bytes, 0, bytes.length);
		baos.write(':');
		baos.write('{');
		if (size>0) {
			ArrayIterator iterator= iterator();
			while(iterator.hasCurrent()) {
				ArrayNode currentNode= iterator.getCurrentNode();
				currentNode.serialize(runtime,baos, serializedData);
				iterator.next();
			}
		}
		baos.write('}');
	}
   
	// Format the array value for output, in a similar way to its use in a PHP script.  The recursion count prevents
    // recursion to unlimited depth, and detects recursion.  For PHP's var_export, recursion is an error.  For all the
    // other variants, it is acceptable.
	public void formatForOutput(
			StringEncoder encoder, 
			ByteArrayOutputStream baos, 
			OutputFormat format,
			int level, 
			boolean isRef, 
			int refcount) {
		
		formatForOutput(encoder,baos,format,level,isRef,refcount,new RecursionCounter());	
	}
	
	public void formatForOutput(
			StringEncoder encoder, 
			ByteArrayOutputStream baos, 
			OutputFormat format,
			int level, 
			boolean isRef, 
			int refcount,
			RecursionCounter recursionCounter) {
		
		int arrayLength=  count();
		String result="";
		byte[] bytes;
	    
		// An array already being output more times than the format's threshold prints only a
		// recursion marker. The top level, level 0, is never replaced.
		if (level>0 && format.preventRecursion() && getRecursionCount()>format.getRecursionThreshold()) {
			String indent= format.getIndent(level);
			String recursionMarker= format.getRecursionMarker(this,indent);
			bytes= encoder.encode(recursionMarker);
			baos.write(bytes,0,bytes.length);
			return;
		}
		
		switch(format) {
		
		case VAR_DUMP:
		case DEBUG_ZVAL_DUMP:
			result= "array("+Integer.toString(arrayLength)+") ";
			if (format == OutputFormat.DEBUG_ZVAL_DUMP) {
				if(!isRef) {
					result = result + "refcount(1)";
				}else {
					StringBuffer ref= new StringBuffer("refcount(");
					ref.append( String.valueOf(refcount));
					ref.append(")");
					result = result + ref.toString();
				}
			}
			result = result +"{\n";
			break;
		
		case PRINT_R:
			result="Array\n";
			if (level==0)
				result+="(\n";
			else {
				// Nested print_r output moves one level deeper, so its parenthesis, elements and
				// closing line all share the deeper indent.
				level++;
				result+=format.getIndent(level)+"(\n";
			}
			break;
		
		case VAR_EXPORT: {
			if (level==0) 
				result="array (\n";
			else {
				result="\n"+format.getIndent(level)+"array (\n";
			}
			break;
		}
		
		case DEBUG_PRINT_BACKTRACE:
			result="Array (";
			break;
			
		default:
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {	
		   		Object[] inserts_array= new Object[] {format};
		        LOGGER.log(SAPILevel.SEVERE, "502", inserts_array);
			}
			throw new FatalError("Unknown output format:"+format);
		}
		
		// Format the value's indent
		bytes= encoder.encode(format.getValueIndentAndReferenceMarker(level,isRef));
		baos.write(bytes,0,bytes.length);

		// Format the 'Array...' portion, then the elements inside braces.
		bytes= encoder.encode(result);
		baos.write(bytes,0,bytes.length);
		
		// Only nested arrays are counted. For var_export, the buffer is passed so the partial
		// output is printed before the nesting error.
		if (level>0)
			incrementRecursionCount(format==OutputFormat.VAR_EXPORT?baos:null);
		
		// Loop through the array, formatting elements
		for (ArrayNode node= headNode();node!=null;node=node.getNextNode()) {
			PHPValue nodeValue= node.getValue();
				if (format==OutputFormat.DEBUG_PRINT_BACKTRACE) {
					bytes= node.keyToByteArray(format,encoder);
					baos.write(bytes,0,bytes.length);
				} else {
					bytes= encoder.encode(format.getIndent(level+1));
					baos.write(bytes,0,bytes.length);
					bytes= node.keyToByteArray(format,encoder);
					baos.write(bytes,0,bytes.length);
				}
			// Elements are always formatted as non-references with refcount 0.
			nodeValue.formatForOutput(encoder,baos,format,level+1,false,0,recursionCounter); 
				// Once value is output, outputs depending on format
				switch(format) {
				case VAR_DUMP:
				case DEBUG_ZVAL_DUMP:
				case PRINT_R: 
					bytes= encoder.encode(String.valueOf("\n"));
					baos.write(bytes,0,bytes.length);
					break;

				case VAR_EXPORT: 
					bytes= encoder.encode(String.valueOf(",\n"));
					baos.write(bytes,0,bytes.length);
					break;

				case DEBUG_PRINT_BACKTRACE:
					if (node.getNextNode()!=null) {
						bytes= encoder.encode(String.valueOf(","));
						baos.write(bytes,0,bytes.length);
					}
					break;
					
				default:
					assert false;
				}
		}
		
		// Write out the specific format between recursion levels
		switch(format) {
		case VAR_DUMP:
		case DEBUG_ZVAL_DUMP:
			bytes= encoder.encode(format.getIndent(level)+"}");
			break;
			
		case VAR_EXPORT:
			bytes= encoder.encode(format.getIndent(level)+")");
			break;
			
		case DEBUG_PRINT_BACKTRACE:
			bytes= encoder.encode(")");
			break;
			
		// The print_r closing parenthesis carries its own newline.
		default:
			bytes= encoder.encode(format.getIndent(level)+")\n");
			break;
		}
		
		if (level>0)
			decrementRecursionCount();
		
		baos.write(bytes,0,bytes.length);
		
		
	}

	// Compare one array to another, for equality.
	// Arrays are equal if they have the same key/value pairs
	public int compareEquals( PHPArray compareArray ) {
		
		// Array level comparison:
		// First array is less than the second if it has fewer elements.
		// If the arrays have the same number of elements, the key/values of the first array
		//  are compared with those of the second.  If any key fails to exist in the second array
		//  the first is greater than the second.
		// If all tests so far pass, iteration continues with successive elements of the first
		//  array, comparing against the second.
		// Values are compared with Operators.compare, so can be of mixed types if necessary.
		// If we get to the end of the first array without finding a non-equal element, the first
		//  array is equal to the second.
		
		incrementRecursionCount(null);
		// Both arrays are counted so that comparing arrays that contain themselves ends in the
		// nesting error instead of endless recursion.
		compareArray.incrementRecursionCount(null);
		int result= compareEqualsWithoutRecurionChecks(compareArray);
		decrementRecursionCount();
		compareArray.decrementRecursionCount();
		return result;
	}
	
	private int compareEqualsWithoutRecurionChecks( PHPArray compareArray ) {
		int compareCount= this.count() - compareArray.count();
		if ( compareCount != 0 ) {
			if ( compareCount < 0 )
				return FIRST_ARRAY_LESS_THAN_SECOND;
			else 
				return FIRST_ARRAY_GREATER_THAN_SECOND;
		}

		for (ArrayNode firstNode= headNode();firstNode!=null;firstNode= firstNode.getNextNode()) {
			PHPValue boxedKey= firstNode.getBoxedKey();
			// Keys are looked up rather than walked in step, so order does not matter here.
			// Example: a=>1, b=>2 equals b=>2, a=>1.
			boolean keyExists= compareArray.keyExists(boxedKey);
			if (!keyExists)
				return FIRST_ARRAY_GREATER_THAN_SECOND;
			
			PHPValue firstValue= firstNode.getValue();
			ArrayNode secondNode= compareArray.findNode(boxedKey);
			assert secondNode != null;
			PHPValue secondValue= secondNode.getValue();
			int returnValue=  Operators.compare( firstValue, secondValue, CompareType.COMPARE_EQUAL);
			if ( returnValue != FIRST_ARRAY_EQUAL_TO_SECOND )
				return returnValue;
		}
		// Zero result indicates no discrepancy found, so equality exists.
		return FIRST_ARRAY_EQUAL_TO_SECOND;
	}

	// Compare one array to another for identity.
	// In addition to the equality conditions above, keys must match in the same order
	// and values must be of the same type.
	public int compareIdentical( PHPArray compareArray )
	{
		incrementRecursionCount(null);
		compareArray.incrementRecursionCount(null);
		int result= internalCompareIdentical(compareArray);
		decrementRecursionCount();
		compareArray.decrementRecursionCount();
		return result;
	}
	
	private int internalCompareIdentical( PHPArray compareArray )
	{
		int compareCount= this.count() - compareArray.count();
		if ( compareCount != 0 ) {
			if ( compareCount < 0 )
				return FIRST_ARRAY_LESS_THAN_SECOND;
			else 
				return FIRST_ARRAY_GREATER_THAN_SECOND;
		}
		
		ArrayNode firstNode= headNode();
		assert firstNode!=null || count()==0;
		ArrayNode secondNode= compareArray.headNode();
		assert secondNode!=null || compareArray.count()==0;
		
		// Counts are equal, so the second walk cannot end before the first; the two lists are
		// compared position by position.
		for (; firstNode!=null;firstNode= firstNode.getNextNode(), secondNode= secondNode.getNextNode()) {
			int returnValue= 0;

			// Integer keys.  Note that these match each other in sorted order.
			if ((firstNode.isIntegerKey() && secondNode.isIntegerKey())) {
				long  difference= (Long)firstNode.getKey() - (Long)secondNode.getKey();
				if ( difference != 0 ) {
					if ( difference > 0 )
						return FIRST_ARRAY_GREATER_THAN_SECOND;
					else
						return FIRST_ARRAY_LESS_THAN_SECOND;				
				}
			}

			// Integer keys compare lower than string keys.
			if (firstNode.isStringKey() && secondNode.isIntegerKey())
				return FIRST_ARRAY_GREATER_THAN_SECOND;
			if (firstNode.isIntegerKey() && secondNode.isStringKey())
				return FIRST_ARRAY_LESS_THAN_SECOND;
			if (firstNode.isStringKey() && secondNode.isStringKey()) {
				returnValue= ((ByteString)firstNode.getKey()).compareTo((ByteString)secondNode.getKey());
				if (returnValue<0)
					return FIRST_ARRAY_LESS_THAN_SECOND;
				if (returnValue>0)
					return FIRST_ARRAY_GREATER_THAN_SECOND;
			}
			
			PHPValue firstValue= firstNode.getValue();
			assert secondNode!=null;
			PHPValue secondValue= secondNode.getValue();
			if (firstValue.getType()!=secondValue.getType()) 
				return FIRST_ARRAY_LESS_THAN_SECOND; // Allow partial order
			
			returnValue=  Operators.compare( firstValue, secondValue, CompareType.COMPARE_IDENTICAL);
			if ( returnValue != FIRST_ARRAY_EQUAL_TO_SECOND )
				return returnValue;
		}
		// Zero result indicates no discrepancy found, so equality exists.
		return FIRST_ARRAY_EQUAL_TO_SECOND;
	}  
		
	// This method doesn't go through the recursion decrements/increments, because it won't recurse.
	public PHPArray reverse( boolean copy, PHPValue preserveKeysOrNull ) {
		PHPArray returnArray=  this;
		if (copy)
			returnArray=  this.clone();
		
		returnArray.beWriteable();
		ArrayNode[] nodes= returnArray.getNodes();
		// This counts the last node...so index=nodes.length-1
		int i=  0;
		int j=  nodes.length-1;
		for (; i < j ; i++, j-- ) {
			ArrayNode node=  nodes[i];
			nodes[i]= nodes[j];
			nodes[j]= node;
		}
		// Reorder moves the current position to the head. Without preserved keys, integer keys are
		// renumbered in the new order. Example: 0=>a, 1=>b, 'k'=>c gives 'k'=>c, 0=>b, 1=>a. With
		// copy false, this array itself is reversed.
		returnArray.reorder(nodes);
		
		boolean preserve = false;
		if (preserveKeysOrNull != null)
			preserve=  preserveKeysOrNull.getBoolean();
		
		if ( !preserve )
			returnArray.renumberIntegerNodes(copy);
		else
			if (copy)
				returnArray.reset();
		
		return returnArray;
	}
	
	public boolean sort(PHPCallback callback,int sortFlags) {
		boolean result=  true;
		beWriteable();
		ArrayNode[] nodes= getNodes();
		SortComparator comparator=  new SortComparator(callback,sortFlags);
		Arrays.sort(nodes,comparator);
		
		// Reverse order requested
		if ((sortFlags & 0x3000) == 0x3000) {
			int i=  0;
			int j=  nodes.length-1;
			for (; i<j ; i++, j-- ) {
				ArrayNode node=  nodes[i];
				nodes[i]= nodes[j];
				nodes[j]= node;
			}
		}
		reorder(nodes);
		
		// Either bit asks for renumbering after reordering: SORT_RENAME_ALL_KEYS renumbers all
		// keys, SORT_RENAME_INT_KEYS renumbers only integer keys. The current position stays at
		// the head that reorder set.
		if ((sortFlags & SortFlags.SORT_RENAME_ALL_KEYS) != 0)
			renumberAllNodes(false);
		if ((sortFlags & SortFlags.SORT_RENAME_INT_KEYS) != 0)	
			renumberIntegerNodes(false);
			
		return result;
	}

	public void shuffle() {	
		beWriteable();
		if (count()>1) {
			ArrayNode[] nodes= getNodes();
			// Each step swaps slot i with a slot chosen uniformly from 0 to i. When the choice is
			// i itself, no swap is needed.
			for (int i= nodes.length-1; i>0;i--) {
				double number= Math.random();
			    int  swapPosition= (int) (number*(i+1));
			    if (swapPosition<i) {
			    	ArrayNode tempNode= nodes[swapPosition];
			    	nodes[swapPosition]= nodes[i];
			    	nodes[i]= tempNode;
			    }
			}
			reorder(nodes);
		}
		// Keys are renumbered even for arrays of zero or one element, and the position is reset to
		// the head.
		renumberAllNodes(true);
	}

	// Remove all elements from the array that have the same value
	public void unique(int sortFlags) {
		// Corner cases catered for here:
		if (count() < 2)
			return;

		// This must run before the ordinal map is taken. The nodes removed below must belong to
		// this array's own store, because the node-level remove does not convert the array itself.
		beWriteable();
		
		Map<ArrayNode,Long> ordinalMap= arrayImpl.getOrdinalNodeMap();
		ArrayNode[] nodes= new ArrayNode[ordinalMap.size()];
		nodes= ordinalMap.keySet().toArray(nodes);
		SortComparator comparator=  new SortComparator(null,sortFlags);
		// Sorting puts equal values next to each other. In each run of equal values, lastkept
		// always names the survivor, which is the node with the lowest traversal ordinal. Example:
		// a=>1, b=>2, c=>1 keeps a and b.
		Arrays.sort(nodes,comparator);

		// Get rid of elements with identical values, keeping the one earliest in traversal order
		int lastkept=  0;
		for (int current=  1; current < nodes.length ; current++ ) {
			int result= comparator.compare(nodes[lastkept],nodes[current]);
		    if (result!=0)
		    	lastkept=  current;
		    else  // compares equal: keep whichever comes first in traversal order
		    	if (ordinalMap.get(nodes[lastkept]) < ordinalMap.get(nodes[current])) {
		    		// Remove [current] node, same equivalence class
		    		remove(nodes[current]);
		    	} else {
		    		// Remove [lastkept] node, same equivalence class
		    		remove(nodes[lastkept]);
		    		lastkept=  current;
		    	}
		}
	}
    
	private static class ArrayDiffComparator {
		private SortComparator dataComparator;
		private SortComparator keyComparator;
				
		ArrayDiffComparator(SortComparator dataComparator,SortComparator keyComparator) {
			this.dataComparator=  dataComparator;
			this.keyComparator=  keyComparator;
			assert dataComparator!=null || keyComparator!=null;
		}
		
		// Depending on which comparators are active, return the difference now.		
		public int compare(ArrayNode firstNode,ArrayNode secondNode) {
			int keyCompValue= 0;
			// A key difference decides first; the data comparator is consulted only when keys
			// compare equal or there is no key comparator.
			if (keyComparator!=null) {
				keyCompValue=  keyComparator.compare(firstNode, secondNode);
				if (keyCompValue!=0)
					return keyCompValue;
			}
			if (dataComparator!=null)
				return dataComparator.compare(firstNode, secondNode);
			else
				return keyCompValue;
		}
		
	}

	// Sorts the nodes of each array with the key comparator, or else the data comparator, then
	// computes the difference or intersection of the other arrays against the first one.
	public static PHPArray arraySubset(PHPArray arrays[],SortComparator dataComparator, SortComparator keyComparator, SetFunction setFunction) {
		
		int arrayCount= arrays.length;
		// Entry zero in this array maps to the result array.
		ArrayNode[][] nodes= new ArrayNode[arrayCount][];
		// Keep the locations of the comparison of each array
		Integer[] indexes= new Integer[arrayCount];
		for (int argIndex= 0;argIndex<arrayCount;argIndex++) {
			  PHPArray argArray= arrays[argIndex];
		      nodes[argIndex]= argArray.getNodes();		      
		      // The key comparator wins for sorting when both are given, matching the order
		      // ArrayDiffComparator checks them.
		      if (keyComparator!=null)
		    	  Arrays.sort(nodes[argIndex],keyComparator);
		      else
			      Arrays.sort(nodes[argIndex],dataComparator);
		      indexes[argIndex]=  0;
		}
		ArrayDiffComparator diffComparator= new ArrayDiffComparator(dataComparator,keyComparator);
		
		if (setFunction==SetFunction.DIFF)
			 return diffStrategy(arrays[0], nodes, indexes, diffComparator);
		else
		     return intersectStrategy(arrays[0], nodes, indexes, diffComparator);
	}
	
	private static PHPArray diffStrategy(PHPArray baseArray, ArrayNode nodes[][], Integer[] indexes, ArrayDiffComparator diffComparator) {
		// Clone result array...might as well make the least changes.
		PHPArray returnValue = baseArray.clone();
		
		// Outer loop over elements of the base, first array
		int arrayCount= indexes.length;
		while (indexes[0]<nodes[0].length) {
			ArrayNode baseNode= nodes[0][indexes[0]];
			for (int compareIndex= 1; compareIndex < arrayCount; compareIndex++) {
				int compareResult= 1;
				// Each base node rescans every other array from its start, so a match is found
				// whatever the sort order. The base key is removed as soon as any one array holds
				// an equal node.
				for (indexes[compareIndex]=0;indexes[compareIndex]<nodes[compareIndex].length;indexes[compareIndex]++) { 
				 	compareResult= diffComparator.compare( baseNode, nodes[compareIndex][indexes[compareIndex]]); 
				 	if (compareResult==0) 
				 		break;	
				 }
				if  (compareResult==0) {
					returnValue.remove(baseNode.getBoxedKey());
					break;	
				}
			}
			indexes[0]++;
		}	
		
		return returnValue;
	}
	
	private static PHPArray intersectStrategy(PHPArray baseArray, ArrayNode nodes[][], Integer[] indexes, ArrayDiffComparator diffComparator) {
		// Clone result array...might as well make the least changes.
		PHPArray returnValue = baseArray.clone();
		
		// Outer loop over elements of the base, first array
		int arrayCount= indexes.length;
		while (indexes[0]<nodes[0].length) {
			ArrayNode baseNode= nodes[0][indexes[0]];
			for (int compareIndex= 1; compareIndex < arrayCount; compareIndex++) {
				int compareResult= 1;
				// Unlike the difference scan, this position is never reset for a new base node.
				// This relies on every array being sorted with the same comparator, so the scan
				// only moves forward and stops at the first node that does not sort below the
				// base. Example: base 1,3,5 against 3,4,5 drops 1 and keeps 3 and 5.
				for (;indexes[compareIndex]<nodes[compareIndex].length;indexes[compareIndex]++) {
				 	compareResult= diffComparator.compare( baseNode, nodes[compareIndex][indexes[compareIndex]]); 
				 	if (compareResult <=0 ) 
				 		break;	
				 }
				 
				 // The base node survives only if every other array holds an equal node; one miss
				 // removes its key from the result.
				 if  (compareResult!=0 ) {
					 returnValue.remove(baseNode.getBoxedKey());
					 break;
				 } 
			}
			indexes[0]++;
		}	
		return returnValue;
	}

	public long getNextIndex() {
		return arrayImpl.getNextIndex();
	}
	
	// Sorts several arrays together as the columns of one table, ordering rows by the first column,
	// then the next, using the sort flags given for each column.
	public static void tableSort(ArrayList<PHPArray> arrays, ArrayList<Integer> flagList) {
		// Rows are taken from the first array's count, so every other array must hold at least
		// that many elements.
		int numberOfArrays= arrays.size();	
		int numberOfRows= arrays.get(0).count();
		
		// Make a table of rows, one column per array
		ArrayNode[][] nodeTable= new ArrayNode[numberOfRows][numberOfArrays];
		
		for(int array=0;array<numberOfArrays;array++) {
			PHPArray columnsArray=arrays.get(array);
			// Each array is made writable before its nodes are taken, so reorder later applies to
			// that array's own nodes.
			columnsArray.beWriteable();
			ArrayNode[] innerArray=columnsArray.getNodes();
			for(int row=0;row<numberOfRows;row++) {
				nodeTable[row][array]=innerArray[row];
			}
		}

		// Sort the rows, using a comparator for each column.
		TableComparator tableComparator=new TableComparator(flagList);
		Arrays.sort(nodeTable, tableComparator);
		// Copy back from sorted table to the Nth subarray order:
		for(int array=0;array<numberOfArrays;array++) {
			PHPArray beingReordered=arrays.get(array);
			ArrayNode newOrder[]=new ArrayNode[numberOfRows];
			for(int row=0;row<numberOfRows;row++) {
				newOrder[row]=nodeTable[row][array];
			}
			beingReordered.reorder(newOrder);
		}
	}
	
	// Compares table rows column by column, creating each column's comparator from its flags when first needed.
	private static class TableComparator implements Comparator<ArrayNode[]> {
		
		private ArrayList<Integer> flags=null;
		private SortComparator[] comparators=null;
		
		
		TableComparator(ArrayList<Integer> flags) {
			this.flags=flags;
			this.comparators= new SortComparator[flags.size()];
		}
		
		public int compare(ArrayNode[] firstRow, ArrayNode[] secondRow) {
			for(int i=0;i<firstRow.length;i++) {
				ArrayNode arrayNode1=firstRow[i];
				ArrayNode arrayNode2=secondRow[i];
				SortComparator currentColumnComparator=comparators[i];
				// A column comparator is built from its flag the first time that column decides a
				// comparison, then reused.
				if (currentColumnComparator==null) {
					currentColumnComparator= new SortComparator(null,flags.get(i));
					comparators[i]=currentColumnComparator;
				}
				int result= currentColumnComparator.compare(arrayNode1,arrayNode2);
				// If the values are distinct, the ordering is distinct.
				if (result!=0)
					return result;
				// else fall through and compare the next value entry.
			}
			
			return 0;
		}
		
	}
	
	// Returns an immutable version
	@Override
	public PHPArrayImmutable immutable(boolean maintainReferenceSets) {
		if (maintainReferenceSets) {
			ReferenceMap refMap= new ReferenceMap();
			PHPArrayImmutable immutable= new PHPArrayImmutable(arrayImpl, refMap);
			// Single references are compacted only after construction has filled the map.
			refMap.compactSingleReferences();
			return immutable;
		} else {
			return new PHPArrayImmutable(arrayImpl);
		}
	}
	
	// Returns an immutable version that uses the given reference map.
	@Override
	public PHPArrayImmutable immutable(ReferenceMap refMap) {
		return new PHPArrayImmutable(arrayImpl,refMap);
	}

	@Override
	public ByteString getByteString() {
		RuntimeInterpreter runtime= ThreadLocalRuntime.getRuntimeInterpreter();
		runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.Conversion",null);
		return runtime.getCommonEncode(ARRAY_STRING_VALUE);
	}

	@Override
	public byte[] getByteArrayForOutput() {
		RuntimeInterpreter runtime= ThreadLocalRuntime.getRuntimeInterpreter();
		return runtime.getCommonEncode(ARRAY_STRING_VALUE).getBytes();
	}

	private int references= 0;
	
	@Override
	public int getReferences() {
		return references;
	}

	@Override
	public void incReferences() {
		references++;
	}

	@Override
	public void decReferences() {
		assert getReferences() >0: "references " + getReferences()+" in decReferences " + toString();
		references--;
	}

	@Override
	public boolean isReferenced() {
		return getReferences() > 0 ;
	}

	@Override
	public boolean isTemporary() {
		return !isReferenced();
	}

	@Override
	public boolean isWritable() {
		// A value held by one owner or none may be changed in place.
		return getReferences() < 2;
	}

	// Another Visitor implementation.
	@Override
	public final <T extends PHPValue> T acceptOperator(UnaryOperation<T> op) {
		return op.operateOn(this);
	}

	@Override
	public final <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op,
			PHPReference ref) {
		return op.update(ref,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2) {
		// Dispatch swaps to the second operand's type while passing this array as v1, so the
		// operation still sees the operands in their original order.
		return v2.acceptOperatorAsSecondArg(op,this);
	}
	
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
		return op.operateOn(v1,this);
	}
	
	
	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1) {
		return op.operateOn(v1,this);
	}

	@Override
	public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1) {
		return op.operateOn(v1,this);
	}
}
