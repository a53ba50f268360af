package com.soltedex.connect.common.db.init.fw;

import java.util.ArrayList;

/**
 * Definition of a Business Type.
 * <p>
 * It is a contract that must be implemented for each business area.
 */
interface BusinessType
{
  /**
   * Creates a list of TableObjects for a specified business area.
   * <p>
   * This is a contract that needs to be enforced for all
   * business areas.
   *
   * @return   A list of TableObjects for the specified business area.
   */
  public ArrayList<AbstractTableObject> createTOList();
}
