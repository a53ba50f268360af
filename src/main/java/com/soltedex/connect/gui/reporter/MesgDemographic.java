/*
 * Conversation report over MsgDemoSegDataList, filtered by conversation, campaign, message,
 * demographic selection and time range. It shows two fixed leading columns: the attribute value
 * and the demographic type.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.ObjectName;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgDemoSegDataList;

public class MesgDemographic extends BaseConversationReport {
  public MesgDemographic(String URI, String query){
    setURL(URI, query);

    String attName;
    // A positive selection labels the first column with that attribute's name; otherwise a generic
    // demographic value label is used.
    if(demoSelection > 0){
        attName = ObjectName.get("attribute", demoSelection);
    }
    else{
        attName = I18n.get("reports.view.label.demographic.value", loc);
    }
    
    columnAttributes.insertColumnAt(0, attName, "name");
    columnAttributes.setNumOfFixedColumns(2);
    // Inserted at index 1, after the name column, which fills both fixed columns.
    columnAttributes.insertColumnAt(1, I18n.get("reports.view.label.demographic.type", loc), 
        "demoName", 4);
    setSortNum(-1); // no default sort
  }
  
  public void setAdditionalDimensionColumnAttrib(String attribute){
      // Column 1 is the demographic type column inserted in the constructor.
      this.columnAttributes.setAdditionalDimensionColumn(1, attribute);
  }

    public void loadList() {

    list = new MsgDemoSegDataList(convId, campId, mesgId, demoSelection);
    
    ((MsgDemoSegDataList)list).setTimeParam(timeSelection, startDate, endDate);

    list.loadList();
  }
    
}
