/*
 * Holds the names gathered from a script together with its root syntax tree: declared and
 * conditionally declared classes, methods and functions, class-to-superclass and
 * class-to-interface mappings, and the names of invoked functions, methods and static methods and
 * of referenced classes. Callers fill it through the add methods and read it back through getters.
 * The getters return the internal collections themselves, so a change made through a returned list
 * or map also changes this object. Most add methods skip a name that is already stored, but the
 * two complex-invocation lists keep one entry per call, repeats included.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ScriptAnalysisData {

	private ArrayList<String> declaredClasses;
	
	private ArrayList<String> conditionalClasses;
	
	/**
	 * Maps a class name to its superclass name, or to several names joined by "|" when
	 * addSuperClass is called more than once for the same class.
	 */
	private HashMap<String, String> superClasses;
	
	/**
	 * Maps a class name to its interface names as strings, added to across addInterfaceList calls.
	 */
	private HashMap<String, ArrayList<String>> interfaces;
	
	private ArrayList<String> declaredMethods;
	
	private ArrayList<String> conditionalMethods;
	
	private ArrayList<String> declaredFunctions;
	
	private ArrayList<String> conditionalFunctions;

	private ArrayList<String> invokedFunctions;
	
	private ArrayList<String> referencedClasses;
	
	private ArrayList<String> invokedMethods;
	
	private ArrayList<String> invokedClassStaticMethods;
	
	private ArrayList<String> invokedComplexClassStaticMethods;
	
	private ArrayList<String> invokedComplexFunctions;
	
	/**
	 * Stays null until setRootAst is called.
	 */
	private Ast rootAst;
	
	public ScriptAnalysisData() {
		
		declaredClasses = new ArrayList<String>();
		conditionalClasses = new ArrayList<String>();
		superClasses = new HashMap<String, String>();
		interfaces = new HashMap<String, ArrayList<String>>();
		declaredMethods = new ArrayList<String>();
		conditionalMethods = new ArrayList<String>();
		declaredFunctions = new ArrayList<String>();
		conditionalFunctions = new ArrayList<String>();

		invokedFunctions = new ArrayList<String>();
		referencedClasses = new ArrayList<String>();
		invokedMethods = new ArrayList<String>();
		invokedClassStaticMethods = new ArrayList<String>();
		invokedComplexClassStaticMethods = new ArrayList<String>();
		invokedComplexFunctions = new ArrayList<String>();
		
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public ArrayList<String> getDeclaredClasses () {
		
		return declaredClasses;
		
	}
	
	public ArrayList<String> getConditionalClasses () {
		
		return conditionalClasses;
		
	}
	
	/**
	 * The contains check scans the list linearly and keeps each name once, in first-insertion
	 * order; the other add methods that call contains work the same way.
	 */
	public void addDeclaredClass (String declaredClass) {
		
		if (!declaredClasses.contains(declaredClass))
			declaredClasses.add(declaredClass);
		
	}
	
	public void addConditionalClass (String conditionalClass) {
		
		if (!conditionalClasses.contains(conditionalClass))
			conditionalClasses.add(conditionalClass);
		
	}
	
	public void addSuperClass (String declaredClass, String superClass) {

		String old = superClasses.get(declaredClass);
		
		// The first superclass is stored as given; later ones are appended with "|", so adding
		// "Base" and then "Other" for one class gives "Base|Other". Repeats are not checked, so
		// adding "Base" twice gives "Base|Base".
		if (old != null) {
			old = old + "|" +superClass;
			superClasses.put(declaredClass, old);
		}
		else
			superClasses.put(declaredClass, superClass);
		
	}
	
	public HashMap<String, String> getSuperClasses () {
	
		return superClasses;
		
	}
	
	public HashMap<String, ArrayList<String>> getInterfaces () {
		
		return interfaces;
		
	}
	
	public void addInterfaceList (String declaredClass, ArrayList<NameString> interfaces) {
		
		// Reuses the list already stored for this class so that interfaces from several calls
		// accumulate.
		ArrayList<String> strings = this.interfaces.get(declaredClass);
		
		if (strings == null)
			strings = new ArrayList<String>();
		
		Iterator<NameString> i = interfaces.iterator();
		
		// Each NameString is stored through toString, with no duplicate check.
		while (i.hasNext())
			strings.add(i.next().toString());
		
		// The put is needed only for a newly created list, but it also registers the class when
		// the given list is empty.
		this.interfaces.put(declaredClass, strings);
		
	}
	
	public ArrayList<String> getDeclaredFunctions () {
		
		return declaredFunctions;
		
	}
	
	public ArrayList<String> getConditionalFunctions () {
		
		return conditionalFunctions;
		
	}
	
	public void addDeclaredFunction(String declaredFunction) {
		
		if (!declaredFunctions.contains(declaredFunction))
			declaredFunctions.add(declaredFunction);
		
	}
	
	public void addConditionalFunction(String conditionalFunction) {
		
		if (!conditionalFunctions.contains(conditionalFunction))
			conditionalFunctions.add(conditionalFunction);
		
	}
	
	public ArrayList<String> getDeclaredMethods () {
		
		return declaredMethods;
		
	}
	
	public ArrayList<String> getConditionalMethods () {
		
		return conditionalMethods;
		
	}
	
	public void addDeclaredMethod (String declaredMethod) {
		
		if (!declaredMethods.contains(declaredMethod))
			declaredMethods.add(declaredMethod);
		
	}
	
	public void addConditionalMethod (String conditionalMethod) {
		
		if(!conditionalMethods.contains(conditionalMethod))
			conditionalMethods.add(conditionalMethod);
		
	}
	
	public ArrayList<String> getInvokedFunctions () {
		
		return invokedFunctions;
		
	}
	
	public void addInvokedFunction (String invokedFunction) {
		
		if(!invokedFunctions.contains(invokedFunction))
			invokedFunctions.add(invokedFunction);
		
	}
	
	public void addReferencedClass (String instantiatedClass) {
		
		if (!referencedClasses.contains(instantiatedClass))
			referencedClasses.add(instantiatedClass);
		
	}
	
	public ArrayList<String> getInvokedComplexFunctions () {
		
		return invokedComplexFunctions;
		
	}
	
	public ArrayList<String> getReferencedClasses () {
		
		return referencedClasses;
		
	}
	
	/**
	 * Unlike the other add methods there is no contains check, so repeated calls keep every entry
	 * in call order.
	 */
	public void addInvokedComplexFunction (String invokedComplexFunction) {
		
		invokedComplexFunctions.add(invokedComplexFunction);
	}
	
	public ArrayList<String> getInvokedClassStaticMethods () {
		
		return invokedClassStaticMethods;
		
	}
	
	public void addInvokedClassStaticMethod (String invokedClassStaticMethod) {
		
		if(!invokedClassStaticMethods.contains(invokedClassStaticMethod))
			invokedClassStaticMethods.add(invokedClassStaticMethod);
	}
	
	public ArrayList<String> getInvokedComplexClassStaticMethods () {
		
		return invokedComplexClassStaticMethods;
		
	}
	
	public void addInvokedComplexClassStaticMethod (String invokedComplexClassStaticMethod) {
		
		// No duplicate check here either; each call appends one entry.
		invokedComplexClassStaticMethods.add(invokedComplexClassStaticMethod);
	}
	
	public ArrayList<String> getInvokedMethods () {
		
		return invokedMethods;
		
	}
	
	public void addInvokedMethod (String invokedMethod) {
		
		if (!invokedMethods.contains(invokedMethod))
			invokedMethods.add(invokedMethod);
		
	}
	
	public Ast getRootAst() {
		return rootAst;
	}

	public void setRootAst(Ast rootAst) {
		this.rootAst = rootAst;
	}
	
}
