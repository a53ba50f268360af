/*
 * Singleton access to the TQ prep log, whose rows are addressed by the pair of instance ID and
 * event queue ID for creation, lookup and deletion.
 */
package com.soltedex.connect.common.db;

/**
 * TQPrepLogTable
 */
public class TQPrepLogTable extends DataTable
{
  private static TQPrepLogTable table = new TQPrepLogTable();

  public static TQPrepLogTable getInstance()
  {
    return table;
  }

  // Can only be created internally
  private TQPrepLogTable()
  {
    super("TQ_PREP_LOG");
  }

  public TQPrepLogRow createRow(InstanceQueueRow instance, long eventQueueID)
  {
    // Only the two key fields are set; the other fields keep whatever createRow and setRowDefaults
    // give them.
    TQPrepLogRow plr = (TQPrepLogRow) createRow();
    plr.setInstanceID(instance.getID());
    plr.setEventQueueID(eventQueueID);
    return(plr);
  }

  public TQPrepLogRow getRow(InstanceQueueRow instance, long eventQueueID)
  {
    DataSelect ds = new DataSelect("INSTANCE_ID = ? and EVENT_QUEUE_ID = ?");
    ds.addParam(instance.getID());
    ds.addParam(eventQueueID);
    return (TQPrepLogRow) getRow(ds);
  }

  public int deleteRow(TransactionManager tm,
                       InstanceQueueRow instance,
                       long eventQueueID)
  {
    DataDeletion dd = new DataDeletion("INSTANCE_ID = ? and EVENT_QUEUE_ID = ?");
    dd.addParam(instance.getID());
    dd.addParam(eventQueueID);
    // The deletion always runs in the caller's transaction, unlike TQFilterValueTable.delete where
    // the manager is optional.
    dd.setTransactionManager(tm);
    return deleteRows(dd);
  }

}
