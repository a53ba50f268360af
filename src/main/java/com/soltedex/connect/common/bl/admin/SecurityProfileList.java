package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * Class SecurityProfileList
 */
public class SecurityProfileList extends BusinessObjectList {

    /**
     * Constructs a SecurityProfileList object with the given parent message.
     * This constructor will results in an internal fetch of the security
     * profiles of the current user.
     *
     * @param message       The {@link Message} object used as the parent of
     *                      this list.
     */
    public SecurityProfileList(Message message) {
        super(message);
        // Loads the profiles visible to the current user; the parent message only sets the list's
        // parent.
        DataRowArray dataRowArray = ProfileTable.getInstance().getRows(getUser()); 
        addSecurityProfiles(dataRowArray);
    }

    public SecurityProfileList() {
        DataRowArray dataRowArray = ProfileTable.getInstance().getRows(getUser()); 
        addSecurityProfiles(dataRowArray);
    }

    /**
     * Copies all profiles from the DataRowArray into this list.
     *
     * @param dataRowArray A set of profile data based on the
     *                      {@link ProfileRow}.
     */
    protected void addSecurityProfiles(DataRowArray dataRowArray) {
        // A null row array leaves the list empty.
        if (dataRowArray != null) {
            ProfileRow dataRow = null;
            SecurityProfile profile = null;
            for (int i = 0; i < dataRowArray.size(); i++) {
                dataRow = (ProfileRow) dataRowArray.elementAt(i);
                profile = new SecurityProfile(dataRow);
                addObjectToList(profile);
            }
        }
    }

    public class CompareBySecurityProfile implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            // A null name is treated as "" so it sorts before any other name.
            String name1 = ((SecurityProfile) obj1).getProfileName();
            String name2 = ((SecurityProfile) obj2).getProfileName();
			if( name1 == null ) {
				name1 = "";
			}
			if( name2 == null ) {
				name2 = "";
			}
			// Upper-casing makes the order ignore case, for example "admin" and "Admin" compare
			// equal.
			name1=name1.toUpperCase();
			name2=name2.toUpperCase();
            // This is a plain character-code comparison, not a locale-aware one.
            return  name1.compareTo(name2);
        }
    }
}
