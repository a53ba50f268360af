package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * Reports in the database that are not present in the xml file
 * are not removed.
 */
public final class ReportUpdateRule extends AbstractUpdateRule {
    /**
     *
     * @return UpdateSequence
     * For Reports, the action sequence is:
     * <ul>
     *      <li>Insert reports that are in external file but not in database (action 2)</li>
     *      <li>Update existing reports in database (action 6)</li>
     * </ul>
     */
    public UpdateSequence createUpdateSequence() {
        // Insert runs before update, so rows added by action 2 are not part of the update pass.
        UpdateSequence updSeq = new UpdateSequence();
        updSeq.addAction(UpdateSequence.INSERT_DIFF);
        updSeq.addAction(UpdateSequence.UPDATE_EXISTING);

        return updSeq;
    }

    /**
     * Match type handed to the updater, which passes it to DataUtil.getDifference when finding
     * reports to insert.
     */
    public int createMatchType() {
        return MATCH_BY_NAME;
    }
}
