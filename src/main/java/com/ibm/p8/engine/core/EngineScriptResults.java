package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;

import java.io.File;

/**
 * Class which stores the results of a PHP script.
 */
public final class EngineScriptResults {

    // the name of the file which the script is found in
    private String fileName = null;

    // the line number the script stats at
    private int lineNumber = 0;

    // the PHPValue of the script result
    private PHPValue returnValue = null;

    // whether a compilation error occurred
    private boolean compileError = false;
    
	/**
	 * Leaves fileName null and lineNumber 0, for results that have no source location.
	 */
	public EngineScriptResults(PHPValue returnValue, boolean compileError) {
        this.returnValue = returnValue;
        this.compileError = compileError;
	}
	
	/**
	 * Constructor 
	 * 
	 * @param fileName The name of the script which was run
	 * @param lineNumber the start line number of the script
	 * @param returnValue the PHPValue result of the script
	 * @param compileError whether a compile error occured
	 */
    public EngineScriptResults(String fileName, int lineNumber, PHPValue returnValue, boolean compileError) {

        this.returnValue = returnValue;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.compileError = compileError;
    }

    /**
     * Constructor.
     *
     * @param file The file which the script is found in
     * @param lineNumber the start line number of the script
     * @param returnValue the PHPValue result of the script
     * @param compileError whether a compile error occured
     */
    public EngineScriptResults(File file, int lineNumber, PHPValue returnValue, boolean compileError) {

        this.returnValue = returnValue;
        this.lineNumber = lineNumber;
        this.compileError = compileError;

		// A null file leaves fileName null. Otherwise the absolute path is stored, so a relative
		// and an absolute name for one file give the same value.
		if (file != null) {
			 this.fileName = file.getAbsolutePath();
		}

    }
	
    /**
     * @return whether a compile error occured
     */
    public boolean getCompileError() {
        return compileError;
    }
    
    /**
     * Sets the compile error value 
     * 
     * @param compileError whether a compile error occurred
     */
    public void setCompileError(boolean compileError) {
        // Every field can be changed after construction through these setters.
        this.compileError = compileError;
    }

	/**
	 * @return name of file which was run
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the file name of the script which was run 
	 * @param fileName 
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return start line number of the script 
	 */
	public int getLineNumber() {
		return lineNumber;
	}
	
	/**
	 *	sets the start line number of the script that was run
	 *
	 * @param lineNumber
	 */
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/**
	 * @return returns value of the script 
	 */
	public PHPValue getReturnValue() {
		return returnValue;
	}

	/**
	 * sets the PHPValue returned from the script
	 * @param returnValue 
	 */
	public void setReturnValue(PHPValue returnValue) {
		this.returnValue = returnValue;
	}
}
