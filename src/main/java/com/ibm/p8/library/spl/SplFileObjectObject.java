package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * SplFileObjectObject
 */
public class SplFileObjectObject extends SplFileInfoObject
{
 
    /** fileStream. */
	private Object fileStream; 
	
    /** line. */
    private String line;    
    
    /** lineNumber. */
    private int lineNumber;
    
    /** fileOpenMode. */
    private String fileOpenMode;
    
    /** flags. */
    private int flags;


    /**
     * Constructor
     * @param runtimeServices
     */
    public SplFileObjectObject(RuntimeServices runtimeServices)
    {
        super(runtimeServices);
    }    
            
    /**
     * Construct an SplFileObjectObject
     * @param fileStream file stream of the opened file
     */
    public void construct(Object fileStream)
    {
		// This overloads construct(String) rather than overriding it, so a call with a
		// String-typed argument runs the inherited method and leaves the stream unset. Every call
		// also resets flags to 0, discarding earlier flags.
		this.fileStream = fileStream;
		
		// Set flag to default
		setFlags(0);
    }
    
    /**
     * Returns the file stream
     * @return fileStream
     */
	public Object getFile() 
	{
		// null until construct has been called.
		return fileStream;
	}

    /**
     * Sets the line content
     * @param line
     */
    public void setLine( String line )
    {
       this.line = line;
    }
    
    /**
     * Gets the line content
     * @return String
     */
    public String getLine()
    {
    	// null until setLine is called.
    	return line;
    } 
    
    /**
     * Gets the line number
     * @return int
     */
	public int getLineNumber()
	{		
		// Starts at 0 and changes only through setLineNumber; nothing here advances it.
		return lineNumber;
	}

    /**
     * Sets the lineNumber
     * @param lineNumber int
     */
	public void setLineNumber(int lineNumber)
	{
		this.lineNumber = lineNumber;
	}
	
    /**
     * Sets the fileOpenMode
     * @param fileOpenMode String
     */
	public void setFileOpenMode(String fileOpenMode)
	{
		this.fileOpenMode = fileOpenMode;
	}
	
    /**
     * Gets the fileOpenMode
     * @return String
     */
	public String getFileOpenMode()
	{
		return this.fileOpenMode;
	}
	
    /**
     * Sets the flags
     * @param flags int
     */
	public void setFlags(int flags)
	{
		this.flags = flags;
	}

    /**
     * Gets the flags
     * @return int
     */
	public int getFlags()
	{
		return this.flags;
	}
}
