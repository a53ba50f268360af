/*
 * Wraps one display-column row of a system report: its name, display type, enabled flag and splice
 * type, plus a report column that is loaded on first use. For node-spliced columns it builds a
 * matrix of time slots by node. Counter rows that match the report column's creator, type and
 * subtype names are fetched, their aggregated history is grouped into one value list per node, and
 * a total column summing each row is appended. When the report column carries a nonzero operator,
 * a second counter's matrix is built the same way and combined with the first, and the two totals
 * are combined with the same operator.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.CounterHistoryDatum;
import com.soltedex.connect.common.db.CounterHistoryTable;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

/**
 * A column can be displayed in different type of displays.
 * <br>
 * The SysReportDisplayColumn could be more than just a column.
 * <br>
 * It could be an arithmitic expression of 2 columns 
 * It could spawn more display columns if it is spliced
 *
 * @see SysReport
 * @see SysReportColumn
 */
public class SysReportDisplayColumn extends BusinessObject {
  /**
   * Splice codes kept in the row's splice type; the report constructor sets NO_SPLICE, and
   * getSysReportMatrix asserts SPLICE_NODE.
   */
  public final static int NO_SPLICE = 11;
  public final static int SPLICE_NODE = 12;

  /**
   * Display codes kept in the row's display type; getDisplayTypeName maps any code outside these
   * to "Default".
   */
  public final static int DISPLAY_DEFAULT = 0;
  public final static int DISPLAY_NUMBER = 1;
  public final static int DISPLAY_MONEY = 2;
  public final static int DISPLAY_PERCENT = 3;
  public final static int DISPLAY_TEXT = 4;
  public final static int DISPLAY_DECODE = 5;
  public final static int DISPLAY_DATE = 6;
  public final static int DISPLAY_INDICATOR = 7;
  public final static int DISPLAY_FRACTION = 8;
  public final static int DISPLAY_TIME_DURATION = 9;

  private SysReport sr;
  /**
   * Cached report column, set by setReportColumn or loaded by the first getReportColumn call that
   * finds a positive column ID.
   */
  private SysReportColumn reportColumn = null;

//---------------------------------------------------------------------------------------------
/**
 *  business object definition for the SysReportDisplayColumn object
 */
  SysReportDisplayColumn(SysReportDisplayColumnsRow row) {
    super(row);
  }

  public SysReportDisplayColumn(SysReport sysReport, SysReportColumn sysReportColumn) {
    this(sysReport);
    setReportColumn(sysReportColumn);
  }

  /**
   * Starts a fresh row for report sr with number display, enabled, and no splice, and makes it
   * this object's data row.
   */
  public SysReportDisplayColumn(SysReport sr) {
    SysReportDisplayColumnsRow row = (SysReportDisplayColumnsRow)SysReportDisplayColumnsTable.getInstance().createRow();
    row.setSysReportID(sr.getID());
    row.setDisplayType(DISPLAY_NUMBER);
    row.setDefault(true);
    row.setSpliceType(NO_SPLICE);
    setDataRow(row);
  }

//------------------------------------ Methods for Report Column ------------------------------------------
  public SysReportColumn getReportColumn() {
    // An ID of zero or less means no column is linked, so null is returned and nothing is cached,
    // and the lookup is tried again on the next call.
    if (reportColumn == null) {
      long reportColumnID = ((SysReportDisplayColumnsRow)getDataRow()).getSysReportColumnID();
      if (reportColumnID > 0) {
        reportColumn =
            new SysReportColumn(
                (SysReportColumnRow)SysReportColumnTable.getInstance().getRow(reportColumnID));
      }
    }
    return reportColumn;
  }

  public void setReportColumn(SysReportColumn error) {
    SysReportDisplayColumnsRow row = (SysReportDisplayColumnsRow)getDataRow();
    Debug.kcassert(row != null);

    // Keeps the cached object and the row's column ID in step; the row's name is replaced by the
    // column's name.
    reportColumn = error;
    row.setSysReportColumnID(error.getSysReportColumnID());
  row.setName(error.getName());
  }

  SysReportDisplayColumnsRow getSysReportDisplayColumnsRow() {
    return (SysReportDisplayColumnsRow)getDataRow();
  }

//------------------------------------ Methods for field SysReportDisplayColumn.name ------------------------------------------
  public String getName() {
    String name = ((SysReportDisplayColumnsRow)getDataRow()).getName();
    // A null stored name reads as the empty string, and setName stores null as the empty string.
    return (name == null) ? "" : name;
  }

  public void setName(String name) {
    name = (name == null) ? "" : name;
    ((SysReportDisplayColumnsRow)getDataRow()).setName(name);
  }

//------------------------------------ Methods for field SysReportDisplayColumn.displayType ------------------------------------------
  public int getDisplayType() {
    return ((SysReportDisplayColumnsRow)getDataRow()).getDisplayType();
  }

  /*You must check if the return vlaue is > 0(Valid)*/
  public long getID() {
    // Returns the linked report column's ID from the row rather than an ID of the display row
    // itself, so zero or less means no column is linked.
    return ((SysReportDisplayColumnsRow)getDataRow()).getSysReportColumnID();
  }

  public String getDisplayTypeName() {
    switch (getDisplayType()) {
      case DISPLAY_NUMBER:
        return "Number";

      case DISPLAY_MONEY:
        return "Money";

      case DISPLAY_PERCENT:
        return "Percentage";

      case DISPLAY_TEXT:
        return "Text";

      case DISPLAY_DECODE:
        return "Decode";

      case DISPLAY_DATE:
        return "Date";

      case DISPLAY_INDICATOR:
        return "Indicator";

      case DISPLAY_FRACTION:
        return "Fraction";

      case DISPLAY_TIME_DURATION:
        return "Duration";

      case DISPLAY_DEFAULT:
      default:
        return "Default";
    }
  }

  public void setDisplayType(int i) {
    ((SysReportDisplayColumnsRow)getDataRow()).setDisplayType(i);
  }

//------------------------------------ Methods for field SysReportDisplayColumn.default ------------------------------------------
  public boolean isEnabled() {
    // The enabled state is kept in the row's default flag.
    return ((SysReportDisplayColumnsRow)getDataRow()).isDefault();
  }

  public void setEnabled(boolean enabled) {
    ((SysReportDisplayColumnsRow)getDataRow()).setDefault(enabled);
  }

//------------------------------------ Methods for field SysReportDisplayColumn.spliceType ------------------------------------------
  public int getSpliceType() {
    return ((SysReportDisplayColumnsRow)getDataRow()).getSpliceType();
  }

  public String getSpliceTypeName() {
    switch (getSpliceType()) {
      case SPLICE_NODE:
        return "Node";

      case NO_SPLICE:
      default:
        return "No splice";
    }
  }

  public void setSpliceType(int i) {
    ((SysReportDisplayColumnsRow)getDataRow()).setSpliceType(i);
  }

//---------------------------------------------------------------------------------------------
  public SysReportMatrix getSysReportMatrix(Date startTime, Date endTime, int timeInterval) {
    return getSysReportMatrix(new SysReportTimeSpec(startTime, endTime, timeInterval));
  }
  SysReportMatrix getSysReportMatrix(SysReportTimeSpec tx) {
    Debug.kcassert(getSpliceType() == SysReportDisplayColumn.SPLICE_NODE);

    // This report column row supplies both counter selections, their aggregation types and the
    // operator code.
    SysReportColumnRow cr = SysReportColumnTable.getInstance()
        .getRowByDisplayColumn(getSysReportDisplayColumnsRow());
    SysReportMatrix matrix = getSpliceMatrixForFirstCounter(cr, tx);
    // The total is taken from the first counter's per-node values before any operator is applied
    // to them.
    SysReportColumnValueList total1 = getTotalValueList(matrix);

    // Operator 0 means a single counter; otherwise node columns are matched between the two
    // matrices, combined, and the combined total is appended.
    if (cr.getOperatorType() != 0) {
      SysReportMatrix matrix2 = getSpliceMatrixForSecondCounter(cr, tx);
      SysReportColumnValueList total2 = getTotalValueList(matrix2);

      matrix.columnOperation(matrix2, cr.getOperatorType());
      matrix.addColumn(total1.columnOperation(total2, cr.getOperatorType()));
    }
    else {
      matrix.addColumn(total1);
    }

    // Two columns means only the time column and the total exist, so no node produced data and
    // null is returned instead of an empty matrix.
    if (matrix.getColumnCount() == 2) { // only time and total columns, no spliced data
      return null;
    }

    return matrix;
  }
  
  private SysReportMatrix getSpliceMatrixForFirstCounter(SysReportColumnRow cr, SysReportTimeSpec tx) {
    // Counters are selected by the first creator, type and subtype names, and their history is
    // fetched split by node over the time spec's range and interval.
    VArray counters = CounterTable.getInstance().getRows(cr.getCreatorName1(), cr.getTypeName1(), cr.getSubTypeName1());
    VArray aggregatedCH = CounterHistoryTable.getInstance().getDatumsByCountersSpliceByNode(counters, 
        tx.getStartDate(), tx.getEndDate(), tx.getTimeIntervalType(), cr.getAggType1());
    return getSpliceMatrixFromCounterHistory(aggregatedCH, tx);
  }
  
  private SysReportMatrix getSpliceMatrixForSecondCounter(SysReportColumnRow cr, SysReportTimeSpec tx) {
    VArray counters = CounterTable.getInstance().getRows(cr.getCreatorName2(), cr.getTypeName2(), cr.getSubTypeName2());
    VArray aggregatedCH = CounterHistoryTable.getInstance().getDatumsByCountersSpliceByNode(counters,
        tx.getStartDate(), tx.getEndDate(), tx.getTimeIntervalType(), cr.getAggType2());
    return getSpliceMatrixFromCounterHistory(aggregatedCH, tx);
  }
  
  /**
   * Rows are read as grouped by node, and a new column starts whenever the node name changes.
   * Names are cut at the first dot, so "host1.a" and "host1" feed one column for "host1". For
   * example, rows for nodes A, A, B give a column for A with two values and one for B with one
   * value.
   */
  private SysReportMatrix getSpliceMatrixFromCounterHistory(VArray aggregatedCH, SysReportTimeSpec tx) {
    SysReportMatrix matrix = new SysReportMatrix(tx);

    CounterHistoryDatum ch;
    SysReportColumnValueList cvl = null;
    String prevNodeName = "";
    // With no history the matrix holds only its time column.
    if (aggregatedCH.size() == 0) {
      return matrix;
    }
    ch = null;
    for (int j = 0; j < aggregatedCH.size(); j++) { /* iterates through every row */
      ch = (CounterHistoryDatum)aggregatedCH.elementAt(j);
      String nodeName = ch.getNodeName();
      if(nodeName != null){
        // dotPos must be above zero, so a name starting with a dot is kept whole.
        int dotPos = nodeName.indexOf('.');
        if(dotPos > 0) nodeName = nodeName.substring(0, dotPos);
      }
      if (!prevNodeName.equals(nodeName)) { /* must splice here */
        // prevNodeName is empty only before the first named node, so this closes the previous
        // node's column before a new one begins.
        if ( (prevNodeName.length() > 0) && (cvl != null)) { /* new node detected - splice last node */
          addSplicedColumn(cvl, tx, matrix, ch.getSpliceValue(), prevNodeName);
        }
        if (nodeName != null && nodeName.length() > 0) { /* new node detected - begin new string matrix */
          // Each node column is titled "<display name> for <node>".
          cvl = new SysReportColumnValueList(((SysReportDisplayColumnsRow)getDataRow()).getName() +
                                                                " for " + nodeName, tx);
          prevNodeName = nodeName;
          cvl.setNodeName(nodeName);
        }
        else {
          // Rows with a null or empty node name are dropped. prevNodeName is left as it was, so
          // later rows carrying that same node name are dropped as well, because no change is
          // seen.
          cvl = null;
        }
      }
      if (cvl != null) {
        cvl.addValue(new SysReportColumnValue(ch));
      }
    }
    
    // The loop adds a column only when the node changes, so the last node's column is added here.
    if (cvl != null) { /* last spliced column */
      Debug.kcassert(ch != null);
      Debug.kcassert(cvl.size() <= tx.size());
      // Padding cannot cover more than the time spec has slots.
      addSplicedColumn(cvl, tx, matrix, ch.getSpliceValue(), ch.getNodeName());
    }
    return matrix;
  }
  
  private void addSplicedColumn(SysReportColumnValueList cvl, SysReportTimeSpec tx, SysReportMatrix matrix, long spliceValue, String nodeName) {
    // A list shorter than the time spec gets one zero value at the last slot, whatever the gap.
    // For example, 10 slots and 7 values end with 8 values, the last one dated at slot 9.
    if (cvl.size() < tx.size()) {
      Date lastTime = tx.getDateAt(tx.size() - 1);
      SysReportColumnValue tempSysReportColumnValue = new SysReportColumnValue(lastTime, 0.0, spliceValue, nodeName);
      cvl.addValue(tempSysReportColumnValue);
    }
    matrix.addColumn(cvl);
  }

  /**
   * Adds up every value column of each row, skipping the time column at index 0, since getValueAt
   * counts from 1 to match getElementCount. Cells that getNextMatrixRow finds null count as 0.0,
   * so a row holding 3.0 and 4.5 gives a total of 7.5.
   */
  private SysReportColumnValueList getTotalValueList(SysReportMatrix matrix) {
    SysReportColumnValueList timeValueList = matrix.getTimeColumn();
    SysReportColumnValueList total = new SysReportColumnValueList("Total for " + getName(), timeValueList.getSysReportTimeSpec());
    SysReportMatrixRow values = null;
    double value = 0;

    // The cursor is reset before the loop so it starts at row 0, and again after it so later
    // readers such as toString also start at the top.
    matrix.resetCurrentRowIndex();
    while ((values = matrix.getNextMatrixRow()) != null) {
      value = 0;
      Date d = values.getDate();
      for (int i = 1; i < values.getElementCount(); i++) {
        value += values.getValueAt(i).doubleValue();
      }
      total.addValue(new SysReportColumnValue(d, new Double(value), 0L, "Total"));
    }

    matrix.resetCurrentRowIndex();

    return total;
  }

//--------------------------------------------------------------------------------------------------------
  public static SysReportSelect getAllDisplayTypes() {
    // Name and code pairs for choosing a display type, with the same names as getDisplayTypeName.
    SysReportSelect select = new SysReportSelect();
    select.addNameValue("Number", SysReportDisplayColumn.DISPLAY_NUMBER);
    select.addNameValue("Money", SysReportDisplayColumn.DISPLAY_MONEY);
    select.addNameValue("Percentage", SysReportDisplayColumn.DISPLAY_PERCENT);
    select.addNameValue("Text", SysReportDisplayColumn.DISPLAY_TEXT);
    select.addNameValue("Date", SysReportDisplayColumn.DISPLAY_DATE);
    select.addNameValue("Indicator", SysReportDisplayColumn.DISPLAY_INDICATOR);
    select.addNameValue("Fraction", SysReportDisplayColumn.DISPLAY_FRACTION);
    select.addNameValue("Duration", SysReportDisplayColumn.DISPLAY_TIME_DURATION);
    select.addNameValue("Default", SysReportDisplayColumn.DISPLAY_DEFAULT);
    return select;
  }

  /**
   * Name and code pairs for choosing a splice type, with the same names as getSpliceTypeName.
   */
  public static SysReportSelect getAllSpliceTypes() {
    SysReportSelect select = new SysReportSelect();
    select.addNameValue("No splice", SysReportDisplayColumn.NO_SPLICE);
    select.addNameValue("Node", SysReportDisplayColumn.SPLICE_NODE);
    return select;
  }
}
