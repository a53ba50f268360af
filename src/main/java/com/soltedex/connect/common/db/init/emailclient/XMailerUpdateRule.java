package com.soltedex.connect.common.db.init.emailclient;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the update rule for X-Mailer.
 */
public final class XMailerUpdateRule extends AbstractUpdateRule
{
    /**
     * XMailerUpdateRule constructor.
     */
    public XMailerUpdateRule()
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

        // Action 2 is the only one queued, and the only one XMailerUpdater.handleAction accepts;
        // adding another here needs a case there too.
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
        // Same match type as EmailClientUpdateRule, which also returns 2.
        return MATCH_BY_NAME;
    }
}
