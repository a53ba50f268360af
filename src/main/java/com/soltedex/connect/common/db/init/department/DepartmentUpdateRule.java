/*
 * Tells the framework to process departments by first updating matching rows and then inserting
 * missing ones, with external and database rows paired by name.
 */
package com.soltedex.connect.common.db.init.department;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class DepartmentUpdateRule extends AbstractUpdateRule {
	public UpdateSequence createUpdateSequence() {
		UpdateSequence updSeq = new UpdateSequence();
		// update existing rows first, then insert missing ones
		updSeq.addAction(UpdateSequence.UPDATE_IF_NO_CHANGE);
		updSeq.addAction(UpdateSequence.INSERT_DIFF);
		return updSeq;
	}

	public int createMatchType() {
		// The updater's findMatch likewise pairs rows by exact name, so a department renamed in
		// the file is treated as new and inserted.
		return MATCH_BY_NAME;
	}
}
