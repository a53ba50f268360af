/*
 * Builds a list of ReplyHandler objects from the reply handler rows the current user may edit,
 * wrapping each row and adding it through addObjectToList. Three inner comparators order handlers
 * by a two-valued key: the forwarded flag, the archived flag, or whether an event ID is set. Each
 * maps its key to 0 or 1 and returns the difference, so in ascending order the false or unset
 * entries come first.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * Class ReplyHandlerList
 */
public class ReplyHandlerList extends BusinessObjectList {
    /**
     * Constructs a ReplyHandlerList object holding the reply handlers
     * editable by the current user.
     */
    public ReplyHandlerList() {
        DataRowArray dataRowArray = (DataRowArray) ReplyHandlerTable.getInstance().getEditableRows(getUser()); 
        addReplyHandler(dataRowArray);
    }


    /**
     * Copies all replyhandlers from the DataRowArray into this list.
     *
     * @param dataRows      A set of replyhandler data based on the
     *                      {@link ReplyHandlerRow}.
     */
    protected void addReplyHandler(DataRowArray dataRows) {
        // A null row array leaves the list empty instead of failing.
        if (dataRows != null) {
            ReplyHandlerRow dataRow = null;
            ReplyHandler replyHandler = null;
            for (int i = 0; i < dataRows.size(); i++) {
                dataRow = (ReplyHandlerRow) dataRows.elementAt(i);
                replyHandler = new ReplyHandler(dataRow); 
                addObjectToList(replyHandler);
            }
        }
    }


    /**
     * Returns -1, 0 or 1. For example, a handler that is not forwarded against one that is gives 0
     * - 1 = -1, so the non-forwarded one sorts first.
     */
    public class CompareByisForwarded implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            int isDefault1=((ReplyHandler) obj1).isForwarded() ? 1:0;
            int isDefault2=((ReplyHandler) obj2).isForwarded() ? 1:0;
            return isDefault1 - isDefault2;
        }
    }
    
    /**
     * Works the same way as the forwarded comparator: not archived maps to 0 and archived to 1.
     */
    public class CompareByisArchived implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            int isDefault1=((ReplyHandler) obj1).isArchived() ? 1:0;
            int isDefault2=((ReplyHandler) obj2).isArchived() ? 1:0;
            return isDefault1 - isDefault2;
        }
    }
    
    public class CompareByEventID implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            int isDefault1;
            int isDefault2;
            
            // Any event ID of zero or below counts as 0 and any positive ID counts as 1. IDs 0 and
            // 42 give 0 - 1 = -1, while 5 and 9 compare equal, because only whether an ID is set
            // matters.
            if (((ReplyHandler) obj1).getEventID()<=0){
            isDefault1=0;
            }else{
            isDefault1=1;
            }
            
            if (((ReplyHandler) obj2).getEventID()<=0){
            isDefault2=0;
            }else{
            isDefault2=1;
            }
            
            return isDefault1 - isDefault2;
        }
    }
    
}
