package com.soltedex.connect.common.db.init.fw;

import com.solritra.common.lib.VArray;

/**
 * Ordered sequence of update actions to be performed for a table object.
 */
public final class UpdateSequence {
	/**
	 * Returns the number of actions in the UpdateSequence.
	 * 
	 * @return number of actions in the sequence
	 */
	public int size() {
		return actions.size();
	}

	/**
	 * Returns the integer value of the action to be performed, where the integer
	 * value represents the update action (operation), and <code>index</code> is
	 * the position of the action in the update sequence.
	 * 
	 * @return action to be performed
	 */
	public int getAction(int index) {
		// Throws if index is outside 0..size()-1.
		return ((Integer) actions.elementAt(index)).intValue();
	}

	/**
	 * Adds an action to the update sequence. The type of action must be one of
	 * (DO_NOTHING, INSERT_ALL, INSERT_DIFF, DELETE_ALL, DELETE_DIFF,
	 * UPDATE_IF_NO_CHANGE, UPDATE_EXISTING).
	 * 
	 * @param action
	 */
	public void addAction(int action) {
		// Values are not checked against the constants, and duplicates are allowed; actions stay
		// in the order they were added.
		actions.addElement(new Integer(action));
	}

	private VArray actions = new VArray();
	
	/**
	 * Action codes stored in the sequence. The numbers are the only link to the handlers that read
	 * them, so existing values must not change.
	 */
	public static final int DO_NOTHING = 0;

	public static final int INSERT_ALL = 1;

	public static final int INSERT_DIFF = 2;

	public static final int DELETE_ALL = 3;

	public static final int DELETE_DIFF = 4;

	public static final int UPDATE_IF_NO_CHANGE = 5;

	public static final int UPDATE_EXISTING = 6;

}
