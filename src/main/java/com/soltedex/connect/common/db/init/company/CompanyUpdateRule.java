package com.soltedex.connect.common.db.init.company;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the update rule class for objects of type Company
 *
 */
public final class CompanyUpdateRule extends AbstractUpdateRule
{
    /**
     * This method creates an UpdateSequence which is as follows:
     * First action 5 (which CompanyUpdater accepts without doing anything)
     * Then action 2, inserting the companies that are not yet in the database
     *
     * @return The UpdateSequence for companies
     */
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();
        // CompanyUpdater accepts action 5 and does nothing with it.
        updSeq.addAction(UpdateSequence.UPDATE_IF_NO_CHANGE);
        // Only companies not already in the database are inserted, so existing company rows are
        // kept.
        updSeq.addAction(UpdateSequence.INSERT_DIFF);
        return updSeq;
    }

    /**
     * This method creates the MatchType for Company
     *
     * @return MatchType 1
     */
    public int createMatchType()
    {
        return MATCH_BY_ID;
    }
}
