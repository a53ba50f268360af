package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.SysReportRow;
import com.soltedex.connect.common.db.SysReportTable;

/**
 * This object is a container object for SysReport Business Object(s)
 */
public class SysReportList extends BusinessObjectList {

//---------------------------------------------------------------------------------------------
/**
 *  Load Array Of All SysReport(s) From Database (into This BusinessObjectList)
 */
  void loadAllSysReports() {
    VArray vReports = SysReportTable.getInstance().getRows();
    SysReport sRep;
    for (int i = 0; i < vReports.size(); i++) {
      SysReportRow sRepRow = (SysReportRow)vReports.elementAt(i);
      sRep = new SysReport(sRepRow);
      addObjectToList(sRep);
    }
  }

//---------------------------------------------------------------------------------------------
/**
 *  Casts Element As The SysReport Class.
 *
 *  @param  index  Index Of Element To Return SysReport
 *  @return SysReport at position index
 */
  public SysReport getSysReportAt(int index) {
    return (SysReport)elementAt(index);
  }
  
  /**
   * A linear scan that keeps the last match, so with duplicate IDs the later report wins; returns
   * null when none matches.
   */
  public SysReport getSysReportByID(long sysReportID) {
    SysReport rc = null;
    for (int i = 0; i < this.size(); i++) {
      SysReport temp = this.getSysReportAt(i);
      if (temp.getID() == sysReportID) {
        rc = temp;
      }
    }
    return rc;
  }
}
