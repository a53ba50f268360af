package com.soltedex.connect.common.db.init.attribute;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * The AttributeValue update rule class.
 * Only inserts the difference, matching by column name.
 */

public final class AttributeValueUpdateRule extends AbstractUpdateRule {

	/* (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdateRule#createUpdateSequence()
	 */
	@Override
	public UpdateSequence createUpdateSequence() {
		UpdateSequence attributeValueUpdateSeq = new UpdateSequence();
		// insert difference
		attributeValueUpdateSeq.addAction(UpdateSequence.INSERT_DIFF);
		return attributeValueUpdateSeq;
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
