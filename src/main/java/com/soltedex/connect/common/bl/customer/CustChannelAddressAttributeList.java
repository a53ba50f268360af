/*
 * Builds, for one customer, the list of channel address attributes available to the current user.
 * Customer master attributes are skipped, and each remaining row is wrapped in a CustAttribute
 * bound to the customer. The list is then marked unmodified. Sorting is by upper-cased name, and
 * lookup by name is exact and case-sensitive.
 */
package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * This class represents a list of non-master channel address attributes
 * associated with a customer.
 * <p>
 *
 */
public class CustChannelAddressAttributeList extends BusinessObjectList {
    /**
     * Constructs the Customer Channel Address attribute list. 
     * 
     */
    public CustChannelAddressAttributeList(Customer customer) {
        super(customer);
        // The channel address rows are fetched per user, so a user must be present.
        Debug.kcassert(getUser() != null, "must have user to get attributes");

        // Gets the channel address attributes, then skips the
        // customer master attributes among them.
        VArray list = AttributeTable.getInstance().getChannelAddressRows(getUser());
        CustAttribute attribute = null;
        for (int i=0; i<list.size(); i++) {
            AttributeRow attributeRow = (AttributeRow)list.elementAt(i);
            // Only rows that are not customer master attributes are kept, so the list can be
            // shorter than the query result.
            if (! attributeRow.isCustomerMasterAttribute()) {
                // We exclude customer master attributes
                attribute = new CustAttribute(attributeRow, customer);
                addObjectToList(attribute);
            } 
        }
        // Runs after all adds, so the loaded rows are what the list treats as unmodified.
        markListUnmodified();
    }
    
    
    /**
     * Compares upper-cased names. For example, "fax" against "Email" compares "FAX" with "EMAIL"
     * and returns a positive value, so Email sorts first.
     */
    public class CompareByAttributeName implements Compare {
        public int compare(Object obj1, Object obj2) {
            String name1 = null;
            String name2 = null;

            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            obj1 = (CustAttribute)obj1;
            obj2 = (CustAttribute)obj2;

            if (obj1 != null)
                name1 = ((CustAttribute)obj1).getName();
            else
                name1 = "";

            if (obj2 != null)                                    
                name2 = ((CustAttribute)obj2).getName();
            else
                name2 = "";

            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();

            return name1.compareTo(name2);
        }
    }

    public void sort() {
        sort(new CompareByAttributeName());
    }


    /**
     * Matches case-sensitively: "Email" does not find an attribute named "EMAIL". Returns the
     * first match in list order, or null if none matches, and a null attrName never matches.
     */
    public CustAttribute findAttributeByName(String attrName) {
		
		VArray attrList = getDependentList();
		for (int i=0; i<attrList.size(); i++) {
			CustAttribute attr = (CustAttribute) attrList.elementAt(i);
			if (attr.getName().equals(attrName))
			{
				return attr;
			}
		
		}
		return null;

    }    
}
