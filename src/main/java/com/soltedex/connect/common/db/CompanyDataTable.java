package com.soltedex.connect.common.db;

import com.solritra.common.lib.HashCache;
import com.soltedex.connect.common.lib.LongHashCache;

/**
 * Base for master tables whose rows belong to a company; the lookups here add a COMPANY_ID filter.
 */
public abstract class CompanyDataTable extends MasterDataTable {
	
	/**
	 * Two-level cache: company ID maps to a HashCache of 100 entries keyed by the name as given.
	 * Transient, so it is rebuilt empty after deserialization.
	 */
	private transient LongHashCache companyRowCacheByName;	
	
	protected CompanyDataTable(String tableName) {
		super(tableName);
		companyRowCacheByName = new   LongHashCache(5);
	}

	@Override
	public DataRow createRow(UserRow user) {
		CompanyDataRow row = (CompanyDataRow)super.createRow(user);
		
		if (user != null)
		{
			row.setCompanyID(user.getCompanyID());
		}
		
		return  row;
	}
	
	public DataRow getRow(long id, UserRow userRow) {
	     // ID 0 means no row, so no query is run.
	     if(id==0)return null;
		
		 // The company filter stops a user from reading another company's row by ID.
		 DataSelect	ds = new DataSelect(getNormalPKColumnName()  + " = ? and COMPANY_ID = ?");
		 ds.addParam(id);
		 ds.addParam(userRow.getCompanyID());
         return getRow(ds);
	}
	
	public DataRow getRowByName(String name, UserRow user) {
		
		return getRowByName(name, user.getCompanyID());
	}
	
	public DataRow getRowByName(String name, long companyID) {
		// Names match case-insensitively: "Promo" and "PROMO" find the same row.
		String where = "upper(NAME) = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(name.toUpperCase());
		ds.addParam(companyID);
		return getRow(ds);
	}
	
	public DataRow getRowByName(TransactionManager tm,String name, long companyID) {
		String where = "upper(NAME) = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.setTransactionManager(tm);
		ds.addParam(name.toUpperCase());
		ds.addParam(companyID);
		return getRow(ds);
	}
	
	/**
	 * Gets a DataRow based on its name, company. If useCache is true, then cache is 
	 * used when fetching Datarows and if it is false, Datarows are fetched from db. 
	 * 
	 * @param name DataRow name
	 * @param companyId the company Id
	 * @param useCache boolean for caching
	 */
	public DataRow getRowByName(String name, long companyId, boolean useCache) {
		// The cache key is the name as passed and is case-sensitive, unlike the query, so "promo"
		// and "Promo" are cached as two entries.
		if(!useCache) return getRowByName(name, companyId);
		DataRow row = getFromCache(name, companyId);
		if(row != null) return row;
		
		row = getRowByName(name, companyId);
		// Misses are not cached, so an unknown name queries the database every time.
		if(row != null) {
			addToCache(row, name, companyId);
		}
		
		return row;
	}
	
	/**
	 * Gets the DataRow from the cache
	 * 
	 * @param name DataRow name
	 * @param companyId
	 */
	private DataRow getFromCache(String name, long companyId) {
		// Even a read creates an empty per-company cache on first use.
		HashCache cache = (HashCache)companyRowCacheByName.get(companyId);
		if(cache == null) {
			cache = new HashCache(100);
			companyRowCacheByName.put(companyId, cache);
		}
		
		return (DataRow)cache.get(name);
	}

	/**
	 * Adds the DataRow to the cache
	 * 
	 * @param row the row to add the cache
	 * @param name DataRow name
	 * @param companyId
	 */
	private void addToCache(DataRow row, String name, long companyId) {
		HashCache cache = (HashCache)companyRowCacheByName.get(companyId);
		if(cache == null) {
			cache = new HashCache(100);
			companyRowCacheByName.put(companyId, cache);
		}
		cache.put(name, row);
	}
		
	public DataRowArray getRows(UserRow user) {

		// Rows below getMinNormalId() are system rows and are left out. getRows(CompanyRow) has no
		// such bound and returns them too.
		String where = getNormalPKColumnName()  + " >= ? "	+ " and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());
		
		if (hasColumn("NAME"))			//Not all tables have a name column - files table for example
			ds.setOrder("NAME");
		
		return getRows(ds);
	}

	public DataRowArray getRows(CompanyRow company) {
		String where = "COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(company.getID());
		
		if (hasColumn("NAME"))			//Not all tables have a name column - files table for example
			ds.setOrder("NAME");
		
		return getRows(ds);
	}
	
	public DataSelect getCompanyUserFilter(UserRow user) {

		String where = getNormalPKColumnName() + " >= ? " + " and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());

		if (hasColumn("NAME"))
			ds.setOrder("name");

		return ds;
	}
	
	public DataSelect getCompanyUserFilter(CompanyRow company) {

		String where = getNormalPKColumnName() + " >= ? " + " and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(getMinNormalId());
		ds.addParam(company.getID());

		if (hasColumn("NAME"))
			ds.setOrder("name");

		return ds;
	}
	
	@Override
	public void flushCache(){
		// Clears every company's name cache, then the base caches.
		companyRowCacheByName.clear();
		super.flushCache();
	}

	
}
