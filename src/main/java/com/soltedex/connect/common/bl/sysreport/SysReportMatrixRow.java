package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

/**
 * Row values of the matrix.<br>
 * <b>It does not include data for the time column</b>
 * @see SysReportMatrix
 * @see SysReportColumnValueList
 */

public class SysReportMatrixRow extends BaseBusinessObject{
  /**
   * time of this row
   */
  private java.util.Date time;
  /**
   * elements of this row.<br>
   * <b>But does not include time elements.<br></br>
   * <b>It consists of elements row[1], row[2] .... row[totalcolumncount - 1].<br></br>
   * <b>This is added to make easier access of values that are other than time
   */
  private  VArray values = new VArray();

  public Date getDate(){
    return time;
  }
  void setDate(Date d){
    time = d;
  }
  /**
   * Counts the time column too, so value indexes run from 1 to count-1, matching the matrix's
   * column numbers.
   */
  public int getElementCount(){ //Also adding the time column element count
    return values.size() + 1;
  }
  public Double getValueAt(int position){
    // Position 1 is the first value; 0 would be the time column, which is not held here.
    Debug.kcassert(position > 0);
    return (Double)values.elementAt(position - 1);
  }

  void addValue(Double value){
    values.addElement(value);
  }
}
