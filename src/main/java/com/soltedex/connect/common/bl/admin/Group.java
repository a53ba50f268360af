package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.GroupUsersRow;
import com.soltedex.connect.common.db.GroupUsersTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * The Group class is a wrapper around a GroupRow.
 * A Group is a collection of users who belong that group.
 * A user can be in more than one group.
 */
public class Group extends MasterBusinessObject
{
    public static final int STATUS_ACTIVE = 1;

    /**
     * Cache for the User list for the Group.
     */
    DataRowArray users;
    private boolean needToSaveUsers = false;

    /**
     * Construct an object from the DB.
     * @param ID the ID of the object.
     * @exception BusinessObjectNotCreatedException if any business object could
     * not be created (i.e. underlying DB object is not present)
     */
    public Group(long ID) throws BusinessObjectNotCreatedException
    {
        super(ID, GroupTable.getInstance());
    }

    public Group(GroupRow dataRow)
    {
        super(dataRow);
    }

    public Group()
    {
        super(GroupTable.getInstance());
    }
    
    GroupRow getGroupRow()
    {
        return (GroupRow) getDataRow();
    }

	/**
	 * @return the count of users belonging to this group.
	 */
    public int getCount()
    {
        return getGroupRow().getCount();
    }

    DataRowArray getUsers()
    {
        if (users == null)
        {
            users = GroupUsersTable.getInstance().getRows(getGroupRow());
        }
        return users;
    }

    public void setUsers(long users[])
    {
        // The flag makes isModified report true even when no column of the group row changed.
        needToSaveUsers = true;
        GroupUsersTable t = GroupUsersTable.getInstance();
        this.users = new DataRowArray();
        for (int i = 0; i < users.length; i++)
        {
            // Each member row is created against this group's row, with the current user passed
            // along.
            this.users.addElement(
                t.createRow(getGroupRow(), users[i], getUser()));
        }
    }
    
    public int getStatus()
    {
        return getGroupRow().getStatus();
    }

    public void setStatus(int status_code)
    {
        getGroupRow().setStatus(status_code);
    }

    public void reload()
    {
        // Drops both the cached members and the pending-save flag so the next read comes from the
        // database.
        users = null;
        needToSaveUsers = false;
        super.reload();
    }

    protected boolean isModified()
    {
        if (needToSaveUsers)
            return true;
        return super.isModified();
    }

    public void update(TransactionManager tm)
    {
        // The group row is saved first; then, if a user list is cached, all stored membership rows
        // are deleted and the cached list is written. Everything uses tm, so a failure rolls back both.
        super.update(tm);
        // If users was never loaded or set, it is null here.
        if (users != null)
        {
            // replace the stored group membership with the cached user list
            GroupUsersTable.getInstance().deleteRows(getGroupRow(), tm);
            users.update(tm);
        }
    }

    public boolean isUserInGroup(User user)
    {
        GroupUsersRow row = null;
        if (getUsers().size() != 0)
        {

            for (int i = 0; i < getUsers().size(); i++)
            {
                row = (GroupUsersRow) getUsers().elementAt(i);
                // Membership is matched by user ID against the cached list, which may contain
                // unsaved changes.
                if (row.getUserID() == user.getID())
                    return true;
            }
        }
        return false;
    }
    public boolean canDelete()
    {
        return getGroupRow().canDelete() ;
    }
}
