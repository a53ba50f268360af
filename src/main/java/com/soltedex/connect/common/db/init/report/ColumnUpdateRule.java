/*
 * Tells the framework to update report columns in three steps, in this order: delete obsolete
 * rows, insert new ones, then refresh existing ones. Database and external rows are matched by
 * name.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class ColumnUpdateRule extends AbstractUpdateRule {

	public UpdateSequence createUpdateSequence() {
		
		UpdateSequence updSeq = new UpdateSequence();
		updSeq.addAction(UpdateSequence.DELETE_DIFF);
		updSeq.addAction(UpdateSequence.INSERT_DIFF);
		updSeq.addAction(UpdateSequence.UPDATE_EXISTING);		
		return updSeq;
		
	}

	public int createMatchType() {
		return MATCH_BY_NAME;
	}

}
