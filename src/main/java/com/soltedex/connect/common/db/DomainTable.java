/*
 * Looks up email domains of a company in DOMAIN_MASTER through one shared instance, whose cache
 * limit comes from DefaultDomainTableCache. An email address is cut to the text after its first
 * "@" and matched by name. The name search and the display search skip reserved domains below ID
 * 2.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.sysparam.dbm.DefaultDomainTableCache;

public class DomainTable extends CompanyDataTable {

	private static DomainTable table = new DomainTable();

	public static DomainTable getInstance() {
		return table;
	}

	private DomainTable() {
    super("DOMAIN_MASTER");  
  
    int defaultTableDomainCacheSize = 0;
    // Reading the size and registering the cache run under the cache object's lock, so no other
    // thread holding that lock runs between them.
    synchronized (DefaultDomainTableCache.getInstance())
    {
      defaultTableDomainCacheSize = DefaultDomainTableCache.getInstance().getInt();
      DefaultDomainTableCache.getInstance().registerImmutableCached();
    }   
    
    setCacheLimit(defaultTableDomainCacheSize);
	}

	public DomainRow geTrackedDomainRow(String emailAddress, long companyID) {
		String domainName = getEmailDomain(emailAddress);
		DomainRow domainRow = (DomainRow) getRowByName(domainName,
				companyID, true);
		// A row with tracking off is treated like a missing row, so callers get null both when the
		// domain is unknown and when it is not tracked.
		if (domainRow != null && !domainRow.trackStatistics()) {
			// row exists but does not require tracking
			domainRow = null;
		}
		return domainRow;
	}

	public @Override 
	long getMinNormalId() {
		return DomainRow.MIN_NORMAL_ID;
	}

	// get only the domain name (ie. everything after the @)
	private String getEmailDomain(String emailAddress) {
		if (emailAddress == null) {
			return "";
		} else {
			int index = emailAddress.indexOf("@");
			if(index > -1){
				return emailAddress.substring(index + 1);				
			}else{
				return "";
			}
		}
	}

	public DataRowArray getDomainByName(String name) {
		DataSelect ds = new DataSelect(
				"DOMAIN_ID >= ? and lower (NAME) like ?");
		ds.addParam(getMinNormalId());
		// The match is a case-insensitive substring: "Mail" becomes the pattern "%mail%".
		ds.addParam("%" + name.toLowerCase() + "%");
		return getRows(ds);
	}

	public DataRowArray getDomainByDisplayInd(String display_ind) {
		DataSelect ds = new DataSelect("DOMAIN_ID >= ? and DISPLAY_IND = ?");
		ds.addParam(getMinNormalId());
		ds.addParam(display_ind);
		return getRows(ds);
	}

}
