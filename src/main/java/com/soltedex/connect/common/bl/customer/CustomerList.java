/*
 * Fills a BusinessObjectList with Customer objects found by CustomerTable queries. Each loadBy
 * method that queries runs one lookup and hands the result to an addCBCustomer overload, which
 * wraps each non-null row in a Customer and adds it through addObjectToList. These methods return
 * false when the lookup found nothing. The addCustomer overloads do the same wrapping but also
 * filter by status.
 */
package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;

import java.util.Date;

public class CustomerList extends BusinessObjectList {

    public boolean loadByEmail(String val) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByEmail(val));
    }

    public boolean loadByEmail(UserRow user, String val, int maxRowsReturned, long conversationId) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByEmailLike(user, val, maxRowsReturned, conversationId));
    }

    public boolean loadByBirthDate(UserRow user, Date date, int maxRowsReturned, long conversationId) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByBirthDate(user, date, maxRowsReturned, conversationId));
    }

    public boolean loadByCustomerID(UserRow user, long val, long conversationId) {
        // getRow returns a general row. Casting it to CustomerRow selects the single-row overload,
        // which treats null as not found.
        return addCBCustomer((CustomerRow) CustomerTable.getInstance().getRow(user, val, conversationId));
    }

    public boolean loadByAlternativeCustomerID(long companyID, String val) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByAlternativeCustomerID(companyID, val));
    }

    public boolean loadByAlternativeCustomerIDCB(UserRow user, String val, int maxRowsReturned, long conversationId) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByAlternativeCustomerIDCB(user, val, maxRowsReturned, conversationId));
    }

    public boolean loadByChannelAddressAttribute(UserRow user, String val, long attributeId, int maxRowsReturned, long conversationId) {
        // The attribute ID is resolved to an AttributeRow before the channel-address query runs.
        return addCBCustomer(CustomerTable.getInstance().getCustomerByChannelAddressAttribute(user, val, (AttributeRow) AttributeTable.getInstance().getRow(attributeId), maxRowsReturned, conversationId));
    }

    public boolean loadByResponseCustomerID(long val) {
        return false;
    }

    public boolean loadByColumn(UserRow user, String column, String val, int maxRowsReturned, long conversationId) {
        return addCBCustomer(CustomerTable.getInstance().getCustomerByColumn(user, column, val, maxRowsReturned, conversationId));
    }

    private boolean addCustomer(DataRowArray dataRowArray) {
        // Adds rows through addCustomer(CustomerRow), so only VALID rows are wrapped. It still
        // returns true for any non-empty array, even when every row was skipped.
        if (dataRowArray == null || dataRowArray.isEmpty()) {
            return false;
        }
        for (int i = 0; i < dataRowArray.size(); i++) {
            addCustomer((CustomerRow) dataRowArray.elementAt(i));
        }
        return true;
    }

    private boolean addCBCustomer(DataRowArray dataRowArray) {
        // Returns true as soon as the array has a row, even if some rows could not be turned into
        // a Customer; failures on single rows are not passed back.
        if (dataRowArray == null || dataRowArray.isEmpty()) {
            return false;
        }
        for (int i = 0; i < dataRowArray.size(); i++) {
            addCBCustomer((CustomerRow) dataRowArray.elementAt(i));
        }
        return true;
    }

    private boolean addCustomer(CustomerRow row) {
        try {
            // A row with any status other than VALID is skipped and counts as not added.
            if (row == null || row.getStatus() != CustomerRow.VALID) {
                return false;
            }
            addObjectToList(new Customer(row));
        } catch (BusinessObjectNotCreatedException e) {
            // The failure is printed to standard output and reported as false, and the calling
            // loop moves on to the next row.
            System.out.println("BusinessObjectNotCreatedException " + e.toString());
            return false;
        }
        return true;
    }

    private boolean addCBCustomer(CustomerRow row) {

        try {
            // No status filter here, unlike addCustomer, so rows of any status are wrapped.
            if (row == null) {
                return false;
            }
            addObjectToList(new Customer(row));
        } catch (BusinessObjectNotCreatedException e) {
            System.out.println("BusinessObjectNotCreatedException " + e.toString());
            return false;
        }
        return true;
    }
}
