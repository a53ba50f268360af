package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * The class determining what actions should be performed on the display columns.
 */
public final class DisplayColumnUpdateRule extends AbstractUpdateRule {
  public DisplayColumnUpdateRule() {
  }

  /**
   * Action codes are those of UpdateSequence and are run in the order added. Deleting first
   * removes stale rows before inserts.
   */
  public UpdateSequence createUpdateSequence() {
    UpdateSequence updSeq = new UpdateSequence();
    // delete, then insert, then update
    updSeq.addAction(UpdateSequence.DELETE_DIFF);
    updSeq.addAction(UpdateSequence.INSERT_DIFF);
    updSeq.addAction(UpdateSequence.UPDATE_EXISTING);
    return updSeq;
  }

  /**
   * The meaning of match type 2 is defined by the framework.
   */
  public int createMatchType() {
    return MATCH_BY_NAME;
  }

}
