package com.ibm.p8.engine.parser.core;
import com.ibm.p8.engine.parser.custom.Factory;
import com.ibm.p8.engine.parser.model.Ast;
import org.jikes.lpg.runtime.IParser;
import org.jikes.lpg.runtime.RuleAction;

/**
 * Rule actions for reduce rules 251 to 401, which build AST nodes from the
 * parsed symbols.
 */
public class Parser implements RuleAction {

	/**
	 * Static, so changing it affects every Parser instance at once. While false, no rule action
	 * prints, and the new node's toString is never called.
	 */
	private static boolean debug = false;

	/**
	 * Must be set before the first reduction. Every case with at least one right-hand symbol calls
	 * getTokenAt on it and would throw NullPointerException if it were null. Empty rules never
	 * touch it.
	 */
	protected LexStream prsStream;

	/**
	 * Must be set before the first reduction. Every case, including the empty rules, reaches it
	 * through setSym1, and every non-empty case also calls getSym and getToken on it.
	 */
	protected IParser lpgParser;

	/**
	 * Called once per reduction with the number of the rule just recognised. Rules 251 to 401 each
	 * build one Ast node, add its children in right-hand side order (position i becomes the i-th
	 * child), record the Rule and store the node as the reduction's result. getSym, getToken and
	 * setSym1 all address the reduction in progress, so their values are only meaningful during
	 * this call.
	 */
	public void ruleAction250(int ruleNumber) {
		
		// Every case assigns this before using it, and it is never read outside the case that
		// created it.
		Ast t;
		
		
		// Each case ends in break. Without it, control would fall into the next case, build a
		// second node and overwrite the first one through setSym1.
		switch (ruleNumber)
		{

		
		case 251: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule251());
		    
		    // The node kind string alone does not identify the alternative. Rule 252 builds the
		    // same kind with the same two children, so later stages tell the two apart only by the
		    // Rule stored on the next line.
		    t = Factory.createAst("pw_preconversion_expr");
		    t.setRule(Rule.getRule251());
		    // Each position passes two things: the value from the parser stack (null for a
		    // terminal) and the token at that position. A non-terminal child therefore arrives
		    // with a token as well.
		    t.addChild(this, getSym(Rule.getRule251(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule251(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    // Must stay after every addChild. setSym1 writes the stack slot that getSym(...,1) and
		    // getToken(1) read, so moving it earlier would make the node its own first child. The
		    // same ordering holds in every case below.
		    setSym1(t);
		    
		    // toString runs only with debug on, so its cost is not paid during normal parsing.
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 252: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule252());
		    
		    // Same kind and same two children as rule 251; only the Rule set next tells them
		    // apart.
		    t = Factory.createAst("pw_preconversion_expr");
		    t.setRule(Rule.getRule252());
		    t.addChild(this, getSym(Rule.getRule252(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule252(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 253: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule253());
		    
		    // A one-symbol alternative still gets its own node rather than passing its child
		    // upward, so every such reduction adds one level to the tree.
		    t = Factory.createAst("pw_postconversion_expr_oo");
		    t.setRule(Rule.getRule253());
		    t.addChild(this, getSym(Rule.getRule253(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 254: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule254());
		    
		    // Rules 254 and 255 both build two-child nodes of this kind, while rule 253 builds a
		    // one-child node. Child count alone can single out 253 but cannot separate 254 from
		    // 255.
		    t = Factory.createAst("pw_postconversion_expr_oo");
		    t.setRule(Rule.getRule254());
		    t.addChild(this, getSym(Rule.getRule254(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule254(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 255: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule255());
		    
		    t = Factory.createAst("pw_postconversion_expr_oo");
		    t.setRule(Rule.getRule255());
		    t.addChild(this, getSym(Rule.getRule255(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule255(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 256: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule256());
		    
		    // Rules 256 to 263 all build pw_functions_oo with one, four or two children. Rules 257
		    // to 259 share four children and 260 to 263 share two, so the Rule is needed to tell
		    // them apart.
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule256());
		    t.addChild(this, getSym(Rule.getRule256(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 257: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule257());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule257());
		    // With four positions, getSym tests isTerminal(0) through isTerminal(3) of rule 257,
		    // and the tokens come from getToken(1) through getToken(4). Each child gets the stack
		    // value and the token of its own position.
		    t.addChild(this, getSym(Rule.getRule257(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule257(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule257(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule257(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 258: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule258());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule258());
		    t.addChild(this, getSym(Rule.getRule258(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule258(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule258(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule258(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 259: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule259());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule259());
		    t.addChild(this, getSym(Rule.getRule259(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule259(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule259(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule259(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 260: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule260());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule260());
		    t.addChild(this, getSym(Rule.getRule260(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule260(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 261: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule261());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule261());
		    t.addChild(this, getSym(Rule.getRule261(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule261(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 262: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule262());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule262());
		    t.addChild(this, getSym(Rule.getRule262(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule262(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 263: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule263());
		    
		    t = Factory.createAst("pw_functions_oo");
		    t.setRule(Rule.getRule263());
		    t.addChild(this, getSym(Rule.getRule263(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule263(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 264: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule264());
		    
		    // Rule 264 wraps one symbol, rule 265 three and rule 266 two; all three build
		    // pw_allocation_expr_oo.
		    t = Factory.createAst("pw_allocation_expr_oo");
		    t.setRule(Rule.getRule264());
		    t.addChild(this, getSym(Rule.getRule264(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 265: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule265());
		    
		    t = Factory.createAst("pw_allocation_expr_oo");
		    t.setRule(Rule.getRule265());
		    t.addChild(this, getSym(Rule.getRule265(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule265(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule265(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 266: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule266());
		    
		    t = Factory.createAst("pw_allocation_expr_oo");
		    t.setRule(Rule.getRule266());
		    t.addChild(this, getSym(Rule.getRule266(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule266(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 267: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule267());
		    
		    // pw_others spans rules 267 to 280. Rules 267 and 268 take two symbols, 269 and 270
		    // three, 271 four, and 272 to 280 one each. Those nine one-child alternatives differ
		    // only in their Rule.
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule267());
		    t.addChild(this, getSym(Rule.getRule267(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule267(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 268: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule268());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule268());
		    t.addChild(this, getSym(Rule.getRule268(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule268(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 269: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule269());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule269());
		    t.addChild(this, getSym(Rule.getRule269(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule269(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule269(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 270: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule270());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule270());
		    t.addChild(this, getSym(Rule.getRule270(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule270(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule270(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 271: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule271());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule271());
		    t.addChild(this, getSym(Rule.getRule271(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule271(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule271(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule271(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 272: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule272());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule272());
		    t.addChild(this, getSym(Rule.getRule272(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 273: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule273());
		    
		    // Another one-symbol pw_others alternative, distinguishable from rules 272 and 274 to
		    // 280 only by its Rule.
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule273());
		    t.addChild(this, getSym(Rule.getRule273(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 274: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule274());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule274());
		    t.addChild(this, getSym(Rule.getRule274(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 275: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule275());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule275());
		    t.addChild(this, getSym(Rule.getRule275(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 276: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule276());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule276());
		    t.addChild(this, getSym(Rule.getRule276(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 277: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule277());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule277());
		    t.addChild(this, getSym(Rule.getRule277(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 278: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule278());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule278());
		    t.addChild(this, getSym(Rule.getRule278(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 279: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule279());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule279());
		    t.addChild(this, getSym(Rule.getRule279(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 280: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule280());
		    
		    t = Factory.createAst("pw_others");
		    t.setRule(Rule.getRule280());
		    t.addChild(this, getSym(Rule.getRule280(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 281: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule281());
		    
		    // Rules 281 and 282 both build four-child function_call nodes; only the Rule differs.
		    t = Factory.createAst("function_call");
		    t.setRule(Rule.getRule281());
		    t.addChild(this, getSym(Rule.getRule281(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule281(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule281(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule281(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 282: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule282());
		    
		    t = Factory.createAst("function_call");
		    t.setRule(Rule.getRule282());
		    t.addChild(this, getSym(Rule.getRule282(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule282(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule282(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule282(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 283: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule283());
		    
		    // Six positions: isTerminal(0) to isTerminal(5) and getToken(1) to getToken(6). Rule
		    // 284 has the same shape and node kind.
		    t = Factory.createAst("class_function_call");
		    t.setRule(Rule.getRule283());
		    t.addChild(this, getSym(Rule.getRule283(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule283(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule283(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule283(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    t.addChild(this, getSym(Rule.getRule283(),5), prsStream.getTokenAt(lpgParser.getToken(5)));
		    t.addChild(this, getSym(Rule.getRule283(),6), prsStream.getTokenAt(lpgParser.getToken(6)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 284: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule284());
		    
		    t = Factory.createAst("class_function_call");
		    t.setRule(Rule.getRule284());
		    t.addChild(this, getSym(Rule.getRule284(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule284(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule284(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule284(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    t.addChild(this, getSym(Rule.getRule284(),5), prsStream.getTokenAt(lpgParser.getToken(5)));
		    t.addChild(this, getSym(Rule.getRule284(),6), prsStream.getTokenAt(lpgParser.getToken(6)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 285: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule285());
		    
		    t = Factory.createAst("fully_qualified_class_name");
		    t.setRule(Rule.getRule285());
		    t.addChild(this, getSym(Rule.getRule285(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 286: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule286());
		    
		    // Rules 286 and 287 each wrap one symbol into class_name_reference and differ only in
		    // their Rule.
		    t = Factory.createAst("class_name_reference");
		    t.setRule(Rule.getRule286());
		    t.addChild(this, getSym(Rule.getRule286(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 287: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule287());
		    
		    t = Factory.createAst("class_name_reference");
		    t.setRule(Rule.getRule287());
		    t.addChild(this, getSym(Rule.getRule287(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 288: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule288());
		    
		    // Rule 288 takes four symbols and rule 289 one, both into
		    // dynamic_class_name_reference.
		    t = Factory.createAst("dynamic_class_name_reference");
		    t.setRule(Rule.getRule288());
		    t.addChild(this, getSym(Rule.getRule288(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule288(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule288(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule288(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 289: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule289());
		    
		    t = Factory.createAst("dynamic_class_name_reference");
		    t.setRule(Rule.getRule289());
		    t.addChild(this, getSym(Rule.getRule289(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 290: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule290());
		    
		    t = Factory.createAst("dynamic_class_name_variable_properties");
		    t.setRule(Rule.getRule290());
		    t.addChild(this, getSym(Rule.getRule290(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule290(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 291: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule291());
		    
		    // Empty alternative: no addChild and no getToken call, since there are no right-hand
		    // symbols. setSym1 still runs, so this reduction yields a childless node rather than
		    // null or an old stack value.
		    t = Factory.createAst("dynamic_class_name_variable_properties");
		    t.setRule(Rule.getRule291());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 292: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule292());
		    
		    t = Factory.createAst("dynamic_class_name_variable_property");
		    t.setRule(Rule.getRule292());
		    t.addChild(this, getSym(Rule.getRule292(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule292(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 293: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule293());
		    
		    // exit_expr has a two-symbol form (293), a three-symbol form (294) and an empty form
		    // (295).
		    t = Factory.createAst("exit_expr");
		    t.setRule(Rule.getRule293());
		    t.addChild(this, getSym(Rule.getRule293(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule293(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 294: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule294());
		    
		    t = Factory.createAst("exit_expr");
		    t.setRule(Rule.getRule294());
		    t.addChild(this, getSym(Rule.getRule294(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule294(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule294(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 295: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule295());
		    
		    // Empty alternative: no children and no token lookup, but the result is still a node.
		    t = Factory.createAst("exit_expr");
		    t.setRule(Rule.getRule295());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 296: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule296());
		    
		    t = Factory.createAst("ctor_arguments");
		    t.setRule(Rule.getRule296());
		    t.addChild(this, getSym(Rule.getRule296(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule296(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule296(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 297: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule297());
		    
		    // Empty alternative: ctor_arguments with no children. Rule 296 gives the three-child
		    // form.
		    t = Factory.createAst("ctor_arguments");
		    t.setRule(Rule.getRule297());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 298: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule298());
		    
		    // Rules 298 and 299 each wrap one symbol into sign; only the Rule records which one.
		    t = Factory.createAst("sign");
		    t.setRule(Rule.getRule298());
		    t.addChild(this, getSym(Rule.getRule298(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 299: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule299());
		    
		    t = Factory.createAst("sign");
		    t.setRule(Rule.getRule299());
		    t.addChild(this, getSym(Rule.getRule299(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 300: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule300());
		    
		    // common_scalar spans rules 300 to 309. Rules 300, 301 and 304 take two symbols and
		    // the rest take one.
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule300());
		    t.addChild(this, getSym(Rule.getRule300(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule300(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 301: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule301());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule301());
		    t.addChild(this, getSym(Rule.getRule301(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule301(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 302: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule302());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule302());
		    t.addChild(this, getSym(Rule.getRule302(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 303: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule303());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule303());
		    t.addChild(this, getSym(Rule.getRule303(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 304: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule304());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule304());
		    t.addChild(this, getSym(Rule.getRule304(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule304(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 305: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule305());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule305());
		    t.addChild(this, getSym(Rule.getRule305(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 306: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule306());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule306());
		    t.addChild(this, getSym(Rule.getRule306(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 307: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule307());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule307());
		    t.addChild(this, getSym(Rule.getRule307(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 308: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule308());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule308());
		    t.addChild(this, getSym(Rule.getRule308(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 309: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule309());
		    
		    t = Factory.createAst("common_scalar");
		    t.setRule(Rule.getRule309());
		    t.addChild(this, getSym(Rule.getRule309(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 310: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule310());
		    
		    // static_scalar spans rules 310 to 315. Rules 310, 311 and 315 take one symbol, and
		    // 312 to 314 take four each.
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule310());
		    t.addChild(this, getSym(Rule.getRule310(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 311: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule311());
		    
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule311());
		    t.addChild(this, getSym(Rule.getRule311(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 312: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule312());
		    
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule312());
		    t.addChild(this, getSym(Rule.getRule312(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule312(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule312(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule312(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 313: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule313());
		    
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule313());
		    t.addChild(this, getSym(Rule.getRule313(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule313(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule313(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule313(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 314: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule314());
		    
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule314());
		    t.addChild(this, getSym(Rule.getRule314(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule314(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule314(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule314(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 315: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule315());
		    
		    t = Factory.createAst("static_scalar");
		    t.setRule(Rule.getRule315());
		    t.addChild(this, getSym(Rule.getRule315(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 316: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule316());
		    
		    t = Factory.createAst("static_class_constant");
		    t.setRule(Rule.getRule316());
		    t.addChild(this, getSym(Rule.getRule316(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule316(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule316(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 317: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule317());
		    
		    // scalar spans rules 317 to 323. Rules 317 to 320 take one symbol, and 321 to 323 take
		    // four each.
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule317());
		    t.addChild(this, getSym(Rule.getRule317(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 318: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule318());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule318());
		    t.addChild(this, getSym(Rule.getRule318(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 319: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule319());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule319());
		    t.addChild(this, getSym(Rule.getRule319(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 320: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule320());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule320());
		    t.addChild(this, getSym(Rule.getRule320(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 321: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule321());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule321());
		    t.addChild(this, getSym(Rule.getRule321(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule321(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule321(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule321(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 322: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule322());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule322());
		    t.addChild(this, getSym(Rule.getRule322(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule322(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule322(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule322(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 323: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule323());
		    
		    t = Factory.createAst("scalar");
		    t.setRule(Rule.getRule323());
		    t.addChild(this, getSym(Rule.getRule323(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule323(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule323(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule323(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 324: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule324());
		    
		    // possibly_binary: rules 324 and 325 take one symbol and rule 326 is empty.
		    t = Factory.createAst("possibly_binary");
		    t.setRule(Rule.getRule324());
		    t.addChild(this, getSym(Rule.getRule324(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 325: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule325());
		    
		    t = Factory.createAst("possibly_binary");
		    t.setRule(Rule.getRule325());
		    t.addChild(this, getSym(Rule.getRule325(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 326: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule326());
		    
		    // Empty alternative: the result is a childless possibly_binary node.
		    t = Factory.createAst("possibly_binary");
		    t.setRule(Rule.getRule326());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 327: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule327());
		    
		    t = Factory.createAst("class_constant");
		    t.setRule(Rule.getRule327());
		    t.addChild(this, getSym(Rule.getRule327(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule327(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule327(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 328: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule328());
		    
		    t = Factory.createAst("static_array_pair_list");
		    t.setRule(Rule.getRule328());
		    t.addChild(this, getSym(Rule.getRule328(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule328(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 329: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule329());
		    
		    // Empty alternative: the result is a childless static_array_pair_list node. Rule 328
		    // gives the two-child form.
		    t = Factory.createAst("static_array_pair_list");
		    t.setRule(Rule.getRule329());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 330: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule330());
		    
		    t = Factory.createAst("possible_comma");
		    t.setRule(Rule.getRule330());
		    t.addChild(this, getSym(Rule.getRule330(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 331: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule331());
		    
		    // Empty alternative: the result is a childless possible_comma node, so the consumer
		    // sees a node whether or not rule 330 matched.
		    t = Factory.createAst("possible_comma");
		    t.setRule(Rule.getRule331());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 332: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule332());
		    
		    t = Factory.createAst("non_empty_static_array_pair_list");
		    t.setRule(Rule.getRule332());
		    t.addChild(this, getSym(Rule.getRule332(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule332(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule332(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 333: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule333());
		    
		    t = Factory.createAst("non_empty_static_array_pair_list");
		    t.setRule(Rule.getRule333());
		    t.addChild(this, getSym(Rule.getRule333(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 334: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule334());
		    
		    t = Factory.createAst("non_empty_static_array_pair");
		    t.setRule(Rule.getRule334());
		    t.addChild(this, getSym(Rule.getRule334(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule334(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule334(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 335: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule335());
		    
		    t = Factory.createAst("non_empty_static_array_pair");
		    t.setRule(Rule.getRule335());
		    t.addChild(this, getSym(Rule.getRule335(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 336: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule336());
		    
		    // One-symbol rule; a separate expr node is still created above its child.
		    t = Factory.createAst("expr");
		    t.setRule(Rule.getRule336());
		    t.addChild(this, getSym(Rule.getRule336(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 337: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule337());
		    
		    // Five positions, read as isTerminal(0) to isTerminal(4) and getToken(1) to
		    // getToken(5).
		    t = Factory.createAst("variable");
		    t.setRule(Rule.getRule337());
		    t.addChild(this, getSym(Rule.getRule337(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule337(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule337(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule337(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    t.addChild(this, getSym(Rule.getRule337(),5), prsStream.getTokenAt(lpgParser.getToken(5)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 338: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule338());
		    
		    t = Factory.createAst("variable");
		    t.setRule(Rule.getRule338());
		    t.addChild(this, getSym(Rule.getRule338(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 339: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule339());
		    
		    t = Factory.createAst("variable_properties");
		    t.setRule(Rule.getRule339());
		    t.addChild(this, getSym(Rule.getRule339(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule339(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 340: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule340());
		    
		    // Empty alternative: the result is a childless variable_properties node. Rule 339
		    // gives the two-child form.
		    t = Factory.createAst("variable_properties");
		    t.setRule(Rule.getRule340());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 341: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule341());
		    
		    t = Factory.createAst("variable_property");
		    t.setRule(Rule.getRule341());
		    t.addChild(this, getSym(Rule.getRule341(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule341(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule341(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 342: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule342());
		    
		    t = Factory.createAst("method_or_not");
		    t.setRule(Rule.getRule342());
		    t.addChild(this, getSym(Rule.getRule342(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule342(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule342(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 343: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule343());
		    
		    // Empty alternative: the result is a childless method_or_not node. Rule 342 gives the
		    // three-child form.
		    t = Factory.createAst("method_or_not");
		    t.setRule(Rule.getRule343());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 344: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule344());
		    
		    t = Factory.createAst("variable_without_objects");
		    t.setRule(Rule.getRule344());
		    t.addChild(this, getSym(Rule.getRule344(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 345: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule345());
		    
		    t = Factory.createAst("variable_without_objects");
		    t.setRule(Rule.getRule345());
		    t.addChild(this, getSym(Rule.getRule345(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule345(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 346: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule346());
		    
		    t = Factory.createAst("static_member");
		    t.setRule(Rule.getRule346());
		    t.addChild(this, getSym(Rule.getRule346(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule346(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule346(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 347: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule347());
		    
		    t = Factory.createAst("base_variable_with_function_calls");
		    t.setRule(Rule.getRule347());
		    t.addChild(this, getSym(Rule.getRule347(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 348: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule348());
		    
		    t = Factory.createAst("base_variable_with_function_calls");
		    t.setRule(Rule.getRule348());
		    t.addChild(this, getSym(Rule.getRule348(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 349: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule349());
		    
		    t = Factory.createAst("base_variable_with_function_calls");
		    t.setRule(Rule.getRule349());
		    t.addChild(this, getSym(Rule.getRule349(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 350: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule350());
		    
		    t = Factory.createAst("base_variable");
		    t.setRule(Rule.getRule350());
		    t.addChild(this, getSym(Rule.getRule350(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 351: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule351());
		    
		    t = Factory.createAst("base_variable");
		    t.setRule(Rule.getRule351());
		    t.addChild(this, getSym(Rule.getRule351(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule351(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 352: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule352());
		    
		    t = Factory.createAst("base_variable");
		    t.setRule(Rule.getRule352());
		    t.addChild(this, getSym(Rule.getRule352(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 353: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule353());
		    
		    t = Factory.createAst("reference_variable");
		    t.setRule(Rule.getRule353());
		    t.addChild(this, getSym(Rule.getRule353(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule353(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule353(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule353(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 354: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule354());
		    
		    t = Factory.createAst("reference_variable");
		    t.setRule(Rule.getRule354());
		    t.addChild(this, getSym(Rule.getRule354(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule354(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule354(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule354(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 355: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule355());
		    
		    t = Factory.createAst("reference_variable");
		    t.setRule(Rule.getRule355());
		    t.addChild(this, getSym(Rule.getRule355(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 356: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule356());
		    
		    t = Factory.createAst("compound_variable");
		    t.setRule(Rule.getRule356());
		    t.addChild(this, getSym(Rule.getRule356(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 357: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule357());
		    
		    t = Factory.createAst("compound_variable");
		    t.setRule(Rule.getRule357());
		    t.addChild(this, getSym(Rule.getRule357(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule357(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule357(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule357(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 358: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule358());
		    
		    t = Factory.createAst("compound_variable");
		    t.setRule(Rule.getRule358());
		    t.addChild(this, getSym(Rule.getRule358(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule358(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule358(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 359: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule359());
		    
		    t = Factory.createAst("dim_offset");
		    t.setRule(Rule.getRule359());
		    t.addChild(this, getSym(Rule.getRule359(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 360: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule360());
		    
		    // Empty alternative: the result is a childless dim_offset node. Rule 359 gives the
		    // one-child form.
		    t = Factory.createAst("dim_offset");
		    t.setRule(Rule.getRule360());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 361: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule361());
		    
		    t = Factory.createAst("object_property");
		    t.setRule(Rule.getRule361());
		    t.addChild(this, getSym(Rule.getRule361(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 362: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule362());
		    
		    t = Factory.createAst("object_property");
		    t.setRule(Rule.getRule362());
		    t.addChild(this, getSym(Rule.getRule362(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 363: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule363());
		    
		    t = Factory.createAst("object_dim_list");
		    t.setRule(Rule.getRule363());
		    t.addChild(this, getSym(Rule.getRule363(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule363(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule363(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule363(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 364: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule364());
		    
		    t = Factory.createAst("object_dim_list");
		    t.setRule(Rule.getRule364());
		    t.addChild(this, getSym(Rule.getRule364(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule364(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule364(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule364(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 365: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule365());
		    
		    t = Factory.createAst("object_dim_list");
		    t.setRule(Rule.getRule365());
		    t.addChild(this, getSym(Rule.getRule365(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 366: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule366());
		    
		    t = Factory.createAst("variable_name");
		    t.setRule(Rule.getRule366());
		    t.addChild(this, getSym(Rule.getRule366(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 367: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule367());
		    
		    t = Factory.createAst("variable_name");
		    t.setRule(Rule.getRule367());
		    t.addChild(this, getSym(Rule.getRule367(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule367(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule367(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 368: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule368());
		    
		    t = Factory.createAst("simple_indirect_reference");
		    t.setRule(Rule.getRule368());
		    t.addChild(this, getSym(Rule.getRule368(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 369: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule369());
		    
		    t = Factory.createAst("simple_indirect_reference");
		    t.setRule(Rule.getRule369());
		    t.addChild(this, getSym(Rule.getRule369(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule369(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 370: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule370());
		    
		    t = Factory.createAst("assignment_list");
		    t.setRule(Rule.getRule370());
		    t.addChild(this, getSym(Rule.getRule370(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule370(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule370(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 371: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule371());
		    
		    t = Factory.createAst("assignment_list");
		    t.setRule(Rule.getRule371());
		    t.addChild(this, getSym(Rule.getRule371(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 372: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule372());
		    
		    t = Factory.createAst("assignment_list_element");
		    t.setRule(Rule.getRule372());
		    t.addChild(this, getSym(Rule.getRule372(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 373: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule373());
		    
		    t = Factory.createAst("assignment_list_element");
		    t.setRule(Rule.getRule373());
		    t.addChild(this, getSym(Rule.getRule373(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 374: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule374());
		    
		    // Empty alternative: the result is a childless assignment_list_element node. Rules 372
		    // and 373 give one-child forms.
		    t = Factory.createAst("assignment_list_element");
		    t.setRule(Rule.getRule374());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 375: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule375());
		    
		    t = Factory.createAst("list_expression");
		    t.setRule(Rule.getRule375());
		    t.addChild(this, getSym(Rule.getRule375(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule375(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule375(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule375(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 376: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule376());
		    
		    t = Factory.createAst("array_pair_list");
		    t.setRule(Rule.getRule376());
		    t.addChild(this, getSym(Rule.getRule376(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule376(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 377: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule377());
		    
		    // Empty alternative: the result is a childless array_pair_list node. Rule 376 gives
		    // the two-child form.
		    t = Factory.createAst("array_pair_list");
		    t.setRule(Rule.getRule377());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 378: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule378());
		    
		    t = Factory.createAst("non_empty_array_pair_list");
		    t.setRule(Rule.getRule378());
		    t.addChild(this, getSym(Rule.getRule378(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule378(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule378(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 379: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule379());
		    
		    t = Factory.createAst("non_empty_array_pair_list");
		    t.setRule(Rule.getRule379());
		    t.addChild(this, getSym(Rule.getRule379(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 380: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule380());
		    
		    t = Factory.createAst("non_empty_array_pair");
		    t.setRule(Rule.getRule380());
		    t.addChild(this, getSym(Rule.getRule380(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 381: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule381());
		    
		    t = Factory.createAst("non_empty_array_pair");
		    t.setRule(Rule.getRule381());
		    t.addChild(this, getSym(Rule.getRule381(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule381(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule381(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 382: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule382());
		    
		    t = Factory.createAst("non_empty_array_pair");
		    t.setRule(Rule.getRule382());
		    t.addChild(this, getSym(Rule.getRule382(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 383: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule383());
		    
		    t = Factory.createAst("non_empty_array_pair_ref");
		    t.setRule(Rule.getRule383());
		    t.addChild(this, getSym(Rule.getRule383(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule383(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule383(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule383(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 384: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule384());
		    
		    t = Factory.createAst("non_empty_array_pair_ref");
		    t.setRule(Rule.getRule384());
		    t.addChild(this, getSym(Rule.getRule384(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule384(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 385: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule385());
		    
		    t = Factory.createAst("encaps_list");
		    t.setRule(Rule.getRule385());
		    t.addChild(this, getSym(Rule.getRule385(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule385(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 386: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule386());
		    
		    t = Factory.createAst("encaps_list");
		    t.setRule(Rule.getRule386());
		    t.addChild(this, getSym(Rule.getRule386(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule386(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 387: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule387());
		    
		    // Empty alternative: the result is a childless encaps_list node. Rules 385 and 386
		    // give two-child forms.
		    t = Factory.createAst("encaps_list");
		    t.setRule(Rule.getRule387());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 388: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule388());
		    
		    t = Factory.createAst("static_encaps_list");
		    t.setRule(Rule.getRule388());
		    t.addChild(this, getSym(Rule.getRule388(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule388(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 389: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule389());
		    
		    // Empty alternative: the result is a childless static_encaps_list node. Rule 388 gives
		    // the two-child form.
		    t = Factory.createAst("static_encaps_list");
		    t.setRule(Rule.getRule389());
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 390: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule390());
		    
		    // encaps_var spans rules 390 to 395, with one, four, three, three, six and three
		    // symbols. Rules 392, 393 and 395 share both kind and child count.
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule390());
		    t.addChild(this, getSym(Rule.getRule390(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 391: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule391());
		    
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule391());
		    t.addChild(this, getSym(Rule.getRule391(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule391(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule391(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule391(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 392: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule392());
		    
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule392());
		    t.addChild(this, getSym(Rule.getRule392(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule392(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule392(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 393: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule393());
		    
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule393());
		    t.addChild(this, getSym(Rule.getRule393(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule393(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule393(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 394: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule394());
		    
		    // Six positions, like rules 283 and 284: isTerminal(0) to isTerminal(5) and
		    // getToken(1) to getToken(6).
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule394());
		    t.addChild(this, getSym(Rule.getRule394(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule394(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule394(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    t.addChild(this, getSym(Rule.getRule394(),4), prsStream.getTokenAt(lpgParser.getToken(4)));
		    t.addChild(this, getSym(Rule.getRule394(),5), prsStream.getTokenAt(lpgParser.getToken(5)));
		    t.addChild(this, getSym(Rule.getRule394(),6), prsStream.getTokenAt(lpgParser.getToken(6)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 395: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule395());
		    
		    t = Factory.createAst("encaps_var");
		    t.setRule(Rule.getRule395());
		    t.addChild(this, getSym(Rule.getRule395(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule395(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule395(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 396: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule396());
		    
		    // Rules 396 to 399 each wrap one symbol into encaps_var_offset and differ only in
		    // their Rule.
		    t = Factory.createAst("encaps_var_offset");
		    t.setRule(Rule.getRule396());
		    t.addChild(this, getSym(Rule.getRule396(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 397: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule397());
		    
		    t = Factory.createAst("encaps_var_offset");
		    t.setRule(Rule.getRule397());
		    t.addChild(this, getSym(Rule.getRule397(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 398: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule398());
		    
		    t = Factory.createAst("encaps_var_offset");
		    t.setRule(Rule.getRule398());
		    t.addChild(this, getSym(Rule.getRule398(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 399: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule399());
		    
		    t = Factory.createAst("encaps_var_offset");
		    t.setRule(Rule.getRule399());
		    t.addChild(this, getSym(Rule.getRule399(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 400: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule400());
		    
		    t = Factory.createAst("isset_variables");
		    t.setRule(Rule.getRule400());
		    t.addChild(this, getSym(Rule.getRule400(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		
		case 401: { 
			if (debug)
				System.out.println("Reduce: "+Rule.getRule401());
		    
		    // Last rule handled here; any higher rule number reaches default.
		    t = Factory.createAst("isset_variables");
		    t.setRule(Rule.getRule401());
		    t.addChild(this, getSym(Rule.getRule401(),1), prsStream.getTokenAt(lpgParser.getToken(1)));
		    t.addChild(this, getSym(Rule.getRule401(),2), prsStream.getTokenAt(lpgParser.getToken(2)));
		    t.addChild(this, getSym(Rule.getRule401(),3), prsStream.getTokenAt(lpgParser.getToken(3)));
		    
		    setSym1(t);
		    
		    if (debug){
		    	System.out.println("   -> Ast node: " + t.toString());
		    }
			break;
		} 
		

                // Rule numbers outside 251 to 401 are ignored here. No node is built and setSym1
                // is not called, so the result slot keeps whatever value it already had.
                default:
                    break;
        }
        return;
    }

    /**
     * Stores s as the result of the reduction in progress, in the slot of the first right-hand
     * symbol. Only meaningful while a reduction is running.
     */
    public void setSym1(Ast s){
        lpgParser.setSym1(s);
    }
    
	/**
	 * pos is 1-based, like getSym and getToken on the parser, while Rule.isTerminal is 0-based,
	 * hence pos-1. For example, position 6 of rule 283 is checked as isTerminal(5). pos must lie
	 * between 1 and the rule's length, and no case here passes 0. A terminal position gives null,
	 * so addChild receives only the token for it. A non-terminal position returns the stack value
	 * cast to Ast, so any other object type in that slot throws ClassCastException here. A slot
	 * holding null comes back as null.
	 */
	private Ast getSym(Rule rule, int pos)
	{
		// if in the rule i see a terminal, return always null
		if (rule.isTerminal(pos-1))
			return null;
		else
			return (Ast) lpgParser.getSym(pos);
	}

}
