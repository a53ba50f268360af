package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;

/**
 * Returns a DataRowArray representing the data stored externally.
 */
public interface ExternalView
{
  /**
   * Loads the external data.
   *
   * @throws LoadDataException
   * @return The external data.
   */
  public DataRowArray loadExternalData() throws LoadDataException;


  /**
   * Creates a Validator for the external data.
   *
   * @return  Validator, null if no Validator exists.
   */
  public Validator createValidator();
}
