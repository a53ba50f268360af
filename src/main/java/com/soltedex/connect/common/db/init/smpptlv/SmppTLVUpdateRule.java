/*
 * Tells the framework how to merge external SmppTLV rows into the database: rows are paired by
 * name, and the sequence lists the update action before the insert action.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class SmppTLVUpdateRule extends AbstractUpdateRule
{
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();

        updSeq.addAction( UpdateSequence.UPDATE_IF_NO_CHANGE ); // update
        updSeq.addAction( UpdateSequence.INSERT_DIFF ); // insert

        return updSeq;
    }

    public int createMatchType()
    {
        return MATCH_BY_NAME;
    }
}
