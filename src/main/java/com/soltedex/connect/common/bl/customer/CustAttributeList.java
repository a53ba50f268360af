/*
 * Builds, for one customer, the attribute list the current user sees: first every
 * non-customer-master, non-channel attribute row, then every preference row, each wrapped in an
 * object bound to that customer. Once loading ends, the list is marked unmodified. A name
 * comparator gives a case-insensitive sort, and lookup by name scans the list in order.
 */
package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * This class represents a list of attributes associated with a customer.
 * <p>
 * The list holds the non-customer master, non-channel attributes available to
 * the user, followed by the user's preferences.
 * <p>
 */
public class CustAttributeList extends BusinessObjectList {

/**
 * Constructs the attribute list. 
 *
 */
    public CustAttributeList(Customer customer) {
        super(customer);
        // Both tables are queried per user, so the list cannot be built without one.
        Debug.kcassert(getUser() != null, "must have user to get attributes");
        VArray list = AttributeTable.getInstance().getNonCustomerMasterNonChannelRows(getUser());
        CustAttribute attribute = null;
        for (int i=0; i<list.size(); i++) {
            // Also guards against customer master attributes...
            attribute = new CustAttribute((AttributeRow)list.elementAt(i), customer);
            addObjectToList(attribute);
        }

        // Preferences go after all attributes, so list order is the attributes in table order,
        // then the preferences in table order.
        list = PreferenceTable.getInstance().getRows(getUser());
        CustPreferences pref = null;
        for (int i=0; i<list.size(); i++) {
            pref = new CustPreferences((PreferenceRow)list.elementAt(i), customer);
            addObjectToList(pref);
        }
        // Runs after every add, so the loaded contents are the state the list treats as
        // unmodified.
        markListUnmodified();
    }
    
    
    /**
     * Orders attributes by upper-cased name. For example, "email" and "Age" become "EMAIL" and
     * "AGE", compare returns a positive value, and Age sorts first.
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

            // Upper-casing both names makes the order ignore case, so "Age" and "AGE" compare as
            // 0.
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();

            return name1.compareTo(name2);
        }
    }

    public void sort() {
        sort(new CompareByAttributeName());
    }


    /**
     * Returns the first element whose name matches, ignoring case, in list order, or null if none
     * does. A null attrName never matches, because equalsIgnoreCase returns false for null.
     */
    public CustAttribute findAttributeByName(String attrName) {
		
		VArray attrList = getDependentList();
		for (int i=0; i<attrList.size(); i++) {
			CustAttribute attr = (CustAttribute) attrList.elementAt(i);
			if (attr.getName().equalsIgnoreCase(attrName))
			{
				return attr;
			}
		
		}
		return null;

    }    
}
