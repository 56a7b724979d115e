/*
 * Recycles MatchState objects through a synchronized free list.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.util.LinkedList;

public class StatePool {

	private LinkedList<MatchState> freeStates;

	public StatePool() {
		freeStates = new LinkedList<MatchState>();
	}

	synchronized MatchState acquire(DoubleArray table) {

		// The table argument is used only for a new state; a pooled state keeps the table it was
		// built with.
		return freeStates.isEmpty() ? new MatchState(table, this) : freeStates
				.pop();
	}

	synchronized void release(MatchState state) {

		state.reset();
		freeStates.add(state);
	}
}
