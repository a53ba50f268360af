package com.soltedex.connect.common.db.init.attribute;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * The Attribute update rule class.
 * Inserts the difference, deletes the difference and updates existing rows,
 * matching attributes by column name.
 */

public final class AttributeUpdateRule extends AbstractUpdateRule {

	/* (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdateRule#createUpdateSequence()
	 */
	@Override
	public UpdateSequence createUpdateSequence() {
		// The actions run in the order added, so new rows are inserted before stale ones are
		// marked and before the remaining rows are overwritten; each code must have a matching
		// case in AttributeUpdater.handleAction.
		UpdateSequence attributeUpdateSeq = new UpdateSequence();
		// insert difference, delete difference, update existing
		attributeUpdateSeq.addAction(UpdateSequence.INSERT_DIFF);
		attributeUpdateSeq.addAction(UpdateSequence.DELETE_DIFF);
		attributeUpdateSeq.addAction(UpdateSequence.UPDATE_EXISTING);
		return attributeUpdateSeq;
	}
	/* (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdateRule#createMatchType()
	 */
	@Override
	public int createMatchType() {
		// match by column name
		return MATCH_BY_NAME;
	}

}
