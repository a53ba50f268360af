package com.soltedex.connect.common.db.init.fw;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.DBUtilException;

/**
 * Contains methods for manipulating DataRowArrays.
 * <p>
 * These methods do not modify the objects passed in as
 * arguments. Instead returned values must be used.
 */
public class DataUtil
{
  /**
   * Returns the difference between 2 DataRowArrays.
   * <p>
   * This returns the DataRows in the srcData array but absent in
   * the destData array.
   * <p>
   *
   * @param srcData  The source DataRowArray. This DataRowArray is checked for
   *                 membership in the destData array. DataRows which are not
   *                 found among the destData are returned.
   *
   * @param destData The destination DataRowArray. This is the DataRowArray with which
   *                 the src data is compared.
   *
   * @param matchType  MATCH_BY_ID or MATCH_BY_NAME. Determines whether the DataRows are matched
   *                   using the name or the ID.
   *
   * @exception DBUtilException
   *
   *
   * @return   A DataRowArray object of the DataRows in the
   *           1st parameter but absent in the 2nd
   *           parameter.
   */
  public static DataRowArray getDifference(DataRowArray srcData,
                                           DataRowArray destData,
                                           int matchType)
    throws DBUtilException
  {
    // The search is a nested linear scan, O(n·m). The inputs are not modified.
    boolean hasNullNameValues = false;
    DataRowArray diffArray = new DataRowArray();

    for (int i = 0; i < srcData.size(); i++) {
      MasterDataRow srcRow = (MasterDataRow)srcData.elementAt(i);
      boolean matched = false;

      if (matchType == AbstractUpdateRule.MATCH_BY_NAME) {
        String srcName = srcRow.getName();

        // A source row with a null name is never added to the difference, so it can neither be
        // inserted nor deleted by name. It only triggers the warning.
        if (srcName == null) {
          hasNullNameValues = true;
        } else {
          // Look for the name, noting any nulls
          for (int j = 0; (j < destData.size()) && !matched; j++) {
            String destName =
              ((MasterDataRow)destData.elementAt(j)).getName();

            // A null destination name never matches. It sets the warning but scanning continues.
            if (destName == null) {
              hasNullNameValues = true;
            } else if (srcName.equals(destName)) {
              matched = true;
            }
          }

          if (!matched) {
            diffArray.addElement(srcRow);
          }
        }
      } else if (matchType == AbstractUpdateRule.MATCH_BY_ID) {
        // IDs are compared as primitive longs. With no special case for an unset ID, rows sharing
        // the same default ID all match each other.
        long srcID = srcRow.getID();

        for (int j = 0; (j < destData.size()) && !matched; j++) {
          long destID = ((MasterDataRow)destData.elementAt(j)).getID();

          if (srcID == destID) {
            matched = true;
          }
        }

        if (!matched) {
          diffArray.addElement(srcRow);
        }
      } else {
        // The match type is checked inside the loop. With an empty srcData, an invalid type is not
        // detected and an empty result is returned.
        DBUtilException due = new DBUtilException("Invalid Match Type");
        due.writeToLog();
        throw due;
      }
    }

    if (hasNullNameValues) {
      Log.println("Warning! Some null vales have been found.");
      // This raises a global warning flag. getUnUpdatedDatabaseData logs the same warning but does
      // not set it.
      SeedLoader.setWarnings(true);
    }

    return diffArray;
  }


  /**
   * Returns the DataRows of databaseData in the SED or CD state for which
   * a DataRow with the same name or ID is found in externalData.
   *
   * @param externalData  The external data source.
   *
   * @param databaseData The database data array. Its DataRows are looked up
   *                 in the external data.
   *
   * @param matchType  MATCH_BY_ID or MATCH_BY_NAME. Determines whether the DataRows are matched
   *                   using the name or the ID.
   *
   * @exception DBUtilException
   *
   * @return   A DataRowArray containing the matched DataRows of the databaseData.
   */
  public static DataRowArray getUnUpdatedDatabaseData(DataRowArray externalData,
                                                      DataRowArray databaseData,
                                                      int matchType)
    throws DBUtilException
  {
    boolean hasNullNameValues = false;
    DataRowArray resultRowArray = new DataRowArray();

    // For each row in the db data in the SED or CD state
    for (int i = 0; i < databaseData.size(); i++) {
      MasterDataRow dbRow = (MasterDataRow)databaseData.elementAt(i);
      // getUpdateProcess must not be null, or equals throws. Only "SED" and "CD" rows are
      // considered; all others are skipped.
      String value = dbRow.getUpdateProcess();

      if (value.equals("SED") || value.equals("CD")) {
        // Try and find it in the External data and if found
        // add it to the result.
        if (matchType == AbstractUpdateRule.MATCH_BY_NAME) {
          String dbName = dbRow.getName();

          if (dbName == null) {
            hasNullNameValues = true;
          } else {
            boolean matched = false;

            // Look for the name, noting any nulls
            for (int j = 0; (j < externalData.size()) && !matched; j++) {
              MasterDataRow extRow =
                (MasterDataRow)externalData.elementAt(j);
              String extName = extRow.getName();

              if (extName == null) {
                hasNullNameValues = true;
              } else if (extName.equals(dbName)) {
                matched = true;
                // The inner loop stops after the first match, so each database row is added at
                // most once even with duplicate external names.
                resultRowArray.addElement(dbRow);
              }
            }
          }
        } else if (matchType == AbstractUpdateRule.MATCH_BY_ID) {
          long dbID = dbRow.getID();
          boolean matched = false;

          for (int j = 0; (j < externalData.size()) && !matched; j++) {
            MasterDataRow extRow =
              (MasterDataRow)externalData.elementAt(j);
            long extID = extRow.getID();

            if (extID == dbID) {
              resultRowArray.addElement(dbRow);
              matched = true;
            }
          }
        } else {
          // The match type is checked only for SED/CD rows. If there are none, an invalid type
          // goes unnoticed.
          DBUtilException due = new DBUtilException("Invalid Match Type");
          due.writeToLog();
          throw due;
        }
      }
    }

    if (hasNullNameValues) {
      Log.println("Warning! Some null vales have been found.");
    }

    return resultRowArray;
  }


  /**
   * Checks if a Vector contains duplicate data.
   *
   * @param nameOrIds   An Vector containing the names or IDs.
   *
   * @param isString   true if the list contains the names as
   *                   Strings; ID as Longs if false.
   *
   * @return   true if there are duplicates - ie the names or IDs
   *            "clash."
   */
  public static boolean containsDuplicate(VArray nameOrIds, boolean isString)
  {
    // A pairwise O(n²) check that stops at the first duplicate. Example: ["a","b","a"] returns
    // true at i=0, j=2.
    if (isString) {
      for (int i = 0; i < nameOrIds.size(); i++) {
        String anchor = (String)nameOrIds.elementAt(i);

        for (int j = i + 1; j < nameOrIds.size(); j++) {
          // A null element at position i throws NullPointerException. Nulls at later positions
          // compare as unequal.
          if (anchor.equals(nameOrIds.elementAt(j))) {
            Log.println("Duplicate found: {0}", new Object[]{anchor});
            return true;
          }
        }
      }
    } else {
      // Elements must be Longs, or the cast throws. Only the string branch logs the duplicate.
      for (int i = 0; i < nameOrIds.size(); i++) {
        long anchor = ((Long)nameOrIds.elementAt(i)).longValue();

        for (int j = i + 1; j < nameOrIds.size(); j++) {
          long running = ((Long)nameOrIds.elementAt(j)).longValue();

          if (anchor == running) {
            return true;
          }
        }
      }
    }

    return false;
  }


  /**
   * Combines the data from the src and dest DataRowArrays into a
   * new DataRowArray.
   * It does not check if there are any duplicate values.
   *
   * @param src The source DataRowArray.
   * @param dest The destination DataRowArray.
   *
   * @return A DataRowArray object with both the src and dest values
   */
  public static DataRowArray addDataRowArrays(DataRowArray src,
                                              DataRowArray dest)
  {
    // A null input counts as empty. Two nulls give an empty array, not null.
    int srcSize = 0;
    int destSize = 0;

    if (src != null) {
      srcSize = src.size();
    }

    if (dest != null) {
      destSize = dest.size();
    }

    // Add to new DataRowArray
    DataRowArray result = new DataRowArray(srcSize + destSize);

    if (src != null) {
      for (int i = 0; i < src.size(); i++) {
        result.addElement(src.elementAt(i));
      }
    }

    if (dest != null) {
      for (int j = 0; j < dest.size(); j++) {
        result.addElement(dest.elementAt(j));
      }
    }

    return result;
  }
}
