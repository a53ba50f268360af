/*
 * Loads the senders tied to the current user, wraps each row in a Sender, and adds it to the list.
 * A comparator orders senders by department name, using locale-aware collation for the browser
 * locale captured when the list is built.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

/**
 * Class SenderList
 */
public class SenderList extends BusinessObjectList {
    
    /**
     * Captured once at construction and then used by every comparison in CompareByDepartmentName.
     */
    private Locale locale = Localizer.getBrowserLocale();
    
    public SenderList() {
        DataRowArray dataRowArray = SenderTable.getInstance().getRowsByUser(getUser());
        addSender(dataRowArray);
    }
    
    protected void addSender(DataRowArray dataRowArray) {
        // A null row array leaves the list empty.
        if (dataRowArray != null) {
            SenderRow dataRow = null;
            Sender sender = null;
            for (int i = 0; i < dataRowArray.size(); i++) {
                dataRow = (SenderRow) dataRowArray.elementAt(i);
                sender = new Sender(dataRow); 
                addObjectToList(sender);
            }
        }
    }
    
    public class CompareByDepartmentName implements Compare {
        public int compare(Object obj1, Object obj2) {
           
           Debug.kcassert(obj1 != null);
           Debug.kcassert(obj2 != null);
           String deptName1 = ((Sender) obj1).getDepartmentName();
           String deptName2 = ((Sender) obj2).getDepartmentName();
            // A collator for the captured locale compares the upper-cased names, so case alone
            // never changes the order.
            java.text.Collator jpCollator =
                                      java.text.Collator.getInstance(locale);
      return (jpCollator.compare(deptName1.toUpperCase(), deptName2.toUpperCase()));
        }
    }
    
}
