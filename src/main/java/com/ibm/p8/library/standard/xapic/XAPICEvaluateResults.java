/*
 * Pairs a parse-failure flag with the object an evaluation produced; both are set once in the
 * constructor and only read back through the two getters.
 */
package com.ibm.p8.library.standard.xapic;

public class XAPICEvaluateResults
{
    private boolean parseError;
    private Object resultObject;
    
    public XAPICEvaluateResults(boolean parseError, Object resultObject)
    {
        this.parseError = parseError;
        this.resultObject = resultObject;
    }
    
    public boolean parseErrorOccurred()
    {
        return this.parseError;
    }
    
    public Object getResultObject()
    {
        return this.resultObject;
    }
}
