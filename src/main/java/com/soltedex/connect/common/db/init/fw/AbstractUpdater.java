package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.DBUtilException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;

/**
 * Updates seed data in the database.
 */
public abstract class AbstractUpdater implements Updater
{

  /**
   * Initializes the Updater.
   *
   * @param tableObject  The TableObject that contains this Updater.
   */
  public AbstractUpdater(AbstractTableObject tableObject)
  {
    this.tableObject = tableObject;
  }


  /**
   * Updates the database according to the update sequence.
   *
   * @throws UpdateDBException
   */
  public void updateDB()
    throws UpdateDBException
  {
    // Update rule
    AbstractTableObject tableObject = getTableObject();
    UpdateSequence updSeq =
      tableObject.getUpdateRule().getUpdateSequence();

    // Go through each action in the update sequence
    for (int i = 0; i < updSeq.size(); i++) {
      // Actions run in sequence order against the data loaded once before the loop. Rows added or
      // deleted by one action are not reflected in dbData or extData for the next.
      int action = updSeq.getAction(i);

      handleAction(action);
    }
  }


  /**
   * Performs the action as defined by the policy class.
   *
   * @param action  The action to perform.
   * @return true.
   * @throws UpdateDBException
   */
  public boolean handleAction(int action)
    throws UpdateDBException
  {
    try {
      AbstractTableObject tableObject = getTableObject();
      DataRowArray dbData = tableObject.getDatabaseView().getData();
      // This fails if the external view is null.
      DataRowArray extData = tableObject.getExternalView().getData();
      TransactionManager tm = getTableObject().getTM();
      // The match type applies to actions 2, 4 and 5 only.
      int matchType = tableObject.getUpdateRule().getMatchType();

      switch (action) {
        case UpdateSequence.DO_NOTHING:
          // nothing to do
          break;

        // Action 1 writes every external row with no comparison against the database.
        case UpdateSequence.INSERT_ALL:
          // Add all the contents of the external data to the database data
          extData.update(tm);
          break;

        // Action 2 writes external rows whose name or ID is absent from the database. Null-named
        // external rows are not included when matching by name.
        case UpdateSequence.INSERT_DIFF:
          // Insert the external data not found in the database data.
          {
            DataRowArray diffArray =
              DataUtil.getDifference(extData, dbData, matchType);

            // Now update database.
            diffArray.update(tm);
          }

          break;

        // Action 3 deletes every loaded database row, whether or not it appears in the external
        // data.
        case UpdateSequence.DELETE_ALL:
          // Delete all objects in the db table for this company.
          {
            for (int i = 0; i < dbData.size(); i++) {
              ((DataRow)dbData.elementAt(i)).delete();
            }
          }

          break;

        // Action 4 deletes the reverse difference: database rows with no external match.
        case UpdateSequence.DELETE_DIFF:
          // Retrieve all rows in the table not found in the XML
          // and delete them from the table.
          {
            DataRowArray diffArray =
              DataUtil.getDifference(dbData, extData, matchType);

            // At this point, diffArray must contain all the rows which are deleted.
            for (int i = 0; i < diffArray.size(); i++) {
              ((DataRow)diffArray.elementAt(i)).delete();
            }
          }

          break;

        // Action 5 writes only database rows marked "SED" or "CD" that have an external match. It
        // writes the database rows themselves, not the external values.
        case UpdateSequence.UPDATE_IF_NO_CHANGE:
          // Update the database data in the SED or CD state which is
          // also found in the external data.
          {
            DataRowArray resultRowArray =
              DataUtil.getUnUpdatedDatabaseData(extData, dbData, matchType);

            // Now update database.
            resultRowArray.update(tm);
          }

          break;

        // Action 6 only logs. It does not throw, so the sequence continues.
        case UpdateSequence.UPDATE_EXISTING:
          {
            UpdateDBException ve =
              new UpdateDBException("No handler specified for UPDATE_EXISTING action");
            ve.writeToLog();
          }

          break;

        // An unknown action is logged and aborts the update.
        default:
          {
            UpdateDBException ve =
              new UpdateDBException("Invalid action = " + action +
                                    "in action handler");
            ve.writeToLog();
            throw ve;
          }
      }
    }
    catch (DBUtilException e) {
      // Only the message is carried over. The DBUtilException has already been logged where it was
      // thrown, so it is logged twice.
      UpdateDBException ve = new UpdateDBException(e.getMessage());
      ve.writeToLog();
      throw ve;
    }

    // Normal completion always returns true; failure is signalled only by the exception.
    return true;
  }


  /**
   * Gets the AbstractTableObject.
   *
   * @return The AbstractTableObject.
   */
  protected AbstractTableObject getTableObject()
  {
    return this.tableObject;
  }


  private AbstractTableObject tableObject = null;
}
