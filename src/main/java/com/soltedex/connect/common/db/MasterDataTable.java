package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.LongHashCache;

import java.util.Date;

/**
 * A master table whose rows can be cached in memory
 * by ID. Rows are added to the cache via 'addToCache'
 * when read through the cache or refreshed with 'updateCache';
 * the cache is flushed when rows are deleted.
 */
public abstract class MasterDataTable extends NormalDataTable
{

    // Cache of master data rows keyed by ID. Rows are
    // added lazily as they are read from the DB, up to
    // the limit placed on the cache.
    private transient LongHashCache rowCache;
    
    protected MasterDataTable(String table)
    {
        super(table);
        // The cache starts with a limit of 100 entries. Subclasses may change it with
        // setCacheLimit.
        rowCache = new LongHashCache(100);
    }
    
    // By default, all normal rows in this table have a primary key of MIN_NORMAL_ID or more
    protected long getMinNormalId()
    {
        return MasterDataRow.MIN_NORMAL_ID;
    }

    public MasterDataRow getRow(long id)
    {
		// An ID of 0 means "no row", so no query is run.
		if (id == 0) return null;
        DataSelect ds = new DataSelect(getNormalPKColumnName() + " = ? ");
        ds.addParam(id);
        return (MasterDataRow) getRow(ds);
    }

    public MasterDataRow getRow(TransactionManager tm, long id)
    {
		if (id == 0) return null;
        DataSelect selector = new DataSelect(getNormalPKColumnName() + " = ? ");
        selector.addParam(id);
        selector.setTransactionManager(tm);
        return (MasterDataRow) getRow(selector);
    }

    /**
     * Reads rows directly from the row cache if
     * possible and reads them off disk otherwise. If needed,
     * the row is placed into a cache.
     */
    public MasterDataRow getRow(long id, boolean useCache)
    {
        // Ignore cache and simply read row off disk
        if (!useCache)
        {
            return getRow(id);
        }
        else
        {
            // Lock so concurrent lookups see a consistent cache
            synchronized (rowCache)
            {
                MasterDataRow row = (MasterDataRow) rowCache.get(id);
                if (!(row == null)) return row;
                // No row in the cache. Try to read it
                // off disk.
                row = getRow(id);
                // row may be null if non-existent, in
                // which case we do NOT add it to the cache
                if (!(row == null)) addToCache(row);
                return row;
            }
        }
    }

    // Simply add a row to the cache. Note that the row
    // is not added if is a composite primary key table
    // which therefore makes no sense to use this mechanism for.
    private void addToCache(MasterDataRow row)
    {
        // Tables with a composite key have no single ID to key on, so their rows are never cached.
        if (hasNormalPK()) rowCache.put(row.getID(), row);
    }

    /**
     * Flush the cache of rows associated with this
     * table.
     */
    public void flushCache()
    {
        synchronized (rowCache)
        {
            rowCache.clear();
        }
        // The row cache is cleared first, then any cache kept by the parent table.
        super.flushCache();
    }

    /**
     * Select from database all master
     * rows which have UPDATE_DATETIME >= refreshDate
     * (all rows if refreshDate is null)
     * and add into the existing cache.
     * 
     * @param refreshDate Last refresh date
     */
    public void updateCache(Date refreshDate)
    {
        // Create query to return data rows
        // based on last refresh date
        DataSelect ds = new DataSelect();
        // With a null date, every row is loaded into the cache, subject to the cache limit.
        if (refreshDate != null)
        {
            ds.setWhere("UPDATE_DATETIME >= ?");
            ds.addParam(refreshDate);
        }
        // Add rows to cache.
        DataRowArray rows = getRows(ds);
        synchronized (rowCache)
        {
            for (int i=0; i<rows.size(); i++) 
            {
                MasterDataRow row = (MasterDataRow) rows.elementAt(i);
                // Rows are only added or overwritten. Rows deleted since the last refresh stay
                // cached until flushCache runs.
                if (row != null) addToCache(row);
            }
        }
    }

    /**
     * Set the limit on how may entries we cache. 
     */
    protected void setCacheLimit(int newLimit)
    {
        synchronized (rowCache)
        {
            rowCache.setLimit(newLimit);
        }
    }

    /**
     * Get all master rows optionally sorted 
     * by the name when the table
     * has a name column.
     */
    public DataRowArray getRows(boolean sort)
    {
        DataSelect ds = new DataSelect();
        // Rows with IDs below getMinNormalId(), such as reserved default rows, are left out.
        ds.setWhere(getNormalPKColumnName() + " >= ?");
        ds.addParam(getMinNormalId());
        // Sorting is skipped when the table has no NAME column.
        if (sort && hasColumn("NAME")) 
        {
            ds.setOrder("NAME");
        }
        return getRows(ds);
    }

    /**
     * Sorted by name by default.
     */
    public DataRowArray getRows()
    {
        return getRows(true);
    }

    /**
     * Removes deleted rows by default
     */
    public DataRow getRow(DataSelect ds)
    {
        return super.getRow(excludeDeletedRows(ds));
    }
    
    /**
     * Removes deleted rows by default
     */
    public DataRowArray getRows(DataSelect ds)
    {
        return super.getRows(excludeDeletedRows(ds));
    }

    /**
    * Includes Deleted Rows
    */
    public DataRowArray getAllRows(DataSelect ds)
    {
    	// Skips the deleted-row filter by calling the parent method directly.
    	return super.getRows(ds);    	
    }
    
    /**
     * Includes Deleted Rows
     */
    public DataRowArray getAllRows()
    {
    	return super.getRows();    	
    }
    
    public DataRowArray getDeletedExpiredRows(Date expireDate)
    {
    	 DataSelect ds = new DataSelect("UPDATE_DATETIME <= ?");
    	 ds.addParam(expireDate);
    	 // Returns only rows marked deleted whose last update is on or before expireDate.
    	 return super.getRows(deletedRows(ds));
    }
    
    /**
     * Removes deleted rows by default
     */
    public long getCount(DataQuery ds)
    {
    	if (ds instanceof DataSelect) 
    	{
    		return super.getCount(excludeDeletedRows((DataSelect)ds));
    	}
    	else
    	{
    		return super.getCount(ds);
    	}
    }
    
    /**
     * This edits the given select in place and returns that same object. Nothing changes when the
     * table has no STATUS_CODE column or the select asks to keep deleted rows.
     */
    private DataSelect excludeDeletedRows(DataSelect ds)
    {
    	if (hasColumn("STATUS_CODE") && ds.excludeDeletedRows())
    	{
    		String where = ds.getWhere();
    		// The check for existing text keeps the clause from being added twice when the same
    		// select is reused. The existing where is wrapped in parentheses so an OR inside it
    		// cannot bypass the filter.
    		if (where == null || !where.contains("STATUS_CODE != 9999"))
    		{
    			where = ((where ==  null) ? "" : "(" + where + ")\n and ");
    			where += "STATUS_CODE != 9999";
    		}
    		ds.setWhere(where);	
    	}
    	return ds;
    }
    
    private DataSelect deletedRows(DataSelect ds)
    {
    	if (hasColumn("STATUS_CODE"))
    	{
    		// Like excludeDeletedRows, this changes the caller's select in place.
    		String where = ds.getWhere();
    		where = ((where ==  null) ? "" : "(" + where + ")\n and ");
    		where += "STATUS_CODE = 9999";
    		ds.setWhere(where);
    	}
    	return ds;
    }
    
    public int deleteRows(DataDeletion dd)
    {
        int cRows = super.deleteRows(dd);
        // The cache is flushed after every delete so cached reads cannot return rows that were
        // removed.
        flushCache();
        return cRows;
    }
}
