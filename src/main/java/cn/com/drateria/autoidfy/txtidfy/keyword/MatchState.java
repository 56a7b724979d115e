/*
 * Walks a double-array trie one character at a time to find keywords, with two kinds of wildcard
 * edges. feed records the character and dispatches on mode. Where a reached cell allows a
 * wildcard, copies taken from the StatePool are put in branchings so several match paths can run
 * side by side. takePendingValue hands out a matched word index and clears it to -1.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.util.LinkedList;
import java.util.List;

class MatchState implements Cloneable {

	public static final int MODE_BRANCHING = 0;
	public static final int MODE_WILDCARD_ANY_ROUNT = 1;
	public static final int MODE_WILDCARD_SHIFTS = 2;

	public static final int DECISION_MATCHED = 1;
	public static final int DECISION_CANNOT_MATCH = 2;
	public static final int DECISION_MAYBE_MATCH = 3;

	int lastValue;// 上一次转移到当前字的值(父字)
	int position;// 当前字的下标
	int pendingValue;// 匹配上的目标值

	private StringBuilder text;
	private int mode;// 匹配状态模式
	private int extra;

	private DoubleArray table;
	private StatePool pool;
	/**
	 * Grows across feed calls until reset; copy gives each new state an empty list, so children do
	 * not inherit their parent's branches.
	 */
	private List<MatchState> branchings;

	public MatchState(DoubleArray table, StatePool pool) {
		this.table = table;
		this.pool = pool;
		this.branchings = new LinkedList<MatchState>();
		reset();
	}

	// Normal transition; spawns wildcard states where the cell allows them.
	private int advanceInitial(char c) {

		// The child cell index is the parent's base plus the character code, e.g. from the root
		// (base 1) the character 'a' (97) leads to cell 98.
		int next = lastValue + c;
		DoubleArrayCell cell = table.getCell(next);
		if (cell == null) {
			return DECISION_CANNOT_MATCH;
		}
		int nextBaseValue = cell.base;
		int nextCheckValue = cell.check;

		// The cell is this node's child only if the absolute check equals the current cell index.
		// The sign is kept apart because a negative check marks the end of a word.
		if (Math.abs(nextCheckValue) != position) {
			return DECISION_CANNOT_MATCH;
		}

		lastValue = nextBaseValue;
		position = next;

		if (cell.isSingleWildcard()) {
			branchings.add(spawnTail(this));
		}
		if (cell.isAllWildcard()) {
			branchings.add(spawnShift(this));
		}
		// A positive check means the path goes on; a negative one means a word ends here, and its
		// index waits in pendingValue.
		if (nextCheckValue > 0) {
			return DECISION_MAYBE_MATCH;
		} else {
			pendingValue = cell.wordIndex;
			return DECISION_MATCHED;
		}
	}

	// up to current position, any character can match; this state stays
	// and a branch is spawned when the character leads on.
	private int advanceAfterBranch(char c) {

		int next = lastValue + c;
		DoubleArrayCell cell = table.getCell(next);
		// In this mode a missing or foreign cell does not end the state: it absorbs the character
		// and keeps waiting.
		if (cell == null)
			return DECISION_MAYBE_MATCH;
		int nextBaseValue = cell.base;
		int nextCheckValue = cell.check;

		if (Math.abs(nextCheckValue) == position) {
			// This state stays where it is and a copy in normal mode follows the edge, so the
			// wildcard can still cover later characters.
			MatchState nextState = copy();
			nextState.setMode(MODE_BRANCHING);
			nextState.lastValue = nextBaseValue;
			nextState.position = next;
			branchings.add(nextState);

			// MODE_WILDCARD_ANY_ROUNT
			if (cell.isSingleWildcard()) {
				MatchState sinWildCard = nextState.spawnTail(nextState);
				sinWildCard.setMode(MODE_WILDCARD_ANY_ROUNT);
				branchings.add(sinWildCard);
			}
			// MODE_WILDCARD_SHIFTS
			if (cell.isAllWildcard()) {
				MatchState ashWildCard = nextState.spawnShift(nextState);
				ashWildCard.setMode(MODE_WILDCARD_SHIFTS);
				branchings.add(ashWildCard);
			}
			if (nextCheckValue > 0) {
				return DECISION_MAYBE_MATCH;
			} else {
				pendingValue = cell.wordIndex;
				return DECISION_MATCHED;
			}
		} else {
			return DECISION_MAYBE_MATCH;
		}
	}

	// single-character wildcard: consumes one character, then back to normal mode
	private int advanceAfterSkip(char c) {
		// The character was already covered by the edge taken in spawnTail, so it is not looked
		// up; the state only returns to normal mode.
		mode = MODE_BRANCHING;
		return pendingValue >= 0 ? DECISION_MATCHED : DECISION_MAYBE_MATCH;
	}

	public int feed(char c) {
		text.append(c);
		switch (mode) {
		case MODE_WILDCARD_ANY_ROUNT:
			return advanceAfterSkip(c);
		case MODE_WILDCARD_SHIFTS:
			return advanceAfterBranch(c);
		default:
			return advanceInitial(c);
		}
	}

	public void reset() {
		// Cell 1 acts as the root: it is both the base for the first step and the index that
		// first-level cells must check back to.
		lastValue = 1;
		position = 1;
		pendingValue = -1;
		mode = MODE_BRANCHING;
		extra = 0;
		branchings.clear();
		text = new StringBuilder();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int takePendingValue() {
		int val = pendingValue;
		pendingValue = -1;
		return val;
	}

	// Follows the any-length wildcard edge (offset 42)
	private MatchState spawnShift(MatchState base) {

		MatchState ashWildCard = base.copy();
		ashWildCard.setMode(MODE_WILDCARD_SHIFTS);
		// The offset is added to this state's lastValue, so base must be this state, as it is in
		// every call here.
		int next = lastValue + 42;

		ashWildCard.lastValue = table.getCell(next).base;
		ashWildCard.position = next;
		return ashWildCard;
	}

	// 生成模糊匹配：follows the single-character wildcard edge (offset 63)
	private MatchState spawnTail(MatchState base) {

		MatchState sinWildCard = base.copy();
		int next = lastValue + 63;
		DoubleArrayCell cell = table.getCell(next);

		sinWildCard.lastValue = cell.base;
		sinWildCard.position = next;
		sinWildCard.setMode(MODE_WILDCARD_ANY_ROUNT);
		// A negative check means the wildcard edge itself ends a word, so advanceAfterSkip reports
		// MATCHED on the next character.
		if (cell.check < 0) {
			sinWildCard.pendingValue = cell.wordIndex;
		}
		return sinWildCard;
	}

	protected MatchState copy() {

		// A pooled state comes back reset; the fields set below are then copied over from this
		// one.
		MatchState ms = pool.acquire(table);
		ms.position = this.position;
		ms.lastValue = this.lastValue;
		ms.pendingValue = this.pendingValue;
		ms.mode = this.mode;
		// A new builder, so appends on the copy leave this state's text unchanged.
		ms.text = new StringBuilder(this.text);
		ms.branchings.clear();
		return ms;
	}

	@Override
	protected Object clone() {

		return copy();
	}

	public List<MatchState> getBranchings() {

		return branchings;
	}

	@Override
	public String toString() {

		return text.toString();
	}
}
