package com.soltedex.connect.common.db.init.sysparam;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * The implementation of an UpdateRule for the seed-loading logic for the
 * SystemParameters database table.
 */

public final class SysParamUpdateRule extends AbstractUpdateRule
{
    /**
     * Creates an UpdateSequence, for the seed-loading logic for the
     * the SystemParameters database table.
     *
     * @return The created UpdateSequence
     */
    public UpdateSequence createUpdateSequence()
    {
        UpdateSequence updSeq = new UpdateSequence();

        // delete, update unchanged rows, update seeded rows, insert
        updSeq.addAction(UpdateSequence.DELETE_DIFF);
        // The actions run in this order: 4 deletes, 5 updates rows not changed since the last seed
        // run, 6 updates from the seed file, and 2 inserts. Removing stale rows first keeps the
        // later steps from touching them.
        updSeq.addAction(UpdateSequence.UPDATE_IF_NO_CHANGE);
        updSeq.addAction(UpdateSequence.UPDATE_EXISTING);
        updSeq.addAction(UpdateSequence.INSERT_DIFF);

        return updSeq;
    }

    /**
     * Creates interface to findInList(DataRowArray dataList, DataRow data) method
     * of DataRow.
     *
     * @return the match type used to pair external data rows with
     * database rows
     */

    public int createMatchType()
    {
        // This match type is passed to the framework for pairing external rows with database rows,
        // as in getUnUpdatedDatabaseData.
        return MATCH_BY_NAME;
    }
}
