package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.StringHashtable;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;
import java.util.Enumeration;

/**
 * A rectangular matrix of report values.<br>
 * The first column holds the time of each row, the following columns hold the values.
 *
 * @see SysReport
 * @see SysReportColumnValueList
 */
public class SysReportMatrix extends BusinessObjectList {
  private final static String FIRST_COLUMN_NAME = "Time";
  /**
   * one row is counted as 1 and similarly 1 column will be counted as 1.<br></br>
   * <b>then,</b> this field will show the total number of rows<br></br>
   * this excludes non-data heading rows for columns if any.
   */
  private int totalRowsNumber = -1;
  /**
   * Cursor used by getNextMatrixRow; shared state, so callers iterating the matrix must reset it
   * first.
   */
  private int currentRowIndex = 0;


  /**
   * The time column always sits at index 0 and fixes the row count at the number of time slots.
   */
  SysReportMatrix(SysReportTimeSpec tx) {

    SysReportColumnValueList timeColumn = new SysReportColumnValueList(FIRST_COLUMN_NAME, tx);
    for (int i = 0; i < tx.size(); i++) {
      timeColumn.addValue(new SysReportColumnTime(tx.getDateAt(i)));
    }

    addObjectToList(timeColumn);
    totalRowsNumber = timeColumn.size();
    return;
  }

  void addColumn(SysReportColumnValueList sysReportColumnValueList) {
    addObjectToList(sysReportColumnValueList);
  }
  public int getRowCount() {
    return totalRowsNumber;
  }
  public String[] getColumnNames() {
    String[] columnNames = new String[size()]; //The 1st column is the time
    for (int i = 0; i < size(); i++) {
      columnNames[i] = ((SysReportColumnValueList)elementAt(i)).getColumnName();
    }
    return columnNames;
  }
  /**
   * Returns rows in order until the cursor passes the row count, then null. Missing cells read as
   * 0.0, but a column shorter than the cursor fails on access.
   */
  public SysReportMatrixRow getNextMatrixRow() {
    SysReportMatrixRow row = new SysReportMatrixRow();
    if (currentRowIndex < totalRowsNumber) {
      Object[] values = new Object[size()];
      for(int i = 0; i < size(); i++){
        SysReportColumnValueList tempList = (SysReportColumnValueList)elementAt(i);
        if(i == 0){
          SysReportColumnTime tempValue = ((SysReportColumnTime)tempList.elementAt(currentRowIndex));
          row.setDate(tempValue.getDate());
        }else{
          SysReportColumnValueSnapshot tempValue = ((SysReportColumnValueSnapshot)tempList.elementAt(currentRowIndex));
          if(tempValue!= null){
            row.addValue(tempValue.getValue());
          }
          else{
            row.addValue(new Double(0.0));
          }
        }
      }
      currentRowIndex++;
      return row;
    }
    else {
      return null;//returns null if it exceeds the number of the rows in the matrix
    }
  }
  public int getColumnCount() {
    return size();
  }

//Similar to columnOperation() of SysReportColumnValueList
  SysReportMatrix columnOperation(SysReportMatrix outputMatrix, int columnOperationType){
    SysReportMatrix rc = null;
    StringHashtable combinedNodeNames = spliceNodes();
    StringHashtable outputNodeNames = outputMatrix.spliceNodes(); //Nodes from output counter
    Enumeration outputNodes = outputNodeNames.getKeys();
    while(outputNodes.hasMoreElements()){
      String outputNode = (String)outputNodes.nextElement();
      combinedNodeNames.put(outputNode, new String());
    }
    Enumeration combinedNodes = combinedNodeNames.getKeys(); //Combined nodes from input and output counter

    switch(columnOperationType){
    // Division works in place on this matrix and returns it.
    case 301:{
      rc = divideMatrix(combinedNodes,outputMatrix,columnOperationType);
      break;
    }
    case 302:{
      rc = sumMatrix(combinedNodes, outputMatrix, columnOperationType);
      break;
    }
    default:{break;}
    }
    return rc;
  }

//Division of matrices
//Nodes missing in the output matrix are operated on as null lists,
//nodes only present in the output matrix get an empty column
  private SysReportMatrix divideMatrix(Enumeration combinedNodes, SysReportMatrix outputMatrix, int columnOperationType){
    String combinedNode = null;
    while(combinedNodes.hasMoreElements()){
      combinedNode = (String)combinedNodes.nextElement();
      SysReportColumnValueList inputList = getColumnValueListByNodeName(combinedNode);
      SysReportColumnValueList outputList = outputMatrix.getColumnValueListByNodeName(combinedNode);
      if(inputList != null){
        if(outputList != null){
          inputList.columnOperation(outputList, columnOperationType);
        }
        else{
          inputList.operateOnNullList();
        }
      }
      else{
        if(outputList != null){
          SysReportTimeSpec tx = getTimeColumn().getSysReportTimeSpec();
          SysReportColumnValueList ourCvl = new SysReportColumnValueList(outputList.getColumnName(),tx);
          addColumn(ourCvl);
        }
      }
    }
    return this;
  }

//Summation of matrices
  private SysReportMatrix sumMatrix(Enumeration combinedNodes, SysReportMatrix outputMatrix, int columnOperationType){
    String combinedNode = null;
    while(combinedNodes.hasMoreElements()){
      combinedNode = (String)combinedNodes.nextElement();
      SysReportColumnValueList inputList = getColumnValueListByNodeName(combinedNode);
      SysReportColumnValueList outputList = outputMatrix.getColumnValueListByNodeName(combinedNode);
      if(inputList != null){
        if(outputList != null){
          inputList.sumValues(outputList);
        }
      //If we have no values from the output counter then do nothing
      }
      else{
        // If any node exists only in the second matrix, that matrix is returned and the summing
        // done so far on this one is discarded.
        return outputMatrix;
      }
    }
    return this;
  }

  /**
   * Matching ignores case and treats "a" and "a.b" as the same node in either direction; the first
   * match wins. The name must not be empty.
   */
  private SysReportColumnValueList getColumnValueListByNodeName(String nodeName){
    SysReportColumnValueList rc = null;
    Debug.kcassert(nodeName.length() > 0);
    for(int i = 0; i < size(); i++){
      SysReportColumnValueList temp = (SysReportColumnValueList)elementAt(i);
      if(temp.getNodeName().equalsIgnoreCase(nodeName)  || temp.getNodeName().toLowerCase().startsWith(nodeName.toLowerCase() + ".") || nodeName.toLowerCase().startsWith(temp.getNodeName().toLowerCase() + ".")){
        rc = temp;
        break;
      }
    }
    return rc;
  }

  /**
   * Node names come from the first value of each non-time column; columns with an empty node name
   * are skipped.
   */
  private StringHashtable spliceNodes(){
    StringHashtable combinedNodeNames = new StringHashtable();
    for(int i = 1; i < size(); i++){ //For non time columns
      SysReportColumnValueList temp = (SysReportColumnValueList)elementAt(i);
      SysReportColumnValue tempValue = (SysReportColumnValue)temp.elementAt(0); //First value of the column
      if(tempValue != null){
        if(tempValue.getNodeName().length() > 0){
          combinedNodeNames.put(tempValue.getNodeName(), new String());
        }
      }
    }
    return combinedNodeNames;
  }
  public void resetCurrentRowIndex(){
    currentRowIndex = 0;
  }
  public String toString(){
    StringBuffer rc = new StringBuffer();
    rc.append("Total row count: " + getRowCount()).append('\n');
    rc.append("Total column count " + getColumnCount()).append('\n');

    String[] columnNames = getColumnNames();
    for(int i = 0; i < columnNames.length; i++){
      rc.append(columnNames[i]).append('\t');
    }
    rc.append('\n');

    // Resets the shared cursor before and after, so printing does not disturb a caller's iteration
    // order.
    resetCurrentRowIndex();
    for(int i = 0; i < getRowCount(); i++){
      SysReportMatrixRow values = getNextMatrixRow();
      Date d = values.getDate();
      rc.append(d.toString()).append('\t');
      for(int j = 1; j < values.getElementCount(); j++){
        rc.append(values.getValueAt(j));
        rc.append('\t');
      }
      rc.append('\n');
    }
    resetCurrentRowIndex();
    return rc.toString();
  }

  SysReportColumnValueList getTimeColumn(){
    return (SysReportColumnValueList)elementAt(0);
  }
}
