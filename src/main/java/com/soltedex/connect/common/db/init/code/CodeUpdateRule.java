package com.soltedex.connect.common.db.init.code;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the update rule class for objects of type Code
 *
 */
public final class CodeUpdateRule extends AbstractUpdateRule
{
    /**
     * This method creates an UpdateSequence which is as follows:
     * First delete all Codes (action 3)
     * Then Insert all Codes (action 1)
     *
     * @return The UpdateSequence for Code
     */
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();
        // Deleting first means every code present afterwards comes from the external files, so
        // codes dropped from the files leave the database.
        updSeq.addAction(UpdateSequence.DELETE_ALL);
        updSeq.addAction(UpdateSequence.INSERT_ALL);
        return updSeq;
    }

    /**
     * This method creates the MatchType for Code
     *
     * @return MatchType 1
     */
    public int createMatchType()
    {
        return MATCH_BY_ID;
    }
}
