package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.exception.ValidationException;

/**
 *  An AbstractTableObject represents an XML file containing
 *  the business data for a single database table. There is
 *  a one-to-one mapping between an AbstractTableObject
 *  and a database table.
 */
public abstract class AbstractTableObject implements TableObject
{

  /**
   * Initializes the TableObject.
   *
   * @param val  The company.
   */
  protected AbstractTableObject(CompanyRow val)
  {
    this.company = val;
  }


  /**
   * Creates the DatabaseView and loads the data from
   * the database.
   *
   * @throws LoadDataException
   */
  public void loadDBData()
    throws LoadDataException
  {
    // A new view is created on every call. loadExternalData and updateDB rely on this having run
    // first, because the updater reads dbView's data.
    this.dbView = createDBView();
    this.dbView.loadData(this.company);
  }


  /**
   * Creates the ExternalView and loads data from XML files,
   * if any. It must always be called after the loadDBData
   * call.
   *
   * @throws LoadDataException
   * @throws ValidationException
   */
  public void loadExternalData()
    throws LoadDataException, ValidationException
  {
    // This must follow loadDBData. AbstractUpdater dereferences the external view unconditionally,
    // so it must be non-null by updateDB.
    this.externalView = createExternalView();
    this.externalView.loadData();
  }


  /**
   * Creates the UpdateRule and Updater classes and updates the database.
   * It must always be called after the loadExternalData call.
   *
   * @throws UpdateDBException
   */
  public void updateDB()
    throws UpdateDBException
  {
    // The update rule must be set before the updater runs, because AbstractUpdater reads the
    // update sequence and match type through getUpdateRule.
    this.updateRule = createUpdateRule();
    this.updater = createUpdater(this);
    // Commit the update and close the transaction afterwards.
    try {
      this.updater.updateDB();
      this.tm.commit();
    }
    finally {
      // The manager is closed even if the update or the commit fails; an update not committed is
      // rolled back.
      this.tm.close();
    }
  }


  /**
   * Gets the DatabaseView.
   *
   * @return The DatabaseView.
   */
  public AbstractDatabaseView getDatabaseView()
  {
    return this.dbView;
  }


  /**
   * Gets the ExternalView.
   *
   * @return The ExternalView.
   */
  public AbstractExternalView getExternalView()
  {
    return this.externalView; // This may be null
  }


  /**
   * Gets the UpdateRule.
   *
   * @return The UpdateRule.
   */
  public AbstractUpdateRule getUpdateRule()
  {
    return this.updateRule;
  }


  /**
   * Gets the Updater.
   *
   * @return The Updater.
   */
  public AbstractUpdater getUpdater()
  {
    return this.updater;
  }

  /**
   * Gets the TransactionManager.
   *
   * @return The TransactionManager.
   */
  public TransactionManager getTM()
  {
    return this.tm;
  }


  /**
   * Gets the company.
   *
   * @return The company.
   */
  public CompanyRow getCompany()
  {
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


  private AbstractDatabaseView dbView = null;
  private AbstractExternalView externalView = null;
  private AbstractUpdateRule updateRule = null;
  private AbstractUpdater updater = null;
  /**
   * The transaction manager is taken once, when the object is constructed. After updateDB closes
   * it, the same instance is reused on any later call.
   */
  private TransactionManager tm = Database.getDB().getTransactionManager();
  private CompanyRow company = null;
}
