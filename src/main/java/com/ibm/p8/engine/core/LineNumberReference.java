package com.ibm.p8.engine.core;

/**
 * Represents the position of a token in source (usually the line number). This class is meant to be used as 
 * a reference to the line number associated with current executing/returning statement.
 * Synchronization for multithreaded access must be done outside of this class.
 * 
 * 
 */
public class LineNumberReference {
	/**
	 * The -1 default is always overwritten by the only constructor.
	 */
	private int lineNumber = -1;
	
	public LineNumberReference(int lineNumber){
		this.lineNumber = lineNumber;
	}
    
    /**
	 * @param lineNumber the new line number
	 */
	protected void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int toInt(){
    	return lineNumber;
    }
    
    protected int getLineNumber(){
    	return lineNumber;
    }
    
    /**
     * Two references are equal when they hold the same line number, even if they are different
     * objects.
     */
    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        
        if(obj == null || !(obj instanceof LineNumberReference)) {
        	return false;
        }
        
        return toInt() == ((LineNumberReference)obj).toInt();
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    } 
}
