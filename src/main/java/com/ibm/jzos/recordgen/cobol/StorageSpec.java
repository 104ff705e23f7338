/*
 * Models a storage item as a node in a tree of element specs. It holds child elements, an optional
 * occurs clause, an optional spec it redefines, and a value clause text with flags that steer code
 * generation. The is-checks answer from which of occurs and redefines are set, while dumpOn and
 * toString render the node with those clauses.
 */
package com.ibm.jzos.recordgen.cobol;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageSpec extends ElementSpec {

    private Occurs occurs;
    private StorageSpec redefines;
    
    /**
     * getChildren hands out this live list and setChildren swaps the reference, so outside changes
     * show up here. A null list makes addChild and dumpOn throw NullPointerException.
     */
    private List children = new ArrayList();
    
    private String valueClause;

    /**
     * Starts true, and once cleared through the setter it stays false for the life of this spec.
     */
    private boolean generateCachedAccessors = true;
    private boolean skipCodeGeneration = false;
    
    public StorageSpec() {
    }

    public void addChild(ElementSpec elementSpec) {
        children.add(elementSpec);
    }

    /**
     * @return Returns the items within this record.
     */
    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

	/**
	 * @return Returns the occurs.
	 */
	public Occurs getOccurs() {
		return occurs;
	}

	/**
	 * @param occurs The occurs to set.
	 */
	public void setOccurs(Occurs occurs) {
		this.occurs = occurs;
	}

	/**
	 * @return Returns the redefines.
	 */
	public StorageSpec getRedefines() {
		return redefines;
	}

	/**
	 * @param redefines The redefines to set.
	 */
	public void setRedefines(StorageSpec redefines) {
		this.redefines = redefines;
	}
	
	/**
	 * Any occurs makes isArray true, but only an OccursDependingOn instance makes this true.
	 */
	public boolean isOdo() {
		if (occurs != null && 
			occurs instanceof OccursDependingOn) {
			return true;
		}
		return false;
	}
	
	public boolean isRedefines() {
		if (redefines != null) {
			return true;
		}
		return false;
	}
	
	public boolean isArray() {
		if (occurs != null) {
			return true;
		}
		return false;
	}
	
	public boolean containsOdo() {
	    return false;
	}
	
    /**
     * Children that are storage specs dump their own children in turn, so the whole subtree is
     * written depth-first in insertion order.
     */
    public void dumpOn(Writer writer) throws IOException {
    	super.dumpOn(writer);
    	Iterator iter = getChildren().iterator();
    	while (iter.hasNext()) {
    		ElementSpec spec = (ElementSpec)iter.next();
    		spec.dumpOn(writer);
    	}
    }
	
    public String toString() {
    	StringBuffer sb = new StringBuffer(super.toString());
    	// For a spec redefining FOO with an occurs, the suffix is " [Redefines FOO " followed by
    	// the occurs text and "] ". With neither clause set, nothing is added.
    	if (redefines != null || occurs != null) {
    		sb.append(" [");
	    	if (redefines != null) {
	    		sb.append(new StringBuffer("Redefines ").append(redefines.getSymbol()).toString());
	    		sb.append(" ");
	    	}
	    	if (occurs != null) {
	    		sb.append(occurs);
	    	}
	    	sb.append("] ");
    	}
        return sb.toString();
    }

    public boolean isGenerateCachedAccessors() {
        return generateCachedAccessors;
    }

    /**
     * Generate accessors with a cachedField.
     */
    public void setGenerateCachedAccessors(boolean value) {
        // only clearing the flag takes effect; true is ignored
        if (!value) {
            generateCachedAccessors = value;
        }
    }

	public boolean containsOdoObject() {
		return false;
	}
    public boolean isSkipCodeGeneration() {
        return skipCodeGeneration;
    }
    public void setSkipCodeGeneration(boolean skipCodeGeneration) {
        this.skipCodeGeneration = skipCodeGeneration;
    }

    public String getValueClause() {
        return valueClause;
    }
    public void setValueClause(String valueClause) {
        this.valueClause = valueClause;
    }
}
