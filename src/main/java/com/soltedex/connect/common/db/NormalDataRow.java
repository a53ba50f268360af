package com.soltedex.connect.common.db;

import com.solritra.common.lib.Numbers;

import java.util.Date;

/** The abstract base class for all data objects.
  */
public abstract class NormalDataRow extends DataRow
{
    
    /** Get the last updating time.
      */
    public Date getUpdateDate()
    {
        Date d = getDate("update_datetime");
        // A row that has never been updated reports its insert time instead.
        return (d == null ? getInsertDate() : d);
    }
    
    
    /** Set the last updating time.
      */
    public void setUpdateDate(Date date)
    {
        setDate("update_datetime", date);
    }
    
    
    /** Get the inserting date.
      */
    public Date getInsertDate()
    {
        return getDate("insert_datetime");
    }
    
    
    /** Set the inserting date.
      */
    public void setInsertDate(Date date)
    {
        setDate("insert_datetime", date);
    }
    
    
    /** Get the user who last updated
      * the data object.
      */
    public UserRow getUpdateUser()
    {
        String temp = getString("update_user");
        // A missing or non-numeric user id becomes 0, which counts as "no user".
        long id = (temp == null ? 0L : Numbers.getLong(temp, 0L));
        // With no valid update user, this falls back to the insert user, so it may still return
        // null.
        return (id > 0 ? (UserRow) UserTable.getInstance().getRow(id) : getInsertUser());
    }
    
    
    /** Get the last updated process name.
      */
    public String getUpdateProcess()
    {
        return getString("update_process");
    }
    
    
    /** Get the inserting process name.
      */
    public String getInsertProcess()
    {
        return getString("insert_process");
    }
    
    
    /** Get the user who inserted
      * the data object.
      */
    public UserRow getInsertUser()
    {
        String temp = getString("insert_user");
        long id = (temp == null ? 0L : Numbers.getLong(temp, 0L));
        // Returns null when insert_user is missing, non-numeric or not positive.
        return (id > 0 ? (UserRow) UserTable.getInstance().getRow(id) : null);
    }
    
}
