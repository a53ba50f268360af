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
        updSeq.addAction(4);
        // The actions run in this order: 4 deletes, 5 updates rows not changed since the last seed
        // run, 6 updates from the seed file, and 2 inserts. Removing stale rows first keeps the
        // later steps from touching them.
        updSeq.addAction(5);
        updSeq.addAction(6);
        updSeq.addAction(2);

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
        return 2;
    }
}
