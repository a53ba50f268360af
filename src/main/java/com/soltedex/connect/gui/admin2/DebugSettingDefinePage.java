/*
 * Shows every debug object in one list, sorted by label, with a debug-level select for each.
 * setValues reads the integer array submitted under "select" and gives the i-th value to the i-th
 * list entry, so the selects must be submitted in the same order as the list was rendered. One
 * HashSelect of all debug levels is built on the first row and reused for later rows, with only
 * its selected value changed per row.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.debug.DebugBusinessObject;
import com.soltedex.connect.common.bl.debug.DebugObjectList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.ListPage;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * DebugSettingDefinePage Class.
 */
public class DebugSettingDefinePage extends ListPage {

  // instance variables
  DebugObjectList debugList;
  DebugBusinessObject debugObject;

  // input names
  public static final String P_SELECT = "select";

  HashSelect select = null;

  // constructor
  public DebugSettingDefinePage(AdminNavigator nav, HttpServletRequest request) {
    super(nav,request);
    debugList = new DebugObjectList();
    debugList.sort(debugList.new CompareByLabel());
    setList(debugList);
    setObject(debugList);
  }

  // set values
  protected void setValues() throws BusinessObjectException {
    int[] vals = getArrayIntParam(P_SELECT);
    for (int i=0; i<debugList.size(); i++) {
      debugObject = debugList.getDebugBusinessObjectAt(i);
      // Needs at least as many submitted values as list entries; values are matched by position,
      // not by object.
      debugObject.setDebugSettingLevel(vals[i]);
    }
  }

  // return compare object
  protected Compare getCompareObject( int column ) {
    Debug.CE.println("Inside compare method");
    switch(column){
    case 0: return debugList.new CompareByLabel();
    default: return null;
    }
  }

  // get debug level combo
  public String getDebugLevelList(DebugBusinessObject obj) {
    // Built once per page from the list's debug levels and reused for each later row.
    if (select==null) {
      Hashtable t = debugList.getDebugLevels();
      select = new HashSelect(t);
      select.allElements();
    }
    // Because the select is shared, its selected value must be reset before each getHTML so every
    // row shows its own level.
    select.setSelectedValue(obj.getDebugSettingLevel());
    return select.getHTML();
  }


}
