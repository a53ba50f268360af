/*
 * Backs the list page of user groups: it sorts by name or with the list's CompareByNumOfUsers
 * comparer, opens a new or imported group for editing, and builds the text for delete prompts. The
 * list field is the same GroupList given to setList, so getCompareObject and the handlers read the
 * list the superclass shows.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Group;
import com.soltedex.connect.common.bl.admin.GroupList;
import com.soltedex.connect.common.db.CampaignGroupDetailRow;
import com.soltedex.connect.common.db.CampaignGroupDetailTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListImportEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class GroupListPage extends ListPage
{
    GroupList list = new GroupList();
    public GroupListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        setList(list);
    }

    // EVENT HANDLING METHODS

     protected Compare getCompareObject(int column)
     { 
        switch (column)
        { 
            case 0 : return new CompareByName();
            case 1 : return list.new CompareByNumOfUsers();
            // Columns other than 0 and 1 have no comparer and get null.
            default : return null;
        } 
    }

    public void processEvent(ListCreateObjectEvent ev)
    { 
        Group group = new Group();
        nav.setSelectedObject(group);
        // The new group is not inserted now; it is handed the page's list through
        // setListToAddAfterFirstSaveToDB.
        group.setListToAddAfterFirstSaveToDB(getList());
     }

    public void processEvent(ListImportEvent ev)
    { 
        updateObject(ev);
        BaseBusinessObject obj = (BusinessObject)list.elementAt(ev.getIndex());
        nav.setSelectedObject(obj);
    }

    public void processEvent(ListDeleteEvent ev) {

        // The group is read from the list before the superclass handles the delete, so its name
        // and ID come from the element at the event index as it stood then.
        Group group = (Group) getList().elementAt(ev.getIndex());
        
        String msg = null;
        String msg1 = "";
        super.processEvent(ev);

         // Warn if the group is used by an expired or an active (status 2) campaign
         VArray campGrps = CampaignGroupDetailTable.getInstance().getRows(group.getID());
         CampaignRow camp = null;
         Date currentDate = new Date();
         // An expired campaign (expiration at or before now) sets the expired warning but keeps
         // scanning, while an active one sets the active warning and stops, so active wins: rows
         // [expired, active] and [active, expired] both give the active text. A campaign found
         // expired is not also tested for active.
         for(int i = 0; i < campGrps.size(); i++) {
             camp = ((CampaignGroupDetailRow)campGrps.elementAt(i)).getCampaign();
             if(camp != null) {
                 Date exp = camp.getExpirationDate();
                 if(exp != null && ! exp.after(currentDate)) {
                     msg1 = I18n.get("admin.user.group.list.delete.warning.used.by.expired", loc, new Object[0]);
                 } else if (camp.getStatus() == CampaignRow.STATUS_ACTIVE) {
                     msg1 = I18n.get("admin.user.group.list.delete.warning.used.by.active", loc, new Object[0]);
                     break;
                 }
             }
         }

        // Only a confirmation carries the warning, joined by a space; with no campaign match msg1
        // is empty and the text starts with that space. An alert shows only the error text, and
        // other message types leave the event text as it was.
        if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM ) {
        	msg = msg1 + " " + I18n.get("admin.user.group.list.deleteConfirmation",
                    loc,
                    new Object[]{group.getName()} );
        } else if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT ) {
            msg = I18n.get("admin.user.group.list.delete.error", loc,
                    new Object[]{group.getName()} );
        }
        
        if(msg != null) ev.setMsgText(msg);
    }
 
}
