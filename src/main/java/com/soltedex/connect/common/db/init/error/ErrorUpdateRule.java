/*
 * Declares how error rows are refreshed: rows are matched by ID and the table is rewritten as a
 * whole.
 */
package com.soltedex.connect.common.db.init.error;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class ErrorUpdateRule extends AbstractUpdateRule
{
    // Match Types
    public int createMatchType()
    {
        return MATCH_BY_ID;
    }

    // Actions
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();
        // Deleting before inserting leaves the table equal to the external data; the reverse order
        // would remove the rows just inserted.
        updSeq.addAction(UpdateSequence.DELETE_ALL); // delete all rows
        updSeq.addAction(UpdateSequence.INSERT_ALL); // insert all rows
        return updSeq;
    }
}
