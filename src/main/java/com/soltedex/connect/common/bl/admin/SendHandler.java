package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;

/**
 * Class SendHandler represents SendHandler.
 */
public class SendHandler extends MasterBusinessObject {
    /**
     * Constructs a SendHandler object based on the specified ID.
     *
     * @param ID            The ID of the physical send handler.
     *
     * @exception BusinessObjectNotCreatedException
     *                      Will throw this exception if the ID is invalid.
     */
    public SendHandler(long ID) throws BusinessObjectNotCreatedException {
        super(ID, SendHandlerTable.getInstance());
    }


    /**
     * Constructs a SendHandler object based on the specified data row.
     *
     * @param dataRow       The data row of the {@link SendHandlerRow}.
     */
    public SendHandler(SendHandlerRow dataRow) {
        super(dataRow);
    }


    /**
     * Constructs an empty send handler object.
     */
    public SendHandler() {
        // Empty objects are built on the send handler table.
        super(SendHandlerTable.getInstance());
    }


    public SendHandlerRow getSendHandlerRow() {
        return (SendHandlerRow) getDataRow();
    }


    /**
     * True until the row has been stored.
     */
    public boolean isNewSendHandler() {
        return isNewObject();
    }
    
}
