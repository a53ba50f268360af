/*
 * Tells the framework to update existing report rows first and then insert missing ones, matching
 * external rows to stored rows by name.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * UpdateRule for jasperreport table.
 */
public class JasperReportUpdateRule extends AbstractUpdateRule {
	/** @see AbstractUpdateRule#createUpdateSequence() */
	public UpdateSequence createUpdateSequence() {
		// Consider only UpdateExisting (6) and Insert (2)
		UpdateSequence updSeq = new UpdateSequence();
    	updSeq.addAction(UpdateSequence.UPDATE_EXISTING);
    	updSeq.addAction(UpdateSequence.INSERT_DIFF);
    	return updSeq;
	}
	
	/** @see AbstractUpdateRule#createMatchType() */
	public int createMatchType(){
		// Agrees with the name comparison JasperReportUpdater uses when copying content.
		return MATCH_BY_NAME;
	}
}
