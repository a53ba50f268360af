package com.soltedex.connect.common.db.init.emailclient;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the update rule for Email Client.
 */
public final class EmailClientUpdateRule extends AbstractUpdateRule
{
    /**
     * EmailClientUpdateRule constructor.
     */
    public EmailClientUpdateRule()
    {
        super();
    }

    /**
     * Creates a database update sequence object to control the actions
     * to update the database view.
     *
     * @return An <code>UpdateSequence</code> object representing the
     *         sequence actions to update the database view.
     */
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();

        // Action 2 is the only one queued, and it is the only action
        // EmailClientUpdater.handleAction accepts; adding another here also needs a case there.
        updSeq.addAction(UpdateSequence.INSERT_DIFF);

        return updSeq;
    }

    /**
     * Creates the matching type for comparing the external view and
     * the database view.
     *
     * @return integer flag representing the matching type.
     */
    public int createMatchType()
    {
        // Kept the same as XMailerUpdateRule, which also returns 2.
        return MATCH_BY_NAME;
    }
}
