package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;

/**
 * Simple wrapper class for obtaining information from a list of customers
 * stored in the Cache format.
 *
 */

public class CustomerList
{
  /**
   * Constructor
   * @param conversation_id conversation id
   * @param startId starting id
   * @param chunk  chunk size
   */
  public CustomerList(long conversation_id, long startId, long chunk)
  {
    // Subscriptions for the conversation are read in one chunk, then each is resolved to its
    // customer row.
    VArray cust_subscription_list = null;
    CustSubscriptionTable custSubscription_table = CustSubscriptionTable.getInstance();
    cust_subscription_list = custSubscription_table.getCustomerByConversationIdByChunk(conversation_id, startId, chunk);
    for (int i=0; i< cust_subscription_list.size(); i++)
    {
      CustSubscriptionRow csr = (CustSubscriptionRow) cust_subscription_list.elementAt(i);
      long customer_id = csr.getCustomerID();
      // The table instance is fetched again on every pass; the loop does not depend on reusing it.
      CustomerTable ct = CustomerTable.getInstance();
      CustomerRow cr = (CustomerRow) ct.getRow(customer_id);
      // Subscriptions whose customer row is missing are dropped, so getArraySize() can be smaller
      // than the chunk and indexes do not line up with subscription positions.
      if (cr != null)
        customer_row_list.addElement(cr);
    }
  }

  /**
   * Get the list size
   * @return the size
   */
  public int getArraySize()
  {
    return customer_row_list.size();
  }

  /**
   * Get the customer id
   * @param index the index into the array
   * @return the customer id
   * @throws IndexOutOfBoundsException
   */
  public long getCustomerIdFromArray(int index)
  throws IndexOutOfBoundsException
  {
    CustomerRow cr;
    // Every stored element is a non-null CustomerRow because of the check in the constructor.
    cr = (CustomerRow) customer_row_list.elementAt(index);
    return cr.getID();
  }

  /**
   *  Get the customer id as string
   * @param index the index into the array
   * @return the customer id as string
   * @throws IndexOutOfBoundsException
   */
  public String getCustomerIdFromArrayAsString(int index)
  throws IndexOutOfBoundsException
  {
    return new Long(getCustomerIdFromArray(index)).toString();
  }

  /**
   * Get the customer email address
   * @param index the index into the array
   * @return email address
   * @throws IndexOutOfBoundsException
   */
  public String getCustomerEmailFromArray(int index)
  throws IndexOutOfBoundsException
  {
    CustomerRow cr;
    cr = (CustomerRow) customer_row_list.elementAt(index);
    return cr.getEmailAddress();
  }

  /**
   * Initialised here because the constructor appends to it rather than assigning it.
   */
  private VArray customer_row_list = new VArray();
}
