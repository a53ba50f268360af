/*
 * Company-scoped data row: it reads and writes the company_id column, looks up the owning company
 * through the CompanyTable singleton, and copies the company id from any non-null user it is
 * given.
 */
package com.soltedex.connect.common.db;

public abstract class CompanyDataRow extends MasterDataRow  {
	
	public CompanyDataRow() {
		super();
	}

	public long getCompanyID() {
		return getLong("company_id");
	}

	public void setCompanyID(long id) {
		setLong("company_id", id);
	}

	public CompanyRow getCompany() {
		long companyId = getCompanyID();
		// Queried again on every call, with nothing kept in the row.
		return (CompanyRow)CompanyTable.getInstance().getRow(companyId, true);
	}
	
	@Override
	public void setUser(UserRow user) {
		super.setUser(user);
		
		//Setting the company Id for the data row also
		if(user!=null){	
			long companyID=user.getCompanyID();
			this.setCompanyID(companyID);
		}	
	}
}
