package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.CustomerHistoryVTable;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.DataSelect;

/**
 * Class to hold information on conversations that a customer has had (can be used to populate customer history
 * section of the GUI). This class is always created from a customer BL obj and not suited to be used as a
 * standalone BL obj.
 * 
 * @see com.soltedex.connect.common.bl.BusinessObject
 * @see com.soltedex.connect.common.db.DataRow
 */
public class CustomerMessageList extends BusinessObjectList {
    Customer customer;

    /**
     * The list is filled eagerly during construction.
     */
    public CustomerMessageList(Customer customer) {
	super(customer);
	this.customer = customer;

	loadList();
    }

    /**
     * Method to load list of custMessages for the customer BL Object
     */
    private void loadList() {

	// Create an DataSelect object to fetch all customer the rows
	// associated with current open campaigns
        DataSelect ds = new DataSelect("CUSTOMER_ID = "
                + customer.getID()
                + " AND CAMPAIGN_ID IN "
                + "(SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER WHERE STATUS_CODE != "
                + 9999
                + ")"
                + " and INSTANCE_ID in (SELECT INSTANCE_ID FROM INSTANCE_QUEUE WHERE STATUS_CODE != "
                + 70 + ")");
	VArray cqRows = CustomerHistoryVTable.getInstance().getRows(ds);

	// We will now iterate through the list of fetched CustomerQueuerows
	// and create
	// the CustomerMessage objects and put them in the List.
	for (int i = 0; i < cqRows.size(); i++) {
	    // A row that fails to become a CustomerMessage is logged and skipped so the rest of the
	    // list still loads.
	    try {
		CustomerMessage cm = new CustomerMessage((CustomerQueueRow) cqRows.elementAt(i));
		addObjectToList(cm);
	    } catch (BusinessObjectNotCreatedException be) {
		Errors.println(be);
	    }
	}
    }

}
