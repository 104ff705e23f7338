/*
 * Builds the syntax tree bottom-up during an LR parse: the LPG runtime calls ruleAction once per
 * reduction, rule numbers up to 250 are handled by its own switch and higher ones are passed to
 * ruleAction250. Every case follows one recipe: create a node named after the rule's left-hand
 * side, record the Rule, add one child per right-hand position, and store the node through
 * setSym1. Each child pairs the value lpgParser holds at that position (null for a terminal) with
 * the Token at the index lpgParser.getToken reports, read from the LexStream given to
 * setLexStream. So both prsStream and lpgParser must be in place before the first reduction. The
 * static debug flag traces each reduction to standard output, the flatten flag and sets are
 * per-instance settings kept for callers, and createParser and parse only log and throw, leaving a
 * working parse to a subclass.
 */
package com.ibm.p8.engine.parser.core;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.parser.custom.Factory;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.HashSet;
import java.util.logging.Logger;

import org.jikes.lpg.runtime.BadParseSymFileException;
import org.jikes.lpg.runtime.IParser;
import org.jikes.lpg.runtime.ParseTable;
import org.jikes.lpg.runtime.RuleAction;

/**
 * Builds the syntax tree bottom-up, one node per reduction. The LPG runtime calls ruleAction once
 * for each rule it reduces, and each case turns the symbols of that rule into the children of a
 * new Ast. This base class cannot start a parse by itself: createParser and parse always throw, so
 * a subclass must provide both.
 * Rule actions for reduce rules 251 to 401, which build AST nodes from the
 * parsed symbols.
 */
public class Parser implements RuleAction {

	/**
	 * One logger shared by all instances. In this class it is used only for the SEVERE entries
	 * written before the base entry points throw.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(
			SAPIComponent.Parser);
	
	// allow the parser to be used in debug mode.
	/**
	 * Static, so changing it affects every Parser instance at once. While false, no rule action
	 * prints, and the new node's toString is never called.
	 */
	private static boolean debug = false;

	/**
	 * Source of the Token objects attached to each child. ruleAction dereferences it for every
	 * non-empty rule, so setLexStream must run before parsing.
	 * Must be set before the first reduction. Every case with at least one right-hand symbol calls
	 * getTokenAt on it and would throw NullPointerException if it were null. Empty rules never
	 * touch it.
	 */
	protected LexStream prsStream;
	/**
	 * Replaced with a new PHPParserprs on every setLexStream call.
	 */
	protected ParseTable prs;
	/**
	 * Stored by setLexStream together with the stream and the tables; no method of this class
	 * reads it, so it is there for subclasses to use.
	 */
	protected Scanner scanner;
	/**
	 * setLexStream does not assign lpgParser. Every non-empty rule calls lpgParser.getToken, so it
	 * must be set before the first reduction, or that reduction throws NullPointerException.
	 * Must be set before the first reduction. Every case, including the empty rules, reaches it
	 * through setSym1, and every non-empty case also calls getSym and getToken on it.
	 */
	protected IParser lpgParser;
	protected Token lastErrorToken;
	public Object[] inserts;
	public String msgKey;
	public int lineNumber;
	public String fileName;

	/**
	 * The flag is static, so this switches reduction tracing for every Parser instance at once,
	 * not just this one.
	 */
	public static void setDebug(boolean set) {
		debug = set;
	}

	/**
	 * Returns the shared flag that setDebug last set.
	 */
	public static boolean getDebug() {
		return debug;
	}

	/**
	 * Protected and non-final, so a subclass may assign other strings in place of these defaults.
	 */
	protected String sPARSERERROREOF = "Parser.eof";
	protected String sPARSERERRORSYNTAX = "Parser.syntax";
	/**
	 * Both sets stay null until their getter is first called. Code that reads the fields directly
	 * instead of using the getters sees null until then.
	 */
	private HashSet astNodesToFlatten = null;
	private HashSet astNodesToNotFlatten = null;
	/**
	 * Flattening is on unless setFlatten(false) is called.
	 */
	protected boolean bFlatten = true;

	/**
	 * Only records the flag. ruleAction builds the same node for a rule whatever this value is, so
	 * any effect of flattening comes from code that asks getFlatten.
	 */
	public void setFlatten(boolean flat) {
		bFlatten = flat;
	}

	/**
	 * Returns the per-instance flag, true by default.
	 */
	public boolean getFlatten() {
		return bFlatten;
	}

	/**
	 * Created empty on the first call. Later calls return that same set, not a copy, so entries a
	 * caller adds stay with this parser. The raw type puts no limit on what the set holds.
	 */
	public HashSet getAstNodesToFlatten() {
		if (astNodesToFlatten == null) {
			astNodesToFlatten = new HashSet<>();
		}
		return astNodesToFlatten;
	}

	/**
	 * Kept apart from the set above, and nothing here stops one entry from being in both. Like
	 * that set, it is created on first request and returned live.
	 */
	public HashSet getAstNodesToNotFlatten() {
		if (astNodesToNotFlatten == null) {
			astNodesToNotFlatten = new HashSet<>();
		}
		return astNodesToNotFlatten;
	}

	/**
	 * Replaces the stream, the tables and the scanner together. Each call creates a new
	 * PHPParserprs object for prs rather than keeping the previous one. lpgParser is left as it
	 * was.
	 */
	public void setLexStream(Scanner inscanner, LexStream inprsStream) {
		// Every non-empty rule action reads its tokens from this stream through getTokenAt, so
		// replacing it during a parse makes later children point into the new stream while earlier
		// ones keep tokens from the old one.
		prsStream = inprsStream;
		// PHPParserprs builds its tables once in a static initialiser and its instance methods
		// only read those static arrays, so each new object here shares the same tables and costs
		// little to create.
		prs = new PHPParserprs();
		// Kept as given; nothing here checks it against the stream passed in the same call.
		scanner = inscanner;
	}

	/**
	 * The base version never returns an IParser. It logs at SEVERE when that level is enabled and
	 * then always throws. FatalError has to be unchecked, because parse below throws it without
	 * declaring it.
	 */
	public IParser createParser() throws BadParseSymFileException {
		// The isLoggable guard only skips the log call. The throw below runs either way.
		if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			// The SEVERE entry carries only this message id; the readable text goes into the
			// FatalError thrown below.
			LOGGER.log(SAPILevel.SEVERE, "2531");
		}
		// Thrown whether or not the log entry was written, so callers never get past this line.
		throw new FatalError("This method should never be called - use specialized method instead.");
	}

	/**
	 * Same contract as createParser: it always throws and never returns an Ast, so a usable parser
	 * must override it.
	 */
	public Ast parse() {
		// Same guard-then-throw pattern as createParser, but with its own message id, so the two
		// failures can be told apart in the log.
		if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			LOGGER.log(SAPILevel.SEVERE, "2530");
		}
		// Always reached, so the declared Ast return type is never produced by this base version.
		throw new FatalError("This method should never be called - use specialized method instead.");
	}

	/**
	 * The impl of the method from RuleAction interface
	 * 
	 * @param ruleNumber
	 *            the number of the rule being reduced
	 */
	public void ruleAction(int ruleNumber) {
		// rules above 250 are handled in ruleAction250
		if (ruleNumber > 250) {
			// Numbers above 250 return as soon as ruleAction250 finishes, so they never reach the
			// switch below. A rule added past 250 has to be handled there, not here.
			ruleAction250(ruleNumber);
			return;
		}

		// Each case creates one node named after the rule's left-hand side. A number of 0 or below
		// matches no case: it builds no node, calls no setSym1, and the method returns normally.
		switch (ruleNumber) {

		// Rule 1 is the only case where a program with no statements is reduced; everything later
		// in the file builds on nodes stored by cases like this one.
		case 1: {
			// The static flag is read again on every reduction, so a setDebug call on the parsing
			// thread applies from the next reduction on.
			if (debug)
				System.out.println("Reduce: " + Rule.getRule1());

			// An empty alternative. The node gets a rule but no children, and no token index is
			// asked of lpgParser. Code that walks the tree must accept a top_statement_list with
			// zero children.
			Ast ast = Factory.createAst("top_statement_list");
			// setRule is what separates alternatives that build the same node name. Rules 1 and 2
			// both make top_statement_list and differ only in this value and in their child count,
			// 0 against 1.
			ast.setRule(Rule.getRule1());
			{
				// Even with no children, the node must still be stored, or the parser's result
				// slot for this reduction would hold whatever was there before.
				setSym1(ast);
			}
			// toString is only called while tracing, so building the printed form costs nothing
			// when debug is off.
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Rule 2 reads stack position 1 and token position 1 of the same reduction, which is how
		// one list node comes to hold the shorter list built by an earlier reduction.
		case 2: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule2());

			// One child: the single right-hand-side symbol at position 1.
			Ast ast = Factory.createAst("top_statement_list");
			ast.setRule(Rule.getRule2());
			{
				// Every child follows one pattern. Position i of the rule's right-hand side
				// supplies both the value from getSym(rule, i) and the token at the index
				// lpgParser.getToken(i) reports. The two indexes must always be equal, or a child
				// is paired with another symbol's source token.
				ast.addChild(this, getSym(Rule.getRule2(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				// setSym1 comes last in every block, after all getSym reads. Keep it there so the
				// node is stored as the reduction's result only once all its children are
				// attached.
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Rule 3 wraps one symbol; its child is the Ast that an earlier reduction stored at
		// position 1, or null with a token if that position is a terminal.
		case 3: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule3());

			// A one-symbol wrapper. Rule 3 and rule 4 both produce top_statement_list_mandatory
			// and differ in child count, 1 against 2.
			Ast ast = Factory.createAst("top_statement_list_mandatory");
			ast.setRule(Rule.getRule3());
			{
				ast.addChild(this, getSym(Rule.getRule3(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Rule 4 reads two stack positions; both belong to the reduction now running, so the
		// values are only valid inside this call.
		case 4: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule4());

			// Two children in right-hand-side order. getToken(2) gives the token index for the
			// second symbol, not the token after the first.
			Ast ast = Factory.createAst("top_statement_list_mandatory");
			ast.setRule(Rule.getRule4());
			{
				ast.addChild(this, getSym(Rule.getRule4(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule4(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 5: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule5());

			// Rules 5 through 9 all build top_statement with exactly one child. Only the value
			// given to setRule tells them apart, so code that looks at these nodes has to check
			// the rule, not the name or shape.
			Ast ast = Factory.createAst("top_statement");
			ast.setRule(Rule.getRule5());
			{
				ast.addChild(this, getSym(Rule.getRule5(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Second of the one-child top_statement alternatives. The case label, the traced rule,
		// setRule and the getSym call all name rule 6; if one named another rule, the node would
		// record a rule whose terminal layout did not match the child read.
		case 6: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule6());

			Ast ast = Factory.createAst("top_statement");
			ast.setRule(Rule.getRule6());
			{
				ast.addChild(this, getSym(Rule.getRule6(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Third one-child top_statement alternative. Its child is whatever lpgParser holds at
		// position 1, paired with the token at getToken(1); for a non-terminal that is the Ast
		// stored by an earlier reduction.
		case 7: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule7());

			Ast ast = Factory.createAst("top_statement");
			ast.setRule(Rule.getRule7());
			{
				ast.addChild(this, getSym(Rule.getRule7(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Fourth one-child top_statement alternative. If position 1 of rule 8 is a terminal,
		// getSym tests isTerminal(0), returns null, and the child is known only by its token.
		case 8: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule8());

			Ast ast = Factory.createAst("top_statement");
			ast.setRule(Rule.getRule8());
			{
				ast.addChild(this, getSym(Rule.getRule8(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last of the top_statement alternatives; like rules 5 to 8 it adds one child and then
		// stores the node in the very stack slot that child was read from.
		case 9: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule9());

			Ast ast = Factory.createAst("top_statement");
			ast.setRule(Rule.getRule9());
			{
				ast.addChild(this, getSym(Rule.getRule9(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 10: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule10());

			// Four children, positions 1 to 4, each paired with its own token index.
			Ast ast = Factory.createAst("halt_compiler_statement");
			ast.setRule(Rule.getRule10());
			{
				ast.addChild(this, getSym(Rule.getRule10(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule10(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				// Worked case for one position: getSym(rule 10, 3) tests isTerminal(2) of rule 10;
				// if that symbol is a terminal the child value is null and only the token from
				// getTokenAt(getToken(3)) describes it.
				ast.addChild(this, getSym(Rule.getRule10(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule10(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				// Called after all four reads; position 1 of the stack is overwritten here, so no
				// read of position 1 may follow in this case.
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 11: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule11());

			// A single-child wrapper; the rule still gets its own node, which is not merged into
			// its child here.
			Ast ast = Factory.createAst("inner_statement_list");
			ast.setRule(Rule.getRule11());
			{
				ast.addChild(this, getSym(Rule.getRule11(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 12: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule12());

			// A single-child wrapper like inner_statement_list above; the node keeps its own rule.
			Ast ast = Factory.createAst("statement");
			ast.setRule(Rule.getRule12());
			{
				ast.addChild(this, getSym(Rule.getRule12(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 13: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule13());

			// Rules 13 through 38 all build unticked_statement, with 1 to 13 children. The name
			// alone does not identify the statement form; setRule does.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule13());
			{
				ast.addChild(this, getSym(Rule.getRule13(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule13(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule13(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 14: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule14());

			// Seven children. Rule 17 also builds unticked_statement with seven, so the child
			// count alone cannot tell rules 14 and 17 apart.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule14());
			{
				ast.addChild(this, getSym(Rule.getRule14(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule14(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule14(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule14(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule14(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule14(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule14(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 15: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule15());

			// Ten children, one for each of positions 1 to 10. Adding or dropping a symbol in this
			// rule means matching addChild calls here, with getSym and getToken on the same index.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule15());
			{
				ast.addChild(this, getSym(Rule.getRule15(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule15(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule15(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule15(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule15(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule15(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule15(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule15(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				ast.addChild(this, getSym(Rule.getRule15(), 9), prsStream
						.getTokenAt(lpgParser.getToken(9)));
				ast.addChild(this, getSym(Rule.getRule15(), 10), prsStream
						.getTokenAt(lpgParser.getToken(10)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 16: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule16());

			// Five children. Rules 19, 32 and 35 build the same name with five as well, so only
			// setRule separates the four.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule16());
			{
				ast.addChild(this, getSym(Rule.getRule16(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule16(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule16(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule16(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule16(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 17: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule17());

			// Seven children; see rule 14 for the alternative of the same shape.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule17());
			{
				ast.addChild(this, getSym(Rule.getRule17(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule17(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule17(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule17(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule17(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule17(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule17(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 18: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule18());

			// Nine children, positions 1 to 9. This is the only unticked_statement alternative
			// with that count.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule18());
			{
				ast.addChild(this, getSym(Rule.getRule18(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule18(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule18(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule18(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule18(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule18(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule18(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule18(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				ast.addChild(this, getSym(Rule.getRule18(), 9), prsStream
						.getTokenAt(lpgParser.getToken(9)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 19: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule19());

			// Five children, the same shape as rules 16, 32 and 35.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule19());
			{
				ast.addChild(this, getSym(Rule.getRule19(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule19(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule19(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule19(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule19(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 20: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule20());

			// Two children. Rules 22, 24 and 30 share this name and count.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule20());
			{
				ast.addChild(this, getSym(Rule.getRule20(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule20(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 21: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule21());

			// Three children. Rules 21, 23, 25 to 28, 31 and 38 all build unticked_statement with
			// three, so eight alternatives depend on setRule alone to tell them apart.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule21());
			{
				ast.addChild(this, getSym(Rule.getRule21(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule21(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule21(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 22: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule22());

			// Two children; same shape as rules 20, 24 and 30.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule22());
			{
				ast.addChild(this, getSym(Rule.getRule22(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule22(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 23: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule23());

			// Three children; one of the eight three-child unticked_statement alternatives.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule23());
			{
				ast.addChild(this, getSym(Rule.getRule23(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule23(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule23(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 24: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule24());

			// Two children; same shape as rules 20, 22 and 30.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule24());
			{
				ast.addChild(this, getSym(Rule.getRule24(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule24(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 25: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule25());

			// Three children; distinguished from rules 21, 23 and 26 to 28 only by its rule.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule25());
			{
				ast.addChild(this, getSym(Rule.getRule25(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule25(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule25(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// One of the eight three-child unticked_statement forms. Children 1 to 3 come from stack
		// positions 1 to 3, tested as isTerminal(0) to isTerminal(2) of rule 26.
		case 26: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule26());

			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule26());
			{
				ast.addChild(this, getSym(Rule.getRule26(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule26(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule26(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Another three-child unticked_statement form. Its three children are added in position
		// order, one addChild per position, with no reordering or skipping of separators.
		case 27: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule27());

			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule27());
			{
				ast.addChild(this, getSym(Rule.getRule27(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule27(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule27(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child unticked_statement form for rule 28; the recorded rule is all that sets it
		// apart from rules 21, 23, 25 to 27, 31 and 38.
		case 28: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule28());

			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule28());
			{
				ast.addChild(this, getSym(Rule.getRule28(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule28(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule28(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 29: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule29());

			// One child. Rule 36 builds the same name with one child too.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule29());
			{
				// With a single child, getToken(1) is also the first token of the whole reduction,
				// so this node's token and its child's token are the same one.
				ast.addChild(this, getSym(Rule.getRule29(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 30: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule30());

			// Two children; the last of the four two-child unticked_statement alternatives (20,
			// 22, 24, 30).
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule30());
			{
				ast.addChild(this, getSym(Rule.getRule30(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule30(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 31: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule31());

			// Three children; same shape as rule 21 and the other three-child alternatives.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule31());
			{
				ast.addChild(this, getSym(Rule.getRule31(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule31(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule31(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 32: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule32());

			// Five children; same shape as rules 16, 19 and 35.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule32());
			{
				ast.addChild(this, getSym(Rule.getRule32(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule32(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule32(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule32(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule32(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 33: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule33());

			// Eight children. Rule 34 has the same name and count, so the two differ only by their
			// rule.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule33());
			{
				ast.addChild(this, getSym(Rule.getRule33(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule33(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule33(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule33(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule33(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule33(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule33(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule33(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 34: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule34());

			// Eight children; see rule 33.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule34());
			{
				ast.addChild(this, getSym(Rule.getRule34(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule34(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule34(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule34(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule34(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule34(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule34(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule34(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 35: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule35());

			// Five children; same shape as rules 16, 19 and 32.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule35());
			{
				ast.addChild(this, getSym(Rule.getRule35(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule35(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule35(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule35(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule35(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 36: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule36());

			// One child; same shape as rule 29.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule36());
			{
				ast.addChild(this, getSym(Rule.getRule36(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 37: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule37());

			// Thirteen children, the longest rule in this method. Each position from 1 to 13 reads
			// getSym and getToken with the same index.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule37());
			{
				ast.addChild(this, getSym(Rule.getRule37(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule37(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule37(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule37(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule37(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule37(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule37(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule37(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				ast.addChild(this, getSym(Rule.getRule37(), 9), prsStream
						.getTokenAt(lpgParser.getToken(9)));
				ast.addChild(this, getSym(Rule.getRule37(), 10), prsStream
						.getTokenAt(lpgParser.getToken(10)));
				ast.addChild(this, getSym(Rule.getRule37(), 11), prsStream
						.getTokenAt(lpgParser.getToken(11)));
				ast.addChild(this, getSym(Rule.getRule37(), 12), prsStream
						.getTokenAt(lpgParser.getToken(12)));
				ast.addChild(this, getSym(Rule.getRule37(), 13), prsStream
						.getTokenAt(lpgParser.getToken(13)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 38: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule38());

			// Three children; the last of the three-child unticked_statement alternatives.
			Ast ast = Factory.createAst("unticked_statement");
			ast.setRule(Rule.getRule38());
			{
				ast.addChild(this, getSym(Rule.getRule38(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule38(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule38(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 39: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule39());

			// One child. Rule 40 is the empty form of the same name.
			Ast ast = Factory.createAst("additional_catches");
			ast.setRule(Rule.getRule39());
			{
				ast.addChild(this, getSym(Rule.getRule39(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 40: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule40());

			// Empty alternative: additional_catches with no children and no token lookup. A walker
			// must accept zero children here.
			Ast ast = Factory.createAst("additional_catches");
			ast.setRule(Rule.getRule40());
			{
				// No addChild call means lpgParser.getToken is never asked for a position, which
				// is right since an empty rule has no right-hand tokens to report.
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 41: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule41());

			// One child. Rule 42 adds a second, so the list grows on the left with one more
			// element per reduction.
			Ast ast = Factory.createAst("non_empty_additional_catches");
			ast.setRule(Rule.getRule41());
			{
				ast.addChild(this, getSym(Rule.getRule41(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 42: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule42());

			// Two children: the shorter list built so far, then one more element.
			Ast ast = Factory.createAst("non_empty_additional_catches");
			ast.setRule(Rule.getRule42());
			{
				ast.addChild(this, getSym(Rule.getRule42(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule42(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 43: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule43());

			// Eight children in right-hand-side order.
			Ast ast = Factory.createAst("additional_catch");
			ast.setRule(Rule.getRule43());
			{
				ast.addChild(this, getSym(Rule.getRule43(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule43(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule43(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule43(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule43(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule43(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule43(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule43(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 44: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule44());

			// One child. Rule 45 builds the same name with three.
			Ast ast = Factory.createAst("unset_variables");
			ast.setRule(Rule.getRule44());
			{
				ast.addChild(this, getSym(Rule.getRule44(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 45: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule45());

			// Three children. The middle symbol, position 2, is a child too, so separators stay in
			// the tree.
			Ast ast = Factory.createAst("unset_variables");
			ast.setRule(Rule.getRule45());
			{
				ast.addChild(this, getSym(Rule.getRule45(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule45(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule45(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 46: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule46());

			// A single-child wrapper.
			Ast ast = Factory.createAst("unset_variable");
			ast.setRule(Rule.getRule46());
			{
				ast.addChild(this, getSym(Rule.getRule46(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 47: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule47());

			// One child. Rule 48 is the three-child form of the same name.
			Ast ast = Factory.createAst("use_filename");
			ast.setRule(Rule.getRule47());
			{
				ast.addChild(this, getSym(Rule.getRule47(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 48: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule48());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("use_filename");
			ast.setRule(Rule.getRule48());
			{
				ast.addChild(this, getSym(Rule.getRule48(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule48(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule48(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 49: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule49());

			// A single-child wrapper around the rule's only symbol.
			Ast ast = Factory.createAst("function_declaration_statement");
			ast.setRule(Rule.getRule49());
			{
				ast.addChild(this, getSym(Rule.getRule49(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 50: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule50());

			// A single-child wrapper around the rule's only symbol.
			Ast ast = Factory.createAst("class_declaration_statement");
			ast.setRule(Rule.getRule50());
			{
				ast.addChild(this, getSym(Rule.getRule50(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 51: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule51());

			// One child. Rule 52 is the empty form, so is_reference is either childless or has
			// exactly one child.
			Ast ast = Factory.createAst("is_reference");
			ast.setRule(Rule.getRule51());
			{
				ast.addChild(this, getSym(Rule.getRule51(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 52: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule52());

			// Empty alternative: is_reference with no children.
			Ast ast = Factory.createAst("is_reference");
			ast.setRule(Rule.getRule52());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 53: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule53());

			// Nine children, positions 1 to 9.
			Ast ast = Factory.createAst("unticked_function_declaration_statement");
			ast.setRule(Rule.getRule53());
			{
				ast.addChild(this, getSym(Rule.getRule53(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule53(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule53(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule53(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule53(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule53(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule53(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule53(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				ast.addChild(this, getSym(Rule.getRule53(), 9), prsStream
						.getTokenAt(lpgParser.getToken(9)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 54: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule54());

			// Seven children. Rule 55 has the same name with six.
			Ast ast = Factory.createAst("unticked_class_declaration_statement");
			ast.setRule(Rule.getRule54());
			{
				ast.addChild(this, getSym(Rule.getRule54(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule54(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule54(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule54(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule54(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule54(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule54(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 55: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule55());

			// Six children; see rule 54.
			Ast ast = Factory.createAst("unticked_class_declaration_statement");
			ast.setRule(Rule.getRule55());
			{
				ast.addChild(this, getSym(Rule.getRule55(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule55(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule55(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule55(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule55(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule55(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 56: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule56());

			// One child. Rules 57 and 58 both build class_entry_type with two, so those two differ
			// only by setRule.
			Ast ast = Factory.createAst("class_entry_type");
			ast.setRule(Rule.getRule56());
			{
				ast.addChild(this, getSym(Rule.getRule56(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 57: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule57());

			// Two children, the same shape as rule 58.
			Ast ast = Factory.createAst("class_entry_type");
			ast.setRule(Rule.getRule57());
			{
				ast.addChild(this, getSym(Rule.getRule57(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule57(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 58: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule58());

			// Two children, the same shape as rule 57.
			Ast ast = Factory.createAst("class_entry_type");
			ast.setRule(Rule.getRule58());
			{
				ast.addChild(this, getSym(Rule.getRule58(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule58(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 59: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule59());

			// Two children. Rule 60 is the empty form.
			Ast ast = Factory.createAst("extends_from");
			ast.setRule(Rule.getRule59());
			{
				ast.addChild(this, getSym(Rule.getRule59(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule59(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 60: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule60());

			// Empty alternative: extends_from with no children.
			Ast ast = Factory.createAst("extends_from");
			ast.setRule(Rule.getRule60());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 61: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule61());

			// A single-child wrapper.
			Ast ast = Factory.createAst("interface_entry");
			ast.setRule(Rule.getRule61());
			{
				ast.addChild(this, getSym(Rule.getRule61(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 62: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule62());

			// Two children. Rule 63 is the empty form.
			Ast ast = Factory.createAst("interface_extends_list");
			ast.setRule(Rule.getRule62());
			{
				ast.addChild(this, getSym(Rule.getRule62(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule62(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 63: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule63());

			// Empty alternative: interface_extends_list with no children.
			Ast ast = Factory.createAst("interface_extends_list");
			ast.setRule(Rule.getRule63());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 64: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule64());

			// Two children. Rule 65 is the empty form.
			Ast ast = Factory.createAst("implements_list");
			ast.setRule(Rule.getRule64());
			{
				ast.addChild(this, getSym(Rule.getRule64(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule64(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 65: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule65());

			// Empty alternative: implements_list with no children.
			Ast ast = Factory.createAst("implements_list");
			ast.setRule(Rule.getRule65());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 66: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule66());

			// One child. Rule 67 adds two more, so a list of n entries has nested interface_list
			// nodes n deep.
			Ast ast = Factory.createAst("interface_list");
			ast.setRule(Rule.getRule66());
			{
				ast.addChild(this, getSym(Rule.getRule66(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 67: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule67());

			// Three children: the shorter list, the separator symbol, and the new entry's symbol.
			Ast ast = Factory.createAst("interface_list");
			ast.setRule(Rule.getRule67());
			{
				ast.addChild(this, getSym(Rule.getRule67(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule67(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule67(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 68: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule68());

			// Two children. Rule 69 is the empty form.
			Ast ast = Factory.createAst("foreach_optional_arg");
			ast.setRule(Rule.getRule68());
			{
				ast.addChild(this, getSym(Rule.getRule68(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule68(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 69: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule69());

			// Empty alternative: foreach_optional_arg with no children.
			Ast ast = Factory.createAst("foreach_optional_arg");
			ast.setRule(Rule.getRule69());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 70: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule70());

			// One child. Rule 71 builds the same name with two.
			Ast ast = Factory.createAst("foreach_variable");
			ast.setRule(Rule.getRule70());
			{
				ast.addChild(this, getSym(Rule.getRule70(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 71: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule71());

			// Two children; see rule 70.
			Ast ast = Factory.createAst("foreach_variable");
			ast.setRule(Rule.getRule71());
			{
				ast.addChild(this, getSym(Rule.getRule71(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule71(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 72: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule72());

			// One child. Rule 73 builds for_statement with four.
			Ast ast = Factory.createAst("for_statement");
			ast.setRule(Rule.getRule72());
			{
				ast.addChild(this, getSym(Rule.getRule72(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 73: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule73());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("for_statement");
			ast.setRule(Rule.getRule73());
			{
				ast.addChild(this, getSym(Rule.getRule73(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule73(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule73(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule73(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 74: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule74());

			// One child. Rule 75 builds foreach_statement with four.
			Ast ast = Factory.createAst("foreach_statement");
			ast.setRule(Rule.getRule74());
			{
				ast.addChild(this, getSym(Rule.getRule74(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 75: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule75());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("foreach_statement");
			ast.setRule(Rule.getRule75());
			{
				ast.addChild(this, getSym(Rule.getRule75(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule75(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule75(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule75(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 76: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule76());

			// One child. Rule 77 builds declare_statement with four.
			Ast ast = Factory.createAst("declare_statement");
			ast.setRule(Rule.getRule76());
			{
				ast.addChild(this, getSym(Rule.getRule76(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 77: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule77());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("declare_statement");
			ast.setRule(Rule.getRule77());
			{
				ast.addChild(this, getSym(Rule.getRule77(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule77(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule77(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule77(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 78: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule78());

			// One child. Rule 79 extends the list with three.
			Ast ast = Factory.createAst("declare_list");
			ast.setRule(Rule.getRule78());
			{
				ast.addChild(this, getSym(Rule.getRule78(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 79: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule79());

			// Three children: the shorter list, then two more symbols.
			Ast ast = Factory.createAst("declare_list");
			ast.setRule(Rule.getRule79());
			{
				ast.addChild(this, getSym(Rule.getRule79(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule79(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule79(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 80: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule80());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("variable_declaration");
			ast.setRule(Rule.getRule80());
			{
				ast.addChild(this, getSym(Rule.getRule80(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule80(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule80(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 81: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule81());

			// Three children. Rules 81 to 84 all build switch_case_list with 3, 4, 4 and 5
			// children, and 82 and 83 share a shape.
			Ast ast = Factory.createAst("switch_case_list");
			ast.setRule(Rule.getRule81());
			{
				ast.addChild(this, getSym(Rule.getRule81(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule81(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule81(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 82: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule82());

			// Four children, the same shape as rule 83.
			Ast ast = Factory.createAst("switch_case_list");
			ast.setRule(Rule.getRule82());
			{
				ast.addChild(this, getSym(Rule.getRule82(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule82(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule82(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule82(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 83: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule83());

			// Four children, the same shape as rule 82.
			Ast ast = Factory.createAst("switch_case_list");
			ast.setRule(Rule.getRule83());
			{
				ast.addChild(this, getSym(Rule.getRule83(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule83(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule83(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule83(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 84: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule84());

			// Five children, positions 1 to 5.
			Ast ast = Factory.createAst("switch_case_list");
			ast.setRule(Rule.getRule84());
			{
				ast.addChild(this, getSym(Rule.getRule84(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule84(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule84(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule84(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule84(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 85: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule85());

			// Two children. Rule 86 is the empty form that starts the list.
			Ast ast = Factory.createAst("case_list");
			ast.setRule(Rule.getRule85());
			{
				ast.addChild(this, getSym(Rule.getRule85(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule85(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 86: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule86());

			// Empty alternative: case_list with no children.
			Ast ast = Factory.createAst("case_list");
			ast.setRule(Rule.getRule86());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 87: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule87());

			// Four children. Rule 88 builds case_block with three.
			Ast ast = Factory.createAst("case_block");
			ast.setRule(Rule.getRule87());
			{
				ast.addChild(this, getSym(Rule.getRule87(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule87(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule87(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule87(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 88: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule88());

			// Three children; see rule 87.
			Ast ast = Factory.createAst("case_block");
			ast.setRule(Rule.getRule88());
			{
				ast.addChild(this, getSym(Rule.getRule88(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule88(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule88(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 89: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule89());

			// Rules 89 and 90 both build case_separator with one child, so the rule set below is
			// the only thing that separates them in the tree.
			Ast ast = Factory.createAst("case_separator");
			ast.setRule(Rule.getRule89());
			{
				ast.addChild(this, getSym(Rule.getRule89(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 90: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule90());

			// One child, the same shape as rule 89.
			Ast ast = Factory.createAst("case_separator");
			ast.setRule(Rule.getRule90());
			{
				ast.addChild(this, getSym(Rule.getRule90(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 91: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule91());

			// One child. Rule 92 builds while_statement with four.
			Ast ast = Factory.createAst("while_statement");
			ast.setRule(Rule.getRule91());
			{
				ast.addChild(this, getSym(Rule.getRule91(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 92: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule92());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("while_statement");
			ast.setRule(Rule.getRule92());
			{
				ast.addChild(this, getSym(Rule.getRule92(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule92(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule92(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule92(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 93: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule93());

			// Six children. Rule 94 is the empty form.
			Ast ast = Factory.createAst("elseif_list");
			ast.setRule(Rule.getRule93());
			{
				ast.addChild(this, getSym(Rule.getRule93(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule93(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule93(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule93(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule93(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule93(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 94: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule94());

			// Empty alternative: elseif_list with no children.
			Ast ast = Factory.createAst("elseif_list");
			ast.setRule(Rule.getRule94());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 95: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule95());

			// Seven children. Rule 96 is the empty form.
			Ast ast = Factory.createAst("new_elseif_list");
			ast.setRule(Rule.getRule95());
			{
				ast.addChild(this, getSym(Rule.getRule95(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule95(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule95(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule95(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule95(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule95(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule95(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 96: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule96());

			// Empty alternative: new_elseif_list with no children.
			Ast ast = Factory.createAst("new_elseif_list");
			ast.setRule(Rule.getRule96());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 97: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule97());

			// Two children. Rule 98 is the empty form.
			Ast ast = Factory.createAst("else_single");
			ast.setRule(Rule.getRule97());
			{
				ast.addChild(this, getSym(Rule.getRule97(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule97(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 98: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule98());

			// Empty alternative: else_single with no children.
			Ast ast = Factory.createAst("else_single");
			ast.setRule(Rule.getRule98());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 99: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule99());

			// Three children. Rule 100 is the empty form.
			Ast ast = Factory.createAst("new_else_single");
			ast.setRule(Rule.getRule99());
			{
				ast.addChild(this, getSym(Rule.getRule99(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule99(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule99(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 100: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule100());

			// Empty alternative: new_else_single with no children.
			Ast ast = Factory.createAst("new_else_single");
			ast.setRule(Rule.getRule100());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 101: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule101());

			// One child. Rule 102 is the empty form, so parameter_list has zero children or one.
			Ast ast = Factory.createAst("parameter_list");
			ast.setRule(Rule.getRule101());
			{
				ast.addChild(this, getSym(Rule.getRule101(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 102: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule102());

			// Empty alternative: parameter_list with no children.
			Ast ast = Factory.createAst("parameter_list");
			ast.setRule(Rule.getRule102());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 103: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule103());

			// One child. Rule 104 extends the list with three.
			Ast ast = Factory.createAst("non_empty_parameter_list");
			ast.setRule(Rule.getRule103());
			{
				ast.addChild(this, getSym(Rule.getRule103(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 104: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule104());

			// Three children: the shorter list, then two more symbols.
			Ast ast = Factory.createAst("non_empty_parameter_list");
			ast.setRule(Rule.getRule104());
			{
				ast.addChild(this, getSym(Rule.getRule104(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule104(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule104(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 105: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule105());

			// Rules 105 to 108 build parameter_declaration with 2, 3, 5 and 4 children. Each count
			// is used once, but the rule is still recorded.
			Ast ast = Factory.createAst("parameter_declaration");
			ast.setRule(Rule.getRule105());
			{
				ast.addChild(this, getSym(Rule.getRule105(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule105(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 106: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule106());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("parameter_declaration");
			ast.setRule(Rule.getRule106());
			{
				ast.addChild(this, getSym(Rule.getRule106(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule106(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule106(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 107: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule107());

			// Five children, positions 1 to 5.
			Ast ast = Factory.createAst("parameter_declaration");
			ast.setRule(Rule.getRule107());
			{
				ast.addChild(this, getSym(Rule.getRule107(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule107(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule107(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule107(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule107(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 108: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule108());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("parameter_declaration");
			ast.setRule(Rule.getRule108());
			{
				ast.addChild(this, getSym(Rule.getRule108(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule108(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule108(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule108(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 109: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule109());

			// One child. Rule 110 has the same shape, and rule 111 is the empty form.
			Ast ast = Factory.createAst("optional_class_type");
			ast.setRule(Rule.getRule109());
			{
				ast.addChild(this, getSym(Rule.getRule109(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 110: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule110());

			// One child, the same shape as rule 109. Only setRule tells the two apart.
			Ast ast = Factory.createAst("optional_class_type");
			ast.setRule(Rule.getRule110());
			{
				ast.addChild(this, getSym(Rule.getRule110(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 111: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule111());

			// Empty alternative: optional_class_type with no children.
			Ast ast = Factory.createAst("optional_class_type");
			ast.setRule(Rule.getRule111());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 112: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule112());

			// One child. Rule 113 is the empty form.
			Ast ast = Factory.createAst("function_call_parameter_list");
			ast.setRule(Rule.getRule112());
			{
				ast.addChild(this, getSym(Rule.getRule112(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 113: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule113());

			// Empty alternative: function_call_parameter_list with no children.
			Ast ast = Factory.createAst("function_call_parameter_list");
			ast.setRule(Rule.getRule113());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 114: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule114());

			// One child. Rule 115 extends the list with three.
			Ast ast = Factory.createAst("non_empty_function_call_parameter_list");
			ast.setRule(Rule.getRule114());
			{
				ast.addChild(this, getSym(Rule.getRule114(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 115: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule115());

			// Three children: the shorter list, then two more symbols.
			Ast ast = Factory.createAst("non_empty_function_call_parameter_list");
			ast.setRule(Rule.getRule115());
			{
				ast.addChild(this, getSym(Rule.getRule115(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule115(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule115(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 116: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule116());

			// One child. Rule 118 has the same shape, and rule 117 has two.
			Ast ast = Factory.createAst("non_empty_function_call_parameter");
			ast.setRule(Rule.getRule116());
			{
				ast.addChild(this, getSym(Rule.getRule116(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 117: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule117());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("non_empty_function_call_parameter");
			ast.setRule(Rule.getRule117());
			{
				ast.addChild(this, getSym(Rule.getRule117(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule117(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 118: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule118());

			// One child, the same shape as rule 116.
			Ast ast = Factory.createAst("non_empty_function_call_parameter");
			ast.setRule(Rule.getRule118());
			{
				ast.addChild(this, getSym(Rule.getRule118(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 119: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule119());

			// Three children: the shorter list first. Rule 120 is the one-child start of the list.
			Ast ast = Factory.createAst("global_var_list");
			ast.setRule(Rule.getRule119());
			{
				ast.addChild(this, getSym(Rule.getRule119(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule119(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule119(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 120: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule120());

			// One child, the first element of the list.
			Ast ast = Factory.createAst("global_var_list");
			ast.setRule(Rule.getRule120());
			{
				ast.addChild(this, getSym(Rule.getRule120(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 121: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule121());

			// Rules 121 to 124 build global_var with 1, 2, 4 and 3 children.
			Ast ast = Factory.createAst("global_var");
			ast.setRule(Rule.getRule121());
			{
				ast.addChild(this, getSym(Rule.getRule121(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 122: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule122());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("global_var");
			ast.setRule(Rule.getRule122());
			{
				ast.addChild(this, getSym(Rule.getRule122(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule122(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 123: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule123());

			// Four children, positions 1 to 4.
			Ast ast = Factory.createAst("global_var");
			ast.setRule(Rule.getRule123());
			{
				ast.addChild(this, getSym(Rule.getRule123(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule123(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule123(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule123(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 124: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule124());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("global_var");
			ast.setRule(Rule.getRule124());
			{
				ast.addChild(this, getSym(Rule.getRule124(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule124(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule124(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 125: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule125());

			// Three children with the shorter list first. Rule 126 is the one-child start.
			Ast ast = Factory.createAst("static_var_list");
			ast.setRule(Rule.getRule125());
			{
				ast.addChild(this, getSym(Rule.getRule125(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule125(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule125(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 126: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule126());

			// One child, the first element of the list.
			Ast ast = Factory.createAst("static_var_list");
			ast.setRule(Rule.getRule126());
			{
				ast.addChild(this, getSym(Rule.getRule126(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 127: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule127());

			// One child. Rule 128 builds static_var with three.
			Ast ast = Factory.createAst("static_var");
			ast.setRule(Rule.getRule127());
			{
				ast.addChild(this, getSym(Rule.getRule127(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 128: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule128());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("static_var");
			ast.setRule(Rule.getRule128());
			{
				ast.addChild(this, getSym(Rule.getRule128(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule128(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule128(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 129: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule129());

			// Two children: the shorter list, then one statement. Rule 130 is the empty start.
			Ast ast = Factory.createAst("class_statement_list");
			ast.setRule(Rule.getRule129());
			{
				ast.addChild(this, getSym(Rule.getRule129(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule129(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 130: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule130());

			// Empty alternative: class_statement_list with no children, so an empty class body
			// still yields a node.
			Ast ast = Factory.createAst("class_statement_list");
			ast.setRule(Rule.getRule130());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 131: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule131());

			// Three children. Rules 132 and 133 build class_statement with two and eight.
			Ast ast = Factory.createAst("class_statement");
			ast.setRule(Rule.getRule131());
			{
				ast.addChild(this, getSym(Rule.getRule131(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule131(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule131(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 132: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule132());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("class_statement");
			ast.setRule(Rule.getRule132());
			{
				ast.addChild(this, getSym(Rule.getRule132(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule132(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 133: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule133());

			// Eight children, positions 1 to 8.
			Ast ast = Factory.createAst("class_statement");
			ast.setRule(Rule.getRule133());
			{
				ast.addChild(this, getSym(Rule.getRule133(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule133(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule133(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule133(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule133(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule133(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				ast.addChild(this, getSym(Rule.getRule133(), 7), prsStream
						.getTokenAt(lpgParser.getToken(7)));
				ast.addChild(this, getSym(Rule.getRule133(), 8), prsStream
						.getTokenAt(lpgParser.getToken(8)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 134: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule134());

			// One child. Rule 135 builds method_body with three.
			Ast ast = Factory.createAst("method_body");
			ast.setRule(Rule.getRule134());
			{
				ast.addChild(this, getSym(Rule.getRule134(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 135: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule135());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("method_body");
			ast.setRule(Rule.getRule135());
			{
				ast.addChild(this, getSym(Rule.getRule135(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule135(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule135(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 136: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule136());

			// One child. Rule 137 has the same shape, so only setRule separates them.
			Ast ast = Factory.createAst("variable_modifiers");
			ast.setRule(Rule.getRule136());
			{
				ast.addChild(this, getSym(Rule.getRule136(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 137: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule137());

			// One child, the same shape as rule 136.
			Ast ast = Factory.createAst("variable_modifiers");
			ast.setRule(Rule.getRule137());
			{
				ast.addChild(this, getSym(Rule.getRule137(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 138: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule138());

			// Empty alternative: method_modifiers with no children. Rule 139 is the one-child
			// form.
			Ast ast = Factory.createAst("method_modifiers");
			ast.setRule(Rule.getRule138());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 139: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule139());

			// One child; see rule 138.
			Ast ast = Factory.createAst("method_modifiers");
			ast.setRule(Rule.getRule139());
			{
				ast.addChild(this, getSym(Rule.getRule139(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 140: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule140());

			// One child. Rule 141 extends the list with two.
			Ast ast = Factory.createAst("non_empty_member_modifiers");
			ast.setRule(Rule.getRule140());
			{
				ast.addChild(this, getSym(Rule.getRule140(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 141: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule141());

			// Two children: the shorter list, then one modifier.
			Ast ast = Factory.createAst("non_empty_member_modifiers");
			ast.setRule(Rule.getRule141());
			{
				ast.addChild(this, getSym(Rule.getRule141(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule141(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 142: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule142());

			// Rules 142 to 147 all build member_modifier with one child. Only the rule set below
			// identifies which one was matched.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule142());
			{
				ast.addChild(this, getSym(Rule.getRule142(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 143: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule143());

			// One child; identified only by its rule among 142 to 147.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule143());
			{
				ast.addChild(this, getSym(Rule.getRule143(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 144: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule144());

			// One child; identified only by its rule among 142 to 147.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule144());
			{
				ast.addChild(this, getSym(Rule.getRule144(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 145: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule145());

			// One child; identified only by its rule among 142 to 147.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule145());
			{
				ast.addChild(this, getSym(Rule.getRule145(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 146: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule146());

			// One child; identified only by its rule among 142 to 147.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule146());
			{
				ast.addChild(this, getSym(Rule.getRule146(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 147: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule147());

			// One child; the last of the six member_modifier alternatives.
			Ast ast = Factory.createAst("member_modifier");
			ast.setRule(Rule.getRule147());
			{
				ast.addChild(this, getSym(Rule.getRule147(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 148: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule148());

			// Three children with the shorter declaration first. Rule 149 is the one-child start.
			Ast ast = Factory.createAst("class_variable_declaration");
			ast.setRule(Rule.getRule148());
			{
				ast.addChild(this, getSym(Rule.getRule148(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule148(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule148(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 149: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule149());

			// One child, the first element.
			Ast ast = Factory.createAst("class_variable_declaration");
			ast.setRule(Rule.getRule149());
			{
				ast.addChild(this, getSym(Rule.getRule149(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 150: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule150());

			// One child. Rule 151 builds the same name with three.
			Ast ast = Factory.createAst("class_variable_declaration_element");
			ast.setRule(Rule.getRule150());
			{
				ast.addChild(this, getSym(Rule.getRule150(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 151: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule151());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("class_variable_declaration_element");
			ast.setRule(Rule.getRule151());
			{
				ast.addChild(this, getSym(Rule.getRule151(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule151(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule151(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 152: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule152());

			// Three children. Rule 153 builds class_constant_declaration with two.
			Ast ast = Factory.createAst("class_constant_declaration");
			ast.setRule(Rule.getRule152());
			{
				ast.addChild(this, getSym(Rule.getRule152(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule152(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule152(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 153: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule153());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("class_constant_declaration");
			ast.setRule(Rule.getRule153());
			{
				ast.addChild(this, getSym(Rule.getRule153(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule153(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 154: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule154());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("class_constant_declaration_element");
			ast.setRule(Rule.getRule154());
			{
				ast.addChild(this, getSym(Rule.getRule154(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule154(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule154(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 155: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule155());

			// Three children with the shorter list first. Rule 156 is the one-child start.
			Ast ast = Factory.createAst("echo_expr_list");
			ast.setRule(Rule.getRule155());
			{
				ast.addChild(this, getSym(Rule.getRule155(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule155(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule155(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 156: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule156());

			// One child, the first element of the list.
			Ast ast = Factory.createAst("echo_expr_list");
			ast.setRule(Rule.getRule156());
			{
				ast.addChild(this, getSym(Rule.getRule156(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 157: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule157());

			// One child. Rule 158 is the empty form.
			Ast ast = Factory.createAst("for_expr");
			ast.setRule(Rule.getRule157());
			{
				ast.addChild(this, getSym(Rule.getRule157(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 158: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule158());

			// Empty alternative: for_expr with no children.
			Ast ast = Factory.createAst("for_expr");
			ast.setRule(Rule.getRule158());
			{
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 159: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule159());

			// Three children with the shorter list first. Rule 160 is the one-child start.
			Ast ast = Factory.createAst("non_empty_for_expr");
			ast.setRule(Rule.getRule159());
			{
				ast.addChild(this, getSym(Rule.getRule159(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule159(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule159(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 160: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule160());

			// One child, the first element.
			Ast ast = Factory.createAst("non_empty_for_expr");
			ast.setRule(Rule.getRule160());
			{
				ast.addChild(this, getSym(Rule.getRule160(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 161: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule161());

			// From here on, each pw_ level has a one-child pass-through rule. A chain of
			// single-child nodes is built for every level, and this method does not collapse it.
			Ast ast = Factory.createAst("pw_logical_expr_oo");
			ast.setRule(Rule.getRule161());
			{
				ast.addChild(this, getSym(Rule.getRule161(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 162: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule162());

			// The pass-through form of pw_logical_or_oo. Rule 163 is the three-child form.
			Ast ast = Factory.createAst("pw_logical_or_oo");
			ast.setRule(Rule.getRule162());
			{
				ast.addChild(this, getSym(Rule.getRule162(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 163: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule163());

			// Three children: left operand, the operator symbol, right operand. The operator token
			// therefore stays in the tree as child 2.
			Ast ast = Factory.createAst("pw_logical_or_oo");
			ast.setRule(Rule.getRule163());
			{
				ast.addChild(this, getSym(Rule.getRule163(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule163(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule163(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 164: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule164());

			// The pass-through form. Rule 165 is the three-child form.
			Ast ast = Factory.createAst("pw_logical_xor_oo");
			ast.setRule(Rule.getRule164());
			{
				ast.addChild(this, getSym(Rule.getRule164(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 165: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule165());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("pw_logical_xor_oo");
			ast.setRule(Rule.getRule165());
			{
				ast.addChild(this, getSym(Rule.getRule165(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule165(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule165(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 166: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule166());

			// The pass-through form. Rule 167 is the three-child form.
			Ast ast = Factory.createAst("pw_logical_and_oo");
			ast.setRule(Rule.getRule166());
			{
				ast.addChild(this, getSym(Rule.getRule166(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 167: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule167());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("pw_logical_and_oo");
			ast.setRule(Rule.getRule167());
			{
				ast.addChild(this, getSym(Rule.getRule167(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule167(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule167(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 168: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule168());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("pw_print");
			ast.setRule(Rule.getRule168());
			{
				ast.addChild(this, getSym(Rule.getRule168(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule168(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 169: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule169());

			// Rules 169 to 183 all build pw_assignment. Rules 169, 170 and 173 to 183 have three
			// children each, thirteen alternatives of one shape, so setRule is the only thing that
			// tells them apart.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule169());
			{
				ast.addChild(this, getSym(Rule.getRule169(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule169(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule169(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 170: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule170());

			// Three children, the same shape as rule 169.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule170());
			{
				ast.addChild(this, getSym(Rule.getRule170(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule170(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule170(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 171: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule171());

			// Four children, the only four-child pw_assignment.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule171());
			{
				ast.addChild(this, getSym(Rule.getRule171(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule171(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule171(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule171(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 172: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule172());

			// Six children, the only six-child pw_assignment.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule172());
			{
				ast.addChild(this, getSym(Rule.getRule172(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule172(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule172(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule172(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule172(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				ast.addChild(this, getSym(Rule.getRule172(), 6), prsStream
						.getTokenAt(lpgParser.getToken(6)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 173: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule173());

			// Three children; one of the thirteen three-child pw_assignment rules.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule173());
			{
				ast.addChild(this, getSym(Rule.getRule173(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule173(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule173(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form. Children come from positions 1 to 3, and a terminal
		// among them enters as a null value with its token, never as an Ast.
		case 174: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule174());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule174());
			{
				ast.addChild(this, getSym(Rule.getRule174(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule174(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule174(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form; like rule 174 it reads positions 1 to 3 and records rule
		// 175, the only field separating it from the eleven other forms of this shape.
		case 175: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule175());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule175());
			{
				ast.addChild(this, getSym(Rule.getRule175(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule175(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule175(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form for rule 176. The trace line, setRule and all three
		// getSym calls must keep naming rule 176 for the terminal tests to match the rule
		// recorded.
		case 176: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule176());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule176());
			{
				ast.addChild(this, getSym(Rule.getRule176(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule176(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule176(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form. Position 2 is read with getSym(rule 177, 2), which tests
		// isTerminal(1), and with getToken(2).
		case 177: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule177());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule177());
			{
				ast.addChild(this, getSym(Rule.getRule177(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule177(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule177(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form for rule 178. The node is built completely before setSym1
		// stores it, so no other reduction ever sees it half-filled.
		case 178: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule178());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule178());
			{
				ast.addChild(this, getSym(Rule.getRule178(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule178(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule178(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form. Each addChild reads its own position; none of the three
		// calls depends on the value another returned.
		case 179: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule179());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule179());
			{
				ast.addChild(this, getSym(Rule.getRule179(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule179(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule179(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form for rule 180; the child values for non-terminal positions
		// are Ast nodes stored by earlier reductions of this same parse.
		case 180: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule180());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule180());
			{
				ast.addChild(this, getSym(Rule.getRule180(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule180(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule180(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form. getSym casts non-terminal stack values to Ast, so every
		// non-terminal of rule 181 must have been reduced by a case that stored an Ast.
		case 181: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule181());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule181());
			{
				ast.addChild(this, getSym(Rule.getRule181(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule181(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule181(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_assignment form for rule 182, the second-to-last of the group ending at
		// rule 183.
		case 182: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule182());

			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule182());
			{
				ast.addChild(this, getSym(Rule.getRule182(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule182(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule182(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 183: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule183());

			// Three children; the last of the three-child pw_assignment rules.
			Ast ast = Factory.createAst("pw_assignment");
			ast.setRule(Rule.getRule183());
			{
				ast.addChild(this, getSym(Rule.getRule183(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule183(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule183(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 184: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule184());

			// The pass-through form. Rules 185 and 186 have five children and 187 and 188 have
			// four, so each pair relies on setRule.
			Ast ast = Factory.createAst("pw_trinary_expr_oo");
			ast.setRule(Rule.getRule184());
			{
				ast.addChild(this, getSym(Rule.getRule184(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 185: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule185());

			// Five children, the same shape as rule 186.
			Ast ast = Factory.createAst("pw_trinary_expr_oo");
			ast.setRule(Rule.getRule185());
			{
				ast.addChild(this, getSym(Rule.getRule185(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule185(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule185(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule185(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule185(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 186: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule186());

			// Five children, the same shape as rule 185.
			Ast ast = Factory.createAst("pw_trinary_expr_oo");
			ast.setRule(Rule.getRule186());
			{
				ast.addChild(this, getSym(Rule.getRule186(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule186(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule186(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule186(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				ast.addChild(this, getSym(Rule.getRule186(), 5), prsStream
						.getTokenAt(lpgParser.getToken(5)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 187: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule187());

			// Four children, the same shape as rule 188.
			Ast ast = Factory.createAst("pw_trinary_expr_oo");
			ast.setRule(Rule.getRule187());
			{
				ast.addChild(this, getSym(Rule.getRule187(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule187(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule187(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule187(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 188: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule188());

			// Four children, the same shape as rule 187.
			Ast ast = Factory.createAst("pw_trinary_expr_oo");
			ast.setRule(Rule.getRule188());
			{
				ast.addChild(this, getSym(Rule.getRule188(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule188(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule188(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				ast.addChild(this, getSym(Rule.getRule188(), 4), prsStream
						.getTokenAt(lpgParser.getToken(4)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 189: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule189());

			// A single-child pass-through to the next level.
			Ast ast = Factory.createAst("pw_boolean_expr_oo");
			ast.setRule(Rule.getRule189());
			{
				ast.addChild(this, getSym(Rule.getRule189(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 190: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule190());

			// The pass-through form. Rules 191 and 192 build the same name with three children
			// each.
			Ast ast = Factory.createAst("pw_boolean_or_oo");
			ast.setRule(Rule.getRule190());
			{
				ast.addChild(this, getSym(Rule.getRule190(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 191: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule191());

			// Three children, the same shape as rule 192.
			Ast ast = Factory.createAst("pw_boolean_or_oo");
			ast.setRule(Rule.getRule191());
			{
				ast.addChild(this, getSym(Rule.getRule191(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule191(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule191(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 192: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule192());

			// Three children, the same shape as rule 191.
			Ast ast = Factory.createAst("pw_boolean_or_oo");
			ast.setRule(Rule.getRule192());
			{
				ast.addChild(this, getSym(Rule.getRule192(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule192(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule192(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 193: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule193());

			// The pass-through form. Rules 194 and 195 are the two three-child forms.
			Ast ast = Factory.createAst("pw_boolean_and_oo");
			ast.setRule(Rule.getRule193());
			{
				ast.addChild(this, getSym(Rule.getRule193(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 194: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule194());

			// Three children, the same shape as rule 195.
			Ast ast = Factory.createAst("pw_boolean_and_oo");
			ast.setRule(Rule.getRule194());
			{
				ast.addChild(this, getSym(Rule.getRule194(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule194(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule194(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 195: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule195());

			// Three children, the same shape as rule 194.
			Ast ast = Factory.createAst("pw_boolean_and_oo");
			ast.setRule(Rule.getRule195());
			{
				ast.addChild(this, getSym(Rule.getRule195(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule195(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule195(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 196: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule196());

			// A single-child pass-through to the next level.
			Ast ast = Factory.createAst("pw_boolean_bitwise_expr_oo");
			ast.setRule(Rule.getRule196());
			{
				ast.addChild(this, getSym(Rule.getRule196(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 197: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule197());

			// The pass-through form. Rules 198 and 199 are the two three-child forms.
			Ast ast = Factory.createAst("pw_boolean_bitwise_or_oo");
			ast.setRule(Rule.getRule197());
			{
				ast.addChild(this, getSym(Rule.getRule197(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_boolean_bitwise_or_oo form. Rules 198 and 199 share name and shape, while
		// rule 197 has one child, so child count alone singles out 197 only.
		case 198: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule198());

			Ast ast = Factory.createAst("pw_boolean_bitwise_or_oo");
			ast.setRule(Rule.getRule198());
			{
				ast.addChild(this, getSym(Rule.getRule198(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule198(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule198(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// The second three-child pw_boolean_bitwise_or_oo form; positions 1 to 3 of rule 199 are
		// read, then the node replaces them as a single value on the stack.
		case 199: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule199());

			Ast ast = Factory.createAst("pw_boolean_bitwise_or_oo");
			ast.setRule(Rule.getRule199());
			{
				ast.addChild(this, getSym(Rule.getRule199(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule199(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule199(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 200: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule200());

			// The pass-through form. Rules 201 and 202 are the two three-child forms.
			Ast ast = Factory.createAst("pw_boolean_bitwise_xor_oo");
			ast.setRule(Rule.getRule200());
			{
				ast.addChild(this, getSym(Rule.getRule200(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_boolean_bitwise_xor_oo form. Reading a position past the rule's length
		// would hand back another reduction's data, so each case reads exactly as many positions
		// as its rule has.
		case 201: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule201());

			Ast ast = Factory.createAst("pw_boolean_bitwise_xor_oo");
			ast.setRule(Rule.getRule201());
			{
				ast.addChild(this, getSym(Rule.getRule201(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule201(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule201(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Second three-child pw_boolean_bitwise_xor_oo form, the same shape as rule 201.
		case 202: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule202());

			Ast ast = Factory.createAst("pw_boolean_bitwise_xor_oo");
			ast.setRule(Rule.getRule202());
			{
				ast.addChild(this, getSym(Rule.getRule202(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule202(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule202(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 203: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule203());

			// The pass-through form. Rules 204 and 205 are the two three-child forms.
			Ast ast = Factory.createAst("pw_boolean_bitwise_and_oo");
			ast.setRule(Rule.getRule203());
			{
				ast.addChild(this, getSym(Rule.getRule203(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_boolean_bitwise_and_oo form. A chain of such reductions nests each
		// earlier node as child 1 or child 3 of the next, depending on where that symbol sits in
		// the rule.
		case 204: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule204());

			Ast ast = Factory.createAst("pw_boolean_bitwise_and_oo");
			ast.setRule(Rule.getRule204());
			{
				ast.addChild(this, getSym(Rule.getRule204(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule204(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule204(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Second three-child pw_boolean_bitwise_and_oo form, the same shape as rule 204.
		case 205: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule205());

			Ast ast = Factory.createAst("pw_boolean_bitwise_and_oo");
			ast.setRule(Rule.getRule205());
			{
				ast.addChild(this, getSym(Rule.getRule205(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule205(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule205(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 206: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule206());

			// The pass-through form. Rules 207 to 211 are five three-child forms of the same name.
			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule206());
			{
				ast.addChild(this, getSym(Rule.getRule206(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// First of the five three-child pw_equal_expr_oo forms. With debug on, the trace shows
		// rule 207 first and then the finished node, in that order, once per reduction.
		case 207: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule207());

			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule207());
			{
				ast.addChild(this, getSym(Rule.getRule207(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule207(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule207(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_equal_expr_oo form for rule 208; one stack slot is read per position,
		// tested with isTerminal(0) to isTerminal(2).
		case 208: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule208());

			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule208());
			{
				ast.addChild(this, getSym(Rule.getRule208(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule208(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule208(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_equal_expr_oo form. Nothing in this case checks child values for null, so
		// a terminal at any position passes through as a null child with its token.
		case 209: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule209());

			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule209());
			{
				ast.addChild(this, getSym(Rule.getRule209(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule209(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule209(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_equal_expr_oo form for rule 210, identical in shape to rules 207 to 209
		// and 211.
		case 210: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule210());

			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule210());
			{
				ast.addChild(this, getSym(Rule.getRule210(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule210(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule210(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last three-child pw_equal_expr_oo form. Its stored node is what a later reduction reads
		// back through getSym at the position where pw_equal_expr_oo appears.
		case 211: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule211());

			Ast ast = Factory.createAst("pw_equal_expr_oo");
			ast.setRule(Rule.getRule211());
			{
				ast.addChild(this, getSym(Rule.getRule211(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule211(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule211(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 212: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule212());

			// The pass-through form. Rules 213 to 216 are four three-child forms.
			Ast ast = Factory.createAst("pw_compare_expr_oo");
			ast.setRule(Rule.getRule212());
			{
				ast.addChild(this, getSym(Rule.getRule212(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// First of the four three-child pw_compare_expr_oo forms; rule 212 above is the one-child
		// form of the same name.
		case 213: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule213());

			Ast ast = Factory.createAst("pw_compare_expr_oo");
			ast.setRule(Rule.getRule213());
			{
				ast.addChild(this, getSym(Rule.getRule213(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule213(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule213(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_compare_expr_oo form for rule 214; positions 1 to 3 pair each stack value
		// with the token at the same position.
		case 214: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule214());

			Ast ast = Factory.createAst("pw_compare_expr_oo");
			ast.setRule(Rule.getRule214());
			{
				ast.addChild(this, getSym(Rule.getRule214(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule214(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule214(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_compare_expr_oo form. The Rule passed to setRule and to every getSym call
		// is fetched fresh through Rule.getRule215 each time.
		case 215: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule215());

			Ast ast = Factory.createAst("pw_compare_expr_oo");
			ast.setRule(Rule.getRule215());
			{
				ast.addChild(this, getSym(Rule.getRule215(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule215(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule215(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last three-child pw_compare_expr_oo form, rule 216.
		case 216: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule216());

			Ast ast = Factory.createAst("pw_compare_expr_oo");
			ast.setRule(Rule.getRule216());
			{
				ast.addChild(this, getSym(Rule.getRule216(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule216(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule216(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 217: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule217());

			// The pass-through form. Rules 218 to 221 are four three-child forms.
			Ast ast = Factory.createAst("pw_shift_expr_oo");
			ast.setRule(Rule.getRule217());
			{
				ast.addChild(this, getSym(Rule.getRule217(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// First of the four three-child pw_shift_expr_oo forms. As with the other pw_ levels, the
		// recorded rule is what tells a consumer which form it has.
		case 218: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule218());

			Ast ast = Factory.createAst("pw_shift_expr_oo");
			ast.setRule(Rule.getRule218());
			{
				ast.addChild(this, getSym(Rule.getRule218(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule218(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule218(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_shift_expr_oo form for rule 219, read from positions 1 to 3.
		case 219: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule219());

			Ast ast = Factory.createAst("pw_shift_expr_oo");
			ast.setRule(Rule.getRule219());
			{
				ast.addChild(this, getSym(Rule.getRule219(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule219(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule219(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_shift_expr_oo form. Any extra symbol added to rule 220 needs a matching
		// addChild here, or that position would be left out of the tree.
		case 220: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule220());

			Ast ast = Factory.createAst("pw_shift_expr_oo");
			ast.setRule(Rule.getRule220());
			{
				ast.addChild(this, getSym(Rule.getRule220(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule220(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule220(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last three-child pw_shift_expr_oo form, rule 221.
		case 221: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule221());

			Ast ast = Factory.createAst("pw_shift_expr_oo");
			ast.setRule(Rule.getRule221());
			{
				ast.addChild(this, getSym(Rule.getRule221(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule221(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule221(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 222: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule222());

			// The pass-through form. Rules 223 to 228 are six three-child forms.
			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule222());
			{
				ast.addChild(this, getSym(Rule.getRule222(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// First of the six three-child pw_additive_expr_oo forms; rule 222 above is the one-child
		// form.
		case 223: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule223());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule223());
			{
				ast.addChild(this, getSym(Rule.getRule223(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule223(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule223(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_additive_expr_oo form for rule 224, with getSym and getToken reading the
		// same three positions.
		case 224: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule224());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule224());
			{
				ast.addChild(this, getSym(Rule.getRule224(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule224(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule224(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_additive_expr_oo form. getTokenAt is a plain list lookup on
		// prsStream.tokens, so each getToken index must fall inside the scanned tokens or it
		// throws IndexOutOfBoundsException.
		case 225: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule225());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule225());
			{
				ast.addChild(this, getSym(Rule.getRule225(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule225(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule225(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_additive_expr_oo form for rule 226.
		case 226: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule226());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule226());
			{
				ast.addChild(this, getSym(Rule.getRule226(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule226(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule226(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_additive_expr_oo form for rule 227; the node is stored before the debug
		// trace, so tracing sees exactly what the parser keeps.
		case 227: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule227());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule227());
			{
				ast.addChild(this, getSym(Rule.getRule227(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule227(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule227(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last three-child pw_additive_expr_oo form, rule 228.
		case 228: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule228());

			Ast ast = Factory.createAst("pw_additive_expr_oo");
			ast.setRule(Rule.getRule228());
			{
				ast.addChild(this, getSym(Rule.getRule228(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule228(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule228(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 229: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule229());

			// The pass-through form. Rules 230 to 235 are six three-child forms.
			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule229());
			{
				ast.addChild(this, getSym(Rule.getRule229(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// First of the six three-child pw_productive_expr_oo forms; rule 229 above is the
		// one-child form.
		case 230: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule230());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule230());
			{
				ast.addChild(this, getSym(Rule.getRule230(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule230(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule230(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_productive_expr_oo form for rule 231, read from positions 1 to 3.
		case 231: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule231());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule231());
			{
				ast.addChild(this, getSym(Rule.getRule231(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule231(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule231(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_productive_expr_oo form. Every reduction of this kind creates a fresh
		// node through Factory.createAst; nodes are never reused between reductions.
		case 232: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule232());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule232());
			{
				ast.addChild(this, getSym(Rule.getRule232(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule232(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule232(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_productive_expr_oo form for rule 233.
		case 233: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule233());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule233());
			{
				ast.addChild(this, getSym(Rule.getRule233(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule233(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule233(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Three-child pw_productive_expr_oo form for rule 234; positions tested as isTerminal(0)
		// to isTerminal(2).
		case 234: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule234());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule234());
			{
				ast.addChild(this, getSym(Rule.getRule234(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule234(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule234(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Last three-child pw_productive_expr_oo form, rule 235.
		case 235: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule235());

			Ast ast = Factory.createAst("pw_productive_expr_oo");
			ast.setRule(Rule.getRule235());
			{
				ast.addChild(this, getSym(Rule.getRule235(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule235(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule235(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 236: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule236());

			// Two children: the operator symbol at position 1, then the operand.
			Ast ast = Factory.createAst("pw_unary_plus_expr");
			ast.setRule(Rule.getRule236());
			{
				ast.addChild(this, getSym(Rule.getRule236(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule236(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 237: {
			if (debug)
				System.out
						.println("Reduce: " + Rule.getRule237());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("pw_unary_minus_expr");
			ast.setRule(Rule.getRule237());
			{
				ast.addChild(this, getSym(Rule.getRule237(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule237(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 238: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule238());

			// Two children, positions 1 and 2.
			Ast ast = Factory.createAst("pw_not");
			ast.setRule(Rule.getRule238());
			{
				ast.addChild(this, getSym(Rule.getRule238(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule238(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 239: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule239());

			// The pass-through form. Rule 240 is the three-child form.
			Ast ast = Factory.createAst("pw_instanceof_oo");
			ast.setRule(Rule.getRule239());
			{
				ast.addChild(this, getSym(Rule.getRule239(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 240: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule240());

			// Three children, positions 1 to 3.
			Ast ast = Factory.createAst("pw_instanceof_oo");
			ast.setRule(Rule.getRule240());
			{
				ast.addChild(this, getSym(Rule.getRule240(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule240(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				ast.addChild(this, getSym(Rule.getRule240(), 3), prsStream
						.getTokenAt(lpgParser.getToken(3)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 241: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule241());

			// Rules 241 to 250 all build pw_preconversion_expr with two children. Ten alternatives
			// share one shape, so the rule recorded below is the only way to tell them apart.
			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule241());
			{
				ast.addChild(this, getSym(Rule.getRule241(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule241(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 242, read from positions 1 and 2.
		case 242: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule242());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule242());
			{
				ast.addChild(this, getSym(Rule.getRule242(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule242(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form. If position 1 is a terminal, child 1 is a null
		// value carrying only its token, while child 2 holds the operand's node.
		case 243: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule243());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule243());
			{
				ast.addChild(this, getSym(Rule.getRule243(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule243(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 244; its getSym calls test isTerminal(0)
		// and isTerminal(1) of rule 244.
		case 244: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule244());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule244());
			{
				ast.addChild(this, getSym(Rule.getRule244(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule244(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 245.
		case 245: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule245());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule245());
			{
				ast.addChild(this, getSym(Rule.getRule245(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule245(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form. The case is self-contained: its local ast exists
		// only inside these braces, so the next case cannot see it.
		case 246: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule246());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule246());
			{
				ast.addChild(this, getSym(Rule.getRule246(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule246(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 247.
		case 247: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule247());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule247());
			{
				ast.addChild(this, getSym(Rule.getRule247(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule247(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 248; both positions are read before
		// setSym1 overwrites position 1.
		case 248: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule248());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule248());
			{
				ast.addChild(this, getSym(Rule.getRule248(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule248(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		// Two-child pw_preconversion_expr form for rule 249; rule 250 below is the last of this
		// group in this method.
		case 249: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule249());

			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule249());
			{
				ast.addChild(this, getSym(Rule.getRule249(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule249(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		case 250: {
			if (debug)
				System.out.println("Reduce: " + Rule.getRule250());

			// The last rule in this switch. Numbers above 250 go to ruleAction250 before the
			// switch is reached.
			Ast ast = Factory.createAst("pw_preconversion_expr");
			ast.setRule(Rule.getRule250());
			{
				ast.addChild(this, getSym(Rule.getRule250(), 1), prsStream
						.getTokenAt(lpgParser.getToken(1)));
				ast.addChild(this, getSym(Rule.getRule250(), 2), prsStream
						.getTokenAt(lpgParser.getToken(2)));
				setSym1(ast);
			}
			if (debug)
				System.out.println("   -> Ast node: " + ast.toString());

			break;
		}
		}

	}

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
		
		// Two-child pw_postconversion_expr_oo form, the same shape as rule 254; the symbol at
		// position 1 here is read by getSym with isTerminal(0) of rule 255.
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
		
		// Four-child pw_functions_oo form, the same shape as rules 257 and 259. Positions 1 to 4
		// are read in order and all before setSym1.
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
		
		// Last of the three four-child pw_functions_oo forms; rule 259 is recorded so consumers
		// can tell it from 257 and 258.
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
		
		// First of the four two-child pw_functions_oo forms (260 to 263), read from positions 1
		// and 2.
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
		
		// Two-child pw_functions_oo form for rule 261. Child 1 pairs the value at position 1 with
		// the token at getToken(1), child 2 likewise for position 2.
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
		
		// Two-child pw_functions_oo form for rule 262.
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
		
		// Last two-child pw_functions_oo form, rule 263.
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
		
		// Three-child pw_allocation_expr_oo form; the only three-child alternative of this kind,
		// so child count alone identifies rule 265.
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
		
		// Two-child pw_allocation_expr_oo form; the only two-child alternative of this kind, rule
		// 266.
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
		
		// Second two-child pw_others form, the same shape as rule 267.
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
		
		// Three-child pw_others form, the same shape as rule 270.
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
		
		// Three-child pw_others form for rule 270, read from positions 1 to 3.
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
		
		// The only four-child pw_others form, so four children already identify rule 271.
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
		
		// First of the nine one-child pw_others forms (272 to 280). Its child is the stack value
		// at position 1, which is an Ast from an earlier reduction when that symbol is a
		// non-terminal.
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
		
		// One-child pw_others form for rule 274.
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
		
		// One-child pw_others form for rule 275; a terminal here gives a node whose only child has
		// a null value and a token.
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
		
		// One-child pw_others form for rule 276.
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
		
		// One-child pw_others form for rule 277.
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
		
		// One-child pw_others form for rule 278.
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
		
		// One-child pw_others form for rule 279.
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
		
		// Last of the one-child pw_others forms, rule 280.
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
		
		// Four-child function_call form for rule 282, read from positions 1 to 4 like rule 281.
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
		
		// Six-child class_function_call form for rule 284, read the same way as rule 283.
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
		
		// fully_qualified_class_name has only this one-child form here, so every such node has
		// exactly one child.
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
		
		// One-child class_name_reference form for rule 287, the same shape as rule 286.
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
		
		// One-child dynamic_class_name_reference form; rule 288 gives the four-child form of the
		// same kind.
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
		
		// Two-child dynamic_class_name_variable_properties form. Rule 291 is the empty form, so
		// each list of these nodes starts from a childless node and grows by one reduction of this
		// rule per element.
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
		
		// dynamic_class_name_variable_property has only this two-child form here.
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
		
		// Three-child exit_expr form, one of the three exit_expr shapes (two, three and zero
		// children).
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
		
		// Three-child ctor_arguments form; rule 297 below is the empty form.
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
		
		// One-child sign form for rule 299, the same shape as rule 298.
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
		
		// Two-child common_scalar form, the same shape as rules 300 and 304.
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
		
		// One-child common_scalar form, one of the seven such forms among rules 302, 303 and 305
		// to 309.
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
		
		// One-child common_scalar form for rule 303.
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
		
		// Two-child common_scalar form for rule 304.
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
		
		// One-child common_scalar form for rule 305; its child is usually a terminal token, which
		// enters as a null value with that token when position 1 is a terminal.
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
		
		// One-child common_scalar form for rule 306.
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
		
		// One-child common_scalar form for rule 307.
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
		
		// One-child common_scalar form for rule 308.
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
		
		// Last one-child common_scalar form, rule 309.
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
		
		// One-child static_scalar form for rule 311, the same shape as rules 310 and 315.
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
		
		// First four-child static_scalar form; rules 312 to 314 share this shape.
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
		
		// Four-child static_scalar form for rule 313, read from positions 1 to 4.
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
		
		// Last four-child static_scalar form, rule 314.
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
		
		// One-child static_scalar form for rule 315.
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
		
		// static_class_constant has only this three-child form here.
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
		
		// One-child scalar form for rule 318.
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
		
		// One-child scalar form for rule 319.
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
		
		// One-child scalar form for rule 320, the last of the one-child scalar forms.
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
		
		// First of the three four-child scalar forms (321 to 323).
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
		
		// Four-child scalar form for rule 322.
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
		
		// Last four-child scalar form, rule 323.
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
		
		// One-child possibly_binary form for rule 325, the same shape as rule 324.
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
		
		// class_constant has only this three-child form here.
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
		
		// Two-child static_array_pair_list form; rule 329 is the empty form of the same kind.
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
		
		// One-child possible_comma form; rule 331 is the empty form.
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
		
		// Three-child non_empty_static_array_pair_list form; rule 333 is the one-child form that
		// starts the list.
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
		
		// One-child non_empty_static_array_pair_list form, the start of the list.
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
		
		// Three-child non_empty_static_array_pair form; rule 335 is the one-child form.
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
		
		// One-child non_empty_static_array_pair form.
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
		
		// One-child variable form; rule 337 gives the five-child form of the same kind.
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
		
		// Two-child variable_properties form; each reduction of this rule adds one more
		// variable_property below the list built so far.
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
		
		// variable_property has only this three-child form here.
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
		
		// Three-child method_or_not form; rule 343 is the empty form.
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
		
		// One-child variable_without_objects form; rule 345 is the two-child form.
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
		
		// Two-child variable_without_objects form.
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
		
		// static_member has only this three-child form here.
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
		
		// First of three one-child base_variable_with_function_calls forms (347 to 349); child
		// count cannot separate them.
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
		
		// One-child base_variable_with_function_calls form for rule 348.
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
		
		// One-child base_variable_with_function_calls form for rule 349.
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
		
		// One-child base_variable form; rule 352 has the same shape and rule 351 has two children.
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
		
		// Two-child base_variable form, the only one of that count.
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
		
		// One-child base_variable form for rule 352.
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
		
		// Four-child reference_variable form, the same shape as rule 354.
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
		
		// Four-child reference_variable form for rule 354.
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
		
		// One-child reference_variable form, the only one of that count.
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
		
		// One-child compound_variable form; rules 357 and 358 have four and three children, so
		// each of the three is identified by its child count too.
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
		
		// Four-child compound_variable form.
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
		
		// Three-child compound_variable form.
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
		
		// One-child dim_offset form; rule 360 is the empty form.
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
		
		// One-child object_property form, the same shape as rule 362.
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
		
		// One-child object_property form for rule 362.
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
		
		// Four-child object_dim_list form, the same shape as rule 364; rule 365 is the one-child
		// form.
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
		
		// Four-child object_dim_list form for rule 364.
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
		
		// One-child object_dim_list form.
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
		
		// One-child variable_name form; rule 367 is the three-child form.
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
		
		// Three-child variable_name form.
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
		
		// One-child simple_indirect_reference form; rule 369 is the two-child form.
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
		
		// Two-child simple_indirect_reference form.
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
		
		// Three-child assignment_list form; rule 371 is the one-child form.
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
		
		// One-child assignment_list form.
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
		
		// One-child assignment_list_element form, the same shape as rule 373; rule 374 is the
		// empty form.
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
		
		// One-child assignment_list_element form for rule 373.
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
		
		// list_expression has only this four-child form here.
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
		
		// Two-child array_pair_list form; rule 377 is the empty form.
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
		
		// Three-child non_empty_array_pair_list form; rule 379 is the one-child form.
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
		
		// One-child non_empty_array_pair_list form.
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
		
		// One-child non_empty_array_pair form, the same shape as rule 382; rule 381 has three
		// children.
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
		
		// Three-child non_empty_array_pair form.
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
		
		// One-child non_empty_array_pair form for rule 382.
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
		
		// Four-child non_empty_array_pair_ref form; rule 384 is the two-child form.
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
		
		// Two-child non_empty_array_pair_ref form.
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
		
		// Two-child encaps_list form, the same shape as rule 386; rule 387 is the empty form.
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
		
		// Two-child encaps_list form for rule 386.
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
		
		// Two-child static_encaps_list form; rule 389 is the empty form.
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
		
		// Four-child encaps_var form, the only one of that count.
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
		
		// Three-child encaps_var form, the same shape as rules 393 and 395.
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
		
		// Three-child encaps_var form for rule 393.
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
		
		// Three-child encaps_var form for rule 395, the last of the encaps_var forms.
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
		
		// One-child encaps_var_offset form for rule 397.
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
		
		// One-child encaps_var_offset form for rule 398.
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
		
		// One-child encaps_var_offset form for rule 399.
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
		
		// One-child isset_variables form; rule 401 is the three-child form.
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
        // Delegates to the runtime parser; taking an Ast rather than any Object means every value
        // a rule action stores is an Ast, which is what getSym later casts to.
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
