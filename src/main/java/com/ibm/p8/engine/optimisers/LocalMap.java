/*
 * Assigns the locals of one user-space function to numbered slots and keeps a second map of SSA
 * versions keyed by name plus defining op. The constructor fixes slot 0 for the last active code,
 * slot 1 for the VarMap, then $this for instance methods, then parameters, and snapshots the name
 * map. initStacks starts the nested stacks at the first free slot, and put, putSSALocal,
 * removeSSALocal and shift refuse to run once any nested slot is allocated. initForPropagation
 * gives each named local a root definition, and initIndices later restores the map and numbers the
 * non-parameter locals.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.bytecode.level2.LocalMode;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class LocalMap extends HashMap<ByteString, LocalSymbol> {
	/**
	 * Snapshot taken by backup, first at the end of the constructor; restore replaces the name map
	 * with it.
	 */
	private Map<ByteString, LocalSymbol> backUpLocalMap;
	/**
	 * SSA versions keyed by name and defining op, so one name can map to several symbols, one per
	 * definition.
	 */
	private Map<LocalKey, LocalSymbol> ssaLocalMap = new HashMap<LocalKey, LocalSymbol>() {		
		private static final long serialVersionUID = 77840091874L;

		@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<LocalKey, LocalSymbol> entry : ssaLocalMap.entrySet()) {
					LocalKey localKey = entry.getKey();
					LocalSymbol local = entry.getValue();
					sb.append("  ");
					sb.append(local);
					// Prints the key only when its name or op is a different object from the
					// symbol's defining op or that op's string, compared by reference.
					if (localKey.getName() != local.getSSAEdge().def().getByteString()
							|| localKey.getOp() != local.getSSAEdge().def()) {
						sb.append("    key: ");
						sb.append(localKey);
						sb.append('\n');
					}
				}
				return sb.toString();
			}
	};

	/**
	 * Set through useSSAMap; selects whether initIndices numbers the SSA versions or the plain
	 * named locals.
	 */
	private boolean isSSAMapInUse;

	public Set<LocalKey> getSSALocalKeySet() {
		return ssaLocalMap.keySet();
	}

	public Collection<LocalSymbol> getSSALocalValues() {
		return ssaLocalMap.values();
	}

	/**
	 * Key of the SSA map: a local's name paired with the op that defines that version; equality
	 * needs both to match.
	 */
	class LocalKey {

		private final ByteString name;
		private final Op op;
		private int hashcode;

		public ByteString getName() {
			return name;
		}
		public Op getOp() {
			return op;
		}

		LocalKey(ByteString name, Op op) {
			this.op = op;
			this.name = name;
		}

		@Override
		public int hashCode() {
			if (hashcode == 0) {
				final int MULTIPLY = 13;

				hashcode = name.hashCode(); 
				hashcode *= MULTIPLY;

				hashcode += op.getInteger();
				hashcode *= MULTIPLY;

				hashcode += op.getLineNumber();
			}
			return hashcode;
		}

		@Override
		public boolean equals(Object other) {
			// Unequal hashes rule out equality early; the full check still compares name and op
			// with equals.
			if (this.hashCode() == other.hashCode()) { // Cheap hashcode test first
				if (other instanceof LocalMap.LocalKey) {
					LocalKey otherKey = (LocalKey) other;
					if (this.name.equals(otherKey.name) && this.op.equals(otherKey.op)) {
						return true; 
					}
				}
			}
			return false;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append('<');
			name.appendName(sb);
			sb.append(", ");
			sb.append(op);
			sb.append('>');
			return sb.toString();
		}
	}

	/**
	 * Hands out helper slots above the named locals, drawing indices from the shared nestedIndex
	 * counter.
	 */
	class NestedStack implements LocalStack<InternalSymbol> {
		/**
		 * depth counts live entries; variablesInUse may hold more, because a non-temporary stack
		 * keeps popped slots for reuse.
		 */
		private int depth = 0;
		private final boolean isTemporary;
		private ArrayList<InternalSymbol> variablesInUse = new ArrayList<InternalSymbol>();

		public InternalSymbol push(Class clazz) {
			InternalSymbol var;
			// Reuses the slot left at this depth with its old index, so the class passed in is
			// ignored in that case.
			if (depth < variablesInUse.size()) {
				var = variablesInUse.get(depth);
			}
			else {
				// A new slot takes the current nested index and moves the counter past its shape:
				// nestedIndex 5 and shape 1 give index 5 and counter 6.
				var = new InternalSymbol(clazz);
				var.setIndex(LocalMap.this.nestedIndex);
				variablesInUse.add(var);
				LocalMap.this.nestedIndex += var.getShape();
			}
			depth++;
			return var;
		}

		public InternalSymbol peek() {
			// Throws IndexOutOfBoundsException when depth is zero.
			return variablesInUse.get(depth - 1);
		}

		public InternalSymbol pop() {
			depth--;
			InternalSymbol var = variablesInUse.get(depth);
			// A temporary stack gives the slot back by lowering the counter by its shape and
			// dropping the entry, so the next push makes a fresh symbol; other stacks keep it and
			// the counter never falls.
			if (isTemporary) {
				LocalMap.this.nestedIndex -= var.getShape();
				variablesInUse.remove(depth);
			}
			return var;
		}

		public InternalSymbol elementAt(int index) {
			// Indexes the backing list directly, so on a non-temporary stack it can return slots
			// above the current depth.
			return variablesInUse.get(index);
		}

		public boolean isEmpty() {
			return depth == 0;
		}

		NestedStack(boolean isTemp) {
			isTemporary = isTemp;
		}

		NestedStack() {
			this(false);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			int i = 0;
			// Lists every held slot newest first, numbered from 0 at the top, including slots
			// above the current depth.
			ListIterator<InternalSymbol> iter = variablesInUse.listIterator(variablesInUse.size());
			while (iter.hasPrevious()) {
				Symbol local = iter.previous();
				sb.append(String.format("[%03d]: ", i));
				sb.append(local);
				sb.append('\n');
				i++;
			}
			return sb.toString();
		}
	}

	/**
	 * First free slot after the named locals; grows in the constructor, initIndices and shift.
	 */
	private int nextIndex;
	/**
	 * Next free slot for nested stacks; initStacks starts it at nextIndex.
	 */
	private int nestedIndex;

	private LocalSymbol localThis;

	private InternalSymbol varMap;
	private InternalSymbol lastActive;

	private NestedStack variablesForForeach;
	private NestedStack variablesForList;
	private NestedStack variablesForCallPreparation;
	private NestedStack variablesForTryCatchBlock;

	public LocalStack<InternalSymbol> variablesForForeach() {
		return variablesForForeach;
	}

	public LocalStack<InternalSymbol> variablesForList() {
		return variablesForList;
	}

	public LocalStack<InternalSymbol> variablesForCallPreparation() {
		return variablesForCallPreparation;
	}

	public LocalStack<InternalSymbol> newStackOfTemporaryLocals() {
		return new NestedStack(true);
	}

	public LocalStack<InternalSymbol> variablesForTryCatchBlock() {
		return variablesForTryCatchBlock;
	}

	/**
	 * True while no nested slot lies above the named locals; since non-temporary stacks never
	 * release slots, it stays false after their first push until initStacks runs again.
	 */
	public boolean isStackEmpty() {
		return nestedIndex <= nextIndex;
	}

	/**
	 * Stacks made here allocate from nextIndex upward, so the named slots must be fixed first;
	 * each call replaces the earlier stacks and their slots.
	 */
	public void initStacks() {
		nestedIndex = nextIndex;
		variablesForForeach = new NestedStack();
		variablesForList = new NestedStack();
		variablesForCallPreparation = new NestedStack();
		variablesForTryCatchBlock = new NestedStack();
	}

	@Override
	public LocalSymbol put(ByteString key, LocalSymbol value) {
		if (!isStackEmpty()) {
			throw new IllegalStateException("LocalMap is in an illegal state for put "
					+ "(stack must be empty before a new mapping can be added to the map).");
		}
		return super.put(key, value);
	}

	public LocalSymbol putSSALocal(ByteString nameKey, Op opKey, LocalSymbol value) {
		if (!isStackEmpty()) {
			throw new IllegalStateException("LocalMap is in an illegal state for put "
					+ "(stack must be empty before a new mapping can be added to the map).");
		}
		return ssaLocalMap.put(new LocalKey(nameKey, opKey), value);
	}

	public LocalSymbol removeSSALocal(ByteString nameKey, Op opKey) {
		if (!isStackEmpty()) {
			throw new IllegalStateException("LocalMap is in an illegal state for put "
					+ "(stack must be empty before a new mapping can be added to the map).");
		}
		return ssaLocalMap.remove(new LocalKey(nameKey, opKey));
	}

	public LocalSymbol get(ByteString key) {
		return super.get(key);
	}

	public LocalSymbol getSSALocal(ByteString nameKey, Op opKey) {
		// Builds a fresh key; a lookup matches only when both name and op are equal.
		return ssaLocalMap.get(new LocalKey(nameKey, opKey));
	}

	private static final long serialVersionUID = -7017812348148001250L;

	private LocalMap(UserSpaceInvocable invocable, LocalMode localMode) {
		// A declaring class marks a method; only a non-static one gets a $this slot.
		boolean isPHPMethod = invocable.getDeclaringClassName() != null;
		boolean isPHPStatic = invocable.isStatic();
		boolean isPHPInstanceMethod = isPHPMethod && !isPHPStatic;
		// Slot 0 holds the last active executable code and slot 1 the VarMap; neither is entered
		// in the name map.
		nextIndex = 0;

		// general
		lastActive = new InternalSymbol(ExecutableCode.class);
		lastActive.setIndex(nextIndex++);

		varMap = new InternalSymbol(VarMap.class);
		varMap.setIndex(nextIndex++);

		if (isPHPInstanceMethod) {
			// $this is removed from the declared locals so the locals loop below cannot replace
			// this parameter symbol with a plain local.
			ByteString thisName = ThreadLocalRuntime.getRuntimeInterpreter().getCommonEncode("this").intern();
			invocable.getLocals().remove(thisName);
			localThis = new LocalSymbol(thisName, true);
			// put passes its guard here because nestedIndex is still 0 before initStacks; $this
			// counts as a parameter and takes slot 2.
			this.put(thisName, localThis);
			localThis.setIndex(nextIndex++);
		}

		// In MAIN mode only the fixed slots and $this are set up.
		if (localMode != LocalMode.MAIN) {
			ArrayList<UserSpaceInvocableParamInfo> params = invocable.getParameterInfoList();
			int numParams = params.size();
			for (int i=0;i<numParams;i++) {
				// A parameter whose name is already present is flagged duplicate and gets no slot;
				// the first occurrence keeps its slot.
				if (this.containsKey(params.get(i).getByteName())) {
					params.get(i).setIsDuplicate(true);
				}
				else {
					LocalSymbol param = new LocalSymbol(params.get(i).getByteName(), true);
					this.put(params.get(i).getByteName(), param);
					param.setIndex(nextIndex++);
				}
			}

			// Declared locals get no index here; initIndices numbers them later.
			for (int i = 0; i < invocable.getLocals().size(); i++) {
				this.put(invocable.getLocals().get(i), new LocalSymbol(invocable.getLocals().get(i)));
			}
		}
		backup();
		// nestedIndex is set when stacks are initialised.
	}

	public static LocalMap build(UserSpaceInvocable invocable, LocalMode localMode) {
		return new LocalMap(invocable, localMode);
	}

	/**
	 * Parameters keep their constructor indices; other symbols get consecutive slots by shape in
	 * HashMap order. Example: nextIndex 4 and shapes 1 and 2 give indices 4 and 5, leaving
	 * nextIndex 7.
	 */
	public void initIndices() {
		if (isSSAMapInUse) {
			restoreCurrentMap();
			// In SSA mode each version gets its own slot, so one name can take several.
			for (LocalSymbol local : ssaLocalMap.values()) {
				if (!local.isParam()) {
					local.setIndex(nextIndex);
					nextIndex += local.getShape();
				}
			}
		}
		else {
			restore();
			for (LocalSymbol local : this.values()) {
				if (!local.isParam()) {
					local.setIndex(nextIndex);
					nextIndex += local.getShape();
				}
			}
		}
	}

	/**
	 * Parameters get an ENTRY root at BOTTOM, other locals an UNSET_LOCAL root at UNSET; each root
	 * is also registered in the SSA map, which throws if nested slots are in use.
	 */
	public Op initForPropagation(CodeType code) {
		Op entryOp = code.get(0); 
		for (Map.Entry<ByteString, LocalSymbol> entry : this.entrySet()) {
			LocalSymbol local = entry.getValue();
			ByteString localName = entry.getKey();
			Op rootOp;
			if (local.isParam()) {
				rootOp = new Op(null, Op.Opcodes.ENTRY, localName);
				rootOp.setLatticeType(LatticeType.BOTTOM);
				local.setSSAEdge(new SSAEdge(rootOp));
				putSSALocal(localName, local.getSSAEdge().def(), local);
			}
			else {
				rootOp = new Op(null, Op.Opcodes.UNSET_LOCAL, localName);
				rootOp.setLatticeType(LatticeType.UNSET);
				local.setSSAEdge(new SSAEdge(rootOp));
				putSSALocal(localName, local.getSSAEdge().def(), local);
			}
			// Each root links ahead of the current entry and becomes the new entry: with locals a
			// then b the chain is root(b), root(a), first code op, and root(b) is returned. Order
			// follows HashMap iteration.
			FlowEdge.connect(rootOp, entryOp, true);
			entryOp = rootOp;
		}
		return entryOp;
	}

	/**
	 * Moves every named slot by the offset, so indices 2 and 3 with shift 3 become 5 and 6;
	 * lastActive and varMap are not in the map and keep their slots.
	 */
	public void shift(int shiftedPosition) {
		if (!isStackEmpty()) {
			throw new IllegalStateException("LocalMap is in an illegal state for shift "
					+ "(stack must be empty locals in map may be shifted).");
		}
		for (Symbol symbol : this.values()) {
			symbol.setIndex(symbol.index() + shiftedPosition);
		}
		nextIndex += shiftedPosition;
	}

	public Symbol localThis() {
		return localThis;
	}

	public Symbol varMap() {
		return varMap;
	}

	public Symbol lastActive() {
		return lastActive;
	}

	/**
	 * Parameters keep their backed-up symbols, and each non-parameter name is replaced by its SSA
	 * version whose def is UNSET_LOCAL, as made by initForPropagation; names with no such version
	 * are dropped.
	 */
	public void restoreCurrentMap() {
		assert isSSAMapInUse : "restoreCurrentMap should only be called when SSA locals are in use.";
		restore();
		Iterator<LocalSymbol> iter = this.values().iterator();
		while (iter.hasNext()) {
			LocalSymbol local = iter.next();
			if (!local.isParam()) {
				iter.remove();
			}
		}
		for (Map.Entry<LocalKey, LocalSymbol> entry : this.ssaLocalMap.entrySet()) {
			LocalSymbol local = entry.getValue();
			if (local.getSSAEdge().def().getOperation() == Op.Opcodes.UNSET_LOCAL) {
				ByteString localName = entry.getKey().getName();
				this.put(localName, local);
			}
		}
	}

	public void backup() {
		// Shallow copy: symbols are shared, so later index or SSA edge changes stay visible after
		// restore.
		backUpLocalMap = new HashMap<ByteString, LocalSymbol>(this);
	}

	public void restore() {
		// Any names added since the last backup are lost.
		this.clear();
		this.putAll(backUpLocalMap);
	}

	void useSSAMap(boolean isSSAMapInUse) {
		this.isSSAMapInUse = isSSAMapInUse;
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("localMap = \n");
		for (Map.Entry<ByteString, LocalSymbol> entry : this.entrySet()) {
			ByteString localKey = entry.getKey();
			LocalSymbol local = entry.getValue();
			sb.append("  ");
			sb.append(local);
			// Every entry needs an SSA edge with a def, as set by initForPropagation, before this
			// can print.
			if (localKey != local.getSSAEdge().def().getByteString()) { // Compares by reference
				sb.append("    key: ");
				localKey.appendName(sb);
				sb.append('\n');
			}
		}
		sb.append("ssaLocalMap = \n");
		sb.append(ssaLocalMap);

		sb.append("\n");
		// Stacks are null until initStacks runs; empty ones are skipped.
		if (variablesForForeach != null && !variablesForForeach.isEmpty()) {
			sb.append("\nvariablesForForeach:\n");
			sb.append(variablesForForeach);
		}
		if (variablesForList != null && !variablesForList.isEmpty()) {
			sb.append("\nvariablesForList:\n");
			sb.append(variablesForList);
		}
		if (variablesForCallPreparation != null && !variablesForCallPreparation.isEmpty()) {
			sb.append("\nvariablesForCallPreparation:\n");
			sb.append(variablesForCallPreparation);
		}
		if (variablesForTryCatchBlock != null && !variablesForTryCatchBlock.isEmpty()) {
			sb.append("\nvariablesForTryCatchBlock:\n");
			sb.append(variablesForTryCatchBlock);
		}
		return sb.toString();
	}
}
