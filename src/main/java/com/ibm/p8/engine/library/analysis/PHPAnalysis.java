/*
 * Runs a PHP script through the current thread's runtime in analysis mode and exposes the result
 * as string arrays and maps. analyseScript must be called first. It stores the analysis data in a
 * field that the getters read. It also sets a flag when evaluation yields no data. The getters
 * convert the stored name lists to arrays, and getInterfaces converts each list value of its map
 * in the same way.
 */
package com.ibm.p8.engine.library.analysis;

import com.ibm.p8.engine.core.ScriptAnalysisData;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.sapi.impl.RuntimeManagerImpl;
import com.ibm.phpj.sapi.RuntimeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PHPAnalysis {
	/*
	 * Interface reserved for use by the XAPI analysis
	 */

	ScriptAnalysisData data = null;
	/**
	 * Set only when evaluation returns null, and never reset, so it stays true for later calls on
	 * the same instance.
	 */
	Boolean scriptError = false;

	public PHPAnalysis() {
	}
	
	/*
	 * Analyse a PHP script
	 */
	public void analyseScript(String script) {
		// Get the runtime interface
		RuntimeManager runtimeManager = ThreadLocalRuntime.getRuntimeInterpreter().getRuntimeManager();
		// Analysis runs only through RuntimeManagerImpl; any other manager type leaves both data
		// and scriptError unchanged.
		if (runtimeManager instanceof RuntimeManagerImpl) {
			data = ((RuntimeManagerImpl) runtimeManager).evaluateScriptForAnalysis(script);
  
			if (data == null) {
				/*
				 * The script failed to parse
				 */
				scriptError = true;
				return;
			}
		}
	}
	
	/*
	 * Return TRUE if the script failed to parse
	 */
	public boolean parseFailure() {
		return scriptError;
	}
	
	public String[] getConditionalClasses() {
		// Passing a zero-length array makes toArray allocate one sized to the list, so a list of
		// three names gives a length-three array.
		return data.getConditionalClasses().toArray(new String[0]);
	}

	public String[] getConditionalFunctions() {
		return data.getConditionalFunctions().toArray(new String[0]);
	}
	
	public String[] getConditionalMethods() {
		return data.getConditionalMethods().toArray(new String[0]);
	}
	
	public String[] getDeclaredClasses() {
		return data.getDeclaredClasses().toArray(new String[0]);
	}
	
	public String[] getDeclaredFunctions() {
		return data.getDeclaredFunctions().toArray(new String[0]);
	}

	
	public String[] getDeclaredMethods() {
		return data.getDeclaredMethods().toArray(new String[0]);
	}
	
	
    /**
     * Builds a new map with the same keys, each ArrayList value turned into a String array; an
     * empty source map gives an empty result.
     */
    public HashMap getInterfaces() {
        HashMap<String, String[]> interfaces = new HashMap<String, String[]>();
    	HashMap<String, ArrayList<String>> interfaceData = data.getInterfaces();
    	for(Map.Entry<String, ArrayList<String>> entry: interfaceData.entrySet()){
    		interfaces.put(entry.getKey(), entry.getValue().toArray(new String[0]));
    	}
		return interfaces;
	} 
	
    
    public String[] getReferencedClasses() {
		return data.getReferencedClasses().toArray(new String[0]);
	} 

    
    public String[] getInvokedClassStaticMethods() {
		return data.getInvokedClassStaticMethods().toArray(new String[0]);
	}
    
    
    public String[] getInvokedComplexClassStaticMethods() {
		return data.getInvokedComplexClassStaticMethods().toArray(new String[0]);
	}
   
    
    public String[]  getInvokedComplexFunctions() {
		return  data.getInvokedComplexFunctions().toArray(new String[0]);
	}
    
    
    public String[] getInvokedFunctions() {
		return data.getInvokedFunctions().toArray(new String[0]);
	}
    
    
    public String[] getInvokedMethods() {
		return data.getInvokedMethods().toArray(new String[0]);
	}

    /**
     * Unlike getInterfaces, hands back the analysis data's map without converting its values.
     */
    public HashMap getSuperClasses() {
    	return data.getSuperClasses();
    }
}
