package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;

/**
 * Returns a DataRowArray representing the data stored in the database.
 */
public abstract class AbstractDatabaseView implements DatabaseView
{
  /**
   * Loads the data from the database.
   *
   * @param company  The company obtained by parsing.
   * @throws LoadDataException
   */
  public void loadData(CompanyRow company) throws LoadDataException
  {
    // Any earlier data is replaced. getData returns null until this runs.
    this.dbData = loadDatabaseData(company);
  }


  /**
   * Gets the database data.
   *
   * @return The database data.
   */
  public DataRowArray getData()
  {
    return this.dbData;
  }

  private DataRowArray dbData;
}
