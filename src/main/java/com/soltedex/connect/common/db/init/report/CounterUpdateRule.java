/*
 * Tells the framework how counters are synced: stale database rows are removed, new seeded rows
 * are added, and rows are matched by name.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * 
 * CounterUpdateRule
 */

final public class CounterUpdateRule extends AbstractUpdateRule
{
    // Constructor
    public CounterUpdateRule()
    {
    }
    
    /**
     * UPDATE_EXISTING is not in this sequence, so CounterUpdater's update branch is not run under
     * this rule.
     */
    public UpdateSequence createUpdateSequence()
    {
	UpdateSequence v_updSeq = new UpdateSequence();
	
	// delete first, then insert
	v_updSeq.addAction(UpdateSequence.DELETE_DIFF);
	v_updSeq.addAction(UpdateSequence.INSERT_DIFF);

	return v_updSeq;
    }
    
    public int createMatchType()
    {
        return MATCH_BY_NAME;
    }
}
