package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's deterministic parser, which
 * cannot be had. A plain LR shift-reduce driver: it reads the kinds of the tokens of an
 * ITokenSource, looks each up in the ParseTable, and calls the RuleAction for every reduction.
 * A symbol's slot on the stack holds the value its reduction stored with setSym1 (null for a
 * terminal) and the index of its first token.
 */
public class DeterministicParser implements IParser {

	private ITokenSource tokStream;

	private ParseTable prs;

	private RuleAction ra;

	private int[] stateStack = new int[256];

	private int[] locationStack = new int[256];

	private Object[] parseStack = new Object[256];

	/** Top of the stacks. */
	private int stateStackTop;

	/** Size of the rule being reduced, and the slot of its first symbol. */
	private int ruleSize;

	private int firstSlot;

	public DeterministicParser(ITokenSource tokStream, ParseTable prs, RuleAction ra) throws BadParseSymFileException {
		if (tokStream == null || prs == null || ra == null) {
			throw new BadParseSymFileException("A token source, a parse table and a rule action are all needed");
		}
		this.tokStream = tokStream;
		this.prs = prs;
		this.ra = ra;
	}

	public Object parse() throws BadParseException {
		stateStackTop = 0;
		stateStack[0] = prs.getStartState();
		locationStack[0] = 0;
		parseStack[0] = null;
		int curtok = tokStream.getNextToken();
		int kind = tokStream.getKind(curtok);
		for (;;) {
			int state = stateStack[stateStackTop];
			int act = prs.tAction(state, kind);
			if (act == prs.getAcceptAction()) {
				return parseStack[stateStackTop];
			} else if (act > 0) {
				push(act, curtok, null);
				curtok = tokStream.getNextToken();
				kind = tokStream.getKind(curtok);
			} else if (act < 0) {
				int rule = -act;
				ruleSize = prs.rhs(rule);
				firstSlot = stateStackTop - ruleSize + 1;
				if (ruleSize == 0) {
					// an empty symbol starts at the look-ahead token and has no value yet
					ensureCapacity(firstSlot);
					locationStack[firstSlot] = curtok;
					parseStack[firstSlot] = null;
				}
				ra.ruleAction(rule);
				stateStackTop = firstSlot;
				stateStack[stateStackTop] = prs.ntAction(stateStack[stateStackTop - 1], rule);
			} else {
				throw new BadParseException(curtok, state);
			}
		}
	}

	private void push(int state, int token, Object value) {
		ensureCapacity(++stateStackTop);
		stateStack[stateStackTop] = state;
		locationStack[stateStackTop] = token;
		parseStack[stateStackTop] = value;
	}

	private void ensureCapacity(int top) {
		if (top >= stateStack.length) {
			int size = stateStack.length * 2;
			stateStack = java.util.Arrays.copyOf(stateStack, size);
			locationStack = java.util.Arrays.copyOf(locationStack, size);
			parseStack = java.util.Arrays.copyOf(parseStack, size);
		}
	}

	public int getToken(int i) {
		return locationStack[firstSlot + i - 1];
	}

	public Object getSym(int i) {
		return parseStack[firstSlot + i - 1];
	}

	public void setSym1(Object ast) {
		parseStack[firstSlot] = ast;
	}
}
