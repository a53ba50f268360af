package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;

/**
 * Class SendHandlerList
 */
public class SendHandlerList extends BusinessObjectList {
    /**
     * Constructs a SendHandlerList object holding the send handlers
     * editable by the current user.
     */
    public SendHandlerList() {
        // Only rows the current user may edit are loaded.
        DataRowArray dataRowArray = (DataRowArray) SendHandlerTable.getInstance().getEditableRows(getUser()); 
        addSendHandler(dataRowArray);
    }


    /**
     * Copies all Sendhandlers from the DataRowArray into this list.
     *
     * @param dataRows      A set of sendhandler data based on the
     *                      {@link SendHandlerRow}.
     */
    protected void addSendHandler(DataRowArray dataRows) {
        // A null row array leaves the list empty.
        if (dataRows != null) {
            SendHandlerRow dataRow = null;
            SendHandler sendHandler = null;
            for (int i = 0; i < dataRows.size(); i++) {
                dataRow = (SendHandlerRow) dataRows.elementAt(i);
                sendHandler = new SendHandler(dataRow); 
                addObjectToList(sendHandler);
            }
        }
    }

}
