package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;

public class GroupList extends BusinessObjectList
{
    /**
     * Construct a GroupList object.
     * Load all groups for the current user.
     */
    public GroupList()
    {
        // Only groups the table returns for the current user are loaded.
        DataRowArray rows = GroupTable.getInstance().getRows(getUser());
        addGroups(rows);
    }

    /**
     * Load all elements of the DataRowArray as Groups.
     * @param dataRowArray The array of objects returned by the underlying DB call.
     */
    protected void addGroups(DataRowArray dataRowArray)
    {
        // A null array adds nothing.
        if (dataRowArray != null)
        {
            GroupRow row = null;
            Group group = null;
            for (int i = 0; i < dataRowArray.size(); i++)
            {
                row = (GroupRow) dataRowArray.elementAt(i);
                group = new Group(row);
                addObjectToList(group);
            }
        }
    }

	/**
	 * Comparer class used for sorting by the number of users in the group.
	 */
    public class CompareByNumOfUsers implements Compare
    {
        public int compare(Object obj1, Object obj2)
        {
            // Groups are compared by the stored member count, not by the size of the cached user
            // list.
            int int1 = ((Group) obj1).getCount();
            int int2 = ((Group) obj2).getCount();
            return (int1 > int2 ? 1 : (int1 < int2 ? -1 : 0));
        }
    }
}
