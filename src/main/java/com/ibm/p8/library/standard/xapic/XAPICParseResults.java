/*
 * Pairs an int NIO buffer id with an argument array, both set once by the constructor and read
 * back through getters.
 */
package com.ibm.p8.library.standard.xapic;

public class XAPICParseResults
{
    private int nioBufferId;
    private Object[] parsedArguments;
    
    public XAPICParseResults(int nioBufferId, Object[] parsedArguments)
    {
        this.nioBufferId = nioBufferId;
        this.parsedArguments = parsedArguments;
    }
    
    public int getNIOBufferId()
    {
        return nioBufferId;
    }
    
    /**
     * Returns the stored array itself, so changes by a caller show through.
     */
    public Object[] getParsedArguments()
    {
        return parsedArguments;
    }
}
