/*
 * Holds report columns loaded from the column table and offers lookup by position or by name. It
 * also offers a static grouping of all columns by group name. The grouping builds its own column
 * objects from fresh table rows rather than using a loaded list.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.gui.sysrep.UICapsule;

import java.util.Enumeration;
import java.util.Hashtable;

public class SysReportColumnList extends BusinessObjectList {

    public SysReportColumn getSysReportColumnAt(int i) {
        return (SysReportColumn) elementAt(i);
    }
    
    /**
     * Linear scan that returns the first column whose name equals the argument, or null when none
     * does; name must not be null.
     */
    public SysReportColumn getSysReportColumnByName(String name) {
        SysReportColumn sysReportColumn;
        SysReportColumn rc = null;
        for(int i=0; i< size();i++){
            sysReportColumn = getSysReportColumnAt(i);
            if(name.equals(sysReportColumn.getName())){
                rc = sysReportColumn;
                break;
            }
        }
        return rc;
    }

    void loadAllSysReportColumns() {
        SysReportColumnRow row;
        VArray vColumnRows = SysReportColumnTable.getInstance().getRows();
        for (int i = 0; i < vColumnRows.size(); i++) {
            row = (SysReportColumnRow) vColumnRows.elementAt(i);
            addObjectToList(new SysReportColumn(row));
        }
    }
    
    /**
     * Keys are found by scanning and comparing each key's wrapped name. A key whose wrapped name
     * is null is relabelled Others and returned at once, before any later key is checked.
     */
    public static UICapsule containsGroupName(Hashtable table, String name){
        Enumeration myenum;
        myenum = table.keys();
        while(myenum.hasMoreElements()){
            UICapsule capsule = (UICapsule)myenum.nextElement();
            String grName = (String)capsule.getObject();
            if(grName == null){
                capsule.setObject("Others");
                return capsule;
            } 
            if(grName.equals(name))
                return capsule;
        }    
        
        return null;
    }
    
    public static Hashtable getReportGroupColumns(){
        Hashtable groupHash = new Hashtable();
        SysReportColumnRow row;
        VArray vColumnRows = SysReportColumnTable.getInstance().getRows();
        for (int i = 0; i < vColumnRows.size(); i++) {
            row = (SysReportColumnRow) vColumnRows.elementAt(i);
            SysReportColumn repCol = new SysReportColumn(row);
            VArray list = null;
            String groupName = repCol.getGroupName();
            // Columns without a group land under Others, so every column ends up in some group.
            if(groupName == null){ 
                groupName = "Others";
            }
            UICapsule key = containsGroupName(groupHash,groupName);
            // A new group gets a new key and a new list. An existing group reuses its list, and
            // the put then stores the same pair again.
            if(key == null){
                key = new UICapsule(groupName);
                list = new VArray();
            }else{
                list = (VArray)groupHash.get(key);
            }
            list.addElement(new UICapsule(repCol));
            groupHash.put(key,list);
        }
        return groupHash;
    }
    
    
}
