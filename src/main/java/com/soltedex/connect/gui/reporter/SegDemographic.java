package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.ObjectName;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgDemoSegDataList;

/**
 * Report page for displaying demography information to be associated with a message request.
 */
public class SegDemographic extends BaseConversationReport 
{
  public SegDemographic(String URI, String query)
  {
    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is attrib name
    String attName;
    // A positive demographic selection uses that attribute's name as the column title; otherwise a
    // generic label is used.
    if (demoSelection > 0) {
      attName = ObjectName.get("attribute", demoSelection);
    } else {
      attName = I18n.get("reports.view.label.demographic.value",loc);
    }
    columnAttributes.insertColumnAt(0, attName, "name");
    // The name column and the demographic type column inserted next are both fixed.
    columnAttributes.setNumOfFixedColumns(2);
    //Column 1 is the demographic name
    columnAttributes.insertColumnAt(1, I18n.get("reports.view.label.demographic.type",loc), "demoName", 4);
    // A sort column of -1 is set for this page.
    setSortNum(-1);
  }
  
  /**
   * Sets the additional dimension attribute for the demographic type column
   * @param attribute attribute for the column
   */
  public void setAdditionalDimensionColumnAttrib(String attribute)
  {
    // Applies to column 1, the demographic type column set up in the constructor.
    columnAttributes.setAdditionalDimensionColumn(1, attribute);
  }
  
  /**
   * Loads the detail data for the page.
   */
  public void loadList() 
  {
    // On init, instantiate 
   list = new MsgDemoSegDataList(convId, campId, mesgId, segId, demoSelection);
   ((MsgDemoSegDataList)list).setTimeParam(timeSelection, startDate, endDate);
   list.loadList();
  }  
}
