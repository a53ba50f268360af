package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ValidationException;

/**
 * Returns a DataRowArray representing the data stored externally.
 */
public abstract class AbstractExternalView implements ExternalView
{
  /**
   * Loads data external to the database.
   *
   * @param tableObject  The TableObject that encapsulates this view.
   */
  public AbstractExternalView(AbstractTableObject tableObject)
  {
    // The company is read from the table object at load time, not at construction.
    this.tableObject = tableObject;
  }


  /**
   * Load external data and validate it, if there is a validator.
   *
   * @throws LoadDataException
   * @throws ValidationException
   */
  public void loadData()
    throws LoadDataException, ValidationException
  {
    CompanyRow company = this.tableObject.getCompany();
    // The validator is created before the data is loaded. Validation runs only after externalData
    // is set, so the validator can read it through getData.
    this.validator = createValidator();
    this.externalData = loadExternalData();

    // A null validator means the loaded data is accepted without checks.
    if (this.validator != null) {
      this.validator.validateExternalData(company);
    }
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


  /**
   * Gets the external data.
   *
   * @return The external data.
   */
  public DataRowArray getData()
  {
    return this.externalData;
  }


  /**
   * Gets the validator.
   *
   * @return The validator. May be null.
   */
  protected Validator getValidator()
  {
    return this.validator;
  }


  private AbstractTableObject tableObject = null;
  private DataRowArray externalData = null;
  /**
   * These fields stay null until loadData runs.
   */
  private Validator validator = null;
}
