package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;

/**
 * Returns a DataRowArray representing the data stored in the database.
 */
interface DatabaseView
{
  /**
   * Loads the database data.
   *
   * @param company  The company obtained by parsing.
   * @throws LoadDataException
   * @return The database data.
   */
  public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException;
}
