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
     * Delete (4) runs before insert (2), so counters missing from the definitions, and the report
     * columns that use them, are removed before new counters are added.
     */
    public UpdateSequence createUpdateSequence()
    {
	UpdateSequence v_updSeq = new UpdateSequence();
	
	// delete first, then insert
	v_updSeq.addAction(4);
	v_updSeq.addAction(2);

	return v_updSeq;
    }
    
    /**
     * Match type 2 is passed to the framework unchanged.
     */
    public int createMatchType()
    {
        return 2;
    }
}
