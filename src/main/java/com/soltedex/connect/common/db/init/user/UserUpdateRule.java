package com.soltedex.connect.common.db.init.user;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class UserUpdateRule extends AbstractUpdateRule {

    public UpdateSequence createUpdateSequence() {
        UpdateSequence updSeq = new UpdateSequence();
        // update action first, then insert action
        updSeq.addAction(5);
        updSeq.addAction(2);
        return updSeq;
    }

    public int createMatchType() {

        return 2;
    }
}
