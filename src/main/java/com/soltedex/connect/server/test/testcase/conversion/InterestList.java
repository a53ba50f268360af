package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * interest list stored in this format.
 *
 */
public class InterestList
{
  /**
   * Constructor
   * @param user_id user id
   * @throws IllegalArgumentException
   */
  public InterestList(long user_id)
  throws IllegalArgumentException
  {
    UserTable ut = UserTable.getInstance();
    // The user row is looked up but not used, so the list holds every interest regardless of
    // user_id.
    UserRow ur = (UserRow) ut.getRow(user_id);
    InterestTable it = InterestTable.getInstance();
    // getRows() takes no argument, so the result is the same for any user.
    interest_row_list = it.getRows();
  }

  /**
   * Get the list size
   * @return interest list size
   */
  public int getArraySize()
  {
    return interest_row_list.size();
  }

  /**
   * Get the interest name
   * @param index the index into the array
   * @return interest name
   * @throws IndexOutOfBoundsException
   */
  public String getInterestNameFromArray(int index)
  throws IndexOutOfBoundsException
  {
    InterestRow ir;
    ir = (InterestRow) interest_row_list.elementAt(index);
    return ir.getName();
  }

  /**
   * Get the interest id as String
   * @param index the index into the array
   * @return the interest id as string
   * @throws IndexOutOfBoundsException
   */
  public String getInterestIdFromArrayAsString(int index)
  throws IndexOutOfBoundsException
  {
    InterestRow ir;
    ir = (InterestRow) interest_row_list.elementAt(index);
    Long l = new Long(ir.getID());
    return l.toString();
  }

  /**
   * Replaced by the constructor, so its initial empty value is never read afterwards.
   */
  VArray interest_row_list = new VArray();
}
