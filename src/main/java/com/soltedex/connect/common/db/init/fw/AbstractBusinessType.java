package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.exception.ValidationException;

import java.util.ArrayList;

/**
 * Contains a list of TableObjects.
 */
public abstract class AbstractBusinessType implements BusinessType
{
  /**
   * Update seed data.
   *
   * @throws LoadDataException
   * @throws ValidationException
   * @throws UpdateDBException
   */
  public void updateSeedData()
    throws LoadDataException, ValidationException, UpdateDBException
  {
    // Create the TableObjects.
    this.TOList = createTOList();

    // Process each TableObject.
    for (int i = 0; i < this.TOList.size(); i++) {
      // Get table object and process.
      AbstractTableObject TO = this.TOList.get(i);

      // Load DB data.
      TO.loadDBData();
      //Load External data.
      TO.loadExternalData();
      //  Update database.
      TO.updateDB();
    }
  }


  /**
   * Gets the passed-in company.
   *
   * @return The company.
   */
  public CompanyRow getCompany()
  {
    // The company is shared by reference. The table objects each hold their own company set at
    // construction.
    return this.company;
  }


  /**
   * Sets the company.
   *
   * @param val
   */
  public void setCompany(CompanyRow val)
  {
    this.company = val;
  }


  /**
   * Initializes the Business Type.
   *
   * @param val  The company.
   */
  protected AbstractBusinessType(CompanyRow val)
  {
    // The table object list is built only in updateSeedData, not here.
    this.company = val;
  }


  /**
   * The list is replaced on every updateSeedData call. Each table object is fully processed, with
   * load, load and update, before the next one starts. The first exception stops the loop, so
   * earlier tables stay committed.
   */
  private ArrayList<AbstractTableObject> TOList = null;
  private CompanyRow company = null;
}
