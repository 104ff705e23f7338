package com.ibm.p8.engine.parser.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import org.jikes.lpg.runtime.ParseTable;

/**
 * The parse tables of the PHP grammar. They are too large for array literals, so they are built
 * once, when this class is loaded, from the Rule classes (Rule.RULES): the LR(0) states, then
 * LALR(1) look-aheads by propagation. A shift/reduce conflict is resolved in favour of the shift,
 * a reduce/reduce conflict in favour of the lower rule number. Operator precedence needs no
 * declarations: the grammar layers it in its pw_* nonterminals.
 * Terminal actions: 0 error, n &gt; 0 shift to state n, -r reduce by rule r, ACCEPT_ACTION.
 * Symbols: the terminals keep their PHPParsersym numbers, the nonterminals follow from
 * NUM_TOKENS + 1 in the order their first rule comes.
 */
public class PHPParserprs implements ParseTable, PHPParsersym {

	private static final int ACCEPT_ACTION = Integer.MAX_VALUE;

	private static final int START_STATE = 1;

	/** Nonterminal names, the first being that of the start symbol's augmenting goal. */
	private static String[] nonterminalNames;

	/** Left-hand symbol and size of each rule; rule 0 is goal ::= top_statement_list. */
	private static int[] ruleLhs;

	private static int[] ruleSize;

	/** action[state][terminal] and gotoState[state][nonterminal - NUM_TOKENS - 1]. */
	private static int[][] action;

	private static int[][] gotoState;

	private static int[] asiTable;

	private static int[] asrTable;

	static {
		build();
	}

	/**
	 * The name of a symbol as a syntax error shows it: a terminal of fixed spelling is named by
	 * that spelling, quoted (';'), as keywords are; the other terminals by their grammar name.
	 */
	public String name(int i) {
		if (i <= NUM_TOKENS) {
			for (int k = 0; k < TokenKindMap.FIXED_KINDS.length; k++) {
				if (TokenKindMap.FIXED_KINDS[k] == i) {
					return "'" + TokenKindMap.FIXED_TEXTS[k] + "'";
				}
			}
			return orderedTerminalSymbols[i];
		}
		return nonterminalNames[i - NUM_TOKENS - 1];
	}

	public int terminalIndex(int i) {
		return i;
	}

	public int asr(int i) {
		return asrTable[i];
	}

	public int asi(int state) {
		return asiTable[state];
	}

	public int getEoftSymbol() {
		return $eof;
	}

	public int getErrorSymbol() {
		return $error;
	}

	public int getStartState() {
		return START_STATE;
	}

	public int tAction(int state, int terminal) {
		if (terminal < 0 || terminal > NUM_TOKENS) {
			return 0;
		}
		return action[state][terminal];
	}

	public int ntAction(int state, int rule) {
		return gotoState[state][ruleLhs[rule] - NUM_TOKENS - 1];
	}

	public int rhs(int rule) {
		return ruleSize[rule];
	}

	public int getAcceptAction() {
		return ACCEPT_ACTION;
	}

	/** Symbol numbers and items of the grammar, kept only while the tables are built. */
	private static int[][] ruleRhs;

	private static int numSymbols;

	/** First item of each rule; item ruleItem[r] + d has its dot before right-hand symbol d. */
	private static int[] ruleItem;

	private static int[] itemRule;

	private static int[] itemDot;

	/** The terminals that can start what follows the symbol after an item's dot, and whether that rest can be empty. */
	private static BitSet[] restFirst;

	private static boolean[] restNullable;

	/** Rules of each nonterminal. */
	private static int[][] rulesOf;

	private static void build() {
		readGrammar();
		computeItems();
		List<int[]> kernels = new ArrayList<int[]>();
		List<int[]> transitions = new ArrayList<int[]>();
		buildStates(kernels, transitions);
		BitSet[][] lookaheads = computeLookaheads(kernels, transitions);
		buildActions(kernels, transitions, lookaheads);
		ruleRhs = null;
		ruleItem = null;
		itemRule = null;
		itemDot = null;
		restFirst = null;
		restNullable = null;
		rulesOf = null;
	}

	private static void readGrammar() {
		Rule[] rules = Rule.RULES;
		HashMap<String, Integer> terminals = new HashMap<String, Integer>();
		for (int i = 1; i <= NUM_TOKENS; i++) {
			terminals.put(orderedTerminalSymbols[i], Integer.valueOf(i));
		}
		HashMap<String, Integer> nonterminals = new HashMap<String, Integer>();
		List<String> names = new ArrayList<String>();
		names.add("$goal");
		for (int r = 1; r < rules.length; r++) {
			String lhs = rules[r].getLhs();
			if (!nonterminals.containsKey(lhs)) {
				nonterminals.put(lhs, Integer.valueOf(NUM_TOKENS + 1 + names.size()));
				names.add(lhs);
			}
		}
		nonterminalNames = names.toArray(new String[names.size()]);
		numSymbols = NUM_TOKENS + 1 + names.size();
		ruleLhs = new int[rules.length];
		ruleSize = new int[rules.length];
		ruleRhs = new int[rules.length][];
		ruleLhs[0] = NUM_TOKENS + 1;
		ruleSize[0] = 1;
		ruleRhs[0] = new int[] { nonterminals.get(rules[1].getLhs()).intValue() };
		for (int r = 1; r < rules.length; r++) {
			ruleLhs[r] = nonterminals.get(rules[r].getLhs()).intValue();
			ruleSize[r] = rules[r].getSize();
			ruleRhs[r] = new int[ruleSize[r]];
			for (int i = 0; i < ruleSize[r]; i++) {
				String symbol = rules[r].getRhs(i);
				Integer number = rules[r].isTerminal(i) ? terminals.get(symbol) : nonterminals.get(symbol);
				if (number == null) {
					throw new IllegalStateException(rules[r] + ": no terminal or rule for " + symbol);
				}
				ruleRhs[r][i] = number.intValue();
			}
		}
		int[] counts = new int[numSymbols];
		for (int r = 0; r < ruleLhs.length; r++) {
			counts[ruleLhs[r]]++;
		}
		rulesOf = new int[numSymbols][];
		for (int s = 0; s < numSymbols; s++) {
			rulesOf[s] = new int[counts[s]];
			counts[s] = 0;
		}
		for (int r = 0; r < ruleLhs.length; r++) {
			rulesOf[ruleLhs[r]][counts[ruleLhs[r]]++] = r;
		}
	}

	private static void computeItems() {
		int numRules = ruleLhs.length;
		ruleItem = new int[numRules];
		int numItems = 0;
		for (int r = 0; r < numRules; r++) {
			ruleItem[r] = numItems;
			numItems += ruleSize[r] + 1;
		}
		itemRule = new int[numItems];
		itemDot = new int[numItems];
		for (int r = 0; r < numRules; r++) {
			for (int d = 0; d <= ruleSize[r]; d++) {
				itemRule[ruleItem[r] + d] = r;
				itemDot[ruleItem[r] + d] = d;
			}
		}
		// nullable nonterminals and FIRST sets, to a fixed point
		boolean[] nullable = new boolean[numSymbols];
		BitSet[] first = new BitSet[numSymbols];
		for (int s = 0; s < numSymbols; s++) {
			first[s] = new BitSet();
			if (s <= NUM_TOKENS) {
				first[s].set(s);
			}
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int r = 0; r < numRules; r++) {
				int lhs = ruleLhs[r];
				int i = 0;
				for (; i < ruleSize[r]; i++) {
					int symbol = ruleRhs[r][i];
					int before = first[lhs].cardinality();
					first[lhs].or(first[symbol]);
					changed |= first[lhs].cardinality() != before;
					if (!nullable[symbol]) {
						break;
					}
				}
				if (i == ruleSize[r] && !nullable[lhs]) {
					nullable[lhs] = true;
					changed = true;
				}
			}
		}
		// for an item A ::= x . B y, what y can start with and whether y can be empty
		restFirst = new BitSet[numItems];
		restNullable = new boolean[numItems];
		for (int item = 0; item < numItems; item++) {
			int r = itemRule[item];
			restFirst[item] = new BitSet();
			restNullable[item] = true;
			for (int i = itemDot[item] + 1; i < ruleSize[r] && restNullable[item]; i++) {
				restFirst[item].or(first[ruleRhs[r][i]]);
				restNullable[item] = nullable[ruleRhs[r][i]];
			}
		}
	}

	private static int nextSymbol(int item) {
		int r = itemRule[item];
		return itemDot[item] < ruleSize[r] ? ruleRhs[r][itemDot[item]] : -1;
	}

	/**
	 * The LR(0) states: each is known by its kernel items; transitions.get(s)[symbol] is the state
	 * entered from s over symbol, or 0. State 0 is left empty.
	 */
	private static void buildStates(List<int[]> kernels, List<int[]> transitions) {
		HashMap<String, Integer> known = new HashMap<String, Integer>();
		kernels.add(new int[0]);
		transitions.add(new int[numSymbols]);
		int[] startKernel = { ruleItem[0] };
		kernels.add(startKernel);
		known.put(Arrays.toString(startKernel), Integer.valueOf(START_STATE));
		boolean[] added = new boolean[numSymbols];
		for (int s = START_STATE; s < kernels.size(); s++) {
			int[] closure = closure(kernels.get(s), added);
			int[] row = new int[numSymbols];
			for (int symbol = 1; symbol < numSymbols; symbol++) {
				int count = 0;
				for (int item : closure) {
					if (nextSymbol(item) == symbol) {
						count++;
					}
				}
				if (count == 0) {
					continue;
				}
				int[] kernel = new int[count];
				count = 0;
				for (int item : closure) {
					if (nextSymbol(item) == symbol) {
						kernel[count++] = item + 1;
					}
				}
				Arrays.sort(kernel);
				String key = Arrays.toString(kernel);
				Integer target = known.get(key);
				if (target == null) {
					target = Integer.valueOf(kernels.size());
					known.put(key, target);
					kernels.add(kernel);
				}
				row[symbol] = target.intValue();
			}
			transitions.add(row);
		}
	}

	/** The kernel items followed by the first items of every rule they lead to. */
	private static int[] closure(int[] kernel, boolean[] added) {
		Arrays.fill(added, false);
		int[] items = Arrays.copyOf(kernel, kernel.length + 16);
		int count = kernel.length;
		for (int i = 0; i < count; i++) {
			int symbol = nextSymbol(items[i]);
			if (symbol > NUM_TOKENS && !added[symbol]) {
				added[symbol] = true;
				for (int r : rulesOf[symbol]) {
					if (count == items.length) {
						items = Arrays.copyOf(items, count * 2);
					}
					items[count++] = ruleItem[r];
				}
			}
		}
		return Arrays.copyOf(items, count);
	}

	/**
	 * LR(1) closure of items with look-ahead sets. Returns the items reached; their look-aheads
	 * are left in las (indexed by item), to be cleared by the caller.
	 */
	private static int[] closure1(int[] seeds, BitSet[] seedLas, BitSet[] las) {
		int[] items = new int[64];
		int count = 0;
		int[] work = new int[64];
		int top = 0;
		for (int i = 0; i < seeds.length; i++) {
			if (las[seeds[i]] == null) {
				las[seeds[i]] = new BitSet();
				items = append(items, count++, seeds[i]);
			}
			las[seeds[i]].or(seedLas[i]);
			work = append(work, top++, seeds[i]);
		}
		while (top > 0) {
			int item = work[--top];
			int symbol = nextSymbol(item);
			if (symbol <= NUM_TOKENS) {
				continue;
			}
			BitSet la = (BitSet) restFirst[item].clone();
			if (restNullable[item]) {
				la.or(las[item]);
			}
			for (int r : rulesOf[symbol]) {
				int start = ruleItem[r];
				if (las[start] == null) {
					las[start] = new BitSet();
					items = append(items, count++, start);
				}
				int before = las[start].cardinality();
				las[start].or(la);
				if (las[start].cardinality() != before) {
					work = append(work, top++, start);
				}
			}
		}
		return Arrays.copyOf(items, count);
	}

	private static int[] append(int[] array, int index, int value) {
		if (index == array.length) {
			array = Arrays.copyOf(array, index * 2);
		}
		array[index] = value;
		return array;
	}

	/**
	 * LALR(1) look-aheads of every kernel item, by the propagation method: the closure of each
	 * kernel item under a marker look-ahead shows which look-aheads arise on their own in the
	 * states it leads to, and which pass through from it.
	 */
	private static BitSet[][] computeLookaheads(List<int[]> kernels, List<int[]> transitions) {
		final int marker = NUM_TOKENS + 1;
		int numStates = kernels.size();
		BitSet[][] las = new BitSet[numStates][];
		int[][][] propagate = new int[numStates][][];
		for (int s = START_STATE; s < numStates; s++) {
			int[] kernel = kernels.get(s);
			las[s] = new BitSet[kernel.length];
			propagate[s] = new int[kernel.length][];
			for (int k = 0; k < kernel.length; k++) {
				las[s][k] = new BitSet();
			}
		}
		las[START_STATE][0].set($eof);
		BitSet[] itemLas = new BitSet[itemRule.length];
		BitSet markerSet = new BitSet();
		markerSet.set(marker);
		for (int s = START_STATE; s < numStates; s++) {
			int[] kernel = kernels.get(s);
			for (int k = 0; k < kernel.length; k++) {
				int[] reached = closure1(new int[] { kernel[k] }, new BitSet[] { markerSet }, itemLas);
				int[] targets = new int[8];
				int numTargets = 0;
				for (int item : reached) {
					int symbol = nextSymbol(item);
					if (symbol > 0) {
						int t = transitions.get(s)[symbol];
						int index = Arrays.binarySearch(kernels.get(t), item + 1);
						BitSet la = itemLas[item];
						if (la.get(marker)) {
							targets = append(targets, numTargets++, t);
							targets = append(targets, numTargets++, index);
						}
						BitSet own = (BitSet) la.clone();
						own.clear(marker);
						las[t][index].or(own);
					}
					itemLas[item] = null;
				}
				propagate[s][k] = Arrays.copyOf(targets, numTargets);
			}
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int s = START_STATE; s < numStates; s++) {
				for (int k = 0; k < las[s].length; k++) {
					int[] targets = propagate[s][k];
					for (int i = 0; i < targets.length; i += 2) {
						BitSet target = las[targets[i]][targets[i + 1]];
						int before = target.cardinality();
						target.or(las[s][k]);
						changed |= target.cardinality() != before;
					}
				}
			}
		}
		return las;
	}

	/**
	 * The action and goto tables, and the expected terminals of each state (asi/asr) that
	 * syntax errors are reported with.
	 */
	private static void buildActions(List<int[]> kernels, List<int[]> transitions, BitSet[][] lookaheads) {
		int numStates = kernels.size();
		action = new int[numStates][NUM_TOKENS + 1];
		gotoState = new int[numStates][numSymbols - NUM_TOKENS - 1];
		asiTable = new int[numStates];
		int[] expected = new int[1024];
		int numExpected = 1;
		BitSet[] itemLas = new BitSet[itemRule.length];
		for (int s = START_STATE; s < numStates; s++) {
			int[] row = transitions.get(s);
			for (int symbol = 1; symbol < numSymbols; symbol++) {
				if (symbol <= NUM_TOKENS) {
					action[s][symbol] = row[symbol];
				} else {
					gotoState[s][symbol - NUM_TOKENS - 1] = row[symbol];
				}
			}
			int[] reached = closure1(kernels.get(s), lookaheads[s], itemLas);
			for (int item : reached) {
				if (nextSymbol(item) < 0) {
					int rule = itemRule[item];
					BitSet la = itemLas[item];
					for (int t = la.nextSetBit(0); t >= 0 && t <= NUM_TOKENS; t = la.nextSetBit(t + 1)) {
						int current = action[s][t];
						if (rule == 0) {
							action[s][t] = ACCEPT_ACTION;
						} else if (current == 0 || (current < 0 && rule < -current)) {
							action[s][t] = -rule;
						}
					}
				}
			}
			for (int item : reached) {
				itemLas[item] = null;
			}
			asiTable[s] = numExpected;
			for (int t = 1; t <= NUM_TOKENS; t++) {
				if (action[s][t] != 0) {
					expected = append(expected, numExpected++, t);
				}
			}
			expected = append(expected, numExpected++, 0);
		}
		asrTable = Arrays.copyOf(expected, numExpected);
	}
}
