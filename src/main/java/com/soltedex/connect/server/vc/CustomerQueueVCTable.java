package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.lib.MessageContext;

/**
 * Singleton access to CUSTOMER_QUEUE_VC, with counts and sums over its indicator columns.
 */
public class CustomerQueueVCTable extends DataTable
{

  private static CustomerQueueVCTable table = new CustomerQueueVCTable();

  public static CustomerQueueVCTable getInstance()
  {
    return table;
  }

  private CustomerQueueVCTable()
  {
    super("CUSTOMER_QUEUE_VC");
  }

  /**
   * Matches on the three key columns, taken from the message context.
   */
  public CustomerQueueVCRow getRowByContext(MessageContext mc)
  {
    String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(mc.getCustomerId());
    ds.addParam(mc.getInstanceId());
    ds.addParam(mc.getEventQueueId());
    return (CustomerQueueVCRow) this.getRow(ds);
  }
  
  /**
   * Check if the corresponding row with 3 primary keys exists
   * 
   * @param customerID
   * @param instanceID
   * @param eventQueueID
   * @return true if the row exists
   */
  public boolean checkRowExistence(long customerID, long instanceID, long eventQueueID)
  {
    String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(customerID);
    ds.addParam(instanceID);
    ds.addParam(eventQueueID);
    long count = this.getCount(ds);
    if (count > 0)
      return true;
    else
      return false;
  }

  /**
   * Given 3 primary keys and an indicator name, check whether the
   * corresponding row has that indicator set
   * 
   * @param customerID
   * @param instanceID
   * @param eventQueueID
   * @param indName
   *          indicator name
   * @return true if corresponding indicator is true
   */
  public boolean checkRowExistence(long customerID, long instanceID, long eventQueueID, String indName)
  {
    String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
    where += " and " + indName + " = 'Y' ";
    DataSelect ds = new DataSelect(where);
    ds.addParam(customerID);
    ds.addParam(instanceID);
    ds.addParam(eventQueueID);
    long count = this.getCount(ds);
    if (count > 0)
      return true;
    else
      return false;
  }
  
  
  public long getSumOfMessageClicked(){
      DataSummation ds = new DataSummation("MESSAGE_CLICKED");
      return this.getSum(ds);
  }
  
  /**
   * indColName goes into the SQL text as it is; only the value is bound as a parameter.
   */
  public long getCountForSomeIndCol(String indColName, String indColValue){
      String where = indColName + " = ? ";
      DataSelect ds = new DataSelect(where);
      ds.addParam(indColValue);
      return this.getCount(ds);
  }
  
  public VArray getRowsByIndName(String indName){
      // indName goes into the SQL text as it is; rows match only where that column is 'Y'.
      String where = indName + " = 'Y'";
      DataSelect ds = new DataSelect(where);
      return this.getRows(ds);
  }
  
  /**
   * Fetches the whole table with no filter.
   */
  public VArray getAllRows(){
      return this.getRows();
  }
  

}
