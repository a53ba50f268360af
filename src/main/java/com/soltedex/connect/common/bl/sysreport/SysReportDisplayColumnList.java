/*
 * Builds one report matrix from a list of display columns, adding one value column per entry after
 * the time column, in list order. For each entry, the report column row selects counters by
 * creator, type and subtype, and their aggregated history over the time spec becomes a value list.
 * When the row's operator is nonzero, a list built from the second counter is combined with the
 * first. Each column is tagged with the display column's getID value.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.CounterHistoryDatum;
import com.soltedex.connect.common.db.CounterHistoryTable;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

/**
 * A collection of report columns
 */

public class SysReportDisplayColumnList extends BusinessObjectList {

  public SysReportMatrix getSysReportMatrix(Date startTime, Date endTime, int timeInterval) {
    return getSysReportMatrix(new SysReportTimeSpec(startTime, endTime, timeInterval));
  }
  
  SysReportMatrix getSysReportMatrix(SysReportTimeSpec tx) {
    SysReportMatrix matrix = new SysReportMatrix(tx);

    for (int i = 0; i < size(); i++) {
      SysReportDisplayColumn sorc = (SysReportDisplayColumn)elementAt(i);
      String displayColName = sorc.getName();
      SysReportColumnValueList columnValueList = null;
      
      SysReportColumnRow colRow = SysReportColumnTable.getInstance().getRowByDisplayColumn(sorc.getSysReportDisplayColumnsRow());
      // Only the first list carries the display column's name.
      SysReportColumnValueList cvl1 = getListForFirstCounter(colRow, displayColName, tx);
      // Operator 0 means a single counter; otherwise the column is the result returned by
      // columnOperation.
      if (colRow.getOperatorType() != 0) {
        SysReportColumnValueList cvl2 = getListForSecondCounter(colRow, tx);
        columnValueList = cvl1.columnOperation(cvl2, colRow.getOperatorType());
      } else {
        columnValueList = cvl1;
      }
      // getID gives the linked report column's ID, so columns can be matched back to report
      // columns.
      columnValueList.setID(sorc.getID());
      matrix.addColumn(columnValueList); // adds the column vector to the vector matrix
    }
    return matrix;
  }
  
  private SysReportColumnValueList getListForFirstCounter(SysReportColumnRow colRow, String columnName, SysReportTimeSpec tx) {
    VArray counters = CounterTable.getInstance().getRows(colRow.getCreatorName1(), colRow.getTypeName1(), colRow.getSubTypeName1());
    // History here is fetched without node splitting, so all matching counters feed one list.
    VArray aggregatedCH = CounterHistoryTable.getInstance().getDatumsByCounters(counters, tx.getStartDate(), 
        tx.getEndDate(), tx.getTimeIntervalType(), colRow.getAggType1());
    return getValueListFromCounterHistory(columnName, tx, aggregatedCH);
  }
  
  private SysReportColumnValueList getListForSecondCounter(SysReportColumnRow colRow, SysReportTimeSpec tx) {
    VArray counters = CounterTable.getInstance().getRows(colRow.getCreatorName2(), colRow.getTypeName2(), colRow.getSubTypeName2());
    VArray aggregatedCH = CounterHistoryTable.getInstance().getDatumsByCounters(counters, tx.getStartDate(), 
        tx.getEndDate(), tx.getTimeIntervalType(), colRow.getAggType2());
    return getValueListFromCounterHistory("2nd Counter", tx, aggregatedCH);
  }
  
  private SysReportColumnValueList getValueListFromCounterHistory(String columnName, SysReportTimeSpec tx, VArray aggregatedCH) {
    SysReportColumnValueList cvl = new SysReportColumnValueList(columnName, tx);
    CounterHistoryDatum ch;
    // The last time slot is read first, so the time spec needs at least one slot.
    Date lastTime = tx.getDateAt(tx.size() - 1);
    // No history still gives a one-value column: a zero at the last slot.
    if (aggregatedCH.size() == 0) {
      SysReportColumnValue tempSysReportColumnValue = new SysReportColumnValue(lastTime, 0.0);
      cvl.addValue(tempSysReportColumnValue);
    } else {
      ch = null;
      for (int j = 0; j < aggregatedCH.size(); j++) { /* iterates through every row and creates the appropriate Value Vector */
          ch = (CounterHistoryDatum)aggregatedCH.elementAt(j);
          cvl.addValue(new SysReportColumnValue(ch));
      }
      Debug.kcassert(ch != null);
      Debug.kcassert(cvl.size() <= tx.size());
      // A short list gets one zero value at the last slot, carrying the last datum's splice value
      // and node name.
      if (cvl.size() < tx.size()) {
        SysReportColumnValue tempSysReportColumnValue = new SysReportColumnValue(lastTime, 0.0, ch.getSpliceValue(), ch.getNodeName());
        cvl.addValue(tempSysReportColumnValue);
      }
    }
    return cvl;
  }
  
//----------------------------------------------------
/**
 *  Casts Element As The SysReportDisplayColumn Class.
 *
 *  @param  index  Index Of Element To Return As SysReportDisplayColumn
 *  @return SysReportDisplayColumn at position index
 */
  public SysReportDisplayColumn getSysReportDisplayColumnAt(int index) {
    return (SysReportDisplayColumn)elementAt(index);
  }
}
