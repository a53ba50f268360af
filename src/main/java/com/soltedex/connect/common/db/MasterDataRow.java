package com.soltedex.connect.common.db;

/**
 * Master data access object which represents
 * a row in a master table.
 */
public abstract class MasterDataRow extends NormalDataRow
{
    public static final long MIN_NORMAL_ID = 1;
    
    public static final int STATUS_DELETED = 9999;

    /**
     * Every new master row is given a fresh ID from the database sequence named after its primary
     * key column. The method is final so subclasses cannot skip this step.
     */
    protected final void init(DataTable table, UserRow user)
    {
      super.init(table, user);
      setID(getNewUniqueId());
    }

    private long getNewUniqueId()
    {
        return Database.getNextID(getNormalPKColumnName());
    }

    public long getID()
    {
        return getLong(getNormalPKColumnName());
    }

    public void setID(long id)
    {
        setLong(getNormalPKColumnName(), id);
    }

    public String getName()
    {
        return getString("name");
    }

    public void setName(String name)
    {
        setString("name", name);
    }

    public String getDescription()
    {
        return getString("description");
    }

    public void setDescription(String desc)
    {
        setString("description", desc);
    }

    public int getStatus()
    {
        return getInt("status_code");
    }

    public void setStatus(int status)
    {
        setInt("status_code", status);
    }

    public String getStatusName()
    {
        return decode("status_code");
    }

    /**
     * Directly uses setStatus.
     */
    public void deleteLater()
    {
        setStatus(STATUS_DELETED);
    }
    
    /**
     * Adds nothing of its own: the copy has the new ID its table gave it.
     */
    public DataRow copy()
    {
    	return (MasterDataRow) super.copy();    	
    }
    
}
