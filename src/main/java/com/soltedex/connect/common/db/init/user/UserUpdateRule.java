/*
 * Defines how user rows are synced: an update action followed by an insert action, with rows
 * matched by name.
 */
package com.soltedex.connect.common.db.init.user;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class UserUpdateRule extends AbstractUpdateRule {

    public UpdateSequence createUpdateSequence() {
        UpdateSequence updSeq = new UpdateSequence();
        // update action first, then insert action
        updSeq.addAction(UpdateSequence.UPDATE_IF_NO_CHANGE);
        updSeq.addAction(UpdateSequence.INSERT_DIFF);
        return updSeq;
    }

    public int createMatchType() {

        // Inherited constant telling the framework to pair external and database rows by name.
        return MATCH_BY_NAME;
    }
}
